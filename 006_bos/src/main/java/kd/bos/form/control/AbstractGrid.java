package kd.bos.form.control;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.container.Container;
import kd.bos.form.control.events.CellClickEvent;
import kd.bos.form.control.events.CellClickListener;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.control.events.SelectRowsEvent;
import kd.bos.form.control.events.SelectRowsEventListener;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;

/**
 * Base of the grids (entries, cards, lists): its columns are its items; the selected rows, the
 * focused row and the page live in its view state ({@link GridState}); clicks on rows and
 * hyperlinks go to the listeners.
 */
@KSObject
public class AbstractGrid extends Container {

	private int pageRow;

	private boolean splitPage;

	protected List<RowClickEventListener> rowClickListeners = new ArrayList<>();

	protected List<HyperLinkClickListener> hyperLinkClickListeners = new ArrayList<>();

	protected List<SelectRowsEventListener> selectRowsListeners = new ArrayList<>();

	protected List<CellClickListener> cellClickListeners = new ArrayList<>();

	/**
	 * The key of the entry the grid shows; a grid that names no entry shows the one of its key.
	 */
	@KSMethod
	public String getEntryKey() {
		return getKey();
	}

	/**
	 * Rows a page shows, from the metadata; 0 leaves it to the model's page size.
	 */
	@SimplePropertyAttribute
	public int getPageRow() {
		return pageRow;
	}

	public void setPageRow(int pageRow) {
		this.pageRow = pageRow;
	}

	@SimplePropertyAttribute
	public boolean isSplitPage() {
		return splitPage;
	}

	public void setSplitPage(boolean splitPage) {
		this.splitPage = splitPage;
	}

	@KSMethod
	public GridState getEntryState() {
		return clientViewProxy.getEntryState(getKey());
	}

	/**
	 * Forgets the selection, focus and page the grid holds.
	 */
	@KSMethod
	public void clearEntryState() {
		clientViewProxy.postBack(getKey(), new HashMap<String, Object>());
	}

	@KSMethod
	public void addRowClickListener(RowClickEventListener listener) {
		rowClickListeners.add(listener);
	}

	@KSMethod
	public void addHyperClickListener(HyperLinkClickListener listener) {
		hyperLinkClickListeners.add(listener);
	}

	@KSMethod
	public void addSelectRowsListener(SelectRowsEventListener listener) {
		selectRowsListeners.add(listener);
	}

	@KSMethod
	public void addCellClickListener(CellClickListener listener) {
		cellClickListeners.add(listener);
	}

	/**
	 * Selects and focuses one row; -1 clears the selection.
	 */
	@KSMethod
	public void selectRows(int row) {
		selectRows(row, true);
	}

	/**
	 * Selects one row (-1 clears the selection); the focus moves to it only when asked.
	 */
	@KSMethod
	public void selectRows(int row, boolean focus) {
		int[] rows = row < 0 ? new int[0] : new int[] { row };
		selectRows(rows, focus ? row : getEntryState().getFocusRow());
	}

	/**
	 * Selects the rows on the client and in the view state and focuses the given row; the
	 * listeners are told of a changed selection, and of a moved focus through focusedRowChanged.
	 */
	@KSMethod
	public void selectRows(int[] rows, int focusRow) {
		GridState before = getEntryState();
		List<Integer> oldRows = toList(before.getSelectedRows());
		int oldFocus = before.getFocusRow();
		clientViewProxy.selectRows(getKey(), rows, focusRow);
		List<Integer> newRows = toList(rows);
		if (!oldRows.equals(newRows)) {
			SelectRowsEvent evt = new SelectRowsEvent(this, newRows, oldRows);
			for (SelectRowsEventListener listener : selectRowsListeners) {
				listener.selectRowsChange(evt);
			}
		}
		if (oldFocus != focusRow) {
			focusedRowChanged(focusRow, oldFocus);
		}
	}

	/**
	 * The focused row moved: the model's current row of the entry follows it.
	 */
	protected void focusedRowChanged(int newRow, int oldRow) {
		IDataModel model = getModel();
		if (model != null && newRow >= 0) {
			model.setEntryCurrentRowIndex(getEntryKey(), newRow);
		}
	}

	/**
	 * Called by the client when a row is clicked: the row gets the focus and the listeners are
	 * told.
	 */
	public void entryRowClick(int row) {
		selectRows(row, true);
		RowClickEvent evt = new RowClickEvent(this, row);
		for (RowClickEventListener listener : rowClickListeners) {
			listener.entryRowClick(evt);
		}
	}

	/**
	 * Called by the client when a row is double-clicked.
	 */
	public void entryRowDoubleClick(int row) {
		RowClickEvent evt = new RowClickEvent(this, row);
		for (RowClickEventListener listener : rowClickListeners) {
			listener.entryRowDoubleClick(evt);
		}
	}

	/**
	 * Called by the client when a cell is clicked.
	 */
	public void cellClick(String fieldKey, int row) {
		CellClickEvent evt = new CellClickEvent(this, fieldKey, row);
		for (CellClickListener listener : cellClickListeners) {
			listener.cellClick(evt);
		}
	}

	/**
	 * Called by the client when a cell is double-clicked.
	 */
	public void cellDoubleClick(String fieldKey, int row) {
		CellClickEvent evt = new CellClickEvent(this, fieldKey, row);
		for (CellClickListener listener : cellClickListeners) {
			listener.cellDoubleClick(evt);
		}
	}

