/*
 * Serves metadata reads and rebuilds runtime metadata for apps, forms and balance rules. Most
 * reads go to one shared MetadataServiceReader or to the BOTP and balance readers. Entity and form
 * reads check the stored version and, if BOSRuntime reports it expired, rebuild and drop the
 * distributed cache before reading again. Rebuild methods gather readable messages into "success"
 * and "failed" lists inside a result map. Form rebuilds become Builder tasks that run in batches
 * of 200 on a static five-thread pool, and each task copies the caller's RequestContext. The
 * appGroup field, set through its setter, goes to MetaRebuilder, AppDesignMetaReader and every
 * Builder; calls made before it is set pass null.
 */
package kd.bos.service.metadata;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.cache.ThreadCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.DcJsonSerializer;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.entity.BOSRuntime;
import kd.bos.entity.EntityItemTypes;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.RuntimeMetaType;
import kd.bos.entity.cache.CacheKeyUtil;
import kd.bos.entity.earlywarn.warn.EarlyWarnDcBinder;
import kd.bos.entity.earlywarn.warn.EarlyWarnElement;
import kd.bos.entity.earlywarn.warnschedule.WarnSchedule;
import kd.bos.entity.earlywarn.warnschedule.WarnScheduleDcBinder;
import kd.bos.entity.gray.AppGroupUtils;
import kd.bos.env.EnvContext;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;
import kd.bos.framework.gray.GrayStrategy;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.BuildFormDesignMeta;
import kd.bos.metadata.dao.MetaCacheUtils;
import kd.bos.metadata.dao.MetaRebuilder;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.devportal.AppDesignMetaReader;
import kd.bos.metadata.devportal.AppReader;
import kd.bos.metadata.earlywarn.warn.EarlyWarnMetadata;
import kd.bos.metadata.earlywarn.warn.EarlyWarnReader;
import kd.bos.metadata.earlywarn.warnschedule.WarnScheduleMetadata;
import kd.bos.metadata.earlywarn.warnschedule.WarnScheduleReader;
import kd.bos.mservice.form.ExceptionHandler;
import kd.bos.servicehelper.userbehavior.UserBehaviorLogServiceHelper;
import kd.bos.threads.ThreadPools;
import kd.bos.trace.TraceSpan;
import kd.bos.trace.Tracer;
import kd.bos.util.ConfigurationChangeListener;
import kd.bos.util.ConfigurationUtil;
import kd.bos.util.ExceptionUtils;
import kd.bos.util.TimeSpan;

public class MetadataServiceImpl implements MetadataService {

	/**
	 * Used both as the default text and, under key METADATA_SERVICE_IMPL_0, as the resource lookup
	 * for the opening part of every app build message.
	 */
	private static final String BUILDING_APPLICATION = "构建应用【";

	private static final String METADATA_SERVICE_IMPL_0 = "MetadataServiceImpl_0";

	private static final String BOS_MSERVICE_FORM = "bos-mservice-form";

	/**
	 * Key of the list of success messages in each rebuild result map.
	 */
	private static final String SUCCESS = "success";

	/**
	 * Key of the list of failure messages in each rebuild result map.
	 */
	private static final String FAILED = "failed";

	private static Log log = LogFactory.getLog(MetadataServiceImpl.class);

	/**
	 * Static, so every instance of the service shares one reader; the constructor sets it through
	 * getInstance.
	 */
	private volatile static MetadataServiceReader reader;

	/**
	 * Creates the reader on the first call and returns the same object after that.
	 */
	private static MetadataServiceReader getInstance() {
		if (reader == null)
			reader = new MetadataServiceReader();
		return reader;
	}

	private static int MAX_Threads = 5;

	/**
	 * Static pool of MAX_Threads workers shared by all instances; rebuildFormMetas submits its
	 * Builder tasks here.
	 */
	private static ExecutorService es = ThreadPools.newExecutorService("metadatabuilder", MAX_Threads);

	/**
	 * Number of Builder tasks handed to invokeAll at a time. For 450 tasks the batches cover
	 * indexes 0–200, 200–400 and 400–450.
	 */
	private static final int BATCH_SIZE = 200;

	/**
	 * App group for this instance, passed on to the rebuilders and readers; null until setAppGroup
	 * is called.
	 */
	private String appGroup;

	public String getAppGroup() {
		return appGroup;
	}

	public void setAppGroup(String appGroup) {
		this.appGroup = appGroup;
	}

	public MetadataServiceImpl() {
		reader = getInstance();
	}

	@Override
	public String getRuntimeMetadataVersion(String number) {
		// If the stored version is expired, this rebuilds with a version comparison, then drops
		// the distributed cache entry, then reads again. The returned value is the version read
		// after the rebuild.
		String version = reader.getRuntimeFormMetaVersion(number);
		if (BOSRuntime.checkBosVersionExpire(version)) {
			rebuildRuntimeMetaDiffVer(number);
			removeCache(number);
			version = reader.getRuntimeFormMetaVersion(number);
		}
		return version;
	}

	@Override
	public String getEntityNumberById(String entityId) {
		return MetadataDao.getEntityNumberById(entityId);
	}

	@Override
	public String getAppNumberById(String id) {
		// Memoised in ThreadCache under "appNum." plus the id, so repeated lookups for the same id
		// on the same thread hit AppReader only once.
		return ThreadCache.get("appNum." + id, () -> AppReader.getAppNumberById(id));
	}

