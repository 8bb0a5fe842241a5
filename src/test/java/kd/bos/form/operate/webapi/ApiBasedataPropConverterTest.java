package kd.bos.form.operate.webapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.data.BusinessDataWriter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.FeatureOption;
import kd.bos.entity.IEntityMetaDataProvider;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.property.BasedataProp;

public class ApiBasedataPropConverterTest {

	private static BasedataEntityType unitType;

	private static MainEntityType orderType;

	private static BasedataProp unitProp;

	private static final List<Object> boxIds = new ArrayList<>();

	@BeforeClass
	public static void setUp() {
		RequestContext.getOrCreate().setUserId("1001");
		DB.execute(DBRoute.basedata,
				"CREATE TABLE IF NOT EXISTS t_wa_unit (fid BIGINT PRIMARY KEY, fnumber VARCHAR(20), fname VARCHAR(50))");
		unitType = new BasedataEntityType("wa_unit");
		unitType.setAlias("t_wa_unit");
		unitType.registerProperty("id", Long.class, 0L, true).setAlias("fid");
		unitType.registerProperty("number", String.class, null, false).setAlias("fnumber");
		unitType.registerProperty("name", String.class, null, false).setAlias("fname");
		unitType.setNumberProperty("number");
		unitType.setNameProperty("name");
		// the base data's metadata, served as the program's metadata provider serves it
		EntityMetadataCache.setProvider((IEntityMetaDataProvider) Proxy.newProxyInstance(
				IEntityMetaDataProvider.class.getClassLoader(), new Class<?>[] { IEntityMetaDataProvider.class },
				(proxy, method, args) -> {
					if ("getRuntimeMetadataVersion".equals(method.getName())) {
						return "1";
					} else if ("getDataEntityType".equals(method.getName()) && "wa_unit".equals(args[0])) {
						return unitType;
					}
					return null;
				}));
		save("PCS", "piece");
		save("KG", "kilogram");
		boxIds.add(save("BOX", "box").getPkValue());
		boxIds.add(save("BOX", "box too").getPkValue());

		orderType = new MainEntityType("wa_order");
		orderType.registerProperty("id", Long.class, 0L, true);
		unitProp = new BasedataProp();
		unitProp.setName("unit");
		unitProp.setDisplayName(new LocaleString("Unit"));
		unitProp.setBaseEntityId("wa_unit");
		unitProp.setComplexType(unitType);
		unitProp.setFeatures(FeatureOption.Importable.getValue());
		orderType.registerComplexProperty(unitProp);
	}

	@AfterClass
	public static void tearDown() {
		EntityMetadataCache.setProvider(null);
	}

	private static DynamicObject save(String number, String name) {
		DynamicObject unit = new DynamicObject(unitType);
		unit.set("number", number);
		unit.set("name", name);
		BusinessDataWriter.save(unitType, new Object[] { unit });
		return unit;
	}

	/**
	 * The bill's model: it knows the bill's entity and sets a value on a row as the property does.
	 */
	private static IDataModel model() {
		return (IDataModel) Proxy.newProxyInstance(IDataModel.class.getClassLoader(), new Class<?>[] { IDataModel.class },
				(proxy, method, args) -> {
					if ("getDataEntityType".equals(method.getName())) {
						return orderType;
					}
					if ("setValue".equals(method.getName()) && args.length == 3 && args[0] instanceof IDataEntityProperty) {
						((IDataEntityProperty) args[0]).setValue(args[1], args[2]);
					}
					return null;
				});
	}

	/**
	 * Converts the values of the rows as the web API does: all are read, then set row by row.
	 */
	private static List<DynamicObject> convert(ApiPropConverter converter, List<Map<String, Object>> values) {
		List<DynamicObject> rows = new ArrayList<>();
		List<RowMapper> mappers = new ArrayList<>();
		for (int i = 0; i < values.size(); i++) {
			DynamicObject row = new DynamicObject(orderType);
			rows.add(row);
			RowMapper mapper = new RowMapper(i, Collections.singletonMap("unit", values.get(i)), row, null);
			mappers.add(mapper);
			converter.beginParseValue(mapper, values.get(i));
		}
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
		ApiPropConvertContext context = new ApiPropConvertContext(model());
		ApiBasedataPropConverter converter = new ApiBasedataPropConverter();
		converter.initialize(unitProp, context);
		List<Map<String, Object>> values = new ArrayList<>();
		values.add(value("number", "PCS"));
		values.add(value("name", "kilogram"));
		values.add(value("id", boxIds.get(0)));
		values.add(value("number", "PCS"));

		List<DynamicObject> rows = convert(converter, values);

		assertTrue(context.getErrorInfos().isEmpty());
		assertEquals("piece", rows.get(0).getDynamicObject("unit").getString("name"));
		assertEquals("KG", rows.get(1).getDynamicObject("unit").getString("number"));
		assertEquals("box", rows.get(2).getDynamicObject("unit").getString("name"));
		assertEquals(rows.get(0).getDynamicObject("unit").getPkValue(), rows.get(3).getDynamicObject("unit").getPkValue());
	}

	@Test
	public void unknownOrAmbiguousValuesAreReportedOnTheirRowAndLeaveItUnset() {
		ApiPropConvertContext context = new ApiPropConvertContext(model());
		ApiBasedataPropConverter converter = new ApiBasedataPropConverter();
		converter.initialize(unitProp, context);
		List<Map<String, Object>> values = new ArrayList<>();
		values.add(value("number", "NONE"));
		values.add(value("number", "BOX"));
		values.add(value("id", 999L));

		List<DynamicObject> rows = convert(converter, values);

		assertNull(rows.get(0).get("unit"));
		assertNull(rows.get(1).get("unit"));
		assertNull(rows.get(2).get("unit"));
		List<ApiPropConvertContext.ErrorInfo> errors = context.getErrorInfos();
		assertEquals(2, errors.size());
		assertEquals(0, errors.get(0).getRowIndex());
		assertTrue(errors.get(0).getMessage(), errors.get(0).getMessage().contains("NONE"));
		assertEquals(1, errors.get(1).getRowIndex());
		assertTrue(errors.get(1).getMessage(), errors.get(1).getMessage().contains("不唯一"));
		assertTrue(errors.get(1).getMessage(), errors.get(1).getMessage().contains(String.valueOf(boxIds.get(1))));
	}
}
