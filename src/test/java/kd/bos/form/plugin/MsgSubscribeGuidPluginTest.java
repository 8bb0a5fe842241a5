package kd.bos.form.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.form.FormFixture;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;

/**
 * The subscription guide keeps the user's card: the public account chosen (not another of the list), its name and
 * how many messages it shows, by default 3; picked again, the card is changed.
 */
public class MsgSubscribeGuidPluginTest {

	@Test
	public void theChosenAccountIsKeptAsTheUsersCard() {
		RequestContext.getOrCreate().setUserId("1");
		DB.execute(DBRoute.basedata, "MERGE INTO t_msg_subentry KEY (fentryid) VALUES (?, ?, ?, ?, ?, ?), (?, ?, ?, ?, ?, ?)",
				new Object[] { 31910, 1, 0, "PUB6", "Orders", "", 31911, 1, 1, "PUB7", "News", "" });
		FormShowParameter parameter = new FormShowParameter();
		parameter.setFormId("bd_subscribeguide");
		IFormView view = FormFixture.show(parameter);
		String actions = FormFixture.invoke(view, "btnnext1", "click");
		assertTrue(actions, actions.contains("请选择一个订阅号"));

		view = FormFixture.current(view);
		view.getModel().setValue("fpubid", "PUB7");
		view.getModel().setValue("fcarname", "My news");
		view.getModel().setValue("chkenable", true);
		FormFixture.invoke(view, "btnnext1", "click");

		assertEquals("31911/3/1/My news", card());

		// the guide again, another account picked: the user's card is changed to it
		parameter = new FormShowParameter();
		parameter.setFormId("bd_subscribeguide");
		FormFixture.enter(FormFixture.show(parameter), "btnnext1", "click", "fpubid", "PUB6", "fcarname", "My orders");
		assertEquals("31910/3/0/My orders", card());
	}

	private static String card() {
		return DB.query(DBRoute.basedata, "SELECT fsubnumid, fmsgqty, fisrolling, fname FROM t_msg_guid WHERE fuserid = ?",
				new Object[] { "1" }, rs -> rs.next() ? rs.getString(1) + "/" + rs.getString(2) + "/" + rs.getString(3) + "/" + rs.getString(4) : null);
	}
}