	@Override
	public String loadAppInfo(String number) {
		// A blank result falls back to the user's gray-release app group for this app number. The
		// fallback is skipped when no group is mapped or the group is "defaultGroup".
		String infoStr = reader.loadAppInfo(number);
		if (StringUtils.isBlank(infoStr)) {
			RequestContext rc = RequestContext.get();
			Map<String, String> map = GrayStrategy.getUserAppGroup(rc.getUserId(), rc.getAccountId());
			String currentAppGroup = map.get(number);
			if (StringUtils.isNotBlank(currentAppGroup) && !"defaultGroup".equals(currentAppGroup))
				infoStr = reader.loadAppInfo(currentAppGroup, number);
		}
		return infoStr;
	}

	@Override
	public String getAppMenusInfoByAppId(String number) {
		return reader.getAppMenusInfoByAppId(number);
	}

	@Override
	public String loadEntityMeta(String number) {
		// The trace span is named after the entity number and is closed by try-with-resources even
		// if the read or rebuild throws.
		try (TraceSpan span = Tracer.create("MetadataService", "loadEntityMeta." + number);) {
			String entityMeta = reader.loadEntityMeta(number);
			// On an expired version the cache is removed before the rebuild here, which is the
			// reverse of the order in getRuntimeMetadataVersion; the entity metadata is then read
			// once more.
			if (checkBosVersionExpire(entityMeta)) {
				removeCache(number);
				rebuildFormRuntimeMeta(number);
				entityMeta = reader.loadEntityMeta(number);
			}
			return entityMeta;
		}
	}

	/**
	 * Reads the version text after the last "Version":" in the JSON. It takes exactly as many
	 * characters as the current BOSRuntime version string has; for a five-character current
	 * version and JSON ending in "Version":"2.3.1"}, it takes 2.3.1. JSON without the key counts
	 * as not expired. A null argument throws, and so does a string with fewer characters than that
	 * length after the prefix.
	 */
	private boolean checkBosVersionExpire(String entityMeta) {
		String prefix = "\"Version\":\"";
		int index = entityMeta.lastIndexOf(prefix);
		if (index == -1) {
			return false;
		}
		index += prefix.length();
		String runtimeVersion = entityMeta.substring(index, index + BOSRuntime.getVersion().length());
		return BOSRuntime.checkBosVersionExpire(runtimeVersion);
	}

	@Override
	public String loadEntityMetaFromCache(String number) {
		// Serialises the entity type held in EntityMetadataCache instead of asking the reader.
		return EntityItemTypes.toJsonString(EntityMetadataCache.getDataEntityType(number));
	}

	@Override
	public String loadTableDefine(String entityNumber, String entityKey) {
		return reader.loadTableDefine(entityNumber, entityKey);
	}

	@Override
	public String loadTableDefine(Long tableId) {
		return reader.loadTableDefine(tableId);
	}

	@Override
	public String loadEntityOperationMeta(String number, String operKey) {
		return reader.loadEntityOperationMeta(number, operKey);
	}

	@Override
	public List<String> loadEntityAllOperationMeta(String number) {
		return reader.loadEntityAllOperationMeta(number);
	}

	@Override
	public List<String> loadEntityNetCtrlOperationMeta(String number) {
		return reader.loadEntityNetCtrlOperationMeta(number);
	}

	@Override
	public String loadEntityPrincipalRelationMeta(String number) {
		return reader.loadEntityPrincipalRelationMeta(number);
	}

	@Override
	public Set<String> loadPermissionItems(String number) {
		return reader.loadPermissionItems(number);
	}

	@Override
	public String loadEntityRuntimeMeta(String entityNumber, int entityMetaType, String key) {
		return reader.loadEntityRuntimeMeta(entityNumber, entityMetaType, key);
	}

	@Override
	public String loadFormMeta(String number) {
		// The form number serves as both the form id and the key, read as the Form runtime type.
		return reader.loadFormRuntimeMeta(number, RuntimeMetaType.Form.getValue(), number);
	}

	@Override
	public String loadClientFormMeta(String number) {
		// The TimeSpan measures only the reader call. Its cost in milliseconds is written to the
		// user-behaviour log along with the form's app id, and the app id stays empty for a blank
		// number.
		try (TimeSpan ts = new TimeSpan();) {
			String str = reader.loadFormRuntimeMeta(number, RuntimeMetaType.Client.getValue(), number);
			Long timeSpan = ts.getCostMS();
			String appId = "";
			if (StringUtils.isNotBlank(number)) {
				appId = FormMetadataCache.getFormConfig(number).getAppId();
			}
			UserBehaviorLogServiceHelper.writeLog(appId, number, "getMetadata", timeSpan);
			return str;
		}
	}

	@Override
	public String loadFormConfig(String number) {
		return reader.loadFormConfig(number);
	}

	@Override
	public String loadFormPluginScriptMeta(String number, String key) {
		return reader.loadFormPluginScript(number, key);
	}

	@Override
	public String loadFormRuntimeMeta(String formId, short formMetaType, String key) {
		return reader.loadFormRuntimeMeta(formId, formMetaType, key);
	}

	@Override
	public String loadBaseDataFieldFilterMeta(String entityNumber, String key) {
		return reader.loadBaseDataFieldFilterMeta(entityNumber, key);
	}

