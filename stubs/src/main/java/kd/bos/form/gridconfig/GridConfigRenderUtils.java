// Stand-in for the platform's GridConfigRenderUtils: the columns of an entry grid as a user may configure them, and applying a configuration to the grid on the client.
package kd.bos.form.gridconfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.operate.GridConfigurationRow;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.field.FieldEdit;
import kd.bos.userconfig.GridConfigDAO;

public class GridConfigRenderUtils {

	private GridConfigRenderUtils() {
	}

	/** The columns of the grid as the form lays them out, each shown, in their order. */
	public static List<GridConfigurationRow> getFieldApInfo(IFormView view, String formId, String entryKey) {
		List<GridConfigurationRow> rows = new ArrayList<>();
		Control grid = view.getControl(entryKey);
		if (!(grid instanceof EntryGrid)) {
			return rows;
		}
		int seq = 0;
		for (FieldEdit edit : ((EntryGrid) grid).getFieldEdits()) {
			IDataEntityProperty prop = edit.getProperty();
			String name = prop == null || prop.getDisplayName() == null ? edit.getKey() : prop.getDisplayName().toString();
			GridConfigurationRow row = new GridConfigurationRow(edit.getKey(), name);
			row.setSeq(seq++);
			rows.add(row);
		}
		return rows;
	}

	/** Applies the current user's saved configuration of the grid, when there is one. */
	public static void renderGridConfig(IFormView view, String entryKey) {
		List<GridConfigurationRow> rows = new GridConfigDAO().getGridConfig(view.getFormShowParameter().getFormId(), entryKey);
		if (!rows.isEmpty()) {
			renderGridConfig(view, entryKey, rows);
		}
	}

	/** Shows the grid's columns as the rows say: which are shown, their widths and their order. */
	public static void renderGridConfig(IFormView view, String entryKey, List<GridConfigurationRow> rows) {
		List<Map<String, Object>> columns = new ArrayList<>();
		for (GridConfigurationRow row : rows) {
			Map<String, Object> column = new HashMap<>();
			column.put("key", row.getFieldKey());
			column.put("vi", row.isVisible());
			column.put("w", row.getWidth());
			column.put("seq", row.getSeq());
			columns.add(column);
		}
		IClientViewProxy proxy = view.getService(IClientViewProxy.class);
		proxy.invokeControlMethod(entryKey, "setGridConfig", columns);
	}
}
