/*
 * Seeds orgs 9301 and 9302, assistant data group 78 created by org 9301, and detail 1001 (full
 * name A) created by org 9302, then opens the group's detail edit form. The form starts with the
 * group's org, and a save without a number is refused. Entering name C and number 1001.02 makes
 * detail 1001 the parent, takes its org, and builds the full name, which is then saved.
 */
package kd.bos.designer.dao;

import static kd.bos.designer.productmodel.BlackListPluginsTest.params;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.form.FormFixture;
import kd.bos.form.IFormView;
import kd.bos.form.control.Button;

public class AssistantdataDetailPluginTest {

	@Test
	public void aDetailNumberedUnderAnotherTakesItAsParentWithItsOrgAndNameAndIsSaved() {
		RequestContext.getOrCreate().setUserId("1");
		DB.execute(DBRoute.basedata, "MERGE INTO T_ORG_ORG (FID, FNUMBER, FNAME) VALUES (?, ?, ?), (?, ?, ?)",
				new Object[] { 9301L, "add1", "add 1", 9302L, "add2", "add 2" });
		// Group 78 uses control view 1, the view the org structure rows below are placed in.
		DB.execute(DBRoute.basedata, "MERGE INTO t_bas_assistantdata (fid, fcreateorgid, fctrlviewid) VALUES (?, ?, ?)",
				new Object[] { 78L, 9301L, 1L });
		// the orgs are of the group's control view
		DB.execute(DBRoute.basedata, "MERGE INTO T_ORG_STRUCTURE (FID, FORGID, FPARENTID, FVIEWID) KEY (FID) VALUES (?, ?, ?, ?), (?, ?, ?, ?)",
				new Object[] { 9302L, 9302L, 100000L, 1L, 9301L, 9301L, 100000L, 1L });
		DB.execute(DBRoute.basedata, "MERGE INTO t_bas_assistantdataentry (fentryid, fgroupid, fcreateorgid, fnumber, ffullname)"
				+ " VALUES (?, ?, ?, ?, ?)", new Object[] { 9100000001L, 78L, 9302L, "1001", "A" });
		DB.execute(DBRoute.basedata, "MERGE INTO t_bas_assistantdataentry_l (fpkid, fentryid, flocaleid, fname)"
				+ " VALUES (?, ?, ?, ?)", new Object[] { "add_a", 9100000001L, "zh_CN", "A" });
		IFormView view = FormFixture.dialog("bos_list", "bos_assistantdata_detail", params("_Assistant_Group_", "78"));
		// Before a number is entered, the create org is the group's own, 9301.
		assertEquals(9301L, ((DynamicObject) view.getModel().getValue("createorg")).getPkValue());

		// saved without a code, it asks for one
		((Button) view.getControl("btnsave")).click();
		// The action result is turned into JSON to search it for "请填写“编码”", the prompt to fill in
		// the code.
		String actions = SerializationUtils.toJsonString(view.getActionResult());
		assertTrue(actions, actions.contains("请填写“编码”"));

		view.getModel().setValue("name", "C");
		view.getModel().setValue("number", "1001.02");

		// Number 1001.02 lies under 1001, so the seeded detail becomes parent. It lends its org
		// 9302, and its full name A is joined to C with "!".
		assertEquals(9100000001L, ((DynamicObject) view.getModel().getValue("parent")).getPkValue());
		assertEquals(9302L, ((DynamicObject) view.getModel().getValue("createorg")).getPkValue());
		assertEquals("A!C", view.getModel().getValue("fullname"));

		((Button) view.getControl("btnsave")).click();
		// The stored row has full name A!C and leaf flag 1.
		assertEquals("A!C 1", DB.query(DBRoute.basedata, "SELECT ffullname, fisleaf FROM t_bas_assistantdataentry WHERE fnumber = ?",
				new Object[] { "1001.02" }, rs -> rs.next() ? rs.getString(1) + " " + rs.getString(2) : null));
	}
}
