package kd.bos.mvc.cache;

import java.util.List;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.cache.CacheKeyUtil;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.SessionManager;
import kd.bos.mvc.form.FormController;
import kd.bos.mvc.form.IFormController;
import kd.bos.servicehelper.DispatchServiceHelper;

/**
 * Tracks, in the shared page-cache store, which pages belong to which session and to which root
 * page, so they can be released or have their expiry extended together. A session region maps root
 * page ids to a timestamp, and an account region per root maps child page ids the same way.
 * Clearing walks from session to roots to children and asks each page's app service to release it,
 * while a separate per-session set marks roots whose clearing is delayed.
 */
public class RootPageCache {

	private static DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache("form-pagecache");

	private static Log log = LogFactory.getLog(RootPageCache.class);
	
	/**
	 * Infix of the per-root child index key: account id + ".root." + rootPageId.
	 */
	private static final String ROOT = ".root.";

	/**
	 * Infix of the per-session delay-clear region key: account id + ".delayclear." + global
	 * session id.
	 */
	private static final String DELAYCLEAR = ".delayclear.";

	public static void addPageId(String rootPageId, String pageId) {
		String rootPageKey;
		// A blank root, or a page that starts with "root" and equals its root, is itself a root:
		// ("root1","root1") goes into the session region, while ("root1","p2") goes into the index
		// of root1.
		if (StringUtils.isBlank(rootPageId) || (pageId.startsWith("root") && rootPageId.equals(pageId))) {
			rootPageKey = getSessionKey();
			// The stored value is the current millisecond count as text; the getters read only the
			// field names.
			cache.put(rootPageKey, pageId, Long.valueOf(System.currentTimeMillis()).toString(), CacheKeyUtil.getPageCacheKeyTimeout());
		} else {
			rootPageKey = CacheKeyUtil.getAcctId() + ROOT + rootPageId;
			cache.put(rootPageKey, pageId, Long.valueOf(System.currentTimeMillis()).toString(), CacheKeyUtil.getPageCacheKeyTimeout());
		}
	}

	private static String getSessionKey() {
		return getSessionKey(RequestContext.get().getGlobalSessionId());
	}

	/**
	 * Unlike the other keys, this one carries no account id.
	 */
	private static String getSessionKey(String sessionId) {
		return "session." + sessionId;
	}

	public static void addDelayClearPageId(String rootPageId) {
		String rootPageKey = CacheKeyUtil.getAcctId() + DELAYCLEAR + RequestContext.get().getGlobalSessionId();
		cache.put(rootPageKey, rootPageId, Long.valueOf(System.currentTimeMillis()).toString());
	}

	public static void removeDelayClearPageId(String rootPageId) {
		String rootPageKey = CacheKeyUtil.getAcctId() + DELAYCLEAR + RequestContext.get().getGlobalSessionId();
		cache.remove(rootPageKey, rootPageId);
	}

	public static boolean isExistDelayClearPageId(String rootPageId) {
		String rootPageKey = CacheKeyUtil.getAcctId() + DELAYCLEAR + RequestContext.get().getGlobalSessionId();
		String v = cache.get(rootPageKey, rootPageId);
		return null != v;
	}

	public static void removePageId(String rootPageId, String pageId) {
		String rootPageKey;
		// Removing a root also deletes that root's whole child index region, not just its session
		// entry.
		if (StringUtils.isBlank(rootPageId) || (pageId.startsWith("root") && rootPageId.equals(pageId))) {
			rootPageKey = getSessionKey();
			cache.remove(rootPageKey, pageId);
			rootPageKey = CacheKeyUtil.getAcctId() + ROOT + pageId;
			cache.remove(rootPageKey);
		} else {
			rootPageKey = CacheKeyUtil.getAcctId() + ROOT + rootPageId;
			cache.remove(rootPageKey, pageId);
		}
	}

