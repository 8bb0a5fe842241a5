// Stand-in for the platform's ArchiveRoute: routes data access to an archive database for a block of code; the embedded database has no archives, so there is never a route.
package kd.bos.db.archive;

public class ArchiveRoute implements AutoCloseable {

	private ArchiveRoute() {
	}

	/** The route to the archive named by the keys; null, since there are no archive databases. */
	public static ArchiveRoute mapRoute(String routeKey, String archiveKey) {
		return null;
	}

	@Override
	public void close() {
	}
}
