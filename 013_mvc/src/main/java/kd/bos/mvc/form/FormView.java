/*
 * Server-side view for one page: it registers the page's services, plug-ins and data-model
 * listeners at initialize, resolves controls from the form's metadata tree into a key-indexed
 * cache, runs form operations, and turns show and close requests into actions queued on the client
 * view proxy. initialize must run first, because almost every method reads a service it registers.
 * getRootControl builds the control index that getControl and getFlexControl read. Queued client
 * actions are drained by getActionResult after the data model and page cache are flushed, and
 * other pages are reached through SessionManager, with child views linked to this view as their
 * parent.
 */
package kd.bos.mvc.form;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.MobileBillShowParameter;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.archive.ArchiveRoute;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.cache.CacheKeyUtil;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.IDefValueProvider;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.rule.RuleContainer;
import kd.bos.form.AbstractFormView;
import kd.bos.form.CloseCallBack;
import kd.bos.form.CloseCallBackWraper;
import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormDataBinder;
import kd.bos.form.IFormUserConfig;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.OperateParameter;
import kd.bos.form.ShowType;
import kd.bos.form.SingleOrgContextHelper;
import kd.bos.form.container.Container;
import kd.bos.form.container.FormRoot;
import kd.bos.form.container.Tab;
import kd.bos.form.control.Control;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.flex.IFlexEdit;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.operate.IFormOperate;
import kd.bos.form.operate.MutexHelper;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.list.MobileListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.FormConfigFactory;
import kd.bos.mvc.SessionManager;
import kd.bos.mvc.cache.PageCache;
import kd.bos.mvc.cache.RootPageCache;
import kd.bos.mvc.cache.TempShowParamCache;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.bos.service.IBaseDataService;
import kd.bos.service.IFullTextIndexService;
import kd.bos.service.ITimeService;
import kd.bos.service.IUserService;
import kd.bos.service.TimeService;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataService;
import kd.bos.servicehelper.filter.FullTextIndexService;
import kd.bos.servicehelper.pushMessage.PushServiceHelper;
import kd.bos.servicehelper.user.UserService;
import kd.bos.upload.UploadOption;

@KSObject
public class FormView extends AbstractFormView {

	private static final Log log = LogFactory.getLog("FormView");

	/**
	 * Variable names copied from an OperateOption into the operation's parameter map, so the
	 * operation can see the source name and event that triggered it.
	 */
	private final static String OPERATE_SOURCENAME = "sourceName";
	private final static String OPERATE_SOURCEEVENT = "sourceEvent";
	/**
	 * Key of the tab control on an app view that hosts sub-main pages; showForm and
	 * closeClientForm look it up to decide where a MainNewTabPage form lands and whether to adjust
	 * the tab counter.
	 */
	private final static String SUB_MAIN_TAB = "_submaintab_";

	/**
	 * Resource project passed to ResManager for this class's localized messages; the counter below
	 * reads as 3 when absent, showForm refuses at 8 or more, and closeClientForm decrements it.
	 */
	private static final String BOS_FORM_MVC = "bos-form-mvc";
	/**
	 * 存储子页签的数量
	 */
	private final static String SUBMAINTAB_COUNT = "_submaintab_count_";

	/**
	 * 该view所在界面中的根控件
	 */
	private FormRoot formRoot;

	/**
	 * Per-view memo of views returned by getView, created on the first call; getViewNoPlugin never
	 * uses it.
	 */
	private Map<String, IFormView> mapFormViews;

	/**
	 * Entries copied into every invoked operation's parameter map before the source name and
	 * event, so those two keys override same-named entries here.
	 */
	protected Map<String, Object> operateParameters = new HashMap<>();

	/**
	 * Last operation returned by getOperation, reused while the requested key matches it ignoring
	 * case.
	 */
	protected FormOperate formOperate;

	/**
	 * 是否忽略插件的初始化
	 */
	private boolean ignorePlugin = false;
	/**
	 * 释放资源中
	 */
	private boolean releasing = false;
	/**
	 * 是否已销毁，仅作记录
	 */
	private boolean isDestoryFlag = false;

	/**
	 * Snapshot of the root page's child page ids, set only while getRootControl indexes controls
	 * so existView can answer from memory during that pass; null at all other times.
	 */
	private Set<String> rootPageChilds = null;

	@KSMethod
	public String getFormId() {
		return getFormShowParameter().getFormId();
	}

	/**
	 * Stores the show parameter's string form in the page cache under the parameter class's simple
	 * name, so the cache holds its current state, including any expiry time just changed.
	 */
	@KSMethod
	@Override
	public void cacheFormShowParameter() {
		IPageCache cache = getService(IPageCache.class);
		cache.put(FormShowParameter.class.getSimpleName(), getFormShowParameter().toString());
	}

	/**
	 * The show parameter is set before services are built because createDataModel,
	 * initiPluginProxy and the expiry check all read it.
	 */
	@Override
	public void initialize(FormShowParameter formShowParameter) {
		this.formShowParameter = formShowParameter;
		initiService();
	}

