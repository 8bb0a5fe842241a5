/*
 * Tests that an app saved through AppWriter can be read back through AppReader. Its id and number
 * map to each other, and loadMeta returns its menus sorted by seq rather than by insertion order.
 * An unknown number reads as null. A number changed directly in the table still resolves by its
 * old number until MetadataDao.cleanAppCache is called for the app. The tests write to the
 * metadata database and set a request user before saving.
 */
package kd.bos.metadata.devportal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.devportal.AppMenuElement;
import kd.bos.metadata.dao.MetadataDao;

public class AppReaderTest {

	/**
	 * Sets the id, number and name all to the given id, so the assertions can identify a menu by
	 * id alone; seq gives its sort position.
	 */
	private static AppMenuElement menu(String id, int seq) {
		AppMenuElement menu = new AppMenuElement();
		menu.setId(id);
		menu.setNumber(id);
		menu.setName(new LocaleString(id));
		menu.setSeq((short) seq);
		return menu;
	}

	@Test
	public void savedAppIsReadBackByNumberWithItsMenusInOrder() {
		RequestContext.getOrCreate().setUserId("1");
		AppMetadata app = new AppMetadata();
		app.setId("kdtest_appid");
		app.setNumber("kdtest_ap");
		app.setName(new LocaleString("kdtest app"));
		app.getAppElement().setDescription(new LocaleString(""));
		// Menus are added out of order, seq 2 before seq 1, so reading m1 at index 0 and m2 at
		// index 1 proves the read sorts by seq.
		app.getAppMenus().add(menu("kdtest_m2", 2));
		app.getAppMenus().add(menu("kdtest_m1", 1));
		Map<String, Object> result = new AppWriter().save(app);
		// The whole result map is the failure message, so a failed save shows its reasons.
		assertEquals(result.toString(), Boolean.TRUE, result.get("success"));

		assertEquals("kdtest_appid", AppReader.getAppIdByNumber("kdtest_ap"));
		assertEquals("kdtest_ap", AppReader.getAppNumberById("kdtest_appid"));
		AppMetadata read = AppReader.loadMeta("kdtest_ap", true);
		assertTrue(read != null);
		assertEquals("kdtest_m1", read.getAppMenus().get(0).getId());
		assertEquals("kdtest_m2", read.getAppMenus().get(1).getId());
	}

	@Test
	public void anUnknownAppIsReadAsNothing() {
		assertEquals(null, new AppDesignMetaReader().loadMeta("kdtest_none", false));
	}

	/** The number of an app is kept in the caches until the app's caches are cleaned. */
	@Test
	public void aRenumberedAppIsFoundByItsNewNumberOnceItsCachesAreCleaned() {
		RequestContext.getOrCreate().setUserId("1");
		AppMetadata app = new AppMetadata();
		app.setId("kdtest_appren");
		app.setNumber("kdtest_old");
		app.setName(new LocaleString("kdtest app"));
		app.getAppElement().setDescription(new LocaleString(""));
		new AppWriter().save(app);
		assertEquals("kdtest_appren", AppReader.getAppIdByNumber("kdtest_old"));
		// The number is changed directly in T_META_BIZAPP, not through AppWriter; the next
		// assertion shows the old number still resolves from the cache.
		DB.execute(DBRoute.meta, "update T_META_BIZAPP set FNUMBER = ? where FID = ?", new Object[] { "kdtest_new", "kdtest_appren" });
		assertEquals("kdtest_appren", AppReader.getAppIdByNumber("kdtest_old"));

		// The old number is passed along with the id. After the clean, the old number gives null
		// and the id reads the new number from the table.
		MetadataDao.cleanAppCache("kdtest_appren", null, "kdtest_old");

		assertEquals(null, AppReader.getAppIdByNumber("kdtest_old"));
		assertEquals("kdtest_new", AppReader.getAppNumberById("kdtest_appren"));
	}
}