	@Override
	public String loadConvertRule(String ruleId) {
		return BOTPMetadataReader.loadConvertRule(ruleId);
	}

	@Override
	public List<String> loadConvertRules(String sourceEntityNumber, String targetEntityNumber) {
		return BOTPMetadataReader.loadConvertRules(sourceEntityNumber, targetEntityNumber);
	}

	@Override
	public List<String> loadConvertRuleIds(String sourceEntityNumber, String targetEntityNumber) {
		return BOTPMetadataReader.loadConvertRuleIds(sourceEntityNumber, targetEntityNumber);
	}

	@Override
	public String loadWriteBackRule(String ruleId) {
		return BOTPMetadataReader.loadWriteBackRule(ruleId);
	}

	@Override
	public List<String> loadWriteBackRules(String targetEntityNumber) {
		return BOTPMetadataReader.loadWriteBackRules(targetEntityNumber);
	}

	@Override
	public List<String> loadWriteBackRuleIds(String targetEntityNumber) {
		return BOTPMetadataReader.loadWriteBackRuleIds(targetEntityNumber);
	}

	@Override
	public String loadWriteBackRuleVersion(long verId) {
		return BOTPMetadataReader.loadWriteBackRuleVersion(verId);
	}

	@Override
	public String loadBalanceRule(String ruleNumber) {
		// Delegates to the balance reader's loadBalanceRle under that exact name.
		return MetadataServiceBalanceReader.loadBalanceRle(ruleNumber);
	}

	@Override
	public List<String> loadBalanceRuleByBill(String sourceEntityNumber) {
		return MetadataServiceBalanceReader.loadBalanceRuleByBill(sourceEntityNumber);
	}

	@Override
	public List<String> loadBalanceRuleByBalTable(String balanceTableNumber) {
		return MetadataServiceBalanceReader.loadBalanceRuleByBalTable(balanceTableNumber);
	}

	@Override
	public String loadEarlyWarn(String earlyWarnId) {
		// Entries live in a per-account cache region named "<accountId>_EarlyWarn" and are keyed
		// by the early-warning id. A blank cached value counts as a miss. A null serialisation
		// result is returned without being cached, so the next call loads the metadata again.
		DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache();
		String accountId = CacheKeyUtil.getAcctId();
		String cacheType = String.format("%s_%s", accountId, "EarlyWarn");
		String result = cache.get(cacheType, earlyWarnId);
		if (StringUtils.isNotBlank(result)) {
			return result;
		}
		EarlyWarnMetadata metadata = EarlyWarnReader.loadMeta(earlyWarnId, true);
		EarlyWarnElement earlyWarn = metadata.getWarnElement();
		EarlyWarnDcBinder binder = new EarlyWarnDcBinder();
		DcJsonSerializer serializer = new DcJsonSerializer(binder);
		result = serializer.serializeToString(earlyWarn, null);
		if (null != result) {
			cache.put(cacheType, earlyWarnId, result);
		}
		return result;
	}

	@Override
	public String loadWarnSchedule(String warnScheduleId) {
		// Uses the same cache-aside pattern as loadEarlyWarn, in the region
		// "<accountId>_WarnSchedule".
		String accountId = CacheKeyUtil.getAcctId();

		DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache();
		String cacheType = String.format("%s_%s", accountId, "WarnSchedule");
		String result = cache.get(cacheType, warnScheduleId);
		if (StringUtils.isNotBlank(result)) {
			return result;
		}
		WarnScheduleMetadata metadata = WarnScheduleReader.loadMeta(warnScheduleId, true);
		WarnSchedule warnSchedule = metadata.getWarnSchedule();
		WarnScheduleDcBinder binder = new WarnScheduleDcBinder();
		DcJsonSerializer serializer = new DcJsonSerializer(binder);
		result = serializer.serializeToString(warnSchedule, null);
		if (null != result) {
			cache.put(cacheType, warnScheduleId, result);
		}
		return result;
	}

	@Override
	public void removeCache(String number) {
		// Removes the distributed metadata cache entry for this one number only.
		MetaCacheUtils.removeDistributeCache(new String[] { number });
	}

	@Override
	public void rebuildFormRuntimeMeta(String number) {
		// The rebuild runs under this instance's appGroup.
		MetaRebuilder mr = new MetaRebuilder(appGroup);
		mr.rebuildRuntimeMetaByNumber(number);
	}

	@Override
	public void rebuildRuntimeMetaDiffVer(String number) {
		MetaRebuilder mr = new MetaRebuilder(appGroup);
		mr.rebuildRuntimeMetaDiffVer(number);
	}

