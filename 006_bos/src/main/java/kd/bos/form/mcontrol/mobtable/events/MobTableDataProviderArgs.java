/*
 * Mutable holder for the inputs a data provider works from: the column list, the entity type, an
 * entry key and a primary key value. Every field starts null and changes only through its setter,
 * and nothing is validated, so readers must cope with unset values.
 */
package kd.bos.form.mcontrol.mobtable.events;

import java.util.List;

import kd.bos.entity.EntityType;
import kd.bos.form.mcontrol.mobtable.tablecolumn.MobTableColumn;

public class MobTableDataProviderArgs {
	
	private List<MobTableColumn> mobTableColumns;
	private EntityType entityType;
	private String entryKey;
	private Object pkId;
	
	public List<MobTableColumn> getMobTableColumns() {
		return mobTableColumns;
	}
	public void setMobTableColumns(List<MobTableColumn> mobTableColumns) {
		this.mobTableColumns = mobTableColumns;
	}
	public EntityType getEntityType() {
		return entityType;
	}
	public void setEntityType(EntityType entityType) {
		this.entityType = entityType;
	}
	public String getEntryKey() {
		return entryKey;
	}
	public void setEntryKey(String entryKey) {
		this.entryKey = entryKey;
	}
	public Object getPkId() {
		return pkId;
	}
	public void setPkId(Object pkId) {
		this.pkId = pkId;
	}

}
