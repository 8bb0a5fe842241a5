// Stand-in for the platform's IUpgradePlugin: a plug-in the deploy runs before and after an SQL script of a version.
package kd.bos.form.upgrade;

import kd.bos.service.upgrade.UpgradeResult;

public interface IUpgradePlugin {

	/** The name the plug-in is logged by. */
	String getClassQualifiedName();

	UpgradeResult beforeExecuteSql(String ver, String iteration, String dbKey, String sqlFileName);

	UpgradeResult afterExecuteSql(String ver, String iteration, String dbKey, String sqlFileName);
}
