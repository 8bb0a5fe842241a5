/*
 * Tests ParameterHelper on three kinds of parameters. The first test covers per-user custom
 * parameters, including overwriting and separation between users. The second reads an app's
 * parameters stored as JSON for an organisation. The third checks how values and locks are merged
 * along an org hierarchy, using hand-built rows that ParamConvert turns into parameter rows.
 */
package kd.bos.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.param.ParamConvert;

public class ParameterHelperTest {

	@Test
	public void savedCustomParameterReplacesTheCachedOne() {
		// An unset parameter reads as an empty string.
		assertEquals("", ParameterHelper.getUserCustParameter(7L, "php_form", "width"));
		ParameterHelper.saveUserCustParameter(7L, "php_form", "width", "120");
		assertEquals("120", ParameterHelper.getUserCustParameter(7L, "php_form", "width"));
		// A second save overwrites the first, and the read returns the new value.
		ParameterHelper.saveUserCustParameter(7L, "php_form", "width", "80");
		assertEquals("80", ParameterHelper.getUserCustParameter(7L, "php_form", "width"));
		// User 8 does not see user 7's value.
		assertEquals("", ParameterHelper.getUserCustParameter(8L, "php_form", "width"));
	}

	/** The sample app's parameters stored for the default organisation, read by its subsystem alone. */
	@Test
	public void theParametersOfASubsystemAreReadForTheOrg() {
		RequestContext.getOrCreate().setUserId("1");
		RequestContext.get().setAccountId("php_acct");
		// FDATA is JSON whose _Type_ names the parameter type; org 100000, view type "15" and book
		// 0 match the reads below.
		DB.execute(DBRoute.basedata, "MERGE INTO T_BAS_SYSPARAMETER (FID, FPARAMID, FORGID, FVIEWTYPEID, FACCTBOOKID, FDATA) KEY (FID) VALUES (?, ?, ?, ?, ?, ?)",
				new Object[] { "php_demo", "demo", 100000L, "15", 0L, "{\"_Type_\":\"demo_appparam\",\"textparam\":\"stored\"}" });

		// The returned object's type is the one named by _Type_.
		assertEquals("demo_appparam", ParameterHelper.getParameters("15", 100000L, 0L, "demo").getDataEntityType().getName());
		assertEquals("stored", ParameterHelper.getParameter("15", 100000L, 0L, "demo", "textparam"));
	}

	@Test
	public void aSuperiorsLockWinsOverTheOrgsOwnValue() {
		// org 3 lies under org 2, which lies under org 1
		List<Map<String, Object>> orgs = Arrays.asList(org("1", "0"), org("2", "1"), org("3", "2"));
		List<Map<String, Object>> stored = new ArrayList<>();
		// Org 1 sets a and b and locks a.
		stored.add(param(1L, "{\"a\":\"top\",\"b\":\"top\"}", "{\"a\":true}"));
		stored.add(param(2L, "{\"b\":\"middle\",\"c\":\"middle\"}", null));
		// Org 3 sets its own a and b and locks b.
		stored.add(param(3L, "{\"a\":\"own\",\"b\":\"own\"}", "{\"b\":true}"));
		List<String> items = Arrays.asList("a", "b", "c", "d");

		// For org 3, a is "top" because a superior locked it; b is org 3's own value; c comes from
		// org 2 because org 3 has none; and d is set nowhere, so it is absent.
		Map<String, Object> values = ParameterHelper.handleParameter(ParamConvert.getParamRows(stored, items), items, 3L, orgs);
		assertEquals("top", values.get("a"));
		assertEquals("own", values.get("b"));
		assertEquals("middle", values.get("c"));
		assertFalse(values.containsKey("d"));
		// Org 3's locked list holds only a, the superior's lock and not its own lock on b. Org 1
		// has no superior, so its list is empty.
		assertEquals(Arrays.asList("a"), ParameterHelper.getLockedParameter(3L, ParamConvert.getParamRows(stored, items), items, orgs));
		assertTrue(ParameterHelper.getLockedParameter(1L, ParamConvert.getParamRows(stored, items), items, orgs).isEmpty());
	}

	private static Map<String, Object> org(String id, String parentId) {
		Map<String, Object> org = new HashMap<>();
		org.put("id", id);
		org.put("parentid", parentId);
		return org;
	}

	private static Map<String, Object> param(long orgId, String data, String locks) {
		Map<String, Object> param = new HashMap<>();
		param.put("orgId", orgId);
		// The JSON text is parsed into a Map before being stored as the row's data.
		param.put("data", kd.bos.dataentity.serialization.SerializationUtils.fromJsonString(data, Map.class));
		param.put("lockfields", locks);
		return param;
	}
}
