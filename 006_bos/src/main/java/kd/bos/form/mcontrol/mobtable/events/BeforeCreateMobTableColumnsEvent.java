/*
 * Event handed to listeners before the table columns are created, holding a source and a column
 * list. The getter returns the same list reference that was passed in, so a listener's edits to it
 * reach the caller.
 */
package kd.bos.form.mcontrol.mobtable.events;

import java.util.EventObject;
import java.util.List;

import kd.bos.form.mcontrol.mobtable.tablecolumn.MobTableColumn;

public class BeforeCreateMobTableColumnsEvent extends EventObject {

	private static final long serialVersionUID = 7652926495172435593L;
	private List<MobTableColumn> mobTableColumns;
	
	public BeforeCreateMobTableColumnsEvent(Object source,List<MobTableColumn> mobTableColumns) {
		super(source);
		this.mobTableColumns=mobTableColumns;
	}


	public List<MobTableColumn> getMobTableColumns() {
		return mobTableColumns;
	}

}
