/*
 * Checks the org entry of signing scheme 962 while scheme 961, of the same bill, holds org 9401.
 * Saving 9401 for 962 as well is refused, and an org row deleted from the entry before saving is
 * not stored. The saved() helper reads 962's stored org ids, so each check compares a space-joined
 * list.
 */
package kd.bos.designer.ca;

import static kd.bos.designer.productmodel.BlackListPluginsTest.params;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.form.FormFixture;
import kd.bos.form.IFormView;
import kd.bos.form.control.Button;

public class SignSchemeOrgEditPluginTest {

	/**
	 * Returns scheme 962's org ids in ascending order, each followed by a space, for example "9402
	 * 9403 ". With no rows it returns "".
	 */
	private static String saved() {
		return DB.query(DBRoute.basedata, "SELECT forgid FROM t_bd_signschemeorg WHERE fid = ? ORDER BY forgid", new Object[] { 962L }, rs -> {
			StringBuilder orgs = new StringBuilder();
			while (rs.next()) {
				orgs.append(rs.getLong(1)).append(' ');
			}
			return orgs.toString();
		});
	}

	@Test
	public void theSchemesOrgsAreSavedUnlessAnotherSchemeOfTheBillHoldsOneAndADeletedLineIsNot() {
		RequestContext.getOrCreate().setUserId("1");
		// Orgs 9401 to 9404 are merged so every id picked below exists in the org table.
		for (long org = 9401; org <= 9404; org++) {
			DB.execute(DBRoute.basedata, "MERGE INTO T_ORG_ORG (FID, FNUMBER, FNAME) VALUES (?, ?, ?)",
					new Object[] { org, "sso" + org, "sso " + org });
		}
		// two schemes of one bill: 961 holds org 9401, 962 holds org 9402
		DB.execute(DBRoute.basedata, "MERGE INTO T_BD_SIGNSCHEME (FID, FFORMNUMBER) KEY (FID) VALUES (?, ?), (?, ?)",
				new Object[] { 961L, "sso_bill", 962L, "sso_bill" });
		// Old org rows of both schemes are removed, so each run starts with exactly one org per
		// scheme.
		DB.execute(DBRoute.basedata, "DELETE FROM t_bd_signschemeorg WHERE fid IN (?, ?)", new Object[] { 961L, 962L });
		DB.execute(DBRoute.basedata, "INSERT INTO t_bd_signschemeorg (fentryid, fid, forgid, fisincludesuborg) VALUES (?, ?, ?, ?), (?, ?, ?, ?)",
				new Object[] { 9611L, 961L, 9401L, "0", 9621L, 962L, 9402L, "1" });
		IFormView view = FormFixture.dialog("bd_signscheme", "bos_signscheme_org", params("signSchemeId", "962"));
		// The only row is the seeded org 9402, stored with "1" and shown with sub-orgs included.
		assertEquals(true, view.getModel().getValue("isincludesuborg", 0));

		view.getModel().setValue("orgf7", new Object[] { 9402L, 9401L });
		((Button) view.getControl("btnsave")).click();
		String actions = view.getActionResult().toString();
		// Org 9401 is already held by scheme 961 of the same bill, so the save fails with
		// "已存在相同方案" (the same scheme exists). Only 9402 stays stored.
		assertTrue(actions, actions.contains("已存在相同方案"));
		assertEquals("9402 ", saved());

		// the row of org 9404 picked with the others is deleted again by the toolbar's delete line
		view.getModel().setValue("orgf7", new Object[] { 9402L, 9403L, 9404L });
		int row = 0;
		// The test finds 9404's row by its org id instead of assuming the picked order.
		while (((DynamicObject) view.getModel().getValue("orgid", row)).getLong("id") != 9404L) {
			row++;
		}
		FormFixture.invoke(view, "orgentity", "entryRowClick", row);
		FormFixture.invoke(view, "toolbar", "itemClick", params("itemKey", "btndeleteline", "operationKey", "deleteentry"));
		((Button) view.getControl("btnsave")).click();
		// The clicked row was deleted before the save, so only 9402 and 9403 are stored. Org 9402
		// keeps its include-sub-orgs flag after being picked again.
		assertEquals("9402 9403 ", saved());
		assertEquals(true, view.getModel().getValue("isincludesuborg", 0));
	}
}
