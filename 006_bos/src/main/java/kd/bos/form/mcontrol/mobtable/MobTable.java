package kd.bos.form.mcontrol.mobtable;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.form.BindingContext;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.mcontrol.mobtable.tablecolumn.MobTableColumn;

/**
 * A table of a mobile form showing the rows of an entry of the form's bill, its columns the table's items. Like a
 * grid, it binds its own rows: its model loads the entry of the bill and sends the rows and their formats.
 */
public class MobTable extends Container {

	private String entryKey;

	/** The entry whose rows the table shows (its data source). */
	@SimplePropertyAttribute
	public String getEntryKey() {
		return entryKey;
	}

	public void setEntryKey(String entryKey) {
		this.entryKey = entryKey;
	}

	@Override
	public void bindData(BindingContext bindingContext) {
		List<MobTableColumn> columns = new ArrayList<>();
		for (Control item : getItems()) {
			if (item instanceof MobTableColumn) {
				columns.add((MobTableColumn) item);
			}
		}
		DynamicObject bill = (DynamicObject) bindingContext.getDataEntity();
		MobTableModel model = new MobTableModel();
		model.setEntityId(bill.getDataEntityType().getName());
		model.setEntryKey(entryKey);
		model.setPkId(bill.getPkValue());
		model.setView(getView());
		model.setMobTableColumns(columns);
		MobTableData data = model.getData();
		clientViewProxy.setEntryProperty(getKey(), "data", data.getData());
		clientViewProxy.setEntryProperty(getKey(), "fmtinfo", data.getFmtInfo());
	}
}
