/*
 * Seeds metadata for one cloud, three apps and four forms under account acct1, puts a black list
 * of one cloud, one app and one form into the cache, and reads it back through the product setting
 * service. A form counts as black-listed when its app, its cloud or the form itself is listed, and
 * an app can be looked up by id or by number.
 */
package kd.bos.productmodel;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.product.ProductSettingService;
import kd.bos.service.ServiceFactory;

public class ProductFileServiceHelperTest {

	@After
	public void leaveAccount() {
		// Clearing the context after each test keeps account acct1 out of later tests.
		RequestContext.set(null);
	}

	@Test
	public void theBlackListOfTheProductModelHidesCloudsAndTheFormsOfHiddenApps() {
		RequestContext.getOrCreate().setAccountId("acct1");
		DB.execute(DBRoute.meta, "INSERT INTO t_meta_bizcloud (fid, fnumber) VALUES (?, ?)", new Object[] { "PF_C1", "pfc1" });
		// PF_A2 and PF_A3 point at cloud PF_C2, which is not seeded, so only PF_A1 sits under the
		// listed cloud PF_C1.
		DB.execute(DBRoute.meta, "INSERT INTO t_meta_bizapp (fid, fnumber, fbizcloudid) VALUES (?, ?, ?), (?, ?, ?), (?, ?, ?)",
				new Object[] { "PF_A1", "pfa1", "PF_C1", "PF_A2", "pfa2", "PF_C2", "PF_A3", "pfa3", "PF_C2" });
		DB.execute(DBRoute.meta, "INSERT INTO t_meta_formdesign (fid, fnumber, fbizappid) VALUES (?, ?, ?), (?, ?, ?), (?, ?, ?), (?, ?, ?)",
				new Object[] { "PF_F1", "pff1", "PF_A1", "PF_F2", "pff2", "PF_A2", "PF_F3", "pff3", "PF_A3", "PF_F4", "pff4", "PF_A3" });
		ProductBlackList blackList = ProductFileServiceHelper.creatProductBlackList();
		blackList.setCloudBlackList(Collections.singletonList("PF_C1"));
		blackList.setAppBlackList(Collections.singletonList("PF_A2"));
		blackList.setFormBlackList(Collections.singletonList("PF_F3"));
		BlackSettingCacheManager.updateCache(blackList);

		ProductSettingService service = ServiceFactory.getService(ProductSettingService.class);
		assertEquals(Collections.singletonList("PF_C1"), service.getCloudIdBlackList());
		// PF_A1 is not listed itself, but its cloud PF_C1 is, so its form PF_F1 is returned.
		assertEquals(Arrays.asList("PF_F1"), service.getFormBlackListByAppId("PF_A1"));
		// The app is named here by its number pfa2, not its id, and its form PF_F2 is still found.
		assertEquals(Arrays.asList("PF_F2"), service.getFormBlackListByAppId("pfa2"));
		// PF_A3 has two forms, but only PF_F3 is listed one by one, so PF_F4 is left out.
		assertEquals(Arrays.asList("PF_F3"), service.getFormBlackListByAppId("PF_A3"));
		// The cached cloud map goes from cloud id to cloud number.
		assertEquals("pfc1", BlackSettingCacheManager.getAllBlackCloudList().get("PF_C1"));
	}
}
