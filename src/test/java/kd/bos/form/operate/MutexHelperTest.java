package kd.bos.form.operate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.form.FormFixture;
import kd.bos.form.IFormView;

/**
 * The network control of the sample bill: its save and modify lock each other out on one bill, for
 * the user whose page holds the lock (the page that saved it), until that page lets it go.
 */
public class MutexHelperTest {

	private static final String BILL = "bos_controlsample";

	@BeforeClass
	public static void setUp() {
		DB.execute(DBRoute.basedata, "MERGE INTO T_SEC_USER (FID, FNUMBER, FNAME) KEY (FID) VALUES (?, ?, ?), (?, ?, ?)",
				new Object[] { 1001, "mx_zhang", "Zhang", 1002, "mx_li", "Li" });
		DB.execute(DBRoute.basedata, "MERGE INTO t_bos_controlsample (fid, fbillno) KEY (fid) VALUES (?, ?)", new Object[] { 6200, "MX-1" });
	}

	/** The users of these tests log out, so the tests after them run as the user they set. */
	@AfterClass
	public static void logOut() {
		RequestContext.set(null);
	}

	private static void login(String userId, String sessionId) {
		RequestContext rc = RequestContext.getOrCreate();
		rc.setUserId(userId);
		rc.setGlobalSessionId(sessionId);
		rc.setAccountId("acct");
		rc.setClient("web");
	}

	/** A page of the sample bill of that id (a new bill for none), opened by the user logged in. */
	private static IFormView page(Long pkId) {
		BillShowParameter parameter = new BillShowParameter();
		parameter.setFormId(BILL);
		parameter.setPkId(pkId);
		return FormFixture.show(parameter);
	}

	@Test
	public void aBillHeldByOnePageIsRefusedToAnotherUserUntilReleased() {
		login("1001", "s1");
		IFormView pageA = page(null);
		assertTrue(MutexHelper.require(pageA, BILL, 100L, "modify", true, new StringBuilder()));
		assertEquals("100", pageA.getPageCache().get(MutexHelper.OBJ_PKID));

		login("1002", "s2");
		IFormView pageB = page(null);
		StringBuilder err = new StringBuilder();
		assertFalse(MutexHelper.require(pageB, BILL, 100L, "save", true, err));
		assertTrue(err.toString(), err.toString().startsWith("Zhang "));
		assertTrue(err.toString(), err.toString().contains("正在PC端编辑该记录"));
		// an operation outside the network control, or another bill, is not refused
		assertTrue(MutexHelper.require(pageB, BILL, 100L, "audit", true, new StringBuilder()));
		assertTrue(MutexHelper.require(BILL, 101L, "save", true, new StringBuilder()));

		login("1001", "s1");
		assertTrue(MutexHelper.release(pageA));
		assertNull(pageA.getPageCache().get(MutexHelper.OBJ_PKID));
		login("1002", "s2");
		assertTrue(MutexHelper.require(pageB, BILL, 100L, "save", true, new StringBuilder()));
		assertTrue(MutexHelper.release(BILL, "save", "100") && MutexHelper.release(BILL, "save", "101"));
	}

	@Test
	public void aPageThatSavesTheBillHoldsItUntilTheEditorClosesIt() {
		login("1001", "s1");
		IFormView pageA = page(6200L);
		assertTrue(FormFixture.invoke(pageA, "", "contextMenuClick", "menu", "m.save").contains("保存成功"));

		login("1002", "s2");
		IFormView pageB = page(6200L);
		String refused = FormFixture.invoke(pageB, "", "contextMenuClick", "menu", "m.save");
		assertTrue(refused, refused.contains("Zhang 正在PC端编辑该记录"));

		login("1001", "s1");
		FormFixture.invoke(pageA, "", "release", new HashMap<>());
		login("1002", "s2");
		assertTrue(FormFixture.invoke(pageB, "", "contextMenuClick", "menu", "m.save").contains("保存成功"));
		FormFixture.invoke(pageB, "", "release", new HashMap<>());
	}

	@Test
	public void anIntentLockIsHeldByItsKeyAlone() {
		login("1001", "s1");
		IFormView pageA = page(6200L);
		IFormView pageB = page(6200L);

		String keyA = MutexHelper.requireIntent(pageA, BILL, 6200L, new StringBuilder());
		assertNotNull(keyA);
		assertTrue(MutexHelper.checkIntent(pageA));
		assertNull(MutexHelper.requireIntent(pageB, BILL, 6200L, new StringBuilder()));
		// a page that took no intent lock passes the check
		assertTrue(MutexHelper.checkIntent(pageB));

		assertFalse(MutexHelper.releaseIntent(pageA, "another key", new StringBuilder()));
		assertTrue(MutexHelper.releaseIntent(pageA, keyA, new StringBuilder()));
		assertFalse(MutexHelper.checkIntent(pageA));
		assertNotNull(MutexHelper.requireIntent(pageB, BILL, 6200L, new StringBuilder()));
	}
}
