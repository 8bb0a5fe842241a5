package kd.bos.designer;

import static kd.bos.designer.productmodel.BlackListPluginsTest.params;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.After;
import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.ISVInfo;
import kd.bos.form.FormFixture;
import kd.bos.form.IFormView;
import kd.bos.form.control.FormDesigner;
import kd.bos.isv.ISVService;

public class ListCreateUIElemntListenerTest {

	@After
	public void unregisterDeveloper() {
		DB.execute(DBRoute.meta, "delete from T_BAS_ISV");
	}

	@Test
	public void aFieldDroppedOnTheListGridBecomesItsColumnAndACardControlIsRefused() {
		RequestContext.getOrCreate().setUserId("1");
		RequestContext.get().setGlobalSessionId("lc");
		// the designer opens a new form of the registered developer
		DB.execute(DBRoute.meta, "delete from T_BAS_ISV");
		ISVInfo isv = new ISVInfo();
		isv.setId("kdtest");
		ISVService.save(isv);
		IFormView view = FormFixture.dialog("ide_formlist", "ide_formdesigner", params("newParam", params("modelType",
				"DynamicFormModel", "id", "kdtest_lc", "name", "lc form", "bizappid", "health")));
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
