/*
 * Mediates between client requests and one form view: it applies posted control, field and
 * child-form states, routes custom events, timers, confirmations, client-method results, close
 * callbacks and context-menu clicks to the view's plugins, loads initial data, and releases the
 * page. It also opens the designer, script debugger and script log for the current form after
 * checking permissions. A CSRF scheme stores tokens per page in a distributed cache. Per request,
 * checkCsrfToken records the submitted token and a need-update flag, and updateCsrfToken then
 * consumes that state to issue the next token. So the check must run before the update within the
 * same controller instance.
 */
package kd.bos.mvc.form;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.lang.reflect.Method;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import kd.bos.ai.AISystemTokenService;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.cache.TempFileCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlParameter;
import kd.bos.dbversion.IndustryVersionInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.DBVersion;
import kd.bos.entity.api.AICommandParameter;
import kd.bos.entity.cache.CacheKeyUtil;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.plugin.Plugin;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.ClientCallbackListener;
import kd.bos.form.ClientMethodResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.CloseCallBackWraper;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.ICloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.aicommand.AICommandFactory;
import kd.bos.form.control.Control;
import kd.bos.form.events.BeforeFieldPostBackEvent;
import kd.bos.form.events.ClientCallBackEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.TimerElapsedArgs;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.form.operate.MutexHelper;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.FormConfigFactory;
import kd.bos.mvc.SessionManager;
import kd.bos.mvc.cache.PageCache;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.qing.IQingControl;
import kd.bos.script.debug.DebugConfig;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.dbversion.IndustryVersionServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.servicehelper.user.UserConfigServiceHelper;
import kd.bos.session.SystemPropertyUtils;
import kd.bos.url.UrlService;
import kd.bos.util.ConfigurationChangeListener;
import kd.bos.util.ConfigurationUtil;
import kd.bos.utils.DBDateUtil;

import org.apache.commons.beanutils.MethodUtils;
import org.apache.log4j.Logger;

public class FormController implements IFormController {
	private static final String BOS_FORM_MVC = "bos-form-mvc";
	private static final String SUBSYSID = "subsysid";
	private static final String MODELTYPE = "modeltype";
    private static Logger log = Logger.getLogger(FormController.class);
	private static final String CSRFTOKEN_ = "_csrftoken_";
	private static final String LASTCSRFTOKEN_ = "_lastcsrftoken_";
	// 重点页面不参与校验
	private static final String[] csrfExceptionalFormId = { "bos_devportal_bizpagelist", "bos_devportal_bizapplist",
			"bos_devp_kde" };
	/**
	 * The window this controller drives; every lookup of services, controls, page id and show
	 * parameter goes through it.
	 */
	protected IFormView view;
	/**
	 * Set by registerListener so that plugin listeners are registered at most once per controller.
	 */
	protected boolean bRegListner = false;

	/**
	 * Token submitted with the current request, recorded by checkCsrfToken and read later by
	 * updateCsrfToken; it stays unset when the check returns before recording it.
	 */
	private String questCsrfToken;

	/**
	 * Tells updateCsrfToken to issue a new token; set by checkCsrfToken or, on first load, by
	 * createCsrfToken.
	 */
	private boolean needUpdateCsrfToken;

	private static final String NUMBER = "number";

	/**
	 * Distributed cache that holds both CSRF token lists; the cache helpers re-create it lazily if
	 * it is null.
	 */
	DistributeSessionlessCache redisCache;

	/**
	 * Global CSRF switch, shared by all instances and refreshed by the configuration listener in
	 * the static block.
	 */
	private static boolean needCheckCsrf = false;

	/**
	 * Milliseconds a recently accepted token stays valid, and also the expiry used for the
	 * accepted-token cache entry.
	 */
	private static int checkCsrfTimeout = 10000;

	private static String need_check_csrf = "is_need_check_csrf_page";

	private static String need_check_csrf_timeout = "is_need_check_csrf_page_timeout";

	private static String need_check_csrf_log = "is_need_check_csrf_page_debuglog";

	static {
		// Both switches are read from system properties when the class loads and re-read whenever
		// the configuration system reports a change to the same key, so they can be toggled
		// without a restart.
		needCheckCsrf = Boolean.parseBoolean(System.getProperty(need_check_csrf, "false"));
		ConfigurationUtil.observeChange(need_check_csrf, new ConfigurationChangeListener() {
			@Override
			public void onChange(Object key, Object newValue) {
				needCheckCsrf = Boolean.parseBoolean(System.getProperty(need_check_csrf));
			}
		});
		// A missing property gives the 10000 ms default, which is ten seconds of validity for a
		// recently accepted token.
		checkCsrfTimeout = Integer.parseInt(System.getProperty(need_check_csrf_timeout, "10000"));
		ConfigurationUtil.observeChange(need_check_csrf_timeout, new ConfigurationChangeListener() {
			@Override
			public void onChange(Object key, Object newValue) {
				checkCsrfTimeout = Integer.parseInt(System.getProperty(need_check_csrf_timeout));
			}
		});
	}

	public static boolean isNeedCheckCsrf() {
		return needCheckCsrf;
	}

	public static int getCheckCsrfTimeout() {
		return checkCsrfTimeout;
	}

	/**
	 * 窗口控制器
	 * 
	 * @param view
	 *            与控制苏相关的表单窗口
	 */
	public FormController(IFormView view) {
		// The distributed cache is fetched here, and the CSRF helpers fetch it again if it is ever
		// null.
		this.view = view;
		redisCache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache();
	}

	/**
	 * 获取对应窗口数据层
	 * 
	 * @return 窗口数据层对象
	 */
	private IDataModel getModel() {
		return view.getService(IDataModel.class);
	}

