// Stand-in for the platform's FormBlackListInfo: a form's row of a product model's blacklist (stored in T_BAS_FormBlackList).
package kd.bos.designer.productmodel.model;

import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;

@DataEntityTypeAttribute(tableName = "T_BAS_FormBlackList", dbRouteKey = "sys.meta")
public class FormBlackListInfo {

	public static final String T_BAS_FormBlackList = "T_BAS_FormBlackList";

	private long id;
	private String appId;
	private String formId;
	private String formNum;
	private boolean disable;
	private int modelType;

	public FormBlackListInfo() {
	}

	public FormBlackListInfo(long id, String appId, String formId, String formNum, boolean disable) {
		this.id = id;
		this.appId = appId;
		this.formId = formId;
		this.formNum = formNum;
		this.disable = disable;
	}

	/** Creates the table when it is not there yet. */
	public static void checkCreateTable() {
		if (!DB.exitsTable(DBRoute.meta, T_BAS_FormBlackList)) {
			DB.execute(DBRoute.meta, "CREATE TABLE " + T_BAS_FormBlackList + " (FID BIGINT NOT NULL PRIMARY KEY, FAPPID VARCHAR(36), FFORMID VARCHAR(36), FFORMNUM VARCHAR(100), FDISABLE CHAR(1), FMODELTYPE VARCHAR(10))");
		}
	}

	@SimplePropertyAttribute(alias = "FID", isPrimaryKey = true)
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	@SimplePropertyAttribute(alias = "FAPPID")
	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	@SimplePropertyAttribute(alias = "FFORMID")
	public String getFormId() {
		return formId;
	}

	public void setFormId(String formId) {
		this.formId = formId;
	}

	@SimplePropertyAttribute(alias = "FFORMNUM")
	public String getFormNum() {
		return formNum;
	}

	public void setFormNum(String formNum) {
		this.formNum = formNum;
	}

	@SimplePropertyAttribute(alias = "FDISABLE")
	public boolean isDisable() {
		return disable;
	}

	public void setDisable(boolean disable) {
		this.disable = disable;
	}

	@SimplePropertyAttribute(alias = "FMODELTYPE")
	public int getModelType() {
		return modelType;
	}

	public void setModelType(int modelType) {
		this.modelType = modelType;
	}
}
