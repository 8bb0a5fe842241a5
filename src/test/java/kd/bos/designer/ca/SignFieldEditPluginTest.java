/*
 * Drives the sign-field edit dialog of a signing scheme for bill demo_bill1. Each pick opens a
 * picker dialog whose close callback names the edit form's target field, ticks the one row with
 * the wanted number and clicks OK. After three picks the test checks the three field values, saves
 * past the prompt about the missing bill parameters, and inspects the map the dialog returned to
 * its parent.
 */
package kd.bos.designer.ca;

import static kd.bos.designer.productmodel.BlackListPluginsTest.params;
import static org.junit.Assert.assertEquals;

import java.util.List;
import java.util.Map;

import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormFixture;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.Button;
import kd.bos.form.operate.listop.ListOperationTest;

public class SignFieldEditPluginTest {

	/** Opens a picker of the scheme's dialog, as its field's button does, ticks one row and clicks OK. */
	private static void pick(IFormView edit, String picker, String field, String number) {
		IFormView view = FormFixture.dialog(edit, picker, new CloseCallBack(SignFieldEditPlugin.class.getName(), field),
				params("formNumber", "demo_bill1"));
		IDataModel model = view.getModel();
		// Every row is set, not only the match, so all rows but the one numbered number end up
		// unticked. If no row matches, nothing is ticked.
		for (int row = 0; row < model.getEntryRowCount("entryentity"); row++) {
			model.setValue("selected", number.equals(model.getValue("number", row)), row);
		}
		((Button) view.getControl("btnok")).click();
	}

	@Test
	public void theFieldsAndOperationsPickedForABillWithoutBillParametersAreReturnedOnceConfirmed() {
		RequestContext.getOrCreate().setUserId("1");
		RequestContext.get().setGlobalSessionId("sf");
		// The recorded returns are cleared first, so the index read below counts only this test's
		// returns.
		ListOperationTest.returned.clear();
		IFormView view = FormFixture.dialog("bd_signscheme", "bd_signfieldedit", params("formNumber", "demo_bill1"));
		pick(view, "bd_signfieldselect", "signfield", "qty");
		pick(view, "bd_signoperateselect", "signoperate", "submit");
		pick(view, "bd_signoperateselect", "verifyoperate", "audit");
		// The edit form's current view is fetched again after the pickers have closed.
		view = FormFixture.current(view);
		assertEquals("qty submit audit", view.getModel().getValue("signfield") + " " + view.getModel().getValue("signoperate") + " "
				+ view.getModel().getValue("verifyoperate"));

		((Button) view.getControl("btnok")).click();
		// the bill has no bill parameters: the user confirms saving anyway
		FormFixture.invoke(view, "", "afterConfirm", "continue_save", MessageBoxResult.Yes.getValue(), "");

		@SuppressWarnings("unchecked")
		Map<String, Object> returned = (Map<String, Object>) ListOperationTest.returned.get(1);
		assertEquals("demo_bill1", ((DynamicObject) returned.get("formobject")).getString("number"));
		// The returned value is a list whose first map holds a "Signfield" list. Its first entry
		// gives the field key and its entry-qualified path, "qty" and "entryentity.qty".
		Map<?, ?> field = (Map<?, ?>) ((List<?>) ((Map<?, ?>) ((List<?>) returned.get("value")).get(0)).get("Signfield")).get(0);
		assertEquals("qty entryentity.qty", field.get("Id") + " " + field.get("ParentId"));
	}
}
