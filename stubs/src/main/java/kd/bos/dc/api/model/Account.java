// Stand-in for the platform's Account: a data center (account) of this environment and its database.
package kd.bos.dc.api.model;

import java.util.Collections;
import java.util.List;

public class Account {

	/** The route every data of this account goes through; all routes share the embedded database. */
	private static final String ROUTE = "sys";

	private final String accountId;
	private final String accountName;
	private final String tenantId;
	private final String eid;
	private final String userSourceTypeOutput;
	private final DBInstance db;

	public Account(String accountId, String accountName, String tenantId, String eid, String userSourceTypeOutput,
			DBInstance db) {
		this.accountId = accountId;
		this.accountName = accountName;
		this.tenantId = tenantId;
		this.eid = eid;
		this.userSourceTypeOutput = userSourceTypeOutput;
		this.db = db;
	}

	public String getAccountId() {
		return accountId;
	}

	public String getAccountName() {
		return accountName;
	}

	public String getTenantId() {
		return tenantId;
	}

	public String getEid() {
		return eid;
	}

	public String getUserSourceTypeOutput() {
		return userSourceTypeOutput;
	}

	public List<DBInstance> getDBInstanceList() {
		return Collections.singletonList(db);
	}

	/** The database of a route: the one database, under that route's key. */
	public DBInstance getDBInstanceByRouteKey(String routeKey) {
		return new DBInstance(routeKey == null ? ROUTE : routeKey, db.getDbtype(), db.getDbip(), db.getDbport(),
				db.getDBInsatnce(), db.getDbuser());
	}
}
