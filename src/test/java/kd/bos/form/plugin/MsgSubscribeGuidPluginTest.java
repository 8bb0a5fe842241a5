package kd.bos.form.plugin;

import static kd.bos.form.FormFixture.keyed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityTypeFixture;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.EntryProp;
import kd.bos.form.FormFixture;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;

/**
 * The subscription guide keeps the user's card: the public account chosen, its name and how many messages
 * it shows.
 */
public class MsgSubscribeGuidPluginTest {

	private static MainEntityType type(String name, String table, String... fields) {
		MainEntityType type = new MainEntityType(name);
		type.setAlias(table);
		type.setDBRouteKey(DBRoute.basedata.getRouteKey());
		type.registerProperty("id", Long.class, 0L, true).setAlias("fid");
		for (String field : fields) {
			type.registerProperty(field, String.class, null, false).setAlias(field);
		}
		return type;
	}

	@Test
	public void theChosenAccountIsKeptAsTheUsersCard() {
		RequestContext.getOrCreate().setUserId("1");
		MainEntityType subscriptions = type(MsgSubscribeGuidPlugin.sub_entityID, "t_msg_sub");
		EntryType accounts = new EntryType();
		accounts.setName("entryentity");
		accounts.setAlias("t_msg_subentry");
		accounts.registerProperty("id", Long.class, 0L, true).setAlias("fentryid");
		for (String field : new String[] { "fpubid", "fpubname", "fphotourl" }) {
			accounts.registerProperty(field, String.class, null, false).setAlias(field);
		}
		subscriptions.registerCollectionProperty(new EntryProp("entryentity", accounts));
		EntityTypeFixture.register(subscriptions);
		EntityTypeFixture.register(type(MsgSubscribeGuidPlugin.guid_entityID, "t_msg_guid", "fuserid", "fsubnumid",
				"fmsgqty", "fgroupid", "fisrolling", "fname"));
		DB.execute(DBRoute.basedata, "CREATE TABLE IF NOT EXISTS t_msg_sub (fid BIGINT PRIMARY KEY)");
		DB.execute(DBRoute.basedata, "CREATE TABLE IF NOT EXISTS t_msg_subentry (fentryid BIGINT PRIMARY KEY, fid BIGINT, fseq INT,"
				+ " fpubid VARCHAR, fpubname VARCHAR, fphotourl VARCHAR)");
		DB.execute(DBRoute.basedata, "CREATE TABLE IF NOT EXISTS t_msg_guid (fid BIGINT PRIMARY KEY, fuserid VARCHAR,"
				+ " fsubnumid VARCHAR, fmsgqty VARCHAR, fgroupid VARCHAR, fisrolling VARCHAR, fname VARCHAR)");
		DB.execute(DBRoute.basedata, "MERGE INTO t_msg_sub KEY (fid) VALUES (1)");
		DB.execute(DBRoute.basedata, "MERGE INTO t_msg_subentry KEY (fentryid) VALUES (71, 1, 1, 'PUB7', 'News', '')");
		FormFixture.form("msg_guide", new String[] { "fpubid", "fpubname", "fcarname", "cmbmsgcount", "cmbmsggroup",
				"chkenable?", "entryentity.fphotourl", "entryentity.fpubname" }, () -> {
					EntryGrid grid = keyed(new EntryGrid(), "entryentity");
					grid.setEntryKey("entryentity");
					return new Control[] { grid, keyed(new Button(), "btnnext1") };
				}, MsgSubscribeGuidPlugin.class.getName());
		FormShowParameter parameter = new FormShowParameter();
		parameter.setFormId("msg_guide");
		IFormView view = FormFixture.show(parameter);
		String actions = FormFixture.invoke(view, "btnnext1", "click");
		assertTrue(actions, actions.contains("请选择一个订阅号"));

		view = FormFixture.current(view);
		view.getModel().setValue("fpubid", "PUB7");
		view.getModel().setValue("fcarname", "My news");
		view.getModel().setValue("cmbmsgcount", "6");
		view.getModel().setValue("chkenable", true);
		FormFixture.invoke(view, "btnnext1", "click");

		assertEquals("71/6/1/My news", DB.query(DBRoute.basedata, "SELECT fsubnumid, fmsgqty, fisrolling, fname FROM t_msg_guid"
				+ " WHERE fuserid = '1'", new Object[0], rs -> rs.next()
						? rs.getString(1) + "/" + rs.getString(2) + "/" + rs.getString(3) + "/" + rs.getString(4) : null));
	}
}
