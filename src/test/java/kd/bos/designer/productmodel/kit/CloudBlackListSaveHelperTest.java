/*
 * Checks the helpers that store cloud and app black-list rows per model type in the meta database.
 * The first test saves the same cloud id twice to show the second row replaces the first. It then
 * exports one model type's black list to a temp file and parses it back, and deletes that model
 * type while another model type's rows stay. The second test shows that a replacement too long for
 * its column leaves the old row in place. Tables are set up before any save, and the request
 * context is dropped after each test.
 */
package kd.bos.designer.productmodel.kit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.Scanner;

import org.junit.After;
import org.junit.Test;

import kd.bos.cache.CacheFactory;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.designer.productmodel.model.AppBlackListInfo;
import kd.bos.designer.productmodel.model.CloudBlackListInfo;
import kd.bos.designer.productmodel.model.FormBlackListInfo;
import kd.bos.productmodel.ProductBlackList;

public class CloudBlackListSaveHelperTest {

	@After
	public void leaveUser() {
		// Dropping the context keeps the user id set by one test from reaching the next.
		RequestContext.set(null);
	}

	@Test
	public void savedRowsReplaceEarlierOnesAndTheDisabledOnesAreExported() throws Exception {
		RequestContext.getOrCreate().setUserId("1");
		// These run before any save so the helpers have their tables to write to.
		CloudBlackListInfo.checkCreateTable();
		AppBlackListInfo.checkCreateTable();
		FormBlackListInfo.checkCreateTable();
		CloudBlackListSaveHelper.updateToDB("2", new CloudBlackListInfo(0L, "CL1", "Cloud 1", "c1", false));
		// CL1 saved again, now with its last flag true, replaces the earlier row, so a single CL1
		// row stays for model type 2.
		CloudBlackListSaveHelper.updateToDB("2", new CloudBlackListInfo(0L, "CL1", "Cloud 1", "c1", true));
		CloudBlackListSaveHelper.updateToDB("2", new CloudBlackListInfo(0L, "CL2", "Cloud 2", "c2", false));
		// CL3 belongs to model type 3, so neither the export nor the delete of type 2 touches it.
		CloudBlackListSaveHelper.updateToDB("3", new CloudBlackListInfo(0L, "CL3", "Cloud 3", "c3", true));
		AppBlackListSaveHelper.updateToDB("2", new AppBlackListInfo(0L, "CL2", "AP1", "App 1", "a1", true,
				"[{\"appId\":\"AP1\",\"menuId\":\"M1\"}]"));
		// One app row is stored for model type 2, AP1, keyed by its app id.
		assertEquals(1, AppBlackListSaveHelper.getAppFromDB("2").size());

		// The export returns a key into the temp file cache, which is read back below.
		String url = CloudBlackListSaveHelper.exportResourceFile("2");
		ProductBlackList exported;
		try (InputStream in = CacheFactory.getCommonCacheFactory().getTempFileCache().getInputStream(url)) {
			// The delimiter \A makes the whole stream one token, the JSON of a ProductBlackList.
			exported = SerializationUtils.fromJsonString(new Scanner(in, "UTF-8").useDelimiter("\\A").next(), ProductBlackList.class);
		}
		// Of CL1 and CL2 only CL1, the row saved with the flag true, is listed. AP1's menu JSON
		// puts M1 under AP1.
		assertEquals(Collections.singletonList("CL1"), exported.getCloudBlackList());
		assertEquals(Collections.singletonList("AP1"), exported.getAppBlackList());
		assertEquals(Arrays.asList("M1"), exported.getAllAppMenuBlackList().get("AP1"));

		CloudBlackListSaveHelper.deleteAll("2");
		// deleteAll empties model type 2, while the CL3 row of type 3 is still there.
		assertEquals(0, (int) DB.query(DBRoute.meta, "SELECT count(*) FROM T_BAS_CloudBlackList WHERE FMODELTYPE = ?", new Object[] { "2" },
				rs -> rs.next() ? rs.getInt(1) : -1));
		assertEquals(1, (int) DB.query(DBRoute.meta, "SELECT count(*) FROM T_BAS_CloudBlackList WHERE FMODELTYPE = ?", new Object[] { "3" },
				rs -> rs.next() ? rs.getInt(1) : -1));
	}

	@Test
	public void aRowWhoseReplacementFailsToSaveIsKept() {
		RequestContext.getOrCreate().setUserId("1");
		CloudBlackListInfo.checkCreateTable();
		AppBlackListInfo.checkCreateTable();
		CloudBlackListSaveHelper.updateToDB("3", new CloudBlackListInfo(0L, "CL9", "Cloud 9", "c9", true));
		AppBlackListSaveHelper.updateToDB("3", new AppBlackListInfo(0L, "CL9", "AP9", "App 9", "a9", true, ""));
		// a name longer than its column: the save of the replacement fails after the old row's delete
		String longName = String.join("", Collections.nCopies(300, "n"));
		try {
			CloudBlackListSaveHelper.updateToDB("3", new CloudBlackListInfo(0L, "CL9", longName, "c9", false));
			fail("the cloud's row is saved with a name longer than its column");
		} catch (RuntimeException e) {
			// the failed save is reported
		}
		try {
			AppBlackListSaveHelper.updateToDB("3", new AppBlackListInfo(0L, "CL9", "AP9", longName, "a9", false, ""));
			fail("the app's row is saved with a name longer than its column");
		} catch (RuntimeException e) {
			// the failed save is reported
		}
		try {
			// After both failed saves the earlier names are still read. The finally deletes CL9
			// and AP9 whatever the asserts do, so no rows are left for the next run.
			assertEquals("Cloud 9", DB.query(DBRoute.meta, "SELECT FCLOUDNAME FROM T_BAS_CloudBlackList WHERE FCLOUDID = ?",
					new Object[] { "CL9" }, rs -> rs.next() ? rs.getString(1) : null));
			assertEquals("App 9", AppBlackListSaveHelper.getAppFromDB("3").get("AP9").getAppName());
		} finally {
			DB.execute(DBRoute.meta, "DELETE FROM T_BAS_CloudBlackList WHERE FCLOUDID = ?", new Object[] { "CL9" });
			DB.execute(DBRoute.meta, "DELETE FROM T_BAS_AppBlackList WHERE FAPPID = ?", new Object[] { "AP9" });
		}
	}
}
