package kd.bos.form.control;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * One page of an entry grid as bound to the client: the rows it covers, the row entities, the data
 * sent and the formats of its cells.
 */
public class EntryData {

	private final String entryKey;

	private final int startIndex;

	private final int endIndex;

	private final int pageCount;

	private final DynamicObject[] dataEntitys;

	private final Map<String, Object> data;

	private final Map<String, Object> fmtInfo;

	public EntryData(String entryKey, int startIndex, int endIndex, int pageCount, DynamicObject[] dataEntitys,
			Map<String, Object> data, Map<String, Object> fmtInfo) {
		this.entryKey = entryKey;
		this.startIndex = startIndex;
		this.endIndex = endIndex;
		this.pageCount = pageCount;
		this.dataEntitys = dataEntitys;
		this.data = data;
		this.fmtInfo = fmtInfo;
	}

	public String getEntryKey() {
		return entryKey;
	}

	public int getStartIndex() {
		return startIndex;
	}

	public int getEndIndex() {
		return endIndex;
	}

	public int getPageCount() {
		return pageCount;
	}

	public DynamicObject[] getDataEntitys() {
		return dataEntitys;
	}

	public Map<String, Object> getData() {
		return data;
	}

	public Map<String, Object> getFmtInfo() {
		return fmtInfo;
	}
}
