// Stand-in for the platform's QingData: a page of rows handed to the analysis (Qing) tool, with the index of each column in a row.
package kd.bos.entity.qing;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QingData {

	private Map<String, Object> dataindex = new HashMap<>();

	private List<Object[]> rows = new ArrayList<>();

	public Map<String, Object> getDataindex() {
		return dataindex;
	}

	public void setDataindex(Map<String, Object> dataindex) {
		this.dataindex = dataindex;
	}

	public List<Object[]> getRows() {
		return rows;
	}

	public void setRows(List<Object[]> rows) {
		this.rows = rows;
	}
}