	/**
	 * Registration order matters: the data model exists before initiPluginProxy attaches listeners
	 * to it, the client proxy is built over whatever IPageCache getService returns at that point,
	 * and plug-ins are initialized only after every service is registered, with the annotation
	 * plug-in manager after that.
	 */
	protected void initiService() {
		addService(IFormController.class, createFormController());
		addService(IDataModel.class, createDataModel());
		addService(IClientViewProxy.class, new ClientViewProxy(getService(IPageCache.class)));
		addService(RuleContainer.class, new FormRuleContainer(this));
		addService(ITimeService.class, new TimeService());
		addService(IUserService.class, new UserService());
		addService(IFormDataBinder.class, createFormDataBinder());
		addService(IBaseDataService.class, new BaseDataService());
		addService(IDefValueProvider.class, createFormDefValueProvider());
		initiPluginProxy();
		addService(IFullTextIndexService.class, new FullTextIndexService());
		addService(IFormUserConfig.class, new FormUserConfig(this));
		fireInitialize();
		initAnnoPluginManager();
		// A view marked as releasing skips the expiry refresh, so tearing a page down does not
		// extend its cache lifetime.
		if (!releasing) {
			refreshIfMeetExpireThreshold();
		}
	}

	/**
	 * When the show parameter reports it has reached its expiry threshold, stamps the current time
	 * as its cache expiry, flags a FormDataModel to expire after, sets the page cache to expire
	 * after the configured timeout and re-caches the parameter.
	 */
	protected void refreshIfMeetExpireThreshold() {
		FormShowParameter showParameter = getFormShowParameter();
		if (showParameter == null || releasing) {
			return;
		}
		if (showParameter.isMeetExpireThreshold()) {
			showParameter.setCacheExpireTime(System.currentTimeMillis());
			IDataModel model = getService(IDataModel.class);
			if (model instanceof FormDataModel) {
				((FormDataModel) model).setCacheExpireAfter(true);
			}
			IPageCache pageCache = getService(IPageCache.class);
			pageCache.expireAfter(CacheKeyUtil.getPageCacheKeyTimeout());
			cacheFormShowParameter();
			// Only the root page, whose page id equals its root page id, also refreshes the cache
			// expiry of its child pages.
			if (showParameter.getPageId().equals(showParameter.getRootPageId())) {
				RootPageCache.refeshChildPageCacheExpire(showParameter.getPageId());
			}
		}
	}

	/**
	 * Resolves the service app id of any page in the current session by page id, not only this
	 * view's.
	 */
	public String getServiceAppId(String pageId) {
		FormShowParameter showParameter = SessionManager.getCurrent().getFormShowParameter(pageId);
		return showParameter.getServiceAppId();
	}

	protected void fireInitialize() {
		this.getPluginProxy().fireInitialize();
	}

	@KSMethod
	public void activate() {
		IClientViewProxy proxy = getService(IClientViewProxy.class);
		proxy.addAction("activate", FormConfigFactory.createConfig(getFormShowParameter()));
	}

	/**
	 * Tears down controls, then the data model, then notifies plug-ins, and clears services last
	 * because the plug-in proxy is fetched through getService; the model must be a FormDataModel
	 * or the cast throws.
	 */
	protected void release() {
		for (Map.Entry<String, Control> entry : cacheControls.entrySet()) {
			Control ctl = entry.getValue();
			ctl.release();
		}
		FormDataModel formDataModel = (FormDataModel) getModel();
		formDataModel.release();

		FormViewPluginProxy pluginProxy = getService(FormViewPluginProxy.class);
		pluginProxy.firePageRelease(new EventObject(this));
		services.clear();
	}

	/**
	 * ignorePlugin has to be set before initialize to stop the show parameter's plug-ins from
	 * loading; the proxy is registered, bound to this view and the page's own listener attached in
	 * either case.
	 */
	protected void initiPluginProxy() {
		FormViewPluginProxy pluginProxy = createPluginProxy();
		addService(FormViewPluginProxy.class, pluginProxy);
		if (!ignorePlugin) {
			pluginProxy.registerPlugins(getFormShowParameter().createPlugin());
		}
		pluginProxy.setView(this);
		// The data model's events reach the page first and then the plug-ins, as a flex model's do.
		IDataModel model = getService(IDataModel.class);
		DataModelChangeListener listener = new DataModelChangeListener(this);
		model.addDataModelListener(listener);
		model.addDataModelChangeListener(listener);
		for (IFormPlugin plugin : pluginProxy.getPlugIns()) {
			model.addDataModelListener(plugin);
			model.addDataModelChangeListener(plugin);
		}
	}

	protected void initAnnoPluginManager() {
		FormViewPluginProxy pluginProxy = getService(FormViewPluginProxy.class);
		pluginProxy.initAnnoPluginManager(this);
	}

	/**
	 * Registers a plug-in after initialization and attaches it to the current model behind every
	 * listener already present, so it receives model events last.
	 */
	@KSMethod
	public void addPlugin(IFormPlugin plugin) {
		FormViewPluginProxy pluginProxy = getService(FormViewPluginProxy.class);
		pluginProxy.registerPlugin(plugin);
		plugin.setView(this);
		getModel().addDataModelListener(plugin);
		getModel().addDataModelChangeListener(plugin);
	}

	protected FormController createFormController() {
		return new FormController(this);
	}

