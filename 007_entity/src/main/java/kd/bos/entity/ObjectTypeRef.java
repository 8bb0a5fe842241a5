/*
 * Persistent row mapped by the data entity attributes to table T_META_OBJECTTYPEREF on the
 * sys.meta route, with FID as its primary key. Each getter's SimplePropertyAttribute names the
 * column it maps to. A row records that one entity or object type refers to another and where the
 * reference sits: the referring table and column. It also holds an association type id and the SQL
 * that loads ids changed after a time.
 */
package kd.bos.entity;

import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;

/**
 * A reference from an entity to another (a base data field and the like): which entity refers,
 * to which entity, from which table and column. Base data deletion checks read these rows.
 */
@DataEntityTypeAttribute(tableName = "T_META_OBJECTTYPEREF", dbRouteKey = "sys.meta")
public class ObjectTypeRef {

	/**
	 * A primitive long, so an unsaved row reads 0 rather than null.
	 */
	private long id;
	/**
	 * Ids come in pairs for the two sides of the reference: the referrer in entityId and
	 * objectTypeId, and the referred in refEntityId and refObjectTypeId.
	 */
	private String entityId;
	private String objectTypeId;
	private String refEntityId;
	private String refObjectTypeId;
	private String tableName;
	private String fieldName;
	private String asstTypeId;
	private String sqlLoadIdByTime;

	/**
	 * isPrimaryKey marks FID as the row key; no other getter sets it.
	 */
	@SimplePropertyAttribute(name = "Id", alias = "FID", isPrimaryKey = true)
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	@SimplePropertyAttribute(name = "EntityId", alias = "FENTITYID")
	public String getEntityId() {
		return entityId;
	}

	public void setEntityId(String entityId) {
		this.entityId = entityId;
	}

	@SimplePropertyAttribute(name = "ObjectTypeId", alias = "FOBJECTTYPEID")
	public String getObjectTypeId() {
		return objectTypeId;
	}

	public void setObjectTypeId(String objectTypeId) {
		this.objectTypeId = objectTypeId;
	}

	@SimplePropertyAttribute(name = "RefEntityId", alias = "FREFENTITYID")
	public String getRefEntityId() {
		return refEntityId;
	}

	public void setRefEntityId(String refEntityId) {
		this.refEntityId = refEntityId;
	}

	@SimplePropertyAttribute(name = "RefObjectTypeId", alias = "FREFOBJECTTYPEID")
	public String getRefObjectTypeId() {
		return refObjectTypeId;
	}

	public void setRefObjectTypeId(String refObjectTypeId) {
		this.refObjectTypeId = refObjectTypeId;
	}

	@SimplePropertyAttribute(name = "TableName", alias = "FTABLENAME")
	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	@SimplePropertyAttribute(name = "FieldName", alias = "FFIELDNAME")
	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	@SimplePropertyAttribute(name = "AsstTypeId", alias = "FASSTTYPEID")
	public String getAsstTypeId() {
		return asstTypeId;
	}

	public void setAsstTypeId(String asstTypeId) {
		this.asstTypeId = asstTypeId;
	}

	/**
	 * The SQL that finds the ids of the referring rows changed since a time.
	 */
	@SimplePropertyAttribute(name = "SqlLoadIdByTime", alias = "FSQLLOADIDBYTIME")
	public String getSqlLoadIdByTime() {
		return sqlLoadIdByTime;
	}

	public void setSqlLoadIdByTime(String sqlLoadIdByTime) {
		this.sqlLoadIdByTime = sqlLoadIdByTime;
	}
}
