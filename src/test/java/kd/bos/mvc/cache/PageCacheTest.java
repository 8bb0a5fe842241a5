/*
 * Tests PageCache and RootPageCache for one account and session set on the request context.
 * nextRequest resets SessionManager before opening a PageCache, so it reads only what an earlier
 * PageCache saved. In batch mode, puts are visible to the same PageCache at once but to other
 * requests only after saveChanges. RootPageCache keeps child page ids per root page and per
 * session.
 */
package kd.bos.mvc.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.mvc.SessionManager;

public class PageCacheTest {

	@Before
	public void setUp() {
		RequestContext rc = RequestContext.getOrCreate();
		rc.setAccountId("acct1");
		rc.setGlobalSessionId("sess1");
		// SessionManager is reset in both setUp and tearDown so no state carries between tests.
		SessionManager.reset();
	}

	@After
	public void tearDown() {
		SessionManager.reset();
		RequestContext.set(null);
	}

	private PageCache nextRequest(String pageId) {
		SessionManager.reset();
		return new PageCache(pageId);
	}

	@Test
	public void batchChangesReachOtherRequestsOnlyAfterSave() {
		// The true argument turns on batch mode: changes are held until saveChanges.
		PageCache pc = new PageCache("page1", true);
		pc.put("a", "1");
		pc.put("b", "2");
		assertEquals("1", pc.get("a"));
		assertNull(nextRequest("page1").get("a"));

		pc.saveChanges();
		PageCache next = nextRequest("page1");
		assertEquals("2", next.get("b"));
		assertTrue(PageCache.existView("page1"));

		// a removal then a put of the same key keeps the new value
		pc.remove("a");
		pc.put("a", "3");
		pc.remove("b");
		pc.saveChanges();
		next = nextRequest("page1");
		assertEquals("3", next.get("a"));
		assertNull(next.get("b"));

		// Releasing through any PageCache of the page drops the view, so existView turns false.
		next.release();
		assertFalse(PageCache.existView("page1"));
	}

	@Test
	public void rootPagesAndTheirChildren() {
		RootPageCache.addPageId("root1", "root1");
		RootPageCache.addPageId("root1", "child1");
		assertTrue(RootPageCache.getRootPageIds().contains("root1"));
		// The root's own id is not listed among its page ids; only child1 is.
		assertEquals("[child1]", RootPageCache.getPageIds("root1").toString());

		RootPageCache.removePageId("root1", "child1");
		assertTrue(RootPageCache.getPageIds("root1").isEmpty());
		RootPageCache.addPageId("root1", "child2");
		// Removing the root's own id drops the root, and child2 with it.
		RootPageCache.removePageId("root1", "root1");
		assertFalse(RootPageCache.getRootPageIds().contains("root1"));
		assertTrue(RootPageCache.getPageIds("root1").isEmpty());
	}

	@Test
	public void anotherSessionsRootPagesAreClearedByItsId() {
		// A root is added under sess2, then the session is switched back, so clearing by id is
		// checked for a session other than the current one.
		RequestContext.get().setGlobalSessionId("sess2");
		RootPageCache.addPageId("root2", "root2");
		RequestContext.get().setGlobalSessionId("sess1");

		RootPageCache.clearSessionPageCache("sess2");

		assertFalse(RootPageCache.getRootPageIds("sess2").contains("root2"));
	}
}
