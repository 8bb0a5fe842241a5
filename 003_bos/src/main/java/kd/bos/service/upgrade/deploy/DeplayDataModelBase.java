/*
 * Runs an app package's deploy scripts against its databases. For each script it applies the
 * big-table and category filters and skips names already in the executed list. It then calls the
 * optional upgrade plugin's before hook, executes the file (SQL statements or XML preinstall data)
 * and calls the after hook. Finally it advances the deploy progress and, on success, persists the
 * script info. The deployState field must be set before scripts run, since setProgress reads it.
 * The static dbrouteErrorLevel flag decides whether a failed database-type lookup is logged as an
 * error or as a warning.
 */
package kd.bos.service.upgrade.deploy;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.data.BusinessDataWriter;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.DBType;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.upgrade.IUpgradePlugin;
import kd.bos.service.upgrade.AbsractVersion;
import kd.bos.service.upgrade.UpgradeResult;
import kd.bos.service.upgrade.entity.DeployAppInfo;
import kd.bos.service.upgrade.entity.DeployCategory;
import kd.bos.service.upgrade.entity.DeployLog;
import kd.bos.service.upgrade.entity.DeployResult;
import kd.bos.service.upgrade.entity.DeployScriptInfo;
import kd.bos.service.upgrade.entity.DeployState;
import kd.bos.service.upgrade.entity.SqlScript;
import kd.bos.sqlscript.PreInsDataScriptWriter;
import kd.bos.util.ConfigurationChangeListener;
import kd.bos.util.ConfigurationUtil;
import kd.bos.util.ExceptionUtils;

public class DeplayDataModelBase {

	/**
	 * Resource project name passed to every ResManager.loadKDString call in this class.
	 */
	private static final String BOS_MSERVICE_FORM = "bos-mservice-form";
	/**
	 * Compared with a plugin result's error level and with a script's error level; a match aborts
	 * the remaining scripts.
	 */
	private static final String ERROR = "error";
	private static final String FAILED = "failed";
	
	/**
	 * Target of setProgress, which is called once per processed script.
	 */
	private DeployState deployState;
	
	/**
	 * When true, only scripts whose info is marked big-table are processed; all others are skipped
	 * silently.
	 */
	private boolean isBigTablePack;
	
	private String appGroup;
	
	/**
	 * System property key, read at class load and again on each configuration change.
	 */
	private static String deploy_no_dbroute_error = "deploy.error.nodbroute";
	
	/**
	 * True makes a failed DB.getDBType lookup an error, false a warning; either way that route is
	 * skipped and the script is reported as failed.
	 */
	private static boolean dbrouteErrorLevel = false;
	
	static {
		// Boolean.parseBoolean yields false for a missing property or any text other than "true"
		// (case-insensitive), so warnings are the default.
		dbrouteErrorLevel = Boolean.parseBoolean(System.getProperty(deploy_no_dbroute_error));
		// The listener ignores newValue and re-reads the system property.
		ConfigurationUtil.observeChange(deploy_no_dbroute_error, new ConfigurationChangeListener() {
			@Override
			public void onChange(Object key, Object newValue) {
				dbrouteErrorLevel = Boolean.parseBoolean(System.getProperty(deploy_no_dbroute_error));
			}
		});
	}
	
	public void setDeployState(DeployState ds) {
		this.deployState = ds;
	}
	
	public DeployState getDeployState() {
		return this.deployState;
	}
	
	public boolean isBigTablePack() {
		return isBigTablePack;
	}

	public void setBigTablePack(boolean isBigTablePack) {
		this.isBigTablePack = isBigTablePack;
	}
	
	public String getAppGroup() {
		return appGroup;
	}
	
	public void setAppGroup(String appGroup) {
		this.appGroup = appGroup;
	}

	/**
	 * Throws KDException unconditionally in this class.
	 */
	public boolean checkVer(AbsractVersion deployingVer) {
		throw new KDException("not implement");
	}

	/**
	 * Throws KDException unconditionally in this class.
	 */
	public void deployByAppId(DeployAppInfo appInfo, DeployResult result, int category) throws IOException {
		throw new KDException("not implement");
	}