	/**
	 * These factory methods are called once each by initiService; subclasses override them to
	 * supply their own controller, model, plug-in proxy, binder or default-value provider.
	 */
	protected IDataModel createDataModel() {
		return new FormDataModel(getEntityId(), getPageId(), services, getFormShowParameter().getAppId(),
				"47150e89000000ac");
	}

	protected FormViewPluginProxy createPluginProxy() {
		return new FormViewPluginProxy();
	}

	protected FormDataBinder createFormDataBinder() {
		return new FormDataBinder(this);
	}

	protected FormDefValueProvider createFormDefValueProvider() {
		return new FormDefValueProvider(this);
	}

	/**
	 * A key listed in customControls skips the cache hit so plug-ins can supply a replacement,
	 * with the control already indexed under that key offered as the default; other keys return a
	 * cached control directly. Otherwise plug-ins get an OnGetControl chance, and any non-null
	 * control they return is cached under the key. Example: '$$flex1__name' splits into 'flex1'
	 * and 'name', finds control 'flex1', and when it is an IFlexEdit asks it for 'name'.
	 */
	@Override
	@KSMethod
	@SuppressWarnings("unchecked")
	public <T extends Control> T getControl(String key) {
		Control ctl;

		Control oldCustCtl = null;
		// customControls is matched against the lower-cased key, while cacheControls lookups use
		// the key exactly as given.
		if (customControls.size() > 0 && customControls.contains(key.toLowerCase())) {
			ctl = null;
			// The index is built first so the previously indexed control can be offered even when
			// nothing has been resolved yet.
			if (cacheControls.isEmpty()) {
				getRootControl();
			}
			oldCustCtl = cacheControls.get(key);
		} else {
			ctl = cacheControls.get(key);
		}

		if (ctl != null) {
			return (T) ctl;
		}
		if (this.getPluginProxy() != null) {
			OnGetControlArgs e = new OnGetControlArgs(this, key);
			e.setControl(oldCustCtl);
			this.getPluginProxy().fireOnGetControl(e);
			ctl = e.getControl();
		}
		if (ctl == null) {
			// getRootControl builds the index only once; afterwards it is a no-op and the lookup
			// falls through to the existing index.
			getRootControl();
			if (key.startsWith("$$")) {
				String[] keys = key.substring(2).split("__");
				Control fe = cacheControls.get(keys[0]);
				if (fe instanceof IFlexEdit) {
					ctl = ((IFlexEdit) fe).getFlexControl(keys[1]);
					if (ctl == null) {
						return null;
					}
					cacheControls.put(key, ctl);
					return (T) ctl;
				}
			}
			// Keys that are not flex keys, or whose parent is not an IFlexEdit, end in a plain
			// index lookup, which yields null for a key the form does not have.
			return (T) cacheControls.get(key);
		}
		cacheControls.put(key, ctl);
		return (T) ctl;
	}

	@Override
	public FormRoot getRootControl() {
		if (formRoot == null) {
			formRoot = FormMetadataCache.getRootControl(getFormId());

			if (getFormShowParameter() != null && StringUtils.isNotBlank(getFormShowParameter().getRootPageId())) {
				List<String> pageIds = RootPageCache.getPageIds(getFormShowParameter().getRootPageId());
				if (pageIds != null) {
					rootPageChilds = new HashSet<>(pageIds);
				} else {
					rootPageChilds = new HashSet<>(0);
				}
			}
			// Clearing drops any control getControl cached from a plug-in before the tree existed,
			// so the metadata tree wins on a shared key.
			cacheControls.clear();
			createControlIndex(formRoot.getItems());
			rootPageChilds = null;
		}
		return formRoot;
	}

	@Override
	@KSMethod
	public <T extends Control> T getFlexControl(String key, int row) {
		Control ctl = cacheControls.get(key);

		if (ctl != null) {
			return (T) ctl;
		}
		if (key.startsWith("$$")) {
			String[] keys = key.substring(2).split("__");
			Control fe = cacheControls.get(keys[0]);
			if (fe == null) {
				getRootControl();
				fe = cacheControls.get(keys[0]);
			}
			if (fe instanceof IFlexEdit) {
				ctl = ((IFlexEdit) fe).getFlexControl(keys[1], row);
				if (ctl == null) {
					return null;
				}
				cacheControls.put(key, ctl);
				return (T) ctl;
			}
		}
		return (T) cacheControls.get(key);
	}

	@Override
	public void createControlIndex(List<Control> items) {
		for (Control ctl : items) {
			ctl.setView(this);
			cacheControls.put(ctl.getKey(), ctl);
			if (ctl instanceof Container) {
				createControlIndex(((Container) ctl).getItems());
			}
		}
	}

	/**
	 * Order matters: the data model writes its state to cache, then the queued client actions are
	 * drained, then page cache changes are saved; an empty list comes back when getService finds
	 * no client proxy.
	 */
	public List<Object> getActionResult() {
		IClientViewProxy service = getService(IClientViewProxy.class);
		if (service != null) {
			FormDataModel dataModel = (FormDataModel) getService(IDataModel.class);
			dataModel.updateCache();
			List<Object> actionResult = service.getActionResult();
			this.getPageCache().saveChanges();
			return actionResult;
		}
		return new ArrayList<>(0);
	}

