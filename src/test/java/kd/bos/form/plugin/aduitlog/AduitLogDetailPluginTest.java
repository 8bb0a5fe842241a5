package kd.bos.form.plugin.aduitlog;

import static kd.bos.form.FormFixture.keyed;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.designer.assistant.OrgPermChangePluginTest;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityTypeFixture;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.TextProp;
import kd.bos.form.FormFixture;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.control.TreeEntryGrid;

/**
 * The detail of an audit log lists each changed field of the bill with its old and new value, under
 * the field's name.
 */
public class AduitLogDetailPluginTest {

	@Test
	public void theChangedFieldsOfTheBillAreListed() {
		MainEntityType bill = new MainEntityType("ald_bill");
		bill.setDisplayName(new LocaleString("Bill"));
		bill.registerProperty("id", Long.class, 0L, true);
		TextProp billno = new TextProp();
		billno.setName("billno");
		billno.setDisplayName(new LocaleString("No"));
		bill.registerSimpleProperty(billno);
		EntityTypeFixture.register(bill);
		BasedataEntityType objects = new BasedataEntityType("ald_object");
		objects.setAlias("t_ald_object");
		objects.setDBRouteKey(DBRoute.basedata.getRouteKey());
		objects.registerProperty("id", Long.class, 0L, true).setAlias("fid");
		objects.registerProperty("number", String.class, null, false).setAlias("fnumber");
		objects.registerProperty("name", String.class, null, false).setAlias("fname");
		objects.setNumberProperty("number");
		EntityTypeFixture.register(objects);
		MainEntityType logs = new MainEntityType("bos_aduit_log_view");
		logs.setAlias("t_ald_log");
		logs.setDBRouteKey(DBRoute.basedata.getRouteKey());
		logs.registerProperty("id", Long.class, 0L, true).setAlias("fid");
		logs.registerProperty("modifycontent_tag", String.class, null, false).setAlias("fmodifycontent");
		OrgPermChangePluginTest.ref(logs, "bizobj", objects, new BasedataProp());
		EntityTypeFixture.register(logs);
		DB.execute(DBRoute.basedata, "CREATE TABLE IF NOT EXISTS t_ald_object (fid BIGINT PRIMARY KEY, fnumber VARCHAR, fname VARCHAR)");
		DB.execute(DBRoute.basedata, "CREATE TABLE IF NOT EXISTS t_ald_log (fid BIGINT PRIMARY KEY, fbizobjid BIGINT, fmodifycontent VARCHAR)");
		DB.execute(DBRoute.basedata, "MERGE INTO t_ald_object KEY (fid) VALUES (10, 'ald_bill', 'Bill')");
		DB.execute(DBRoute.basedata, "MERGE INTO t_ald_log KEY (fid) VALUES (1, 10, ?)",
				new Object[] { "{\"c\":\"ald_bill\",\"billno\":{\"c\":\"billno\",\"o\":\"A-1\",\"n\":\"A-2\"}}" });
		FormFixture.form("ald_detail", new String[] { "issame?", "treeentryentity.status", "treeentryentity.key",
				"treeentryentity.before", "treeentryentity.after", "treeentryentity.bv", "treeentryentity.av",
				"treeentryentity.next" }, () -> {
					TreeEntryGrid grid = keyed(new TreeEntryGrid(), "treeentryentity");
					grid.setEntryKey("treeentryentity");
					return new Control[] { grid, keyed(new Label(), "bill") };
				}, AduitLogDetailPlugin.class.getName());
		FormShowParameter parameter = new FormShowParameter();
		parameter.setFormId("ald_detail");
		parameter.setCustomParam("pkId", 1L);
		IFormView view = FormFixture.show(parameter);

		assertEquals(1, view.getModel().getEntryRowCount("treeentryentity"));
		assertEquals("No：", view.getModel().getValue("before", 0));
		assertEquals("A-1", view.getModel().getValue("bv", 0));
		assertEquals("A-2", view.getModel().getValue("av", 0));
	}
}
