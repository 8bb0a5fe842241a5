package kd.bos.mservice.bizlog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityTypeFixture;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.TextProp;
import kd.bos.log.api.IBizModifyDirtyManager;

public class BizModifyDirtyManagerTest {

	/** An entity of an id and text fields, on a table "t_" + its name of the base data route. */
	public static <T extends MainEntityType> T type(T type, String... fields) {
		type.setAlias("t_" + type.getName());
		type.setDBRouteKey(DBRoute.basedata.getRouteKey());
		type.setDisplayName(new LocaleString(type.getName()));
		LongProp id = new LongProp();
		id.setName("id");
		id.setAlias("fid");
		id.setPrimaryKey(true);
		type.registerSimpleProperty(id);
		for (String field : fields) {
			TextProp text = new TextProp();
			text.setName(field);
			text.setAlias("f" + field);
			text.setDisplayName(new LocaleString(field + " name"));
			type.registerSimpleProperty(text);
		}
		EntityTypeFixture.register(type);
		return type;
	}

	@Test
	public void monitoredFieldsOfANewBillAreLogged() {
		RequestContext.getOrCreate().setUserId("1");
		type(new MainEntityType("al_rule_setting"), "bizobj", "enable", "modifyfields");
		DB.execute(DBRoute.basedata, "CREATE TABLE IF NOT EXISTS t_al_rule_setting (fid BIGINT PRIMARY KEY, "
				+ "fbizobj VARCHAR, fenable VARCHAR, fmodifyfields VARCHAR)");
		DB.execute(DBRoute.basedata, "INSERT INTO t_al_rule_setting VALUES (1, 'bmd_bill', '1', 'r,No(billno)')");
		BillEntityType bill = type(new BillEntityType("bmd_bill"), "billno", "remark");
		DynamicObject obj = new DynamicObject(bill);
		obj.set("id", 5L);
		obj.set("billno", "B-5");
		obj.set("remark", "r");

		IBizModifyDirtyManager manager = (IBizModifyDirtyManager) TypesContainer
				.createInstance("kd.bos.mservice.bizlog.BizModifyDirtyManager");
		manager.init(bill, new DynamicObject[] { obj }, "save");

		assertArrayEquals(new String[] { "billno" }, manager.getModifyFieldsFullNameInMonitor("5"));
		assertEquals("+", manager.getModifyFlag("5"));
		String content = manager.getModifyContent("5").item1;
		assertTrue(content, content.contains("billno name:  -> B-5") && !content.contains("remark"));
	}
}
