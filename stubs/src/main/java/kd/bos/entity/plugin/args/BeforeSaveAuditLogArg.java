// Stand-in for the platform's BeforeSaveAuditLogArg: the field changes of a bill about to go to the audit log.
package kd.bos.entity.plugin.args;

import kd.bos.log.api.EntityModifyInfo;

public class BeforeSaveAuditLogArg {

	private EntityModifyInfo entityModifyInfo;

	public BeforeSaveAuditLogArg(EntityModifyInfo entityModifyInfo) {
		this.entityModifyInfo = entityModifyInfo;
	}

	public EntityModifyInfo getEntityModifyInfo() {
		return entityModifyInfo;
	}
}