	public static List<String> getPageIds(String rootPageId) {
		String rootPageKey = CacheKeyUtil.getAcctId() + ROOT + rootPageId;
		return cache.getKeys(rootPageKey);
	}

	public static List<String> getRootPageIds() {
		String rootPageKey = getSessionKey();
		return cache.getKeys(rootPageKey);
	}

	public static List<String> getRootPageIds(String sessionId) {
		String rootPageKey = getSessionKey(sessionId);
		return cache.getKeys(rootPageKey);
	}

	/**
	 * Each root's children and the root itself are released before its id is dropped from the
	 * given session's index.
	 */
	public static void clearSessionPageCache(String sessionId) {
		List<String> rootPageIds = getRootPageIds(sessionId);
		for (String rootPageId : rootPageIds) {
			clearRootCahe(rootPageId);
			cache.remove(getSessionKey(sessionId), rootPageId);
		}
	}

	public static void clearRootCahe(String rootPageId) {
		// Any exception is logged and ends the remaining steps for this root, so later children
		// may not be released.
		try {
			List<String> pageIds = getPageIds(rootPageId);
			if (pageIds != null) {
				for (String pageId : pageIds) {
					clearCurrentPageCache(pageId);
				}
			}
			// The root is released only after all its children, and its index entry is removed
			// last.
			clearCurrentPageCache(rootPageId);
			removePageId(rootPageId, rootPageId);
		} catch (Exception e) {
			 log.error(e);
		}
	}

	/**
	 * Releases and unregisters each child but keeps the root page and its own session entry.
	 */
	public static void clearRootChildrenCahe(String rootPageId) {
		try {
			List<String> pageIds = getPageIds(rootPageId);
			for (String pageId : pageIds) {
				clearCurrentPageCache(pageId);
				removePageId(rootPageId, pageId);
			}
		} catch (Exception e) {
			 log.error(e);
		}
	}

	public static void clearPageCache(String pageId) {
		// The page is queued for release in the session even when no view is loaded for it.
		SessionManager.getCurrent().addReleasePage(pageId);
		IFormView view = SessionManager.getCurrent().getView(pageId);
		if (view != null) {
			FormController srv = (FormController) view.getService(IFormController.class);
			if (srv != null) {
				// The data mutex is released before the controller releases the rest of its state.
				srv.releaseDataMutex();
				srv.release(null);
			}
		}
	}

	private static void clearCurrentPageCache(String pageId) {
		// Pages with no show parameter in the session are skipped; others are released by the
		// FormService of their own app.
		FormShowParameter formShowParameter = SessionManager.getCurrent().getFormShowParameter(pageId);
		if (formShowParameter != null) {
			String appId = formShowParameter.getServiceAppId();
			DispatchServiceHelper.invokeBOSService(appId, "FormService", "releaseRootChildrenPage", new Object[] { pageId });
		}
	}

	public static void refeshChildPageCacheExpire(String rootPageId) {
		List<String> pageIds = getPageIds(rootPageId);
		if (pageIds != null) {

			for (String pageId : pageIds) {
				// Each child has its own try, so one failing page is logged and the others still
				// get the longer expiry.
				try {
					IFormView view = SessionManager.getCurrent().getViewNoPlugin(pageId);
					if (view == null) {
						continue;
					}
					IDataModel model = view.getService(IDataModel.class);
					model.cacheExpireAfter(CacheKeyUtil.getPageCacheKeyTimeout());
				} catch (Exception e) {
					log.error(e);
				}
			}
		}
		// Both index regions get the same timeout as the pages, so the index does not expire
		// before the pages it lists.
		String rootPageKey = getSessionKey();
		cache.expireAfter(rootPageKey, CacheKeyUtil.getPageCacheKeyTimeout());
		rootPageKey = CacheKeyUtil.getAcctId() + ROOT + rootPageId;
		cache.expireAfter(rootPageKey, CacheKeyUtil.getPageCacheKeyTimeout());
	}

}