	/**
	 * 重建所有应用、表单及余额表的运行时元数据
	 */
	@Override
	public Map<String, Object> rebuildAll(boolean forceRebuild) {
		// Rebuilds the runtime metadata of every original app first, then every form through
		// rebuildAllDiffVer, then all balance rules. All messages end up in the map returned by
		// the form step.
		List<String> appResult = new ArrayList<>();
		AppDesignMetaReader admr = new AppDesignMetaReader();
		admr.setAppGroup(appGroup);
		// The values of this map are the app numbers that are rebuilt one by one.
		Map<String, String> apps = admr.getAllOriAppNumbers();
		for (String number : apps.values()) {
			try {
				MetadataDao.rebuildRuntimeAppMetaByNumber(number);
				appResult.add(
						ResManager.loadKDString(BUILDING_APPLICATION, METADATA_SERVICE_IMPL_0,
								BOS_MSERVICE_FORM, new Object[0])
								+ number
								+ ResManager.loadKDString("】元数据成功！", "MetadataServiceImpl_1",
										BOS_MSERVICE_FORM, new Object[0]));
			} catch (Exception e) {
				// Falls back to the stack trace when the exception message is blank.
				String err = getErrorMsg(e);
				appResult.add(
						ResManager.loadKDString(BUILDING_APPLICATION, METADATA_SERVICE_IMPL_0,
								BOS_MSERVICE_FORM, new Object[0])
								+ number
								+ ResManager.loadKDString(
										"】元数据失败：", "MetadataServiceImpl_2", BOS_MSERVICE_FORM, new Object[0])
								+ err);
			}
		}

		// diffVer false makes each Builder call rebuildRuntimeMetaById with no version comparison,
		// provided forceRebuild is true.
		Map<String, Object> appFormResult = rebuildAllDiffVer(forceRebuild, false);
		// rebuildFormMetas always puts a SUCCESS list, and the app messages collected above are
		// appended to it.
		List<String> successResult = (List<String>)appFormResult.get(SUCCESS);
		successResult.addAll(appResult);
		Map<String, Object> balRuleResult = MetadataServiceBalanceReader.rebuildAllRuntimeRules(forceRebuild);
		if (balRuleResult.containsKey(SUCCESS)) {
			successResult.addAll((List<String>)balRuleResult.get(SUCCESS));
		}
		if (balRuleResult.containsKey(FAILED)) {
			// The FAILED list is created here if missing, so the balance failures can be merged
			// into it.
			if (!appFormResult.containsKey(FAILED)) {
				appFormResult.put(FAILED, new ArrayList<String>());
			}
			List<String> failedResult = (List<String>)appFormResult.get(FAILED);
			failedResult.addAll((List<String>)balRuleResult.get(FAILED));
		}
		return appFormResult;
	}

	/**
	 * 重建单据表单
	 */
	@Override
	public Map<String, Object> rebuildAllDiffVer(boolean forceRebuild, boolean diffVer) {
		// Clears the app metadata and preinsdata caches before the rebuild. Forms come from the
		// current app group as given by AppGroupUtils, not from the appGroup field. The BOTP
		// convert and write-back rule caches are cleared only after every form batch has finished.
		MetadataDao.cleanAllAppMetadataCache();
		MetadataDao.cleanPreinsdataCache();
		MetaRebuilder mr = new MetaRebuilder(AppGroupUtils.getCurrentAppGroup());
		List<BuildFormDesignMeta> forms = mr.getAllRebuildFormDesignMeta();
		Map<String, Object> appFormResult = rebuildFormMetas(forceRebuild, diffVer, forms);

		BOTPMetadataReader.clearAllConvertRuleCache();
		BOTPMetadataReader.clearAllWriteBackRuleCache();
		return appFormResult;
	}

	@Override
	public Map<java.lang.String, Object> rebuildByApps(boolean forceRebuild, List<String> rebuildAppParams) {
		// For each app, every form id with a design-time version is rebuilt. Each inner result is
		// keyed by the app number, so putAll keeps one entry per distinct app, and a repeated
		// number overwrites the earlier entry.
		Map<java.lang.String, Object> result = new ConcurrentHashMap<java.lang.String, Object>();
		for (int i = 0; i < rebuildAppParams.size(); i++) {
			String appNumber = rebuildAppParams.get(i);
			Map<String, Long> map = MetadataDao.getMetaVersion(appNumber);
			List<String> list = new ArrayList<String>(map.keySet());
			result.putAll(this.rebuildRunTimeMetas(appNumber, list));
		}
		return result;
	}