	/**
	 * 获取插件事件管理代理
	 * 
	 * @return 插件代理对象
	 */
	protected FormViewPluginProxy getPluginProxy() {
		return view.getService(FormViewPluginProxy.class);
	}
		
	//拿ai的token
	public void getAIAccessToken(Boolean regen){
		// Only asks the client to store a token when the AI server, app id and private key public
		// parameters are all non-blank; otherwise the user gets a message and no action is sent.
		// regen is passed straight to the token service.
		IClientViewProxy proxy = view.getService(IClientViewProxy.class);
		String aiServer = AISystemTokenService.getPublicParameter("aiserver");
		//判断公参是否配置完善
		String appId = AISystemTokenService.getPublicParameter("aiappid");
        String privateKey = AISystemTokenService.getPublicParameter("aiprivatekey");
		if(StringUtils.isBlank(aiServer) || StringUtils.isBlank(appId) || StringUtils.isBlank(privateKey)){
			this.getView().showMessage(
					ResManager.loadKDString("ai 平台对应参数未配置", "AISystemTokenService_1",
							"bos-business-dao", new Object[0]));
			return;
		}
		proxy.addAction("setAIToken",AISystemTokenService.getToken(regen));
	}

	/*
	 * （非 Javadoc）
	 * 
	 * @see kd.bos.mvc.form.IFormController#postData(java.util.List)
	 */
	@Override
	public void postData(List<Map<String, Object>> postDatas) {
		// Positional payload: entry 0 holds control states, entry 1 a list of field states, entry
		// 2 child-form states keyed by page id. Later entries are applied only when the earlier
		// ones exist, and a null or empty list does nothing.
		if (postDatas == null)
			return;
		if (postDatas.size() > 0) {
			
			Map<String, Object> controlStates = postDatas.get(0);
			postControlState(controlStates);
			if (postDatas.size() > 1) {
				List<Map<String, Object>> fieldStates = (List<Map<String, Object>>) postDatas.get(1);
				postFieldState(fieldStates);
				if (postDatas.size() > 2) {
					Map<String, Object> childFormStates=  postDatas.get(2);
					postChildFormSate(childFormStates);
				}
			}
		}
	}
	
	//服务端执行AI Command
	public void executeAICommand(Map<String, Object> aicmd) {
		// Requires a non-blank "action" and a non-null "parameters" map; otherwise it shows an
		// error notification. Valid commands are wrapped in an AICommandParameter and run by the
		// invoker the factory picks for the action name.
		String actionName = (String) aicmd.get("action");
		Map<String, Object> parameter = (Map<String, Object>) aicmd.get("parameters");
		if ((!StringUtils.isNotBlank(actionName) || parameter == null)) {
			view.showErrorNotification(ResManager.loadKDString("AI命令参数有误！", "FormController_0", BOS_FORM_MVC, new Object[0]));
			return;
		}
		AICommandParameter aiParameter = new AICommandParameter();
		aiParameter.setPara(parameter);
		AICommandFactory.createCmdInvoker(actionName,aiParameter,view).invoke();
	}
	
	private void postChildFormSate(Map<String, Object> childFormStates){
		// Each child page is forwarded to the service app that owns it through the remote
		// FormService call; pages whose show parameter is no longer in the session are skipped.
		if (childFormStates==null||  childFormStates.size()==0){
			return;
		}
		for (Entry<String, Object> childFormState:childFormStates.entrySet()){
			String pageId=childFormState.getKey();
			FormShowParameter showParameter = SessionManager.getCurrent().getFormShowParameter(pageId);
			if (showParameter==null){
				continue;
			}
			List<Map<String, Object>> postDatas= (List<Map<String, Object>>) childFormState.getValue();
			DispatchServiceHelper.invokeBOSService(showParameter.getServiceAppId(), "FormService","postChildFormStates", new Object[] {pageId,postDatas});
		}
	}
	/***
	 * 设置控件状态
	 * 
	 * @param controlStates
	 *            控件状态集合
	 */
	private void postControlState(Map<String, Object> controlStates) {
		// Each entry maps a control key to its raw client value. The CSRF token entry and keys
		// with no matching control are skipped, and every other value is decoded by its control
		// before being posted back.
		if (controlStates == null)
			return;
		if (controlStates.size() == 0) {
			return;
		}
		for (Entry<String, Object> postData : controlStates.entrySet()) {
			Control control = view.getControl(postData.getKey());
			if(postData.getKey().equals(CSRFTOKEN_)){
				continue;
			}
			if(control == null){
				continue;
			}
			Object value = control.decode(postData.getValue());
			view.getControl(postData.getKey()).postBack(value);

		}
	}

	/**
	 * 设置字段状态
	 * 
	 * @param fieldStates
	 *            字段状态集合
	 */
	private void postFieldState(List<Map<String, Object>> fieldStates) {
		// Each field state uses short keys: "k" is the field key, "r" the row index (default 0),
		// "v" the value, and "pr" the parent row (default -1). Plugins see a
		// BeforeFieldPostBackEvent first and can cancel the post-back of that single field.
		for (int i = 0; i < fieldStates.size(); i++) {
			Map<String, Object> fieldState = fieldStates.get(i);
			String key = (String) fieldState.get("k");
			Object rowKey = fieldState.get("r");
			int rowIndex = 0;
			if(rowKey!=null && StringUtils.isNotEmpty(rowKey.toString())){
				rowIndex=(Integer) rowKey;
			}
			Object value = fieldState.get("v");
			if (key != null) {
				FieldEdit edit = getFieldEdit(key,rowIndex);
				if(edit!=null){
					value = trim(edit, value);
					Object parentRow = fieldState.get("pr");
					int pRow = parentRow == null ? -1 : (int) parentRow;
					BeforeFieldPostBackEvent e = new BeforeFieldPostBackEvent(edit, value, rowIndex, pRow);
					getPluginProxy().fireBeforeFieldPostBack(e);
					if (!e.isCancel()) {
						// 调用posBackd方法使对应值回传
						edit.postBack(value, rowIndex, pRow);
					}
				}
			}
		}
	}

