package kd.bos.formula.platform.builder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityTypeFixture;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.property.EntryProp;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormFixture;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.container.Tab;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Toolbar;
import kd.bos.form.control.TreeView;
import kd.bos.form.operate.listop.ListOperationTest;
import kd.bos.mvc.form.IFormController;

/**
 * The formula designer dialog opened by a caller, as the form service opens it: the formula shown
 * as alias text, items inserted from its buttons and function tree, the script returned on OK.
 */
public class FormulaPlatDesignPluginTest {

	private static EntryGrid grid() {
		EntryGrid grid = FormFixture.keyed(new EntryGrid(), "varentity");
		grid.setEntryKey("varentity");
		return grid;
	}

	private static IFormView openDesigner(String formula) {
		RequestContext.getOrCreate().setUserId("1");
		RequestContext.get().setGlobalSessionId("fpd");
		String form = FormulaPlatDesignPlugin.FormId_FormulaPlatDesign;
		FormFixture.form("fpd_page", new String[0], () -> new Control[0]);
		FormFixture.form(form, new String[0], () -> new Control[] { FormFixture.keyed(new TreeView(), "entitytree"),
				FormFixture.keyed(new TreeView(), "functree"), FormFixture.keyed(new Tab(), "tabscript"), FormFixture.keyed(new Tab(), "tabtree"),
				FormFixture.keyed(new Toolbar(), "varentrytoolbar"), FormFixture.keyed(new Button(), "btn_jia"),
				FormFixture.keyed(new Button(), "btn_ok"), grid() },
				FormulaPlatDesignPlugin.class.getName());
		MainEntityType type = new MainEntityType(form);
		type.registerProperty("id", Long.class, 0L, true);
		for (String field : new String[] { "aliastext", "scripttext", "elementdesc" }) {
			type.registerProperty(field, String.class, null, false);
		}
		EntryType vars = new EntryType();
		vars.setName("varentity");
		vars.registerProperty("id", Long.class, 0L, true);
		vars.registerProperty("seq", Integer.class, 0, false);
		for (String field : new String[] { "varname", "varalias", "vartype", "varinitvalue", "varscope", "vardesc" }) {
			vars.registerProperty(field, String.class, null, false);
		}
		type.registerCollectionProperty(new EntryProp("varentity", vars));
		EntityTypeFixture.register(type);

		FormShowParameter page = new FormShowParameter();
		page.setFormId("fpd_page");
		IFormView opener = ListOperationTest.open(page);
		FormulaDesignerParameter parameter = new FormulaDesignerParameter();
		parameter.setFormulaStr(formula);
		parameter.setVarInfos(Collections.singletonList(new TableVarInfo("price", "单价", "", "", "global", "", 3)));
		FormShowParameter designer = new FormShowParameter();
		designer.setFormId(form);
		designer.setParentPageId(opener.getPageId());
		designer.setCloseCallBack(new CloseCallBack(ListOperationTest.Receiver.class.getName(), "formula"));
		designer.getCustomParams().put(FormulaPlatDesignPlugin.CustParam_FormulaDesignerParameter,
				SerializationUtils.toJsonString(parameter));
		IFormView view = FormFixture.show(designer);
		view.getService(IFormController.class).registerListener();
		return view;
	}

	@Test
	public void theDesignerReturnsTheScriptOfTheEditedAliasText() {
		ListOperationTest.returned.clear();
		IFormView view = openDesigner("total = price * 2");
		IDataModel model = view.getModel();
		assertEquals("total = 单价 * 2", model.getValue("aliastext"));
		assertEquals(2, model.getEntryRowCount("varentity"));
		assertEquals("单价", model.getValue("varalias", 0));

		((Button) view.getControl("btn_jia")).click();
		((TreeView) view.getControl("functree")).treeNodeDoubleClick(null, "round");
		assertEquals("total = 单价 * 2+round( )", model.getValue("aliastext"));

		((Button) view.getControl("btn_ok")).click();
		assertEquals("formula", ListOperationTest.returned.get(0));
		FormulaDesignerResult result = SerializationUtils.fromJsonString((String) ListOperationTest.returned.get(1),
				FormulaDesignerResult.class);
		assertEquals("total = price * 2+round( )", result.getFormulaStr());
	}

	@Test
	public void anAliasTextThatDoesNotParseKeepsTheDesignerOpen() {
		ListOperationTest.returned.clear();
		IFormView view = openDesigner("");
		view.getModel().setValue("aliastext", "如果(单价 > 1 {");

		((Button) view.getControl("btn_ok")).click();

		assertTrue(ListOperationTest.returned.isEmpty());
		String actions = view.getActionResult().toString();
		assertTrue(actions, actions.contains("showErrMsg") && !actions.contains("closeWindow"));
	}
}
