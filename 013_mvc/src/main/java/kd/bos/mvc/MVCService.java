/*
 * Runs a fixed start-up sequence that touches the form, metadata, cache, service and user-config
 * layers once, so that their classes are loaded and initialized before the first request arrives.
 * start() parses a sample form parameter and round-trips app objects through JSON serialization,
 * then exercises the local and distributed caches with throwaway entries. It then looks up several
 * services and loads a list of classes by name through preLoadClass. Next it registers the types
 * that must stay known, hooks a queue route into the schedule monitor, and clears the product
 * setting caches. Every result produced along the way is discarded.
 */
package kd.bos.mvc;

import java.util.Map;

import kd.bos.cache.CacheConfigInfo;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.cache.LocalMemoryCache;
import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMenuInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.BOSRuntime;
import kd.bos.entity.EntityItemTypes;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.cache.CacheKeyUtil;
import kd.bos.entity.datamodel.DefaultDefValueProvider;
import kd.bos.entity.datamodel.DirtyManager;
import kd.bos.entity.datamodel.SetValueCallManager;
import kd.bos.entity.datamodel.events.ModelEventProxy;
import kd.bos.entity.filter.FilterMetadata;
import kd.bos.entity.property.TextProp;
import kd.bos.entity.userconfig.UserConfig;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.LoadCustomControlMetasArgs;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.framework.lifecycle.Service;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.cache.PageCache;
import kd.bos.mvc.form.ClientViewProxy;
import kd.bos.mvc.form.FormController;
import kd.bos.mvc.form.FormDataBinder;
import kd.bos.mvc.form.FormDataModel;
import kd.bos.mvc.form.FormRuleContainer;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.datamanager.ObjectCache;
import kd.bos.product.ProductSettingService;
import kd.bos.schedule.server.queueManager.IScheduleMqRoute;
import kd.bos.schedule.server.schedulecreator.ScheduleMonitor;
import kd.bos.service.ServiceFactory;
import kd.bos.service.TimeService;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataService;
import kd.bos.servicehelper.filter.FullTextIndexService;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.servicehelper.user.UserConfigServiceHelper;
import kd.bos.servicehelper.user.UserService;
import kd.bos.userconfig.UserConfigDistributeCache;
import kd.bos.userconfig.UserConfigLocalCache;
import kd.bos.userconfig.UserConfigQuery;

import org.apache.commons.beanutils.MethodUtils;
import org.apache.commons.collections4.map.CaseInsensitiveMap;

public class MVCService implements Service {

	private static Log log = LogFactory.getLog(MVCService.class);

	@Override
	public String getName() {
		return "MVCService";
	}

	@Override
	public boolean isStarted() {
		// Reports started unconditionally, whether or not start() has run or finished.
		return true;
	}

