// Stand-in for the platform's AccountUtils: the one tenant and account of this environment, from settings
// (dc.tenantId, dc.tenantName, dc.accountId, dc.accountName, dc.eid, dc.userSourceType) and the database address (db.url).
package kd.bos.dc.utils;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dc.api.model.Account;
import kd.bos.dc.api.model.DBInstance;
import kd.bos.db.DB;
import kd.bos.instance.Instance;
import kd.bos.tenant.TenantInfo;

public class AccountUtils {

	private AccountUtils() {
	}

	private static String tenantId() {
		return System.getProperty("dc.tenantId", "local");
	}

	private static Account account() {
		String accountId = System.getProperty("dc.accountId", "local");
		return new Account(accountId, System.getProperty("dc.accountName", accountId), tenantId(),
				System.getProperty("dc.eid", ""), System.getProperty("dc.userSourceType", ""), dbInstance());
	}

	/**
	 * Describes the database from its JDBC address (the one the database stand-in connects by), e.g.
	 * jdbc:h2:tcp://host:port/name;MODE=MySQL or jdbc:h2:mem:name, as of the kind it names: its driver's, or the mode
	 * that H2 runs in.
	 */
	private static DBInstance dbInstance() {
		String url = System.getProperty("db.url", DB.DEFAULT_URL);
		String rest = url.startsWith("jdbc:") ? url.substring(5) : url;
		int colon = rest.indexOf(':');
		int mode = url.toUpperCase().indexOf(";MODE=");
		String kind = mode >= 0 ? url.substring(mode + 6).split(";")[0] : colon < 0 ? rest : rest.substring(0, colon);
		String location = colon < 0 ? "" : rest.substring(colon + 1);
		int semi = location.indexOf(';');
		if (semi >= 0) {
			location = location.substring(0, semi);
		}
		String host = "";
		String port = "";
		if (location.startsWith("tcp://")) {
			String hostPort = location.substring(6, location.indexOf('/', 6) < 0 ? location.length() : location.indexOf('/', 6));
			location = location.substring(6 + hostPort.length());
			int p = hostPort.indexOf(':');
			host = p < 0 ? hostPort : hostPort.substring(0, p);
			port = p < 0 ? "" : hostPort.substring(p + 1);
		}
		String name = location.substring(location.lastIndexOf(location.contains("/") ? '/' : ':') + 1);
		return new DBInstance("sys", dbType(kind), host, port, name, System.getProperty("db.user", ""));
	}

	/** The platform's number of a kind of database ("0" Oracle, "1" PostgreSQL, "2" MySQL, "3" DM, "6" SQL Server), else its name. */
	private static String dbType(String kind) {
		switch (kind.toLowerCase()) {
		case "oracle":
			return "0";
		case "postgresql":
			return "1";
		case "mysql":
			return "2";
		case "dm":
			return "3";
		case "sqlserver":
		case "mssqlserver":
			return "6";
		default:
			return kind;
		}
	}

	/** The account with that id, or null when this environment has none such. */
	public static Account getAccountById(String accountId) {
		Account account = account();
		return account.getAccountId().equals(accountId) ? account : null;
	}

	/** The account with that id in that tenant, or null. */
	public static Account getCorrectAccount(String accountId, String tenantId) {
		Account account = getAccountById(accountId);
		return account != null && account.getTenantId().equals(tenantId) ? account : null;
	}

	public static List<Account> getAllAccountsOfCurrentEnv() {
		List<Account> accounts = new ArrayList<>(1);
		accounts.add(account());
		return accounts;
	}

	/** The tenant with that id, or null. */
	public static TenantInfo getTenantByid(String tenantId) {
		return tenantId().equals(tenantId) ? new TenantInfo(tenantId, System.getProperty("dc.tenantName", tenantId),
				Instance.getClusterName(), false) : null;
	}
}
