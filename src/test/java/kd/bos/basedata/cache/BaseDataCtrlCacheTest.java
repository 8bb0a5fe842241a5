/*
 * Checks that control strategies are cached per account of the current RequestContext. A strategy
 * set under acct1 is unseen under acct2, an empty strategy reads back as DATA_LOADED,
 * clearAllCache drops the entries, and a lookup with no context throws KDBizException.
 */
package kd.bos.basedata.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.After;
import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDBizException;

public class BaseDataCtrlCacheTest {

	/**
	 * Resets the context so that an account id does not carry over into other tests.
	 */
	@After
	public void leaveAccount() {
		RequestContext.set(null);
	}

	@Test
	public void strategiesAreKeptPerAccountAndAnEmptyOneOnlyMarksTheLookup() {
		RequestContext.getOrCreate().setAccountId("acct1");
		BaseDataCtrlCache.updateCrtlStrgyCache("bd_material", "5");
		BaseDataCtrlCache.updateCrtlStrgyCache("bd_unit", "");
		assertEquals("5", BaseDataCtrlCache.getCtrlStrgy("bd_material"));
		assertEquals(BaseDataCtrlCacheMrg.DATA_LOADED, BaseDataCtrlCache.getCtrlStrgy("bd_unit"));

		RequestContext.get().setAccountId("acct2");
		assertNull(BaseDataCtrlCache.getCtrlStrgy("bd_material"));

		RequestContext.get().setAccountId("acct1");
		BaseDataCtrlCacheMrg.clearAllCache();
		assertNull(BaseDataCtrlCache.getCtrlStrgy("bd_material"));
	}

	@Test(expected = KDBizException.class)
	public void noAccountNoCache() {
		RequestContext.set(null);
		BaseDataCtrlCache.getCtrlStrgy("bd_material");
	}
}
