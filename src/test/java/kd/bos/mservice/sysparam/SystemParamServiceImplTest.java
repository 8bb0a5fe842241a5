package kd.bos.mservice.sysparam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;

/**
 * Writes the system parameter row straight into t_bas_sysparameter, then reads the yzj url through
 * SystemParamServiceImpl.getYzjUrl for different account ids.
 */
public class SystemParamServiceImplTest {

	/**
	 * Creates the table if needed and replaces its rows, so each call leaves one parameter row
	 * holding data.
	 */
	private static void setSysParameter(String data) {
		DB.execute(DBRoute.basedata, "create table if not exists t_bas_sysparameter (fviewtypeid varchar(10), forgid bigint,"
				+ " fsubsystem varchar(100), fdata varchar(1000))");
		DB.execute(DBRoute.basedata, "delete from t_bas_sysparameter");
		DB.execute(DBRoute.basedata, "insert into t_bas_sysparameter (fviewtypeid, forgid, fsubsystem, fdata) values (?, ?, ?, ?)",
				new Object[] { "15", 100000, "application/SYS/base", data });
	}

	@Test
	public void yzjUrlIsReadWithoutTrailingSlashOnlyWhenSynced() {
		setSysParameter("{\"syncmode\":\"1\",\"yzjurl\":\"http://yzj.local/\"}");
		// With syncmode 1, no url is returned.
		assertTrue(StringUtils.isEmpty(SystemParamServiceImpl.getYzjUrl("acct-a")));

		setSysParameter("{\"syncmode\":\"2\",\"yzjurl\":\"http://yzj.local//\"}");
		// Under syncmode 2, one of the two trailing slashes is dropped.
		assertEquals("http://yzj.local/", SystemParamServiceImpl.getYzjUrl("acct-b"));
		setSysParameter("{\"syncmode\":\"2\",\"yzjurl\":\"http://other.local\"}");
		// acct-b has already been read once, so the changed row is not seen.
		assertEquals("the url is kept in the cache", "http://yzj.local/", SystemParamServiceImpl.getYzjUrl("acct-b"));
	}
}
