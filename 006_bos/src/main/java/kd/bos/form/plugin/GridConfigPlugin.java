package kd.bos.form.plugin;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.operate.GridConfigurationRow;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Control;

/**
 * The settings of an entry grid's columns (ide_gridconfig): a row a column of the grid its opener passes
 * (gridConfig), shown or not, with its width, in the grid's order. OK gives the rows back to the grid as its new
 * settings (action setConfig), 重置 gives back the grid's own columns (action reset, resetGridConfig).
 */
public class GridConfigPlugin extends AbstractFormPlugin {

	private static final String ENTRY = "entryentity";
	private static final String BTN_OK = "btnok";
	private static final String BTN_RESET = "btnreset";
	private static final String GRID_CONFIG = "gridConfig";
	private static final String GRID_CONFIG_KEY = "gridConfigKey";

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		addClickListeners(BTN_OK, BTN_RESET, "btncancel");
	}

	@Override
	public void afterCreateNewData(EventObject e) {
		String config = getView().getFormShowParameter().getCustomParam(GRID_CONFIG);
		List<GridConfigurationRow> columns = SerializationUtils.fromJsonStringToList(config, GridConfigurationRow.class);
		if (columns == null || columns.isEmpty()) {
			return;
		}
		getModel().deleteEntryData(ENTRY);
		int[] rows = getModel().batchCreateNewEntryRow(ENTRY, columns.size());
		for (int i = 0; i < rows.length; i++) {
			GridConfigurationRow column = columns.get(i);
			getModel().setValue("fieldkey", column.getFieldKey(), rows[i]);
			getModel().setValue("fieldname", column.getFieldName(), rows[i]);
			getModel().setValue("visible", column.isVisible(), rows[i]);
			getModel().setValue("width", column.getWidth(), rows[i]);
		}
	}

	@Override
	public void click(EventObject evt) {
		String key = ((Control) evt.getSource()).getKey();
		FormShowParameter parameter = getView().getFormShowParameter();
		if (BTN_OK.equals(key) || BTN_RESET.equals(key)) {
			Map<String, Object> returned = new HashMap<>();
			returned.put(GRID_CONFIG_KEY, parameter.getCustomParam(GRID_CONFIG_KEY));
			if (BTN_OK.equals(key)) {
				returned.put("action", "setConfig");
				returned.put(GRID_CONFIG, SerializationUtils.toJsonString(getColumns()));
			} else {
				returned.put("action", "reset");
				returned.put("resetGridConfig", parameter.getCustomParam("resetGridConfig"));
			}
			getView().returnDataToParent(returned);
		}
		getView().close();
	}

	/** The columns as the rows now set them, in the rows' order. */
	private List<GridConfigurationRow> getColumns() {
		List<GridConfigurationRow> columns = new ArrayList<>();
		for (DynamicObject row : getModel().getEntryEntity(ENTRY)) {
			GridConfigurationRow column = new GridConfigurationRow(row.getString("fieldkey"), row.getString("fieldname"));
			column.setVisible(row.getBoolean("visible"));
			column.setWidth(row.getString("width"));
			column.setSeq(columns.size());
			columns.add(column);
		}
		return columns;
	}
}
