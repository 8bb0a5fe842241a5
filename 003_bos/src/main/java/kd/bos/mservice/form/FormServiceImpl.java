/*
 * Builds JSON form configurations for the client, runs batches of client actions on form views and
 * their controls through reflection, and serves Qing analysis data, form operations and
 * page-release requests. Most request methods look up an IFormView in SessionManager.getCurrent()
 * by pageId and set a thread-local OperationContext for the call. They then take the view's
 * IFormController, do the work, and call srv.destory() in a finally block. Replies are lists of
 * client actions, maps with "a" (the action name) and "p" (its parameters), serialized to JSON.
 * Failures usually come back in the same shape through createJSONObjectException, while the Qing
 * page and filter methods throw KDException instead. batchInvokeAction also checks that the page
 * belongs to the session, rechecks rights, checks and rotates the CSRF token for web calls, and
 * feeds a performance-audit path that writes bos_performancelog rows.
 */
package kd.bos.mservice.form;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import kd.bos.audit.Audit;
import kd.bos.audit.Auditable;
import kd.bos.cache.CacheData;
import kd.bos.context.OperationContext;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.DataEntitySerializer;
import kd.bos.dataentity.serialization.DataEntitySerializerOption;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.tx.TX;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.PermissionControlType;
import kd.bos.entity.api.AsynMessage;
import kd.bos.entity.cache.AppCache;
import kd.bos.entity.cache.CacheKeyUtil;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.qing.QingData;
import kd.bos.entity.qing.QingMeta;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.ErrorPageCode;
import kd.bos.exception.KDException;
import kd.bos.form.CloseCallBackWraper;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormConfig;
import kd.bos.form.FormConfigService;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IMobileView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageTypes;
import kd.bos.form.QingCachedFormParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.IQingAnalysis;
import kd.bos.form.error.ErrorPageFactory;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mservice.form.auditlog.ContextParam;
import kd.bos.mservice.form.auditlog.CreateBugResult;
import kd.bos.mservice.form.auditlog.IAuditLogHandler;
import kd.bos.mservice.form.auditlog.PerformanceAnalysisFactory;
import kd.bos.mservice.sysparam.SystemParamServiceImpl;
import kd.bos.mutex.AutoReleaseLock;
import kd.bos.mvc.FormConfigFactory;
import kd.bos.mvc.SessionManager;
import kd.bos.mvc.cache.PageCache;
import kd.bos.mvc.cache.RootPageCache;
import kd.bos.mvc.cache.TempShowParamCache;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.form.IFormController;
import kd.bos.orm.query.QFilter;
import kd.bos.param.ParameterReader;
import kd.bos.perflog.PerfLogger;
import kd.bos.pushservice.AsynMessageConsumer;
import kd.bos.response.ResponseHeader;
import kd.bos.schedule.form.TaskClientProxy;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.devportal.BizAppServiceHelp;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.bos.servicehelper.userbehavior.UserBehaviorLogServiceHelper;
import kd.bos.thread.ManagedThreadFeature;
import kd.bos.trace.TraceSpan;
import kd.bos.trace.Tracer;
import kd.bos.url.UrlService;
import kd.bos.util.TimeSpan;
import kd.bos.utils.LogPrintUtil;
import kd.bos.utils.SecurityTypeEnum;

import org.apache.commons.beanutils.MethodUtils;

/**
 * Implements both FormService and FormConfigService with no instance fields, so all shared state
 * lives in the static fields below and in the session and page caches.
 */
public class FormServiceImpl implements FormService,FormConfigService {

	/**
	 * Form ids of the error page that showError opens, for web clients and for mobile clients.
	 */
	private final static String KEY_BOS_ERROR = "bos_error";
	private final static String KEY_BOS_ERROR_MOBILE = "bos_error_mobile";
	/**
	 * Map key for the page id, used both in incoming request parameters and in the arguments of
	 * closeWindow actions.
	 */
	private final static String PAGE_ID = "pageId";
	/**
	 * Resource project name passed to every ResManager.loadKDString call in this class.
	 */
	private static final String BOS_MSERVICE_FORM = "bos-mservice-form";
	private static final String CAPTION = "caption";
	private static final String CANCEL = "cancel";
	private static final String CANCEL_MESSAGE = "cancelMessage";
	/**
	 * Used both as the label in the user behavior log and as the method name when getConfig fails.
	 */
	private static final String GET_CONFIG = "getConfig";
	private static final String RELEASE = "release";
	/**
	 * Confirm id and action id meaning "refresh the root page"; handleLoginOut and handleTimeout
	 * compare afterConfirm arguments against it.
	 */
	private static final String REFLESH_ROOTPAGE = "refleshrootpage";
	private static final String GET_QING_DATA = "getQingData";
	private static final String METHOD_NAME = "methodName";
	private static final String CONTROL_WITH_KEY = "Control with key ";
	private static final String IS_NOT_INSTANCEOF_IQING_ANALYSIS = " is not instanceof IQingAnalysis";
	private static final String IS_FILTER_CHANGED = "isFilterChanged";

	
	private static Log log = LogFactory.getLog(FormServiceImpl.class);
	
	/**
	 * One static Timer shared by every instance. releaseRootPage schedules each delayed
	 * ReleaseTask on it, so all delayed releases run one after another on the Timer's single
	 * background thread.
	 */
	private final static Timer releaseRootPageTimer = new Timer();

    /**
     * Audit keys this JVM has already seen. The first add of a key returns true and is skipped, so
     * autoCreateBug only runs from the second time the same audited batch repeats. Nothing in this
     * class removes entries.
     */
    private static Set<String> auditFirst=Collections.synchronizedSet(new HashSet<String>());
    
    /**
     * Suffix added to the page id in the RuntimeException thrown when the operation methods cannot
     * find the view.
     */
    public static final String FORM_VIEW_NOT_FIND = ":FormView not find.";
	
	/**
	 * Custom-parameter keys under which showError passes the error action list to the web or
	 * mobile error form.
	 */
	private final static String KEY_ERRORINFO = "bos_errorinfo";
	private final static String KEY_ERRORINFO_MOBILE = "bos_errorinfo_mobile";
	/**
	 * AppCache key (in the "bos" region) under which autoCreateBug publishes its auditKey-to-flag
	 * map.
	 */
	private final static String PERFORMANCE_LOG_KEY = "plogkey";
	/**
	 * invokeMethod joins these two parts into an audit name of the form
	 * "function,function_<serviceName>".
	 */
	private final static String FUNCTION_AUDIT_NAME = "function";
	private final static String SERVICE_AUDIT_PREFIX_NAME = "function_";

	@Override
	public String getAppId(String formId) {
		return FormMetadataCache.getFormAppId(formId);

	}

	/**
	 * Installs a new OperationContext for the current thread, replacing any earlier one.
	 * invokeAction later reads it back with OperationContext.get() to overwrite the op key, and
	 * createAuditWarnMsg reads the form name and method from it.
	 */
	private void setOperationContext(String appId, String formId, String formname, String method, String opKey) {
		OperationContext oc = new OperationContext();
		oc.setAppId(appId);
		oc.setFormId(formId);
		oc.setFormName(formname);
		oc.setOpKey(opKey);
		oc.setOpMethod(method);

		OperationContext.set(oc);
	}

	private void clearAPMOperationContext() {
		OperationContext.remove();
	}
	
