package kd.bos.service.business.datamodel;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityTypeFixture;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.TextProp;

public class BillDefValueProviderTest {

	/** The layout scheme's stored field rows give the defaults; a boolean takes only true or false. */
	@Test
	public void layoutSchemeRowsOverrideTheFieldDefaults() {
		MainEntityType scheme = new MainEntityType("bos_newpageconfig");
		scheme.setAlias("t_bdv_layout");
		scheme.setDBRouteKey(DBRoute.basedata.getRouteKey());
		scheme.registerProperty("id", Long.class, 0L, true).setAlias("fid");
		EntryType rows = new EntryType();
		rows.setName("fieldcontrolentry");
		rows.setAlias("t_bdv_layout_e");
		rows.registerProperty("id", Long.class, 0L, true).setAlias("fentryid");
		rows.registerProperty("fieldkey", String.class, null, false).setAlias("ffieldkey");
		rows.registerProperty("defaultvalue", String.class, null, false).setAlias("fdefaultvalue");
		scheme.registerCollectionProperty(new EntryProp("fieldcontrolentry", rows));
		EntityTypeFixture.register(scheme);
		DB.execute(DBRoute.basedata, "CREATE TABLE IF NOT EXISTS t_bdv_layout (fid BIGINT PRIMARY KEY)");
		DB.execute(DBRoute.basedata, "CREATE TABLE IF NOT EXISTS t_bdv_layout_e (fentryid BIGINT PRIMARY KEY, fid BIGINT,"
				+ " ffieldkey VARCHAR(30), fdefaultvalue VARCHAR(30))");
		DB.execute(DBRoute.basedata, "INSERT INTO t_bdv_layout VALUES (5)");
		DB.execute(DBRoute.basedata, "INSERT INTO t_bdv_layout_e VALUES (51, 5, 'remark', 'from layout'),"
				+ " (52, 5, 'closed', 'TRUE'), (53, 5, 'paid', 'yes')");

		BillDefValueProvider provider = new BillDefValueProvider(5L);
		assertEquals("from layout", provider.getDefValue(field(new TextProp(), "remark", "plain")));
		assertEquals(Boolean.TRUE, provider.getDefValue(field(new BooleanProp(), "closed", Boolean.FALSE)));
		assertEquals(Boolean.FALSE, provider.getDefValue(field(new BooleanProp(), "paid", Boolean.FALSE)));
		assertEquals("plain", provider.getDefValue(field(new TextProp(), "other", "plain")));
	}

	private static FieldProp field(FieldProp field, String name, Object defValue) {
		field.setName(name);
		field.setDefValue(defValue);
		return field;
	}
}