	@KSMethod
	@Override
	public void updateView() {
		this.getPluginProxy().fireBeforeBindData(new EventObject(this));
		IClientViewProxy proxy = getService(IClientViewProxy.class);
		proxy.clearControlsState();
		IFormDataBinder binder = getService(IFormDataBinder.class);
		binder.updateView();
		this.getPluginProxy().fireAfterBindData(new EventObject(this));
		SingleOrgContextHelper.createFormSingleOrgContext(this);
	}

	/**
	 * Partial refreshes go straight to the binder, with no plug-in events and no clearing of
	 * control state.
	 */
	@KSMethod
	@Override
	public void updateView(String key) {
		IFormDataBinder binder = getService(IFormDataBinder.class);
		binder.updateView(key);
	}

	@Override
	public void updateView(String key, int row) {
		IFormDataBinder binder = getService(IFormDataBinder.class);
		binder.updateView(key, row);
	}

	public void updateView(String key, int row, int parent) {
		IFormDataBinder binder = getService(IFormDataBinder.class);
		binder.updateView(key, row, parent);
	}

	/**
	 * Queues a client action whose parameter map has the single entry 'k' holding the control key.
	 */
	public void scrollIntoView(String key) {
		IClientViewProxy proxy = getService(IClientViewProxy.class);
		Map<String, Object> params = new HashMap<>(6);
		params.put("k", key);
		proxy.addAction("scrollIntoView", params);
	}

	@KSMethod
	@Override
	public String getEntityId() {
		return this.formShowParameter.getFormConfig().getEntityTypeId();
	}

	@Override
	@KSMethod
	public OperationResult invokeOperation(String operationKey) {
		OperateOption oprOpt = OperateOption.create();
		oprOpt.setVariableValue("SpecialDataPerm_CurrentAppId", getFormShowParameter().getAppId());
		oprOpt.setVariableValue("bos_support_bigdata_aysn", String.valueOf(true));

		if (MutexHelper.isOpenIntentLocks()) {
			oprOpt.setVariableValue("isOpenIntentLocks", String.valueOf(true));
		}

		return invokeOperation(operationKey, oprOpt);
	}

	@Deprecated
	@KSMethod
	public OperationResult invokeOperation(String operationKey, OperateParameter operateParameter) {
		OperateOption option = OperateOption.create();
		if (operateParameter != null) {
			option.setVariableValue(OPERATE_SOURCENAME, operateParameter.getSourceName());
			option.setVariableValue(OPERATE_SOURCEEVENT, String.valueOf(operateParameter.getSourceEvent()));
		}
		return invokeOperation(operationKey, option);
	}

	@KSMethod
	public OperationResult invokeOperation(String operationKey, OperateOption option) {
		FormOperate operate = getOperation(operationKey);
		operate.setView(this);
		// A null option is replaced here, but the source-name check further down still tests the
		// caller's original option.
		OperateOption operateOption = null == option ? OperateOption.create() : option;
		Map<String, String> variables = operateOption.getVariables();
		// An option with no variables is left without 'ignoreassignperson'; one with any variables
		// gets it defaulted to 'false' unless it is already set.
		if (null != variables && !variables.isEmpty() && null == variables.get("ignoreassignperson")) {
			operateOption.setVariableValue("ignoreassignperson", "false");
		}
		operate.setOption(operateOption);
		// 操作未配确认消息时，加默认确认消息
		boolean isEmpty = operate.getConfirmMessage() == null || operate.getConfirmMessage().isEmpty();
		if ("delete".equals(operate.getType()) && isEmpty) {
			String message = ResManager.loadKDString("删除该记录后，将无法恢复", "FormView_0", BOS_FORM_MVC, new Object[] {}) + "\r\n"
					+ ResManager.loadKDString("确定删除？", "FormView_2", BOS_FORM_MVC, new Object[] {});
			operate.setConfirmMessage(message);
		} else if ("delete".equals(operate.getType()) && operate.getConfirmMessage().equals("empty")) {
			// 删除空白的操作确认消息时，清空操作确认消息（规避系统为默认的删除场景添加默认消息逻辑）
			operate.setConfirmMessage("");
		}

		// operateParameters go in first so the source name and event written below override the
		// same keys.
		operate.getParameter().putAll(this.operateParameters);
		if (option != null && option.containsVariable(OPERATE_SOURCENAME)) {
			operate.getParameter().put(OPERATE_SOURCENAME, operateOption.getVariableValue(OPERATE_SOURCENAME));
			operate.getParameter().put(OPERATE_SOURCEEVENT, operateOption.getVariableValue(OPERATE_SOURCEEVENT));
		}
		log.info("执行操作：" + operationKey);
		// 冷数据归档操作
		ArchiveRoute mr = ArchiveRoute.mapRoute(operateOption.getVariableValue("routeKey", ""),
				operateOption.getVariableValue("ArchiveKey", ""));
		// The route is closed on every exit; when execute threw, a failure from close is attached
		// as suppressed so the original error propagates unchanged.
		Throwable primaryError = null;
		OperationResult result;
		try {
			result = operate.execute();
		} catch (Throwable t) {
			primaryError = t;
			throw t;
		} finally {
			if (mr != null) {
				if (primaryError != null) {
					try {
						mr.close();
					} catch (Throwable ex) {
						primaryError.addSuppressed(ex);
					}
				} else {
					mr.close();
				}
			}
		}
		// Reached only on success, so a failed operation leaves its page cache changes unsaved
		// here.
		getPageCache().saveChanges();
		return result;
	}