	// get json config info, timing the call in milliseconds
	public String getConfig(Map<String, Object> params) {

		String formId = "";
		String appId = "";
		// The TimeSpan in try-with-resources measures the whole call; getCostMS just before
		// returning gives the milliseconds written to the user behavior log.
		try (TimeSpan ts = new TimeSpan()) {
			// A blank formId skips both the app lookup and the CardModel check, leaving appId as
			// "".
			formId = (String) params.get("formId");
			if (StringUtils.isNotBlank(formId)) {
				appId = getAppId(formId);
			}

			Object rootPageId = params.get("rootPageId");

			// No rootPageId means this request opens a new root page. The new id is "root" plus
			// the 32 hex characters of a random UUID without dashes, used as both pageId and
			// rootPageId. handleTimeout later relies on the "root" prefix to choose refresh over
			// close.
			if (rootPageId == null) {
				String pageId = "root" + UUID.randomUUID().toString().replace("-", "");// 避免重新open表单
				params.put(PAGE_ID, pageId);
				// batch event 产生的rootpageid
				params.put("rootPageId", pageId);
				// With a flag parameter, a share value cached under formId+flag is copied to the
				// new page id under "share", with a lifetime argument of 60000.
				if (params.get("flag") != null) {
					String flag = String.valueOf(params.get("flag"));
					String shareFlag = CacheData.getAttribute("flag", formId + flag);
					if (StringUtils.isNotEmpty(shareFlag)) {
						CacheData.setAttribute("share", pageId, shareFlag, 60000);
					}
				}
			}

			if (StringUtils.isNotBlank(formId)) {
				FormConfig config = FormMetadataCache.getFormConfig(formId);
				// Card-model forms get an UNSUPPORTED error action instead of a config. This
				// happens before any OperationContext is set.
				if (config != null && config.getModelType().equals("CardModel")) {
					String errInfo = ResManager.loadKDString("轻量卡片暂不支持直接挂载", "FormServiceImpl_8", BOS_MSERVICE_FORM, new Object[0]);
					return showConfigErrMsg("UNSUPPORTED", errInfo);
				}
			}

			// These two entries are stripped from the client parameters, so values sent by the
			// client never reach FormConfigFactory.createConfig.
			params.remove("hasRight");
			params.remove("permissionItemId");

			Map<String, Object> config = FormConfigFactory.createConfig(params);

			// The caption feeds only the OperationContext form name; a missing caption becomes
			// "nocaption".
			String formName = config.get(CAPTION) == null ? "nocaption" : config.get(CAPTION).toString();
			setOperationContext(appId, formId, formName, "getconfig", "Form");

			// A "cancel" entry means the factory refused the form and set an ErrorPageCode.
			// Requests with a shareId get a showErrMsg action. Other requests have their config
			// replaced by the config of an error form opened as its own root page.
			if (config.get(CANCEL) != null) {
				String cancelMessage = (String) config.get(CANCEL_MESSAGE);
				ErrorPageCode pageCode = (ErrorPageCode) config.get("errorCode");
				if (params.get("shareId") != null) {
					String errorType = "UNSUPPORTED";
					// Maps the page code to the error type: 403 gives FORBIDDEN, 404 gives
					// RESOURCE_NOT_FOUND, and any other code keeps UNSUPPORTED.
					if (403 == pageCode.getCode())
						errorType = "FORBIDDEN";
					else if (404 == pageCode.getCode())
						errorType = "RESOURCE_NOT_FOUND";
					return showConfigErrMsg(errorType, cancelMessage);
				} else {
					// The error form is chosen by ErrorPageFactory from the page code. It gets its
					// own fresh "root" page id and receives the cancel message and the refused
					// form's name as custom parameters.
					String errorFormId = ErrorPageFactory.get(pageCode);

					Map<String, Object> newparams = new HashMap<>(4);
					newparams.put("formId", errorFormId);
					String pageId = "root" + UUID.randomUUID().toString().replace("-", "");
					newparams.put(PAGE_ID, pageId);
					newparams.put("rootPageId", pageId);
					Map<String, Object> customParams = new HashMap<>(4);
					customParams.put(CANCEL_MESSAGE, cancelMessage);
					customParams.put("formName", formName);
					newparams.put("customParams", customParams);
					String client = RequestContext.get().getClient();
					// Only mobile clients get a fixed caption, and only for codes 403 and 404;
					// other codes leave the caption unset.
					if ("mobile".equals(client)) {
						if (403 == pageCode.getCode())
							newparams.put(CAPTION, "无权限");
						else if (404 == pageCode.getCode())
							newparams.put(CAPTION, "找不到页面");
					}
					config = FormConfigFactory.createConfig(newparams);
					// Puts the cancel message at the top level of the rebuilt config as well as in
					// its custom parameters.
					config.put(CANCEL_MESSAGE, cancelMessage);
				}
			}

			// Added on every path that reaches here, including the error-page config, using the
			// current account id.
			Boolean saas = SystemParamServiceImpl.checkIsPrivateCloud(RequestContext.get().getAccountId());
			config.put("saas", saas);
			config.put("yzjUrl", SystemParamServiceImpl.getYzjUrl(RequestContext.get().getAccountId()));

			String json = SerializationUtils.toJsonString(config);

			Long timespan = ts.getCostMS();
			// log profile info to user behavior log.
			UserBehaviorLogServiceHelper.writeLog(appId, formId, GET_CONFIG, timespan);
			return json;
		} catch (Exception e) {
			String errStr = SerializationUtils.toJsonString(createJSONObjectException("", GET_CONFIG, e, GET_CONFIG));
			log.error(errStr, e);
			return errStr;
		}
	}

	public String getConfigByParameter(String cacheId) {
		String formId = "";
		String appId = "";
		try (TimeSpan ts = new TimeSpan()) {
			// cacheId names a FormShowParameter stored in TempShowParamCache. A missing entry, or
			// a global session id that differs from the one stored in the parameter, throws a
			// RuntimeException; the catch below turns it into error JSON.
			FormShowParameter parameter = TempShowParamCache.get(cacheId);
			if (parameter == null)
				throw new RuntimeException("formshowparam not found in cache");

			RequestContext rs = RequestContext.get();
			if (!StringUtils.equals(rs.getGlobalSessionId(), parameter.getSessionId()))
				throw new RuntimeException("Illegal session access");

			formId = parameter.getFormId();
			if (StringUtils.isNotBlank(formId)) {
				appId = getAppId(formId);
			}
			// The config is built straight from the cached parameter, so none of getConfig's
			// page-id creation or parameter stripping happens here.
			Map<String, Object> config = FormConfigFactory.createConfig(parameter);
			setOperationContext(appId, formId,
					config.get(CAPTION) == null ? "nocaption" : config.get(CAPTION).toString(), "getconfig", "Form");

			// Unlike getConfig, a refused form is not redirected to an error page; the cancel
			// message becomes the exception text.
			if (config.get(CANCEL) != null) {
				throw new RuntimeException((String) config.get(CANCEL_MESSAGE));
			}

			String json = SerializationUtils.toJsonString(config);
			Long timespan = ts.getCostMS();
			// log profile info to user behavior log.
			UserBehaviorLogServiceHelper.writeLog(appId, formId, GET_CONFIG, timespan);
			return json;
		} catch (Exception e) {
			String errStr = SerializationUtils.toJsonString(createJSONObjectException("", "getConfigByParameter", e,
					"getConfigByParameter"));
			log.error(errStr, e);
			return errStr;
		}
	}

	// 弹出框确定后回调处理
	// view.afterCloseCallBack||controller.afterCloseCallBack
	public List<Object> closeCallBack(CloseCallBackWraper closeCallBackWraper) {
		// The page must still be registered in the current session, since the view is cast to
		// FormView and used directly. The controller runs the close callback, and whatever actions
		// the view collected are returned.
		FormView formView = (FormView) SessionManager.getCurrent().getView(closeCallBackWraper.getPageId());
		IFormController srv = formView.getService(IFormController.class);
		srv.formClosedCallBack(closeCallBackWraper);
		return formView.getActionResult();
		
	}
	
	public void sessionEnd(String sessionId) {
		/*
		 * debug
		 */
		String sessionHead = sessionId.substring(0, 4);
		String sessionTail = sessionId.substring(sessionId.length() - 4);

		// On session end, clears the mutex locks the session still holds, drops all page caches of
		// its root pages, and notifies the task client.
		AutoReleaseLock.create().clearLoseLock(sessionId);
		RootPageCache.clearSessionPageCache(sessionId);
		TaskClientProxy.sessionEnd();
	}

	public String getConfigByPageId(String pageId) {
		// Locale.setDefault changes the default locale of the whole JVM, not only of this request.
		Locale.setDefault(Locale.CHINA);
		IPageCache pageCache = new PageCache(pageId);
		// sessionmanager 会建立pagecache的引用
		RootPageCache.removeDelayClearPageId(pageId);
		return pageCache.get("formconfig");
	}
	
	@Override
	public String getMetadata(String id) {
		// The id argument is not used: every call reads the same classpath resource, and getFile
		// returns "" if reading fails.
		InputStream in = FormServiceImpl.class.getResourceAsStream("/form.meta.json");
		return getFile(in);
	}

	private boolean excludeMethod(List<Map<String, Object>> params) {
		// Returns true for actions that must still run after rights were revoked: afterConfirm,
		// release, close, and itemClick whose args text contains "close". Because && binds tighter
		// than ||, the itemClick test is one alternative. Only the first action of the batch is
		// checked, so params must not be empty.
		return params.get(0).get(METHOD_NAME).equals("afterConfirm")
				|| params.get(0).get(METHOD_NAME).equals(RELEASE)
                || params.get(0).get(METHOD_NAME).equals("itemClick") && params.get(0).get("args").toString().contains("close")
				|| params.get(0).get(METHOD_NAME).equals("close");
	}

	private String handleCancelDataRight(String pageId, String str_params) {
		// Builds a showConfirm whose id is "showErr", telling the user that data rights changed
		// and the page must be reopened. It also logs the page, the raw request, the account and
		// the client.
		String cancelMsg = ResManager.loadKDString("对不起，您的数据权限已发生变更，无法继续操作，请重新打开页面。",
				"FormServiceImpl_10", BOS_MSERVICE_FORM, new Object[0]);
		log.warn(String.format("%s:pageId=%s,params=%s,accountId=%s,client=%s", cancelMsg, pageId, str_params, CacheKeyUtil.getAcctId(), RequestContext.get().getClient()));
		return SerializationUtils.toJsonString(showTimeOutMessage(cancelMsg, "showErr"));
	}