	protected void deployScript(DeployAppInfo appInfo, int category, DeployResult result, List<String> existSqlFile) throws IOException {
		// Full version joins version and iteration, e.g. version "1.0" and iteration "3" give
		// "1.0.3"; used only as a log key.
		String fullVer = String.format("%s.%s", appInfo.getVer(), appInfo.getDeployInfo().getIteration());
		
		List<DeployScriptInfo> scriptInfoList = appInfo.getScriptInfoList();
		String scriptmsg = String.format(ResManager.loadKDString("即将执行脚本%s脚本，共%s个文件 ... ", "MQDeployServiceImpl_5", BOS_MSERVICE_FORM), appInfo.getName(), scriptInfoList.size());
		DeployLog.info(appInfo.getPkgId(), fullVer, DeployCategory.Script, scriptmsg);
		deployScript(appInfo, scriptInfoList, category, result, existSqlFile);
	}

	/**
	 * Processes scripts in list order; a script failure marks the app and the deploy as failed but
	 * continues, unless an abort condition rethrows.
	 */
	private void deployScript(DeployAppInfo appInfo, List<DeployScriptInfo> scriptInfoList, int category, DeployResult result, List<String> existSqlFile) throws IOException{
		String fullVer = String.format("%s.%s", appInfo.getVer(),appInfo.getDeployInfo().getIteration());
		
		for (DeployScriptInfo scriptInfo : scriptInfoList) {
			SqlScript sqlScript = scriptInfo.getSqlScript();
			
			if (isBigTablePack() && !scriptInfo.isBigTable()) {
				continue;
			}
			
			String scriptPath = sqlScript.getFilePath();
			// Backslashes are normalized so the "/dbschema/" and "/preinsdata/" checks also match
			// Windows-style paths.
			scriptPath = scriptPath.replace("\\", "/");
			// Non-SQL files are only logged here and never filtered by category.
			if (!"sql".equals(sqlScript.getFileType())) {
				DeployLog.info(appInfo.getPkgId(), fullVer, DeployCategory.Script, String.format("category：%s脚本：%s，执行类型xml", category, scriptPath));
			}else {
				// Bit 8 selects dbschema scripts and bit 16 preinsdata scripts. Category 24 runs
				// every SQL file, and 8 runs only paths containing "/dbschema/". Category 16 runs
				// only "/preinsdata/" paths, and a value with neither bit (e.g. 0 or 4) filters
				// nothing.
				if ((category & 8) == 8 
						&& (category & 0x10) == 16) {
					DeployLog.info(appInfo.getPkgId(), fullVer, DeployCategory.Script, String.format("category：%s脚本：%s，执行类型sql", category, scriptPath));
				}else if ((category & 8) == 8 
						&& !scriptPath.contains("/dbschema/")) {
					DeployLog.info(appInfo.getPkgId(), fullVer, DeployCategory.Script, String.format("category：%s脚本：%s，不包含dbschema,跳过",category, scriptPath));
					continue;
				}else if ((category & 0x10) == 16 
						&& !scriptPath.contains("/preinsdata/")) {
					DeployLog.info(appInfo.getPkgId(), fullVer, DeployCategory.Script, String.format("category：%s脚本：%s，不包含preinsdata,跳过", category, scriptPath));
					continue;
				}
			}
			
			// Deduplication is by script name, not path, so two files with the same name in
			// different folders count as one.
			if (existSqlFile.contains(sqlScript.getName())) {
				String msg = String.format(ResManager.loadKDString("脚本%s已执行，不再重复执行！","MQDeployServiceImpl_6", BOS_MSERVICE_FORM),sqlScript.getName());
				result.addInfo(msg);
				DeployLog.info(appInfo.getPkgId(), fullVer, DeployCategory.Script, msg);
				continue;
			}
			
			boolean success = true;
			// Kept so the catch below can tell a plugin abort (by identity) from any other
			// exception.
			KDException pluginAbort = null;
			try{
				IUpgradePlugin plugin = sqlScript.getPlugin();
				if (plugin != null) {
					DeployLog.info(appInfo.getPkgId(), fullVer, DeployCategory.Script,
							String.format("脚本:%s  deploy puglin: %s beforeExecuteSql begin...", scriptPath, plugin.getClassQualifiedName()));

					// A failing before hook with an error level other than "error" is only
					// recorded; the script is still executed.
					UpgradeResult upGradeResult = plugin.beforeExecuteSql(appInfo.getVer(), appInfo.getDeployInfo().getIteration(), sqlScript.getDbKey(), sqlScript.getName());
					DeployLog.info(appInfo.getPkgId(), fullVer, DeployCategory.Script, upGradeResult.getLog());
					if (!upGradeResult.isSuccess()) {
						success = false;
						appInfo.getDeployInfo().setResult('0');//部署结果为失败
						String msg = String.format(ResManager.loadKDString("%s插件执行错误，错误信息：%s",
								"MQDeployServiceImpl_7", BOS_MSERVICE_FORM), "beforeExecuteSql",
								upGradeResult.getErrorInfo());
						result.addError(msg);
						DeployLog.error(appInfo.getPkgId(), fullVer, DeployCategory.Script,
								msg, new KDException(BosErrorCode.bOS, msg));
						if (ERROR.equals(upGradeResult.getEl())) {
							pluginAbort = new KDException(BosErrorCode.bOS,msg);
							// Caught by this method's own catch, which rethrows it as a
							// deploy-terminating KDException because e == pluginAbort.
							throw pluginAbort;
						}
					}
					DeployLog.info(appInfo.getPkgId(), fullVer, DeployCategory.Script,
							String.format(ResManager.loadKDString("deploy puglin: %s beforeExecuteSql 完成.",
									"MQDeployServiceImpl_8", BOS_MSERVICE_FORM), plugin.getClassQualifiedName()));
				}

				// A non-KSQL script bound to one dbKey is skipped when that database's type
				// differs from its sqlType. This continue also skips the after hook, finish,
				// progress and saving, though the before hook has already run.
				if (!"KSQL".equalsIgnoreCase(sqlScript.getSqlType()) && !"all".equalsIgnoreCase(sqlScript.getDbKey())) {
					/**
					 * 1 获取 DBRoute
					 * 2 根据 routeKey 获取 数据库类型
					 * 3 DBType 比对 SqlType
					 */
					DBRoute dbRoute = new DBRoute(sqlScript.getDbKey());
					DBType dbType = DB.getDBType(dbRoute);
					// 需要执行的脚本类型与目前数据库类型不一致，不执行该sql
					if (!dbType.toString().equalsIgnoreCase(sqlScript.getSqlType())) {
						continue;
					}
				}

				// Stamped before execution, so it records the start time of the script.
				scriptInfo.setExecTime(new Date());
				if ("sql".equals(sqlScript.getFileType())) {
					// deploySingleSql may return false (a route with no DB type); deploySingleXml
					// either returns true or throws.
					success = deploySingleSql( appInfo, sqlScript, fullVer, result);
				} else {
					success = deploySingleXml( appInfo, sqlScript,
							fullVer, result);
				}

				// The after hook runs even when execution returned false; only an exception skips
				// it.
				if (plugin != null) {
					DeployLog.info(appInfo.getPkgId(), fullVer, DeployCategory.Script, String.format("deploy puglin: %s afterExecuteSql begin...", plugin.getClassQualifiedName()));

					UpgradeResult upGradeResult = plugin.afterExecuteSql(appInfo.getVer(), appInfo.getDeployInfo().getIteration(), sqlScript.getDbKey(), sqlScript.getName());
					DeployLog.info(appInfo.getPkgId(), fullVer, DeployCategory.Script, upGradeResult.getLog());
					if (!upGradeResult.isSuccess()) {
						success = false;
						appInfo.getDeployInfo().setResult('0');//部署结果为失败
						String msg = String.format(ResManager.loadKDString("%s插件执行错误，错误信息：%s",
								"MQDeployServiceImpl_7", BOS_MSERVICE_FORM), "afterExecuteSql",
								upGradeResult.getErrorInfo());
						result.addError(msg);
						DeployLog.error(appInfo.getPkgId(), fullVer, DeployCategory.Script,
								msg, new KDException(BosErrorCode.bOS, msg));
						if (ERROR.equals(upGradeResult.getEl())) {
							pluginAbort = new KDException(BosErrorCode.bOS,msg);
							throw pluginAbort;
						}
					}
					DeployLog.info(appInfo.getPkgId(), fullVer, DeployCategory.Script,
							String.format(ResManager.loadKDString("deploy puglin: %s afterExecuteSql 插件执行完成.",
									"MQDeployServiceImpl_15", BOS_MSERVICE_FORM), plugin.getClassQualifiedName()));
				}
			}catch (Exception e) {
				// After a non-aborting exception the loop still finishes the script and updates
				// progress, but the app result becomes 0 and nothing is saved.
				success = false;
				appInfo.getDeployInfo().setResult('0');//部署结果为失败
				String stackMsg = ExceptionUtils.getExceptionStackTraceMessage(e);
				result.addError(String.format(ResManager.loadKDString("sql执行错误，错误信息：%s ---- %s堆栈：%s",
						"MQDeployServiceImpl_13", BOS_MSERVICE_FORM), e.getMessage(), System.lineSeparator(), stackMsg));
				DeployLog.error(appInfo.getPkgId(), fullVer, DeployCategory.Script, String.format(ResManager.loadKDString("sql执行错误，错误信息：%s ---- %s堆栈：%s",
						"MQDeployServiceImpl_13", BOS_MSERVICE_FORM), e.getMessage(), System.lineSeparator(), stackMsg), e);
				// Errors are recorded on the deploy and the loop goes on, unless the script's
				// error level is "error" or a plugin aborted, which aborts the remaining scripts.
				if (ERROR.equals(sqlScript.getErrorLevel()) || e == pluginAbort) {
					throw new KDException(e,BosErrorCode.bOS, ResManager.loadKDString("sql执行错误，部署终止！",
							"MQDeployServiceImpl_14", BOS_MSERVICE_FORM));
				}
			}
			
			scriptInfo.finish();
			setProgress(appInfo.getDeployInfo().getProgVal());

			if (success) {
				// Only result 2 is promoted to 1, so once any script sets 0, later successes leave
				// the app at 0.
				if (appInfo.getResult() == 2) {
					appInfo.setResult(1);
				}
				// Persisted through the ORM type of the script info's runtime class.
				saveDeployInfo(scriptInfo, scriptInfo.getClass());
				DeployLog.info(appInfo.getPkgId(), fullVer, DeployCategory.Script, "save deploy script info finish!");
			} else {
				appInfo.setResult(0);
			}
		}
	}
	
