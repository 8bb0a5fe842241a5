// Stand-in for the platform's AppBlackListInfo: an app's row of a product model's blacklist (stored in T_BAS_AppBlackList), with its blacklisted menus as JSON.
package kd.bos.designer.productmodel.model;

import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;

@DataEntityTypeAttribute(tableName = "T_BAS_AppBlackList", dbRouteKey = "sys.meta")
public class AppBlackListInfo {

	public static final String T_BAS_AppBlackList = "T_BAS_AppBlackList";

	private long id;
	private String cloudId;
	private String appId;
	private String appName;
	private String appNum;
	private boolean disable;
	private String functionInner;
	private String functionDisplay;
	private int modelType;

	public AppBlackListInfo() {
	}

	public AppBlackListInfo(long id, String cloudId, String appId, String appName) {
		this.id = id;
		this.cloudId = cloudId;
		this.appId = appId;
		this.appName = appName;
	}

	public AppBlackListInfo(long id, String cloudId, String appId, String appName, String appNum, boolean disable, String functionInner) {
		this.id = id;
		this.cloudId = cloudId;
		this.appId = appId;
		this.appName = appName;
		this.appNum = appNum;
		this.disable = disable;
		this.functionInner = functionInner;
	}

	/** Creates the table when it is not there yet. */
	public static void checkCreateTable() {
		if (!DB.exitsTable(DBRoute.meta, T_BAS_AppBlackList)) {
			DB.execute(DBRoute.meta, "CREATE TABLE " + T_BAS_AppBlackList + " (FID BIGINT NOT NULL PRIMARY KEY, FCLOUDID VARCHAR(36), FAPPID VARCHAR(36), FAPPNUM VARCHAR(100), FAPPNAME VARCHAR(255), FFUNCTIONS CLOB, FDISABLE CHAR(1), FMODELTYPE VARCHAR(10))");
		}
	}

	@SimplePropertyAttribute(alias = "FID", isPrimaryKey = true)
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	@SimplePropertyAttribute(alias = "FCLOUDID")
	public String getCloudId() {
		return cloudId;
	}

	public void setCloudId(String cloudId) {
		this.cloudId = cloudId;
	}

	@SimplePropertyAttribute(alias = "FAPPID")
	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	@SimplePropertyAttribute(alias = "FAPPNAME")
	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	@SimplePropertyAttribute(alias = "FAPPNUM")
	public String getAppNum() {
		return appNum;
	}

	public void setAppNum(String appNum) {
		this.appNum = appNum;
	}

	@SimplePropertyAttribute(alias = "FDISABLE")
	public boolean isDisable() {
		return disable;
	}

	public void setDisable(boolean disable) {
		this.disable = disable;
	}

	@SimplePropertyAttribute(alias = "FFUNCTIONS")
	public String getFunctionInner() {
		return functionInner;
	}

	public void setFunctionInner(String functionInner) {
		this.functionInner = functionInner;
	}

	public String getFunctionDisplay() {
		return functionDisplay;
	}

	public void setFunctionDisplay(String functionDisplay) {
		this.functionDisplay = functionDisplay;
	}

	@SimplePropertyAttribute(alias = "FMODELTYPE")
	public int getModelType() {
		return modelType;
	}

	public void setModelType(int modelType) {
		this.modelType = modelType;
	}
}