	private String handleCancelRight(FormShowParameter formShowParamter, String pageId, String str_params) {
		// Picks the message wording from the permission item id. One fixed id selects the "add"
		// wording, another the "modify" wording, and any other id the "query" wording. The form
		// caption is formatted into the chosen text.
		FormConfig config = formShowParamter.getFormConfig();
		String formName = config.getCaption().toString();
		String msg;
		String formPermission = formShowParamter.getPermissionItemId();
		if ("47156aff000000ac".equals(formPermission)) {
			msg = String.format(ResManager.loadKDString("对不起，您的\"%1$s\"新增权限已发生变更，无法继续操作，请重新打开页面。",
					"FormServiceImpl_11", BOS_MSERVICE_FORM, new Object[0]), formName);
		} else if ("4715a0df000000ac".equals(formPermission)) {
			msg = String.format(ResManager.loadKDString("对不起，您的\"%1$s\"修改权限已发生变更，无法继续操作，请重新打开页面。",
					"FormServiceImpl_12", BOS_MSERVICE_FORM, new Object[0]), formName);
		} else {
			msg = String.format(ResManager.loadKDString("对不起，您的\"%1$s\"查询权限已发生变更，无法继续操作，请重新打开页面。",
					"FormServiceImpl_13", BOS_MSERVICE_FORM, new Object[0]), formName);
		}
		log.warn(String.format("%s:pageId=%s,params=%s,accountId=%s,client=%s", msg, pageId, str_params, CacheKeyUtil.getAcctId(),
				RequestContext.get().getClient()));
		return SerializationUtils.toJsonString(showTimeOutMessage(msg, "showErr"));
	}

	/**
	 * Returns "" when the batch may go on, or a ready JSON reply when rights were revoked.
	 * cancelRight 1 means "recheck now": rights are checked again for the current user, and a
	 * "cancel" result turns the state into 2 (revoked), otherwise 0. For example, state 1 with a
	 * refused recheck becomes 2 and the user gets the cancel-right message. The data-right flag is
	 * only looked at when the state is not 2.
	 */
	private String handleReCheckRight(List<Map<String, Object>> params, IFormView formView, String dataParams) {
		if (!excludeMethod(params)) {
			FormShowParameter showParameter = formView.getFormShowParameter();
			if (showParameter.getCancelRight() == 1) {
				//重新校验权限状态，用于通知--权限发生改变
				long userId = RequestContext.get().getCurrUserId();
				Map<String, Object> ret = new HashMap<>();
				FormConfigFactory.checkShowFormRightByUserID(showParameter, ret, userId);
				if (ret.containsKey(CANCEL)) {
					showParameter.setCancelRight(2);
				} else {
					showParameter.setCancelRight(0);
				}
				// 缓存
				formView.cacheFormShowParameter();
			}
			if (showParameter.getCancelRight() == 2) {
				return handleCancelRight(showParameter, showParameter.getPageId(), dataParams);
			} else if (showParameter.isCancelDataRight()) {
				return handleCancelDataRight(showParameter.getPageId(), dataParams);
			}
		}
		return "";

	}

	@Override
	public String batchInvokeAction(String pageId, String dataParams) {
		// An empty action-parameter map makes isWebAction false, so this overload skips CSRF
		// checking and rotation.
		return this.batchInvokeAction(pageId, dataParams, new HashMap());
	}

	@Override
	public String batchInvokeAction(String pageId, String dataParams, Map<String,Object> actionParams) {
		try {
		    // An empty pageId is written to the security log as illegal access and answered with
		    // error JSON before dataParams is parsed.
		    if(StringUtils.isEmpty(pageId)){
		        LogPrintUtil.writeLog(SecurityTypeEnum.ILLEIGALACCESS,ResManager.loadKDString("参数pageId不能为空","FormServiceImpl_0",BOS_MSERVICE_FORM, new Object[0]));
		        Exception e=new IllegalArgumentException(ResManager.loadKDString("参数pageId不能为空","FormServiceImpl_0",BOS_MSERVICE_FORM, new Object[0]));
		        String errStr = SerializationUtils.toJsonString(createJSONObjectException("", dataParams, e, ""));
                log.error(errStr, e);
                return errStr;
		    }
		    
			// dataParams is a JSON array of action maps, each with key, methodName, args and
			// postData, plus _csrftoken_ on web calls.
			List<Map<String, Object>> params = SerializationUtils.fromJsonString(dataParams, List.class);
			SessionManager sm = SessionManager.getCurrent();
			// Marks the session manager as serving a request thread; SessionManager.reset() in the
			// outer finally runs on every exit path.
			sm.setRequestThread(true);
			IFormView formView = sm.getView(pageId);
			// A null view means the page is gone from the session, and the request falls through
			// to handleTimeout.
			if(formView!=null){
				FormShowParameter showParameter = formView.getFormShowParameter();
				StringBuilder methodKey = new StringBuilder();
				String methodName = null;
                String sessionId = formView.getFormShowParameter().getSessionId();
                // Actions run only for the global session that opened the page, or for a page
                // opened through a share id; any other session is sent to handleLoginOut.
                if(RequestContext.get().getGlobalSessionId().equals(sessionId)|| StringUtils.isNotBlank(formView.getFormShowParameter().getShareId())){                
	                String result = handleReCheckRight(params, formView, dataParams);
	                //更新缓存
	                formView.cacheFormShowParameter();
	
	                if (!StringUtils.isBlank(result)) {
	                	return result;
	                }
                }else{
                    return handleLoginOut(pageId, dataParams, params);
                }
				String key = "";
				String formId = "";
				String appId = "";
				IFormController srv = formView.getService(IFormController.class);
				boolean isChecked = false; 
				String questCsrfToken = "";
                // Only web calls, marked by a true "web" entry in actionParams, get a CSRF check
                // and a fresh token.
                boolean isWeb = isWebAction(actionParams);
				try {
					List<Object> results = new ArrayList<>();
					// Actions run in order and their result lists are joined. An exception inside
					// the private invokeAction becomes error actions without stopping the loop.
					// Anything thrown outside it, such as a CSRF failure, goes to the catch below
					// and discards earlier results.
					for (Map<String, Object> param : params) {
						key = (String) param.get("key");
						methodName = (String) param.get(METHOD_NAME);
						formId = showParameter.getIdentifyFormId();
						appId = showParameter.getServiceAppId();
						
						setOperationContext(appId, formId, showParameter.getFormName(), methodName, key);

						Object _args = param.get("args");

						// Shared pages may only run loadData. The first other method returns an
						// empty JSON array at once, dropping results already gathered for earlier
						// actions in the batch.
						if (StringUtils.isNotBlank(showParameter.getShareId())) {
							if (!"loadData".equals(methodName))
								return SerializationUtils.toJsonString(new ArrayList<>());
						}

						long actionStartTimeStamp = System.currentTimeMillis();

						// Each action gets a trace span named formId.methodName and tagged with
						// the control key; its cost is logged when the span closes.
						try (TraceSpan span = Tracer.create("FormService", showParameter.getFormId() + "." + methodName)) {
							span.addTag("key", key);

							if (isWeb) {
								// The token is checked once per batch. The check happens on the
								// first action with a non-blank key other than "progressbarap",
								// using that action's own _csrftoken_ value.
								if (!isChecked && StringUtils.isNotBlank(key) && !"progressbarap".equals(key)) {
									questCsrfToken = (String) param.get("_csrftoken_");
									srv.checkCsrfToken(questCsrfToken);
									isChecked = true;
								}
							}

							Object[] args = null;
							Object post = param.get("postData");
							// args must arrive as a JSON list and postData as a list of maps;
							// other shapes fail the casts and end in the catch below.
							args = ((List<Object>) _args).toArray();
							List<Map<String, Object>> postData = (List<Map<String, Object>>) post;

							results.addAll(invokeAction(formView, key, methodName, args, postData, actionParams));

							// audit
							
							// 每次统计的key为formid.key.methodName.argsStr...-> Set
							// 根据set集合是否有key,过滤显示，统计使用纯内存统计
							methodKey.append(formId).append('.').append(key).append('.').append(methodName).append('.');
							if (args != null) {
								for (Object arg : args) {
									methodKey.append(arg).append('.');
								}
							}
							// 调用切面会记录与用户行为日志一起，统计耗时和次数。
							UserBehaviorLogServiceHelper.writeLog(appId, formId, key + '.' + methodName, span.getCost());

							long actionCost = System.currentTimeMillis() - actionStartTimeStamp;
							PerfLogger.logCost("formAction", actionCost, null);
						}
					}
					// 审计--性能埋点
					if (!"mobile".equals(RequestContext.get().getClient()) && !(formView instanceof IMobileView)) {
						String audit = Audit.getShowMessage();
						if(audit!=null){
							// The audit.disableaccount system property is tested with contains, a
							// substring match, so listing an account id anywhere in it turns audit
							// off for that account.
							String accts=System.getProperty("audit.disableaccount","");
							if(!accts.contains(RequestContext.get().getAccountId())){
								// The key is appId, methodKey and account id joined by dots.
								// methodKey already ends with '.', so "app" plus "f.btn.click."
								// and account "9" gives "app.f.btn.click..9".
								String auditKey = appId + '.' + methodKey + '.' + RequestContext.get().getAccountId();
								if(!auditFirst.add(auditKey)){
									if(!isAutoCreateBug()){
									}
									autoCreateBug(auditKey, showParameter, audit,results);
								}
							}
						}
					}
					// For web calls, the controller issues a fresh token and a setCsrf action is
					// put in front of the results.
					updateCsrfToken(srv, isWeb, results);
					return SerializationUtils.toJsonString(results);
				} catch (Exception e) {
					// Even on failure the token is rotated, so setCsrf comes first and the error
					// actions follow. methodName and key are those of the last action that
					// started.
					List<Object> results = new ArrayList<>();
					updateCsrfToken(srv, isWeb, results);
					results.addAll(createJSONObjectException(pageId, methodName, e, key));
					String jsonString = SerializationUtils.toJsonString(results);
					log.error(jsonString, e);
					return jsonString;
				} finally {
					// Runs after every batch that reached the loop; the private invokeAction also
					// releases its own controller after each action.
					srv.destory();
				}
			}	
			// handleTimeout receives the parsed batch, so confirm replies from a timeout dialog
			// can still be recognised.
			return handleTimeout(pageId, dataParams, params);
		
		} catch (Exception e) {
			String errStr = SerializationUtils.toJsonString(createJSONObjectException(pageId, dataParams, e, ""));
			log.error(errStr, e);
			return errStr;
		} finally {
			SessionManager.reset();
		}
	}