	/**
	 * Called by the client when a hyperlink cell is clicked.
	 */
	public void hyperLinkClick(String fieldName, int row) {
		HyperLinkClickEvent evt = new HyperLinkClickEvent(this, fieldName, row);
		for (HyperLinkClickListener listener : hyperLinkClickListeners) {
			listener.hyperLinkClick(evt);
		}
	}

	/**
	 * Sets properties of one row on the client, such as its formats, under the given name.
	 */
	@KSMethod
	public void setCustomProperties(String name, int row, Map<String, Object> properties) {
		clientViewProxy.invokeControlMethod(getKey(), "setCustomProperties", name, row, properties);
	}

	private static List<Integer> toList(int[] rows) {
		List<Integer> list = new ArrayList<>(rows.length);
		for (int row : rows) {
			list.add(row);
		}
		return list;
	}

	/**
	 * The state of a grid kept between requests: the selected rows ("selRows"), the focused row
	 * ("focus", -1 for none), the page shown ("pageIndex", from 1) and its size ("pageRows", 0 when
	 * not set yet), and whether all rows are selected ("selectAllRows"). It writes through to the
	 * map it wraps.
	 */
	public static class GridState {

		private static final String SEL_ROWS = "selRows";
		private static final String FOCUS = "focus";
		private static final String PAGE_INDEX = "pageIndex";
		private static final String PAGE_ROWS = "pageRows";
		private static final String KEEP_PAGE_DATA = "keepPageData";
		private static final String SELECT_ALL_ROWS = "selectAllRows";

		private final String key;
		private final Map<String, Object> state;

		public GridState(String key, Map<String, Object> state) {
			this.key = key;
			this.state = state;
		}

		public String getKey() {
			return key;
		}

		public Map<String, Object> getState() {
			return state;
		}

		public Object get(String name) {
			if (SEL_ROWS.equals(name)) {
				return selRows();
			}
			return state.get(name);
		}

		public int[] getSelectedRows() {
			List<Integer> rows = selRows();
			int[] result = new int[rows.size()];
			for (int i = 0; i < result.length; i++) {
				result[i] = rows.get(i);
			}
			return result;
		}

		/**
		 * Selects one row; a negative row clears the selection.
		 */
		public void selectRow(int row) {
			selectRow(row < 0 ? new int[0] : new int[] { row });
		}

		public void selectRow(int[] rows) {
			ArrayList<Integer> list = new ArrayList<>(rows.length);
			for (int row : rows) {
				if (row >= 0) {
					list.add(row);
				}
			}
			state.put(SEL_ROWS, list);
		}

		public int getFocusRow() {
			return intValue(FOCUS, -1);
		}

		public void setFocusRow(int row) {
			state.put(FOCUS, row);
		}

		public int getCurrentPageIndex() {
			return intValue(PAGE_INDEX, 1);
		}

		public void setCurrentPageIndex(int pageIndex) {
			state.put(PAGE_INDEX, pageIndex);
		}

		public int getPageRows() {
			return intValue(PAGE_ROWS, 0);
		}

		public void setPageRows(int pageRows) {
			state.put(PAGE_ROWS, pageRows);
		}

		/**
		 * Whether the user selected all rows of the grid, loaded or not.
		 */
		public boolean isSelectAllRows() {
			return Boolean.TRUE.equals(state.get(SELECT_ALL_ROWS));
		}

		public void setKeepPageData(boolean keepPageData) {
			state.put(KEEP_PAGE_DATA, keepPageData);
		}

		/**
		 * The selected rows and the focus move one row up.
		 */
		public void moveUp() {
			shift(-1);
		}

		/**
		 * The selected rows and the focus move one row down.
		 */
		public void moveDown() {
			shift(1);
		}

		/**
		 * The selected rows move to the top, in their order, and the focus to the first of them.
		 */
		public void moveTop() {
			moveTo(0);
		}

		/**
		 * The selected rows move to the bottom of the given row count, in their order.
		 */
		public void moveBottom(int rowCount) {
			moveTo(rowCount - selRows().size());
		}

		private void moveTo(int start) {
			int count = selRows().size();
			int[] rows = new int[count];
			for (int i = 0; i < count; i++) {
				rows[i] = start + i;
			}
			selectRow(rows);
			if (count > 0) {
				setFocusRow(start);
			}
		}

		private void shift(int delta) {
			int[] rows = getSelectedRows();
			for (int i = 0; i < rows.length; i++) {
				rows[i] += delta;
			}
			selectRow(rows);
			if (getFocusRow() >= 0) {
				setFocusRow(getFocusRow() + delta);
			}
		}

		/**
		 * The selected rows as a list, whatever number type the client posted them in.
		 */
		@SuppressWarnings("unchecked")
		private ArrayList<Integer> selRows() {
			Object value = state.get(SEL_ROWS);
			ArrayList<Integer> rows = new ArrayList<>();
			if (value instanceof List) {
				for (Object row : (List<Object>) value) {
					rows.add(((Number) row).intValue());
				}
			}
			state.put(SEL_ROWS, rows);
			return rows;
		}

		private int intValue(String name, int defaultValue) {
			Object value = state.get(name);
			return value instanceof Number ? ((Number) value).intValue() : defaultValue;
		}
	}
}