	/**
	 * 字段值去首尾空格
	 * 
	 * @param edit
	 *            字段对象
	 * @param value
	 *            字段值
	 */
	private Object trim(FieldEdit edit, Object value) {
		// Only TextEdit values are trimmed. For a map value, each String entry is trimmed in place
		// and the same map is returned, so " ab " becomes "ab". Null and other types pass through
		// unchanged.
		if (edit instanceof TextEdit) {
			if (value == null)
				return null;
			if (value instanceof Map) {
				Map<String, Object> map = (Map<String, Object>) value;
				Iterator<Entry<String, Object>> iterator = map.entrySet().iterator();
				while (iterator.hasNext()) {
					Entry<String, Object> entry = iterator.next();
					if (entry.getValue() instanceof String) {
						map.put(entry.getKey(), entry.getValue() == null ? null : entry.getValue().toString().trim());
					}
				}
				return map;
			} else if (value instanceof String) {
				return value.toString().trim();
			} else {
				return value;
			}
		} else {
			return value;
		}
	}

	/**
	 * 获取字段对象
	 * 
	 * @param key
	 *            字段标识
	 * @param rowIndex
	 *            所在行号
	 * @return
	 */
	protected FieldEdit getFieldEdit(String key, int rowIndex) {
		// rowIndex is ignored here; the method is protected so subclasses can resolve controls
		// that depend on the row.
		return view.getControl(key);
	}

	/**
	 * 客户端回调函数
	 * 
	 * @param name
	 *            回调函数名
	 */
	public void clientCallBack(String name) {

		// Relays a named client-side callback to every form plugin through the plugin proxy.
		ClientCallBackEvent e = new ClientCallBackEvent(getView(), name);

		getPluginProxy().fireClientCallBack(e);
	}

	/**
	 * 加载窗口数据
	 */
	@Override
	public void loadData() {
		// beginInit and endInit bracket creation of the new data and the first view refresh. The
		// model is cast to FormDataModel, so this controller expects that concrete model type.
		IDataModel model = getModel();
		model.beginInit();
		createModelData(model);
		((FormDataModel) model).setCacheExpireAfter(true);
		view.updateView();
		model.endInit();

		// 首页下发版本信息及定时间隔
		if (getView().getPageId().equals(getView().getFormShowParameter().getRootPageId())&&
				RequestContext.get().getDebugInfo() == null) {
			// Home-page setup runs only on the root page and only when the request carries no
			// debug info. It sends the product version string and the polling interval to the
			// client.
			final String key = "bos.form.interval.time";
			String value = System.getProperty(key);
			if (value == null || value.isEmpty()) {
				// The default "00" parses to an interval of 0.0, while any unparseable configured
				// text falls back to 60.0.
				value = "00";
				log.info("Form service's " + key + " is not configured at zookeeper. Use the default value " + value);
			}
			double intervalTime;
			try {
				intervalTime = Double.parseDouble(value);
			} catch (NumberFormatException e) {
				intervalTime = 60.0;
			}

			IndustryVersionInfo bosVersion = IndustryVersionServiceHelper.getVersion("cosmic_bos", "kingdee");
			IndustryVersionInfo bizVersion = IndustryVersionServiceHelper.getVersion("cosmic_biz", "kingdee");

			String dbVer = "";
			String bosVer = "BOS_V";
			String bizVer = "BIZ_V";
			// 这里要处理一下，如果version表是空的。需要按照DB版本走
			if (bosVersion == null && bizVersion == null) {
				dbVer = DBVersion.getVer();
				bosVer += dbVer;
				bizVer += dbVer;
			} else {
				// When only one version record exists, it fills both labels. For example, with
				// only the business version "5" present, both become "BOS_V5" and "BIZ_V5".
				bosVer += (bosVersion == null ? bizVersion.getVersion() : bosVersion.getVersion());
				bizVer += (bizVersion == null ? bosVersion.getVersion() : bizVersion.getVersion());
			}

			final Map<String, Object> config = new HashMap<>();
			config.put("pv", String.format("%s,%s", bosVer, bizVer));
			getView().getService(IClientViewProxy.class).addAction("setHomeConfig", config);
			getView().getService(IClientViewProxy.class).addAction("setInterval", intervalTime);
		}

		// Marks that a CSRF token must be issued on this first response, unless the form is on the
		// exempt list.
		createCsrfToken();
	}

	/**
	 * 自定义事件
	 * 
	 * @param key
	 *            控件标识
	 * @param eventName
	 *            事件名
	 * @param eventArgs
	 *            事件参数
	 */
	public void customEvent(String key, String eventName, String eventArgs) {
		// The upload-result check only adds an error notification; the event is still dispatched
		// to plugins below. Events whose name starts with QING_ANALYSIS go to the analysis control
		// instead of the plugins.
		if("uploadResultOfCommon".equals(eventName)){
			JSONObject resultMap=(JSONObject)JSON.parse(eventArgs);
			if(resultMap != null && "error".equals(resultMap.get("status")) && (resultMap.get("description") instanceof String)){
				getView().showErrorNotification((String)resultMap.get("description"));
			}
		}
		if (eventName.startsWith("QING_ANALYSIS")) {
			invokeQingCustomEvent(key, eventName, eventArgs);
		} else {
			getPluginProxy().fireCustomEvent(new CustomEventArgs(getView(), key, eventName, eventArgs));
		}
	}

	/**
	 * Same event as the String overload, but the argument object is serialised to JSON first, and
	 * it goes straight to plugins with no upload or analysis handling.
	 */
	public void customEvent(String key, String eventName, Object eventArgs) {
		getPluginProxy().fireCustomEvent(new CustomEventArgs(getView(), key, eventName, SerializationUtils.toJsonString(eventArgs)));
	}
	