	/**
	 * Single-slot cache: a different key, ignoring case, replaces formOperate with a fresh
	 * metadata operation stamped with this entity, page and, for IFormOperate, the form id; the
	 * same key returns the same instance, whose option invokeOperation overwrites and whose
	 * parameters it adds to.
	 */
	protected FormOperate getOperation(String operationKey) {
		if (formOperate == null || !formOperate.getOperateKey().equalsIgnoreCase(operationKey)) {
			formOperate = (FormOperate) FormMetadataCache.getFormOperation(getEntityId(), operationKey);
			formOperate.setEntityId(getEntityId());
			formOperate.setPageId(getPageId());
			if (formOperate instanceof IFormOperate) {
				((IFormOperate) formOperate).setViewBillFormId(getFormId());
			}
		}
		return formOperate;
	}

	@KSMethod
	@Override
	public void showForm(FormShowParameter param) {
		setReturnData(null);// 清空上一张窗口的返回值

		if (null != param) {
			// 表单默认布局id参数
			convertFormDefaultLayout(param);
			if (StringUtils.isBlank(param.getParentPageId()))
			{
				param.setParentPageId(this.getPageId());
			}
			if (StringUtils.isBlank(param.getAppId())) {
				param.setAppId(formShowParameter.getAppId());
			}
			if (formShowParameter.getCustomParams().containsKey("checkRightAppId")
					&& !param.getCustomParams().containsKey("checkRightAppId")) {
				param.getCustomParams().put("checkRightAppId", formShowParameter.getCustomParam("checkRightAppId"));
			}
			// A parameter that is its own root keeps its root id; any other joins this view's
			// root.
			if (!param.getPageId().equals(param.getRootPageId())) {// 子页面rootPageId相同
				param.setRootPageId(formShowParameter.getRootPageId());
			}
			if (StringUtils.isBlank(param.getParentFormId())) {
				param.setParentFormId(this.getFormId());
			}
			// Without a main view, a MainNewTabPage request becomes Modal when this view is modal
			// and NonModal otherwise.
			if (param.getOpenStyle().getClientShowType().equals(ShowType.MainNewTabPage)) {
				IFormView mainview = this.getMainView();
				if (mainview == null) {
					// 找不到主页面时，按照原动作打开
					if (this.formShowParameter.getOpenStyle().getShowType() == ShowType.Modal) {
						param.getOpenStyle().setShowType(ShowType.Modal); // 保持Modal
					} else {
						param.getOpenStyle().setShowType(ShowType.NonModal);
					}
					sendShowFormAction(param);
				} else {
					// Forced to Modal when any ancestor is modal, when no app view exists for this
					// app under the main page, or when that app view is itself modal.
					boolean parentIsModel = isParentModel();
					IFormView appView = SessionManager.getCurrent()
							.getViewNoPlugin(param.getAppId() + mainview.getPageId());
					ShowType appViewShowType = ShowType.Default;
					if (appView != null) {
						appViewShowType = appView.getFormShowParameter().getOpenStyle().getShowType();
					}
					if (parentIsModel || appView == null || appViewShowType == ShowType.Modal) {// 主页面下的父子页面关系为模式化
						param.getOpenStyle().setShowType(ShowType.Modal);
					} else if (param.getOpenStyle().getShowType() != ShowType.Modal) {
						// If the app view has a sub-main Tab the form goes there and the app view
						// becomes the host; when no such control exists, the tab counter on the
						// main view's page cache is checked and incremented.
						Control c = appView.getControl(SUB_MAIN_TAB);
						if (c instanceof Tab) {// 已有子页签时使用该页签
							param.getOpenStyle().setTargetKey(SUB_MAIN_TAB);
							mainview = appView;
						} else {
							if (c == null) {
								IPageCache pageCache = mainview.getService(IPageCache.class);
								String tabCountText = pageCache.get(SUBMAINTAB_COUNT);
								// Counter example: absent reads as 3 and one open stores 4; five
								// opens reach 8, so the next request shows the too-many-tabs
								// message and stops.
								int count = tabCountText == null ? 3 : Integer.parseInt(tabCountText);
								if (count >= 8) {
									mainview.showMessage(ResManager.loadKDString("已打开太多页签了，请关闭部分页签后再试！",
											"FormView_1", "bos-form-mvc", new Object[] {}));
									// The message is queued on the main view, so sendFormAction
									// forwards that view's actions before returning.
									sendFormAction(mainview);
									return;
								}
								pageCache.put(SUBMAINTAB_COUNT, ++count + "");
							}
						}
						param.getOpenStyle().setShowType(ShowType.NewTabPage);
					}
					param.setCustomParam("mainPageId", mainview.getPageId());

					// A page id that already has a view is activated instead of being opened
					// again.
					IFormView view = this.getViewNoPlugin(param.getPageId());

					if (view != null) {
						this.activate(param.getPageId());
						return;
					}
					if (param.getOpenStyle().getShowType() == ShowType.Modal) {
						sendShowFormAction(param);
					} else {
						// Non-modal tabs are shown by the host view itself and its actions
						// forwarded; modal ones are queued on this view.
						mainview.showForm(param);
						sendFormAction(mainview);
					}
				}
			} else {
				sendShowFormAction(param);
			}
		}
	}

