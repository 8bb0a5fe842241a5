package kd.bos.form.field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import org.junit.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityTypeFixture;
import kd.bos.entity.property.MainOrgProp;
import kd.bos.form.FormFixture;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.Control;

/** The main organisation of a bill: choosing another one asks first, and a yes makes the bill anew under it. */
public class MainOrgEditTest {

	@Test
	public void aConfirmedChangeMakesTheBillAnewUnderTheNewOrg() {
		RequestContext.getOrCreate().setUserId("1");
		DB.execute(DBRoute.basedata, "MERGE INTO T_ORG_ORG (FID, FNUMBER, FNAME) KEY (FID) VALUES (7101, 'O1', 'Org 1'), (7102, 'O2', 'Org 2')");
		BillEntityType bill = new BillEntityType("mo_bill");
		bill.registerProperty("id", Long.class, 0L, true);
		bill.registerProperty("org_id", Long.class, 0L, false);
		MainOrgProp org = new MainOrgProp();
		org.setName("org");
		org.setBaseEntityId("bos_org");
		org.setComplexType(EntityMetadataCache.getDataEntityType("bos_org"));
		org.setRefIdPropName("org_id");
		bill.registerComplexProperty(org);
		EntityTypeFixture.register(bill);
		FormFixture.page("mo_bill", "mo_bill", () -> {
			MainOrgEdit edit = FormFixture.keyed(new MainOrgEdit(), "org");
			edit.setFieldKey("org");
			return new Control[] { edit };
		});
		FormMetadataCache.getFormConfig("mo_bill").setModelType("BillFormModel");
		BillShowParameter parameter = new BillShowParameter();
		parameter.setFormId("mo_bill");
		IFormView view = FormFixture.show(parameter);

		String asked = FormFixture.invoke(view, "org", "setItemByIdFromClient", Collections.singletonList("7102"));
		assertTrue(asked, asked.contains("组织切换，将清除单据信息"));
		String answered = FormFixture.invoke(view, "", "afterConfirm", "exchange_org_clear", MessageBoxResult.Yes.getValue(), "");

		assertTrue(answered, answered.contains("reset"));
		assertEquals(7102L, ((DynamicObject) FormFixture.current(view).getModel().getValue("org")).getPkValue());
	}
}