	/**
	 * 轻分析活动页面计算值获取
	 * 
	 * @param key
	 * @param eventName
	 * @param eventArgs
	 */
	private void invokeQingCustomEvent(String key, String eventName, String eventArgs) {
		// eventArgs is a JSON object with methodName and methodParams. The "qingview" control is
		// preferred over "qinganalysisap". With neither present, plugins receive a custom event
		// named after the method. Any failure, including a rejected method name, is rethrown as a
		// KDException.
		Object qinganalysisap = getView().getControl("qinganalysisap");
		Object qingView = getView().getControl("qingview");
		JSONObject jsonObject = JSONObject.parseObject(eventArgs);
		String methodName = jsonObject.getString("methodName");
		String methodParams = jsonObject.getString("methodParams");
		try {
			if (qingView != null) {
				MethodUtils.invokeMethod(qingControl(qingView, methodName), methodName, methodParams);
			} else if (qinganalysisap != null) {
				MethodUtils.invokeMethod(qingControl(qinganalysisap, methodName), methodName, methodParams);
			} else {
				this.getPluginProxy().fireCustomEvent(new CustomEventArgs(getView(), key, methodName, methodParams));
			}
		} catch (Throwable e) {
			throw new KDException(e, BosErrorCode.methodInvocation, e.getMessage());
		}
	}

	/**
	 * 轻分析页面只可调用宿主控件的IQingControl方法
	 */
	private static Object qingControl(Object control, String methodName) throws NoSuchMethodException {
		// Returns the control only when it implements IQingControl and the requested name matches
		// one of that interface's public methods, so reflective calls are limited to interface
		// method names. Any other name raises NoSuchMethodException.
		for (Method method : IQingControl.class.getMethods()) {
			if (control instanceof IQingControl && method.getName().equals(methodName)) {
				return control;
			}
		}
		throw new NoSuchMethodException(methodName);
	}

	/**
	 * 计数器消息处理函数
	 */
	public void timerElapsed() {
		// The timer first fires on this view, then on every page registered as a timer listener
		// under the same root page. Pages whose view can no longer be found are skipped, and each
		// found view is passed to sendFormAction after its plugins run.
		getPluginProxy().fireTimerElapsed(new TimerElapsedArgs(getView()));

		List<String> pages = SessionManager.getCurrent().getTimerElapsedListener(getView().getFormShowParameter().getRootPageId());
		for (String pageId : pages) {
			IFormView view = getView().getView(pageId);
			if (view != null) {
				FormViewPluginProxy proxy = view.getService(FormViewPluginProxy.class);
				proxy.fireTimerElapsed(new TimerElapsedArgs(view));
				getView().sendFormAction(view);
			}
		}
	}

	/**
	 * 确认框支持异步确认回调
	 */
	public void afterConfirm(String callBackId, int returnOption,String customVaule) {
		// The listener was cached as JSON under "ConfirmCallBackListener." plus the callback id;
		// if nothing is cached under that key, the confirmation is ignored.
		IPageCache cache = view.getService(IPageCache.class);
		if (cache.get("ConfirmCallBackListener."+callBackId) != null) {
			ConfirmCallBackListener confirmCallBackListener = SerializationUtils
					.fromJsonString(cache.get("ConfirmCallBackListener."+callBackId),ConfirmCallBackListener.class);
			MessageBoxClosedEvent messageBoxClosedEvent = new MessageBoxClosedEvent(view, callBackId,returnOption ,customVaule);
			confirmCallBackListener.confirmCallBack(messageBoxClosedEvent);
		}
	}
	
	/**
	 * The result map must carry a "success" entry and may carry a "result" map. The matching
	 * listener is cached as JSON under the bare callback id and is rebound to this view before
	 * finish is called.
	 */
	public void afterCallClientMethod(String callBackId, Map<String,Object> result) {
		ClientMethodResult ret=new ClientMethodResult(Boolean.valueOf(result.get("success").toString()),
				(Map<String, Object>) result.get("result"));
		IPageCache cache = view.getService(IPageCache.class);
		String josnListener = cache.get(callBackId);
		ClientCallbackListener listener=SerializationUtils.fromJsonString(josnListener, ClientCallbackListener.class);
		listener.setView(getView());
		listener.finish(ret);
	}
	
	/**
	 * 关闭
	 */
	public void close() {
		view.close();
		log.info("-----------FormController关闭的view= "+view.getPageId());
	}

	/**
	 * 释放
	 */
	public void release(Map<String, Object> setting) {
		// Order matters: the data mutex and user settings are handled first, then plugins are
		// destroyed, then the view and the session entry. The page cache is taken before the view
		// is released because it is still read below for temporary attachments, and it is released
		// last.
		releaseDataMutex();
		saveSetting(setting);
		// 此处增加view的销毁方法
		destory();
		IPageCache pageCache = getView().getService(IPageCache.class);
		// 增加fullview的释放
		((FormView) view).release();
		// 此处为防止view的引用关系还没有释放，所以将释放逻辑放到最后
		SessionManager.getCurrent().clearPageSession(view.getFormShowParameter().getRootPageId(), view.getPageId());
		// 增加对附件队列中文件的清理。当取消上传时，而文件已经分块，临时文件就不会被回收。
		String tampAttCache = pageCache.get("TampAttCache"+view.getPageId());
		// Temporary upload files listed under the attachment panel are removed from the temp file
		// cache by URL; entries with a blank URL are left alone.
		if (StringUtils.isNotBlank(tampAttCache)) {
			TempFileCache tempFileCache = CacheFactory.getCommonCacheFactory().getTempFileCache();
			Map tampAttCacheInfo = SerializationUtils.fromJsonString(tampAttCache, Map.class);
			List attachmentpanel =(List) tampAttCacheInfo.get("attachmentpanel");
			Object url = "";
			if(attachmentpanel!=null){
				for(Object attinfo :attachmentpanel){
					url = ((Map)attinfo).get("url");
					if(StringUtils.isNotBlank(url)){
						// 是否有窗口还在引用这个文件？最好增加个引用计数
						tempFileCache.remove(url.toString());
					}
				}
			}
		}
		((PageCache) pageCache).release();
	}

