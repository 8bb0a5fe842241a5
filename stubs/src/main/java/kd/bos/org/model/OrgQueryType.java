// Stand-in for the platform's OrgQueryType: which organisations of a user to look up.
package kd.bos.org.model;

public enum OrgQueryType {

	/** The organisation and those under it. */
	SUBORDINATE,
	/** The organisation and those above it. */
	SUPERIOR
}