	/**
	 * Asks the controller for a new token; a blank token adds nothing to the results.
	 */
	private void updateCsrfToken(IFormController srv, boolean isWeb, List<Object> results) {
		if (isWeb) {
			String csrfToken = srv.updateCsrfToken();
			addCsrfTokenAction(csrfToken, results);
		}
	}

    private static boolean isAutoCreateBug(){
		// True only when the auto.performance.bug system property is exactly "true".
		String isAutoCreateBugStr = System.getProperty("auto.performance.bug");
		if (isAutoCreateBugStr!=null) {
			if ("true".equals(isAutoCreateBugStr)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Reads the bos_performancelog row rather than AppCache. It returns null when no row matches
	 * the form and key, otherwise a one-entry map: auditKey to "true" if the row has a non-empty
	 * bugcode, else "false".
	 */
	private Map<String, String> getPlogCache(String formid, String auditKey){
	    DynamicObject autoLogInfo = getAuditInfo(auditKey, formid);
        if (autoLogInfo == null) {
            return null;
        }
	    Map<String,String> plogMap=null;
        plogMap=new HashMap<String,String>();
        if (!StringUtils.isEmpty(autoLogInfo.getString("bugcode"))) {
            plogMap.put(auditKey, "true");
        } else {
            plogMap.put(auditKey, "false");
        }
	    return plogMap;
	}
	 	
	/**
	 * Keeps one record per audit key. With no row, it creates one holding formid, appid and
	 * methodkey and publishes "false". With a row but no bug code, it asks the handler to create a
	 * bug and stores success, bug code and message on the row. With a bug code already stored, it
	 * only adds the warning. Any Throwable is logged at info level and swallowed, so the batch
	 * reply is never affected.
	 */
	private void autoCreateBug(String auditKey, FormShowParameter showParameter, String audit,List<Object> results){

		String appId=null;
		String formId = showParameter.getFormId();
		CreateBugResult cbResult = null;
		
		ContextParam cp = new ContextParam();
		cp.setAccountId(RequestContext.get().getAccountId());
		cp.setTenantid(RequestContext.get().getTenantCode());
		cp.setDomainUrl(UrlService.getDomainContextUrlByTenantCode(RequestContext.get().getTenantCode()));
		cp.setTraceId(RequestContext.get().getTraceId());
		cp.setUserId(RequestContext.get().getUserName());
		
		cp.setSysType("DEVOPS");
		try {
			IAuditLogHandler handler = PerformanceAnalysisFactory.getInstance().getAnalysisHandler(cp);
			
    		// List pages are audited under the bill form they list rather than the list form
    		// itself.
    		if(showParameter instanceof ListShowParameter){
				ListShowParameter listShowParameter = (ListShowParameter)showParameter;
				formId = listShowParameter.getBillFormId();
			}
    		
    		Map<String,String> plogMap=getPlogCache(formId, auditKey);
        
    		if (plogMap!=null && plogMap.get(auditKey)!=null) {
                log.error("auditKey:"
                        + auditKey + " " + plogMap.get(auditKey));
            
                // A warning action is added to the reply whenever a row exists, before any bug
                // creation.
                results.add(createAuditWarnMsg(audit));
    		    if (Boolean.parseBoolean(plogMap.get(auditKey))) {
    		        log.error("plogkey hassended "
                            + " AppCache: " + CacheKeyUtil.getAcctId() + '.'
                            + "bos_appcache_");
    		        
    				return;
    			}
    			appId = BizAppServiceHelp.getAppNumByAppId(BizAppServiceHelp.getAppIdByFormNum(formId));

                // The row is read a second time; if it vanished in between, the key is dropped
                // from the map and the map is republished to AppCache.
                DynamicObject autoLogInfo = getAuditInfo(auditKey, formId);

                if (autoLogInfo == null) {
                    log.error("plogMap.remove:" + auditKey);
                    log.error("plogkey " + " AppCache: " + CacheKeyUtil.getAcctId() + '.'
                            + "bos_appcache_");

                    plogMap.remove(auditKey);
                    AppCache.get("bos").put(PERFORMANCE_LOG_KEY, plogMap);
                    return;
				}
	    		// The handler comes from PerformanceAnalysisFactory for a ContextParam with system
	    		// type "DEVOPS"; the form id is passed for both form arguments.
	    		cbResult = handler.createBugs(appId, formId,formId,
	    				auditKey,audit);
	    		autoLogInfo.set("hassended", cbResult.isSuccess());
	    		autoLogInfo.set("bugcode", cbResult.getBugCode());
	    		autoLogInfo.set("errormsg", cbResult.getMessage());
	    		// The map gets "true" only on success. A failed attempt leaves bugcode as the
	    		// handler returned it, and a later repeat tries again while the stored bug code is
	    		// empty.
	    		plogMap.put(auditKey, cbResult.isSuccess()?"true":"false");
	    		
	    		AppCache.get("bos").put(PERFORMANCE_LOG_KEY, plogMap);
	    		SaveServiceHelper.update(autoLogInfo);
    		} else {
    			log.error("plogkey "
    					+ " AppCache: " + CacheKeyUtil.getAcctId() + '.'
						+ "bos_appcache_");
    			appId = BizAppServiceHelp.getAppNumByAppId(BizAppServiceHelp.getAppIdByFormNum(formId));
    			DynamicObject autoLogInfo = getAuditInfo(auditKey, formId);
    			if (autoLogInfo == null) {
    				// First record for this key: the row is saved without a bug. Bug creation
    				// waits for a later repeat, which finds the row through getPlogCache.
    				autoLogInfo = BusinessDataServiceHelper.newDynamicObject("bos_performancelog");
					autoLogInfo.set("formid", formId);
					autoLogInfo.set("appid", appId);
					autoLogInfo.set("methodkey", auditKey);
					SaveServiceHelper.save(new DynamicObject[] { autoLogInfo });
	    			if(plogMap==null) {
	    		        plogMap=new HashMap<String,String>();
	    			}
					plogMap.put(auditKey, "false");
					log.error("  autoLogInfo==null: " + auditKey);
					AppCache.get("bos").put(PERFORMANCE_LOG_KEY, plogMap);
				}
    		}
    		
		} catch(Throwable e) {
			//如果出现异常，应对策略是不再记录。
			log.info(e.getMessage(), e);
		}
	}

	private DynamicObject getAuditInfo(String auditKey, String formId){
	    // Loads one bos_performancelog row matching both formid and methodkey; null means no such
	    // row.
	    QFilter[] filters = new QFilter[] { new QFilter("formid", "=", formId),
                new QFilter("methodkey", "=", auditKey) };
        DynamicObject autoLogInfo = BusinessDataServiceHelper.loadSingle(
                "bos_performancelog", "id,formid,appid,methodkey,lowperformance,hassended,createdatefield,createrfield,errormsg,bugcode",
                filters);
		return autoLogInfo;
	}
	
	private String handleLoginOut(String pageId, String str_params,
			List<Map<String, Object>> params) {
		// Answers a request whose session differs from the page's owner. A "release" action
		// changes the confirm id to "release_confirm". afterConfirm replies carry the id of an
		// earlier confirm in args[0]: "loginout" opens the logout URL, refleshrootpage refreshes
		// the root page, and "release_confirm" returns an empty action list. For example, a
		// release request gets a confirm with id release_confirm, and confirming it returns "[]".
		String actionId = "loginout";
		if (!params.isEmpty()) {
			for (Map<String, Object> param : params) {
				String methodName = (String) param.get(METHOD_NAME);
				if (RELEASE.equals(methodName)) {
					actionId = "release_confirm";
				} else if ("afterConfirm".equals(methodName)) {
					List<Object> args = (List<Object>) param.get("args");
					if ("loginout".equals(args.get(0))) {
						return SerializationUtils.toJsonString(logOff(pageId, RequestContext.get().getGlobalSessionId()));
					} else if (REFLESH_ROOTPAGE.equals(args.get(0))) {
						return SerializationUtils.toJsonString(refleshRootPage());
					} else if ("release_confirm".equals(args.get(0))) {
						return "[]";
					}
				}
			}
		}
		// Marks the response header as an error before building the confirm box.
		ResponseHeader.get().error(new ErrorCode("FormServiceImpl.handleLoginOut", "session is different."));
		String type = RequestContext.get().getClient();
		// Mobile clients get a confirm that refreshes the root page; web clients get a re-login
		// confirm whose id is actionId ("loginout" or "release_confirm").
		if (type.equalsIgnoreCase("mobile")) {
			log.warn(String.format("会话已发生改变，表单将刷新:pageId=%s,params=%s,accountId=%s,client=%s", pageId, str_params, CacheKeyUtil.getAcctId(),
					type));
			return SerializationUtils.toJsonString(
					showTimeOutMessage(ResManager.loadKDString("会话已发生改变，表单将刷新",
					"FormServiceImpl_6", BOS_MSERVICE_FORM, new Object[0]), REFLESH_ROOTPAGE));
		} else {
			log.warn(String.format("会话已发生改变，将重新登录:pageId=%s,params=%s,accountId=%s,client=%s", pageId, str_params,CacheKeyUtil.getAcctId(), type));
			return SerializationUtils.toJsonString(
					showTimeOutMessage(
							ResManager.loadKDString("长时间未操作，请重新登录", "FormServiceImpl_1",
							BOS_MSERVICE_FORM, new Object[0]),
							actionId));
		}
	}

	private String handleTimeout(String pageId, String str_params, List<Map<String, Object>> params) {
		// Answers a request for a page no longer in the session. A release action returns "[]" at
		// once. An afterConfirm reply of "pagetimeout" closes the window, and refleshrootpage
		// refreshes the root page.
		if (params.size() > 0) {
			for (Map<String, Object> param : params) {
				String methodName = (String) param.get(METHOD_NAME);
				if (RELEASE.equals(methodName)) {
					return "[]";
				} else if ("afterConfirm".equals(methodName)) {
					List<Object> args = (List<Object>) param.get("args");
					if ("pagetimeout".equals(args.get(0))) {
						return SerializationUtils.toJsonString(closePage(pageId));
					} else if (REFLESH_ROOTPAGE.equals(args.get(0))) {
						return SerializationUtils.toJsonString(refleshRootPage());
					}
				}
			}
		}
		ResponseHeader.get().error(new ErrorCode("FormServiceImpl.handleTimeout", "login is timeout."));
		// Root pages, whose ids start with "root" as created in getConfig, are refreshed; other
		// pages get a confirm with id "pagetimeout" that closes them once confirmed.
		if (pageId.startsWith("root")) {
			log.warn(String.format("当前表单会话超时，表单将刷新:pageId=%s,params=%s,accountId=%s", pageId, str_params, CacheKeyUtil.getAcctId()));
			return SerializationUtils.toJsonString(
					showTimeOutMessage(
							ResManager.loadKDString("当前表单会话超时，表单将刷新",
							"FormServiceImpl_2", BOS_MSERVICE_FORM, new Object[0]),
							REFLESH_ROOTPAGE));
		} else {
			log.warn(String.format("当前表单会话超时，表单将关闭:pageId=%s,params=%s,accountId=%s", pageId, str_params, CacheKeyUtil.getAcctId()));
			return SerializationUtils.toJsonString(showTimeOutMessage(
					ResManager.loadKDString("当前表单会话超时，表单将关闭", "FormServiceImpl_3",
					BOS_MSERVICE_FORM, new Object[0]), "pagetimeout"));
		}
	}

	// 关闭登录状态页面
	private Object closePage(String pageId) {
		// Returns one closeWindow action whose single parameter holds the page id.
		List<Object> acts = new ArrayList<>();
		Map<String, Object> arg = new HashMap<>();
		arg.put(PAGE_ID, pageId);
		acts.add(createAction("closeWindow", arg));
		return acts;
	}

	private Object refleshRootPage() {
		// Returns one f5Refresh action whose parameter list holds a single null.
		List<Object> acts = new ArrayList<>();
		acts.add(createAction("f5Refresh", null));
		return acts;
	}

	private List<Object> invokeAction(IFormView formView, String key, String methodName, Object[] args,
			List<Map<String, Object>> postData, Map<String,Object> actionParams) {
		// Runs one client action and returns the view's action results. Exceptions are never
		// rethrown; they come back as error actions or an error form.
		String pageId = formView.getPageId();

		try {
			// Sets the default locale for the whole JVM before running the action.
			Locale.setDefault(Locale.CHINA);
			IFormController srv = formView.getService(IFormController.class);
			try {
				// Client field values are applied before the method runs, so the method sees the
				// current client state.
				srv.postData(postData);

				// A blank key targets the controller, and the op key becomes the view's simple
				// class name. OperationContext.get() relies on the context that batchInvokeAction
				// set for this action.
				if (StringUtils.isBlank(key)) {
					OperationContext.get().setOpKey(formView.getClass().getSimpleName());
					invokeMethod(formView, srv, methodName, args);
				} else {
					// 注册事件
					srv.registerListener();
					Control ctl = formView.getControl(key);
					if (ctl != null) {
						OperationContext.get().setOpKey(ctl.getOpKey(methodName, args));
						invokeMethod(formView, ctl, methodName, args);
					}
				}
				List<Object> actionResult = formView.getActionResult();
				// Page cache changes are committed only when the method finished without an
				// exception.
				SessionManager.getCurrent().commitCache();
				return actionResult;
			} finally {
				srv.destory();
			}
		} catch (Exception e) {
			// MethodUtils wraps exceptions from the target in InvocationTargetException;
			// unwrapping reports and logs the exception the form code actually threw.
			if (e instanceof InvocationTargetException) {
				List<Object> errStr = createJSONObjectException(pageId, methodName,
						((InvocationTargetException) e).getTargetException(), key);
				log.error(key + "." + methodName, ((InvocationTargetException) e).getTargetException());
				// In stack-trace mode the raw error actions go to the client; otherwise showError
				// may replace them with an error form.
				return isShowStackTrace() ? errStr : showError(formView, errStr);
			} else {
				List<Object> errStr = createJSONObjectException(pageId, methodName, e, key);
				log.error(key + "." + methodName, e);
				return isShowStackTrace() ? errStr : showError(formView, errStr);
			}
		}
	}

	/**
	 * Description: 校验异常返回方式是否为堆栈
	 *              配置方式：1.系统参数
	 *                     2.JVM启动参数
	 * return 异常返回方式为堆栈返回true，其他情况返回false
	 */
	private static boolean isShowStackTrace(){
		// A JVM property of "true" wins. Any other value, "false" included, falls through to the
		// public parameter "showstacktrace", which must be a Boolean. With neither set, the result
		// is false.
		String showStackTrace = System.getProperty("exception_showstacktrace");
		if (showStackTrace != null) {
			if ("true".equals(showStackTrace)) {
				// JVM参数优先级最高
				return true;
			}
		}
		Map<String, Object> cache = ParameterReader.loadPublicParameterFromCache();
		if(cache !=null && cache.size()>0){
			Object isShowStackTrace = cache.get("showstacktrace");
			if (isShowStackTrace != null) {
				return (Boolean) isShowStackTrace;
			}
		}
		return false;
	}

	private List<Object> showError(IFormView formView, List<Object> errStr) {
		// Only a first action named showErrMsg is turned into an error form; any other error list
		// is returned unchanged.
		Map<String,String> errorMap = (Map) errStr.get(0);
		String action = errorMap.get("a");
		if ("showErrMsg".equals(action)) {
			FormShowParameter parameter = new FormShowParameter();
			String client = RequestContext.get().getClient();
			// Web means a non-mobile client on a non-mobile view. Web opens bos_error as a modal
			// with the bos_errorinfo parameter; mobile opens bos_error_mobile floating with
			// bos_errorinfo_mobile.
			boolean isWeb = !"mobile".equals(client) && !(formView instanceof IMobileView) ? true : false;
			String formId = isWeb ? KEY_BOS_ERROR : KEY_BOS_ERROR_MOBILE;
			String subFormId = isWeb ? KEY_ERRORINFO : KEY_ERRORINFO_MOBILE;
			ShowType showType = isWeb ? ShowType.Modal : ShowType.Floating;
			parameter.setFormId(formId);
			parameter.setCustomParam(subFormId, errStr);
			parameter.getOpenStyle().setShowType(showType);
			formView.showForm(parameter);
			// The reply is the view's action results, which now include the action that shows the
			// error form.
			return formView.getActionResult();
		}
		return errStr;
	}

	private Map<String, Object> createAuditWarnMsg(String audit) {
		Map<String, Object> jo = new HashMap<>();
		// Reads the context of the last action in the batch; without a context, the form name and
		// method are blank in the message.
		OperationContext oc = OperationContext.get();
		String formName,methodName;
		if (oc != null) {
			formName = oc.getFormName();
			methodName = oc.getOpMethod();
		} else {
			formName = "";
			methodName = "";
		}
		jo.put("msg", String.format(ResManager.loadKDString("%s性能审计不达标。方法名:%s",
				"FormServiceImpl_4", BOS_MSERVICE_FORM, new Object[0]), formName, methodName));
		// The full audit text goes in "detail" while "msg" holds only the formatted summary.
		jo.put("detail", audit);
		jo.put("messageType", MessageTypes.Default);
		return createAction("showMessage", jo);
	}

	@Override
	public String invokeAction(String pageId, String key, String methodName, Object[] args,
			List<Map<String, Object>> postData) {
		// Single-action entry point with no session-owner check, rights recheck, CSRF handling or
		// audit. A missing view or control ends in an exception that is returned as error JSON.
		try {
			Locale.setDefault(Locale.CHINA);
			IFormView formView = SessionManager.getCurrent().getView(pageId);
			IFormController srv = formView.getService(IFormController.class);

			String formId = formView.getFormShowParameter().getFormId();
			String appId = formView.getFormShowParameter().getFormConfig().getAppId();
			setOperationContext(appId, formId, formView.getFormShowParameter().getFormName(), methodName, key);

			try {
				srv.postData(postData);

				if (StringUtils.isBlank(key)) {
					invokeMethod(formView, srv, methodName, args);
				} else {
					Object ctl = formView.getControl(key);
					invokeMethod(formView, ctl, methodName, args);
				}
				List<Object> actionResult = formView.getActionResult();

				return SerializationUtils.toJsonString(actionResult);
			} finally {
				srv.destory();
			}
		} catch (Exception e) {
			String errStr = SerializationUtils.toJsonString(createJSONObjectException(pageId, methodName, e, key));
			log.error(errStr, e);
			return errStr;
		}
	}

	// 退出登录
	public List<Object> logOff(String pageId, String sessionid) {
		// Returns an openUrl action to auth/logout.do with the session id as accessToken and
		// openStyle "0".
		List<Object> acts = new ArrayList<>();
		Map<String, String> mpURL = new HashMap<>();
		mpURL.put("url", "auth/logout.do?accessToken=" + sessionid);
		mpURL.put("openStyle", "0");
		acts.add(createAction("openUrl", mpURL));
		return acts;
	}

	/**
	 * 触发客户端动作
	 */
	private Map<String, Object> createAction(String actionName, Object arg) {
		// The client action shape used throughout: "a" holds the action name and "p" a one-element
		// list with the argument, which may be null.
		Map<String, Object> action = new HashMap<>();
		action.put("a", actionName);

		List<Object> paras = new ArrayList<>(1);
		paras.add(arg);
		action.put("p", paras);
		return action;
	}

	private List<Object> showTimeOutMessage(String msg, String timeoutType) {
		// Builds one showConfirm action whose "id" is timeoutType. handleLoginOut and
		// handleTimeout match afterConfirm args[0] against these ids.
		List<Object> acts = new ArrayList<>();
		Map<String, Object> jo = new HashMap<>();
		jo.put("msg", msg);
		jo.put("detail", "");
		jo.put("id", timeoutType);
		jo.put("messageType", MessageTypes.Default);
		jo.put("confirmType", ConfirmTypes.Default.getValue());
		jo.put("button_type", MessageBoxOptions.None.getValue());
		acts.add(createAction("showConfirm", jo));
		return acts;
	}

	/**
	 * read file
	 */
	private String getFile(InputStream in) {
		// Reads the stream as UTF-8 line by line, adding "\n" after every line, so the text always
		// ends with a newline. Any Throwable is logged and yields "".
		String content = null;
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(in, "UTF-8"));
			String line = null;
			StringBuilder sb = new StringBuilder();
			while ((line = br.readLine()) != null) {
				sb.append(line).append("\n");
			}
			in.close();
			content = sb.toString();
		} catch (Throwable e) {
			log.error(e);
			content = "";
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				log.error(e);
			}
		}
		return content;
	}