	/**
	 * 构建运行时元数据，包括了重算数据，应用关联表单，「当前」应用下的表单列表，相关应用的应用名称，相关余额表
	 *
	 * @param mainAppId
	 *            当前应用ID
	 * @param appFids
	 *            关联应用ID
	 * @param formIds
	 *            当前应用下的表单ID
	 * @return 相应的构建信息
	 */
	public Map<String, Object> rebuildRunTimeMetas(String mainAppId, Set<String> appFids, List<String> formIds) {

		// The result map is keyed by mainAppId, which may be null.
		// The per-app entry always holds both a success and a failed list, even when nothing was
		// rebuilt.
		Map<String, Object> result = new HashMap<String, Object>();
		// The map is new, so this lookup finds nothing; a per-app map is created and stored under
		// mainAppId.
		Map<String, Object> appResult = (Map<String, Object>)result.get(mainAppId);
		if (appResult == null) {
			appResult = new HashMap<String, Object>();
			result.put(mainAppId, appResult);
		}
		List<String> successResult = new ArrayList<String>();
		List<String> failedResult = new ArrayList<String>();
		appResult.put(SUCCESS, successResult);
		appResult.put(FAILED, failedResult);

		// These timings go only into the summary message added for each app below. Their values
		// stay 0 when the phase they measure did not run.
		long rebuildFormCost = 0L;
		long getRFCost = 0L;
		long delRMCost = 0L;
		long rebuildAppCost = 0L;

		long rebuildFormStart = System.currentTimeMillis();
		// 重建单据表单
		if (formIds != null && !formIds.isEmpty()) {

			// 从设计表里取回变更的数据
			List<BuildFormDesignMeta> metas = MetadataDao.getRebuildFormDesignMeta(formIds);
			long getRFEnd = System.currentTimeMillis();
			getRFCost = getRFEnd - rebuildFormStart;

			try {
				List<String> delIds = new ArrayList<String>(10);
				for (int i = 0; i < metas.size(); i++) {
					BuildFormDesignMeta meta = metas.get(i);
					delIds.add(meta.getId());
				}
				String[] ids = new String[delIds.size()];
				for (int j = 0; j < delIds.size(); j++) {
					ids[j] = delIds.get(j);
				}
				long delRMStart = System.currentTimeMillis();
				// 先删除运行时的元数据
				java.util.Arrays.sort(ids);
				MetadataDao.delRuntimeMeta(ids);
				long delRMEnd = System.currentTimeMillis();
				delRMCost = delRMEnd - delRMStart;

				// Forms are rebuilt with a forced rebuild and a version comparison. After that,
				// the caches for the same metas are cleared through MetadataDao.
				Map<String, Object> appFormResult = rebuildFormMetas(true, true, metas);
				MetadataDao.clearCache(metas);
				if (appFormResult.containsKey(SUCCESS)) {
					successResult.addAll((List<String>)appFormResult.get(SUCCESS));
				}
				if (appFormResult.containsKey(FAILED)) {
					failedResult.addAll((List<String>)appFormResult.get(FAILED));
				}
			} catch (Exception e) {
				// Any exception from the delete, rebuild or cache clear produces one failure
				// message for the whole app package, and the app phase below still runs.
				failedResult.add(ResManager.loadKDString("构建应用包【", "MetadataServiceImpl_26", BOS_MSERVICE_FORM, new Object[0])
						+ mainAppId + ResManager.loadKDString("】表单元数据失败：", "MetadataServiceImpl_3", BOS_MSERVICE_FORM,
						new Object[0]) + getErrorMsg(e));
			}
		}

		long rebuildFormEnd = System.currentTimeMillis();
		rebuildFormCost = rebuildFormEnd - rebuildFormStart;

		if (appFids != null) {
			// 构建应用设计态元数据
			for (String fid : appFids) {
				// Starts as the raw id, so if the number lookup throws, the failure message shows
				// the id.
				String appId = fid;
				try {
					appId = AppReader.getAppNumberById(fid);
					try {
						// The inner catch keeps an app build failure from skipping the balance
						// rule rebuild for the same app. Its message uses e.getMessage with no
						// stack-trace fallback.
						MetadataDao.rebuildRuntimeAppMetaByNumber(appId);
						successResult.add(
								ResManager.loadKDString(BUILDING_APPLICATION, METADATA_SERVICE_IMPL_0,
										BOS_MSERVICE_FORM, new Object[0])
										+ appId
										+ ResManager.loadKDString("】元数据成功！", "MetadataServiceImpl_1", BOS_MSERVICE_FORM,
												new Object[0]));
					} catch (Exception e) {
						failedResult.add(
								ResManager.loadKDString(BUILDING_APPLICATION, METADATA_SERVICE_IMPL_0,
										BOS_MSERVICE_FORM, new Object[0])
										+ appId
										+ ResManager.loadKDString("】元数据失败：", "MetadataServiceImpl_2",
												"bos-mservice-form", new Object[0])
										+ e.getMessage());
					}
					long rebuildAppEnd = System.currentTimeMillis();
					// This is measured from the end of the form phase, so for the second and later
					// apps it also counts the time spent on earlier apps.
					rebuildAppCost = rebuildAppEnd - rebuildFormEnd;
					// 构建每个应用对应的余额表的运行时元数据
					Map<String, Object> balRuleBuildResult =
							MetadataServiceBalanceReader.rebuildAppRuntimeRules(true, appId);
					if (balRuleBuildResult.containsKey(SUCCESS)) {
						successResult.addAll((List<String>)balRuleBuildResult.get(SUCCESS));
					}
					if (balRuleBuildResult.containsKey(FAILED)) {
						failedResult.addAll((List<String>)balRuleBuildResult.get(FAILED));
					}

					long rebuildBalEnd = System.currentTimeMillis();
					long rebuildBalCost = rebuildBalEnd - rebuildAppEnd;
					String msg = String.format(
							"耗时统计，表单重建耗时共：%s，其中计算表单关系耗时：%s,删除表单运行时耗时：%s，应用重建耗时：%s，余额表重建耗时：%s", rebuildFormCost,
							getRFCost, delRMCost, rebuildAppCost, rebuildBalCost);
					// The timing summary is added as a success message once for each app that gets
					// this far.
					successResult.add(msg);
				} catch (Exception e) {
					// Catches failures of the number lookup, of the balance rule rebuild and of
					// the message building. Success messages already added for the same app stay
					// in place.
					failedResult.add(
							ResManager.loadKDString(BUILDING_APPLICATION, METADATA_SERVICE_IMPL_0, BOS_MSERVICE_FORM,
									new Object[0]) + appId
									+ ResManager.loadKDString("】或其余额表失败：", "MetadataServiceImpl_27", BOS_MSERVICE_FORM,
											new Object[0])
									+ getErrorMsg(e));
				}
			}
		}
		return result;
	}

