/*
 * Checks three static validators of QueryDynSourceValid against an IDataModel built with a dynamic
 * proxy. The proxy answers getValue from a header map and getEntryEntity with rows built from
 * field=value strings, and every other method returns null. Each validator returns a list of error
 * messages, and the tests count them.
 */
package kd.bos.designer.query;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.datamodel.IDataModel;

public class QueryDynSourceValidTest {

	/** A model holding header values and, by entry key, rows of text values ("field=value" pairs). */
	private static IDataModel model(Map<String, Object> values, Map<String, String[][]> entries) {
		return (IDataModel) Proxy.newProxyInstance(QueryDynSourceValidTest.class.getClassLoader(),
				new Class<?>[] { IDataModel.class }, (p, m, a) -> {
					if ("getValue".equals(m.getName())) {
						return values.get(a[0]);
					}
					if ("getEntryEntity".equals(m.getName())) {
						DynamicObjectType type = new DynamicObjectType((String) a[0]);
						DynamicObjectCollection rows = new DynamicObjectCollection(type, null);
						// Each call builds a fresh type and rows, and an entry key missing from
						// the map yields an empty collection.
						for (String[] row : entries.getOrDefault(a[0], new String[0][])) {
							DynamicObject obj = new DynamicObject(type);
							for (String pair : row) {
								// The -1 limit keeps a trailing empty value: "r=" splits into r
								// and an empty string, where the default split would drop it and
								// kv[1] would throw.
								String[] kv = pair.split("=", -1);
								// A field is registered on the shared type as a String property
								// the first time its name appears in any row.
								if (type.getProperties().get(kv[0]) == null) {
									type.registerProperty(kv[0], String.class, null, false);
								}
								obj.set(kv[0], kv[1]);
							}
							rows.add(obj);
						}
						return rows;
					}
					return null;
				});
	}

	@Test
	public void aliasesMustBeUniqueAndTheEditedEntityAmongThem() {
		Map<String, Object> values = new HashMap<>();
		values.put("mainentityalias", "a");
		values.put("editentityaliasname", "b");
		Map<String, String[][]> entries = new HashMap<>();
		entries.put("queryentityentry", new String[][] { { "entityalias=b" }, { "entityalias=b" } });

		List<String> errors = QueryDynSourceValid.entityAliasChecker(model(values, entries));

		// With aliases a, b and b, only the repeated b is reported, and its message begins with
		// that alias.
		assertEquals(errors.toString(), 1, errors.size());
		assertTrue(errors.get(0).startsWith("b"));

		values.put("editentityaliasname", "c");
		errors = QueryDynSourceValid.entityAliasChecker(model(values, entries));
		// The edited alias c is held by neither the rows nor the main alias, so a second error
		// joins the duplicate.
		assertEquals(errors.toString(), 2, errors.size());
	}

	@Test
	public void bracketsMustCloseOverTheWholeEntry() {
		Map<String, String[][]> entries = new HashMap<>();
		entries.put("e", new String[][] { { "l=(", "r=" }, { "l=", "r=)" } });
		// The opening bracket on row 0 is closed on row 1, so brackets are matched across all rows
		// in order.
		assertTrue(QueryDynSourceValid.bracketsChecker(model(new HashMap<>(), entries), "e", "E", "l", "r").isEmpty());

		entries.put("e", new String[][] { { "l=", "r=)" }, { "l=(", "r=" } });
		// The same brackets in reverse order put ) before any (, giving one error even though the
		// totals match.
		assertEquals(1, QueryDynSourceValid.bracketsChecker(model(new HashMap<>(), entries), "e", "E", "l", "r").size());
	}

	@Test
	public void rowsRepeatOnlyWhenAllTheirFieldsRepeat() {
		Map<String, String[][]> entries = new HashMap<>();
		entries.put("e", new String[][] { { "a=1", "b=2" }, { "a=1", "b=3" }, { "a=1", "b=2" } });

		List<String> errors = QueryDynSourceValid.combinationFieldChecker(model(new HashMap<>(), entries), "e", "E", "a", "b");

		// Row 2 repeats row 0 in both a and b, giving one error; row 1 shares a=1 but differs in
		// b, so it is not reported.
		assertEquals(errors.toString(), 1, errors.size());
	}
}
