/*
 * Receives deployment commands as maps and turns them into DeployParam objects. Package
 * deployments run either on the shared executor es or through DeployPublisher, and callers then
 * poll progress, status and logs by the returned task id. deployDM is the core path: version
 * check, one-time table setup under a distributed lock, fetching and unzipping the package into a
 * temp directory, reading datamodel XML, deploying each app, then saving version and result
 * records. Static flags read from system properties, and refreshed by configuration listeners,
 * pick thread or message dispatch and the download mode.
 */
package kd.bos.service.upgrade;

import com.alibaba.fastjson.JSON;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.xml.bind.JAXBException;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.context.RequestContext;
import kd.bos.data.BusinessDataWriter;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.DBType;
import kd.bos.db.ResultSetHandler;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.dc.api.model.Account;
import kd.bos.dc.api.model.DBInstance;
import kd.bos.dc.utils.AccountUtils;
import kd.bos.dlock.DLock;
import kd.bos.entity.DBVersion;
import kd.bos.entity.gray.GrayAppInfo;
import kd.bos.entity.gray.GrayInfo;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.FormConfig;
import kd.bos.form.upgrade.IUpgradePlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.deploy.gray.GrayMetaTableCreator;
import kd.bos.metagray.MetaGrayService;
import kd.bos.mservice.form.ExceptionHandler;
import kd.bos.script.ScriptExecutor;
import kd.bos.script.ScriptInfo;
import kd.bos.script.util.SimpleScriptInfo;
import kd.bos.service.CloudAppMappingDictionary;
import kd.bos.service.ServiceFactory;
import kd.bos.service.metadata.MetadataService;
import kd.bos.service.metadata.MetadataServiceImpl;
import kd.bos.service.upgrade.deploy.DeplayDataModelBase;
import kd.bos.service.upgrade.deploy.DeployDataModel;
import kd.bos.service.upgrade.deploy.UndoDataModel;
import kd.bos.service.upgrade.entity.DeployAppInfo;
import kd.bos.service.upgrade.entity.DeployCategory;
import kd.bos.service.upgrade.entity.DeployInfo;
import kd.bos.service.upgrade.entity.DeployLog;
import kd.bos.service.upgrade.entity.DeployParam;
import kd.bos.service.upgrade.entity.DeployResult;
import kd.bos.service.upgrade.entity.DeployScriptInfo;
import kd.bos.service.upgrade.entity.DeployState;
import kd.bos.service.upgrade.entity.UpGradeScript;
import kd.bos.sqlscript.PreInsDataScriptWriter;
import kd.bos.threads.ThreadPools;
import kd.bos.util.ConfigurationChangeListener;
import kd.bos.util.ConfigurationUtil;
import kd.bos.util.ExceptionUtils;

/**
 * Rebuild, gray release, version rollback and the deprecated SQL, metadata and XML entry points
 * live here too. Most public entry points answer with a map holding a success flag plus either a
 * message or a data map.
 */
public class MQDeployServiceImpl implements MQDeployService {

	private final static Charset UTF_8 = Charset.forName("UTF-8");

	private static final Log log = LogFactory.getLog(MQDeployServiceImpl.class);
	private static final String T_BAS_SQLVERSION = "T_BAS_SQLVERSION";
	/**
	 * Joined into the progress cache key as BOS_DEPLOY_CACHE + taskid + "_" + this, so task 42
	 * reads "bos_deploy_cache_42_deploy_progress".
	 */
	private static final String DEPLOY_PROGRESS = "deploy_progress";
	/**
	 * Appended directly after the task id with no separator, so task 42 reads
	 * "bos_deploy_cache_42deploy_resend_state"; excuteStatus builds the key this way.
	 */
	public static final String DEPLOY_RESEND_STATE = "deploy_resend_state";
	/**
	 * Suffixed with the current account id in updateSystemState, so each account keeps its own
	 * system upgrade status in the distributed cache.
	 */
	public static final String DEPLOY_SYSTEM_UPGRADE_STATE = "bos_deploy_cache_system_upgrade_state";
	/**
	 * 60 * 60 = 3600, the timeout given when the "upgradedeployinfo" guard flag is put into the
	 * cache in deployMC.
	 */
	public static final int CACHE_TIMEOUT = 60 * 60;
	private static final String STATUS = "status";
	private static final String BOS_DEPLOY_CACHE = "bos_deploy_cache_";
	private static final String LOGID = "logid";
	private static final String ERROR = "error";
	private static final String FAILED = "failed";
	private static final String SUCCESS = "success";
	private static final String ERROR_INFO = "errorInfo";
	private static final String STATE = "state";
	private static final String MESSAGE = "message";
	private static final String PARAMS = "params";
	private static final String APPGROUP = "appGroup";
	private static final String FORMAT_PARAMS_ERROR = "请求格式非法，未找到params";
	private static final String MQ_DEPLOY_SERVICE_IMPL_25 = "MQDeployServiceImpl_25";
	private static final String DMURL = "dmurl";
	private static final String TASKID = "taskid";
	private static final String NO_ORDER = "暂不提供指令：";
	private static final String FORMAT_ERROR_TYPE = "请求格式非法，未找到type";
	private static final String UNZIP = "unzip";
	private static final String ISUNDO = "isUndo";
	private static final String DBROUTE = "dbroute: ";
	private static final String BOS_MSERVICE_FORM = "bos-mservice-form";
	private static final String PRODUCT_NUMBER = "productNumber：";
	private static final String MQ_DEPLOY_SERVICE_IMPL_29 = "MQDeployServiceImpl_29";
	/**
	 * Compared with the URI scheme in downloadStreamFile to choose the connection type.
	 */
	private static String SCHEME_HTTPS = "https";
	private static String SCHEME_HTTP = "http";
	/**
	 * Key in the command params map that convertDeployParam reads into
	 * DeployParam.setBigTablePack.
	 */
	private static String BIG_TABLE_PACK = "bigTablePack";

	/**
	 * Each property-name string below pairs with the flag after it; the static block fills the
	 * flags from system properties.
	 */
	private static String deploy_dm_forceunzip = "deploy.dm.forceunzip";
	private static boolean forceUnZip = false;

	private static String deploy_dm_zip = "deploy.dm.zip";

	private static boolean deployZip = false;

	private static String deploy_publish_thread = "deploy.publish.thread";

	private static boolean publishThread = false;

	private static String deploy_after_publish_thread = "deploy.after.publish.thread";

	private static boolean afterPublishThread = true;

	private static String deploy_thread_core = "deploy.thread.core";

	private static int deployThreadCore = 3;

	private static String deploy_thread_max = "deploy.thread.max";

	private static int deployThreadMax = 100;

	/**
	 * Shared by deployMC, rebuildAction and DeployPackageMC whenever the matching thread flag is
	 * on.
	 */
	protected static ExecutorService es;

	/**
	 * Monitor for downloadFile, so only one thread in this JVM checks or fills a package directory
	 * at a time.
	 */
	private static Object lockObj;

	static {

		// Boolean.parseBoolean returns false for a missing property, so forceUnZip, deployZip and
		// publishThread default to off. Each listener re-reads the system property instead of
		// using newValue.
		forceUnZip = Boolean.parseBoolean(System.getProperty(deploy_dm_forceunzip));

		ConfigurationUtil.observeChange(deploy_dm_forceunzip, new ConfigurationChangeListener() {

			@Override
			public void onChange(Object key, Object newValue) {
				forceUnZip = Boolean.parseBoolean(System.getProperty(deploy_dm_forceunzip));
			}
		});

		deployZip = Boolean.parseBoolean(System.getProperty(deploy_dm_zip));

		ConfigurationUtil.observeChange(deploy_dm_zip, new ConfigurationChangeListener() {

			@Override
			public void onChange(Object key, Object newValue) {
				deployZip = Boolean.parseBoolean(System.getProperty(deploy_dm_zip));
			}
		});

		publishThread = Boolean.parseBoolean(System.getProperty(deploy_publish_thread));

		ConfigurationUtil.observeChange(deploy_publish_thread, new ConfigurationChangeListener() {

			@Override
			public void onChange(Object key, Object newValue) {
				publishThread = Boolean.parseBoolean(System.getProperty(deploy_publish_thread));
			}
		});

		// Unlike the other flags, this one defaults to "true", so package before/after steps run
		// on the local pool unless the property is set to something else.
		afterPublishThread = Boolean.parseBoolean(System.getProperty(deploy_after_publish_thread, "true"));

		ConfigurationUtil.observeChange(deploy_after_publish_thread, new ConfigurationChangeListener() {

			@Override
			public void onChange(Object key, Object newValue) {
				afterPublishThread = Boolean.parseBoolean(System.getProperty(deploy_after_publish_thread, "true"));
			}
		});

		// The thread counts are read once and have no listener, so changing them takes effect only
		// for a new class load. A non-numeric value makes Integer.parseInt throw during class
		// initialisation.
		deployThreadCore = Integer.parseInt(System.getProperty(deploy_thread_core, "3"));
		deployThreadMax = Integer.parseInt(System.getProperty(deploy_thread_max, "100"));
		es = ThreadPools.newCachedExecutorService("MQDeployServiceImpl-Thread", deployThreadCore, deployThreadMax);
		lockObj = new Object();
	}

	/**
	 * Status codes: 2 means still running (no FRESULT yet) and comes with a cached progress value.
	 * 3 means the resend flag is "1". Any stored FRESULT is returned as a number, except 5
	 * (success with warnings), which becomes 1 plus warn=true. Example: FRESULT "5" gives
	 * {status:1, warn:true}; no row and no cache entries give {status:2, progress:"0"}.
	 */
	@Override
	public Map<String, Object> excuteStatus(final long taskid) {
		Object[] params = new Object[] { taskid };
		String sql = "select FRESULT from t_bas_deployinfo where FID = ?";
		String result = DB.query(DBRoute.meta, sql, params, new ResultSetHandler<String>() {
			@Override
			public String handle(ResultSet rs) throws Exception {
				// No matching row yields "", so an unknown task id also reports status 2 rather
				// than an error.
				String result = "";
				if (rs.next()) {
					result = rs.getString(1);
				}
				return result;
			}
		});

		Map<String, Object> map = new HashMap<String, Object>();
		if (StringUtils.isBlank(result)) {
			map.put("status", 2);
			DistributeSessionlessCache progCache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache();
			String progress = progCache.get(BOS_DEPLOY_CACHE + taskid + "_" + DEPLOY_PROGRESS);
			if (StringUtils.isBlank(progress)) {
				progress = "0";
			}
			map.put("progress", progress);
			// 检查原微服务是否已被重启，标示重新消费Rabbit消息
			String resendState = progCache.get(BOS_DEPLOY_CACHE + taskid + DEPLOY_RESEND_STATE);
			if (StringUtils.isNotBlank(resendState) && "1".equals(resendState)) {
				map.put("status", 3);
				log.warn(String.format("taskid %s 已被重新消费，原微服务可能被重启。", taskid));
			}

		} else {
			// FRESULT is written by deployDM as '0', '1' or '5'; a non-numeric value would throw
			// NumberFormatException here.
			int res = Integer.parseInt(result);

			if (res == 5) {// 警告状态 5 按成功 1 返回，并标记warn
				res = 1;
				map.put("warn", true);
			}
			map.put("status", res);
		}
		return map;
	}

	/**
	 * Incremental log read: only rows with FID above logid, in FID order, are joined with line
	 * separators. The returned logid is the last FID seen, and the caller sends it back on the
	 * next poll. Example: logid 100 with rows 101 and 105 returns logid 105 and two lines. With no
	 * new rows, logid stays 100, so polling resumes from the same point.
	 */
	@Override
	public Map<String, Object> getLogs(final long taskid, final long logid) {
		Object[] params = new Object[] { taskid, logid };
		log.info(String.format("getLogs taskid %s logid %s", taskid, logid));
		String sql = "select FID, FCONTENT, FDATETIME from T_LOG_DEPLOY where FPACKAGEID = ? and FID > ? ORDER BY FID";
		Map<String, Object> result = DB.query(DBRoute.log, sql, params, new ResultSetHandler<Map<String, Object>>() {
			@Override
			public Map<String, Object> handle(ResultSet rs) throws Exception {
				Map<String, Object> result = new HashMap<>();
				long maxid = 0;
				StringBuilder sb = new StringBuilder();
				while (rs.next()) {
					maxid = rs.getLong(1);
					sb.append(rs.getString(2)).append(System.lineSeparator());
				}
				if (maxid == 0) {
					maxid = logid;
				}
				result.put(LOGID, maxid);
				result.put("logs", sb.toString());
				return result;
			}
		});
		log.info(String.format("getLogs taskid %s maxid %s", taskid, result.get(LOGID)));
		return result;
	}

	/**
	 * Convenience entry with empty appIds and category 0; an empty appIds makes deployDM deploy
	 * every app found in the package.
	 */
	protected String deployDM(final long taskId, final String ver, final String dmUrl) {
		return deployDM(taskId, ver, dmUrl, "", 0);
	}

	private String deployDM(final long taskId, final String fullVer, final String dmUrl, final String appIds,
			final int category) {
		// Product number, product name and isv are single spaces, which StringUtils.isBlank treats
		// as blank. getVerInfo therefore picks StandardVersion for this path.
		DeployParam param = new DeployParam(taskId, fullVer, dmUrl, appIds, " ", " ", " ", null, category);
		return deployDM(param);
	}

