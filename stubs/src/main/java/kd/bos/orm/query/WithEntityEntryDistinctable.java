// Stand-in for the platform's WithEntityEntryDistinctable: asks a query for distinct rows, entry fields included.
package kd.bos.orm.query;

public class WithEntityEntryDistinctable extends WithDistinctable {

	private static final WithEntityEntryDistinctable INSTANCE = new WithEntityEntryDistinctable();

	private WithEntityEntryDistinctable() {
	}

	public static WithEntityEntryDistinctable get() {
		return INSTANCE;
	}
}
