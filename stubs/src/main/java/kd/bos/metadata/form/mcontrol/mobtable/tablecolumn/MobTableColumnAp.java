// Stand-in for the platform's MobTableColumnAp: a column of a mobile table, mapped to a field of the table's entry.
package kd.bos.metadata.form.mcontrol.mobtable.tablecolumn;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.form.control.Control;
import kd.bos.form.mcontrol.mobtable.tablecolumn.MobTableColumn;
import kd.bos.metadata.form.ControlAp;

public class MobTableColumnAp extends ControlAp<Control> {

	private String mobTableField;

	/** The key of the entry field the column shows. */
	@SimplePropertyAttribute
	public String getMobTableField() {
		return mobTableField;
	}

	public void setMobTableField(String mobTableField) {
		this.mobTableField = mobTableField;
	}

	/** A column showing, under its key, the entry field that it maps. */
	@Override
	protected Control createRuntimeControl() {
		MobTableColumn column = new MobTableColumn();
		column.setFieldKey(getKey());
		column.setMobTableField(mobTableField);
		return column;
	}
}