	@Override
	public Map<String, Object> rebuildRunTimeFormMetas(List<String> formIds) {

		// 返回结果
		Map<String, Object> result = new ConcurrentHashMap<String, Object>();
		List<String> successResult = new ArrayList<String>();
		List<String> failedResult = new ArrayList<String>();
		result.put(SUCCESS, successResult);
		result.put(FAILED, failedResult);

		MetaRebuilder metaRebuilder = new MetaRebuilder(appGroup);

		if (formIds != null && !formIds.isEmpty()) {

			// 从设计表里取回变更的数据
			List<BuildFormDesignMeta> metas = metaRebuilder.getRebuildFormDesignMeta(formIds);
			List<String> delIds = new ArrayList<String>(10);
			for (int i = 0; i < metas.size(); i++) {
				BuildFormDesignMeta meta = metas.get(i);
				delIds.add(meta.getId());
			}
			String[] ids = new String[delIds.size()];
			for (int j = 0; j < delIds.size(); j++) {
				ids[j] = delIds.get(j);
			}
			// 先删除运行时的元数据
			java.util.Arrays.sort(ids);
			metaRebuilder.delRuntimeMeta(ids);

			Map<String, Object> appFormResult = rebuildFormMetas(true, true, metas);
			metaRebuilder.clearCache(metas);
			if (appFormResult.containsKey(SUCCESS)) {
				successResult.addAll((List<String>)appFormResult.get(SUCCESS));
			}
			if (appFormResult.containsKey(FAILED)) {
				failedResult.addAll((List<String>)appFormResult.get(FAILED));
			}
		}
		return result;
	}

	@Override
	public Map<String, Object> rebuildRunTimeAppMetas(Set<String> appFids) {

		// 返回结果
		Map<String, Object> result = new ConcurrentHashMap<String, Object>();
		List<String> successResult = new ArrayList<String>();
		List<String> failedResult = new ArrayList<String>();
		result.put(SUCCESS, successResult);
		result.put(FAILED, failedResult);

		MetaRebuilder metaRebuilder = new MetaRebuilder(appGroup);

		if (appFids != null) {
			// 构建应用设计态元数据
			for (String fid : appFids) {
				String appId = fid;
				try {
					AppDesignMetaReader amr = new AppDesignMetaReader();
					amr.setAppGroup(appGroup);

					appId = amr.getAppNumberById(fid);
					try {
						metaRebuilder.rebuildRuntimeAppMetaByNumber(appId);
						successResult.add(
								ResManager.loadKDString(BUILDING_APPLICATION, METADATA_SERVICE_IMPL_0,
										BOS_MSERVICE_FORM, new Object[0])
										+ appId
										+ ResManager.loadKDString("】元数据成功！", "MetadataServiceImpl_1", BOS_MSERVICE_FORM,
												new Object[0]));
					} catch (Exception e) {
						failedResult.add(
								ResManager.loadKDString(BUILDING_APPLICATION, METADATA_SERVICE_IMPL_0,
										BOS_MSERVICE_FORM, new Object[0])
										+ appId
										+ ResManager.loadKDString("】元数据失败：", "MetadataServiceImpl_2",
												"bos-mservice-form", new Object[0])
										+ e.getMessage());
					}

					// 构建每个应用对应的余额表的运行时元数据
					Map<String, Object> balRuleBuildResult =
							MetadataServiceBalanceReader.rebuildAppRuntimeRules(true, appId);
					if (balRuleBuildResult.containsKey(SUCCESS)) {
						successResult.addAll((List<String>)balRuleBuildResult.get(SUCCESS));
					}
					if (balRuleBuildResult.containsKey(FAILED)) {
						failedResult.addAll((List<String>)balRuleBuildResult.get(FAILED));
					}
				} catch (Exception e) {
					failedResult.add(
							ResManager.loadKDString(BUILDING_APPLICATION, METADATA_SERVICE_IMPL_0, BOS_MSERVICE_FORM,
									new Object[0]) + appId
									+ ResManager.loadKDString("】或其余额表失败：", "MetadataServiceImpl_27", BOS_MSERVICE_FORM,
											new Object[0])
									+ getErrorMsg(e));
				}
			}
			// The app metadata cache is cleared once, after all apps are processed, and only when
			// appFids is not null.
			metaRebuilder.cleanAllAppMetadataCache();
		}
		return result;
	}

	@Override
	public Map<java.lang.String, Object> rebuildVerDiffFormMetasByApps(List<String> appNumbers) {
		// Like rebuildByApps, except that only forms whose versions differ are rebuilt.
		Map<java.lang.String, Object> result = new ConcurrentHashMap<java.lang.String, Object>();
		for (String appNumber : appNumbers) {
			// 获取 设计时meta 中表单元数据的版本号
			Map<String, Long> map = MetadataDao.getMetaVersion(appNumber);
			List<String> list = new ArrayList<String>(map.keySet());
			result.putAll(this.rebuildVerDiffFormMetas(appNumber, list));
		}
		return result;
	}

	private Map<String, Object> rebuildVerDiffFormMetas(String appNumber, List<String> formIds) {
		// Narrows the app's form ids to those MetadataDao reports as differing in version before
		// the full per-app rebuild.
		List<String> ids = MetadataDao.getIdByVerDiff(formIds);
		return this.rebuildRunTimeMetas(appNumber, ids);
	}

	/**
	 * Initialised from the "rebuild.no.diff.ver" system property and refreshed whenever that
	 * configuration changes.
	 */
	private static boolean rebuildNoDiffVer = false;

