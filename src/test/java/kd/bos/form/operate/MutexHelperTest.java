package kd.bos.form.operate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.data.BusinessDataWriter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.IEntityMetaDataProvider;
import kd.bos.entity.MainEntityType;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;

public class MutexHelperTest {

	private static final String BILL = "mx_bill";

	@BeforeClass
	public static void setUp() {
		login("1001", "s1");
		Map<String, List<Map<String, Object>>> netCtrl = new HashMap<>();
		netCtrl.put("edit", Arrays.asList(Collections.singletonMap("operationKey", "modify"),
				Collections.singletonMap("operationKey", "submit")));
		DB.execute(DBRoute.basedata, "CREATE TABLE IF NOT EXISTS t_mx_user (fid BIGINT PRIMARY KEY, fname VARCHAR(50))");
		MainEntityType user = new MainEntityType("bos_user");
		user.setAlias("t_mx_user");
		user.registerProperty("id", Long.class, 0L, true).setAlias("fid");
		user.registerProperty("name", String.class, null, false).setAlias("fname");
		// the metadata of the bill and of the users, served as the program's metadata provider serves it
		EntityMetadataCache.setProvider((IEntityMetaDataProvider) Proxy.newProxyInstance(
				IEntityMetaDataProvider.class.getClassLoader(), new Class<?>[] { IEntityMetaDataProvider.class },
				(proxy, method, args) -> {
					if ("getRuntimeMetadataVersion".equals(method.getName())) {
						return "1";
					} else if ("getDataEntityType".equals(method.getName()) && "bos_user".equals(args[0])) {
						return user;
					} else if ("getDataEntityNetCtrlOperate".equals(method.getName()) && BILL.equals(args[0])) {
						return netCtrl;
					}
					return null;
				}));
		DynamicObject zhang = new DynamicObject(user);
		zhang.set("id", 1001L);
		zhang.set("name", "Zhang");
		BusinessDataWriter.save(user, new Object[] { zhang });
	}

	@AfterClass
	public static void tearDown() {
		EntityMetadataCache.setProvider(null);
		EntityMetadataCache.removeDataEntityTypeLocalCache("bos_user");
	}

	private static void login(String userId, String sessionId) {
		RequestContext rc = RequestContext.getOrCreate();
		rc.setUserId(userId);
		rc.setGlobalSessionId(sessionId);
		rc.setAccountId("acct");
		rc.setClient("web");
	}

	/**
	 * A view of its own page, with a page cache held in memory and the given data entity.
	 */
	private static IFormView view(String pageId, Map<String, String> cache, DynamicObject data) {
		IPageCache pageCache = (IPageCache) Proxy.newProxyInstance(IPageCache.class.getClassLoader(),
				new Class<?>[] { IPageCache.class }, (proxy, method, args) -> {
					switch (method.getName()) {
						case "put":
							return cache.put((String) args[0], (String) args[1]);
						case "get":
							return cache.get(args[0]);
						case "remove":
							return cache.remove(args[0]);
						default:
							return null;
					}
				});
		Object model = Proxy.newProxyInstance(IFormView.class.getClassLoader(),
				new Class<?>[] { kd.bos.entity.datamodel.IDataModel.class },
				(proxy, method, args) -> "getDataEntity".equals(method.getName()) ? data : null);
		return (IFormView) Proxy.newProxyInstance(IFormView.class.getClassLoader(), new Class<?>[] { IFormView.class },
				(proxy, method, args) -> {
					switch (method.getName()) {
						case "getService":
							return args[0] == IPageCache.class ? pageCache : null;
						case "getPageCache":
							return pageCache;
						case "getPageId":
							return pageId;
						case "getEntityId":
							return BILL;
						case "getModel":
							return model;
						default:
							return null;
					}
				});
	}

	@Test
	public void aBillHeldByOnePageIsRefusedToAnotherUserUntilReleased() {
		Map<String, String> cacheA = new HashMap<>();
		IFormView pageA = view("pA", cacheA, null);
		login("1001", "s1");
		assertTrue(MutexHelper.require(pageA, BILL, 100L, "modify", true, new StringBuilder()));
		assertEquals("100", cacheA.get(MutexHelper.OBJ_PKID));

		login("1002", "s2");
		IFormView pageB = view("pB", new HashMap<>(), null);
		StringBuilder err = new StringBuilder();
		assertFalse(MutexHelper.require(pageB, BILL, 100L, "submit", true, err));
		assertTrue(err.toString(), err.toString().startsWith("Zhang "));
		assertTrue(err.toString(), err.toString().contains("正在PC端编辑该记录"));
		// an operation outside the network control, or another bill, is not refused
		assertTrue(MutexHelper.require(pageB, BILL, 100L, "audit", true, new StringBuilder()));
		assertTrue(MutexHelper.require(BILL, 101L, "submit", true, new StringBuilder()));

		login("1001", "s1");
		assertTrue(MutexHelper.release(pageA));
		assertNull(cacheA.get(MutexHelper.OBJ_PKID));
		login("1002", "s2");
		assertTrue(MutexHelper.require(pageB, BILL, 100L, "submit", true, new StringBuilder()));
		assertTrue(MutexHelper.release(BILL, "submit", "100") && MutexHelper.release(BILL, "submit", "101"));
	}

	@Test
	public void anIntentLockIsHeldByItsKeyAlone() {
		MainEntityType billType = new MainEntityType(BILL);
		billType.registerProperty("id", Long.class, 0L, true);
		DynamicObject bill = new DynamicObject(billType);
		bill.set("id", 200L);
		IFormView pageA = view("pA2", new HashMap<>(), bill);
		IFormView pageB = view("pB2", new HashMap<>(), bill);

		String keyA = MutexHelper.requireIntent(pageA, BILL, 200L, new StringBuilder());
		assertNotNull(keyA);
		assertTrue(MutexHelper.checkIntent(pageA));
		assertNull(MutexHelper.requireIntent(pageB, BILL, 200L, new StringBuilder()));
		// a page that took no intent lock passes the check
		assertTrue(MutexHelper.checkIntent(pageB));

		assertFalse(MutexHelper.releaseIntent(pageA, "another key", new StringBuilder()));
		assertTrue(MutexHelper.releaseIntent(pageA, keyA, new StringBuilder()));
		assertFalse(MutexHelper.checkIntent(pageA));
		assertNotNull(MutexHelper.requireIntent(pageB, BILL, 200L, new StringBuilder()));
	}
}
