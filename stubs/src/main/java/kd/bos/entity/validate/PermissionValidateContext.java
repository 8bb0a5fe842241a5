// Stand-in for the platform's PermissionValidateContext: validation of bills whose rights are checked on another entity, by its dimension.
package kd.bos.entity.validate;

import java.util.List;
import java.util.Map;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ExtendedDataEntitySet;
import kd.bos.entity.MainEntityType;

public class PermissionValidateContext extends ValidateContext {

	private final String permissionEntityId;

	public PermissionValidateContext(List<Map<String, Object>> validationMeta, String permissionEntityId,
			String operateKey, ExtendedDataEntitySet extendedDataEntitySet) {
		super(validationMeta, permissionEntityId, operateKey, extendedDataEntitySet);
		this.permissionEntityId = permissionEntityId;
		MainEntityType permissionType = EntityMetadataCache.getDataEntityType(permissionEntityId);
		setBillEntityType(permissionType);
	}

	public String getPermissionEntityId() {
		return permissionEntityId;
	}

	@Override
	public String getDimFldKey() {
		MainEntityType type = getBillEntityType();
		return type == null ? null : type.getMainOrg();
	}
}
