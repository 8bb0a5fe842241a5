package kd.bos.form.operate;

import java.util.Arrays;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.control.EntryGrid;

/**
 * Moves the selected rows of an entry to its top, keeping their order, one step up at a time so
 * that the page's plug-ins are told of each move; the moved rows stay selected.
 */
public class SetEntryTop {

	private final String entryKey;

	private final IFormView view;

	public SetEntryTop(String entryKey, IFormView view) {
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
		int[] moved = new int[rows.length];
		for (int i = 0; i < rows.length; i++) {
			for (int row = rows[i]; row > i; row--) {
				model.moveEntryRowsUp(entryKey, new int[] { row });
			}
			moved[i] = i;
		}
		grid.selectRows(moved, 0);
	}
}
