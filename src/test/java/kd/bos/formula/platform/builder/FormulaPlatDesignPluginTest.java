package kd.bos.formula.platform.builder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormFixture;
import kd.bos.form.IFormView;
import kd.bos.form.control.Button;
import kd.bos.form.control.TreeView;
import kd.bos.form.operate.listop.ListOperationTest;
import kd.bos.formula.platform.api.FuncInfo;
import kd.bos.metadata.treebuilder.PropTreeBuildOption;

/**
 * The formula designer dialog opened from its shipped form by a caller, as the form service opens it: the formula shown
 * as alias text, items inserted from its buttons and function tree, the script returned on OK.
 */
public class FormulaPlatDesignPluginTest {

	private static IFormView openDesigner(String formula, FuncInfo... funcInfos) {
		FormulaDesignerParameter parameter = new FormulaDesignerParameter();
		parameter.setFormulaStr(formula);
		parameter.setFuncInfos(java.util.Arrays.asList(funcInfos));
		return openDesigner(parameter);
	}

	private static IFormView openDesigner(FormulaDesignerParameter parameter) {
		parameter.setVarInfos(Collections.singletonList(new TableVarInfo("price", "单价", "", "", "global", "", 3)));
		return FormFixture.dialog("bos_user", FormulaPlatDesignPlugin.FormId_FormulaPlatDesign, Collections.singletonMap(
				FormulaPlatDesignPlugin.CustParam_FormulaDesignerParameter, SerializationUtils.toJsonString(parameter)));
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
		assertEquals(FormulaPlatDesignPlugin.FormId_FormulaPlatDesign, ListOperationTest.returned.get(0));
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

	/** A function of the tree with a parameter form opens the function's parameter panel (behind the licence check). */
	@Test
	public void aFunctionWithAParameterFormOpensItsPanel() {
		IFormView view = openDesigner("", new FuncInfo("between", "介于", "", "MATH", "", "kdtest_between"));
		view.getActionResult(); // the actions of its opening, sent to the client

		RequestContext.get().setUserId("100"); // the administrator, who may open every form
		((TreeView) view.getControl("functree")).treeNodeDoubleClick(null, "between");
		RequestContext.get().setUserId("1");
		// the panel is shown behind the licence check, which the licence stand-in refuses
		String actions = SerializationUtils.toJsonString(view.getActionResult());
		assertTrue(actions, actions.contains("没有可用的许可"));
	}

	/** The entity tree shows the fields of a bill's base data, and ends at those that refer to their own base data. */
	@Test
	public void theEntityTreeEndsAtABasedataThatRefersToItself() {
		FormulaDesignerParameter parameter = new FormulaDesignerParameter();
		parameter.getEntities().put("bos_controlsample", new PropTreeBuildOption());
		String actions = SerializationUtils.toJsonString(openDesigner(parameter).getActionResult());
		assertTrue(actions, actions.contains("\"id\":\"city.parent\",\"text\":\"城市.parent\",\"parentid\":\"city\",\"data\":null,\"children\":null")
				&& actions.contains("\"id\":\"group.parentid\",\"text\":\"分组.上级分组\""));
	}
}
