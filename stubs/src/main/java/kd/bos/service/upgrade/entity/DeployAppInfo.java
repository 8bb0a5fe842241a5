// Stand-in for the platform's DeployAppInfo: an app in a deploy package, with its scripts, data folders and metadata folders; its result is kept in T_BAS_DEPLOYAPP.
package kd.bos.service.upgrade.entity;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;

@DataEntityTypeAttribute(name = "DeployAppInfo", tableName = "T_BAS_DEPLOYAPP", dbRouteKey = "sys.meta")
public class DeployAppInfo {

	private static final String TABLE = "T_BAS_DEPLOYAPP";

	private long id = DB.genGlobalLongId();
	private String name;
	private String ver;
	/** 2 before anything ran, 1 when all that ran succeeded, 0 when something failed. */
	private int result = 2;
	private DeployInfo deployInfo;
	private final List<DeployScriptInfo> scriptInfoList = new ArrayList<>();
	private final List<String> xmlFileList = new ArrayList<>();
	private final List<String> metaFileList = new ArrayList<>();
	private BigDecimal progVal;
	private BigDecimal metaProgVal = BigDecimal.ZERO;
	private BigDecimal xmlProgVal = BigDecimal.ZERO;

	public DeployAppInfo() {
	}

	/** An app by its id (its number) and version. */
	public DeployAppInfo(String name, String ver) {
		this.name = name;
		this.ver = ver;
	}

	/** Creates the table of app results when it is missing; true when it was created. */
	public static boolean checkCreateTable() {
		if (DB.exitsTable(DBRoute.meta, TABLE)) {
			return false;
		}
		DB.execute(DBRoute.meta, "CREATE TABLE " + TABLE + " (FID BIGINT PRIMARY KEY, FPACKAGEID BIGINT, "
				+ "FAPPID VARCHAR(100), FVER VARCHAR(50), FRESULT INT)");
		return true;
	}

	@SimplePropertyAttribute(alias = "FID", isPrimaryKey = true)
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	@SimplePropertyAttribute(alias = "FPACKAGEID")
	public long getPkgId() {
		return deployInfo == null ? 0 : deployInfo.getId();
	}

	/** The app's id (its number). */
	@SimplePropertyAttribute(alias = "FAPPID")
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@SimplePropertyAttribute(alias = "FVER")
	public String getVer() {
		return ver;
	}

	public void setVer(String ver) {
		this.ver = ver;
	}

	@SimplePropertyAttribute(alias = "FRESULT")
	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public DeployInfo getDeployInfo() {
		return deployInfo;
	}

	void setDeployInfo(DeployInfo deployInfo) {
		this.deployInfo = deployInfo;
	}

	public List<DeployScriptInfo> getScriptInfoList() {
		return scriptInfoList;
	}

	/** The folders of preinstalled data files. */
	public List<String> getXmlFileList() {
		return xmlFileList;
	}

	/** The folders of metadata files. */
	public List<String> getMetaFileList() {
		return metaFileList;
	}

	/**
	 * How far the app's deploy is, 0 to 1: the share of its scripts that ran, of its data folders and
	 * of its metadata folders, averaged; or the value set when it ended.
	 */
	public BigDecimal getProgVal() {
		if (progVal != null) {
			return progVal;
		}
		BigDecimal scripts = BigDecimal.ONE;
		if (!scriptInfoList.isEmpty()) {
			long finished = scriptInfoList.stream().filter(DeployScriptInfo::isFinished).count();
			scripts = new BigDecimal(finished).divide(new BigDecimal(scriptInfoList.size()), 10, RoundingMode.HALF_EVEN);
		}
		return scripts.add(xmlProgVal).add(metaProgVal).divide(new BigDecimal(3), 10, RoundingMode.HALF_EVEN);
	}

	public void setProgVal(BigDecimal progVal) {
		this.progVal = progVal;
	}

	public void setMetaProgVal(BigDecimal metaProgVal) {
		this.metaProgVal = metaProgVal;
	}

	public void setXmlProgVal(BigDecimal xmlProgVal) {
		this.xmlProgVal = xmlProgVal;
	}
}
