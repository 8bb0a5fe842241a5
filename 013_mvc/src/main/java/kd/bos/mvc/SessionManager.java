/*
 * Holds the per-thread view of one global session: string attributes in the session store, the
 * form views rebuilt for page ids, and the page caches kept in memory for this thread. getCurrent
 * binds one instance to the calling thread, using the global session id of the RequestContext that
 * is current when the instance is created. getView and getViewNoPlugin first look in a local map
 * and otherwise rebuild the view from the FormShowParameter JSON stored in the page's cache, so
 * putting that JSON into the page cache must happen before a view can be recovered. Whether new
 * page caches batch their writes depends on a system property and on setRequestThread. commitCache
 * saves only the caches registered through putPageCacheInMemory.
 */
package kd.bos.mvc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.cache.ThreadCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.debug.DebugInfo;
import kd.bos.entity.plugin.Plugin;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.mvc.cache.PageCache;
import kd.bos.mvc.cache.RootPageCache;
import kd.bos.mvc.form.FormView;
import kd.bos.script.debug.DebugCache;
import kd.bos.script.debug.DebugManager;
import kd.bos.session.SessionDAO;
import kd.bos.session.SessionDAOFactory;
import kd.bos.util.ConfigurationChangeListener;
import kd.bos.util.ConfigurationUtil;

/**
 * 全局Session中会话状态处理
 * 1、缓存RootPage下打开的FormView，以及FormView对应的PageId
 *
 */
public class SessionManager {

	private static final String CSRF_TOKEN_KEY = "kd-csrf-token";
	// Prefix of the view cache keys of plugin-less views (getViewNoPlugin).
	private static final String NO_PLUGIN_VIEW_PREFIX = "np.";

	private SessionDAO sessionDAO;
	
	/**
	 * Set through setRequestThread; a request thread makes getPageCache create caches that do not
	 * batch their writes.
	 */
	boolean isRequestThread = false;

	/**
	 * Page ids passed to addReleasePage; views built later for these ids are flagged as releasing,
	 * while views that are already cached keep their state.
	 */
	private Set<String> releasePageIds = new HashSet<>(0);

	/**
	 * One instance per thread, created lazily by getCurrent and dropped by reset.
	 */
	private static ThreadLocal<SessionManager> current = new ThreadLocal<>();

	public static SessionManager getCurrent() {
		SessionManager currentSession = current.get();
		if (currentSession == null) {
			currentSession = new SessionManager();
			current.set(currentSession);
		}
		return currentSession;
	}

	/**
	 * Requires a RequestContext on the current thread, since its global session id picks the
	 * SessionDAO that is fixed for the whole life of this instance.
	 */
	public SessionManager() {
		RequestContext context = RequestContext.get();
		String sessionId = context.getGlobalSessionId();
		sessionDAO = SessionDAOFactory.getSessionDAO(sessionId);
	}

	/**
	 * The CSRF token that the login put into the global session, or null.
	 */
	public static String getCSRFTokenValue(String globalSessionId) {
		return SessionDAOFactory.getSessionDAO(globalSessionId).getAttribute(CSRF_TOKEN_KEY);
	}

	/**
	 * After reset, the next getCurrent on this thread builds a new instance and reads the session
	 * id again.
	 */
	public static void reset() {
		current.set(null);
	}

	private String makeTypeKey(String pageId) {
		return "form-page-" + pageId;
	}

	public String get(String key) {
		// The read goes through ThreadCache with the session attribute lookup as the loader, so
		// the DAO is only the source when ThreadCache does not already supply a value.
		return ThreadCache.get(key, () -> {
			return sessionDAO.getAttribute(key);
		});
	}

	public void put(String key, String value) {
		sessionDAO.setAttribute(key, value);
	}

	public void remove(String key) {
		// This removes by prefix, so remove("ab") also drops attributes such as "abc", and not
		// only the exact key.
		sessionDAO.removeByKeyPrefix(key);
	}