	private static String rebuild_no_diff_ver = "rebuild.no.diff.ver";

	static {
		// Boolean.parseBoolean yields true only for "true" in any case. A missing property gives
		// false.
		rebuildNoDiffVer = Boolean.parseBoolean(System.getProperty(rebuild_no_diff_ver));
		// The listener ignores newValue and reads the system property again.
		ConfigurationUtil.observeChange(rebuild_no_diff_ver, new ConfigurationChangeListener() {

			@Override
			public void onChange(Object key, Object newValue) {
				rebuildNoDiffVer = Boolean.parseBoolean(System.getProperty(rebuild_no_diff_ver));
			}
		});
	}

	/**
	 * 重建当前appNumber下的单据的运行时元数据
	 */
	@Override
	public Map<String, Object> rebuildRunTimeMetas(String appNumber, List<String> formIds) {
		// Resolves the app number to its id and passes it to the three-argument overload. If the
		// lookup throws, the error is logged and appFids stays empty, so only the forms are
		// rebuilt. The same happens with a null app number.
		Set<String> appFids = new HashSet<String>();

		// 构建应用和对应的余额数据
		if (appNumber != null) {
			String fid = null;
			try {
				AppDesignMetaReader amr = new AppDesignMetaReader();
				amr.setAppGroup(appGroup);

				fid = amr.getAppIdByNumber(appNumber);
				if (fid != null) {
					appFids.add(fid);
				}
			} catch (Exception ex) {
				log.error("【" + appNumber + "】应用已经不存在！");
			}
		}
		return this.rebuildRunTimeMetas(appNumber, appFids, formIds);
	}


	/**
	 * 分批并发重建指定表单
	 */
	private Map<String, Object> rebuildFormMetas(boolean forceRebuild, boolean diffVer, List<BuildFormDesignMeta> metas) {
		// 返回结果
		List<String> successResult = Collections.synchronizedList(new ArrayList<String>());
		List<String> failedResult = Collections.synchronizedList(new ArrayList<String>());

		List<String> numbers = new ArrayList<String>(10);
		for (BuildFormDesignMeta meta : metas) {
			numbers.add(meta.getNumber());
		}

		// Fetches the stored runtime versions of all forms in one call; each Builder gets its own
		// entry, or "" if none exists.
		Map<String, String> runtimeVerMap = MetadataDao.getRuntimeMetaVersion(numbers, appGroup);

		List<Builder> tasks = new ArrayList<>();

		for (BuildFormDesignMeta meta : metas) {
			if (meta.getDevType().compareTo("1") != 0 && meta.getDevType().compareTo("3") != 0) {
				String runtimeVer = runtimeVerMap.get(meta.getNumber());
				// Captures the calling thread's RequestContext so that call() can install a copy
				// on the pool thread.
				Builder builder = new Builder(meta, forceRebuild, diffVer, RequestContext.get());
				builder.setRuntimeVer(runtimeVer);
				builder.setAppGroup(appGroup);
				tasks.add(builder);
			}
		}
		try {
			List<Future<Tuple<Boolean, String>>> results = new ArrayList<>(tasks.size());
			for (int i = 0; i < tasks.size(); i += BATCH_SIZE) {
				int startIndex = i;
				int endIndex = i + BATCH_SIZE;
				if (endIndex > tasks.size()) {
					endIndex = tasks.size();
				}
				List<Builder> batchTasks = new ArrayList<Builder>(tasks.subList(startIndex, endIndex));
				// invokeAll returns only when every task in the batch is done, so no more than
				// BATCH_SIZE tasks are queued at once.
				results.addAll(es.invokeAll(batchTasks));
			}
			results.forEach(result -> {
				try {
					// The futures are already complete, so get returns at once. An exception
					// thrown from call(), or a non-numeric build.timeout, turns into a failure
					// message for that task and does not stop the loop.
					Tuple<Boolean, String> r = result.get(getBuildTimeOut(), TimeUnit.MINUTES);
					if (r.item1) {
						successResult.add(r.item2);
					} else {
						failedResult.add(r.item2);
					}
				} catch (Exception e1) {
					failedResult.add(ResManager.loadKDString("构建Form元数据失败：", "MetadataServiceImpl_4",
							BOS_MSERVICE_FORM, new Object[0]) + getErrorMsg(e1));
				}
			});
		} catch (Exception e) {
			// Exceptions from the batching itself, such as an interrupted invokeAll, are rethrown
			// as a KDException with code BOS_META. In that case no result map is returned.
			ErrorCode ec = new ErrorCode("BOS_META", e.getMessage());
			throw new KDException(e, ec, new Object[0]);
		}

		Map<String, Object> result = new HashMap<String, Object>();
		// 结果
		result.put("count", metas.size());
		result.put(FAILED, failedResult);
		result.put(SUCCESS, successResult);
		return result;
	}

	private long getBuildTimeOut() {
		// Timeout in minutes: 120 unless the "build.timeout" system property holds another
		// integer, for example "30" gives 30.
		int timeout = 120;
		String buildTimeout = System.getProperty("build.timeout");
		if (!StringUtils.isEmpty(buildTimeout)) {
			timeout = Integer.parseInt(buildTimeout);
		}
		return timeout;
	}

	/**
	 * 构造成线程执行的任务，用于重建表单运行时元数据
	 */
	private class Builder implements Callable<Tuple<Boolean, String>> {

