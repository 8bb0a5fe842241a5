// Stand-in for the platform's RouteInfo: the database route of an entity and the archives of its rows.
package kd.bos.db.archive;

import java.util.ArrayList;
import java.util.List;

public class RouteInfo {

	private final String routeKey;

	private final List<ArchiveInfo> archiveInfo;

	public RouteInfo(String routeKey, List<ArchiveInfo> archiveInfo) {
		this.routeKey = routeKey;
		this.archiveInfo = archiveInfo == null ? new ArrayList<>() : archiveInfo;
	}

	public String getRouteKey() {
		return routeKey;
	}

	public List<ArchiveInfo> getArchiveInfo() {
		return archiveInfo;
	}
}
