// Stand-in for the platform's ShardConfigEntity: the shard config of an entity, with its status.
package kd.bos.xdb.entity;

import kd.bos.xdb.enums.ShardConfigStatusEnum;

public class ShardConfigEntity {

	private String entityNumber;
	private ShardConfigStatusEnum configstatus;

	public String getEntityNumber() {
		return entityNumber;
	}

	public void setEntityNumber(String entityNumber) {
		this.entityNumber = entityNumber;
	}

	public ShardConfigStatusEnum getConfigstatus() {
		return configstatus;
	}

	public void setConfigstatus(ShardConfigStatusEnum configstatus) {
		this.configstatus = configstatus;
	}
}
