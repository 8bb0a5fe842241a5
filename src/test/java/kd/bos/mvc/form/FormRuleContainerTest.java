/*
 * Builds and saves two designs through metadata writers, opens a page of the second, then drives
 * it the way a client would and reads the results back from its model. The first design is base
 * data of materials with a decimal price. The second is a bill with material, qty, price and
 * amount fields and two business rules: one computes the amount, the other copies the chosen
 * material's price. openBill must run first, since it saves the designs and a material and returns
 * the page. enter posts a field change to that page through the form service, and value reads a
 * field back as a BigDecimal.
 */
package kd.bos.mvc.form;

import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;

import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormFixture;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.dao.MetadataDaoTest;
import kd.bos.metadata.dao.MetadataWriter;
import kd.bos.metadata.entity.Entity;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.businessfield.AmountField;
import kd.bos.metadata.entity.businessfield.AmountFieldTest;
import kd.bos.metadata.entity.businessfield.BasedataField;
import kd.bos.metadata.entity.businessfield.PriceField;
import kd.bos.metadata.entity.businessfield.QtyField;
import kd.bos.metadata.entity.commonfield.DecimalField;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.entity.rule.BizRule;
import kd.bos.metadata.entity.rule.FormulaAction;
import kd.bos.metadata.entity.rule.TakeBasePropertyAction;
import kd.bos.metadata.entity.rule.TakeValueId;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.control.FieldAp;
import kd.bos.mservice.form.FormServiceImpl;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/** The business rules of a bill's design run on its page as its fields change. */
public class FormRuleContainerTest {

	/** Adds the field to the form's entity (on the column f + key) and to its layout. */
	private static <T extends Field<?>> T add(AbstractMetadata[] form, T field, String key) {
		AmountFieldTest.add(form, field, key);
		FieldAp ap = new FieldAp();
		ap.setId(field.getId() + "_ap");
		ap.setKey(key);
		ap.setFieldId(field.getId());
		((FormMetadata) form[0]).getItems().add(ap);
		// The field is returned so callers can go on configuring it, as openBill does with
		// setBaseEntityId on the material field.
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
		AbstractMetadata[] materials = MetadataDaoTest.baseData("kdtest_brmat");
		// This decimal column is the one the bill's rule reads as material.price.
		AmountFieldTest.add(materials, new DecimalField(), "price");
		// The materials are saved before the bill, whose material field refers to kdtest_brmat by
		// its entity id.
		new MetadataWriter("BaseFormModel").save(materials);

		AbstractMetadata[] bill = MetadataDaoTest.bill("kdtest_brbill");
		add(bill, new BasedataField(), "material").setBaseEntityId("kdtest_brmat");
		add(bill, new QtyField(), "qty");
		add(bill, new PriceField(), "price");
		add(bill, new AmountField(), "amount");
		BizRule amount = new BizRule();
		// With price 2.5, qty 4 meets the condition and gives 4 * 2.5 = 10. Qty 200 fails it, so
		// the false action gives 200 * 2.5 * 0.9 = 450.
		amount.setPreCondition("qty <= 100");
		amount.getTrueActions().add(formula("amount = qty * price"));
		amount.getFalseActions().add(formula("amount = qty * price * 0.9"));
		TakeValueId price = new TakeValueId();
		price.setField("price");
		price.setSrcField("material.price");
		// The action fills the bill's price from the chosen material's price, which the first
		// assertion of the test checks after the material is set.
		TakeBasePropertyAction takePrice = new TakeBasePropertyAction();
		takePrice.getExpression().add(price);
		takePrice.getFieldName().add(new TakeValueId());
		BizRule materialPrice = new BizRule();
		materialPrice.getTrueActions().add(takePrice);
		// Both rules go on the root entity, the first item of the entity metadata, before the bill
		// is saved.
		Entity billRoot = (Entity) ((EntityMetadata) bill[1]).getItems().get(0);
		billRoot.getRules().add(amount);
		billRoot.getRules().add(materialPrice);
		new MetadataWriter("BillFormModel").save(bill);

		// Exactly one material, BR-M1, is saved, so setItemByNumber in the test finds it.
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
		// The value is spliced into the JSON without quotes, so it must be a number or another
		// JSON literal; a string would need its quotes supplied by the caller.
		new FormServiceImpl().batchInvokeAction(view.getPageId(), "[{\"key\":\"\",\"methodName\":\"updateValue\","
				+ "\"args\":[],\"postData\":[{},[{\"k\":\"" + key + "\",\"v\":" + value + ",\"r\":-1}]]}]");
	}

	private static BigDecimal value(IFormView view, String key) {
		IDataModel model = FormFixture.current(view).getModel();
		// A field with no value returns null here, and the callers' compareTo would then throw a
		// NullPointerException.
		return (BigDecimal) model.getValue(key);
	}

	@Test
	public void changedFieldsRunTheRulesThatDependOnThem() {
		IFormView view = openBill();

		FormFixture.invoke(view, "material", "setItemByNumber", "BR-M1");
		// compareTo is used rather than equals, because BigDecimal.equals also compares scale, so
		// 2.5 and 2.50 would differ.
		assertEquals(0, new BigDecimal("2.5").compareTo(value(view, "price")));

		enter(view, "qty", 4);
		assertEquals(0, new BigDecimal("10").compareTo(value(view, "amount")));

		// past the precondition the false action computes the amount
		enter(view, "qty", 200);
		assertEquals(0, new BigDecimal("450").compareTo(value(view, "amount")));
	}
}