	/**
	 * Splits the file into statements and runs each statement on each target route in turn; the
	 * first execution exception stops everything.
	 */
	private boolean deploySingleSql(DeployAppInfo appInfo, SqlScript sqlScript, String fullVer, DeployResult result) throws IOException {
		boolean success = true;
		// sql分割
		List<String> sqlList = readSqlFile(appInfo.getPkgId(), fullVer, sqlScript, result);
		DeployLog.info(appInfo.getPkgId(), fullVer, DeployCategory.Script, String.format("begin deploy script: %s -- DBKey:%s  -- sqlcount:%s  .", sqlScript.getName(), sqlScript.getDbKey(), sqlList.size()));
		Map<String, DBRoute> dbRoutes = new HashMap<>();
		boolean isAll = false;
		// dbKey "all" targets every route known to the deploy info; any other key targets just
		// that one route.
		if ("all".equalsIgnoreCase(sqlScript.getDbKey())) {
			dbRoutes = appInfo.getDeployInfo().getAllDBRoutes();
			isAll = true;
		} else {
			dbRoutes.put(sqlScript.getDbKey(), new DBRoute(sqlScript.getDbKey()));
		}
		DeployLog.info(appInfo.getPkgId(), fullVer, DeployCategory.Script, String.format(ResManager.loadKDString("deploy script: %s  即将在%s个库执行 .","MQDeployServiceImpl_9",BOS_MSERVICE_FORM),sqlScript.getName(), dbRoutes.size()));
		for (String sql : sqlList) {
			if (!"KSQL".equalsIgnoreCase(sqlScript.getSqlType())) {
				// trim() SQL 首尾空格
				sql = sql.trim();

				// For an Oracle script with separator ";", the trailing semicolon is cut unless
				// the statement starts with "DECLARE ". For example, "DELETE FROM T;" becomes
				// "DELETE FROM T".
				if ("oracle".equalsIgnoreCase(sqlScript.getSqlType()) && sql.endsWith(";")) {

					// 处理PL/SQL语句，去除最后一个;号
					String declare = sql.length() >= 8 ? sql.substring(0, 8) : sql;
					if (!declare.equalsIgnoreCase("DECLARE ") && sqlScript.getSeparator().equals(";")) {
						// 去除最后的;号
						sql = sql.substring(0, sql.length() - 1);
					}
				}

				sql = "/*dialect*/" + sql;
			}
			
			for (DBRoute dbRoute : dbRoutes.values()) {
				DBType dbType = null;
				try {
					dbType = DB.getDBType(dbRoute);
				}catch (Exception e) {
					String stackMsg = ExceptionUtils.getExceptionStackTraceMessage(e);
					String msg = String.format(ResManager.loadKDString("获取DBType出错，DBRouteKey: %s , script: %s, 错误信息：%s ----，%s堆栈：%s","MQDeployServiceImpl_10",BOS_MSERVICE_FORM),dbRoute.getRouteKey(),sqlScript.getName(), e.getMessage(), System.lineSeparator(), stackMsg);
					
					if (dbrouteErrorLevel) {
						result.addError(msg);
						DeployLog.error(appInfo.getPkgId(), fullVer, DeployCategory.Script, msg, e);
					}else {
						result.addWarn(msg);
						DeployLog.warn(appInfo.getPkgId(), fullVer, DeployCategory.Script, msg);
					}
				}
				// A route without a DB type is skipped with a warning and the script is reported
				// unsuccessful; other routes and statements still run.
				if (dbType == null) {
					// Statements longer than 30 characters are cut to their first 29; one of
					// exactly 30 is logged whole.
					String sqlStr = sql.length()>30?sql.substring(0, 29):sql;
					DeployLog.warn(appInfo.getPkgId(), fullVer, DeployCategory.Script, String.format(ResManager.loadKDString("获取DBType为空，DBRouteKey: %s , script: %s , sql: %s","MQDeployServiceImpl_11",BOS_MSERVICE_FORM),dbRoute.getRouteKey(),sqlScript.getName(), sqlStr));
					success = false;
					continue;
				}

				// For "all" scripts this silently skips routes of other database types without
				// affecting success.
				if (!"KSQL".equalsIgnoreCase(sqlScript.getSqlType())
						&& !dbType.toString().equalsIgnoreCase(sqlScript.getSqlType())) {
					// 脚本类型与该库的数据库类型不一致，跳过
					continue;
				}

				long start = new Date().getTime();
				// Each statement runs in its own required transaction. A failure throws
				// KDException carrying the route key and SQL, leaving earlier statements executed.
				try (TXHandle h = TX.required()) {
					DB.execute(dbRoute, sql, null);
				}catch (Exception e) {
					String msg = String.format("deploy script error --isAll:%s--DBRouteKey:%s -- error:%s, 错误sql:%s，-- Stack:%s ",isAll,dbRoute.getRouteKey(),e.getMessage(),sql,ExceptionUtils.getExceptionStackTraceMessage(e));
					throw new KDException(e,BosErrorCode.bOS, msg, e);
				}
				if (isAll) {
					if (sql.length()>30) {
						DeployLog.info(appInfo.getPkgId(), fullVer, DeployCategory.Script, String.format("execute finish! -- dbKey:%s,dbType:%s,sql:%s ... ", dbRoute.getRouteKey(), dbType.toString(), sql.substring(0, 29)));
					}else {
						DeployLog.info(appInfo.getPkgId(), fullVer, DeployCategory.Script, String.format("execute finish! -- dbKey:%s,dbType:%s,sql:%s ... ", dbRoute.getRouteKey(),dbType.toString(),sql));
					}
				}
				long end = new Date().getTime();
				long cost = end - start;
				// Statements taking over 1000 ms are warned about; the measured time also includes
				// the "all" log write.
				if (cost > 1000) {
					DeployLog.warn(appInfo.getPkgId(), fullVer, DeployCategory.Script, String.format(ResManager.loadKDString("超长执行sql，耗时%s 脚本%s sql %s", "MQDeployServiceImpl_12", BOS_MSERVICE_FORM), cost, sqlScript.getName(), sql));
				}
			}
		}
		return success;
	}

