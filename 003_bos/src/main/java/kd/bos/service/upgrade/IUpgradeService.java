package kd.bos.service.upgrade;

/**
 * A data upgrade of an app, run by the deploy around one SQL script of a version (StandUpgradePlugin):
 * before the script runs and after it ran.
 */
public interface IUpgradeService {

	default UpgradeResult beforeExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
		return new UpgradeResult();
	}

	UpgradeResult afterExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName);
}
