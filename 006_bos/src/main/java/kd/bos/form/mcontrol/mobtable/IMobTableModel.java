package kd.bos.form.mcontrol.mobtable;

import java.util.List;

import kd.bos.entity.EntityType;
import kd.bos.form.mcontrol.mobtable.tablecolumn.MobTableColumn;

/**
 * The model of a mobile table: its columns, where its rows come from, and the data built of them.
 */
public interface IMobTableModel {

	void setMobTableColumns(List<MobTableColumn> mobTableColumns);

	List<MobTableColumn> getMobTableColumns();

	IMobTableDataProvider getMobTableDataProvider();

	void setMobTableDataProvider(IMobTableDataProvider mobTableDataProvider);

	EntityType getDataEntityType();

	void setDataEntityType(EntityType value);

	String getEntryKey();

	Object getPkId();

	MobTableData getData();
}
