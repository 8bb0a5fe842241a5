/*
 * validate returns at once when the option ishasright is true or the context does not control
 * function rights. It also returns for the user id "-1" on entities under anonymous control, and
 * when the operation names no permission item. Otherwise it asks the rights service once per
 * distinct organisation id and reuses each answer for later bills with that id. preparePropertys
 * adds the organisation field to the loaded fields, so validate can read it from each bill.
 */
package kd.bos.service.operation.validate;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/**
 * Reports a fatal error for each bill on which the user lacks the function right of the operation's permission
 * item; the right is asked for the bill's organisation when the entity's rights go by organisation.
 */
public class FunctionPermValidator extends AbstractValidator {

	/** The answer of the rights service for "has the right", as the other callers of checkPermission read it. */
	private static final int HAS_PERM = 1;

	@Override
	public void validate() {
		if (Boolean.parseBoolean(getOption().getVariableValue("ishasright", String.valueOf(false)))
				|| !this.validateContext.isControlFunction()) {
			return;
		}
		MainEntityType mainType = this.validateContext.getSubEntityType();
		String userId = RequestContext.get().getUserId();
		if (mainType.getPermissionControlType().isAnonymousUserControl() && "-1".equals(userId)) {
			return;
		}
		Map<String, Object> operateMetaMap = EntityMetadataCache.getDataEntityOperate(mainType.getName(),
				getOperateKey());
		String permItemId = operateMetaMap == null ? null : (String) operateMetaMap.get("permission");
		if (StringUtils.isBlank(permItemId)) {
			return;
		}
		String appId = getOption().getVariableValue("currbizappid", null);
		String dimType = this.validateContext.getDimType();
		String dimKey = this.validateContext.getDimFldKey();
		String displayName = mainType.getDisplayName() == null ? mainType.getName()
				: mainType.getDisplayName().toString();
		// The key is the organisation id. The null key holds the answer of the check made without
		// an organisation, which all bills without one share.
		Map<Long, Boolean> rights = new HashMap<>();
		for (ExtendedDataEntity dataEntity : this.dataEntities) {
			// With no dimension type or field key configured, every bill goes to the null key. A
			// blank organisation value also yields null through getDimId.
			Long dimId = StringUtils.isBlank(dimType) || StringUtils.isBlank(dimKey) ? null
					: getDimId(dataEntity.getDataEntity().get(dimKey));
			Boolean hasRight = rights.get(dimId);
			if (hasRight == null) {
				// The overload without an organisation returns a boolean. The one with an
				// organisation returns an int, which is compared to HAS_PERM.
				hasRight = dimId == null
						? PermissionServiceHelper.checkPermission(Long.valueOf(userId), appId, mainType.getName(),
								permItemId)
						: PermissionServiceHelper.checkPermission(Long.parseLong(userId), dimType, dimId.longValue(),
								appId, mainType.getName(), permItemId) == HAS_PERM;
				rights.put(dimId, hasRight);
			}
			if (!hasRight.booleanValue()) {
				addFatalErrorMessage(dataEntity, String.format(ResManager.loadKDString(
						"很抱歉！您没有[%s][%s]的功能权限，请联系管理员！", "FunctionPermValidator_0", "bos-mservice-operation"),
						getOperationName(), displayName));
			}
		}
	}

	@Override
	public Set<String> preparePropertys() {
		Set<String> fields = super.preparePropertys();
		String dimKey = this.validateContext.getDimFldKey();
		// The field is added only when the entity really has it, so a configured key that the
		// entity lacks is never requested.
		if (StringUtils.isNotBlank(dimKey) && this.validateContext.getSubEntityType().findProperty(dimKey) != null) {
			fields.add(dimKey);
		}
		return fields;
	}

	/**
	 * A base data object yields its primary key. For example, "100" or 100L gives 100, null or
	 * blank gives null, and a non-numeric text makes Long.valueOf throw NumberFormatException.
	 */
	private static Long getDimId(Object value) {
		if (value instanceof DynamicObject) {
			value = ((DynamicObject) value).getPkValue();
		}
		if (value == null || StringUtils.isBlank(value.toString())) {
			return null;
		}
		return Long.valueOf(value.toString());
	}
}
