package kd.bos.form.field;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.form.FormFixture;
import kd.bos.form.IFormView;

/**
 * The material field of the sample bill, as the client drives it: a typed number sets the material of
 * that number.
 */
public class BasedataEditTest {

	@Test
	public void aTypedNumberSetsTheBaseDataOfThatNumber() {
		RequestContext.getOrCreate().setUserId("1");
		RequestContext.get().setGlobalSessionId("be-session");
		DB.execute(DBRoute.basedata, "MERGE INTO t_bd_material KEY (fid) VALUES (6501, 'BE-PCS', 'be piece'), (6502, 'BE-KG', 'be kilogram')");
		BillShowParameter parameter = new BillShowParameter();
		parameter.setFormId("bos_controlsample");
		IFormView view = FormFixture.show(parameter);

		FormFixture.invoke(view, "material", "setItemByNumber", "BE-KG");

		DynamicObject material = (DynamicObject) FormFixture.current(view).getModel().getValue("material");
		assertEquals("be kilogram", material.getString("name"));
	}
}