	/**
	 * Streams the file into PreInsDataScriptWriter. Any failure marks the deploy failed, records
	 * the stack trace and rethrows, so the caller's catch handles it as a script error.
	 */
	protected boolean deploySingleXml(DeployAppInfo appInfo, SqlScript sqlScript, String fullVer, DeployResult result) {
		String fullPath = sqlScript.getFilePath();
		DeployLog.info(appInfo.getPkgId(), fullVer, DeployCategory.Xml, String.format("begin deploy xml file : %s", fullPath));
		try (InputStream inputStream = new FileInputStream(fullPath)) {
			PreInsDataScriptWriter wr = new PreInsDataScriptWriter();
			wr.insertPreInsData(inputStream);
			String msg = String.format("xml file : %s finish! ", fullPath);
			DeployLog.info(appInfo.getPkgId(), fullVer, DeployCategory.Xml, msg);
			result.addInfo(msg);
		} catch (Exception e) {
			appInfo.getDeployInfo().setResult('0');//部署结果为失败
			String msg = ExceptionUtils.getExceptionStackTraceMessage(e);
			DeployLog.error(appInfo.getPkgId(), fullVer, DeployCategory.Xml, msg, e);
			result.addError(msg);
			throw new KDException(e,BosErrorCode.bOS, msg, e);
		}
		
		return true; 
	}
	