		/**
		 * The constructor always overwrites this, so the initial true has no effect.
		 */
		private boolean forceRebuild = true;

		private String formId;

		private String number;
		private String modelType;
		private RequestContext requestContext;

		/** 运行时版本号 */
		private String runtimeVer;

		/** 是否根据版本号比较新旧版本 */
		private boolean diffVer;

		private String appGroup;

		public Builder(BuildFormDesignMeta meta, boolean forceRebuild, boolean diffVer, RequestContext rc) {
			this.requestContext = rc;
			this.formId = meta.getId();
			this.number = meta.getNumber();
			this.modelType = meta.getModelType();
			this.forceRebuild = forceRebuild;
			this.diffVer = diffVer;
			// This runs when the task is created, so on the thread that calls rebuildFormMetas,
			// not on a pool thread.
			DB.__setIgnoreCheckThreadGetMaxConnectionCount(true);
		}


		public void setAppGroup(String appGroup) {
			this.appGroup = appGroup;
		}

		/* 设置运行时版本号 */
		public void setRuntimeVer(String runtimeVer) {
			// A blank version is stored as "", which is the value passed to
			// rebuildMetaOfDiffVerById.
			if (StringUtils.isNotBlank(runtimeVer)) {
				this.runtimeVer = runtimeVer;
			} else {
				this.runtimeVer = "";
			}
		}

		@Override
		public Tuple<Boolean, String> call() throws Exception {

			// Installs a copy of the submitting thread's context on the pool thread before any
			// metadata access.
			RequestContext.copyAndSet(requestContext);

			boolean success = true;
			String message = "";

			long ts = System.currentTimeMillis();
			try {
				setEnvContext("bos", number, number, "rebuildRuntimeMetaByNumber", "MetadataDao");
				// Stays 1 when forceRebuild is false. In that case nothing is rebuilt, yet the
				// success message below is still produced.
				int ret = 1;
				if (forceRebuild) {
					MetaRebuilder mr = new MetaRebuilder(appGroup);
					// 带版本号比较构建
					if (!diffVer) {
						mr.rebuildRuntimeMetaById(formId);
					} else {
						// A return of 2 produces the warning message for an empty form, and 3
						// produces the same-version message. Any other value except 1 leaves the
						// message empty while success stays true.
						ret = mr.rebuildMetaOfDiffVerById(formId, runtimeVer);
						// 空表单构建
						if (ret == 2) {
							message = String.format("%s is null : BUILD WARNING!! cost: %s ms", number, (System.currentTimeMillis() - ts));
						} else if (ret == 3) { // 相同版本
							String caption = "";
							// The caption is looked up only when the task's group matches the
							// current group. Otherwise it is left empty.
							if (AppGroupUtils.getCurrentAppGroup().equals(appGroup)) {
								FormConfig config = FormMetadataCache.getFormConfig(number);
								caption = config.getCaption().toString();
							}
							message = String.format("%s:%s BUILD SUCCESSFUL(same version, not rebuilding)! cost: %s ms", number, caption, (System.currentTimeMillis() - ts));
						}
					}
				}
				if (ret == 1) {
					// Print models get a message without a form caption.
					if (!"PrintModel".equalsIgnoreCase(modelType)) {
						String caption = "";
						if (AppGroupUtils.getCurrentAppGroup().equals(appGroup)) {
							FormConfig config = FormMetadataCache.getFormConfig(number);
							caption = config.getCaption().toString();
						}
						message = String.format("%s:%s BUILD SUCCESSFUL! cost: %s ms", number, caption, (System.currentTimeMillis() - ts));
					} else {
						message = String.format("PrintModel:%s BUILD SUCCESSFUL! cost: %s ms", number,
								(System.currentTimeMillis() - ts));
					}
				}
			} catch (Exception e) {
				success = false;
				// The cached entry for this form number is included in the failure message to help
				// diagnose it.
				String cacheId = MetaCacheUtils.getDistributeCache(number, "formid", 0);
				message = String.format("%s  error: BUILD FAILED!!!, %s,formid:%s,cacheid:%s。", number,
						ExceptionHandler.HandlerErr(e, number), formId, cacheId);
			}
			return Tuple.create(success, message);
		}

		/**
		 * Stores five values in the current thread's EnvContext. call() passes "bos" as the app id
		 * and the form number as both form id and form name.
		 */
		private void setEnvContext(String appId, String formId, String formname, String method, String opKey) {
			EnvContext.thread().set("appId", appId);
			EnvContext.thread().set("formId", formId);
			EnvContext.thread().set("formname", formname);
			EnvContext.thread().set("methodName", method);
			EnvContext.thread().set("opkey", opKey);
		}
	}

	/**
	 * 取异常信息，信息为空时取异常堆栈
	 */
	private String getErrorMsg(Exception e) {
		String err = e.getMessage();
		if (StringUtils.isBlank(err)) {
			err = ExceptionUtils.getExceptionStackTraceMessage(e);
		}
		return err;
	}

	@Override
	public String getExportWriter(String formId, long templateId, String pluginClassName, String extenddata) {
		// Builds the export writer with a new ExportWriterBuilder on each call.
		ExportWriterBuilder ewb = new ExportWriterBuilder();
		return ewb.build(formId, templateId, pluginClassName, extenddata);
	}
}
