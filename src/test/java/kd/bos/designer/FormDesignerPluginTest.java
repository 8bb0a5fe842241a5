package kd.bos.designer;

import static kd.bos.designer.productmodel.BlackListPluginsTest.params;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.junit.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.designer.property.OperationEditPlugin;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormFixture;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Button;
import kd.bos.form.control.FormDesigner;
import kd.bos.form.operate.listop.ListOperationTest;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.dao.MetadataWriter;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.rule.BizRule;
import kd.bos.metadata.entity.rule.FormulaAction;
import kd.bos.service.metadata.MetadataServiceImpl;

public class FormDesignerPluginTest {

	/** The designer, opened from the forms' list, on a new form of the app "health" of the seeded developer. */
	static IFormView designer(String formId) {
		RequestContext.getOrCreate().setUserId("1");
		RequestContext.get().setGlobalSessionId("fd");
		return FormFixture.dialog("ide_formlist", "ide_formdesigner", params("newParam", params("modelType",
				"DynamicFormModel", "id", formId, "name", "fd form", "bizappid", "health")));
	}

	/** The design that the designer opened its page with, as the client posts it back. */
	@SuppressWarnings("unchecked")
	static Map<String, Object> design(IFormView view) {
		Map<String, Object> design = null;
		for (Object action : view.getActionResult()) {
			Map<String, Object> call = SerializationUtils.fromJsonString(SerializationUtils.toJsonString(action), Map.class);
			for (Object args : (List<?>) call.get("p")) {
				if (args instanceof Map && "open".equals(((Map<?, ?>) args).get("methodname"))) {
					design = (Map<String, Object>) ((List<?>) ((Map<?, ?>) args).get("args")).get(1);
				}
			}
		}
		return design;
	}

	@Test
	public void aNewFormOpenedInTheDesignerIsSaved() {
		IFormView view = designer("kdtest_fd");

		// the client posts the design back with the click on save
		String actions = FormFixture.post(view, params("formdesigner", design(view)), "save", "click");

		assertTrue(actions, MetadataDao.getIdByNumber("kdtest_fd", MetaCategory.Form) != null);
		assertEquals("dc", MetadataDao.readMeta(MetadataDao.getIdByNumber("kdtest_fd", MetaCategory.Form),
				MetaCategory.Form).getIsv());
	}

	/** A shipped form of the seeded developer, its caption changed in the designer, is stored, logged with its version under the developer, and opens with it. */
	@SuppressWarnings("unchecked")
	@Test
	public void aCaptionChangedOnAShippedFormIsSavedAndTheFormOpensWithIt() {
		IFormView view = FormFixture.dialog("ide_formlist", "ide_formdesigner", params("id", "health_svnlogin"));
		Map<String, Object> design = design(view);
		for (Map<String, Object> item : (List<Map<String, Object>>) ((Map<String, Object>) design.get("formmeta")).get("Items")) {
			if ("username".equals(item.get("Id"))) {
				item.put("Name", params("zh_CN", "账号"));
			}
		}

		int logged = versionsLogged();
		String actions = FormFixture.post(view, params("formdesigner", design), "save", "click");

		assertTrue(actions, actions.contains("保存成功"));
		assertEquals(logged + 1, versionsLogged());
		String client = new MetadataServiceImpl().loadClientFormMeta("health_svnlogin");
		assertTrue(client, client.contains("{\"zh_CN\":\"账号\"}"));
	}

	/**
	 * The seeded switch of the old data rules and the import template open in the designer and save; the import
	 * template's save builds its page with a rule saved since on its extension's entity, as the entity designer saves it.
	 */
	@Test
	public void seededFormsAreSavedAndTheImportTemplateRunsTheRuleOfItsExtension() {
		RequestContext.getOrCreate().setUserId("1");
		assertEquals("", importTemplate().getModel().getValue("comment"));
		EntityMetadata ext = (EntityMetadata) MetadataDao.readMeta("bos_importtemplate_ext", MetaCategory.Entity);
		BizRule rule = new BizRule();
		rule.setPreCondition("number = 'x'");
		FormulaAction formula = new FormulaAction();
		formula.setExpression("comment = number + '!'");
		rule.getTrueActions().add(formula);
		ext.getRootEntity().getRules().add(rule);
		new MetadataWriter("BillFormModel").save(ext);

		for (String id : new String[] { "perm_olddataruleenable", "bos_importtemplate" }) {
			IFormView view = FormFixture.dialog("ide_formlist", "ide_formdesigner", params("id", id));
			String actions = FormFixture.post(view, params("formdesigner", design(view)), "save", "click");
			assertTrue(actions, actions.contains("保存成功"));
		}
		assertEquals("x!", importTemplate().getModel().getValue("comment"));
	}