	/**
	 * Returns the DeployResult as JSON; errors are collected in it rather than thrown, except
	 * those raised before the main try block. The package record ends with result '1' (success),
	 * '5' (success with warnings or a version-save failure) or '0' (failure). excuteStatus later
	 * reads that value back by task id.
	 */
	protected String deployDM(DeployParam param) {
		DeployResult result = new DeployResult();
		long taskId = param.getTaskId();
		String fullVer = param.getFullVer();
		String appGroup = param.getAppGroup();
		DeployLog.info(taskId, fullVer, DeployCategory.Package, "begin - check dataCenter version");
		DB.__setIgnoreCheckThreadGetMaxConnectionCount(true);
		// Chooses StandardVersion or IndustryVersion from the product number; the same object is
		// later passed to saveVerInfo to store the new version.
		AbsractVersion verInfo = getVerInfo(param);
		String dbVer = verInfo.getVer();
		DeplayDataModelBase deployDataModel;
		if (param.isUndo()) {
			deployDataModel = new UndoDataModel();
		} else {
			deployDataModel = new DeployDataModel();
		}
		deployDataModel.setBigTablePack(param.isBigTablePack());
		if (StringUtils.isNotBlank(appGroup)) {
			deployDataModel.setAppGroup(appGroup);
		}
		DeployState dp = new DeployState(taskId);
		deployDataModel.setDeployState(dp);
		// A failed version or dependency check writes a failure record and returns before anything
		// is downloaded, so no temp directory exists on this path.
		if (!deployDataModel.checkVer(verInfo)) {
			String msg = String.format(ResManager.loadKDString("当前版本检查或依赖版检查失败，fullVer:%s, dbVer: %s, relyOn:%s ",
					"MQDeployServiceImpl_0", BOS_MSERVICE_FORM), fullVer, dbVer, param.getRelyOn());
			result.addError(msg);
			DeployLog.info(taskId, fullVer, DeployCategory.Package, msg);
			saveErrorDeployInfo(taskId, fullVer, null);
			return SerializationUtils.toJsonString(result);
		}

		File tempFile = null;
		DeployInfo packageInfo = null;
		try {
			// check table
			if (!isExistField()) {
				// The table check runs only when T_BAS_DEPLOYINFO lacks FRELEASETIME. The node
				// that wins tryLock creates and upgrades the tables. Other nodes block in lock()
				// until the winner releases, so none reads deploy tables mid-creation. The finally
				// unlock covers both branches.
				DLock lock = DLock.create("bos/deploy/createdeployinfo").fastMode();
				try {
					if (lock.tryLock()) {
						try {
							checkTable(taskId, fullVer);
						} catch (Exception e) {
							throw new KDException(e, BosErrorCode.bOS, String.format(
									ResManager.loadKDString("部署数据模型创建表失败(包id:%s)，错误信息：%s", "MQDeployServiceImpl_1",
											BOS_MSERVICE_FORM),
									taskId, ExceptionUtils.getExceptionStackTraceMessage(e)));
						}
					} else {// 等其他机器上检查表完成
						lock.lock();
					}
				} finally {
					lock.unlock();
				}
			}
			// 创建临时目录
			DeployLog.info(taskId, fullVer, DeployCategory.Package, "begin - create temp dir");
			// deployZip takes priority over the unzip flag: with it on, the package is always
			// downloaded and unzipped here even when the request asked for a cloned directory.
			if (deployZip) {

				tempFile = downloadFile(param, result);

			} else if (param.isUnzip()) {
				long start = System.currentTimeMillis();

				tempFile = DownloadDir.cloneFile(param);

				long end = System.currentTimeMillis();
				DeployLog.info(taskId, fullVer, DeployCategory.Package, String.format(
						ResManager.loadKDString("本次拉取文件目录耗时：%s", "MQDeployServiceImpl_2", BOS_MSERVICE_FORM), end - start));
			} else {
				tempFile = downloadFile(param, result);
			}

			// 获取appsid
			String[] appids = param.getAppIds().trim().toLowerCase().split(",");
			// 获取 xml.
			DeployLog.info(taskId, fullVer, DeployCategory.Package, "begin - read deploy info.");
			// Reads <tempFile>/datamodel; if the directory is missing or the XML cannot be parsed,
			// the exception goes to the catch below and the task is recorded as failed.
			packageInfo = readDeployInfo(taskId, fullVer, param.getIsv(), tempFile, param.isUndo());
			DeployLog.info(taskId, fullVer, DeployCategory.Package, "end - read deploy info.");
			packageInfo.setProductNumber(param.getProductNumber());
			// Starts optimistic as '1'; a missing app or any collected error lowers it to '0'
			// further down.
			packageInfo.setResult('1');
			if (param.isBigTablePack()) {
				packageInfo.setDescription("big table pack");
			}

			// 按选择 appsid 遍历package 数据
			int i = 0;
			// An empty appIds string still splits into one empty element, so the emptiness check
			// on the raw string decides between the selected-apps and all-apps branches. Ids are
			// trimmed as a whole, lower-cased and split on commas, e.g. "Ab,cd" looks up "ab" and
			// "cd".
			if (appids.length > 0 && StringUtils.isNotEmpty(param.getAppIds())) {
				for (String appid : appids) {
					DeployAppInfo appInfo = packageInfo.getApp().get(appid);
					// An id absent from the package marks the package failed but does not stop the
					// remaining ids from being deployed.
					if (appInfo == null) {
						packageInfo.setResult('0');
						result.addError(String.format(
								ResManager.loadKDString("部署包中不存在appid:%s的应用。", "MQDeployServiceImpl_3", BOS_MSERVICE_FORM),
								appid));
						DeployLog.error(taskId, fullVer, DeployCategory.Package,
								String.format(ResManager.loadKDString("部署包中不存在appid:%s的应用。", "MQDeployServiceImpl_3",
										BOS_MSERVICE_FORM), appid),
								null);
					} else {
						// 按应用部署
						deployByAppId(deployDataModel, appInfo, result, param.getCategory(), fullVer);
						i++;
					}
				}
			} else { // 部署包中所有的appId
				for (DeployAppInfo appInfo : packageInfo.getApp().values()) {

					deployByAppId(deployDataModel, appInfo, result, param.getCategory(), fullVer);
					i++;
				}
			}
			DeployLog.info(taskId, fullVer, DeployCategory.Package, "result error size is:" + result.getError().size());
			// Errors added by any app deployment fail the whole package even when other apps
			// succeeded.
			if (result.getError().size() > 0) {
				// 部署失败
				packageInfo.setResult('0');
			}
			// Progress is forced to 1 here and again in finally, so pollers see completion on both
			// the success and the failure path.
			dp.setProgress(new BigDecimal(1));
			// Versions are saved only on full success. If saving throws, saveVerInfo has set '0',
			// but the catch here overrides it to '5', so the deployment still reports success with
			// a warning.
			if (packageInfo.getResult() == '1') {
				try {
					saveVerInfo(packageInfo, verInfo, appGroup);
					DeployLog.info(taskId, fullVer, DeployCategory.Package, taskId + " update version finish!");
				} catch (Exception e) {
					packageInfo.setResult('5');
					String stackMsg = DeployLog.getExceptionStackTraceMessage(e);
					DeployLog.warn(taskId, fullVer, DeployCategory.Package,
							taskId + " update version fail!, stacktrace:" + stackMsg);
				}
			}
			// Warnings without errors turn success '1' into '5', which excuteStatus reports as
			// status 1 with warn=true.
			if (packageInfo.getResult() == '1' && result.getWarn().size() > 0) {
				packageInfo.setResult('5');
				// 警告也部署成功
				DeployLog.warn(taskId, fullVer, DeployCategory.Package, taskId + " update warn !!!");
			}
			// 保存部署信息
			saveDeployPackageInfo(packageInfo, packageInfo.getClass());
			DeployLog.info(taskId, fullVer, DeployCategory.Package,
					String.format("save deployinfo %s finish!", packageInfo.getId()));
			DeployLog.info(taskId, fullVer, DeployCategory.Package,
					"packageInfo result is:" + packageInfo.getResult());
		} catch (Throwable e) {
			String stackMsg = DeployLog.getExceptionStackTraceMessage(e);
			DeployLog.error(taskId, fullVer, DeployCategory.Package,
					String.format(ResManager.loadKDString("deploy error.堆栈%s", "MQDeployServiceImpl_4", BOS_MSERVICE_FORM),
							stackMsg),
					e);
			result.addError(e.getMessage());
			saveErrorDeployInfo(taskId, fullVer, packageInfo);
		} finally {
			dp.setProgress(new BigDecimal(1));
			if (tempFile != null) {
				try {
					// The condition reduces to isUnzip() or a blank dmSecret. A downloaded package
					// with a non-blank dmSecret keeps its directory, because downloadFile reuses
					// that directory by name. convertDeployParam defaults dmSecret to " ", which
					// is blank, so requests without "md5" are cleaned up.
					if (param.isUnzip()
							|| (!param.isUnzip() && StringUtils.isBlank(param.getDmSecret()))) {
						deleteFile(tempFile);
						DeployLog.info(taskId, fullVer, DeployCategory.Package, "deploy delete temp file finish!");
					}
				} catch (Exception e) {
					String msg = String.format("deploy error: tempfile %s delete failed!", tempFile.getName());
					result.addError(msg);
					DeployLog.error(taskId, fullVer, DeployCategory.Package, msg, e);
				}
			}
		}

		return SerializationUtils.toJsonString(result);
	}

	/**
	 * Deploys one app through the data model, which fills the app's result fields, then inserts
	 * that DeployAppInfo as a new row. saveAppVersion and saveGrayVersion later read the app
	 * result back.
	 */
	private void deployByAppId(DeplayDataModelBase deployDataModel, DeployAppInfo appInfo, DeployResult result,
			int category, String fullVer) throws IOException {
		deployDataModel.deployByAppId(appInfo, result, category);
		saveDeployInfo(appInfo, appInfo.getClass());
		DeployLog.info(appInfo.getPkgId(), fullVer, DeployCategory.Package, "save deploy app info finish!");
	}

	/**
	 * With no packageInfo, writes a placeholder row with single-space names and version "0" when
	 * fullVer is blank. In every case the result is forced to '0' and the row is updated or
	 * inserted by id.
	 */
	protected void saveErrorDeployInfo(long taskId, String fullVer, DeployInfo packageInfo) {
		if (packageInfo == null) {
			packageInfo = new DeployInfo();
			packageInfo.setId(taskId);
			packageInfo.setExecTime(new Date());
			packageInfo.setFileName(" ");
			packageInfo.setIsv(" ");
			packageInfo.setName(" ");
			fullVer = StringUtils.isBlank(fullVer) ? "0" : fullVer;
			packageInfo.setVer(fullVer);
		}
		packageInfo.setResult('0');
		saveDeployPackageInfo(packageInfo, packageInfo.getClass());
		DeployLog.info(taskId, fullVer, DeployCategory.Package,
				String.format("save deployinfo %s finish, Deployment errors!", taskId));
	}

	/**
	 * Used by the "reduceVer" command. Builds the version object with the same product-number rule
	 * as getVerInfo, then saves the lower version and the per-app or gray version records in one
	 * transaction handle. On failure it logs, marks the info '0' and rethrows as KDException.
	 */
	private void lowerVerInfo(DeployInfo packageInfo, String appGroup) {
		String fullVer = packageInfo.getFullVer();
		Object[] params = new Object[] { fullVer };

		// A non-blank app group sends the version to the gray tables instead of T_BAS_APPVERSION
		// and T_META_BIZAPP.
		boolean isGray = false;
		if (StringUtils.isNotBlank(appGroup)) {
			isGray = true;
		}

		DeployParam param = new DeployParam();
		param.setFullVer(fullVer);
		AbsractVersion verInfo;
		String productNumber = packageInfo.getProductNumber();
		if (StringUtils.isBlank(productNumber)) {
			verInfo = new StandardVersion(param);
		} else if (StandardVersion.BIZ_NUMBER.equalsIgnoreCase(productNumber)
				|| StandardVersion.BOS_NUMBER.equalsIgnoreCase(productNumber)) {
			verInfo = new StandardVersion(param);
		} else {
			verInfo = new IndustryVersion(param);
		}
		try (TXHandle h = TX.required()) {
			verInfo.getDeployParam().setFullVer(fullVer);
			verInfo.saveVer();// 保存双版
			if (isGray) {
				this.saveGrayVersion(packageInfo, fullVer, appGroup);
			} else {
				this.saveAppVersion(packageInfo, fullVer);
			}
		} catch (Exception e) {
			// 如果更新版本异常，打印错误
			packageInfo.setResult('0');
			String msg = String.format("update ver error ! error stack: %s ",
					ExceptionUtils.getExceptionStackTraceMessage(e));
			DeployLog.error(packageInfo.getId(), fullVer, DeployCategory.Package, msg, e);
			throw new KDException(e, BosErrorCode.bOS, "update ver error ! error message:" + e.getMessage());
		}

	}

	/**
	 * Same steps as lowerVerInfo, but reuses the version object deployDM already checked instead
	 * of building one from the product number.
	 */
	private void saveVerInfo(DeployInfo packageInfo, AbsractVersion verInfo, String appGroup) {
		String fullVer = packageInfo.getFullVer();
		Object[] params = new Object[] { fullVer };

		boolean isGray = false;
		if (StringUtils.isNotBlank(appGroup)) {
			isGray = true;
		}

		// The version write and the app or gray writes share one transaction handle; the handle is
		// closed before the catch block runs.
		try (TXHandle h = TX.required()) {
			verInfo.getDeployParam().setFullVer(fullVer);
			verInfo.saveVer();// 保存双版
			if (isGray) {
				this.saveGrayVersion(packageInfo, fullVer, appGroup);
			} else {
				this.saveAppVersion(packageInfo, fullVer);
			}
		} catch (Exception e) {
			// 如果更新版本异常，打印错误
			packageInfo.setResult('0');
			String msg = String.format("update ver error ! error stack: %s ",
					ExceptionUtils.getExceptionStackTraceMessage(e));
			DeployLog.error(packageInfo.getId(), fullVer, DeployCategory.Package, msg, e);
			throw new KDException(e, BosErrorCode.bOS, "update ver error ! error message:" + e.getMessage());
		}

	}