	private List<Object> createJSONObjectException(String pageId, String method, Throwable ex, String key) {
		// Records the exception on the transaction response, converts it to one action map through
		// ExceptionHandler, and marks the response header as an error with the exception message.
		TX.setResponseException(ex);
		List<Object> acts = new ArrayList<>();
		Map<String, Object> action = ExceptionHandler.HandlerErr(ex, key);
		acts.add(action);
		// A failing "close" action still gets a closeWindow action for its page, so the window
		// closes despite the error.
		if ("close".equals(method)) {
			Map<String, Object> arg = new HashMap<>();
			arg.put(PAGE_ID, pageId);
			action = new HashMap<>();
			action.put("a", "closeWindow");

			List<Object> paras = new ArrayList<>(1);
			paras.add(arg);
			action.put("p", paras);
			acts.add(action);
		}
		ResponseHeader.get().error(new ErrorCode("FormServiceInvoke/", ex.getMessage()));
		return acts;
	}

	@Override
	public String yzjChatCallbackAction(Map<String, String> map) {
		String groupId = "";
		if (!StringUtils.isBlank(map.get("groupId"))) {
			groupId = map.get("groupId");
		}
		String formid = "";
		if (!StringUtils.isBlank(map.get("formid"))) {
			formid = map.get("formid");
		}
		String pkid = "";
		if (!StringUtils.isBlank(map.get("pkid"))) {
			pkid = map.get("pkid");
		}
		String eid = "";
		if (!StringUtils.isBlank(map.get("eid"))) {
			eid = map.get("eid");
		}

		/* 需要返回处理结果 */
		return "{\"data\":" + "\"id=3dsfj7322jfnbg20s3d2\"," + "\"error\": " + "null," + "\"errorCode\":0,"
				+ "\"success\":true}";
	}

