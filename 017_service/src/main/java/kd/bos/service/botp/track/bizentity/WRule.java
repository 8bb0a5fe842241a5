package kd.bos.service.botp.track.bizentity;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One item of a write-back rule applied to a target row: the values it wrote to source rows before
 * (history, from the snapshot), the values it writes now (result), and the differences still to be
 * written (execute).
 */
public class WRule {

	private Row parent;
	private Long ruleVerId;
	private Long ruleItemId;
	private WSRows historySourceRows = new WSRows();
	private WSRows resultSourceRows = new WSRows();
	private WSRows executeSourceRows = new WSRows();

	public WRule(Row parent, Long ruleVerId, Long ruleItemId) {
		this.parent = parent;
		this.ruleVerId = ruleVerId;
		this.ruleItemId = ruleItemId;
	}

	public Row getParent() {
		return parent;
	}

	public Long getRuleVerId() {
		return ruleVerId;
	}

	public Long getRuleItemId() {
		return ruleItemId;
	}

	public WSRows getHistorySourceRows() {
		return historySourceRows;
	}

	public WSRows getResultSourceRows() {
		return resultSourceRows;
	}

	public WSRows getExecuteSourceRows() {
		return executeSourceRows;
	}

	/**
	 * Puts in the execute rows, for each source row, the result value less the history value.
	 */
	public void calcExecuteRows() {
		executeSourceRows.clear();
		Map<RowId, BigDecimal> diff = new LinkedHashMap<>();
		for (WSRow row : resultSourceRows.values()) {
			diff.put(row.getSId(), value(row));
		}
		for (WSRow row : historySourceRows.values()) {
			diff.merge(row.getSId(), value(row).negate(), BigDecimal::add);
		}
		for (Map.Entry<RowId, BigDecimal> item : diff.entrySet()) {
			WSRow resultRow = resultSourceRows.get(item.getKey());
			WSRow row = new WSRow(this, item.getKey(), item.getValue());
			row.setCVal(resultRow == null ? null : resultRow.getCVal());
			executeSourceRows.put(item.getKey(), row);
		}
	}

	private static BigDecimal value(WSRow row) {
		return row.getVal() == null ? BigDecimal.ZERO : row.getVal();
	}

	/**
	 * Source rows by id, with their total value.
	 */
	public static class WSRows extends LinkedHashMap<RowId, WSRow> {

		private static final long serialVersionUID = 1L;

		public BigDecimal getTotalVal() {
			BigDecimal total = BigDecimal.ZERO;
			for (WSRow row : values()) {
				total = total.add(value(row));
			}
			return total;
		}
	}
}
