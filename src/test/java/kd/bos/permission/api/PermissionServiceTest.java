package kd.bos.permission.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import kd.bos.orm.query.QFilter;

public class PermissionServiceTest {

	/** A service whose only own answer is the per-row data rule check; the rest are the interface's defaults. */
	private static PermissionService service(Map<Object, Boolean> rowResults, QFilter[][] seen) {
		InvocationHandler handler = (proxy, method, args) -> {
			if (method.isDefault() && !(method.getName().equals("matchDataRule") && args[4] instanceof QFilter[]
					&& args.length == 6)) {
				return InvocationHandler.invokeDefault(proxy, method, args);
			}
			seen[0] = (QFilter[]) args[4];
			return rowResults;
		};
		return (PermissionService) Proxy.newProxyInstance(PermissionService.class.getClassLoader(),
				new Class<?>[] { PermissionService.class }, handler);
	}

	@Test
	public void singleTargetIsCheckedThroughAnIdFilter() {
		QFilter[][] seen = new QFilter[1][];
		Map<Object, Boolean> denied = Collections.singletonMap(1001L, Boolean.FALSE);
		assertFalse(service(denied, seen).matchDataRule(1L, "app", "bill", "view", (Object) 1001L, new HashMap<>()));
		assertEquals("id", seen[0][0].getProperty());
		assertEquals(Arrays.asList(1001L), seen[0][0].getValue());

		assertTrue(service(Collections.singletonMap(1001L, Boolean.TRUE), seen)
				.matchDataRule(1L, "app", "bill", "view", (Object) 1001L, new HashMap<>()));
	}

	@Test
	public void noRowResultLetsTheTargetPassAndNoTargetsAskNothing() {
		QFilter[][] seen = new QFilter[1][];
		assertTrue(service(null, seen).matchDataRule(1L, "app", "bill", "view", (Object) 1001L, new HashMap<>()));
		seen[0] = null;
		assertTrue(service(null, seen).matchDataRule(1L, "app", "bill", "view", new Object[0], new HashMap<>()).isEmpty());
		assertEquals(null, seen[0]);
	}
}
