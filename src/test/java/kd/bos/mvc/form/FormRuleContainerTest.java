package kd.bos.mvc.form;

import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;

import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormFixture;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.dao.MetadataDaoTest;
import kd.bos.metadata.dao.MetadataWriter;
import kd.bos.metadata.entity.BaseEntity;
import kd.bos.metadata.entity.Entity;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.businessfield.BasedataField;
import kd.bos.metadata.entity.commonfield.DecimalField;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.entity.rule.BizRule;
import kd.bos.metadata.entity.rule.FormulaAction;
import kd.bos.metadata.entity.rule.TakeBasePropertyAction;
import kd.bos.metadata.entity.rule.TakeValueId;
import kd.bos.metadata.form.BillFormAp;
import kd.bos.metadata.form.FormAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.control.FieldAp;
import kd.bos.metadata.list.BillListAp;
import kd.bos.mservice.form.FormServiceImpl;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/** The business rules of a bill's design run on its page as its fields change. */
public class FormRuleContainerTest {

	/** Adds the field to the form's entity (on the column f + key) and to its layout. */
	private static <T extends Field<?>> T add(AbstractMetadata[] form, T field, String key) {
		EntityMetadata entity = (EntityMetadata) form[1];
		field.setId(entity.getId() + "_" + key);
		field.setKey(key);
		field.setParentId(entity.getItems().get(0).getId());
		field.setFieldName("f" + key);
		entity.getItems().add(field);
		FieldAp ap = new FieldAp();
		ap.setId(field.getId() + "_ap");
		ap.setKey(key);
		ap.setFieldId(field.getId());
		((FormMetadata) form[0]).getItems().add(ap);
		return field;
	}

	private static FormulaAction formula(String expression) {
		FormulaAction action = new FormulaAction();
		action.setExpression(expression);
		return action;
	}

	/** Base data of materials with a price; the page of a bill whose design computes its amount and takes a material's price. */
	private static IFormView openBill() {
		RequestContext.getOrCreate().setUserId("1");
		RequestContext.get().setGlobalSessionId("kdtest-br");
		AbstractMetadata[] materials = MetadataDaoTest.bill("kdtest_brmat", "fnumber", "fname");
		EntityMetadata materialEntity = (EntityMetadata) materials[1];
		BaseEntity root = new BaseEntity();
		root.setId("kdtest_brmat_root");
		root.setKey("kdtest_brmat");
		root.setName(new LocaleString("materials"));
		root.setTableName("tk_kdtest_brmat");
		root.setNumberFieldId("kdtest_brmat_t0");
		root.setNameFieldId("kdtest_brmat_t1");
		materialEntity.getItems().set(0, root);
		materialEntity.setModelType("BaseFormModel");
		((FormMetadata) materials[0]).setModelType("BaseFormModel");
		materialEntity.getItems().get(1).setKey("number");
		materialEntity.getItems().get(2).setKey("name");
		add(materials, new DecimalField(), "price");
		FormMetadata list = new FormMetadata();
		FormAp listRoot = new FormAp();
		listRoot.setId("kdtest_brmat_list");
		listRoot.setF7ListFormId("bos_listf7");
		list.setRootAp(listRoot);
		list.getItems().add(listRoot);
		BillListAp billList = new BillListAp();
		billList.setId("_BillList_");
		billList.setKey("_BillList_");
		list.getItems().add(billList);
		((BillFormAp) ((FormMetadata) materials[0]).getRootAp()).setListMeta(list);
		new MetadataWriter("BaseFormModel").save(materials);

		AbstractMetadata[] bill = MetadataDaoTest.bill("kdtest_brbill");
		add(bill, new BasedataField(), "material").setBaseEntityId("kdtest_brmat");
		add(bill, new DecimalField(), "qty");
		add(bill, new DecimalField(), "price");
		add(bill, new DecimalField(), "amount");
		BizRule amount = new BizRule();
		amount.setPreCondition("qty <= 100");
		amount.getTrueActions().add(formula("amount = qty * price"));
		amount.getFalseActions().add(formula("amount = qty * price * 0.9"));
		TakeValueId price = new TakeValueId();
		price.setField("price");
		price.setSrcField("material.price");
		TakeBasePropertyAction takePrice = new TakeBasePropertyAction();
		takePrice.getExpression().add(price);
		takePrice.getFieldName().add(new TakeValueId());
		BizRule materialPrice = new BizRule();
		materialPrice.getTrueActions().add(takePrice);
		Entity billRoot = (Entity) ((EntityMetadata) bill[1]).getItems().get(0);
		billRoot.getRules().add(amount);
		billRoot.getRules().add(materialPrice);
		new MetadataWriter("BillFormModel").save(bill);

		DynamicObject material = new DynamicObject(EntityMetadataCache.getDataEntityType("kdtest_brmat"));
		material.set("number", "BR-M1");
		material.set("name", "bolt");
		material.set("price", new BigDecimal("2.5"));
		SaveServiceHelper.save(new DynamicObject[] { material });
		FormShowParameter parameter = new FormShowParameter();
		parameter.setFormId("kdtest_brbill");
		return FormFixture.show(parameter);
	}

	/** The page posts the field's new value, as the client does when a field is left. */
	private static void enter(IFormView view, String key, Object value) {
		new FormServiceImpl().batchInvokeAction(view.getPageId(), "[{\"key\":\"\",\"methodName\":\"updateValue\","
				+ "\"args\":[],\"postData\":[{},[{\"k\":\"" + key + "\",\"v\":" + value + ",\"r\":-1}]]}]");
	}

	private static BigDecimal value(IFormView view, String key) {
		IDataModel model = FormFixture.current(view).getModel();
		return (BigDecimal) model.getValue(key);
	}

	@Test
	public void changedFieldsRunTheRulesThatDependOnThem() {
		IFormView view = openBill();

		FormFixture.invoke(view, "material", "setItemByNumber", "BR-M1");
		assertEquals(0, new BigDecimal("2.5").compareTo(value(view, "price")));

		enter(view, "qty", 4);
		assertEquals(0, new BigDecimal("10").compareTo(value(view, "amount")));

		// past the precondition the false action computes the amount
		enter(view, "qty", 200);
		assertEquals(0, new BigDecimal("450").compareTo(value(view, "amount")));
	}
}
