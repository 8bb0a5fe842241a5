/*
 * Tests ApiBasedataPropConverter, which turns the material values a web API caller sends, by
 * number, name or id, into base data objects on rows of the bos_controlsample entity. setUp seeds
 * four materials, two of them sharing the number WA-BOX, and opens the form once for the model,
 * entity type and material property that both tests share. convert() calls the converter in its
 * required order: beginParseValue for each row, one endParseValue, then setValue for each row.
 * Each test makes its own ApiPropConvertContext, so errors from one test don't reach the other; a
 * failed row ends up as an ErrorInfo carrying its row index.
 */
package kd.bos.form.operate.webapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.property.BasedataProp;
import kd.bos.form.FormFixture;

/** The web API's converter of a base data field: what a caller names a material by becomes that material. */
public class ApiBasedataPropConverterTest {

	private static MainEntityType billType;

	private static BasedataProp materialProp;

	private static IDataModel model;

	/**
	 * Ids of the two WA-BOX materials, added as longs in seeding order: 6303 is looked up by id,
	 * and 6304 is expected in the not-unique message.
	 */
	private static final List<Object> boxIds = new ArrayList<>();

	@BeforeClass
	public static void setUp() {
		RequestContext.getOrCreate().setUserId("1001");
		RequestContext.get().setGlobalSessionId("wa-session");
		// MERGE keyed on fid lets the seeding run again without duplicating rows; it updates the
		// same four materials.
		DB.execute(DBRoute.basedata, "MERGE INTO t_bd_material KEY (fid) VALUES (?, ?, ?), (?, ?, ?), (?, ?, ?), (?, ?, ?)",
				new Object[] { 6301, "WA-PCS", "wa piece", 6302, "WA-KG", "wa kilogram", 6303, "WA-BOX", "wa box", 6304, "WA-BOX",
				"wa box too" });
		boxIds.add(6303L);
		boxIds.add(6304L);
		BillShowParameter parameter = new BillShowParameter();
		parameter.setFormId("bos_controlsample");
		model = FormFixture.show(parameter).getModel();
		billType = model.getDataEntityType();
		materialProp = (BasedataProp) billType.getProperty("material");
	}

	/**
	 * Converts the values of the rows as the web API does: all are read, then set row by row.
	 */
	private static List<DynamicObject> convert(ApiPropConverter converter, List<Map<String, Object>> values) {
		List<DynamicObject> rows = new ArrayList<>();
		List<RowMapper> mappers = new ArrayList<>();
		for (int i = 0; i < values.size(); i++) {
			DynamicObject row = new DynamicObject(billType);
			rows.add(row);
			// The loop index becomes the RowMapper's row, and that is the index the context later
			// reports in ErrorInfo.getRowIndex.
			RowMapper mapper = new RowMapper(i, Collections.singletonMap("material", values.get(i)), row, null);
			mappers.add(mapper);
			converter.beginParseValue(mapper, values.get(i));
		}
		// endParseValue runs once, after every row has passed through beginParseValue and before
		// any setValue.
		converter.endParseValue();
		for (int i = 0; i < values.size(); i++) {
			converter.setValue(mappers.get(i), rows.get(i), values.get(i));
		}
		return rows;
	}

	private static Map<String, Object> value(String key, Object value) {
		return Collections.singletonMap(key, value);
	}

	@Test
	public void numbersNamesAndIdsBecomeTheBaseDataTheyName() {
		ApiPropConvertContext context = new ApiPropConvertContext(model);
		ApiBasedataPropConverter converter = new ApiBasedataPropConverter();
		converter.initialize(materialProp, context);
		List<Map<String, Object>> values = new ArrayList<>();
		values.add(value("number", "WA-PCS"));
		values.add(value("name", "wa kilogram"));
		values.add(value("id", boxIds.get(0)));
		// Row 3 repeats row 0's number and must resolve to the same material, compared by primary
		// key.
		values.add(value("number", "WA-PCS"));
		// a blank id gives way to the number beside it
		Map<String, Object> blankId = new HashMap<>();
		blankId.put("id", "");
		blankId.put("number", "WA-PCS");
		values.add(blankId);

		List<DynamicObject> rows = convert(converter, values);

		assertTrue(context.getErrorInfos().isEmpty());
		assertEquals("wa piece", rows.get(0).getDynamicObject("material").getString("name"));
		assertEquals("WA-KG", rows.get(1).getDynamicObject("material").getString("number"));
		assertEquals("wa box", rows.get(2).getDynamicObject("material").getString("name"));
		assertEquals(rows.get(0).getDynamicObject("material").getPkValue(), rows.get(3).getDynamicObject("material").getPkValue());
		assertEquals("wa piece", rows.get(4).getDynamicObject("material").getString("name"));
	}

	@Test
	public void unknownOrAmbiguousValuesAreReportedOnTheirRowAndLeaveItUnset() {
		ApiPropConvertContext context = new ApiPropConvertContext(model);
		ApiBasedataPropConverter converter = new ApiBasedataPropConverter();
		converter.initialize(materialProp, context);
		List<Map<String, Object>> values = new ArrayList<>();
		values.add(value("number", "WA-NONE"));
		// WA-BOX matches both 6303 and 6304, so row 1 is reported as not unique, and the message
		// names 6304.
		values.add(value("number", "WA-BOX"));
		// An id with no material leaves row 2 unset but adds no error: three rows fail and two
		// errors are expected.
		values.add(value("id", 999L));

		List<DynamicObject> rows = convert(converter, values);

		assertNull(rows.get(0).get("material"));
		assertNull(rows.get(1).get("material"));
		assertNull(rows.get(2).get("material"));
		List<ApiPropConvertContext.ErrorInfo> errors = context.getErrorInfos();
		assertEquals(2, errors.size());
		assertEquals(0, errors.get(0).getRowIndex());
		assertTrue(errors.get(0).getMessage(), errors.get(0).getMessage().contains("WA-NONE"));
		assertEquals(1, errors.get(1).getRowIndex());
		assertTrue(errors.get(1).getMessage(), errors.get(1).getMessage().contains("不唯一"));
		assertTrue(errors.get(1).getMessage(), errors.get(1).getMessage().contains(String.valueOf(boxIds.get(1))));
	}
}
