package kd.bos.service.botp.track.bizentity;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The links of the rows of one target bill to their source rows.
 */
public class Sheet {

	private Sheets parent;
	private Long billId;
	private Map<RowLinkId, Row> rows = new LinkedHashMap<>();

	public Sheet(Long billId) {
		this.billId = billId;
	}

	public Sheets getParent() {
		return parent;
	}

	public void setParent(Sheets parent) {
		this.parent = parent;
	}

	public Long getBillId() {
		return billId;
	}

	public Map<RowLinkId, Row> getRows() {
		return rows;
	}

	public void addRow(Row row) {
		rows.put(row.getLinkId(), row);
	}
}