	private Map<String, IFormView> viewCache = new HashMap<>();
	private Map<String, IPageCache> ipageCache = new HashMap<>();

	private static String batchsave_cfg = "sessionmanager.pagecache.immediate";
	
	private static boolean isImmediate = false;
	
	static {
		isImmediate = Boolean.parseBoolean(System.getProperty(batchsave_cfg));
		ConfigurationUtil.observeChange(batchsave_cfg, new ConfigurationChangeListener() {

			@Override
			public void onChange(Object key, Object newValue) {
				isImmediate = Boolean.parseBoolean(System.getProperty(batchsave_cfg));
			}

		});
	}
	
	public IFormView getView(String pageId) {
		
		if(pageId == null)
			return null;

		IFormView view = viewCache.get(pageId);
		// Recovery order: the debug cache first, but only for a non-command debug request, then
		// the serialized FormShowParameter in the page cache. If that is blank, null is returned
		// and nothing is cached.
		if (view == null) {
			//recover from cache.
			DebugCache dc = null;
			DebugInfo di = RequestContext.get().getDebugInfo();// 正常DebugInfo取null，调试按钮才取到值。注意调试插件检查点位置不能出现异步。
			if(di != null && !di.isCmd()){
				dc = DebugManager.getDebugCache(di.getDebugId());
				DebugCache.names();
				view = (IFormView)dc.get("_inner_formservice_formview" + pageId);
				if(view != null){
					viewCache.put(pageId, view);
				}
			}
			if(view == null){//调试模式没拿到，正常流程启动
				IPageCache pageCache = getPageCache(pageId);
				String parameter = pageCache.get(FormShowParameter.class.getSimpleName());
				if (StringUtils.isNotBlank(parameter)) {
					FormShowParameter formShowParameter = FormShowParameter.fromJsonString(parameter);
					formShowParameter.endInit();			
					view = formShowParameter.createView();
					// The releasing flag, the IPageCache service and the ignore-plugin setting are
					// applied before initialize, so the view already has them while it
					// initializes.
					if(releasePageIds.contains(pageId)) {
						((FormView)view).setReleasing(true);
					}
					view.addService(IPageCache.class, pageCache);
					view.initialize(formShowParameter);
					
					viewCache.put(pageId, view);
					if (dc != null) {
						DebugCache.names();
						String viewCacheId = "_inner_formservice_formview" + pageId;
						dc.set(viewCacheId, view);
						//暂时只保存类插件
						List<Plugin> plugins = view.getFormShowParameter().getFormConfig().getPlugins();
						if(plugins != null && plugins.size() > 0) {
							for(Plugin plugin:plugins) {
								if(plugin.getType() == 1) {
									// The script number is the plugin class name after its last
									// dot; for example "a.b.MyScript" gives "MyScript". The debug
									// cache keeps, under that name, the list of view cache ids
									// that use the script, and each rebuild adds this view's id to
									// it.
									String scriptNumber = plugin.getClassName().substring(plugin.getClassName().lastIndexOf('.') + 1);
									List<String> viewCacheIds = (List<String>)dc.get(scriptNumber);
									if(viewCacheIds == null) {
										viewCacheIds = new ArrayList<String>();
									}
									viewCacheIds.add(viewCacheId);
									dc.set(scriptNumber, viewCacheIds);
								}
							}
						}
					}
				}
			}
		}
		
		return view;
	}
	
	public void setRequestThread(boolean isRequestThread) {
		this.isRequestThread = isRequestThread;
	}

	public IPageCache getPageCache(String pageId) {
		IPageCache cache = ipageCache.get(pageId);
		// For example, with the property unset (false) and setRequestThread(false), batchSave is
		// true; setting either one to true makes the new cache write immediately.
		boolean batchSave = !isImmediate && !isRequestThread;
		if (cache == null) {
			// A newly built cache is not stored in ipageCache, so each call for an unregistered
			// page id returns a fresh PageCache, and commitCache will not see it.
			cache = new PageCache(pageId, batchSave);
		}
		return cache;
	}
	