	/**
	 * 保存设置
	 * 
	 * @param setting
	 *            设置对象
	 */
	public void saveSetting(Map<String, Object> setting) {
		// Null or empty settings are not written. Otherwise they are stored as JSON for the
		// current user under the form's setting key.
		if (setting != null && setting.size() > 0) {
			UserConfigServiceHelper.setSetting(Long.parseLong(RequestContext.get().getUserId()), getSettingKey(),
					SerializationUtils.toJsonString(setting));
		}
	}

	/*
	 * （非 Javadoc）
	 * 
	 * @see kd.bos.mvc.form.IFormController#releaseDataMutex()
	 */
	public void releaseDataMutex() {
		MutexHelper.release(getView());
	}

	/**
	 * 获取设置的key
	 * 
	 * @return 获取关键字key
	 */
	protected String getSettingKey() {
		// The key comes from the show parameter, so it is the one used by both saveSetting and
		// anything that reads these settings back.
		return getView().getFormShowParameter().getSettingKey();
	}

	/**
	 * 初始化数据（无状态情况下）
	 * 
	 * @param model 数据层对象
	 */
	protected void createModelData(IDataModel model) {
		// Stateless default that always creates a fresh record; subclasses override it to load
		// data differently.
		model.createNewData();
	}

	private void autoAddNewEntry(String entryKey) {

	}

	@SuppressWarnings("unchecked")
	public void showDesigner(String formId) {

		// Without designer permission, only a message is shown and no query runs.
		if(!checDesignerPermission()){
			getView().showMessage(ResManager.loadKDString("没有设计器权限，请添加权限后再试。", "FormController_1", BOS_FORM_MVC,new Object[0]));
			return;
		}

		FormShowParameter parameter = new FormShowParameter();
		SqlParameter[] params = new SqlParameter[2];
		params[0] = new SqlParameter(":FLOCALEID", Types.VARCHAR, "zh_CN");
		params[1] = new SqlParameter(":FNumber", Types.VARCHAR, formId);



		// The two positional placeholders are bound in order: the locale (fixed to zh_CN) and then
		// the form number. So the name comes from the Chinese localisation row.
		String sql = "select a.FID, b.FNumber,a.FNAME, b.FMODELTYPE,b.FEntityId,c.FNUMBER,c.fid subsysid,b.FInheritPath from T_META_FORMDESIGN_L a inner join T_META_FORMDESIGN b on a.FID = b.FID "
				+ " left join t_bas_subsystem c on b.FSUBSYSID=c.FID where FLOCALEID = ? and b.FNumber=?";

		List<Map<String, Object>> formList;
		try {
			formList = DB.query(DBRoute.meta, sql, params, rs -> {

				List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
				try {
					while (rs.next()) {
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("id", rs.getString(1));
						map.put(NUMBER, rs.getString(2));
						map.put("name", rs.getString(3));

						String modelType=rs.getString(4);
						map.put("modelType", modelType);

						map.put("entityid", rs.getString(5));
						map.put("subsystem", rs.getString(6));

						map.put(SUBSYSID, rs.getString(7));
						map.put("inheritpath", rs.getString(8));

						// Model types beginning with "Mob" are flagged as non-PC; every other type
						// counts as PC.
						if(modelType.startsWith("Mob")){
							map.put("isPC", false);
						}else{
							map.put("isPC", true);
						}

						list.add(map);
					}
					return list;
				} catch (SQLException e1) {
					throw new KDException(e1, BosErrorCode.sQL,
							String.format("Error:%s", e1.getMessage()));
				}

			});
		}catch (Exception e) {
			String msg = String.format("error:%s;  sql:%s", e.getMessage(), sql);
			throw new KDException(e, BosErrorCode.sQL, msg);
		}
		// Only the first matching row is used; when the form number matches nothing, the designer
		// is simply not opened.
		if (formList.size() > 0) {
			Map<String, Object> para = formList.get(0);
			parameter.setFormId("ide_formdesigner");
			parameter.setCustomParam("id", para.get("id"));
			parameter.setCustomParam(NUMBER, para.get(NUMBER));
			parameter.setCustomParam(SUBSYSID, para.get(SUBSYSID));
			parameter.setCustomParam("subFnumber", para.get("subsystem"));
			parameter.setClientParam(MODELTYPE, para.get("modelType"));
			parameter.setClientParam("modelver", "");
			parameter.getOpenStyle().setShowType(ShowType.NewWindow);
			view.showForm(parameter);
		}

	}

