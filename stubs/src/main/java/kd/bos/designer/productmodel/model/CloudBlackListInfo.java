// Stand-in for the platform's CloudBlackListInfo: a cloud's row of a product model's blacklist (stored in T_BAS_CloudBlackList).
package kd.bos.designer.productmodel.model;

import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;

@DataEntityTypeAttribute(tableName = "T_BAS_CloudBlackList", dbRouteKey = "sys.meta")
public class CloudBlackListInfo {

	public static final String T_BAS_CloudBlackList = "T_BAS_CloudBlackList";

	private long id;
	private String cloudId;
	private String cloudName;
	private String cloudNum;
	private boolean disable;
	private int modelType;

	public CloudBlackListInfo() {
	}

	public CloudBlackListInfo(long id, String cloudId, String cloudName, String cloudNum, boolean disable) {
		this.id = id;
		this.cloudId = cloudId;
		this.cloudName = cloudName;
		this.cloudNum = cloudNum;
		this.disable = disable;
	}

	/** Creates the table when it is not there yet. */
	public static void checkCreateTable() {
		if (!DB.exitsTable(DBRoute.meta, T_BAS_CloudBlackList)) {
			DB.execute(DBRoute.meta, "CREATE TABLE " + T_BAS_CloudBlackList + " (FID BIGINT NOT NULL PRIMARY KEY, FCLOUDID VARCHAR(36), FCLOUDNUM VARCHAR(100), FCLOUDNAME VARCHAR(255), FDISABLE CHAR(1), FMODELTYPE VARCHAR(10))");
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

	@SimplePropertyAttribute(alias = "FCLOUDNAME")
	public String getCloudName() {
		return cloudName;
	}

	public void setCloudName(String cloudName) {
		this.cloudName = cloudName;
	}

	@SimplePropertyAttribute(alias = "FCLOUDNUM")
	public String getCloudNum() {
		return cloudNum;
	}

	public void setCloudNum(String cloudNum) {
		this.cloudNum = cloudNum;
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