	public IPageCache getPageCacheInMemory(String pageId) {
		return ipageCache.get(pageId);
	}
	
	public void putPageCacheInMemory(IPageCache pageCache) {
		ipageCache.put(pageCache.getPageId(), pageCache);
	}

	public void commitCache() {
		for (IPageCache cache : ipageCache.values()) {
			cache.saveChanges();
		}
	}
	
	/**
	 * Parses the parameter on every call without building a view, and returns null for a null page
	 * id or when the page cache holds no parameter.
	 */
	public FormShowParameter getFormShowParameter(String pageId) {
		if(pageId == null)
			return null;
		IPageCache pageCache = getPageCache(pageId);
		FormShowParameter formShowParameter = null;
		String parameter = pageCache.get(FormShowParameter.class.getSimpleName());
		if (StringUtils.isNotBlank(parameter)) {
			formShowParameter = FormShowParameter.fromJsonString(parameter);
			formShowParameter.endInit();		
		}
		return formShowParameter;
	}
	
	/**
	 *  Get the view form cache,but not initialize the view's plugin.
	 */
	public IFormView getViewNoPlugin(String pageId) {
		
		if(pageId == null)
			return null;

		// The prefixed key keeps plugin-less views apart from full views of the same page, so
		// neither lookup returns the other kind.
		IFormView view = viewCache.get(NO_PLUGIN_VIEW_PREFIX + pageId);
		if (view == null) {
			IPageCache pageCache = getPageCache(pageId);
			String parameter = pageCache.get(FormShowParameter.class.getSimpleName());
			if (StringUtils.isNotBlank(parameter)) {
				FormShowParameter formShowParameter = FormShowParameter.fromJsonString(parameter);
				formShowParameter.endInit();			
				view = formShowParameter.createView();
				((FormView)view).setIgnorePlugin(true);
				if(releasePageIds.contains(pageId)) {
					((FormView)view).setReleasing(true);
				}
				view.addService(IPageCache.class, pageCache);
				view.initialize(formShowParameter);
				
				viewCache.put(NO_PLUGIN_VIEW_PREFIX + pageId, view);
			}
		}
		
		return view;
	}
	
	public boolean existView(String pageId) {
		if (pageId == null) {
			return false;
		}
		// Only full views are checked in memory, and the answer otherwise comes from
		// PageCache.existView.
		if (viewCache.containsKey(pageId)) {
			return true;
		}
		return PageCache.existView(pageId);
	}

	public IFormView getMainView(String rootPageId) {
		String pageId = getMainPageId(rootPageId);
		return getView(pageId);
	}
	
	public String getMainPageId(String rootPageId) {
		// For example, root page id "r1" gives the attribute key "mainviewpageidr1"; if it is
		// absent, getMainView returns null because getView returns null for a null page id.
		String key = "mainviewpageid" + rootPageId;
		return get(key);
	}
	
	public void putMainPageId(String rootPageId, String pageId) {
		String key = "mainviewpageid" + rootPageId;
		put(key, pageId);
	}

	/**
	 * 指定PageId 从会话中清理
	 * 
	 * @param pageId
	 */
	public void clearPageSession(String rootPageId, String pageId) {
		// Drops the page id from the root page's list, both view variants and the in-memory page
		// cache; a later getView can still rebuild the view if its page cache keeps the parameter.
		RootPageCache.removePageId(rootPageId, pageId);
		viewCache.remove(pageId);
		viewCache.remove(NO_PLUGIN_VIEW_PREFIX + pageId);
		ipageCache.remove(pageId);
	}
	
	public void addReleasePage(String pageId) {
		releasePageIds.add(pageId);
	}
	
	
	/**
	 * Delegates to ListenTimerElapsedCache for the given root page and uses no state of this
	 * instance.
	 */
	public List<String> getTimerElapsedListener(String rootPageId) {
		return ListenTimerElapsedCache.getTimerElapsedListener(rootPageId);
	}

}
