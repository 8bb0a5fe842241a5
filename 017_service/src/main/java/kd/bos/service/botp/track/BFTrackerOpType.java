package kd.bos.service.botp.track;

/**
 * The operations of a target bill that change its business flow: they record the links of its
 * rows to source rows and write values back to the source rows.
 */
public enum BFTrackerOpType {
	Draft, Save, Audit, UnAudit, Delete, Cancel, UnCancel, Unknown
}
