package kd.bos.service.upgrade;

import java.util.Map;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.service.upgrade.entity.DeployParam;

/**
 * The version of a product on this data center, kept in T_BAS_PRODUCTVERSION: a package may be
 * deployed when its version is not below the product's version and every product it relies on is at
 * least at the version it asks for; after the deploy the product takes the package's version.
 */
public abstract class AbsractVersion {

	private static final String TABLE = "T_BAS_PRODUCTVERSION";

	private final DeployParam deployParam;

	protected AbsractVersion(DeployParam deployParam) {
		this.deployParam = deployParam;
	}

	public DeployParam getDeployParam() {
		return deployParam;
	}

	/** The number of the product whose version this is. */
	protected abstract String getProductNumber();

	/** The product's version on this data center; "" before its first deploy. */
	public String getVer() {
		return getVer(getProductNumber());
	}

	/** Whether the package's version is not below the product's version. */
	public boolean checkVer() {
		String current = getVer();
		return StringUtils.isBlank(current) || compareVer(deployParam.getFullVer(), current) >= 0;
	}

	/** Whether every product the package relies on is at least at the version it asks for. */
	public boolean checkRely() {
		for (Map.Entry<String, String> rely : deployParam.getRelyOn().entrySet()) {
			String current = getVer(rely.getKey());
			if (StringUtils.isBlank(current) || compareVer(current, rely.getValue()) < 0) {
				return false;
			}
		}
		return true;
	}

	/** Records the package's version as the product's version. */
	public void saveVer() {
		if (!DB.exitsTable(DBRoute.meta, TABLE)) {
			DB.execute(DBRoute.meta, "CREATE TABLE " + TABLE + " (FPRODUCTNUMBER VARCHAR(100) PRIMARY KEY, "
					+ "FVER VARCHAR(50))");
		}
		DB.execute(DBRoute.meta, "DELETE FROM " + TABLE + " WHERE FPRODUCTNUMBER = ?", new Object[] { getProductNumber() });
		DB.execute(DBRoute.meta, "INSERT INTO " + TABLE + " (FPRODUCTNUMBER, FVER) VALUES (?, ?)",
				new Object[] { getProductNumber(), deployParam.getFullVer() });
	}

	private static String getVer(String productNumber) {
		if (!DB.exitsTable(DBRoute.meta, TABLE)) {
			return "";
		}
		String ver = DB.query(DBRoute.meta, "SELECT FVER FROM " + TABLE + " WHERE FPRODUCTNUMBER = ?",
				new Object[] { productNumber }, rs -> rs.next() ? rs.getString(1) : null);
		return ver == null ? "" : ver;
	}

	/** Compares dotted versions part by part as numbers; a missing part counts as 0. */
	static int compareVer(String ver1, String ver2) {
		String[] parts1 = ver1.trim().split("\\.");
		String[] parts2 = ver2.trim().split("\\.");
		for (int i = 0; i < Math.max(parts1.length, parts2.length); i++) {
			long p1 = i < parts1.length ? Long.parseLong(parts1[i]) : 0;
			long p2 = i < parts2.length ? Long.parseLong(parts2[i]) : 0;
			if (p1 != p2) {
				return p1 < p2 ? -1 : 1;
			}
		}
		return 0;
	}
}
