package kd.bos.designer.botp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;

public class PlugPolicyHelperTest {

	/** A view whose model holds the rows of the plug-in grid as maps. */
	private static IFormView view(List<Map<String, Object>> rows) {
		IDataModel model = (IDataModel) Proxy.newProxyInstance(PlugPolicyHelperTest.class.getClassLoader(),
				new Class<?>[] { IDataModel.class }, (p, m, a) -> {
					switch (m.getName()) {
					case "createNewEntryRow":
						rows.add(new HashMap<>());
						return rows.size() - 1;
					case "getEntryRowCount":
						return rows.size();
					case "getValue":
						return rows.get((Integer) a[1]).get(a[0]);
					case "setValue":
						rows.get((Integer) a[2]).put((String) a[0], a[1]);
						return null;
					default:
						return null;
					}
				});
		return (IFormView) Proxy.newProxyInstance(PlugPolicyHelperTest.class.getClassLoader(),
				new Class<?>[] { IFormView.class }, (p, m, a) -> "getModel".equals(m.getName()) ? model : null);
	}

	private static Map<String, Object> script(String className) {
		Map<String, Object> item = new HashMap<>();
		item.put("ClassName", className);
		item.put("FPK", className + "_id");
		return item;
	}

	@Test
	public void scriptPluginsAreAddedOnceEach() {
		List<Map<String, Object>> rows = new ArrayList<>();
		rows.add(new HashMap<>(Collections.singletonMap(RuleFormConst.F_PL_ClassName, "kdtest.A")));

		PlugPolicyHelper.receiveNewJSPlug(view(rows), null, Arrays.asList(script("kdtest.A"), script("kdtest.B"), script("kdtest.B")));

		assertEquals(2, rows.size());
		assertEquals("kdtest.B", rows.get(1).get(RuleFormConst.F_PL_ClassName));
		assertEquals(Boolean.TRUE, rows.get(1).get(RuleFormConst.F_PL_Enabled));
		assertTrue((String) rows.get(1).get(RuleFormConst.F_PL_Plugin), ((String) rows.get(1).get(RuleFormConst.F_PL_Plugin)).contains("kdtest.B_id"));
	}
}