	@Override
	public void start() {
		log.info("MVCService.Starting");
		// A complete serialized FormShowParameter for a page opened inside a container of the main
		// console; only the act of parsing it matters here.
		String formconfig = "{\"PageId\":\"4c2b9f4ddb8e42c2932cd16506c433b7\",\"ParentFormId\":\"pc_main_console\",\"_Type_\":\"FormShowParameter\",\"OpenStyle\":{\"_Type_\":\"OpenStyle\",\"TargetKey\":\"flexapp\",\"ShowType\":\"InContainer\"},\"FormConfig\":{\"_Type_\":\"FormConfig\",\"AppId\":\"bos\",\"Version\":\"1.1.5311541024731517\",\"EntityTypeId\":\"tenant_myapp\",\"ModelType\":\"form\",\"Width\":{\"en_US\":\"100%\",\"zh_CN\":\"100%\",\"zh_TW\":\"100%\"},\"Caption\":{\"en_US\":\"我的应用\",\"zh_TW\":\"我的應用\",\"zh_CN\":\"我的应用\"},\"Plugins\":[{\"_Type_\":\"Plugin\",\"ClassName\":\"kd.bos.portal.plugin.MyAppPlugin\"}],\"ShowType\":\"MainNewTabPage\"},\"CacheExpireTime\":1541052185531,\"CustomParams\":{\"_noloadsetting_\":true},\"ParentPageId\":\"root130a6a4a07f24176b8029c1f2f7f2f2e\",\"FormId\":\"tenant_myapp\",\"RootPageId\":\"root130a6a4a07f24176b8029c1f2f7f2f2e\"}";
		// The parsed object is dropped, so this call only drives the JSON parser and the
		// FormShowParameter type registrations through one full form parameter.
		FormShowParameter.fromJsonString(formconfig);
		AppInfo appInfo = new AppInfo();
		appInfo.setAppId("test");
		appInfo.setAllUserApp(true);
		appInfo.setDescription(new LocaleString("test"));
		// Serializing with type info and reading back into the same class exercises both
		// directions of SerializationUtils for AppInfo and, just below, AppMenuInfo; the
		// reassigned objects are not used afterwards.
		String json = SerializationUtils.toJsonString(appInfo, true);
		appInfo = SerializationUtils.fromJsonString(json, AppInfo.class);
		AppMenuInfo menuInfo = new AppMenuInfo();
		menuInfo.setAppId("test");
		menuInfo.setSeq((short)0);
		json = SerializationUtils.toJsonString(menuInfo, true);
		menuInfo =  SerializationUtils.fromJsonString(json, AppMenuInfo.class);
		// Unlike the sample objects, this registration is kept, so TextProp is known to the entity
		// item type table from start-up on.
		EntityItemTypes.register(TextProp.class);
		CacheConfigInfo info = new CacheConfigInfo();
		// 12 * 60 * 60 gives 43200 as the timeout, and the cache is capped at 10000 by memory
		// size.
		info.setTimeout(12 * 60 * 60);
		info.setMaxMemSize(10000);
		// Creates, or fetches if it already exists, the local memory cache for the EntityMetadata
		// region, then writes one dummy entry so the put path has run once.
		LocalMemoryCache lc = CacheFactory.getCommonCacheFactory().$getOrCreateLocalMemoryCache("", "EntityMetadata", info);
		lc.put("l", 0);
		// One put, a getAll and a remove on the same "page" key leave the distributed cache as it
		// was, while having passed through each of these calls.
		DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache("form-pagecache");
		cache.put("page","test", "test", 1);
		cache.getAll("page");
		cache.remove("page");
		// The map matches control keys without regard to case, so "bt", "BT" and "Bt" would all
		// find the same button.
		Map<String, Control> cacheControls = new CaseInsensitiveMap<>();
		Button btn = new Button();
		cacheControls.put("bt", btn);
		// A reflective call to getKey through commons-beanutils; any failure is logged and
		// start-up goes on.
		try {
			MethodUtils.invokeMethod(btn, "getKey", new Object[0]);
		} catch (Exception e) {
			log.error(e);
		}
		
		// Each getter or factory call below is made only for its side effects, and any returned
		// value is ignored.
		AppMetadataCache.getProvider();
		ObjectCache.create();
		FilterMetadata.get();
		// The four services are fetched by name and discarded, so the first real lookup of each
		// finds it already created.
		ServiceFactory.getService("FormService");
		ServiceFactory.getService("PermissionService");
		ServiceFactory.getService("ILicenseService");
		ServiceFactory.getService("IInteService");
		// Each class in this list is registered and then unregistered at once; see preLoadClass.
		preLoadClass("kd.bos.entity.BOSRuntime");
		preLoadClass("kd.bos.mvc.form.DataModelChangeListener");
		preLoadClass("kd.bos.form.FormMetadataProvide");
		preLoadClass("kd.bos.form.FormMetadataLocalCache");
		preLoadClass("kd.bos.entity.datamodel.DataModelCacheRepository");
		preLoadClass("kd.bos.entity.AppMetadataLocalCache");
		preLoadClass("kd.bos.metadata.dao.MetaCacheUtils");
		preLoadClass("kd.bos.entity.DefaultDataEntityState");
		preLoadClass("kd.bos.permission.cache.AdminUserCache");
		preLoadClass("kd.bos.permission.cache.CacheMrg");
		preLoadClass("kd.bos.permission.cache.SuperUserCache");
		preLoadClass(FormConfigFactory.class.getName());
		preLoadClass(FormViewPluginProxy.class.getName());
		preLoadClass(FormView.class.getName());
		preLoadClass(FormController.class.getName());
		preLoadClass(FormDataBinder.class.getName());
		preLoadClass(FormDataModel.class.getName());
		preLoadClass(SetValueCallManager.class.getName());
		preLoadClass(DirtyManager.class.getName());
		preLoadClass(ModelEventProxy.class.getName());
		preLoadClass(FormRuleContainer.class.getName());
		preLoadClass(PageCache.class.getName());
		preLoadClass(OnGetControlArgs.class.getName());
		preLoadClass(ItemClickEvent.class.getName());
		preLoadClass(BeforeItemClickEvent.class.getName());
		preLoadClass(PreOpenFormEventArgs.class.getName());
		preLoadClass(LoadCustomControlMetasArgs.class.getName());
		preLoadClass(CacheKeyUtil.class.getName());
		preLoadClass(DefaultDefValueProvider.class.getName());
		preLoadClass(FullTextIndexService.class.getName());
		preLoadClass(TimeService.class.getName());
		preLoadClass(UserService.class.getName());
		preLoadClass(BaseDataService.class.getName());
		preLoadClass(FormMetadataCache.class.getName());
		preLoadClass(EntityMetadataCache.class.getName());
		preLoadClass(ClientViewProxy.class.getName());
		preLoadClass(SessionManager.class.getName());
		preLoadClass(DispatchServiceHelper.class.getName());
		preLoadClass(PermissionServiceHelper.class.getName());
		preLoadClass(UserConfigServiceHelper.class.getName());
		preLoadClass(UserConfigDistributeCache.class.getName());
		preLoadClass(UserConfigQuery.class.getName());
		preLoadClass(UserConfigLocalCache.class.getName());
		preLoadClass(UserConfig.class.getName());
		preLoadClass("kd.bos.portal.util.OpenPageUtils");
		preLoadClass("kd.bos.metadata.devportal.AppReader");
		// These names are registered with getOrRegister alone and never removed, so they stay in
		// TypesContainer, unlike the preLoadClass list above.
		TypesContainer.getOrRegister("kd.bos.portal.plugin.MyAppPlugin");
		TypesContainer.getOrRegister("kd.bos.portal.plugin.MainPagePlugin");
		TypesContainer.getOrRegister("kd.bos.portal.plugin.MainConsoleDesignerPlugin");
		TypesContainer.getOrRegister("kd.bos.portal.plugin.BizAppHomePlugin");
		TypesContainer.getOrRegister("kd.bos.portal.pluginnew.GridContainerPlugin");
		TypesContainer.getOrRegister(AppMenuInfo.class.getName());
		TypesContainer.getOrRegister("kd.bos.ext.form.container.GridContainer");
		
		// The route answers isBosCloud by delegating straight to BOSRuntime, and is handed to
		// ScheduleMonitor below.
		IScheduleMqRoute schRoute = new IScheduleMqRoute() {
			@Override
			public boolean isBosCloud(String cloudId) {
				return BOSRuntime.isBOSCloud(cloudId);
			}
		};
		ScheduleMonitor.registerMqroute(schRoute);
		// Clearing every product setting cache is the final start-up step, coming after all the
		// loading above.
		ProductSettingService settingService = ServiceFactory.getService(ProductSettingService.class);
		settingService.clearAllCache();
		log.info("MVCService.Started");
	}

	/**
	 * getOrRegister followed by removeRegister loads the named class and leaves it out of the
	 * registry. A name that cannot be handled only logs the exception message, with no stack
	 * trace, so one bad entry in the list does not stop start().
	 */
	private void preLoadClass(String className) {
		try {
			TypesContainer.getOrRegister(className);
			TypesContainer.removeRegister(className);
		} catch (Exception e) {
			log.error(e.getMessage());
		}
	}
	
	@Override
	public void stop() {
		
	}

}
