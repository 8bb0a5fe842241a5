package kd.bos.metadata;

import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;

/**
 * An app an entity (business object) is published to, so that the app's permissions cover it.
 */
@DataEntityTypeAttribute(tableName = "T_PERM_BIZOBJAPP", dbRouteKey = "sys")
public class PublishAppMeta {

	private String id;
	private String bizObjId;
	private String bizAppId;

	public PublishAppMeta() {
	}

	/**
	 * @param bizObjId number of the entity
	 * @param bizAppId number of the app
	 */
	public PublishAppMeta(String bizObjId, String bizAppId, String id) {
		this.bizObjId = bizObjId;
		this.bizAppId = bizAppId;
		this.id = id;
	}

	@SimplePropertyAttribute(name = "Id", alias = "FID", isPrimaryKey = true)
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@SimplePropertyAttribute(name = "BizObjId", alias = "FBIZOBJID")
	public String getBizObjId() {
		return bizObjId;
	}

	public void setBizObjId(String bizObjId) {
		this.bizObjId = bizObjId;
	}

	@SimplePropertyAttribute(name = "BizAppId", alias = "FBIZAPPID")
	public String getBizAppId() {
		return bizAppId;
	}

	public void setBizAppId(String bizAppId) {
		this.bizAppId = bizAppId;
	}
}