	/**
	 * One gray header with release status "0", plus one GrayAppInfo with a fresh global id for
	 * each app whose result equals 1. Apps with any other result get no gray version entry.
	 */
	private void saveGrayVersion(DeployInfo packageInfo, String fullVer, String appGroup) {
		GrayInfo grayInfo = new GrayInfo();
		grayInfo.setAppGroup(appGroup);
		grayInfo.setVer(fullVer);
		grayInfo.setCreateTime(packageInfo.getExecTime());
		grayInfo.setReleaseStatus("0");

		List<GrayAppInfo> list = new ArrayList<>();
		for (Map.Entry<String, DeployAppInfo> entry : packageInfo.getApp().entrySet()) {
			if (entry.getValue().getResult() == 1) {
				String appId = entry.getKey();
				GrayAppInfo gai = new GrayAppInfo();
				gai.setId(DB.genGlobalLongId());
				gai.setAppId(appId);
				gai.setAppGroup(appGroup);
				gai.setVersion(fullVer);
				gai.setIteration(packageInfo.getIteration());
				list.add(gai);
			}
		}

		MetaGrayService mgs = new MetaGrayService();
		mgs.saveGrayInfo(grayInfo);
		mgs.saveGrayAppInfo(list);
	}

	/**
	 * Only apps whose result equals 1 are touched. For each one, the old T_BAS_APPVERSION rows are
	 * deleted before the insert, keeping a single version row per app, and T_META_BIZAPP.FVERSION
	 * is set to the same fullVer.
	 */
	private void saveAppVersion(DeployInfo packageInfo, String fullVer) {
		String insAppVerSql = "insert into T_BAS_APPVERSION (FID, FAPPID, FITERATION, FUPGRADETIME, FDBVERSION) values(?, ?, ?, getdate(), ?);";
		String updAppVerSql = "update T_META_BIZAPP set FVERSION = ? where FNUMBER = ?;";
		for (Map.Entry<String, DeployAppInfo> entry : packageInfo.getApp().entrySet()) {
			if (entry.getValue().getResult() == 1) {
				String appId = entry.getKey();

				Object[] delAppParams = new Object[] { appId };
				// Deleting by FAPPID first means a repeated deployment of the same app replaces
				// its version row instead of adding a second one.
				DB.execute(DBRoute.meta, "delete from T_BAS_APPVERSION where FAPPID = ? ;", delAppParams);

				// 更新t_bas_appversion
				Object[] insAppParams = new Object[] { DB.genGlobalLongId(), appId, packageInfo.getIteration(),
						fullVer };
				DB.execute(DBRoute.meta, insAppVerSql, insAppParams);

				// 更新t_meta_bizapp版本
				Object[] updBizAppParams = new Object[] { fullVer, appId };
				DB.execute(DBRoute.meta, updAppVerSql, updBizAppParams);
			}
		}
	}

	/**
	 * check table
	 */
	private void checkTable(long taskId, String fullVer) {
		// Runs inside the distributed lock taken in deployDM. The table creation result decides
		// whether history data is migrated. UpGradeScript runs first on every call, and
		// upgradeData10 also runs when DeployScriptInfo.checkTableCount() reports true, even if no
		// table was new.
		DeployLog.info(taskId, fullVer, DeployCategory.Package, "check table");
		boolean isCreateTable = checkCreateTables();
		UpGradeScript.executeScript();
		if (isCreateTable) {
			DeployLog.info(taskId, fullVer, DeployCategory.Package, "create table finish");
			DeployInfo.upgradeData10();
			DeployLog.info(taskId, fullVer, DeployCategory.Package, "upgrade history table finish");
		}
		else if (DeployScriptInfo.checkTableCount()) {
			// 防止之前创建表未完成升级数据
			DeployLog.info(taskId, fullVer, DeployCategory.Package, "T_BAS_DEPLOYINFODETAIL has no history");
			DeployInfo.upgradeData10();
			DeployLog.info(taskId, fullVer, DeployCategory.Package, "upgrade history table finish");
		}
	}

	/**
	 * 创建表
	 *
	 * @return 是否新建了表
	 */
	private boolean checkCreateTables() {
		// Each checkCreateTable call is assigned before the || expression, so all three tables are
		// checked or created even when the first reports a new table.
		boolean deploy = DeployInfo.checkCreateTable();
		boolean deployApp = DeployAppInfo.checkCreateTable();
		boolean deployScript = DeployScriptInfo.checkCreateTable();
		return deploy || deployApp || deployScript;
	}

	/**
	 * 读取部署包中datamodel目录下的部署信息
	 */
	private DeployInfo readDeployInfo(long taskId, String fullVer, String isv, File tempFile, boolean isUndo)
			throws Exception {

		// Example: tempFile /tmp/t1 makes the handler read /tmp/t1/datamodel; the isv and undo
		// flags are set before readXml because they shape how the XML is interpreted.
		Path unZipFilePath = Paths.get(tempFile.getPath(), "datamodel");
		XmlFileHandler xmlDMHandler = new XmlFileHandler(taskId, fullVer);
		xmlDMHandler.setIsv(isv);
		xmlDMHandler.setUndo(isUndo);
		DeployLog.info(taskId, fullVer, DeployCategory.Package,
				String.format("begin - read xml : %s", unZipFilePath.toString()));
		xmlDMHandler.readXml(unZipFilePath.toString());

		return xmlDMHandler.getDeployInfo();
	}

	/**
	 * 下载文件
	 */
	private File downloadFile(DeployParam param, DeployResult result) {
		// With a non-blank dmSecret and forceUnZip off, the package lives in a directory under
		// java.io.tmpdir named after the sanitized secret. The download is skipped when
		// datamodel/datamodel.xml already exists there. Example: secret "ab12" maps to
		// <tmpdir>/ab12, reused if <tmpdir>/ab12/datamodel/datamodel.xml exists. Otherwise a fresh
		// timestamped directory is created and filled.
		String dmSecret = param.getDmSecret();
		long taskId = param.getTaskId();
		String fullVer = param.getFullVer();

		File tempFile = null;

		// The check-then-download sequence stays inside this monitor, so two tasks with the same
		// secret cannot unzip into one directory at once within this JVM.
		synchronized (lockObj) {

			if (StringUtils.isNotBlank(dmSecret) && !forceUnZip) {
				File baseDir = new File(cleanString(System.getProperty("java.io.tmpdir").replace("../", "#")));
				dmSecret = cleanString(dmSecret.replace("../", "#"));
				tempFile = new File(baseDir, dmSecret);
				DeployLog.info(taskId, fullVer, DeployCategory.Package,
						String.format("temp dir. path:%s dmSecret%s", tempFile.getPath(), dmSecret));
				File datamodel = new File(tempFile, "datamodel/datamodel.xml");
				// Testing the XML marker as well as the directory means a directory left without
				// datamodel.xml is downloaded into again; createTempDirMD5 returns the existing
				// directory in that case.
				if (!tempFile.exists() || !datamodel.exists()) {
					tempFile = createTempDirMD5(tempFile);
					downloadStreamFile(taskId, fullVer, param.getDmUrl(), result, tempFile);
				}
			} else {
				tempFile = createTempDir();
				downloadStreamFile(taskId, fullVer, param.getDmUrl(), result, tempFile);
			}
		}

		return tempFile;
	}

	/**
	 * 下载dm文件并解压到tempFile目录
	 */
	private boolean downloadStreamFile(long taskId, String fullVer, String dmUrl, DeployResult result, File tempFile) {

		// Streams the package from dmUrl and unzips it straight into tempFile, so no zip file is
		// written to disk. Any failure deletes tempFile and throws KDException. A failure while
		// closing the stream is only logged and makes the method return false.
		InputStream ins = null;
		boolean success = true;
		try {
			long start = System.currentTimeMillis();
			DeployLog.info(taskId, fullVer, DeployCategory.Package,
					String.format("begin - download zip package, url : %s", dmUrl));

			URL url = new URL(dmUrl);
			// Building the URI also validates dmUrl's syntax; a URISyntaxException lands in the
			// catch below like any download error.
			URI uri = new URI(dmUrl);

			// Connect and read timeouts are 10000 ms. Only https and http get the GET method set
			// explicitly; any other scheme uses the plain URLConnection as opened.
			if (SCHEME_HTTPS.equals(uri.getScheme())) {
				HttpsURLConnection htpscon = (HttpsURLConnection) url.openConnection();
				htpscon.setRequestMethod("GET");
				htpscon.setDoOutput(true);
				htpscon.setDoInput(true);
				htpscon.setUseCaches(false);
				htpscon.setConnectTimeout(10000);
				htpscon.setReadTimeout(10000);
				ins = htpscon.getInputStream();
			} else {
				URLConnection htpcon = url.openConnection();
				htpcon.setDoOutput(true);
				htpcon.setDoInput(true);
				htpcon.setUseCaches(false);
				htpcon.setConnectTimeout(10000);
				htpcon.setReadTimeout(10000);
				if (SCHEME_HTTP.equals(uri.getScheme())) {
					((HttpURLConnection) htpcon).setRequestMethod("GET");
				}
				ins = htpcon.getInputStream();
			}

			// 将ins流下载到指定的文件路径
			Path target = tempFile.toPath();
			unZipFile(taskId, fullVer, ins, target.toString());
			long end = System.currentTimeMillis();

			DeployLog.info(taskId, fullVer, DeployCategory.Package,
					String.format(ResManager.loadKDString("end - download zip package, taskid: %s zip url:%s 下载耗时：%s", "MQDeployServiceImpl_20", BOS_MSERVICE_FORM), taskId, dmUrl, end - start));

		} catch (Exception e) {
			String msg = String.format("deploy downloadStreamFile faild  -- error:%s -- Stack:%s ", e.getMessage(),
					ExceptionUtils.getExceptionStackTraceMessage(e));
			// Removing the directory on failure keeps a half-unzipped package from being reused by
			// downloadFile's datamodel.xml check on a later task.
			if(tempFile.exists()){
				deleteFile(tempFile);
			}
			throw new KDException(e, BosErrorCode.bOS, msg, e);
		} finally {
			if (ins != null) {
				try {
					ins.close();
				} catch (IOException e) {
					success = false;
					String msg = String.format("deploy downloadStreamFile close faild  -- error:%s -- Stack:%s ",
							e.getMessage(), ExceptionUtils.getExceptionStackTraceMessage(e));
					log.error(msg, e);
				}
			}
		}
		return success;
	}

	/**
	 * Update-or-insert keyed by id, using the entity's table alias. The handler returns 0 when no
	 * row matches, which triggers a full insert; otherwise only fresult and FEXECTIME are updated,
	 * so the other columns of an existing row keep their values.
	 */
	private void saveDeployPackageInfo(DeployInfo info, Class<?> type) {
		IDataEntityType dataType = OrmUtils.getDataEntityType(type);
		String sql = String.format("select fid from %s where fid = ?", dataType.getAlias());
		Object[] params = new Object[] { info.getId() };
		Long id = DB.query(DBRoute.meta, sql, params, new ResultSetHandler<Long>() {
			@Override
			public Long handle(ResultSet rs) throws Exception {
				if (rs.next()) {
					return rs.getLong(1);
				}
				return 0L;
			}

		});
		if (id == 0) {
			saveDeployInfo(info, type);
		} else {
			String updSql = String.format("update %s set fresult = ?,  FEXECTIME = ?  where fid = ?",
					dataType.getAlias());
			Object[] updParams = new Object[] { info.getResult(), info.getExecTime(), info.getId() };
			DB.execute(DBRoute.meta, updSql, updParams);
		}
	}

	/**
	 * Inserts through the ORM entity type of the given class; callers pass info.getClass() so the
	 * matching table is used.
	 */
	private void saveDeployInfo(Object info, Class<?> type) {
		IDataEntityType scriptInfoType = OrmUtils.getDataEntityType(type);
		BusinessDataWriter.save(scriptInfoType, new Object[] { info });
	}

