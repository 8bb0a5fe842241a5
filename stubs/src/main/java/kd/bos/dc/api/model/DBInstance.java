// Stand-in for the platform's DBInstance: the database of a route, described from the embedded database's address.
package kd.bos.dc.api.model;

public class DBInstance {

	private final String routeKey;
	private final String dbtype;
	private final String dbip;
	private final String dbport;
	private final String instance;
	private final String dbuser;

	public DBInstance(String routeKey, String dbtype, String dbip, String dbport, String instance, String dbuser) {
		this.routeKey = routeKey;
		this.dbtype = dbtype;
		this.dbip = dbip;
		this.dbport = dbport;
		this.instance = instance;
		this.dbuser = dbuser;
	}

	public String getRouteKey() {
		return routeKey;
	}

	public String getDbtype() {
		return dbtype;
	}

	public String getDbip() {
		return dbip;
	}

	public String getDbport() {
		return dbport;
	}

	public String getDBInsatnce() {
		return instance;
	}

	public String getDbuser() {
		return dbuser;
	}
}
