/*
 * Checks, for the running operation, whether the current user passes the data rules on each bill
 * being operated on, and adds a fatal error to each bill the permission service reports as
 * failing. validate returns without checking when the ishasright option is true, when the
 * operation has no permission item, when the entity is not under function permission control, when
 * anonymous control applies and the user id is "-1", when the skip option is set, or when the old
 * data rule setting is on. Otherwise every bill's primary key goes to the permission service in a
 * single matchDataRule call.
 */
package kd.bos.service.operation.validate;

import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.permission.api.PermissionService;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class OperateDataPermValidator extends AbstractValidator {

	/**
	 * 进行数据权限校验
	 */
	@Override
	public void validate() {
		// The default of "false" means that a missing option lets the check go ahead.
		boolean isHasRight = Boolean.parseBoolean(getOption().getVariableValue("ishasright", String.valueOf(false)));
		if (isHasRight)
			return;
		String permissionItemId = getPermssionItemId();
		if (permissionItemId == null) {
			return;
		}
		MainEntityType mainType = this.validateContext.getSubEntityType();
		if (!mainType.getPermissionControlType().isControlFunction()) {
			return;
		}

		if (mainType.getPermissionControlType().isAnonymousUserControl()
				&& RequestContext.get().getUserId().equalsIgnoreCase("-1")) {
			return;
		}
		boolean skipCheckDataPerm = false;
		if (getOption().containsVariable("skipCheckDataPermission")) {
			skipCheckDataPerm = Boolean.parseBoolean(getOption().getVariableValue("skipCheckDataPermission"));
		}
		// hasEnableOldDataRule also returns true when its settings record is missing, so the check
		// is skipped in that case too.
		if (skipCheckDataPerm || hasEnableOldDataRule()) {
			return;
		}
		long userId = Long.parseLong(RequestContext.get().getUserId());
		String bizAppId = getOption().getVariableValue("currbizappid", null);
		String displayName = mainType.getDisplayName().getLocaleValue();
		displayName = StringUtils.isBlank(displayName) ? mainType.getName() : displayName;
		// Bills are keyed by primary key, so a pk that appears twice is sent once and keeps the
		// last entity put for it.
		Map<Object, ExtendedDataEntity> allDatas = new HashMap<>(16);
		for (ExtendedDataEntity dataEntity : getDataEntities()) {
			allDatas.put(dataEntity.getBillPkId(), dataEntity);
		}
		PermissionService permissionService = ServiceFactory
				.getService(PermissionService.class);
		// Each result key is mapped back to its bill through allDatas, and if the result map is
		// null no error is added.
		Map<Object, Boolean> resultMap = permissionService.matchDataRule(userId, bizAppId, mainType.getName(),
				permissionItemId, allDatas.keySet().toArray(), new HashMap<>());
		if (resultMap != null) {
			for (Map.Entry<Object, Boolean> entry : resultMap.entrySet()) {
				if (!entry.getValue()) {
					addFatalErrorMessage(allDatas.get(entry.getKey()),
							String.format(
									ResManager.loadKDString("很抱歉！您没有[%s][%s]的数据规则权限，请联系管理员！", "OperateDataPermValidator_0",
											"bos-mservice-operation", new Object[0]),
									new Object[] { getOperationName(), displayName }));
				}
			}
		}
	}

	/**
	 * Loads the cached record with id 1 of perm_olddataruleenable and returns its
	 * enable_olddatarule flag, or true when there is no record.
	 */
	private static boolean hasEnableOldDataRule() {
		DynamicObject dObj = BusinessDataServiceHelper.loadSingleFromCache(Long.valueOf(1L),
				"perm_olddataruleenable");
		if (dObj == null)
			return true;
		return dObj.getBoolean("enable_olddatarule");
	}

	/**
	 * Reads the operation metadata for the permissionentityid option when it is not blank,
	 * otherwise for this validator's entity key, and returns its "permission" entry; null when
	 * there is no metadata, which makes validate skip.
	 */
	private String getPermssionItemId() {
		String permissionEntityId = getOption().getVariableValue("permissionentityid", "");
		Map<String, Object> operateMetaMap = EntityMetadataCache.getDataEntityOperate(
				StringUtils.isNotBlank(permissionEntityId) ? permissionEntityId : getEntityKey(), getOperateKey());
		if (operateMetaMap == null) {
			return null;
		}
		return (String) operateMetaMap.get("permission");
	}
}
