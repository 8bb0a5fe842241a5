// Stand-in for the platform's DBRoute: names a route (a database); all routes share the embedded H2 database.
package kd.bos.db;

import java.io.Serializable;

public class DBRoute implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final DBRoute base = new DBRoute("base");
	public static final DBRoute basedata = new DBRoute("sys");
	public static final DBRoute meta = new DBRoute("sys.meta");
	public static final DBRoute log = new DBRoute("log");
	public static final DBRoute permission = new DBRoute("permission");

	private final String routeKey;

	public DBRoute(String routeKey) {
		this.routeKey = routeKey;
	}

	public static DBRoute of(String routeKey) {
		return new DBRoute(routeKey);
	}

	public String getRouteKey() {
		return routeKey;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof DBRoute && String.valueOf(routeKey).equals(String.valueOf(((DBRoute) obj).routeKey));
	}

	@Override
	public int hashCode() {
		return String.valueOf(routeKey).hashCode();
	}

	@Override
	public String toString() {
		return routeKey;
	}
}
