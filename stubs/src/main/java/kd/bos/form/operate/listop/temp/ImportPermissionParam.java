// Stand-in for the platform's ImportPermissionParam: what an import or export right check is asked with, made through its builder.
package kd.bos.form.operate.listop.temp;

import java.util.List;

import kd.bos.entity.operate.result.OperationResult;

public class ImportPermissionParam {

	private String bizAppId;
	private List<Long> mainOrgIds;
	private String realEntityId;
	private String currentEntityId;
	private String operateName;
	private String permissionItemId;
	private OperationResult result;

	public String getBizAppId() {
		return bizAppId;
	}

	public List<Long> getMainOrgIds() {
		return mainOrgIds;
	}

	public String getRealEntityId() {
		return realEntityId;
	}

	public String getCurrentEntityId() {
		return currentEntityId;
	}

	public String getOperateName() {
		return operateName;
	}

	public String getPermissionItemId() {
		return permissionItemId;
	}

	public OperationResult getResult() {
		return result;
	}

	public static class Buidler {

		private final ImportPermissionParam param = new ImportPermissionParam();

		public Buidler setBizAppId(String bizAppId) {
			param.bizAppId = bizAppId;
			return this;
		}

		public Buidler setMainOrgIds(List<Long> mainOrgIds) {
			param.mainOrgIds = mainOrgIds;
			return this;
		}

		public Buidler setRealEntityId(String realEntityId) {
			param.realEntityId = realEntityId;
			return this;
		}

		public Buidler setCurrentEntityId(String currentEntityId) {
			param.currentEntityId = currentEntityId;
			return this;
		}

		public Buidler setOperateName(String operateName) {
			param.operateName = operateName;
			return this;
		}

		public Buidler setPermissionItemId(String permissionItemId) {
			param.permissionItemId = permissionItemId;
			return this;
		}

		public Buidler setResult(OperationResult result) {
			param.result = result;
			return this;
		}

		public ImportPermissionParam build() {
			return param;
		}
	}
}