	public void showKDebugger(String pageId) {
		// 判断脚本调试开关是否开启
		boolean debugMode = DebugConfig.isDebugEnabled();
		// Script debugging needs both the global debug switch and the current user's access to the
		// devportal application; either failing only shows a message.
		if (!debugMode) {
			getView().showMessage(
					ResManager.loadKDString("系统默认禁用脚本调试", "FormController_2", BOS_FORM_MVC, new Object[0]));
			return;
		}

		if(!PermissionServiceHelper.checkUserBizApp(RequestContext.get().getCurrUserId(), AppMetadataCache.getAppInfo("devportal").getId())){
			getView().showMessage(ResManager.loadKDString("无开发平台应用权限。", "FormController_5", BOS_FORM_MVC,new Object[0]));
			return;
		}

		PageCache pageCache = new PageCache(pageId);
		String formId = null;
		// For a list view, the debugger targets the list's bill form. Both branches build a
		// new-window show parameter, store its generated config in a fresh page cache, and replace
		// pageId with that new page's id, which the debug URL then uses.
		if (view instanceof ListView) {
			formId = ((ListView) view).getBillFormId();

			ListShowParameter parameter = new ListShowParameter();
			parameter.getOpenStyle().setShowType(ShowType.NewWindow);
			parameter.setBillFormId(formId);
			pageCache = new PageCache(parameter.getPageId());
			Map<String, Object> config = FormConfigFactory.createConfig(parameter);
			pageCache.put("formconfig", SerializationUtils.toJsonString(config));
			pageId = parameter.getPageId();
		} else {
			formId = view.getFormShowParameter().getFormId();
			FormShowParameter parameter = new FormShowParameter();
			parameter.getOpenStyle().setShowType(ShowType.NewWindow);
			parameter.setFormId(formId);
			pageCache = new PageCache(parameter.getPageId());
			Map<String, Object> config = FormConfigFactory.createConfig(parameter);
			pageCache.put("formconfig", SerializationUtils.toJsonString(config));
			pageId = parameter.getPageId();
		}


		// The model type is looked up by form number in the form metadata, and report models are
		// refused.
		String modelType = BusinessDataServiceHelper.loadSingle("bos_formmeta", MODELTYPE, new QFilter[]{new QFilter(NUMBER, "=", formId)}).getString(MODELTYPE);
		if("ReportFormModel".equals(modelType)){
			getView().showMessage(
				ResManager.loadKDString("报表不允许进行脚本调试！", "FormController_4", BOS_FORM_MVC, new Object[0]));
		return;
		}

		List<Plugin> plugins = view.getFormShowParameter().getFormConfig().getPlugins();

		String contxtPath = UrlService.getDomainContextUrl();
		// The debug page opens as soon as the first plugin of type 1 is found; if there is none,
		// the user is told debugging is unnecessary.
		for (Plugin plugin : plugins) {
			// 类型1为脚本插件
			if (1 == plugin.getType()) {
				String url = contxtPath + "/devtools/debug-page/?pageId=" + pageId;
				this.view.openUrl(url);
				return;
			}
		}

		getView().showMessage(ResManager.loadKDString("该表单页面没有脚本插件，无需进行脚本调试！", "FormController_3", BOS_FORM_MVC, new Object[0]));
		return;
	
	}


	public void showScriptOperateLog(String pageId) {
		// The log list is filtered by the global session id only and opens as an 850 by 480 pixel
		// modal.
		String sessionId = RequestContext.get().getGlobalSessionId();
		//TODO: 问题： 对于报表，注册表单，表单可能有多个页面调用AJAX的情况，不能仅按会话过滤
		
		ListShowParameter parameter = new ListShowParameter();
		parameter.setBillFormId("bos_devp_scriptoperatelog");
		ListFilterParameter filterParameter = new ListFilterParameter();
		QFilter qFilter = new QFilter("sessionid", "=", sessionId);
		filterParameter.setFilter(qFilter );
		parameter.setListFilterParameter(filterParameter );

		StyleCss sc = new StyleCss();
		sc.setHeight("480px");
		sc.setWidth("850px");
		parameter.getOpenStyle().setInlineStyleCss(sc);
		parameter.getOpenStyle().setShowType(ShowType.Modal);

		getView().showForm(parameter);
	}

	//判断是否有设计器权限，无权限直接提示无权限
	private static boolean checDesignerPermission(){

		// The check passes only when the permission service returns exactly 1 for the fixed entity
		// and permission item.
		long userId = Long.parseLong(RequestContext.get().getUserId());

		int flag = PermissionServiceHelper.checkFunctionPermission(userId,0l,"bos_devportal_bizapplist","4715a0df000000ac");
		return flag == 1;
	}

	@Override
	public void formClosedCallBack(IFormView source) {
		// Unwraps the callback details that the closing FormView holds and handles them like a
		// direct call.
		formClosedCallBack(((FormView) source).getCloseCallBackWraper());
	}

	/**
	 * 窗口关闭回调函数
	 * 
	 * @param closeCallBackWraper
	 *            回调包装类
	 */
	@Override
	public void formClosedCallBack(CloseCallBackWraper closeCallBackWraper) {
		// The handler is resolved first as an existing plugin of the named class, otherwise as a
		// new instance. A non-blank control key wins, and then only controls implementing
		// ICloseCallBack are called. Otherwise a plugin target is dispatched through the proxy,
		// and any other instance is called directly. If no class name and no control key are set,
		// nothing is invoked.
		Object ret = closeCallBackWraper.getReturnData();
		CloseCallBack closeCallBack = closeCallBackWraper.getCloseCallBack();
		Object o = null;
		if (closeCallBack.getClassName() != null) {

			o = getPluginProxy().getPlugin(closeCallBack.getClassName());
			if (o == null) {
				o = (ICloseCallBack) TypesContainer.createInstance(closeCallBack.getClassName());
			}
		}
		if (StringUtils.isNotBlank(closeCallBack.getControlKey())) {
			Control ctl = view.getControl(closeCallBack.getControlKey());
			if (ctl instanceof ICloseCallBack) {
				// Plugin listeners are registered, at most once, before the control handles the
				// callback.
				registerListener();
				ClosedCallBackEvent callBackArgs = new ClosedCallBackEvent(this, closeCallBack.getActionId(), ret);
				callBackArgs.setView(getView());
				((ICloseCallBack) ctl).closedCallBack(callBackArgs);
			}
		} else if ((o instanceof IFormPlugin)) {
			getPluginProxy().fireClosedCallBack(closeCallBack, ret);
		} else {
			ClosedCallBackEvent callBackArgs = new ClosedCallBackEvent(this, closeCallBack.getActionId(), ret);
			callBackArgs.setView(getView());
			if (o != null) {
				((ICloseCallBack) o).closedCallBack(callBackArgs);
			}
		}
	}

