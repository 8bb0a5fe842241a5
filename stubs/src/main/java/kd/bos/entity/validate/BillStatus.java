// Stand-in for the platform's BillStatus: the status codes a bill's status field holds.
package kd.bos.entity.validate;

/**
 * Bill status codes: A saved, B submitted, C audited, Z temporary (not yet saved).
 */
public enum BillStatus {
	A, B, C, Z;

	public String getValue() {
		return name();
	}
}
