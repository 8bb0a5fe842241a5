/*
 * Mutable holder pairing a base-data record with a place that refers to it. The base side is the
 * route key, entity, table, key column, key type and key value. The referring side is the route,
 * entity, main table, table, column, optional flex field and an SQL string. create fills only the
 * base side from entity metadata, and the referring side is set through setters.
 * BaseDataRefrenceTable reads the base side to choose the status table, key column, route and key
 * value type.
 */
package kd.bos.basedataref;

import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.entity.BasedataEntityType;

/**
 * 基础资料引用关系：被引用的基础资料（表、主键）与引用它的实体、表和字段
 */
public class BaseDataRefenceKey {

	private String baseDBRouteKey;
	private String baseEntityKey;
	private String baseTableName;
	private String basePKFieldName;
	/** 主键类型：0 字符串，1 长整数 */
	private int basePKFieldType = 1;
	/**
	 * Stored as given; BaseDataRefrenceTable turns it into a String or a Long according to
	 * basePKFieldType.
	 */
	private Object basePKValue;

	private String refDBRouteKey;
	private String refEntityKey;
	private String refMainTable;
	private String refTable;
	private String refCol;
	private String sqlLoadIdByTime;
	private boolean refFlexProperty;
	private String refFlexField;

	/**
	 * 以基础资料的存储信息创建引用关系
	 */
	public static BaseDataRefenceKey create(BasedataEntityType baseEntityType, Object basePKValue) {
		BaseDataRefenceKey key = new BaseDataRefenceKey();
		key.setBaseDBRouteKey(baseEntityType.getDBRouteKey());
		key.setBaseEntityKey(baseEntityType.getName());
		// The entity's alias is used as its table name, and the status table name is built from
		// it.
		key.setBaseTableName(baseEntityType.getAlias());
		ISimpleProperty pk = baseEntityType.getPrimaryKey();
		// Without a primary key, the column name stays null and the type keeps its default of 1.
		if (pk != null) {
			key.setBasePKFieldName(pk.getAlias());
			// Only a String property type gives 0; any other type, such as Long or Integer, gives
			// 1.
			key.setBasePKFieldType(String.class.equals(pk.getPropertyType()) ? 0 : 1);
		}
		// The value may be null; existsRefStatus creates a key this way only to read the table
		// details.
		key.setBasePKValue(basePKValue);
		return key;
	}

	public String getBaseDBRouteKey() {
		return baseDBRouteKey;
	}

	public void setBaseDBRouteKey(String baseDBRouteKey) {
		this.baseDBRouteKey = baseDBRouteKey;
	}

	public String getBaseEntityKey() {
		return baseEntityKey;
	}

	public void setBaseEntityKey(String baseEntityKey) {
		this.baseEntityKey = baseEntityKey;
	}

	public String getBaseTableName() {
		return baseTableName;
	}

	public void setBaseTableName(String baseTableName) {
		this.baseTableName = baseTableName;
	}

	public String getBasePKFieldName() {
		return basePKFieldName;
	}

	public void setBasePKFieldName(String basePKFieldName) {
		this.basePKFieldName = basePKFieldName;
	}

	public int getBasePKFieldType() {
		return basePKFieldType;
	}

	public void setBasePKFieldType(int basePKFieldType) {
		this.basePKFieldType = basePKFieldType;
	}

	public Object getBasePKValue() {
		return basePKValue;
	}

	public void setBasePKValue(Object basePKValue) {
		this.basePKValue = basePKValue;
	}

	public String getRefDBRouteKey() {
		return refDBRouteKey;
	}

	public void setRefDBRouteKey(String refDBRouteKey) {
		this.refDBRouteKey = refDBRouteKey;
	}

	public String getRefEntityKey() {
		return refEntityKey;
	}

	public void setRefEntityKey(String refEntityKey) {
		this.refEntityKey = refEntityKey;
	}

	public String getRefMainTable() {
		return refMainTable;
	}

	public void setRefMainTable(String refMainTable) {
		this.refMainTable = refMainTable;
	}

	public String getRefTable() {
		return refTable;
	}

	public void setRefTable(String refTable) {
		this.refTable = refTable;
	}

	public String getRefCol() {
		return refCol;
	}

	public void setRefCol(String refCol) {
		this.refCol = refCol;
	}

	public String getSqlLoadIdByTime() {
		return sqlLoadIdByTime;
	}

	public void setSqlLoadIdByTime(String sqlLoadIdByTime) {
		this.sqlLoadIdByTime = sqlLoadIdByTime;
	}

	public boolean isRefFlexProperty() {
		return refFlexProperty;
	}

	public void setRefFlexProperty(boolean refFlexProperty) {
		this.refFlexProperty = refFlexProperty;
	}

	public String getRefFlexField() {
		return refFlexField;
	}

	public void setRefFlexField(String refFlexField) {
		this.refFlexField = refFlexField;
	}
}
