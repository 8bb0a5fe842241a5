package kd.bos.form.field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.form.FormFixture;
import kd.bos.form.IFormView;
import kd.bos.list.ListShowParameter;

/**
 * The material field of the sample bill, as the client drives it: a typed number sets the material of
 * that number.
 */
public class BasedataEditTest {

	@Test
	public void aTypedNumberSetsTheBaseDataOfThatNumber() {
		RequestContext.getOrCreate().setUserId("1");
		RequestContext.get().setGlobalSessionId("be-session");
		DB.execute(DBRoute.basedata, "MERGE INTO t_bd_material KEY (fid) VALUES (?, ?, ?), (?, ?, ?)",
				new Object[] { 6501, "BE-PCS", "be piece", 6502, "BE-KG", "be kilogram" });
		BillShowParameter parameter = new BillShowParameter();
		parameter.setFormId("bos_controlsample");
		IFormView view = FormFixture.show(parameter);

		FormFixture.invoke(view, "material", "setItemByNumber", "BE-KG");

		DynamicObject material = (DynamicObject) FormFixture.current(view).getModel().getValue("material");
		assertEquals("be kilogram", material.getString("name"));
	}

	/** The currency field's F7 (on the form-parameter sample) opens the currencies' F7 list, which lists them. */
	@Test
	public void theF7ListOfACurrencyListsTheCurrencies() {
		RequestContext.getOrCreate().setUserId("1");
		DB.execute(DBRoute.basedata, "MERGE INTO t_bd_currency KEY (fid) VALUES (?, ?, ?)", new Object[] { 6511, "BE-CNY", "be yuan" });
		BillShowParameter bill = new BillShowParameter();
		bill.setFormId("demo_showpara");
		// the list is shown behind the licence check, which the licence stand-in refuses
		assertTrue(FormFixture.invoke(FormFixture.show(bill), "currencyfield", "click").contains("许可"));

		ListShowParameter parameter = new ListShowParameter();
		parameter.setFormId("bos_listf7");
		parameter.setBillFormId("bd_currency");
		parameter.setLookUp(true);
		String rows = FormFixture.invoke(FormFixture.show(parameter), "billlistap", "refresh");
		assertTrue(rows, rows.contains("\"BE-CNY\",\"be yuan\",6511"));
	}
}
