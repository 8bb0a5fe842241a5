// Stand-in for the platform's MCArchive: the archive settings of the database routes; the one embedded database keeps no archives, so each route has none.
package kd.bos.db.archive;

import java.util.ArrayList;

public class MCArchive {

	private MCArchive() {
	}

	/**
	 * The route of the entity's table and its archives.
	 */
	public static RouteInfo get(String routeKey, String entityNumber) {
		return new RouteInfo(routeKey, new ArrayList<>());
	}
}
