package kd.bos.service.upgrade;

import java.util.List;
import java.util.Map;

/**
 * The deploy service of a data center: runs deploy packages (scripts, preinstalled data, metadata of
 * each app) as tasks, reports their status and logs, rebuilds runtime metadata, and runs the steps
 * before and after a package.
 */
public interface MQDeployService {

	Map<String, Object> excuteStatus(long taskid);

	Map<String, Object> getLogs(long taskid, long logid);

	void rebuildApps(long taskid, String ver, String apps);

	Map<String, Object> getRebuildResult(long taskid);

	Map<String, Object> deployMC(Map<String, Object> params);

	Map<String, Object> rebuildDym(Map<String, Object> params);

	@Deprecated
	Map<String, Object> deploySql(Map<String, Object> params, List<String> sqlList);

	@Deprecated
	List<String> deployDym(Map<String, Object> params, String content);

	@Deprecated
	Map<String, Object> deployXML(Map<String, Object> params, String content);

	String getAppIteration(String appId);

	Map<String, Object> AppDeploy(Map<String, Object> params);

	Map<String, Object> excutePackageStatus(long taskid);

	Map<String, Object> DeployPackageMC(Map<String, Object> params);
}