	@SuppressWarnings("unchecked")
	public Object getQingDataOfObject(String pageId, String key, int startRow, int limit) {
		String formId = "";
		String appId = "";
		try {
			IFormView formView = SessionManager.getCurrent().getView(pageId);
			formId = formView.getFormShowParameter().getFormId();
			appId = formView.getFormShowParameter().getFormConfig().getAppId();
			setOperationContext(appId, formId, formView.getFormShowParameter().getFormName(), GET_QING_DATA, key);
			
			if (StringUtils.isBlank(key)) {
				IFormController srv = formView.getService(IFormController.class);
				try {
					return invokeMethod(formView, srv, GET_QING_DATA, new Object[] { startRow, limit });
				} finally {
					srv.destory();
				}
			}
			Control ctrl = formView.getControl(key);
			if (ctrl instanceof IQingAnalysis) {
				QingData data = ((IQingAnalysis) ctrl).getQingData(pageId, startRow, limit);
				if (data != null)
					return data;
				return new QingData();
			}
			return SerializationUtils.toJsonString(CONTROL_WITH_KEY + key + IS_NOT_INSTANCEOF_IQING_ANALYSIS);
		} catch (Exception e) {
			String debugInfo = String.format(
					ResManager.loadKDString("轻分析取数异常,pageId:%s,key:%s,startRow:%s,limit:%s",
					"FormServiceImpl_5", BOS_MSERVICE_FORM, new Object[0]),
					pageId, key, startRow, limit);
			log.error(debugInfo ,e);
			return SerializationUtils.toJsonString(createJSONObjectException(pageId, GET_QING_DATA, e, ""));
		}
	}

	@Override
	public String getQingCtrlPlugin(String pageId, String ctrKey) {
		// Returns "UNKOWN_PLUGIN" for an empty key, a control that is not IQingAnalysis, or a
		// control with no datasource plugin.
		if (ctrKey == null || ctrKey.isEmpty()) {
			return "UNKOWN_PLUGIN";
		}
		IFormView formView = SessionManager.getCurrent().getView(pageId);
		Control ctrl = formView.getControl(ctrKey);
		String plugin = null;
		if (ctrl instanceof IQingAnalysis) {
			IQingAnalysis analysis = (IQingAnalysis) ctrl;
			plugin = analysis.getQingDatasourcePlugin();
		}
		if (null == plugin) {
			return "UNKOWN_PLUGIN";
		}
		return plugin;
	}