	/** A new import template, x typed in its number. */
	private static IFormView importTemplate() {
		IFormView view = newBill("bos_importtemplate");
		view.getModel().setValue("number", "x");
		return view;
	}

	/** A new bill of the form, as its page opens it. */
	private static IFormView newBill(String formId) {
		BillShowParameter parameter = new BillShowParameter();
		parameter.setFormId(formId);
		parameter.setStatus(OperationStatus.ADDNEW);
		IFormView view = parameter.createViewForWebApi();
		view.getModel().createNewData();
		return view;
	}

	/**
	 * The sample bill's save, as the designer opens it, lists its validations by their descriptions in the operation
	 * editor; a description changed there is saved with the design and the running save reads it.
	 */
	@SuppressWarnings("unchecked")
	@Test
	public void anOperationsValidationsEditedInItsEditorAreSavedWithTheDesignAndRunWithTheirDescriptions() {
		IFormView designer = FormFixture.dialog("ide_formlist", "ide_formdesigner", params("id", "demo_bill1"));
		Map<String, Object> design = design(designer);
		List<Map<String, Object>> ops = operations(design);
		IFormView view = saveEditor(design, "demo_bill1");
		assertEquals("必录, 金额不能小于0, 单据编号格式, 大额", view.getModel().getValue("FValidRuledes"));
		ops.set(0, editValidations(view, rules -> rules.getModel().setValue("Description", "大额提醒", 3)));

		String actions = FormFixture.post(designer, params("formdesigner", design), "save", "click");

		assertTrue(actions, actions.contains("保存成功"));
		List<Map<String, Object>> validations = (List<Map<String, Object>>) EntityMetadataCache.getDataEntityOperate("demo_bill1", "save")
				.get("validations");
		assertEquals("大额提醒", ((Map<String, Object>) validations.get(3).get("description")).get("zh_CN"));
	}

	/**
	 * A condition and a regex check added to the sample bill's save in the editor's validations, enabled as they are
	 * offered, with their settings and messages as typed, are saved with the design: the save refuses a bill that
	 * breaks them with their messages and saves one that keeps them; a regex check with no regex lets it through.
	 */
	@SuppressWarnings("unchecked")
	@Test
	public void aConditionAddedInTheEditorRefusesABillThatBreaksItWithItsMessage() {
		IFormView designer = FormFixture.dialog("ide_formlist", "ide_formdesigner", params("id", "demo_bill1"));
		Map<String, Object> design = design(designer);
		Map<String, Object> shipped = operations(design).get(0);
		operations(design).set(0, editValidations(saveEditor(design, "demo_bill1"), rules -> {
			int row = rules.getModel().getEntryRowCount("entryentity");
			for (int i = 0; i < 3; i++) {
				((Button) rules.getControl("btnnew")).click();
				rules.getModel().setValue("class", "kd.bos.service.operation.validate.RegexValidator", row + i);
				rules.getModel().setValue("fields", "billno", row + i);
			}
			rules.getModel().setValue("Description", "金额上限", row);
			rules.getModel().setValue("class", "kd.bos.service.operation.validate.ConditionValidator", row);
			rules.getModel().setValue("express", "amount <= 500", row);
			rules.getModel().setValue("message", "{金额}不能超过500", row);
			rules.getModel().setValue("regex", "^CV-[0-9]+$", row + 1);
			rules.getModel().setValue("message", "应以CV-开头", row + 1);
		}));
		FormFixture.post(designer, params("formdesigner", design), "save", "click");

		IFormView bill = newBill("demo_bill1");
		bill.getModel().setValue("billno", "D-1");
		bill.getModel().setValue("amount", 600);
		OperationResult refused = bill.invokeOperation("save");
		bill.getModel().setValue("billno", "CV-1");
		bill.getModel().setValue("amount", 300);
		OperationResult saved = bill.invokeOperation("save");
		// the save as shipped again, for the other tests of the sample bill
		operations(design).set(0, shipped);
		FormFixture.post(designer, params("formdesigner", design), "save", "click");

		assertEquals("{金额}不能超过500 “单据编号”应以CV-开头", refused.getAllErrorOrValidateInfo().get(0).getMessage() + " "
				+ refused.getAllErrorOrValidateInfo().get(1).getMessage());
		assertTrue(String.valueOf(saved.getAllErrorOrValidateInfo()), saved.isSuccess());
	}

	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> operations(Map<String, Object> design) {
		List<Map<String, Object>> items = (List<Map<String, Object>>) ((Map<String, Object>) design.get("entitymeta")).get("Items");
		return (List<Map<String, Object>>) items.get(0).get("Operations");
	}

