package kd.bos.service.botp.track.bizentity;

import kd.bos.entity.botp.runtime.BFRowId;

/**
 * A row of a bill in the business flow: the bill, the table of the row's entity (the bill's main
 * table for a head row) and the row's id. Rows are equal when table and row id are.
 */
public class RowId extends BFRowId {

	private static final long serialVersionUID = 1L;

	public RowId(Long billId, Long tableId, Long entryId) {
		super(null, billId, tableId, entryId);
	}
}
