package kd.bos.designer;

import static kd.bos.designer.productmodel.BlackListPluginsTest.open;
import static kd.bos.designer.productmodel.BlackListPluginsTest.params;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.form.FormFixture;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.control.FormDesigner;

public class ListCreateUIElemntListenerTest {

	@Test
	public void aFieldDroppedOnTheListGridBecomesItsColumnAndACardControlIsRefused() {
		RequestContext.getOrCreate().setUserId("1");
		RequestContext.get().setGlobalSessionId("lc");
		IFormView view = open(new MainEntityType("lc_designer"), () -> new Control[] {
				FormFixture.keyed(new FormDesigner(), "subformdesigner") }, null, params());
		FormDesigner designer = view.getControl("subformdesigner");
		// as the form designer attaches it to its list sub-designer
		designer.addCreateUIElemntListener(new ListCreateUIElemntListener(view));
		Map<String, Object> grid = params("_Type_", "ListGridViewAp", "Id", "grid1");

		designer.createUIElemntByEntityItem(params("Type", "ListColumnAp", "Name", "Bill No",
				"Id", "billno", "SeqType", "NotSeq"), grid);
		String actions = SerializationUtils.toJsonString(view.getActionResult());
		assertTrue(actions, actions.contains("createUIElement") && actions.contains("ListColumnAp")
				&& actions.contains("billno") && actions.contains("grid1"));

		designer.createUIElemntByEntityItem(params("Type", "ButtonAp", "Name", "Go"), grid);
		actions = SerializationUtils.toJsonString(view.getActionResult());
		assertFalse(actions, actions.contains("createUIElement"));
		assertTrue(actions, actions.contains("showNotification"));
	}
}
