/*
 * Watermark lookups read the local memory cache and the distributed user cache under keys built
 * from the tenant, account and user set on the request context. setUp sets that context and opens
 * the local cache region the lookups read, so the keys put here match the ones the lookups build.
 * The tests check three things: which cached marks are served, that deleting at the root clears
 * the region, and how the mark's text is built from the user's cached details for each text type.
 */
package kd.bos.form.watermark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Before;
import org.junit.Test;

import kd.bos.cache.CacheConfigInfo;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.LocalMemoryCache;
import kd.bos.context.RequestContext;

public class WaterMarkCacheTest {

	/**
	 * The cache region named by tenant and account joined with an underscore, under the name
	 * waterMark; the tests write into it directly.
	 */
	private LocalMemoryCache localCache;

	@Before
	public void setUp() {
		// Tenant wmt and account wma go into every cache key below, and user 8 selects the user
		// details the text is built from.
		RequestContext rc = RequestContext.getOrCreate();
		rc.setTenantId("wmt");
		rc.setAccountId("wma");
		rc.setUserId("8");
		localCache = CacheFactory.getCommonCacheFactory().$getOrCreateLocalMemoryCache("wmt_wma", "waterMark",
				new CacheConfigInfo());
	}

	private static WaterMark mark(String type, String textType) {
		WaterMark mark = new WaterMark();
		mark.setType(type);
		mark.setTextType(textType);
		return mark;
	}

	@Test
	public void aCachedMarkIsServedAndAnInvisibleOneHidesIt() {
		WaterMark text = mark(WaterMarkCache.TYPE_TEXT, WaterMarkCache.TEXTTYPE_CUSTOM);
		// The key is waterMark_, then tenant, account and form id, each joined by an underscore,
		// so loadFromCache("wm_form") finds this entry.
		localCache.put("waterMark_wmt_wma_wm_form", text);
		localCache.put("waterMark_wmt_wma_wm_plain", mark(WaterMarkCache.TYPE_INVISIBLE, ""));

		assertSame(text, WaterMarkCache.loadFromCache("wm_form"));
		assertNull(WaterMarkCache.loadFromCache("wm_plain"));
		// A blank form id gives null.
		assertNull(WaterMarkCache.loadFromCache(" "));
	}

	@Test
	public void deletingAtRootClearsTheLocalCache() {
		localCache.put("waterMark_wmt_wma_wm_form", mark(WaterMarkCache.TYPE_TEXT, WaterMarkCache.TEXTTYPE_CUSTOM));

		// Deleting at the root node clears the whole local region for this tenant and account, not
		// just one form's entry.
		WaterMarkCache.deleteCache("wmt", "wma", "root", "rootNode");

		assertNull(localCache.get("waterMark_wmt_wma_wm_form"));
	}

	@Test
	public void theTextIsMadeFromTheUserAsTheTextTypeSays() {
		// The user details sit under watermark_userinfo followed by the user id from the context,
		// 8 here.
		CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache("userservice").put("watermark_userinfo8",
				"{\"name\":\"Ann\",\"phone\":\"13800001234\",\"number\":\"E7\"}");

		// Name plus phone gives the name followed by the phone's last four digits, and name plus
		// job number appends the number E7 to the name.
		assertEquals("Ann1234", WaterMarkCache.setWaterMarkText(mark("1", WaterMarkCache.TEXTTYPE_USERNAME_PHONE)).getText());
		assertEquals("AnnE7", WaterMarkCache.setWaterMarkText(mark("1", WaterMarkCache.TEXTTYPE_USERNAME_JOBNUMBER)).getText());
		// An invisible mark gets no text, whatever its text type.
		assertNull(WaterMarkCache.setWaterMarkText(mark(WaterMarkCache.TYPE_INVISIBLE, WaterMarkCache.TEXTTYPE_USERNAME)).getText());
	}
}
