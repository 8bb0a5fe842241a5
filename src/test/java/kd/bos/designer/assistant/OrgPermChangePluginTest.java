/*
 * Checks the change-of-org dialog for assistant data details. Three detail rows are written
 * straight to the table, the dialog is opened for one chosen id, org 9203 is set as the target and
 * save is clicked. The create org of all three rows is then read back in entry id order. The
 * chosen detail and the row whose parent it is both end in 9203, while the unchosen root stays in
 * 9202.
 */
package kd.bos.designer.assistant;

import static kd.bos.designer.productmodel.BlackListPluginsTest.params;
import static kd.bos.servicehelper.org.OrgUnitServiceHelperTest.orgTree;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.form.FormFixture;
import kd.bos.form.IFormView;
import kd.bos.form.control.Button;

public class OrgPermChangePluginTest {

	@Test
	public void detailsMovedToASiblingOrgTakeTheirSubordinatesAlong() {
		orgTree("16", 9201, 9202, 9201, 9203, 9201);
		// detail 2 lies under detail 1; detail 3 is not chosen
		DB.execute(DBRoute.basedata, "MERGE INTO t_bas_assistantdataentry (fentryid, fgroupid, fcreateorgid, fparentid) VALUES"
				+ " (?, ?, ?, ?), (?, ?, ?, ?), (?, ?, ?, ?)",
				new Object[] { 9000000001L, 77, 9202, 0, 9000000002L, 77, 9202, 9000000001L, 9000000003L, 77, 9202, 0 });
		// The dialog gets only the first entry id, so the second row can reach the target org only
		// through its parent id.
		IFormView page = FormFixture.dialog("bos_list", "bos_org_change_page", params("groupId", "77", "entityId",
				"bos_assistantdata_detail", "ids", Arrays.asList(9000000001L)));
		page.getModel().setValue("targetorg", 9203L);

		((Button) page.getControl("save")).click();

		// Ordering by fentryid fixes the list as rows 1, 2, 3, so the expected [9203, 9203, 9202]
		// reads: the chosen row, its child, and the untouched row.
		assertEquals(Arrays.asList(9203L, 9203L, 9202L), DB.query(DBRoute.basedata, "SELECT fcreateorgid FROM t_bas_assistantdataentry"
				+ " WHERE fentryid BETWEEN ? AND ? ORDER BY fentryid", new Object[] { 9000000001L, 9000000003L }, rs -> {
					List<Long> ids = new ArrayList<>();
					while (rs.next()) {
						ids.add(rs.getLong(1));
					}
					return ids;
				}));
	}
}
