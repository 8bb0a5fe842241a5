package kd.bos.form.control.events;

import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.entity.datamodel.RowDataEntity;

/**
 * The rows of an entry grid that were just bound to the client: the row entities, the data sent,
 * and the index of the first row.
 */
public class EntryGridBindDataEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final transient List<RowDataEntity> rows;

	private final transient Map<String, Object> data;

	private final int startIndex;

	public EntryGridBindDataEvent(Object source, List<RowDataEntity> rows, Map<String, Object> data, int startIndex) {
		super(source);
		this.rows = rows;
		this.data = data;
		this.startIndex = startIndex;
	}

	public List<RowDataEntity> getRows() {
		return rows;
	}

	public Map<String, Object> getData() {
		return data;
	}

	public int getStartIndex() {
		return startIndex;
	}
}
