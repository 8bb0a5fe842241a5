// Stand-in for the platform's DeployInfo: a deploy package run on this data center: its version, developer and product, the apps it holds, and its result (kept in T_BAS_DEPLOYINFO).
package kd.bos.service.upgrade.entity;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.dc.api.model.DBInstance;
import kd.bos.dc.utils.AccountUtils;

@DataEntityTypeAttribute(name = "DeployInfo", tableName = "T_BAS_DEPLOYINFO", dbRouteKey = "sys.meta")
public class DeployInfo {

	private static final String TABLE = "T_BAS_DEPLOYINFO";

	private long id;
	private String ver;
	private String iteration;
	private String name;
	private String fileName;
	private String isv;
	private String productNumber;
	private String description;
	private Date execTime;
	/** '1' succeeded, '0' failed, '5' succeeded with warnings. */
	private char result = '1';
	private final Map<String, DeployAppInfo> app = new LinkedHashMap<>();

	/** Creates the table of deploys when it is missing; true when it was created. */
	public static boolean checkCreateTable() {
		if (DB.exitsTable(DBRoute.meta, TABLE)) {
			return false;
		}
		DB.execute(DBRoute.meta, "CREATE TABLE " + TABLE + " (FID BIGINT PRIMARY KEY, FVER VARCHAR(50), "
				+ "FITERATION VARCHAR(50), FNAME VARCHAR(200), FFILENAME VARCHAR(500), FISV VARCHAR(100), "
				+ "FPRODUCTNUMBER VARCHAR(100), FDESCRIPTION VARCHAR(500), FEXECTIME TIMESTAMP, FRESULT CHAR(1), "
				+ "FRELEASETIME TIMESTAMP)");
		return true;
	}

	/**
	 * Moves the records of deploys made before the script records were kept into them; the deploy
	 * tables here were made in their present form, so there is nothing to move.
	 */
	public static void upgradeData10() {
	}

	@SimplePropertyAttribute(alias = "FID", isPrimaryKey = true)
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	@SimplePropertyAttribute(alias = "FVER")
	public String getVer() {
		return ver;
	}

	public void setVer(String ver) {
		this.ver = ver;
	}

	@SimplePropertyAttribute(alias = "FITERATION")
	public String getIteration() {
		return iteration;
	}

	public void setIteration(String iteration) {
		this.iteration = iteration;
	}

	/** The version with its iteration ("ver.iteration"); the version alone when there is none. */
	public String getFullVer() {
		return StringUtils.isBlank(iteration) ? ver : ver + "." + iteration;
	}

	@SimplePropertyAttribute(alias = "FNAME")
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@SimplePropertyAttribute(alias = "FFILENAME")
	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	@SimplePropertyAttribute(alias = "FISV")
	public String getIsv() {
		return isv;
	}

	public void setIsv(String isv) {
		this.isv = isv;
	}

	@SimplePropertyAttribute(alias = "FPRODUCTNUMBER")
	public String getProductNumber() {
		return productNumber;
	}

	public void setProductNumber(String productNumber) {
		this.productNumber = productNumber;
	}

	@SimplePropertyAttribute(alias = "FDESCRIPTION")
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	@SimplePropertyAttribute(alias = "FEXECTIME")
	public Date getExecTime() {
		return execTime;
	}

	public void setExecTime(Date execTime) {
		this.execTime = execTime;
	}

	@SimplePropertyAttribute(alias = "FRESULT")
	public char getResult() {
		return result;
	}

	public void setResult(char result) {
		this.result = result;
	}

	/** The apps of the package, by app id. */
	public Map<String, DeployAppInfo> getApp() {
		return app;
	}

	public void addApp(DeployAppInfo appInfo) {
		appInfo.setDeployInfo(this);
		app.put(appInfo.getName(), appInfo);
	}

	/** How far the deploy is, 0 to 1: the average of its apps. */
	public BigDecimal getProgVal() {
		if (app.isEmpty()) {
			return BigDecimal.ONE;
		}
		BigDecimal sum = BigDecimal.ZERO;
		for (DeployAppInfo appInfo : app.values()) {
			sum = sum.add(appInfo.getProgVal());
		}
		return sum.divide(new BigDecimal(app.size()), 10, RoundingMode.HALF_EVEN);
	}

	/** The routes of all databases of the current account, by instance. */
	public Map<String, DBRoute> getAllDBRoutes() {
		Map<String, DBRoute> routes = new LinkedHashMap<>();
		for (DBInstance db : AccountUtils.getAccountById(RequestContext.get().getAccountId()).getDBInstanceList()) {
			String instance = String.format("%s.%s.%s.%s.%s", db.getDbtype(), db.getDbip(), db.getDbport(),
					db.getDBInsatnce(), db.getDbuser());
			routes.putIfAbsent(instance, new DBRoute(db.getRouteKey()));
		}
		return routes;
	}
}