	@Override
	public Object newQingAnalysisTemplate(String pageId, String ctrlKey) {
		// Returns null when the control is not IQingAnalysis or when anything throws; the
		// exception is logged only.
		try {
			IFormView formView = SessionManager.getCurrent().getView(pageId);
			String formId = formView.getFormShowParameter().getFormId();
			String appId = formView.getFormShowParameter().getFormConfig().getAppId();
			setOperationContext(appId, formId, formView.getFormShowParameter().getFormName(), "getQingAnalysisTemplate", ctrlKey);
			Control ctrl = formView.getControl(ctrlKey);
			if (ctrl instanceof IQingAnalysis) {
				return ((IQingAnalysis) ctrl).newTemplate(pageId);
			}
		} catch (Exception e) {
			log.error(e);
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	public Object getQingColumnsOfObject(String pageId, String key) {
		// A blank key asks the controller for its Qing columns. A Qing control with null metadata,
		// or a control of another type, gives a message string instead.
		try {
			IFormView formView = SessionManager.getCurrent().getView(pageId);
			String formId = formView.getFormShowParameter().getFormId();
			String appId = formView.getFormShowParameter().getFormConfig().getAppId();
			setOperationContext(appId, formId, formView.getFormShowParameter().getFormName(), "getQingColumnsOfObject", key);
			
			if (StringUtils.isBlank(key)) {
				IFormController srv = formView.getService(IFormController.class);
				try {
					return invokeMethod(formView, srv, "getQingColumns", new Object[] {});
				} finally {
					srv.destory();
				}
			}
			Control ctrl = formView.getControl(key);
			if (ctrl instanceof IQingAnalysis) {
				QingMeta meta = ((IQingAnalysis) ctrl).getQingColumns(pageId);
				if (meta != null)
					return meta;
				return SerializationUtils.toJsonString("QingMeta is null at Control " + key);
			}
			return SerializationUtils.toJsonString(CONTROL_WITH_KEY + key + IS_NOT_INSTANCEOF_IQING_ANALYSIS);
		} catch (Exception e) {
			String errStr = SerializationUtils.toJsonString(createJSONObjectException(pageId, "getQingColumns", e, ""));
			log.error(e);
			return errStr;
		}
	}

	@Override
	public String getQingData(String pageId, String key, int startRow, int limit) {
		// getQingDataOfObject's result, whether data, message or error string, is serialized to
		// JSON here.
		return SerializationUtils.toJsonString(getQingDataOfObject(pageId, key, startRow, limit));
	}

	@Override
	public String getQingColumns(String pageId, String key) {
		return SerializationUtils.toJsonString(getQingColumnsOfObject(pageId, key));
	}

	@SuppressWarnings("unchecked")
	public String isFilterChanged(String pageId) {
		String formId = "";
		String appId = "";
		try {
			IFormView formView = SessionManager.getCurrent().getView(pageId);
			IFormController srv = formView.getService(IFormController.class);
			
			formId = formView.getFormShowParameter().getFormId();
			appId = formView.getFormShowParameter().getFormConfig().getAppId();
			setOperationContext(appId, formId, formView.getFormShowParameter().getFormName(), IS_FILTER_CHANGED, "");
			
			try {
				return SerializationUtils.toJsonString(invokeMethod(formView, srv, IS_FILTER_CHANGED, new Object[] {}));
			} finally {
				srv.destory();
			}
		} catch (Exception e) {
			String errStr = SerializationUtils
					.toJsonString(createJSONObjectException(pageId, IS_FILTER_CHANGED, e, ""));
			log.error(errStr, e);
			return errStr;
		}

	}

	/**
	 * A blank userId falls back to the current context's user. The context copy is given aitoken
	 * as its global session id, and its user id is filled in only when blank.
	 */
	public void pushAICommand(String aitoken, String userId, String command) {
		if (StringUtils.isBlank(userId))
			userId = RequestContext.get().getUserId();
		RequestContext newRc = RequestContext.copyAndSet(RequestContext.get());
		newRc.setGlobalSessionId(aitoken);

		if (StringUtils.isBlank(newRc.getUserId()) && StringUtils.isNotBlank(userId))
			newRc.setUserId(userId);
		// command is JSON with "type" and an optional "para" map. The para map gets userId added
		// and is sent as the parameter, with "type" as the action name, in an AsynMessage of type
		// "ai".
		Map<String, Object> cmd = SerializationUtils.fromJsonString(command, Map.class);
		Map<String, Object> cmdData = new HashMap<>();
		Map<String, Object> param = cmd.get("para") != null ? (Map<String, Object>) cmd.get("para")
				: new HashMap<String, Object>();
		param.put("userId", userId);
		cmdData.put("actionName", cmd.get("type"));
		cmdData.put("parameter", param);

		AsynMessage asynFormMessage = new AsynMessage();
		asynFormMessage.setBody(SerializationUtils.toJsonString(cmdData));
		asynFormMessage.setMessageType("ai");

		log.info("将AI命令 推入异步消息-队列    消息体：" + SerializationUtils.toJsonString(asynFormMessage));
		AsynMessageConsumer asynMessageConsumer = new AsynMessageConsumer();
		asynMessageConsumer.process(asynFormMessage);
	}

	/**
	 * Delayed release of one root page, run on the Timer thread. The captured request context is
	 * restored with copyAndSet, and ManagedThreadFeature brackets the work.
	 */
	class ReleaseTask extends TimerTask {
		private String rootPageId;
		/**
		 * Request context captured from the request that scheduled the release.
		 */
		private RequestContext context;

		public ReleaseTask(RequestContext context, String rootPageId) {
			this.rootPageId = rootPageId;
			this.context = context;
		}

		@Override
		public void run() {

			ManagedThreadFeature mt = new ManagedThreadFeature();
			try {
				mt.start();
				RequestContext.copyAndSet(this.context);
				setReleaseOpContextByPageId(rootPageId);
				// The cache is cleared only if the page is still waiting for delayed clearing;
				// getConfigByPageId takes it out when the page is reopened first.
				if (RootPageCache.isExistDelayClearPageId(rootPageId)) {
					RootPageCache.removeDelayClearPageId(rootPageId);
					RootPageCache.clearRootCahe(rootPageId);
				}
			} catch (Throwable e) {
				log.error(e);
			} finally {
				mt.end();
			}
		}
	}

	/**
	 * The op key is always "release"; app, form id and form name are filled in only while the
	 * page's show parameter is still in the session.
	 */
	private void setReleaseOpContextByPageId(String pageId) {
		FormShowParameter fs = SessionManager.getCurrent().getFormShowParameter(pageId);
		OperationContext oc = new OperationContext();
		if (fs != null) {
			oc.setAppId(fs.getAppId());
			oc.setFormId(fs.getFormId());
			oc.setFormName(fs.getFormName());
		}
		oc.setOpKey(RELEASE);
		OperationContext.set(oc);
	}

	@Override
	public void releaseRootPage(String rootPageId, boolean byPage) {
		// When the system property bos.formaction.releasecheck.enable is true, a release from a
		// session that does not own the page is ignored.
		if (Boolean.getBoolean("bos.formaction.releasecheck.enable")) {
			if (!checkPageSessionOwner(rootPageId)) {
				return;
			}
		}
		// With byPage, the children are cleared now, while the root is added to the delayed-clear
		// set and cleared 30000 ms later by ReleaseTask. Without it, the root cache is cleared at
		// once.
		if (byPage) {
			// 同步消除Children
			RootPageCache.clearRootChildrenCahe(rootPageId);
			/*
			 * 异步调度,仅消除rootPageId级别的页面
			 */
			RootPageCache.addDelayClearPageId(rootPageId);
			releaseRootPageTimer.schedule(new ReleaseTask(RequestContext.get(), rootPageId), 30000);
		} else {
			RootPageCache.clearRootCahe(rootPageId);
		}
	}

	@Override
	public void releaseRootChildrenPage(String pageId) {
		try {
			// Failures are printed through LogPrintUtil and never reach the caller.
			setReleaseOpContextByPageId(pageId);
			RootPageCache.clearPageCache(pageId);
		} catch (Exception e) {
			String msg = String.format("清除子页面失败,pageId: %s .", pageId);
			LogPrintUtil.printExceptionMessage(e, msg);
		}
		
	}

	@Override
	public String getThemeCSS(String themeNum) {
		String css = null;
		css = UserServiceHelper.getThemeCSS(themeNum);
		return css;
	}
	
	@SuppressWarnings("unchecked")
	private static Object invokeMethod(IFormView formView, Object object, String methodName, Object[] args)
			throws Exception {
		String serviceName = object.getClass().getName() + '.' + methodName + '@' + formView.getFormShowParameter().getFormId();
		Auditable audit = Audit.audit(FUNCTION_AUDIT_NAME + ',' + SERVICE_AUDIT_PREFIX_NAME + serviceName, serviceName, args);
		try (Auditable _unused = audit) {
			return MethodUtils.invokeMethod(object, methodName, args);
		}
	}
	
	@Override
	public Map<String, Object> createConfig(FormShowParameter formParameter) {
		// FormConfigService entry point: the config is built in the current app service, then
		// saas, userId and yzjUrl are added for the current account.
		Map<String, Object> ret = FormConfigFactory.createConfigInCurrentAppService(formParameter);
		Boolean saas = SystemParamServiceImpl.checkIsPrivateCloud(RequestContext.get().getAccountId());
		ret.put("saas", saas);
		ret.put("userId", RequestContext.get().getUserId());
		ret.put("yzjUrl", SystemParamServiceImpl.getYzjUrl(RequestContext.get().getAccountId()));
		return ret;
	}

	@Override
	public List<Object> postChildFormStates(String pageId, List<Map<String, Object>> postDatas) {
		// Applies posted field states to a child view and refreshes its model cache. An unknown
		// page gives an empty list rather than an error.
		IFormView childForm = SessionManager.getCurrent().getView(pageId);
		if (childForm != null) {
			IFormController controller = childForm.getService(IFormController.class);
			controller.postData(postDatas);
			childForm.getModel().updateCache();
			return childForm.getActionResult();
		}
		return new ArrayList<>(0);
	}
	@Override
	public List<Object> invokeOperation(String pageId, String operation) {
		// Returns the actions the operation queued on the view; a missing view throws a
		// RuntimeException with the page id.
		IFormView view = SessionManager.getCurrent().getView(pageId);
		if (view != null) {
			view.invokeOperation(operation);
			return view.getActionResult();
		} else {
			throw new RuntimeException(pageId + FORM_VIEW_NOT_FIND);
		}
	}

	@Deprecated
	@Override
	public String invokeResultOperation(String pageId, String operation) {
		IFormView view = SessionManager.getCurrent().getView(pageId);
		if (view != null) {
			// The OperationResult is serialized with complex properties included.
			OperationResult operationResult = view.invokeOperation(operation);
			DataEntitySerializerOption option = new DataEntitySerializerOption();
			option.setIncludeComplexProperty(true);
			return DataEntitySerializer.serializerToString(operationResult, option);
		} else {
			throw new RuntimeException(pageId + FORM_VIEW_NOT_FIND);
		}
	}

	@Override
	public Map<String, Object> invokeOperationFromService(String pageId, String operation) {
		// Passing null variables runs the operation with default options.
		return invokeOperationFromService(pageId, operation, null);
	}

	/**
	 * 执行表单操作，variables 作为操作选项的变量传入
	 */
	@Override
	public Map<String, Object> invokeOperationFromService(String pageId, String operation, Map<String, String> variables) {
		// Each variable is copied into the OperateOption as a variable value. The reply holds the
		// view's actions under "actionResult" and the serialized result under "operationResult",
		// which is "" when the operation returned null.
		IFormView view = SessionManager.getCurrent().getView(pageId);
		if (view != null) {
			OperateOption operationOption = OperateOption.create();
			if(variables!=null&&variables.size()>0){
				Set<Map.Entry<String, String>> entrySet = variables.entrySet();
				for (Map.Entry<String, String> entry : entrySet) {
					operationOption.setVariableValue(entry.getKey(),entry.getValue());
				}
			}
			OperationResult operationResult = view.invokeOperation(operation,operationOption);
			Map<String, Object> ret = new HashMap<>();
			String resultStr = "";
			if (operationResult != null) {
				DataEntitySerializerOption option = new DataEntitySerializerOption();
				option.setIncludeComplexProperty(true);
				resultStr = DataEntitySerializer.serializerToString(operationResult, option);
			}
			ret.put("actionResult",view.getActionResult());
			ret.put("operationResult", resultStr);
			return ret;
		} else {
			throw new RuntimeException(pageId + FORM_VIEW_NOT_FIND);
		}
	}

	@Override
	public String createPage(String qingShowParameterString) {
		// Rebuilds a show parameter from the serialized Qing parameter and creates its config. The
		// config map carries the new page id, which is then looked up in the session.
		QingCachedFormParameter qingCachedormParameter = QingCachedFormParameter.deSerialize(qingShowParameterString);
		FormShowParameter listShowParameter = qingCachedormParameter.createFormShowParameter();
		Map<String, Object> items = FormConfigFactory.createConfig(listShowParameter);
		// A refused form is reported as a KDException carrying the cancel message.
		if (items.get(CANCEL) != null) {
			log.warn(items.toString());
			throw new KDException(BosErrorCode.methodInvocation, new Object[]{items.get(CANCEL_MESSAGE)});
		}
		String pageId = (String) items.get(PAGE_ID);
		IFormView formView = SessionManager.getCurrent().getView(pageId);
		IFormController srv = formView.getService(IFormController.class);
		
		try {
			// A blank control key restores the filter through the controller; otherwise the
			// control must implement IQingAnalysis and receives the serialized filter. Both paths
			// then load data.
			if (StringUtils.isBlank(qingCachedormParameter.getControlKey())) {
				// restore
				invokeMethod(formView, srv, "restoreQingQueryFilterParameter", new Object[] { qingCachedormParameter });
				srv.loadData();

			} else {
				Control ctrl = formView.getControl(qingCachedormParameter.getControlKey());
				if (!(ctrl instanceof IQingAnalysis)) {
					throw new KDException(BosErrorCode.beanNotOfRequiredType, new Object[] { SerializationUtils
							.toJsonString(CONTROL_WITH_KEY + qingCachedormParameter.getControlKey() + IS_NOT_INSTANCEOF_IQING_ANALYSIS) });
				}
				// restore
				((IQingAnalysis) ctrl).setFilterParameter((qingCachedormParameter.getSerializedFilterString()));
				srv.loadData();
			}

		} catch (Exception e) {
			log.error(e);
			// Every failure, including the control-type check above, is rethrown wrapped in a
			// methodInvocation KDException.
			throw new KDException(e, BosErrorCode.methodInvocation, new Object[] { e });
		} finally {
			srv.destory();
		}

		return pageId;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public String getQingQueryFilterParameter(String pageId, String controlKey) {
		IFormView formView = SessionManager.getCurrent().getView(pageId);
		IFormController srv = formView.getService(IFormController.class);
		try {
			// A blank control key returns the controller's value as a string, or "" when it is
			// null.
			if (StringUtils.isBlank(controlKey)) {
				Object returnValue = invokeMethod(formView, srv, "getQingQueryFilterParameter", new Object[] {});
				if (returnValue != null) {
					return returnValue.toString();
				}
				return "";
			}

			Control ctrl = formView.getControl(controlKey);
			if (ctrl instanceof IQingAnalysis) {
				// For a Qing control, the serialized filter and control key are packed into a
				// QingCachedFormParameter and serialized, the form createPage takes back.
				QingCachedFormParameter qingCachedFormParameter = formView.getFormShowParameter().createQingCachedFormParameter();
				qingCachedFormParameter.setSerializedFilterString(((IQingAnalysis) ctrl).getFilterParameter());
				qingCachedFormParameter.setControlKey(controlKey);
				return qingCachedFormParameter.serialize();
			}

			return SerializationUtils.toJsonString("Control with key " + controlKey + " is not instanceof IQingAnalysis");

		} catch (Exception e) {
			log.error(e.getMessage() + ",controlKey:" + controlKey, e);
			throw new KDException(e, BosErrorCode.methodInvocation, new Object[] { e });
		} finally {
			srv.destory();
		}

	}

	@Override
	public Object getListViewFilterParameter(String pageId) {
		IFormView formView = SessionManager.getCurrent().getView(pageId);
		IFormController srv = formView.getService(IFormController.class);
		try {
			// A null result becomes "", and exceptions are rethrown as methodInvocation
			// KDException.
			Object returnValue = invokeMethod(formView, srv, "getListViewFilterParameter", new Object[] {});
			if (returnValue == null) {
				return "";
			}
			return returnValue;
		} catch (Exception e) {
			throw new KDException(e, BosErrorCode.methodInvocation, new Object[] { e });
		} finally {
			srv.destory();
		}
	}

	@Override
	public Object getQingQueryContext(String pageId) {
		IFormView formView = SessionManager.getCurrent().getView(pageId);
		IFormController srv = formView.getService(IFormController.class);
		try {
			// Same pattern as getListViewFilterParameter: a null result becomes "", and failures
			// become KDException.
			Object returnValue = invokeMethod(formView, srv, "getQingQueryContext", new Object[] {});
			if (returnValue == null) {
				return "";
			}
			return returnValue;
		} catch (Exception e) {
			throw new KDException(e, BosErrorCode.methodInvocation, new Object[] { e });
		} finally {
			srv.destory();
		}
	}

	@Override
	public String getCustomCtlVersion(String schemaId) {
		// Returns the version of the ide_controlschema row with this schemaid, or null when there
		// is none.
		QFilter filter = new QFilter("schemaid", "=", schemaId);
		DynamicObject data = BusinessDataServiceHelper.loadSingle("ide_controlschema", "version", new QFilter[] {
				filter });
		if (data != null) {
			return data.getString("version");
		}
		return null;

	}

	@Override
	public List<Map<String, Object>> getAttachmentUrlsByPkId(String pkId) {
		// An empty pkId returns an empty list without querying; otherwise it returns the
		// attachments of the attachmentpanelap panel on that ide_controlschema record.
		if (StringUtils.isEmpty(pkId)) {
			return Collections.EMPTY_LIST;
		}
		return AttachmentServiceHelper.getAttachments("ide_controlschema", pkId, "attachmentpanelap");
	}

    public boolean checkGuestAccess(String formId) {
        // True only when the current user id is "-1" and the form entity's permission control type
        // enables anonymous-user control; everyone else gets false.
        if("-1".equalsIgnoreCase(RequestContext.get().getUserId())) {
            String entityTypeId = FormMetadataCache.getFormConfig(formId).getEntityTypeId();
            PermissionControlType permControlType = EntityMetadataCache.getPermissionControlType(entityTypeId);
            if (permControlType != null) {
                if (permControlType.isAnonymousUserControl()) {
                    return true;
                }
            }
        }
        return false;
        
    }

	// true表单关联的session一致
	private boolean checkPageSessionOwner(String pageId) {
		// Looks the view up without plugins. A page not found counts as owned (true); only a page
		// opened by a different global session returns false.
		SessionManager sm = SessionManager.getCurrent();
		IFormView formView = sm.getViewNoPlugin(pageId);
		if (formView != null) {
			String sessionId = formView.getFormShowParameter().getSessionId();
			if (!RequestContext.get().getGlobalSessionId().equals(sessionId)) {
				return false;
			}
		}
		return true;
	}

	private String showConfigErrMsg(String errorType,String msg) {
		// Builds one showErrMsg action with type 1, a localized title, the message as errorInfo,
		// and the given errorType.
		Map<String, Object> clientPageAction = new HashMap<>();
		Map<String, Object> clientActionParas = new HashMap<>();
		List<Object> paras = new ArrayList<>();
		clientPageAction.put("p", paras);
		clientPageAction.put("a", "showErrMsg");
		clientActionParas.put("type", 1);
		clientActionParas.put("errorTitle", ResManager.loadKDString("加载失败",
				"FormServiceImpl_9", BOS_MSERVICE_FORM, new Object[0]));
		clientActionParas.put("errorInfo", msg);
		clientActionParas.put("errorType", errorType);
		paras.add(clientActionParas);
		List<Object> acts = new ArrayList<>();
		acts.add(clientPageAction);
		return SerializationUtils.toJsonString(acts);
	}

	private void addCsrfTokenAction(String csrfToken, List<Object> actionResult) {
		// Unlike createAction, "p" holds the token itself rather than a list. Inserting at index 0
		// puts setCsrf ahead of every other action in the reply.
		if(StringUtils.isNotBlank(csrfToken)) {
			Map<String, Object> csrfMap = new HashMap<>();
			csrfMap.put("p",csrfToken);
			csrfMap.put("a","setCsrf");
			actionResult.add(0,csrfMap);
		}
		
	}

    private boolean isWebAction(Map<String, Object> actionParams) {
        // "web" must be a Boolean when present; a missing entry means not web.
        Object isWeb = actionParams.get("web");
        return isWeb != null && (boolean)isWeb;
    }
	
	
	
}
