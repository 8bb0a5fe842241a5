package kd.bos.service.upgrade;

import kd.bos.dataentity.TypesContainer;
import kd.bos.form.upgrade.IUpgradePlugin;

/**
 * An upgrade plug-in given by class: the class (an IUpgradeService of an app of a cloud) is made anew for
 * each step and runs in this process.
 */
public class StandUpgradePlugin implements IUpgradePlugin {

	private String cloud;
	private String app;
	private String className;

	public void setDispatchParams(String cloud, String app, String className) {
		this.cloud = cloud;
		this.app = app;
		this.className = className;
	}

	@Override
	public String getClassQualifiedName() {
		return cloud + "/" + app + "/" + className;
	}

	@Override
	public UpgradeResult beforeExecuteSql(String ver, String iteration, String dbKey, String sqlFileName) {
		IUpgradeService service = TypesContainer.createInstance(className);
		return service.beforeExecuteSqlWithResult(ver, iteration, dbKey, sqlFileName);
	}

	@Override
	public UpgradeResult afterExecuteSql(String ver, String iteration, String dbKey, String sqlFileName) {
		IUpgradeService service = TypesContainer.createInstance(className);
		return service.afterExecuteSqlWithResult(ver, iteration, dbKey, sqlFileName);
	}
}