	/**
	 * 根据压缩包zip，解压到zipPath
	 *
	 * @param ins
	 * @param zipPath
	 */
	private void unZipFile(long taskId, String fullVer, InputStream ins, String zipPath) throws IOException {
		// A null stream only logs and returns. Directory entries become directories; file entries
		// get their parent directories created and are copied in 1024-byte chunks. Every path has
		// "../" replaced and is then passed through cleanString before use.
		if (ins == null) {
			DeployLog.info(taskId, fullVer, DeployCategory.Package, "InputStream is null");
			return;
		}
		DeployLog.info(taskId, fullVer, DeployCategory.Package, String.format("begin unZipFile to Path : %s", zipPath));
		long start = System.currentTimeMillis();
		try (ZipInputStream in = new ZipInputStream(new BufferedInputStream(ins));) {
			ZipEntry entry = null;
			while ((entry = in.getNextEntry()) != null) {
				if (entry.isDirectory()) {
					String name = entry.getName();
					// Directory entries end with '/', which is cut off first, e.g. "datamodel/"
					// becomes "<zipPath>/datamodel".
					name = name.substring(0, name.length() - 1);
					File entryFile = new File(cleanString((zipPath + File.separatorChar + name).replace("../", "#")));
					entryFile.mkdirs();
					continue;
				}
				// Backslashes are turned into '/' before sanitizing, e.g. entry "a\b.xml" is
				// written to "<zipPath>/a/b.xml".
				String childPath = zipPath + File.separator + entry.getName();
				childPath = childPath.replace("\\", "/");
				File child = new File(cleanString(childPath.replace("../", "#")));
				if (!child.getParentFile().exists()) {
					child.getParentFile().mkdirs();
				}
				try (BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(child));) {
					int n = 0;
					byte[] buf = new byte[1024];
					while ((n = in.read(buf)) != -1) {
						out.write(buf, 0, n);
					}
					// Closing the entry before the next getNextEntry call moves the stream past
					// any unread bytes of the current entry.
					in.closeEntry();
					out.close();
				}
			}
			in.close();
		}
		long end = System.currentTimeMillis();
		DeployLog.info(taskId, fullVer, DeployCategory.Package,
				String.format(ResManager.loadKDString("unZipFile end url:%s 解压耗时：%s", "MQDeployServiceImpl_21", BOS_MSERVICE_FORM), zipPath, end - start));
	}

	/**
	 * 创建临时文件夹
	 */
	private static File createTempDir() {
		// Name is "<current millis>-<counter>". mkdir fails when the name exists, so up to 10000
		// counters (0 to 9999) are tried before giving up with IllegalStateException.
		File baseDir = new File(cleanString(System.getProperty("java.io.tmpdir").replace("../", "#")));
		String baseName = System.currentTimeMillis() + "-";

		for (int counter = 0; counter < 10000; counter++) {
			File tempDir = new File(baseDir, baseName + counter);
			if (tempDir.mkdir()) {
				return tempDir;
			}
		}
		throw new IllegalStateException(
				"Failed to create directory within " + "10000 attempts (tried " + baseName + "0 to " + baseName + 9999
						+ ')');
	}

	/**
	 * 按md5名创建临时文件夹，已存在则直接返回
	 *
	 * @param tempDir
	 * @return
	 */
	private synchronized static File createTempDirMD5(File tempDir) {
		// static synchronized locks on the class, so two callers cannot race between the exists
		// check and mkdir. mkdir creates only the last level, so the parent (the temp base
		// directory) must already exist.
		if (tempDir.exists()) {
			return tempDir;
		}
		if (tempDir.mkdir()) {
			return tempDir;
		}
		throw new IllegalStateException("Failed to create directory.");
	}

	/**
	 * 删除文件或文件夹
	 *
	 * @param file
	 */
	private void deleteFile(File file) {
		// Depth-first: children are deleted before their directory, because File.delete removes
		// only empty directories. A missing file is ignored.
		if (file.exists()) {
			if (file.isFile()) {
				file.delete();
			} else if (file.isDirectory()) {
				File[] files = file.listFiles();
				for (int i = 0; i < files.length; i++) {
					deleteFile(files[i]);
				}
				file.delete();
			}
		}
	}

	/**
	 * Records progress through DeployState: rebuild status "2" while running, then "1" with a JSON
	 * result, or "0" when an exception ends the rebuild. getRebuildResult reads those values back.
	 */
	@Override
	public void rebuildApps(long taskid, String ver, String apps) {
		Map<String, Object> appsMap = new HashMap<String, Object>();
		boolean success = true;
		DeployState dp = new DeployState(taskid);
		try {
			dp.setDeployRebuildStatus("2");
			DeployLog.info(taskid, ver, DeployCategory.Package,
					String.format("begin rebuild taskId %s apps %s", taskid, apps));
			// apps is split on commas without trimming, e.g. "a,b" gives ["a","b"], while "a, b"
			// keeps the leading space on " b".
			List<String> rebuidAppParams = Arrays.asList(apps.split(","));
			MetadataService metadataService = ServiceFactory.getService(MetadataService.class);
			Map<String, Object> result = metadataService.rebuildByApps(true, rebuidAppParams);

			List<Map<String, Object>> appInfoList = new ArrayList<Map<String, Object>>(10);
			for (Map.Entry<String, Object> entry : result.entrySet()) {
				Map<String, Object> map = new HashMap<String, Object>();
				@SuppressWarnings("unchecked")
				Map<String, Object> appResult = (Map<String, Object>) entry.getValue();
				// An app counts as failed only when its "failed" entry is a non-empty list; its
				// success list is reported in both cases.
				if (appResult.get(FAILED) != null && ((List<?>) appResult.get(FAILED)).size() > 0) {
					success = false;
					map.put(SUCCESS, false);
					map.put("successInfo", appResult.get(SUCCESS));
					map.put(ERROR_INFO, appResult.get(FAILED));
				} else {
					map.put(SUCCESS, true);
					map.put("successInfo", appResult.get(SUCCESS));
				}
				map.put("appId", entry.getKey());
				map.put("count", appResult.get("count"));
				appInfoList.add(map);
			}
			// An empty result map, e.g. from app ids that match nothing, makes the overall rebuild
			// unsuccessful even though no app failed.
			if (result.isEmpty()) {
				success = false;
			}
			appsMap.put(SUCCESS, success);
			appsMap.put("rebuildInfo", appInfoList);
			String resString = JSON.toJSONString(appsMap, true);
			dp.setDeployRebuildResult(resString);
			dp.setDeployRebuildStatus("1");
			DeployLog.info(taskid, ver, DeployCategory.Package,
					String.format("rebuild taskId %s apps %s", taskid, apps));
			DeployLog.info(taskid, ver, DeployCategory.Package, resString);
		} catch (Exception e) {
			dp.setDeployRebuildStatus("0");
			DeployLog.error(taskid, ver, DeployCategory.Package, String.format(
					ResManager.loadKDString("重建元数据失败！taskId %s ERR:%s", "MQDeployServiceImpl_23", BOS_MSERVICE_FORM),
					taskid, e.getMessage()), e);
		}
	}

	/**
	 * State 2 (running) is the default when no status is stored. State 3 with an empty result
	 * comes back early when the task's resend flag is "1". Any exception reports state 0 with the
	 * error text as result.
	 */
	@Override
	public Map<String, Object> getRebuildResult(long taskid) {
		Map<String, Object> result = new HashMap<String, Object>();
		int state = 2;
		String rebuildRet = "";
		try {
			if (StringUtils.isBlank(taskid)) {
				state = 0;
				log.warn(String.format("获取重建元数据结果的taskId为空 taskId %s ", taskid));
			} else {
				DeployState ds = new DeployState(taskid);
				String resendState = ds.getDeployResendState();
				if (StringUtils.isNotBlank(resendState) && "1".equals(resendState)) {
					result.put(STATE, 3);
					result.put("result", rebuildRet);
					log.warn(String.format("taskid %s 已被重新消费，原微服务可能被重启。", taskid));
					return result;
				}
				String stateStr = ds.getDeployRebuildStatus();
				// The stored status is one of the strings rebuildApps writes ("0", "1", "2") and
				// is parsed to an int.
				state = StringUtils.isBlank(stateStr) ? state : Integer.parseInt(stateStr);
				rebuildRet = ds.getDeployRebuildResult();
			}
		} catch (Exception e) {
			state = 0;
			rebuildRet = String.format(
					ResManager.loadKDString("读取重建元数据结果失败!taskId %s ERR:%s", "MQDeployServiceImpl_24", BOS_MSERVICE_FORM),
					taskid, e.getMessage());
			log.error(rebuildRet, e);
		}
		result.put(STATE, state);
		result.put("result", rebuildRet);
		return result;
	}

	/**
	 * Dispatches on "type". "u" starts an asynchronous deployment and returns its new task id.
	 * "l", "p" and "s" poll logs, status, or both. "upgrade", "state"/"getState", "releaseGray",
	 * "stopGray" and "reduceVer" run synchronously. "upgrade", "state" and "getState" match
	 * case-sensitively; the others ignore case.
	 */
	@Override
	public Map<String, Object> deployMC(Map<String, Object> params) {
		Map<String, Object> result = new HashMap<String, Object>();
		Map<String, Object> mapRetInfo = new HashMap<String, Object>();
		boolean success = true;
		Object type = params.get("type");
		log.info("接收到请求，params:" + SerializationUtils.toJsonString(params));
		if (type != null) {
			@SuppressWarnings("unchecked")
			Map<String, Object> param = (Map<String, Object>) params.get(PARAMS);
			if (param == null) {
				result.put(SUCCESS, false);
				result.put(MESSAGE, ResManager.loadKDString(FORMAT_PARAMS_ERROR, MQ_DEPLOY_SERVICE_IMPL_25,
						BOS_MSERVICE_FORM));
				return result;
			}

			String action = (String) type;
			// The request returns as soon as the task is queued, with progress 0 and the task id
			// that later "p", "s" and "l" polls must send back.
			if (action.equalsIgnoreCase("u")) {
				String dmUrl = (String) param.get(DMURL);
				String ver = (String) param.get("ver");
				// 格式化ver格式
				ver = formatFullVer(ver);
				param.put("ver", ver);

				// The generated id serves as task id, deploy record id and log package id, so
				// every later poll is keyed by it.
				long id = DB.genGlobalLongId();
				mapRetInfo.put(TASKID, id);
				mapRetInfo.put("progress", 0);
				param.put("id", id);
				DeployParam deployParam = convertDeployParam(param, id);
				// Queueing failures are thrown as KDException to the caller rather than reported
				// through the success flag.
				if (publishThread) {
					DeployLog.info(id, ver, DeployCategory.Package,
							String.format("taskId:%s begin Deploy runnable! dmUrl:%s", id, dmUrl));
					try {
						es.execute(new DeployRunnable(RequestContext.get(), deployParam));
					} catch (Exception e) {
						String msg = ExceptionUtils.getExceptionStackTraceMessage(e);
						DeployLog.error(id, ver, DeployCategory.Package, String.format(
								"taskId:%s ,投入线程池异常，可能是线程数已满，堆栈：%s", id, msg), e);
						throw new KDException(msg);
					}

				} else {
					DeployLog.info(id, ver, DeployCategory.Package,
							String.format("taskId:%s begin Deploy publish! dmUrl:%s", id, dmUrl));
					try {
						DeployPublisher.sendMessage(deployParam);
					} catch (Exception e) {
						String msg = ExceptionUtils.getExceptionStackTraceMessage(e);
						DeployLog.error(id, ver, DeployCategory.Package,
								String.format("taskId:%s ,投入消息队列异常，请检查RabbitMQ，堆栈：%s", id, msg), e);
						throw new KDException(msg);
					}
				}
				DeployLog.info(id, ver, DeployCategory.Package,
						String.format("taskId:%s end Deploy publish! dmUrl:%s", id, dmUrl));
			} else if (action.equalsIgnoreCase("l")) {
				// taskid and logid must arrive as strings; they are cast and parsed with
				// Long.parseLong, and either one missing leaves the data map empty.
				Object taskid = param.get(TASKID);
				Object logid = param.get(LOGID);
				if ((taskid != null) && (logid != null)) {
					mapRetInfo = getLogs(Long.parseLong((String) taskid), Long.parseLong((String) logid));
				}
			} else if (action.equalsIgnoreCase("p")) {
				Object taskid = param.get(TASKID);
				Object logid = param.get(LOGID);
				if ((taskid != null) && (logid != null)) {
					long task = Long.parseLong((String) taskid);
					// The parsed logid is discarded; a non-numeric logid still throws
					// NumberFormatException here.
					Long.parseLong((String) logid);
					mapRetInfo = excuteStatus(task);
				}
			} else if (action.equalsIgnoreCase("s")) {
				Object taskid = param.get(TASKID);
				Object logid = param.get(LOGID);
				if ((taskid != null) && (logid != null)) {
					long task = Long.parseLong((String) taskid);
					long l = Long.parseLong((String) logid);
					mapRetInfo = getLogs(task, l);
					// Both maps are merged into one reply; getLogs supplies logid and logs,
					// excuteStatus supplies status, progress and warn.
					mapRetInfo.putAll(excuteStatus(task));
				}
			} else if ("upgrade".equals(action)) {
				// 手动执行数据升级
				DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory()
						.getDistributeSessionlessCache();
				String upgradeState = cache.get(BOS_DEPLOY_CACHE + "upgradedeployinfo");
				// The guard flag is set to "1" before the upgrade runs. A second call within
				// CACHE_TIMEOUT therefore skips the upgrade, even if the first is still running.
				if (upgradeState == null || "0".equals(upgradeState)) {
					cache.put(BOS_DEPLOY_CACHE + "upgradedeployinfo", "1", CACHE_TIMEOUT);
					log.info("begin upgradeData");
					DeployInfo.upgradeData10();
					log.info("end upgradeData");
					mapRetInfo.put("msg", ResManager.loadKDString("数据升级已完成,请勿重复刷新页面。", "MQDeployServiceImpl_26", BOS_MSERVICE_FORM));
				} else {
					log.info("data center upgradeData already.");
					mapRetInfo.put("msg", ResManager.loadKDString("数据升级已完成，请勿重复刷新页面。", "MQDeployServiceImpl_27", BOS_MSERVICE_FORM));
				}
			} else if (STATE.equals(action) || "getState".equals(action)) {
				mapRetInfo.putAll(this.updateSystemState(action, param));
			} else if ("releaseGray".equalsIgnoreCase(action)) {
				Object appGroup = param.get(APPGROUP);
				String ver = (String) param.get("ver");
				// 格式化ver格式
				ver = formatFullVer(ver);
				param.put("ver", ver);

				long id = DB.genGlobalLongId();
				param.put("id", id);
				DeployParam deployParam = convertDeployParam(param, id);
				// Without appGroup nothing is released and success stays true. With it, the
				// returned map must contain a boolean "success" entry for this cast.
				if (appGroup != null) {
					Map<String, Object> retMap = this.executeReleaseGray(deployParam);
					success = (boolean) retMap.get(SUCCESS);
					mapRetInfo.putAll(retMap);
				}
			} else if ("stopGray".equalsIgnoreCase(action)) {
				Object appGroup = param.get(APPGROUP);
				String ver = (String) param.get("ver");
				// 格式化ver格式
				ver = formatFullVer(ver);
				param.put("ver", ver);

				long id = DB.genGlobalLongId();
				param.put("id", id);
				DeployParam deployParam = convertDeployParam(param, id);
				if (appGroup != null) {
					Map<String, Object> retMap = this.stopGray(deployParam);
					success = (boolean) retMap.get(SUCCESS);
					mapRetInfo.putAll(retMap);
				}
			} else if ("reduceVer".equalsIgnoreCase(action)) {
				String productNumber = (String) param.get("productNumber");
				String ver = (String) param.get("ver");
				String lowerVer = (String) param.get("lowerVer");
				String appListStr = (String) param.get("appList");
				String iteration = (String) param.get("iteration");
				String appGroup = (String) param.get(APPGROUP);
				DeployInfo packageInfo = new DeployInfo();
				String[] appArray = appListStr.split(",");
				for (String appId : appArray) {
					DeployAppInfo appInfo = new DeployAppInfo(appId.trim(), "");
					packageInfo.addApp(appInfo);
				}
				packageInfo.setProductNumber(productNumber);
				packageInfo.setIteration(iteration);
				packageInfo.setVer(lowerVer);

				long taskId = DB.genGlobalLongId();
				mapRetInfo.put(TASKID, taskId);
				// Rollback is applied only when checkReduceVer accepts the pair; otherwise nothing
				// is written and success is false.
				if (checkReduceVer(taskId, ver, lowerVer)) {
					lowerVerInfo(packageInfo, appGroup);
					success = true;
					mapRetInfo.put(MESSAGE, "lower version finish");
					DeployLog.info(taskId, ver, DeployCategory.Package,
							String.format("lower version finish. version:%s -- lowerversion:%s", ver, lowerVer));
				} else {
					success = false;
					mapRetInfo.put(MESSAGE, "lower version error.");
					DeployLog.info(taskId, ver, DeployCategory.Package, String
							.format("lower version error: cannot cross-version. version:%s -- lowerversion:%s", ver, lowerVer));
				}
			} else {
				// Unknown commands put the message in the top-level result; data is still set to
				// the empty map after this block.
				success = false;
				result.put(MESSAGE, ResManager.loadKDString(NO_ORDER, "MQDeployServiceImpl_28", BOS_MSERVICE_FORM)
						+ action);
				log.warn(NO_ORDER + action);
			}
			result.put("data", mapRetInfo);
		} else {
			success = false;
			result.put(MESSAGE, ResManager.loadKDString(FORMAT_ERROR_TYPE, MQ_DEPLOY_SERVICE_IMPL_29, BOS_MSERVICE_FORM));
		}
		result.put(SUCCESS, success);
		return result;
	}

	/**
	 * "state" stores the given status string in the distributed cache under the account's key,
	 * without a timeout argument. "getState" reads it back, giving null when none was stored. A
	 * missing status returns only a message and changes nothing.
	 */
	private Map<String, Object> updateSystemState(String action, Map<String, Object> param) {
		Map<String, Object> mapRetInfo = new HashMap<String, Object>();
		DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache();
		if (STATE.equals(action)) {
			if (param == null || param.isEmpty() || param.get(STATUS) == null) {
				mapRetInfo.put("msg", ResManager.loadKDString("status状态不能为空！", "MQDeployServiceImpl_30", BOS_MSERVICE_FORM));
				return mapRetInfo;
			}
			String status = (String) param.get(STATUS);
			cache.put(DEPLOY_SYSTEM_UPGRADE_STATE + RequestContext.get().getAccountId(), status);
			mapRetInfo.put("msg", ResManager.loadKDString("系统状态status:", "MQDeployServiceImpl_31", BOS_MSERVICE_FORM)
					+ status + ResManager.loadKDString("更新成功！", "MQDeployServiceImpl_32", BOS_MSERVICE_FORM));
		} else {
			String status = cache.get(DEPLOY_SYSTEM_UPGRADE_STATE + RequestContext.get().getAccountId());
			mapRetInfo.put(STATUS, status);
		}
		return mapRetInfo;
	}

	/**
	 * 转换发布参数
	 * 
	 * @param params
	 * @param taskid
	 * @return
	 */
	private DeployParam convertDeployParam(Map<String, Object> params, long taskid) {
		// Normalizes a request map into DeployParam. Text defaults differ: dmUrl, ver, appIds,
		// appGroup and deployPackagetId default to "", while productNumber, productName, isv and
		// dmSecret default to a single space. Flags are parsed from toString, so both Boolean
		// values and case-insensitive strings like "TRUE" count as true; anything else is false.
		String dmUrl = params.get(DMURL) == null ? "" : (String) params.get(DMURL);
		String ver = params.get("ver") == null ? "" : (String) params.get("ver");
		String appIds = params.get("appIds") == null ? "" : (String) params.get("appIds");
		String productNumber = params.get("productNumber") == null ? " " : (String) params.get("productNumber");
		String productName = params.get("productName") == null ? " " : (String) params.get("productName");
		String isv = params.get("isv") == null ? " " : (String) params.get("isv");
		// dmSecret comes from the "md5" key; when absent, the single-space default is blank, so
		// downloadFile uses a fresh temp directory that deployDM deletes afterwards.
		String dmSecret = params.get("md5") == null ? " " : (String) params.get("md5");
		String categoryStr = (String) params.get("category");
		// Blank or missing category becomes 0; a non-numeric value throws NumberFormatException.
		int category = categoryStr == null || StringUtils.isBlank(categoryStr) ? 0 : Integer.parseInt(categoryStr);
		String deployPackageStr = params.get("deployPackagetId") == null ? "" : (String) params.get("deployPackagetId");
		long deployPackagetId = StringUtils.isBlank(deployPackageStr) ? 0 : Long.parseLong(deployPackageStr);
		String appGroup = params.get(APPGROUP) == null ? "" : (String) params.get(APPGROUP);
		boolean isUnzip = false;
		if (params.get(UNZIP) != null && StringUtils.isNotBlank(params.get(UNZIP).toString())) {
			isUnzip = Boolean.parseBoolean(params.get(UNZIP).toString());
		}
		boolean isUndo = false;
		if (params.get(ISUNDO) != null && StringUtils.isNotBlank(params.get(ISUNDO).toString())) {
			isUndo = Boolean.parseBoolean(params.get(ISUNDO).toString());
		}
		// relyOn is taken as given without checking its element types; null becomes an empty
		// LinkedHashMap so later checks can iterate it.
		Map<String, String> relyOn = (Map<String, String>) params.get("relyOn");
		if (relyOn == null) {
			relyOn = new LinkedHashMap<>();
		}
		boolean isBigTablePack = false;
		if (params.get(BIG_TABLE_PACK) != null && StringUtils.isNotBlank(params.get(BIG_TABLE_PACK).toString())) {
			isBigTablePack = Boolean.parseBoolean(params.get(BIG_TABLE_PACK).toString());
		}
		DeployParam deployParam = new DeployParam(taskid, ver, dmUrl, appIds, productNumber, productName, isv, relyOn,
				category);
		deployParam.setUnzip(isUnzip);
		deployParam.setDmSecret(dmSecret);
		deployParam.setDeployPackagetId(deployPackagetId);
		deployParam.setUndo(isUndo);
		deployParam.setBigTablePack(isBigTablePack);
		deployParam.setAppGroup(appGroup);
		return deployParam;
	}

	/**
	 * Dispatches rebuild commands. "rebuildApp" needs a non-blank "apps" and returns a task id.
	 * "getRebuildResult" needs taskid and logid and merges logs with rebuild state.
	 */
	@Override
	public Map<String, Object> rebuildDym(Map<String, Object> params) {
		Map<String, Object> result = new HashMap<String, Object>();
		Map<String, Object> mapRetInfo = new HashMap<String, Object>();
		boolean success = true;
		Object type = params.get("type");
		log.info("接受到请求，params:" + SerializationUtils.toJsonString(params));
		if (type != null) {
			@SuppressWarnings("unchecked")
			Map<String, Object> param = (Map<String, Object>) params.get(PARAMS);
			if (param == null) {
				result.put(SUCCESS, false);
				result.put(MESSAGE, ResManager.loadKDString(FORMAT_PARAMS_ERROR, MQ_DEPLOY_SERVICE_IMPL_25,
						BOS_MSERVICE_FORM));
				return result;
			}
			String action = (String) type;

			if ("rebuildApp".equalsIgnoreCase(action)) {
				if (StringUtils.isBlank(param.get("apps"))) {
					success = false;
					result.put(MESSAGE,
							ResManager.loadKDString("apps不能为空！", "MQDeployServiceImpl_33", BOS_MSERVICE_FORM));
				} else {
					mapRetInfo.putAll(this.rebuildAction(param));
				}
			} else if ("getRebuildResult".equalsIgnoreCase(action)) {
				Object taskid = param.get(TASKID);
				Object logid = param.get(LOGID);
				if ((taskid != null) && (logid != null)) {
					long task = Long.parseLong((String) taskid);
					long l = Long.parseLong((String) logid);
					mapRetInfo = getLogs(task, l);
					mapRetInfo.putAll(getRebuildResult(task));
				} else {
					success = false;
					result.put(MESSAGE,
							ResManager.loadKDString("taskid不能为空！", "MQDeployServiceImpl_34", BOS_MSERVICE_FORM));
				}
			} else {
				success = false;
				result.put(MESSAGE, ResManager.loadKDString(NO_ORDER, "MQDeployServiceImpl_28", BOS_MSERVICE_FORM)
						+ action);
				log.warn(NO_ORDER + action);
			}
			// Unlike deployMC, the data map is included only when the request succeeded.
			if (success) {
				result.put("data", mapRetInfo);
			}
		} else {
			success = false;
			result.put(MESSAGE, ResManager.loadKDString(FORMAT_ERROR_TYPE, MQ_DEPLOY_SERVICE_IMPL_29, BOS_MSERVICE_FORM));
		}
		result.put(SUCCESS, success);
		return result;
	}

	/**
	 * Uses the current data center version (or " " when blank) as the log version. The new task id
	 * is put into param before dispatch, so the published message carries it. Only the task id is
	 * returned; results come later from getRebuildResult.
	 */
	public Map<String, Object> rebuildAction(Map<String, Object> param) {

		Map<String, Object> mapRetInfo = new HashMap<String, Object>();
		String ver = getVer();
		ver = StringUtils.isBlank(ver) ? " " : ver;
		long id = DB.genGlobalLongId();
		param.put("id", id);
		mapRetInfo.put(TASKID, id);

		// With publishThread on, the rebuild runs on the local pool; otherwise the whole param map
		// is sent through DeployPublisher.sendRebuildMessage.
		if (publishThread) {
			DeployLog.info(id, ver, DeployCategory.Package,
					String.format("taskId:%s begin rebuild runnable!", id));
			String apps = (String) param.get("apps");
			es.execute(new RebuildRunnable(RequestContext.get(), id, ver, apps));
		} else {
			DeployLog.info(id, ver, DeployCategory.Package,
					String.format("taskId:%s begin rebuild publish!", id));
			DeployPublisher.sendRebuildMessage(param);
		}

		DeployLog.info(id, ver, DeployCategory.Package,
				String.format("taskId:%s end rebuild publish!", id));
		return mapRetInfo;
	}

	/**
	 * Runs one script's statements. Scripts are recorded in T_BAS_SQLVERSION by version, file name
	 * and app, so a recorded script is skipped. Optional plugin hooks run before and after the
	 * statements. The script is recorded only when statements and hooks all succeed.
	 */
	@Override
	@Deprecated
	public Map<String, Object> deploySql(Map<String, Object> params, List<String> sqlList) {
		Map<String, Object> map = new HashMap<>();
		boolean success = true;
		String type = (String) params.get("type");
		String dbKey = (String) params.get("dbkey");
		String ksqlName = (String) params.get("ksqlname");
		String version = (String) params.get("version");
		String appName = (String) params.get("appname");
		String pkname = (String) params.get("pkname");
		String pluginElement = (String) params.get("plugin");
		Object el = params.get("el");

		// A script typed for another database kind is skipped with success=true when it targets a
		// single route, e.g. a type that differs from DB.getDBType(route).toString() ignoring
		// case.
		if (!"KSQL".equalsIgnoreCase(type) && !"all".equalsIgnoreCase(dbKey)) {
			DBRoute dbRoute = new DBRoute(dbKey);
			DBType dbType = DB.getDBType(dbRoute);
			if (!dbType.toString().equalsIgnoreCase(type)) {
				map.put(SUCCESS, success);
				return map;
			}
		}

		// 检查执行SQL表是否存在
		Boolean isexisttable = DB.exitsTable(DBRoute.meta, T_BAS_SQLVERSION);
		boolean syncSQLVerTable = false;
		// The version table is created under TX.notSupported, not the TX.required used for data
		// statements. A creation failure is only logged.
		if (!isexisttable) {
			try (TXHandle h = TX.notSupported()) {
				// 如果不存在
				String sqlCreateTable = "create table T_BAS_SQLVERSION (FID bigint primary key, FVER varchar(10),FFILENAME varchar(500),EXECTIME DATETIME NOT NULL,FAPPID varchar(50),PKNAME varchar(50));";
				DB.execute(DBRoute.meta, sqlCreateTable, null);
				String idxSQL = "CREATE INDEX IDX_BAS_SQLVERSION_FNUMBER ON T_BAS_SQLVERSION ( fver,ffilename,fappid);";
				DB.execute(DBRoute.meta, idxSQL, null);
				syncSQLVerTable = true;
			} catch (Exception e) {
				String msg = ResManager.loadKDString("建表 T_BAS_SQLVERSION 失败", "MQDeployServiceImpl_35", BOS_MSERVICE_FORM);
				log.error(msg, e);
			}
		}

		// 检查数据中心已经存在同步表
		Boolean isexistBOSTable = DB.exitsTable(DBRoute.basedata, "T_BOS_SQLVERSION");
		// History is copied from T_BOS_SQLVERSION only right after this call created the table, so
		// existing records are never copied twice.
		if (syncSQLVerTable && isexistBOSTable) {
			String insSQL = "insert into T_BAS_SQLVERSION  select FID, FVER, FFILENAME, EXECTIME, FAPPID, PKNAME from t_bos_sqlversion;";
			try (TXHandle h = TX.required()) {
				DB.execute(DBRoute.meta, insSQL, null);
			} catch (Exception e) {
				String msg = ResManager.loadKDString("T_BAS_SQLVERSION 数据同步失败", "MQDeployServiceImpl_36", BOS_MSERVICE_FORM);
				log.error(msg, e);
			}
		}

		// 检查本脚本是否已经被执行过
		String ksqlisexist = "select 1 from T_BAS_SQLVERSION where fver=? and ffilename = ? and fappid = ?";
		Object[] dbParams = new Object[] { version, ksqlName, appName };

		// Any matching record returns success at once, without running the plugin or any
		// statement.
		try (DataSet dataset = DB.queryDataSet("deployServiceImpl", DBRoute.meta, ksqlisexist, dbParams)) {
			Iterator<Row> its = dataset.iterator();
			if (its.hasNext()) {
				map.put(SUCCESS, success);
				StringBuilder checkinfoSB = new StringBuilder(
						ResManager.loadKDString("脚本:", "MQDeployServiceImpl_37", BOS_MSERVICE_FORM)).append(ksqlName).append(
								ResManager.loadKDString("已被执行过，不再重复执行！", "MQDeployServiceImpl_38", BOS_MSERVICE_FORM));
				map.put("checkinfo", checkinfoSB.toString());
				return map;
			}
		}

		List<Object> errorInfo = new ArrayList<>();
		StringBuilder checkinfoSB = new StringBuilder("type:").append(type).append(" sql ");
		IUpgradePlugin plugin = null;
		// iteration stays empty and is passed as such to both plugin hooks.
		String iteration = "";
		log.info("deploy plugin create begining, the xml plugin element is:" + pluginElement);
		checkinfoSB.append("deploy plugin create begining, the xml plugin element is:").append(pluginElement);
		if (StringUtils.isNotBlank(pluginElement)) {
			plugin = createPlugin(appName, pluginElement);
		}
		String pluginClassName = (plugin == null ? "null" : plugin.getClassQualifiedName());
		log.info("deploy plugin create end, the plugin is: " + pluginClassName);
		checkinfoSB.append("deploy plugin create end, the plugin is: ").append(pluginClassName);
		if (plugin != null) {
			checkinfoSB.append(String.format("deploy plugin: %s beforeExecuteSql begin...",
					plugin.getClassQualifiedName()));
			log.info(String.format("deploy plugin: %s beforeExecuteSql begin...", plugin.getClassQualifiedName()));
			// A failed before-hook marks the run unsuccessful and may set el to "error" in the
			// reply, but the statements below still run.
			UpgradeResult result = plugin.beforeExecuteSql(version, iteration, dbKey, ksqlName);
			checkinfoSB.append(result.getLog()).append(System.lineSeparator());
			if (!result.isSuccess()) {
				Map<String, Object> sqlResult = new HashMap<>();
				sqlResult.put("err", DBROUTE + dbKey + ", " + result.getErrorInfo());
				errorInfo.add(sqlResult);
				log.error(result.getErrorInfo());
				if (ERROR.equals(result.getEl())) {
					map.put("el", ERROR);
				}
			}
			success = success && result.isSuccess();
			checkinfoSB.append(String.format(ResManager.loadKDString("deploy puglin: %s beforeExecuteSql 完成.", "MQDeployServiceImpl_8",
					BOS_MSERVICE_FORM), plugin.getClassQualifiedName()));
			log.info(String.format("deploy puglin: %s beforeExecuteSql finish...", plugin.getClassQualifiedName()));
		}
		boolean isAll = false;
		Map<String, DBRoute> dbRoutes = new HashMap<>();
		// For "all", routes are deduplicated by type, ip, port, instance and user. Several route
		// keys reaching the same physical database therefore run each statement once.
		if ("all".equalsIgnoreCase(dbKey)) {
			// 当前账号下的所有数据库实例
			Account account = AccountUtils.getAccountById(RequestContext.get().getAccountId());
			List<DBInstance> dbs = account.getDBInstanceList();
			for (DBInstance dbInstance : dbs) {
				String insid = String.format("%s.%s.%s.%s.%s", dbInstance.getDbtype(), dbInstance.getDbip(),
						dbInstance.getDbport(), dbInstance.getDBInsatnce(), dbInstance.getDbuser());
				if (!dbRoutes.containsKey(insid)) {
					dbRoutes.put(insid, new DBRoute(dbInstance.getRouteKey()));
				}
			}
			checkinfoSB.append("to be exec in all DB : -- ");
			isAll = true;
		} else {
			dbRoutes.put(dbKey, new DBRoute(dbKey));
			checkinfoSB.append("to be exec single DB : -- ");
		}

		for (String sql : sqlList) {
			try {
				if (!"KSQL".equalsIgnoreCase(type)) {
					sql = sql.trim();
					sql = "/*dialect*/" + sql;
				}
				for (DBRoute dbRoute : dbRoutes.values()) {
					DBType dbType = DB.getDBType(dbRoute);
					// Each route runs the statement only when the script is KSQL or its type
					// matches that route's database type.
					if ("KSQL".equalsIgnoreCase(type) || dbType.toString().equalsIgnoreCase(type)) {
						if (isAll) {
							checkinfoSB.append("execute -- dbKey:").append(dbRoute.getRouteKey()).append(", dbType:")
									.append(dbType.toString());
							// Log text keeps the first 29 characters of statements longer than 30,
							// e.g. a 40-character statement is logged as 29 characters plus " ...
							// ".
							if (sql.length() > 30) {
								checkinfoSB.append(", sql:").append(sql.substring(0, 29)).append(" ... ")
										.append(System.lineSeparator());
							} else {
								checkinfoSB.append(", sql:").append(sql).append(" ... ").append(System.lineSeparator());
							}
						}
						// Each statement on each route gets its own transaction, so earlier
						// statements stay applied when a later one fails.
						try (TXHandle h = TX.required()) {
							DB.execute(dbRoute, sql, null);
						}
					}
				}
			} catch (Exception e) {
				success = false;
				Map<String, Object> sqlResult = new HashMap<>();
				String msg = ExceptionUtils.getExceptionStackTraceMessage(e);
				sqlResult.put("sql", sql);
				sqlResult.put("err", DBROUTE + dbKey + ", " + msg);
				errorInfo.add(sqlResult);
				log.error(msg, e);
				if (ERROR.equals(el)) {
					// 如果异常级别为error，不继续执行后续SQL
					map.put("el", ERROR);
					break;
				}
			}
		}

		// 脚本插件afterExecuteSql调用
		if (plugin != null) {
			log.info(String.format("deploy plugin: %s afterExecuteSql begin...", plugin.getClassQualifiedName()));
			checkinfoSB.append(String.format("deploy plugin: %s afterExecuteSql begin...",
					plugin.getClassQualifiedName())).append(System.lineSeparator());
			UpgradeResult result = plugin.afterExecuteSql(version, iteration, dbKey, ksqlName);
			checkinfoSB.append(result.getLog()).append(System.lineSeparator());
			if (!result.isSuccess()) {
				Map<String, Object> sqlResult = new HashMap<>();
				sqlResult.put("err", DBROUTE + dbKey + ", " + result.getErrorInfo());
				errorInfo.add(sqlResult);
				log.error(result.getErrorInfo());
				if (ERROR.equals(result.getEl())) {
					map.put("el", ERROR);
				}
			}
			success = success && result.isSuccess();
			checkinfoSB
					.append(String.format(ResManager.loadKDString("deploy plugin: %s afterExecuteSql 完成.", "MQDeployServiceImpl_39",
							BOS_MSERVICE_FORM), plugin.getClassQualifiedName()))
					.append(System.lineSeparator());
			log.info(String.format("deploy plugin: %s afterExecuteSql finish...", plugin.getClassQualifiedName()));
		}

		// Only a fully successful run is recorded, so a failed script runs again on the next call.
		// A failure to write the record is only logged.
		if (success) {
			// 把脚本写入版本管理表T_BAS_SQLVERSION
			Object[] insertParams = new Object[] { version, ksqlName, appName, DB.genGlobalLongId(), pkname };
			// 获取服务器当前时间
			String insertKSQL = "insert into T_BAS_SQLVERSION(fver,ffilename,fappid,exectime,FID,PKNAME) values(?,?,?,NOW(),?,?);";
			try (TXHandle h = TX.required()) {
				DB.execute(DBRoute.meta, insertKSQL, insertParams);
			} catch (Exception e) {
				String msg = new StringBuffer(ksqlName)
						.append(ResManager.loadKDString("执行成功，但是插入执行记录失败", "MQDeployServiceImpl_40", BOS_MSERVICE_FORM)).toString();
				log.error(msg, e);
			}
		}

		map.put(SUCCESS, success);
		map.put("errorInfo", errorInfo);
		map.put("checkinfo", checkinfoSB.toString());
		return map;
	}

	/**
	 * Parses comma-separated items: "cloud:x" and "app:y" set those values, any other "k:v" sets
	 * type k and name v, and a bare item sets the name. Later items overwrite earlier ones; items
	 * with two or more colons are ignored. Example "class:p1,app:a1" gives type class, name p1,
	 * app a1. The default type is "js".
	 */
	private IUpgradePlugin createPlugin(String appNumber, String pluginNameElement) {
		if (StringUtils.isBlank(pluginNameElement)) {
			return null;
		}
		String pluginParams[] = pluginNameElement.split(",");
		if (pluginParams == null || pluginParams.length == 0) {
			return null;
		}

		String type = "js";
		String pluginName = "";
		String cloud = "";
		String app = appNumber;
		for (String param : pluginParams) {
			String[] sp = param.split(":");
			if (sp.length == 2) {
				if ("cloud".equalsIgnoreCase(sp[0])) {
					cloud = sp[1];
				} else if ("app".equalsIgnoreCase(sp[0])) {
					app = sp[1];
				} else {
					type = sp[0];
					pluginName = sp[1];
				}
			} else if (sp.length == 1) {
				pluginName = sp[0];
			}
		}
		// A blank plugin name yields no plugin, and deploySql then runs the statements without
		// hooks.
		if (StringUtils.isBlank(pluginName)) {
			return null;
		}
		if (StringUtils.isBlank(app)) {
			throw new KDException(BosErrorCode.bOS, ResManager.loadKDString("插件app名称配置错误，请检查", "MQDeployServiceImpl_41", BOS_MSERVICE_FORM));
		}
		// For "class" plugins the cloud comes from the parameter, then CloudAppMappingDictionary,
		// then the app-to-cloud join in the meta database (lower-cased); none found throws
		// KDException.
		if ("class".equalsIgnoreCase(type)) {
			if (StringUtils.isBlank(cloud)) {
				 cloud = CloudAppMappingDictionary.getCloudIdBy(app);
			}
			if (StringUtils.isBlank(cloud)) {
				String getCloudSql = "select a.fnumber from t_meta_bizcloud a inner join t_meta_bizapp b on a.fid = b.fbizcloudid where b.fnumber = ?";
				Object[] getCloudParams = { app };
				cloud = DB.query(DBRoute.meta, getCloudSql, getCloudParams, new ResultSetHandler<String>() {

					@Override
					public String handle(ResultSet rs) throws Exception {
						if (rs.next()) {
							String tmp = rs.getString("fnumber");
							return StringUtils.isNotBlank(tmp) ? tmp.toLowerCase() : tmp;
						}
						return "";
					}
				});
			}
			if (StringUtils.isBlank(cloud)) {
				throw new KDException(BosErrorCode.bOS, ResManager.loadKDString("未能找到插件所属cloud，请检查", "MQDeployServiceImpl_42", BOS_MSERVICE_FORM));
			}
			StandUpgradePlugin splugin = new StandUpgradePlugin();
			splugin.setDispatchParams(cloud, app, pluginName);
			return splugin;
		} else {
			// Every type other than "class" is loaded as a stored script; checked exceptions from
			// loading are rethrown wrapped in RuntimeException.
			try {
				return createDynamicScriptPlugin(pluginName);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
	}

	@Override
	@Deprecated
	public List<String> deployDym(Map<String, Object> params, String content) {
		List<String> formIds = new ArrayList<>();
		// Blank content returns the empty list. Only the default branch, ordinary form metadata,
		// returns the deployed form ids; the typed branches leave the list empty.
		if (StringUtils.isBlank(content)) {
			return formIds;
		}
		String type = (String) params.get("type");

		if ("js".equals(type)) {
			MetadataDao.deployScript(content);
		} else if ("card".equals(type)) {
			MetadataDao.deployCard(content);
		} else if ("sch".equals(type)) {
			MetadataDao.deploySchema(content);
		} else if ("cld".equals(type)) {
			MetadataDao.deployCloud(content);
		} else if ("app".equals(type)) {
			MetadataDao.deployAppMetadata(content);
		} else {
			formIds = MetadataDao.deployMetadata(content);
		}
		return formIds;
	}

	/**
	 * 处理xml内容
	 */
	@Override
	@Deprecated
	public Map<String, Object> deployXML(Map<String, Object> params, String content) {
		// Only JAXBException is turned into success=false with the stack trace; other exceptions
		// from the writer propagate to the caller.
		Map<String, Object> map = new HashMap<>();
		String type = (String) params.get("type");
		// 直接插入数据
		try {

			PreInsDataScriptWriter wr = new PreInsDataScriptWriter();
			wr.insertPreInsData(content);
			map.put(SUCCESS, true);
		} catch (JAXBException e) {
			map.put(SUCCESS, false);
			map.put(ERROR_INFO, ExceptionUtils.getExceptionStackTraceMessage(e));
		}
		return map;
	}

	/**
	 * A blank product number or the standard BIZ/BOS numbers (ignoring case) select
	 * StandardVersion; any other product number selects IndustryVersion.
	 */
	private AbsractVersion getVerInfo(DeployParam param) {
		AbsractVersion verInfo = null;
		String productNumber = param.getProductNumber();
		String fullVer = param.getFullVer();
		long taskId = param.getTaskId();
		if (StringUtils.isBlank(productNumber)) {// 参数里没有productNumber，读取标准版本
			DeployLog.info(taskId, fullVer, DeployCategory.Package, PRODUCT_NUMBER + productNumber
					+ ResManager.loadKDString(" 为空，将读取标准db version", "MQDeployServiceImpl_43", BOS_MSERVICE_FORM));
			verInfo = new StandardVersion(param);
		} else {
			if (StandardVersion.BIZ_NUMBER.equalsIgnoreCase(productNumber)
					|| StandardVersion.BOS_NUMBER.equalsIgnoreCase(productNumber)) {// 标准产品，读取标准版本
				DeployLog.info(taskId, fullVer, DeployCategory.Package, PRODUCT_NUMBER + productNumber
						+ ResManager.loadKDString(" 将读取标准db version", "MQDeployServiceImpl_44", BOS_MSERVICE_FORM));
				verInfo = new StandardVersion(param);
			} else {// 其他产品，读取行业版本
				DeployLog.info(taskId, fullVer, DeployCategory.Package, PRODUCT_NUMBER + productNumber
						+ ResManager.loadKDString(" 将读取Industry version", "MQDeployServiceImpl_45", BOS_MSERVICE_FORM));
				verInfo = new IndustryVersion(param);
			}
		}
		return verInfo;
	}

	public String getVer() {
		return DBVersion.getVer();
	}

	@Override
	public String getAppIteration(String appId) {
		return DBVersion.getAppIteration(appId);
	}

	/**
	 * Looks up the script by class name and returns null when it has no content. It runs
	 * /FormPlugin.js from the classpath as the environment, then the plugin script, and takes the
	 * object the script left in its "plugin" variable. That object must implement IUpgradePlugin,
	 * or the cast throws.
	 */
	private IUpgradePlugin createDynamicScriptPlugin(String scriptNumber) throws IOException {
		String scriptContent = getScript(scriptNumber);
		if (StringUtils.isBlank(scriptContent)) {
			return null;
		}
		try (InputStream in = FormConfig.class.getResourceAsStream("/FormPlugin.js")) {
			String envScript = FormConfig.getContent(in);

			ScriptExecutor scriptExecutor = ScriptExecutor.getOrCreate();
			// The executor is initialised with /ScriptModule.conf and begun before exec, and both
			// scripts run in one exec call so the plugin script sees the environment's
			// definitions.
			scriptExecutor.init(ctx -> ctx.require("/ScriptModule.conf"));
			scriptExecutor.begin();
			scriptExecutor.exec(new ScriptInfo[] { new SimpleScriptInfo("/FormPlugin.js", envScript, false),
					new SimpleScriptInfo(scriptNumber, scriptContent, true) });
			return (IUpgradePlugin) scriptExecutor.getContext().get("plugin");
		}
	}

	/**
	 * Only the first matching row is read; null means no script is stored for that class name.
	 */
	private String getScript(String scriptNumber) {
		Map<String, String> map = new HashMap<>();
		String sql = "select fscriptnumber,fscriptcontext_tag,fscripttype from t_meta_pluginscript where fclassname = ?";
		Object[] params = { scriptNumber };
		try (DataSet ds = DB.queryDataSet("FormConfig.t_meta_pluginscript.getScriptInfo", DBRoute.meta, sql, params)) {

			Iterator<Row> iter = ds.iterator();
			if (!iter.hasNext()) {
				return null;
			} else {
				Row row = iter.next();
				map.put("scriptnumber", row.getString("fscriptnumber"));
				map.put("scripttype", row.getString("fscripttype"));
				map.put("scriptcontext", row.getString("fscriptcontext_tag"));
			}
		}
		return map.get("scriptcontext");
	}

	private String formatFullVer(String fullVer) {
		String ver = "";
		if (StringUtils.isNotBlank(fullVer)) {
			String[] verStrs = fullVer.split("\\.");
			String iterator = "0";
			if (verStrs.length > 2) {
				iterator = verStrs[2];
			}
			ver = String.format("%s.%s.%s", verStrs[0], verStrs[1], iterator);
		}
		return ver;
	}

	/**
	 * Pool task for one deployment. The submitting request's context is captured at construction
	 * and installed on the worker thread before deploying with a new service instance.
	 */
	public class DeployRunnable implements Runnable {
		private final Log loger = LogFactory.getLog(DeployRunnable.class);
		private DeployParam deployParam;
		private RequestContext ctx;

		public DeployRunnable(RequestContext ctx, DeployParam deployParam) {
			this.deployParam = deployParam;
			this.ctx = ctx;
		}

		public void run() {
			String result = "";
			// Installing the captured context before any other call lets database routes, the
			// account and logging resolve for the original request.
			RequestContext.copyAndSet(ctx);
			loger.debug("deployRunnable run");
			@SuppressWarnings("all")
			MQDeployServiceImpl deployService = new MQDeployServiceImpl();
			try {
				deployService.deployDM(deployParam);
			} catch (Exception e) {
				result = ExceptionHandler.HandlerErr(e,
						ResManager.loadKDString("Deploy dm error,未知的异常中断，zip包部署升级失败。", "MQDeployServiceImpl_46", BOS_MSERVICE_FORM))
						.toString();
				try {
					DeployLog.error(deployParam.getTaskId(), deployParam.getFullVer(), DeployCategory.Package, result,
							e);
					// Exceptions that escape deployDM, such as from the version check before its
					// main try block, still get a failed record so status polls stop reporting 2.
					deployService.saveErrorDeployInfo(deployParam.getTaskId(), deployParam.getFullVer(), null);
				} catch (Exception e2) {
					loger.error("Deploy dm error and save error DeployInfo error.", e2);
				}
			}
			loger.debug("deployRunnable run end.");
		}

	}

	/**
	 * Pool task for a metadata rebuild, with the same context hand-off as DeployRunnable;
	 * rebuildApps records its own failures, so this catch sees only errors it lets through.
	 */
	public class RebuildRunnable implements Runnable {
		private final Log loger = LogFactory.getLog(RebuildRunnable.class);
		private long id;
		private RequestContext ctx;
		private String ver;
		private String apps;

		public RebuildRunnable(RequestContext ctx, long id, String ver, String apps) {
			this.id = id;
			this.ctx = ctx;
			this.ver = ver;
			this.apps = apps;
		}

		public void run() {
			String result = "";
			RequestContext.copyAndSet(ctx);
			loger.debug("rebuildRunnable run");
			try {
				@SuppressWarnings("all")
				MQDeployServiceImpl deployService = new MQDeployServiceImpl();
				deployService.rebuildApps(id, ver, apps);
			} catch (Exception e) {
				result = ExceptionHandler.HandlerErr(e,
						ResManager.loadKDString("rebuild apps error, 未知的异常中断，重建元数据失败。", "MQDeployServiceImpl_47", BOS_MSERVICE_FORM)).toString();
				DeployLog.error(id, ver, DeployCategory.Package, result, e);
			}
			loger.debug("rebuildRunnable run end.");
		}

	}

	/**
	 * Synchronous variant of deployMC's "u" command: deployDM runs in the calling thread, then the
	 * final status is read and merged with the task id. Types other than "u" return success with
	 * an empty data map.
	 */
	@Override
	public Map<String, Object> AppDeploy(Map<String, Object> params) {
		Map<String, Object> result = new HashMap<String, Object>();
		Map<String, Object> mapRetInfo = new HashMap<String, Object>();
		boolean success = true;
		Object type = params.get("type");
		log.info("AppDeploy接收到请求，params:" + SerializationUtils.toJsonString(params));
		if (type != null) {
			@SuppressWarnings("unchecked")
			Map<String, Object> param = (Map<String, Object>) params.get(PARAMS);
			if (param == null) {
				result.put(SUCCESS, false);
				result.put(MESSAGE, ResManager.loadKDString(FORMAT_PARAMS_ERROR, MQ_DEPLOY_SERVICE_IMPL_25,
						BOS_MSERVICE_FORM));
				return result;
			}

			String action = (String) type;
			if (action.equalsIgnoreCase("u")) {
				String dmUrl = (String) param.get(DMURL);
				String ver = (String) param.get("ver");
				ver = formatFullVer(ver);
				param.put("ver", ver);

				long id = DB.genGlobalLongId();
				mapRetInfo.put(TASKID, id);
				param.put("id", id);
				DeployParam deployParam = convertDeployParam(param, id);
				String bigTablePack = "";
				if (deployParam.isBigTablePack()) {
					bigTablePack = "big table pack";
				}
				log.debug(String.format("taskId:%s begin Deploy %s publish! dmUrl:%s", id, bigTablePack, dmUrl));
				try {
					deployDM(deployParam);
					// deployDM has already saved the record, so the status read here is final,
					// typically 0 or 1 with warn when the record held '5'.
					mapRetInfo.putAll(this.excuteStatus(id));
				} catch (Exception e) {
					success = false;
					log.error("升级dm包出错，ERR:" + e.getMessage(), e);
					String errMsg = ExceptionHandler.HandlerErr(e,
							ResManager.loadKDString("Deploy dm error,未知的异常中断，zip包部署升级失败。", "DeployConsumer_1", BOS_MSERVICE_FORM)).toString();
					try {
						DeployLog.error(id, ver, DeployCategory.Package, errMsg, e);
						saveErrorDeployInfo(id, ver, null);
					} catch (Exception e2) {
						log.error("Deploy dm error and save error DeployInfo error.", e2);
					}
				}
				log.debug(String.format("taskId:%s end Deploy %s dm! dmUrl:%s", id, bigTablePack, dmUrl));
			}
		} else {
			success = false;
			result.put(MESSAGE, ResManager.loadKDString(FORMAT_ERROR_TYPE, MQ_DEPLOY_SERVICE_IMPL_29, BOS_MSERVICE_FORM));
		}
		result.put("data", mapRetInfo);
		result.put(SUCCESS, success);
		return result;
	}

	/**
	 * Same lookup as excuteStatus against the package table, but without progress, resend or
	 * warning handling: blank gives 2, otherwise the stored number.
	 */
	@Override
	public Map<String, Object> excutePackageStatus(final long taskid) {
		Object[] params = new Object[] { taskid };
		String sql = "select FRESULT from t_bas_deploypackage where FID = ?";
		String result = DB.query(DBRoute.meta, sql, params, new ResultSetHandler<String>() {
			@Override
			public String handle(ResultSet rs) throws Exception {
				String result = "";
				if (rs.next()) {
					result = rs.getString(1);
				}
				return result;
			}
		});

		Map<String, Object> map = new HashMap<String, Object>();
		if (StringUtils.isBlank(result)) {
			map.put("status", 2);
		} else {
			int res = Integer.parseInt(result);

			map.put("status", res);
		}
		return map;
	}

	/**
	 * Requires both "type" and "action". Type "u" starts a before-step (default) or after-step
	 * ("after", ignoring case) and returns its task id; failures to queue set success=false
	 * instead of throwing. Type "s" returns package status when taskid is present, plus logs when
	 * logid is also present.
	 */
	@Override
	public Map<String, Object> DeployPackageMC(Map<String, Object> params) {
		Map<String, Object> result = new HashMap<String, Object>();
		Map<String, Object> mapRetInfo = new HashMap<String, Object>();
		boolean success = true;
		String type = params.get("type") == null ? "" : (String) params.get("type");
		String action = params.get("action") == null ? "" : (String) params.get("action");
		log.info("DeployPackageMC接收到请求，params:" + SerializationUtils.toJsonString(params));
		if (StringUtils.isNotBlank(action) && StringUtils.isNotBlank(type)) {
			@SuppressWarnings("unchecked")
			Map<String, Object> param = (Map<String, Object>) params.get(PARAMS);
			if (param == null) {
				result.put(SUCCESS, false);
				result.put(MESSAGE, ResManager.loadKDString(FORMAT_PARAMS_ERROR, MQ_DEPLOY_SERVICE_IMPL_25,
						BOS_MSERVICE_FORM));
				return result;
			}
			if (type.equalsIgnoreCase("u")) {
				String pkName = param.get("pkName") == null ? "" : (String) param.get("pkName");
				String ver = param.get("ver") == null ? "" : (String) param.get("ver");
				String isv = param.get("isv") == null ? "" : (String) param.get("isv");
				// allAppGray defaults to "false" and is parsed with Boolean.parseBoolean, so only
				// a case-insensitive "true" enables all-app gray initialisation.
				String allAppGray = param.get("allAppGray") == null ? "false" : (String) param.get("allAppGray");
				String appGroup = param.get(APPGROUP) == null ? "" : (String) param.get(APPGROUP);
				ver = formatFullVer(ver);
				param.put("ver", ver);

				long id = DB.genGlobalLongId();
				mapRetInfo.put(TASKID, id);
				param.put("id", id);
				DeployPackageParam dpParam = new DeployPackageParam(id, ver, isv, pkName);
				dpParam.setType(DeployPackageType.Before.getValue());
				if (action.equalsIgnoreCase("after")) {
					dpParam.setType(DeployPackageType.After.getValue());
				}
				dpParam.setAppGroup(appGroup);
				dpParam.setAllAppGray(Boolean.parseBoolean(allAppGray));
				try {
					// afterPublishThread defaults to true, so package steps run on the local pool
					// unless the property turns it off.
					if (afterPublishThread) {
						DeployLog.info(id, ver, DeployCategory.Package,
								String.format("taskId:%s begin deployPackage runnable!", id));
						es.execute(new DeployPackageRunnable(RequestContext.get(), dpParam));
					} else {
						DeployLog.info(id, ver, DeployCategory.Package,
								String.format("taskId:%s begin deployPackage publish!", id));
						DeployPublisher.sendDeployPackageMessage(dpParam);
					}
				} catch (Exception e) {
					success = false;
					String errMsg = ExceptionHandler
							.HandlerErr(e, "Deploy package error,未知的异常中断")
							.toString();
					DeployLog.error(id, ver, DeployCategory.Package, "执行package出错，ERR:" + errMsg, e);
				}
				DeployLog.info(id, ver, DeployCategory.Package, String.format("taskId:%s end running!", id));
			}
			else if (type.equalsIgnoreCase("s")) {
				Object taskid = param.get(TASKID);
				Object logid = param.get(LOGID);
				if (taskid != null) {
					long task = Long.parseLong((String) taskid);
					mapRetInfo.putAll(excutePackageStatus(task));
				}
				if ((taskid != null) && (logid != null)) {
					long task = Long.parseLong((String) taskid);
					long l = Long.parseLong((String) logid);
					mapRetInfo.putAll(getLogs(task, l));
				}
			}

		} else {
			success = false;
			result.put(MESSAGE, ResManager.loadKDString(FORMAT_ERROR_TYPE, MQ_DEPLOY_SERVICE_IMPL_29, BOS_MSERVICE_FORM));
		}
		result.put("data", mapRetInfo);
		result.put(SUCCESS, success);
		return result;
	}

	/**
	 * Pool task for a package step; it runs deployPackageBefore for the Before type and
	 * deployPackageAfter for any other. Both record their own failures, so the catch here only
	 * logs.
	 */
	public class DeployPackageRunnable implements Runnable {
		private final Log loger = LogFactory.getLog(DeployRunnable.class);
		private DeployPackageParam dpParam;
		private RequestContext ctx;

		public DeployPackageRunnable(RequestContext ctx, DeployPackageParam dpParam) {
			this.dpParam = dpParam;
			this.ctx = ctx;
		}

		public void run() {
			String result = "";
			RequestContext.copyAndSet(ctx);
			loger.debug("deployPackageRunnable run begin");
			@SuppressWarnings("all")
			MQDeployServiceImpl deployService = new MQDeployServiceImpl();
			try {
				if (dpParam.getType() == DeployPackageType.Before.getValue()) {
					deployService.deployPackageBefore(dpParam);
				} else {
					deployService.deployPackageAfter(dpParam);
				}
			} catch (Exception e) {
				result = ExceptionHandler.HandlerErr(e, "deployPackage未知的异常中断").toString();
				log.error("deploy package error err:" + result);
			}
			loger.debug("deployPackageRunnable run end.");
		}

	}

	/**
	 * Creates the package table if needed, creates the app group's gray metadata tables when a
	 * group is given, and seeds gray metadata for all apps when requested. It then inserts a
	 * result-1 record. Any exception inserts a result-0 record holding the stack trace instead.
	 */
	protected void deployPackageBefore(DeployPackageParam dpParam) {
		try {
			long start = System.currentTimeMillis();
			DeployLog.info(dpParam.getTaskId(), dpParam.getVer(), DeployCategory.Package,
					"deployPackageBefore begin exec");
			if (DeployPackageInfo.checkCreateTable()) {
				DeployLog.info(dpParam.getTaskId(), dpParam.getVer(), DeployCategory.Package,
						"deploy package table create success.");
			}
			// 创建灰度元数据表
			if (StringUtils.isNotBlank(dpParam.getAppGroup())) {
				GrayMetaTableCreator creator = new GrayMetaTableCreator(dpParam.getAppGroup());
				creator.createTable();
			}
			// 全应用灰度时初始化灰度元数据
			if (dpParam.isAllAppGray()) {
				GrayMetaTableCreator creator = new GrayMetaTableCreator(dpParam.getAppGroup());
				creator.initAllAppGrayMeta();
			}
			DeployPackageInfo dpInfo = new DeployPackageInfo(dpParam.getTaskId(), dpParam.getPkName(),
					dpParam.getType(), dpParam.getVer(), 1);
			dpInfo.setIsv(dpParam.getIsv());
			dpInfo.setContent("deployPackageBefore 执行成功");
			saveDeployInfo(dpInfo, dpInfo.getClass());
			long end = System.currentTimeMillis();
			DeployLog.info(dpParam.getTaskId(), dpParam.getVer(), DeployCategory.Package,
					"deployPackageBefore end exec 执行耗时：" + (end - start));
		} catch (Exception e) {
			String stackMsg = DeployLog.getExceptionStackTraceMessage(e);
			saveErrorDeployPackage(dpParam, null, stackMsg);
			DeployLog.error(dpParam.getTaskId(), dpParam.getVer(), DeployCategory.Package, stackMsg, e);
		}
	}

	/**
	 * Rebuilds all metadata whose version differs, for the request's app group, and logs the
	 * result under the Dym category. It stores the result JSON in a result-1 record; any exception
	 * stores a result-0 record with the stack trace.
	 */
	protected void deployPackageAfter(DeployPackageParam dpParam) {

		try {
			DeployLog.info(dpParam.getTaskId(), dpParam.getVer(), DeployCategory.Package,
					"deployPackageAfter begin exec");
			long start = System.currentTimeMillis();
			MetadataServiceImpl metaImpl = new MetadataServiceImpl();
			metaImpl.setAppGroup(dpParam.getAppGroup());
			Map<String, Object> rebuildResult = metaImpl.rebuildAllDiffVer(true, true);
			String rebuildMsg = JSON.toJSONString(rebuildResult);
			DeployLog.info(dpParam.getTaskId(), dpParam.getVer(), DeployCategory.Dym, rebuildMsg);
			DeployPackageInfo dpInfo = new DeployPackageInfo(dpParam.getTaskId(), dpParam.getPkName(),
					dpParam.getType(), dpParam.getVer(), 1);
			dpInfo.setIsv(dpParam.getIsv());
			dpInfo.setContent("deployPackageAfter 执行成功!元数据重建结果为：" + rebuildMsg);
			saveDeployInfo(dpInfo, dpInfo.getClass());
			long end = System.currentTimeMillis();
			DeployLog.info(dpParam.getTaskId(), dpParam.getVer(), DeployCategory.Package,
					"deployPackageAfter exec 执行耗时：" + (end - start));
		} catch (Exception e) {
			String stackMsg = DeployLog.getExceptionStackTraceMessage(e);
			saveErrorDeployPackage(dpParam, null, stackMsg);
			DeployLog.error(dpParam.getTaskId(), dpParam.getVer(), DeployCategory.Package, stackMsg, e);
		}
	}

	/**
	 * With no record supplied, builds one with result 0 and the error text as content; the record
	 * is inserted, not updated by id.
	 */
	private void saveErrorDeployPackage(DeployPackageParam dpParam, DeployPackageInfo dpInfo, String errMsg) {
		if (dpInfo == null) {
			dpInfo = new DeployPackageInfo(dpParam.getTaskId(), dpParam.getPkName(), dpParam.getType(),
					dpParam.getVer(), 0);
			dpInfo.setIsv(dpParam.getIsv());
			dpInfo.setContent(errMsg);
		}
		saveDeployInfo(dpInfo, dpInfo.getClass());
	}

	/**
	 * Delegates gray release to a DeployDataModel scoped to the app group; deployMC casts the
	 * returned map's "success" entry to boolean.
	 */
	private Map<String, Object> executeReleaseGray(DeployParam deployParam) {
		DeployDataModel deployDataModel = new DeployDataModel();
		String appGroup = deployParam.getAppGroup();
		deployDataModel.setAppGroup(appGroup);
		DeployLog.info(deployParam.getTaskId(), deployParam.getFullVer(), DeployCategory.Package,
				String.format("Release Gray %s begin...", appGroup));
		Map<String, Object> retMap = deployDataModel.executeReleaseGray(deployParam);
		DeployLog.info(deployParam.getTaskId(), deployParam.getFullVer(), DeployCategory.Package,
				String.format("Release Gray %s end.", appGroup));
		return retMap;
	}

	/**
	 * Same delegation as executeReleaseGray, for stopping the group's gray release.
	 */
	private Map<String, Object> stopGray(DeployParam deployParam) {
		DeployDataModel deployDataModel = new DeployDataModel();
		String appGroup = deployParam.getAppGroup();
		deployDataModel.setAppGroup(appGroup);
		DeployLog.info(deployParam.getTaskId(), deployParam.getFullVer(), DeployCategory.Package,
				String.format("stop Gray %s begin...", appGroup));
		Map<String, Object> retMap = deployDataModel.stopGray(deployParam);
		DeployLog.info(deployParam.getTaskId(), deployParam.getFullVer(), DeployCategory.Package,
				String.format("stop Gray %s end.", appGroup));
		return retMap;
	}

	/**
	 * Rejects blank versions, a lowerVer that compareVer ranks above ver, and a lowerVer whose
	 * first part is smaller than ver's. Example: ver "5.0.3" with lowerVer "4.9.9" fails the
	 * first-part rule (4 < 5). Non-numeric parts throw inside parseVer and end as false.
	 */
	private boolean checkReduceVer(long taskId, String ver, String lowerVer) {
		try {
			if (kd.bos.util.StringUtils.isBlank(ver) || kd.bos.util.StringUtils.isBlank(lowerVer)) {
				// lowerVer可能为空,直接返回false,说明不回滚。
				return false;
			}
			int[] intLowerVers = parseVer(lowerVer);
			int[] intVers = parseVer(ver);

			/** 
			 *   1、回滚的版本高于当前版本，不允许回滚 
			 *   2、回滚的版本和当前版本，大版本不同，跨版本回滚（大版本升级），不允许回滚
			 **/ 
			if (AbsractVersion.compareVer(lowerVer, ver) > 0
					|| intLowerVers[0] < (intVers.length > 0 ? intVers[0] : 0)) {
				String msg = String.format("回滚版本%s大于系统版本%s或者跨版本降级，不能回滚！", lowerVer, ver);
				DeployLog.info(taskId, ver, DeployCategory.Package, msg);
				return false;
			}

			DeployLog.info(taskId, ver, DeployCategory.Package,
					ResManager.loadKDString("Standard Version 校验通过...", "StandardVersion_1", BOS_MSERVICE_FORM));
			return true;
		} catch (Exception e) {
			String stackMsg = ExceptionUtils.getExceptionStackTraceMessage(e);
			String msg = String.format(ResManager.loadKDString("检查版本出错，堆栈：%s", "StandardVersion_2", BOS_MSERVICE_FORM),
					stackMsg);
			DeployLog.error(taskId, lowerVer, DeployCategory.Package, msg, e);
			return false;
		}
	}

	/** The parts of a dotted version as numbers; a part that is not a number throws. */
	private static int[] parseVer(String ver) {
		// Example: "1.20.3" gives {1, 20, 3}; "1..2" throws, because the empty middle part cannot
		// be parsed.
		String[] strs = ver.split("\\.");
		int[] parts = new int[strs.length];
		for (int i = 0; i < strs.length; i++) {
			parts[i] = Integer.parseInt(strs[i]);
		}
		return parts;
	}

	/**
	 * Only a column list containing exactly "FRELEASETIME" counts as present; a missing table
	 * gives null or an empty list and so false, which makes deployDM run the table check.
	 */
	private boolean isExistField() {
		List<String> fields = DB.getColumnNames(DBRoute.meta, "T_BAS_DEPLOYINFO");
		if (fields == null || fields.isEmpty()) {
			return false;
		} else if (fields.contains("FRELEASETIME")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Null passes through unchanged. After "../" is replaced with "#", each character goes through
	 * cleanChar, which itself maps '#' to '%'. Example: "a/../b?c" becomes "a/#b?c" and then
	 * "a/%b%c".
	 */
	private static String cleanString(String str) {
		if (str == null) {
			return null;
		}
		str = str.replace("../", "#");
		StringBuilder cleanString = new StringBuilder();
		for (int i = 0; i < str.length(); ++i) {
			cleanString.append(cleanChar(str.charAt(i)));
		}
		return cleanString.toString();
	}

	/**
	 * 清理文件名字符，保留：数字、字母、空格、/、-、_、.、:、~、\，其余替换为%
	 * 
	 * @param c
	 * @return
	 */
	private static char cleanChar(char c) {
		// 0 - 9
		for (int i = 48; i < 58; ++i) {
			if (c == i)
				return (char) i;
		}
		// 'A' - 'Z'
		for (int i = 65; i < 91; ++i) {
			if (c == i)
				return (char) i;
		}
		// 'a' - 'z'
		for (int i = 97; i < 123; ++i) {
			if (c == i) {
				return (char) i;
			}
		}
		// Only the listed ASCII punctuation survives; any other character, including non-ASCII
		// letters such as 'é', falls through to '%'.
		switch (c) {
		case ' ':
			return ' ';
		case '_':
			return '_';
		case '-':
			return '-';
		case '.':
			return '.';
		case ':':
			return ':';
		case '/':
			return '/';
		case '~':
			return '~';
		}
		// Backslash is kept so paths with backslash separators still resolve; unZipFile converts
		// entry backslashes to '/' before calling cleanString anyway.
		if ((c + "").equals("\\")) {
			return c;
		}
		return '%';
	}

}