	private void activate(String pageId) {
		IClientViewProxy proxy = getService(IClientViewProxy.class);
		proxy.addAction("activate", pageId);
	}

	/**
	 * Walks the show-parameter chain from this page up through parent page ids in the session and
	 * returns true at the first Modal one; the walk ends at a page with no parent id or when the
	 * lookup yields null.
	 */
	private boolean isParentModel() {
		boolean isModel = false;
		FormShowParameter parenShowParameter = getFormShowParameter();
		while (parenShowParameter != null) {
			if (parenShowParameter.getOpenStyle().getShowType().compareTo(ShowType.Modal) == 0) {// 父子页面关系使用模式化
				isModel = true;
				break;
			} else {
				if (parenShowParameter.getParentPageId() != null) {
					parenShowParameter = SessionManager.getCurrent()
							.getFormShowParameter(parenShowParameter.getParentPageId());
				} else {
					parenShowParameter = null;
					break;
				}
			}
		}
		return isModel;
	}

	/**
	 * The main view is looked up by this page's root page id.
	 */
	public IFormView getMainView() {
		return SessionManager.getCurrent().getMainView(this.formShowParameter.getRootPageId());
	}

	/**
	 * Parameters marked isSendToClient are parked in TempShowParamCache and only the cache id goes
	 * to the client. Otherwise a config is built and a 'cancel' entry stops here, showing its
	 * message if any. NewWindow and IFrame also store the config in the new page's cache,
	 * NewBrowserPage opens a URL, ReplaceHomePage adds root page info, and InCurrentForm retitles
	 * this view from the config caption.
	 */
	private void sendShowFormAction(FormShowParameter param) {
		if (param.isSendToClient()) {
			String cacheId = TempShowParamCache.put(param);
			IClientViewProxy proxy = getService(IClientViewProxy.class);
			proxy.addAction("showFormByClient", cacheId);
			return;
		}

		Map<String, Object> config = FormConfigFactory.createConfig(param);
		if (config.get("cancel") != null) {
			String msg = (String) config.get("cancelMessage");
			if (StringUtils.isNotBlank(msg)) {
				showErrorNotification(msg);
			}
			return;
		}
		if (param.getOpenStyle().getClientShowType().equals(ShowType.NewWindow)
				|| param.getOpenStyle().getClientShowType().equals(ShowType.IFrame)) {
			IPageCache pageCache = new PageCache(param.getPageId());
			pageCache.put("formconfig", SerializationUtils.toJsonString(config));
			if (param.getOpenStyle().getClientShowType().equals(ShowType.NewWindow)) {
				IClientViewProxy proxy = getService(IClientViewProxy.class);
				proxy.addAction("openWindow", config);
			} else {
				IClientViewProxy proxy = getService(IClientViewProxy.class);
				proxy.addAction("showForm", config);
			}
		} else if (param.getOpenStyle().getClientShowType().equals(ShowType.NewBrowserPage)) {
			StringBuilder sb = new StringBuilder();
			// Example: a bill on form 'x' with pk 100 gives '?formId=x&pkId=100'; a list gives
			// '?formId=x&type=list&billFormId=y'.
			sb.append("?formId=").append(param.getFormId());
			if (param instanceof BillShowParameter) {
				BillShowParameter billParam = (BillShowParameter) param;
				if (!ObjectUtils.isEmpty(billParam.getPkId())) {
					sb.append("&pkId=").append(billParam.getPkId());
				}
			} else if (param instanceof ListShowParameter) {
				ListShowParameter listShowParameter = (ListShowParameter) param;
				sb.append("&type=list").append("&billFormId=").append(listShowParameter.getBillFormId());
			}
			openUrl(sb.toString());
		} else if (param.getOpenStyle().getClientShowType().equals(ShowType.ReplaceHomePage)) {
			config.putAll(FormConfigFactory.createRootPageConfigInfo());
			IClientViewProxy proxy = getService(IClientViewProxy.class);
			proxy.addAction("showForm", config);

		} else {
			IClientViewProxy proxy = getService(IClientViewProxy.class);
			proxy.addAction("showForm", config);
		}

		if (param.getOpenStyle().getClientShowType().equals(ShowType.InCurrentForm)) {
			Object caption = config.get("caption");
			if (caption instanceof LocaleString) {
				setFormTitle((LocaleString) caption);
			}
		}
	}

	@KSMethod
	@Override
	public void close() {
		BeforeClosedEvent e = new BeforeClosedEvent(this);
		getPluginProxy().fireBeforeClosed(e);
		if (e.isCancel()) {
			return;
		}

		onClose();
	}

	protected void onClose() {
		closeClientForm();
	}