	/**
	 * Saves a single entity, looking up its ORM metadata from the given class.
	 */
	protected void saveDeployInfo(Object info, Class<?> type) {
		IDataEntityType scriptInfoType = OrmUtils.getDataEntityType(type);
		BusinessDataWriter.save(scriptInfoType, new Object[]{info});
	}
	
	/**
	 * Replaces the shared deploy state's progress value.
	 */
	protected void setProgress(BigDecimal progress) {
		DeployState ds = getDeployState();
		ds.setProgress(progress);
	}
	
	/**
	 * sql文件分割为sql语句
	 * @param sqlScript
	 * @return
	 * @throws IOException 
	 */
	private List<String> readSqlFile(long pkgId, String fullVer, SqlScript sqlScript, DeployResult result) throws IOException {   
		File file = new File(sqlScript.getFilePath());
		
		// A missing file is recorded as an error but yields an empty list, so deploySingleSql
		// executes nothing and still reports success.
		if (!file.isFile() || !file.exists()) {
			String msg = String.format(ResManager.loadKDString("文件%s不存在！","MQDeployServiceImpl_22",BOS_MSERVICE_FORM),sqlScript.getFilePath());
			result.addError(msg);
		    DeployLog.error(pkgId, fullVer, DeployCategory.Script, msg, null);
		    return new ArrayList<>();
		}
		
		// The file is always decoded as UTF-8; a leading byte-order mark is removed during
		// splitting.
		try (FileInputStream inputStream = new FileInputStream(file);
			InputStreamReader read = new InputStreamReader(inputStream, "UTF-8");     
			BufferedReader bufferedReader = new BufferedReader(read))   
		{
			return readerSqlStatement(bufferedReader, sqlScript.getSeparator());
		}		
	}
	
	
	/**
	 * A statement is the text of consecutive lines up to the first trimmed line ending with the
	 * separator. Text after the last separator is dropped at end of file.
	 */
	private List<String> readerSqlStatement(BufferedReader br,String separator) throws IOException{
		List<String> sqlList = new ArrayList<>();
		String  line = null;
		boolean isFirstLine = true;
		StringBuilder sb = new StringBuilder();
		boolean commentLine = false;
		while((line = br.readLine()) != null) {
			if(line.length() > 0){
				// isFirstLine is cleared only after a mark is found, so a later line starting with
				// U+FEFF is also stripped if the first had none.
				if (isFirstLine && line.charAt(0)=='\uFEFF') {
					line = line.substring(1);
					isFirstLine = false;
				}
				
				String temp = line.trim();
				if (commentLine) {
					if (temp.endsWith("*/")) {
						commentLine = false;
					}
					continue;
				}
				//跳过"/**/","--"注释
				if (temp.startsWith("/*")) {
					if (!temp.endsWith("*/")) {
						commentLine = true;
					}
					continue;
				} else if (temp.startsWith("--")) {
					continue;
				}
				
				//分隔符为GO时，以GO结尾的行不拼入语句；空行也不拼入
				if ((!temp.endsWith(separator) || !separator.equals("GO")) && !StringUtils.isEmpty(temp)) {
					sb.append(" ").append(line).append(" ");
				}
				if (temp.endsWith(separator)) {
					sqlList.add(sb.toString());
					sb = new StringBuilder();
				}
			}
		}
		return sqlList;
	}
}
