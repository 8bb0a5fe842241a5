package kd.bos.designer.ca;

import static kd.bos.designer.productmodel.BlackListPluginsTest.params;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormFixture;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.Button;
import kd.bos.form.operate.listop.ListOperationTest;

public class SignFieldEditPluginTest {

	@Test
	public void theSignSchemeOfABillWithoutBillParametersIsReturnedOnceConfirmed() {
		RequestContext.getOrCreate().setUserId("1");
		RequestContext.get().setGlobalSessionId("sf");
		ListOperationTest.returned.clear();
		Map<String, Object> scheme = params("Signfield", Arrays.asList(params("Id", "text"), params("Id", "level")),
				"Signoperate", "submit", "Verifyoperate", "audit");
		IFormView view = FormFixture.dialog("bd_signscheme", "bd_signfieldedit", params("formNumber", "bos_watermark", "value",
				Collections.singletonList(scheme)));
		assertEquals("text,level", view.getModel().getValue("signfield"));

		((Button) view.getControl("btnok")).click();
		// the bill has no bill parameters: the user confirms saving anyway
		FormFixture.invoke(view, "", "afterConfirm", "continue_save", MessageBoxResult.Yes.getValue(), "");

		@SuppressWarnings("unchecked")
		Map<String, Object> returned = (Map<String, Object>) ListOperationTest.returned.get(1);
		assertEquals("bos_watermark", ((DynamicObject) returned.get("formobject")).getString("number"));
	}
}
