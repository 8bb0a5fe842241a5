/*
 * Seeds app, app-name and cloud rows in the meta database, then opens the developer portal's app
 * list and app card forms and reads their entry rows back as joined strings. The first test opens
 * both forms with the target key "original", and the second opens the list with no target key.
 * Each test asserts only on the rows it merged itself, so other apps in the tables do not change
 * the result.
 */
package kd.bos.newdevportal.app;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.form.FormFixture;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.newdevportal.print.PrintListpluginTest;

/**
 * The list of original apps shows each app of the type with its id, number, name and cloud; their card page, each with
 * its deploy status.
 */
public class MyAppListTest {

	@Test
	public void theOriginalAppsAreListedWithTheirCloud() {
		// Runs before the merges below, so those rows are written after whatever this helper
		// seeds.
		PrintListpluginTest.apps();
		// mal_a and mal_b differ only in id, number and FTYPE ("0" against "2"), so the list
		// keeping mal_a and dropping mal_b depends on the type alone.
		DB.execute(DBRoute.meta, "MERGE INTO T_META_BIZAPP (FID, FNUMBER, FBIZCLOUDID, FTYPE) KEY (FID) VALUES (?, ?, ?, ?), (?, ?, ?, ?)",
				new Object[] { "mal_a", "mal_a", "mal_c", "0", "mal_b", "mal_b", "mal_c", "2" });
		// these apps, and those other cases save, are not deployed
		DB.execute(DBRoute.meta, "UPDATE T_META_BIZAPP SET FDEPLOYSTATUS = ? WHERE FDEPLOYSTATUS IS NULL", new Object[] { "1" });
		DB.execute(DBRoute.meta, "MERGE INTO T_META_BIZAPP_L (FPKID, FID, FLOCALEID, FNAME) KEY (FPKID) VALUES (?, ?, ?, ?), (?, ?, ?, ?)",
				new Object[] { "mal_a_l", "mal_a", "zh_CN", "App A", "mal_b_l", "mal_b", "zh_CN", "App B" });
		DB.execute(DBRoute.meta, "MERGE INTO T_META_BIZCLOUD (FID, FNUMBER) KEY (FID) VALUES (?, ?)", new Object[] { "mal_c", "mal_c" });
		DB.execute(DBRoute.meta, "MERGE INTO T_META_BIZCLOUD_L (FPKID, FID, FLOCALEID, FNAME) KEY (FPKID) VALUES (?, ?, ?, ?)",
				new Object[] { "mal_c_l", "mal_c", "zh_CN", "Cloud C" });
		FormShowParameter parameter = new FormShowParameter();
		parameter.setFormId("bos_devpn_myapplist");
		// With "original" the list is expected to hold mal_a and not mal_b; the second test opens
		// the same form without this key.
		parameter.getOpenStyle().setTargetKey("original");
		IFormView view = FormFixture.show(parameter);

		List<String> apps = new ArrayList<>();
		// Each row becomes "id number name cloud"; for example, mal_a joins to "mal_a mal_a App A
		// Cloud C" through its zh_CN name row and the name row of cloud mal_c.
		for (int i = 0; i < view.getModel().getEntryRowCount("entryentity"); i++) {
			apps.add(view.getModel().getValue("id", i) + " " + view.getModel().getValue("appnumber", i) + " "
					+ view.getModel().getValue("appname", i) + " " + view.getModel().getValue("bizcloud", i));
		}
		assertTrue(apps.toString(), apps.contains("mal_a mal_a App A Cloud C"));
		// Checks the whole joined text, so mal_b must appear in no column of any row.
		assertFalse(apps.toString(), apps.toString().contains("mal_b"));

		// the card page of the original apps shows each shipped app with its deploy status
		FormShowParameter cards = new FormShowParameter();
		cards.setFormId("bos_devpn_myapp");
		cards.getOpenStyle().setTargetKey("original");
		IFormView cardView = FormFixture.show(cards);
		apps.clear();
		for (int i = 0; i < cardView.getModel().getEntryRowCount("entryentity"); i++) {
			apps.add(cardView.getModel().getValue("number", i) + " " + cardView.getModel().getValue("deploystatus", i));
		}
		// containsAll ignores order and extra rows; mal_a is expected with the not-enabled status,
		// which the update above wrote to rows whose status was null.
		assertTrue(apps.toString(), apps.containsAll(Arrays.asList("编码：botp 已启用", "编码：bpm 已启用", "编码：health 已启用",
				"编码：mal_a 未启用")));
	}

	@Test
	public void withoutATargetKeyTheDevelopersOwnAppsAreListed() {
		// mal_own gets an FISV value and no name or deploy status, and only its number is read
		// back from the list.
		DB.execute(DBRoute.meta, "MERGE INTO T_META_BIZAPP (FID, FNUMBER, FBIZCLOUDID, FTYPE, FISV) KEY (FID) VALUES (?, ?, ?, ?, ?)",
				new Object[] { "mal_own", "mal_own", "mal_c", "0", "dc" });
		FormShowParameter parameter = new FormShowParameter();
		parameter.setFormId("bos_devpn_myapplist");
		IFormView view = FormFixture.show(parameter);

		List<String> apps = new ArrayList<>();
		for (int i = 0; i < view.getModel().getEntryRowCount("entryentity"); i++) {
			apps.add((String) view.getModel().getValue("appnumber", i));
		}
		assertTrue(apps.toString(), apps.contains("mal_own"));
	}
}
