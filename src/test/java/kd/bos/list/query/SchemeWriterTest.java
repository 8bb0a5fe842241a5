/*
 * Saves a filter scheme and its zh_CN name row as user 1, and shares the scheme through
 * SchemeWriter. It then adds a share row and two share-user rows by hand and removes them with
 * deleteShareScheme, called with the share id. Every check reads a single value straight from the
 * basedata tables.
 */
package kd.bos.list.query;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.data.BusinessDataWriter;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.filter.FilterScheme;
import kd.bos.entity.filter.FilterSchemeL;

public class SchemeWriterTest {

	@After
	public void leaveUser() {
		// Clears the request context so that user 1, set inside the test, does not carry over to
		// later tests on the same thread.
		RequestContext.set(null);
	}

	@Test
	public void sharingMarksTheSchemeAndItsNamesAndUnsharingRemovesTheShare() {
		RequestContext.getOrCreate().setUserId("1");
		FilterScheme scheme = new FilterScheme();
		scheme.setId("SW1");
		scheme.setSchemeName("mine");
		// The scheme row is saved before its name row; the name row is its own FilterSchemeL
		// entity with key SW1L, and its id SW1 points it at the scheme.
		BusinessDataWriter.save(OrmUtils.getDataEntityType(FilterScheme.class), new Object[] { scheme });
		FilterSchemeL name = new FilterSchemeL();
		name.setPkId("SW1L");
		name.setId("SW1");
		name.setLocaleId("zh_CN");
		name.setName("mine");
		BusinessDataWriter.save(OrmUtils.getDataEntityType(FilterSchemeL.class), new Object[] { name });

		SchemeWriter.shareScheme("SW1");
		assertEquals("1", text("SELECT FISSHARE FROM t_bas_filterscheme WHERE FID = ?", "SW1"));
		assertEquals("SW1", text("SELECT FSCHEMEID FROM t_bas_filterscheme_l WHERE FPKID = ?", "SW1L"));
		assertEquals("mine", new SchemeQuery().getScheme("SW1").getLocaleName().getItem("zh_CN"));

		// Share id 770 links one share row to scheme SW1 and two share-user rows (771 and 772) to
		// that share; deleteShareScheme is passed 770, not the scheme id.
		DB.execute(DBRoute.basedata, "INSERT INTO t_bas_sharefilterscheme VALUES (?, ?)", new Object[] { 770, "SW1" });
		DB.execute(DBRoute.basedata, "INSERT INTO t_bas_schemeshareuser (FPKID, FID) VALUES (?, ?), (?, ?)",
				new Object[] { 771, 770, 772, 770 });
		SchemeWriter.deleteShareScheme(770L);
		assertEquals("0", text("SELECT FISSHARE FROM t_bas_filterscheme WHERE FID = ?", "SW1"));
		assertEquals("0", text("SELECT count(*) FROM t_bas_schemeshareuser WHERE FID = ?", 770));
		assertEquals("0", text("SELECT count(*) FROM t_bas_sharefilterscheme WHERE FID = ?", 770));
	}

	/**
	 * Returns the first column of the first row as a string, or null when no row matches, so
	 * counts come back as text such as "0".
	 */
	private static String text(String sql, Object... params) {
		return DB.query(DBRoute.basedata, sql, params, rs -> rs.next() ? rs.getString(1) : null);
	}
}
