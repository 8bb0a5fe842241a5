package kd.bos.form.operate;

import java.util.Arrays;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.control.EntryGrid;

/**
 * Moves the selected rows of an entry to its bottom, keeping their order, one step down at a time
 * so that the page's plug-ins are told of each move; the moved rows stay selected.
 */
public class SetEntryBottom {

	private final String entryKey;

	private final IFormView view;

	public SetEntryBottom(String entryKey, IFormView view) {
		this.entryKey = entryKey;
		this.view = view;
	}

	public void invokeOperation() {
		EntryGrid grid = view.getControl(entryKey);
		int[] rows = grid.getSelectRows().clone();
		if (rows.length == 0) {
			return;
		}
		Arrays.sort(rows);
		IDataModel model = view.getModel();
		int last = model.getEntryRowCount(entryKey) - 1;
		int[] moved = new int[rows.length];
		for (int i = rows.length - 1; i >= 0; i--) {
			int target = last - (rows.length - 1 - i);
			for (int row = rows[i]; row < target; row++) {
				model.moveEntryRowsDown(entryKey, new int[] { row });
			}
			moved[i] = target;
		}
		grid.selectRows(moved, moved[moved.length - 1]);
	}
}