	@Override
	public void updateValue() {

	}

	@Override
	public void showSelectPicWindow() {

	}

	@Override
	public void contextMenuClick(String source, String itemKey) {
		// A "menu" item key with exactly one dot runs the operation named after it, so "a.b"
		// invokes "b". Every other key, and every non-menu source, goes to plugins.
		if ("menu".equals(source)) {
			String[] items = itemKey.split("\\.");
			if (items.length == 2) {
				view.invokeOperation(items[1]);
			} else {
				getPluginProxy().fireContextMenuClick(source, itemKey);
			}
		} else {
			getPluginProxy().fireContextMenuClick(source, itemKey);
		}
	}
	
	/* (non-Javadoc)
	 * @see kd.bos.mvc.form.IFormController#destory()
	 */
	@Override
	public void destory() {
		// Plugins are told first, then the form config is destroyed and the view is flagged as
		// destroyed; release calls this before releasing the view itself.
		FormViewPluginProxy pluginProxy = getPluginProxy();
		if(pluginProxy != null){
			pluginProxy.fireDestory();
		}
		getView().getFormShowParameter().getFormConfig().destory();
		((FormView) getView()).setDestory(true);

	}

	public IFormView getView() {
		return view;
	}

	@Override
	public void registerListener() {
		// The flag guards against firing the register-listener event more than once on the same
		// controller.
		if (!this.bRegListner) {
			this.getPluginProxy().fireRegisterListener(new EventObject(getView()));
			this.bRegListner = true;
		}

	}

	/* (non-Javadoc)
	 * @see kd.bos.mvc.form.IFormController#checkCsrfToken()
	 */
	@Override
	public void checkCsrfToken(String csrftoken) {

		// 判断是否需要校验
		if (!needCheckCsrf()) {
			// Exempt forms and a disabled global switch skip validation entirely.
			return;
		}
		// 获取缓存中上一次的token
		String cacheLastCsrfToken = getCsrfCache(LASTCSRFTOKEN_);

		// With no issued-token list yet, such as on a page's first request, any token is accepted.
		if (StringUtils.isBlank(cacheLastCsrfToken)) {
			return;
		}
		// 请求中的token
		questCsrfToken = csrftoken;
		// 需要更新token
		needUpdateCsrfToken = true;

		// 缓存中的上一次token与请求一致，不需要校验
		Map<String, String> lastCsrfTokenMap = parseCsrfTokenTime(cacheLastCsrfToken);

		// Each cache value is a comma-separated list of token:milliseconds pairs. Recently
		// accepted tokens are still valid for the timeout. For example, with a timeout of 10000, a
		// token stamped at 40000 passes at 49000 but fails at 50000.
		if (lastCsrfTokenMap.containsKey(csrftoken)) {
			return;
		}

		// 获取缓存中保存的所有token
		String cacheCsrfToken = getCsrfCache(CSRFTOKEN_);
		// 解析成csrftoken时间键值对
		Map<String, String> csrfTokenMap = parseCsrfTokenTime(cacheCsrfToken);
		// 当前系统时间
		Long systime = getSysTimeMillis();
		// 判断token是否在有效时间内
		String intervalTime = csrfTokenMap.get(csrftoken);
		if (StringUtils.isNotBlank(intervalTime)
				&& systime - Long.parseLong(intervalTime) < getCheckCsrfTimeout()) {
			return;
		}

		// 不满足需要记录日志
		if (needCsrfLog()) {
			try {
				// The logged time is the stamp of the last issued token minus the stamp of the
				// last accepted token, taken from the final pair of each list. Errors while
				// building the log are ignored so that they cannot mask the failure itself.
				String lastTime = "0";
				if (StringUtils.isNotBlank(cacheLastCsrfToken)) {
					String csrfTimeTokens[] = cacheLastCsrfToken.split(",");
					lastTime = csrfTimeTokens[csrfTimeTokens.length - 1].split(":")[1];
				}

				String cacheTokenTime = "0";
				if (StringUtils.isNotBlank(cacheCsrfToken)) {
					String csrfTimeTokens[] = cacheCsrfToken.split(",");
					cacheTokenTime = csrfTimeTokens[csrfTimeTokens.length - 1].split(":")[1];
				}
				String ip = RequestContext.get().getLoginIP();

				String time = RequestContext.get().getLoginTime();

				log.warn(String.format(
						"csrftoken 检查失败,ip=%s,logintime=%s,questToken='%s',lastToken='%s', token='%s', systime=%s, time=%s", ip, time,
						csrftoken, cacheLastCsrfToken, cacheCsrfToken, systime,
						Long.parseLong(lastTime) - Long.parseLong(cacheTokenTime)));
			} catch (Exception e) {

			}
		}
		// A blank submitted token adds " token is null" to the message of the thrown KDException.
		if (isNeedCheckCsrf()) {
			String code = "";
			if (StringUtils.isBlank(csrftoken)) {
				code = " token is null";
			}
			throw new KDException(BosErrorCode.oAuthSecurity, "csrftoken检查失败！" + code);
		}
	}

