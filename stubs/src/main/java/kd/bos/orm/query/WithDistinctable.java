// Stand-in for the platform's WithDistinctable: asks a query for distinct rows.
package kd.bos.orm.query;

public class WithDistinctable {

	private static final WithDistinctable INSTANCE = new WithDistinctable();

	protected WithDistinctable() {
	}

	public static WithDistinctable get() {
		return INSTANCE;
	}
}