	/**
	 * Undoes showForm's tab bookkeeping for NewTabPage forms, queues the close action, then, when
	 * a close callback and a parent page both exist, commits the session cache and runs the
	 * callback through the parent's service app, forwarding the resulting actions to the
	 * callback's page.
	 */
	private void closeClientForm() {
		FormShowParameter param = getFormShowParameter();

		if (param.getOpenStyle().getShowType().equals(ShowType.NewTabPage)) {
			IFormView mainview = this.getMainView();
			if (mainview != null && param.getOpenStyle().getShowType() != ShowType.Modal) {
				IFormView parentView = SessionManager.getCurrent()
						.getViewNoPlugin(formShowParameter.getParentPageId());
				Control c = parentView == null ? null : parentView.getControl(SUB_MAIN_TAB);
				if (c instanceof Tab) {// 已有子页签时使用该页签
					param.getOpenStyle().setTargetKey(SUB_MAIN_TAB);
					mainview = parentView;
				} else {
					if (c == null) {
						IPageCache pageCache = mainview.getService(IPageCache.class);
						String tabCountText = pageCache.get(SUBMAINTAB_COUNT);
						// Mirrors the increment in showForm: a missing count reads as 3 and is
						// stored as 2.
						int count = tabCountText == null ? 3 : Integer.parseInt(tabCountText);
						pageCache.put(SUBMAINTAB_COUNT, --count + "");
					}
				}
			}
		}

		Map<String, Object> arg = new HashMap<String, Object>();
		arg.put("pageId", this.getPageId());
		// A page id starting with 'root' that is its own root closes the browser page; every other
		// page closes only its window.
		if (this.getPageId().startsWith("root")) {
			if (this.getPageId().equals(param.getRootPageId())) {
				IClientViewProxy proxy = getService(IClientViewProxy.class);
				proxy.addAction("closeBrowserPage", arg);
			} else {
				IClientViewProxy proxy = getService(IClientViewProxy.class);
				proxy.addAction("closeWindow", arg);
			}

		} else {
			IClientViewProxy proxy = getService(IClientViewProxy.class);
			proxy.addAction("closeWindow", arg);
		}

		FormShowParameter parentViewParameter = SessionManager.getCurrent()
				.getFormShowParameter(this.formShowParameter.getParentPageId());
		CloseCallBackWraper closeCallBackWraper = this.getCloseCallBackWraper();
		if (parentViewParameter != null && closeCallBackWraper != null) {
			// The session cache is committed before the remote call so the state written during
			// this request is stored before the parent's service runs.
			SessionManager.getCurrent().commitCache();
			List<Object> acts = (List<Object>) DispatchServiceHelper.invokeBOSService(
					parentViewParameter.getServiceAppId(), "FormService", "closeCallBack",
					new Object[] { closeCallBackWraper });
			sendFormAction(closeCallBackWraper.getPageId(), acts);
		}

	}

	/**
	 * Null when no close callback is set; otherwise wraps it with the parent page id and the data
	 * set for the parent.
	 */
	protected CloseCallBackWraper getCloseCallBackWraper() {
		CloseCallBack closeCallBack = this.formShowParameter.getCloseCallBack();
		if (closeCallBack == null) {
			// 如果未设置回调方法，不会进行操作
			return null;
		}
		CloseCallBackWraper closeCallBackWraper = new CloseCallBackWraper(this.formShowParameter.getParentPageId(),
				closeCallBack, null, false);
		closeCallBackWraper.setReturnData(returnToParentData);
		return closeCallBackWraper;
	}

	@KSMethod
	@Override
	public IFormView getView(String pageId) {
		IFormView view = null;
		if (mapFormViews != null) {
			view = mapFormViews.get(pageId);
			if (view != null) {
				return view;
			}
		} else {
			mapFormViews = new HashMap<>();
		}
		view = SessionManager.getCurrent().getView(pageId);
		if (view != null) {
			if (this.getPageId().equals(view.getFormShowParameter().getParentPageId())) {
				((FormView) view).setParentView(this);
			}
			mapFormViews.put(pageId, view);
		}
		return view;
	}

	@KSMethod
	public IFormView getViewNoPlugin(String pageId) {
		IFormView view = SessionManager.getCurrent().getViewNoPlugin(pageId);
		if (view != null && this.getPageId().equals(view.getFormShowParameter().getParentPageId())) {
			((FormView) view).setParentView(this);
		}
		return view;
	}

	/**
	 * During getRootControl's indexing pass the root page's child snapshot answers; at every other
	 * time the session does.
	 */
	public boolean existView(String pageId) {
		if (rootPageChilds != null) {
			return rootPageChilds.contains(pageId);
		} else {
			return SessionManager.getCurrent().existView(pageId);
		}
	}

	private void setParentView(IFormView formView) {
		this.parentView = formView;
	}

	@Override
	public String toString() {
		return this.getClass().getSimpleName() + "-" + this.getFormShowParameter().getFormId() + "-"
				+ this.getFormShowParameter().getPageId();
	}