	/** The operation editor on the form's save (its first operation), as the designer opens it with the form's design. */
	@SuppressWarnings("unchecked")
	private static IFormView saveEditor(Map<String, Object> design, String formId) {
		ListOperationTest.returned.clear();
		IFormView view = FormFixture.dialog("ide_operationselect", "ide_operationedit", params("formId", formId, "MetaContext",
				Collections.singletonList(((Map<String, Object>) design.get("entitymeta")).get("Items")), "op", operations(design).get(0)));
		// the editor showed the save panel, which the licence check refused: it is opened behind that check
		FormShowParameter panel = new FormShowParameter();
		panel.setFormId("ide_savepara");
		panel.setPageId(view.getService(IPageCache.class).get("TabParaSettings_PageId"));
		panel.setParentPageId(view.getPageId());
		FormFixture.show(panel);
		return view;
	}

	/** The operation as the editor returns it after its validations were edited in their dialog, which OK closed. */
	@SuppressWarnings("unchecked")
	private static Map<String, Object> editValidations(IFormView editor, Consumer<IFormView> edit) {
		IFormView rules = FormFixture.dialog(editor, "ide_validrules", new CloseCallBack(OperationEditPlugin.class.getName(), "setValidRules"),
				params("Rules", editor.getModel().getValue("fvalidrule")));
		edit.accept(rules);
		((Button) rules.getControl("btnok")).click();
		((Button) FormFixture.current(editor).getControl("btnok")).click();
		return (Map<String, Object>) ListOperationTest.returned.get(1);
	}

	/** The sample bill's audit, as the designer opens it, shows its permission item in the operation editor. */
	@SuppressWarnings("unchecked")
	@Test
	public void anOperationsPermissionItemShowsInItsEditor() {
		Map<String, Object> design = design(FormFixture.dialog("ide_formlist", "ide_formdesigner", params("id", "demo_bill1")));
		List<Map<String, Object>> items = (List<Map<String, Object>>) ((Map<String, Object>) design.get("entitymeta")).get("Items");
		Map<String, Object> audit = null;
		for (Map<String, Object> op : (List<Map<String, Object>>) items.get(0).get("Operations")) {
			audit = "audit".equals(op.get("Key")) ? op : audit;
		}

		IFormView view = FormFixture.dialog("ide_operationselect", "ide_operationedit", params("formId", "demo_bill1",
				"MetaContext", Collections.singletonList(items), "op", audit));

		assertEquals("审核", view.getModel().getValue("fpermissiondes"));
	}

	private static int versionsLogged() {
		return DB.query(DBRoute.log, "select count(1) from T_LOG_METAVERSION v inner join T_LOG_METAOPERATE o on o.FID = v.FID"
				+ " where v.FMETAID = ? and o.FISV = ?", new Object[] { "health_svnlogin", "dc" }, rs -> rs.next() ? rs.getInt(1) : 0);
	}

	/** A field dropped on the list designer becomes a column of the list grid. */
	@Test
	public void aFieldDroppedOnTheListGridBecomesItsColumnAndACardControlIsRefused() {
		IFormView view = designer("kdtest_lc");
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

	/** The XML button shows the design in the XML view, in a tab of the designer. */
	@Test
	public void theXmlButtonShowsTheDesignInTheXmlView() {
		IFormView view = designer("kdtest_xml");
		RequestContext.get().setUserId("100"); // the administrator, who may open every form
		String actions = FormFixture.post(view, params("formdesigner", design(view)), "btnxml", "click");
		RequestContext.get().setUserId("1");
		assertTrue(actions, actions.contains("\"formId\":\"ide_metadataxml\"") && actions.contains("tabdesigners"));
	}
}
