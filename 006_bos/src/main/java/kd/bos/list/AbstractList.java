/*
 * Base list control that lazily builds a search-text state holder from the client view state,
 * keeps click and selection listeners, and turns primary-key values into selected rows for
 * selection listeners. In endSelect, a non-empty key list goes through getSelectedRows, which
 * reads entityId and isMulti from the form's custom params and converts keys with
 * getListSelectedRow. An empty key list instead yields an empty collection with the clear flag
 * set.
 */
package kd.bos.list;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.property.LongProp;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ClickListener;
import kd.bos.list.events.EndSelectEvent;
import kd.bos.list.events.ListSelectedListener;

public class AbstractList extends Control {
	private static final String SEARCH_TEXT = "searchText";
	/**
	 * 列表状态
	 */
	private ListState listState;

	protected List<ClickListener> clickListeners = new ArrayList<>();
	
	public void addClickListener(ClickListener listener) {
		this.clickListeners.add(listener);
	}

	/**
	 * Built on first call and cached afterwards; when the proxy has no view state for this key, an
	 * empty map is used so getSearchText returns "" and puts still work.
	 */
	public ListState getEntryState() {
		if (listState == null) {
			IClientViewProxy proxy = view.getService(IClientViewProxy.class);
			Map<String, Object> state = (Map<String, Object>) proxy.getViewState(this.getKey());
			if (state == null) {
				state = new HashMap<>(0);
			}
			listState = new ListState(this.getKey(), state);
		}
		return listState;
	}

	/**
	 * 状态持有器
	 *
	 */
	public static class ListState {

		private String key;
		private Map<String, Object> state;

		public final String getKey() {
			return key;
		}

		public ListState(String key, Map<String, Object> state) {
			this.key = key;
			this.state = state;
		}

		/**
		 * Returns "" when no search text has been stored.
		 */
		public final String getSearchText() {
			if (state != null && state.containsKey(SEARCH_TEXT)) {
				return (String) state.get(SEARCH_TEXT);
			} else {
				return "";
			}
		}

		public void putSearchText(String searchText) {
			state.put(SEARCH_TEXT, searchText);
		}

	}
	protected List<ListSelectedListener> selectlisteners = new ArrayList<>();

	public void addListSelectedListener(ListSelectedListener listener) {
		this.selectlisteners.add(listener);
	}

	public void endSelect(List<Object> params) {
		EndSelectEvent evt = new EndSelectEvent(this);
		ListSelectedRowCollection listSelectedRows;
		// An empty key list skips the metadata lookup entirely.
		if (!params.isEmpty()) {
			listSelectedRows = getSelectedRows(params);
		} else {
			listSelectedRows = new ListSelectedRowCollection();
			listSelectedRows.setClearFlag(true);
		}
		evt.setData(listSelectedRows);
		for (ListSelectedListener l : selectlisteners) {
			l.endSelect(evt);
		}
	}

	protected ListSelectedRow getListSelectedRow(Object pkValue, EntityType entityType) {
		Object newPkValue = pkValue;
		// Keys of a LongProp primary key may arrive as any object, so they are parsed from text,
		// e.g. "1001" becomes 1001L; non-numeric text throws NumberFormatException.
		if (entityType.getPrimaryKey() instanceof LongProp) {
			newPkValue = Long.parseLong(pkValue.toString());
		}
		return new ListSelectedRow(newPkValue, entityType.getPrimaryKey() instanceof LongProp);
	}

	protected ListSelectedRowCollection getSelectedRows(List<Object> pkList) {
		ListSelectedRowCollection listSelectedRows = new ListSelectedRowCollection();
		String entityId = (String) (this.getView().getFormShowParameter()).getCustomParam("entityId");
		EntityType entityType = EntityMetadataCache.getDataEntityType(entityId);
		Object isMultiObject = this.getView().getFormShowParameter().getCustomParam("isMulti");
		// A missing isMulti param means single selection.
		boolean isMulti = ((isMultiObject == null) ? false : ((Boolean) isMultiObject).booleanValue());
		if (isMulti) {
			for (Object pkValue : pkList) {
				listSelectedRows.add(getListSelectedRow(pkValue, entityType));
			}
		} else {
			// In single mode only the first key is used, so pkList must be non-empty, which
			// endSelect ensures.
			listSelectedRows.add(getListSelectedRow(pkList.get(0), entityType));
		}
		return listSelectedRows;
	}
}