	/* (non-Javadoc)
	 * @see kd.bos.mvc.form.IFormController#updateCsrfToken()
	 */
	@Override
	public String updateCsrfToken() {

		// Returns an empty string, meaning no new token, when the form is exempt, the switch is
		// off, or no check or first load requested an update.
		if (!needCheckCsrf()) {
			return "";
		}
		if (!needUpdateCsrfToken) {
			return "";
		}

		if (!needCheckedCsrfOfFormId()) {
			return "";
		}
		if (StringUtils.isNotBlank(questCsrfToken)) {

			// The accepted list is rebuilt with only entries no older than the timeout, and the
			// current token is appended. For example, at 50000 with a timeout of 10000, a token
			// stamped at 38000 is dropped and one stamped at 45000 is kept.
			String cacheCsrfToken = getCsrfCache(CSRFTOKEN_);

			Map<String, String> csrfTimeMap = parseCsrfTokenTime(cacheCsrfToken);

			StringBuilder newCacheCsrfToken = new StringBuilder();
			Long systime = getSysTimeMillis();

			for (Entry<String, String> entry : csrfTimeMap.entrySet()) {
				if (systime - Long.parseLong(entry.getValue()) <= getCheckCsrfTimeout()) {
					newCacheCsrfToken.append(entry.getKey()).append(":").append(entry.getValue());
					newCacheCsrfToken.append(",");
				}
			}
			newCacheCsrfToken.append(String.format("%s:%s", questCsrfToken, Long.toString(getSysTimeMillis())));

			// This entry expires after the timeout, so an idle page's accepted list clears itself.
			putCsrfCache(CSRFTOKEN_, newCacheCsrfToken.toString());
		}

		// 最后更新一定要放到最后，同一页面ajax请求不一定会按照请求顺序返回结果，如果提前放进去后续会校验不通过
		String lastCsrfTimeToken = getCsrfCache(LASTCSRFTOKEN_);
		// The issued list keeps every other outstanding token, drops the one just used, and
		// appends a fresh random UUID with its time. The list has no expiry and is returned to the
		// client as the next token to send.
		String newCsrfToken = UUID.randomUUID().toString();
		StringBuilder token = new StringBuilder();
		Map<String, String> lastCsrfTimeMap = parseCsrfTokenTime(lastCsrfTimeToken);
		lastCsrfTimeMap.remove(questCsrfToken);

		for (Entry<String, String> entry : lastCsrfTimeMap.entrySet()) {
			token.append(entry.getKey()).append(":").append(entry.getValue()).append(",");
		}

		token.append(String.format("%s:%s", newCsrfToken, Long.toString(getSysTimeMillis())));

		putCsrfCache(LASTCSRFTOKEN_, token.toString());

		return newCsrfToken;
	}

	protected void createCsrfToken() {
		// Exempt forms never get a token; for all others the next updateCsrfToken call is forced
		// to issue one.
		if (!needCheckedCsrfOfFormId()) {
			return;
		}
		needUpdateCsrfToken = true;
	}

	private boolean needCheckCsrf() {
		// Combines the per-form exemption with the global switch; checkCsrfToken and
		// updateCsrfToken both use it.
		if (!needCheckedCsrfOfFormId()) {
			return false;
		}
		return isNeedCheckCsrf();
	}

	private boolean needCsrfLog() {
		// Failure logging is a per-tenant property; a blank value means no logging.
		String tenantId = RequestContext.get().getTenantId();
		String checkCsrfLog = SystemPropertyUtils.getProptyByTenant(need_check_csrf_log, tenantId);
		if (StringUtils.isNotBlank(checkCsrfLog)) {
			return Boolean.parseBoolean(checkCsrfLog);
		}
		return false;
	}

	private boolean needCheckedCsrfOfFormId() {
		// The form id is compared exactly against the fixed exempt list; any other form is
		// checked.
		String formId = getView().getFormShowParameter().getFormId();
		for (String exFormId : csrfExceptionalFormId) {
			if (formId.equals(exFormId)) {
				return false;
			}
		}
		return true;
	}

	private Map<String, String> parseCsrfTokenTime(String tokenTimeStr) {

		// Splits "t1:100,t2:200" into {t1=100, t2=200}. Blank input gives an empty map, and blank
		// segments are skipped. A token repeated in the list keeps its last time.
		Map<String, String> map = new HashMap<>();
		if (StringUtils.isNotBlank(tokenTimeStr)) {
			String csrfTimeTokens[] = tokenTimeStr.split(",");
			for (String csrfTimeToken : csrfTimeTokens) {
				if (StringUtils.isNotBlank(csrfTimeToken)) {
					String tokenArray[] = csrfTimeToken.split(":");
					map.put(tokenArray[0], tokenArray[1]);
				}
			}
		}
		return map;
	}

	private long getSysTimeMillis() {
		// Every stored and compared CSRF time stamp comes from this same DBDateUtil source, so the
		// differences stay consistent.
		return DBDateUtil.getTimeMillis();
	}

	/**
	 * 获取redis缓存
	 * 
	 * @param key
	 * @return
	 */
	private String getCsrfCache(String key) {
		// Re-fetches the cache when the field is null before reading the key under this page's
		// CSRF namespace.
		if (redisCache == null) {
			redisCache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache();
		}

		return redisCache.get(getCacheType(), key);
	}

	/**
	 * 将对应的键值放入redis
	 * 
	 * @param key
	 * @param val
	 */
	private void putCsrfCache(String key, String val) {
		// A null value is ignored instead of being written.
		if (val == null) {
			return;
		}
		if (redisCache == null) {
			redisCache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache();
		}

		// Only the accepted-token list gets an expiry equal to the timeout in milliseconds; the
		// issued-token list is stored without one.
		if (CSRFTOKEN_.equals(key)) {
			redisCache.put(getCacheType(), key, val, getCheckCsrfTimeout(), TimeUnit.MILLISECONDS);
		} else {
			redisCache.put(getCacheType(), key, val);
		}

	}

	private String getCacheType() {
		// Keys look like "<account>.pagecache.<pageId>.csrf", so each page keeps its own token
		// lists within an account.
		String accountId = CacheKeyUtil.getAcctId();
		return String.format("%s.pagecache.%s.csrf", accountId, view.getPageId());
	}

}
