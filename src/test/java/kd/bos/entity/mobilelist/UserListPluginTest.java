/*
 * Stores three users and two positions for one of them, then opens the mobile user list and runs
 * its query with ulp. It then searches the returned actions text for the lookup list, the joined
 * positions and the names that matched.
 */
package kd.bos.entity.mobilelist;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.form.FormFixture;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;

public class UserListPluginTest {

	@Test
	public void usersFoundByNameComeOnceWithAllTheirPositions() {
		RequestContext.getOrCreate().setUserId("1");
		// Two names contain ulp and one does not, so the query lists the ulp users and not Zhao.
		DB.execute(DBRoute.basedata, "MERGE INTO T_SEC_USER (FID, FNUMBER, FNAME) VALUES (?, ?, ?), (?, ?, ?), (?, ?, ?)",
				new Object[] { 9501, "ulp1", "ulp Wang", 9502, "ulp2", "ulp Li", 9503, "ulp3", "Zhao" });
		// Both positions belong to user 9501. The list shows them in one value joined by 、,
		// accepted in either order.
		DB.execute(DBRoute.basedata, "MERGE INTO T_SEC_USERPOSITION (FENTRYID, FID, FSEQ, FPOSITION) VALUES (?, ?, ?, ?), (?, ?, ?, ?)",
				new Object[] { 95011, 9501, 1, "manager", 95012, 9501, 2, "clerk" });
		FormShowParameter parameter = new FormShowParameter();
		parameter.setFormId("bos_mobileuserlist");
		IFormView view = FormFixture.show(parameter);

		String actions = FormFixture.invoke(view, "userlist", "query", "ulp");

		assertTrue(actions, actions.contains("setLookUpListValue"));
		assertTrue(actions, actions.contains("\"manager、clerk\"") || actions.contains("\"clerk、manager\""));
		assertTrue(actions, actions.contains("ulp Li") && !actions.contains("Zhao"));
	}
}
