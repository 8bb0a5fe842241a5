/*
 * Holds what one tracking batch produces: its sheets, snapshot, row add/delete changes, row
 * link-up nodes and write rules, along with flags for skipping later actions and for success, and
 * any exception raised. In the async batch path, a failed batch is recorded here as a result
 * holding only the exception, which is later rethrown. clearMemory drops the large collections but
 * keeps the flags and the exception.
 */
package kd.bos.service.botp.track;

import java.util.List;
import java.util.Map;

import kd.bos.entity.botp.runtime.BFRowLinkUpNode;
import kd.bos.service.botp.track.bizentity.AED;
import kd.bos.service.botp.track.bizentity.Row;
import kd.bos.service.botp.track.bizentity.RowId;
import kd.bos.service.botp.track.bizentity.Sheets;
import kd.bos.service.botp.track.bizentity.WRule;

public class BFTrackerBatchResult {

	private Sheets sheets;

	private Sheets snapshot;

	private AED<Row> aedRows;

	private Map<RowId, BFRowLinkUpNode> rowLinkUpNodes;

	private List<WRule> wrules;

	/**
	 * Starts as false in the constructor, so later actions run unless a batch sets it.
	 */
	private boolean skipNextAction;
	
	/**
	 * Set when a batch fails; the caller turns it into the exception it rethrows.
	 */
	private Throwable exception;
	
	private boolean success;

	public BFTrackerBatchResult() {
		this.skipNextAction = false;
	}

	public Sheets getSheets() {
		return this.sheets;
	}

	public void setSheets(Sheets sheets) {
		this.sheets = sheets;
	}

	public Sheets getSnapshot() {
		return this.snapshot;
	}

	public void setSnapshot(Sheets snapshot) {
		this.snapshot = snapshot;
	}

	public AED<Row> getAEDRows() {
		return aedRows;
	}

	public void setAEDRows(AED<Row> aedRows) {
		this.aedRows = aedRows;
	}

	public Map<RowId, BFRowLinkUpNode> getRowLinkUpNodes() {
		return rowLinkUpNodes;
	}

	public void setRowLinkUpNodes(Map<RowId, BFRowLinkUpNode> rowLinkUpNodes) {
		this.rowLinkUpNodes = rowLinkUpNodes;
	}

	public List<WRule> getWRules() {
		return this.wrules;
	}

	public void setWRules(List<WRule> wrules) {
		this.wrules = wrules;
	}

	public boolean isSkipNextAction() {
		return this.skipNextAction;
	}

	public void setSkipNextAction(boolean skipNextAction) {
		this.skipNextAction = skipNextAction;
	}

	public Throwable getException() {
		return exception;
	}

	public void setException(Throwable exception) {
		this.exception = exception;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	/**
	 * Only the data collections are cleared; skipNextAction, success and exception remain readable
	 * afterwards.
	 */
	public void clearMemory() {
		this.rowLinkUpNodes = null;
		this.wrules = null;
		this.aedRows = null;
		
		this.sheets = null;
		this.snapshot = null;
	}
}