	/**
	 * Reuses a passed model, cast to FlexModel and flushed before its entity type changes, or
	 * creates one, then binds it to this page and services and subscribes the page listener and
	 * each plug-in to change events only.
	 */
	public IDataModel createFlexModel(IDataModel model, MainEntityType met) {
		FlexModel model2;
		if (null == model) {
			model2 = new FlexModel(met);
		} else {
			model2 = (FlexModel) model;
			model2.updateCache();
			model2.setEntityType(met);
		}
		model2.setPageId(this.getPageId());
		model2.setServices(this.services);
		model2.addDataModelChangeListener(new DataModelChangeListener(this));
		FormViewPluginProxy pluginProxy = getService(FormViewPluginProxy.class);
		for (IFormPlugin plugin : pluginProxy.getPlugIns()) {
			model2.addDataModelChangeListener(plugin);
		}
		return model2;
	}

	/**
	 * A null option sends only the page id and button key; a size limit of zero or less becomes
	 * Integer.MAX_VALUE, and a count limit is sent only when positive.
	 */
	public void showUpload(UploadOption option, String callbackButtonKey) {
		IClientViewProxy proxy = getService(IClientViewProxy.class);
		Map<String, Object> params = new HashMap<>();
		params.put("pageId", this.getPageId());
		params.put("key", callbackButtonKey);
		if (option != null) {
			params.put("multiple", option.isMultiple());
			params.put("title", option.getTitle());
			params.put("suffix", option.getSuffix());
			if (option.getLimitSize() <= 0) {
				params.put("limitSize", Integer.MAX_VALUE);
			} else {
				params.put("limitSize", option.getLimitSize());
			}
			if (option.getLimitCount() > 0) {
				params.put("limitCount", option.getLimitCount());
			}
			if (option.getUrl() != null) {
				params.put("url", option.getUrl());
			}

		}
		proxy.addAction("getCustomerFile", params);
	}

	public void setIgnorePlugin(boolean ignorePlugin) {
		this.ignorePlugin = ignorePlugin;
	}

	/**
	 * When true before initialize, the cache expiry refresh is skipped.
	 */
	public void setReleasing(boolean releasing) {
		this.releasing = releasing;
	}

	public boolean isDestory() {
		return isDestoryFlag;
	}

	public void setDestory(boolean isDestoryFlag) {
		this.isDestoryFlag = isDestoryFlag;
	}

	/**
	 * Pushes over websocket to the listed users without going through this view's client proxy.
	 */
	public void sendWebSocketAction(String actionName, Object param, List<String> userIds) {
		PushServiceHelper.sendWebSocketAction(actionName, param, userIds);
	}

	/**
	 * Bill and list parameters only: resolves the entity form id (a list's bill form id, or the
	 * entity of a '_mob' mobile bill form), requires it to be an entity form of model type bill,
	 * base, mobilebill or mobileform, then reads the entity's default page setting. The id under
	 * 'pcbill' or 'mbbill' replaces a bill's form id, and 'pclist' or 'mblist' replaces a list's
	 * bill form id.
	 */
	private void convertFormDefaultLayout(FormShowParameter parameter) {
		// 仅单据和列表参数处理默认布局
		if (!(parameter instanceof BillShowParameter) && !(parameter instanceof ListShowParameter)) {
			return;
		}
		String formID = parameter.getFormId();
		if (parameter instanceof ListShowParameter) {
			formID = ((ListShowParameter) parameter).getBillFormId();
		}
		if (parameter instanceof MobileBillShowParameter) {
			// A mobile bill form id without the '_mob' suffix leaves the parameter unchanged.
			if (!formID.endsWith("_mob")) {
				return;
			}
			FormConfig mobileConfig = FormMetadataCache.getFormConfig(formID);
			formID = mobileConfig.getEntityTypeId();
		}
		if (formID == null) {
			return;
		}
		FormConfig config = FormMetadataCache.getFormConfig(formID);
		if (!formID.equals(config.getEntityTypeId())) {
			// 表单id与实体id不一致时，过滤掉
			return;
		}
		if (!("bill".equals(config.getModelType()) || "base".equals(config.getModelType())
				|| "mobilebill".equals(config.getModelType()) || "mobileform".equals(config.getModelType()))) {
			// 其他模型类型不走默认布局，过滤掉
			return;
		}
		BillEntityType entityType = (BillEntityType) EntityMetadataCache.getDataEntityType(formID);
		if (StringUtils.isNotEmpty(entityType.getDefaultPageSetting())) {

			@SuppressWarnings("unchecked")
			Map<String, String> map = (Map<String, String>) SerializationUtils
					.fromJsonString(entityType.getDefaultPageSetting(), Map.class);
			// The flag is set whenever a setting exists, even when no layout id matches this
			// parameter kind.
			parameter.setCustomParam("DefaultLayout", true);
			if (parameter instanceof BillShowParameter) {
				String key = "pcbill";
				if (parameter instanceof MobileBillShowParameter) {
					key = "mbbill";
				}
				String layoutId = map.get(key);
				// An empty layout id, or a missing key read as null, keeps the current form id.
				if (StringUtils.isNotEmpty(layoutId)) {
					parameter.setFormId(layoutId);
				}
			}
			if (parameter instanceof ListShowParameter) {
				String key = "pclist";
				if (parameter instanceof MobileListShowParameter) {
					key = "mblist";
				}
				String layoutId = map.get(key);
				if (StringUtils.isNotEmpty(layoutId)) {
					((ListShowParameter) parameter).setBillFormId(layoutId);
				}
			}
		}
	}
}
