package kd.bos.entity.datamodel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.property.UnitProp;
import kd.bos.orm.query.QFilter;
import kd.bos.param.ParameterReader;
import kd.bos.service.InteTimeZone;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Format information the client needs for number and date fields, as maps: a currency gives its sign
 * ("cs") and its amount ("ap") and price ("pp") precision, a unit its quantity precision ("ps"), an
 * organization its time zone ("timezone").
 */
public class FmtInfoUtils {

	public static final String CURRENCY_SIGN = "cs";
	public static final String AMOUNT_PRECISION = "ap";
	public static final String PRICE_PRECISION = "pp";
	public static final String UNIT_PRECISION = "ps";

	/**
	 * Setting that names (by number) the currency amounts without a currency field are shown in.
	 */
	public static final String MAIN_CURRENCY_SETTING = "bos.maincurrency";

	/**
	 * Decimal places of the main currency when none is set.
	 */
	private static final int DEFAULT_CURRENCY_PRECISION = 2;

	private static final String PARAM_MATERIAL_PRECISION = "ismaterialprecisionenable";

	private FmtInfoUtils() {
	}

	/**
	 * Whether a quantity takes the precision its material gives its unit (public parameter
	 * ismaterialprecisionenable) instead of the unit's own.
	 */
	public static boolean applyMaterialPrecision() {
		Object enable = ParameterReader.loadPublicParameterFromCache().get(PARAM_MATERIAL_PRECISION);
		return enable != null && Boolean.parseBoolean(enable.toString());
	}

	public static boolean applyMaterialPrecision(IDataModel model) {
		return model != null && applyMaterialPrecision();
	}

	/**
	 * The format of the main currency (the one the setting bos.maincurrency names); without one,
	 * no sign and two decimal places.
	 */
	public static Map<String, Object> getMainCurrencyFmt() {
		String number = System.getProperty(MAIN_CURRENCY_SETTING);
		if (StringUtils.isNotBlank(number)) {
			DynamicObject currency = QueryServiceHelper.queryOne("bd_currency", "number,sign,amtprecision,priceprecision",
					new QFilter[] { new QFilter("number", "=", number) });
			if (currency != null) {
				return getCurrencyFmt(currency);
			}
		}
		Map<String, Object> fmt = new HashMap<>(4);
		fmt.put(CURRENCY_SIGN, "");
		fmt.put(AMOUNT_PRECISION, DEFAULT_CURRENCY_PRECISION);
		fmt.put(PRICE_PRECISION, DEFAULT_CURRENCY_PRECISION);
		return fmt;
	}

	public static Map<String, Object> getCurrencyFmt(DynamicObject currency) {
		Map<String, Object> fmt = new HashMap<>(4);
		fmt.put(CURRENCY_SIGN, StringUtils.isBlank(currency.getString("sign")) ? "" : currency.getString("sign"));
		fmt.put(AMOUNT_PRECISION, currency.getInt("amtprecision"));
		fmt.put(PRICE_PRECISION, currency.getInt("priceprecision"));
		return fmt;
	}

	public static Map<String, Object> getUnitFmt(DynamicObject unit) {
		Map<String, Object> fmt = new HashMap<>(2);
		fmt.put(UNIT_PRECISION, unit.getInt("precision"));
		return fmt;
	}

	/**
	 * The unit's format, with the precision the material gives the unit when material precision
	 * applies.
	 */
	public static Map<String, Object> getUnitFmt(DynamicObject unit, DynamicObject material) {
		if (material == null || !applyMaterialPrecision()) {
			return getUnitFmt(unit);
		}
		List<DynamicObject> materials = new ArrayList<>(1);
		materials.add(material);
		return getUnitFmt(unit, material, getMultiUnitPrecisionMapping(materials));
	}

	public static Map<String, Object> getUnitFmt(UnitProp unitProp, DynamicObject unit, DynamicObject material) {
		return getUnitFmt(unit, material);
	}

	/**
	 * @param mapping precision by unit id, by material id, as getMultiUnitPrecisionMapping gives it
	 */
	public static Map<String, Object> getUnitFmt(UnitProp unitProp, DynamicObject unit, DynamicObject material,
			Map<String, Map<String, Integer>> mapping) {
		return getUnitFmt(unit, material, mapping);
	}

	private static Map<String, Object> getUnitFmt(DynamicObject unit, DynamicObject material,
			Map<String, Map<String, Integer>> mapping) {
		Map<String, Object> fmt = getUnitFmt(unit);
		if (material != null && mapping != null) {
			Map<String, Integer> unitPrecisions = mapping.get(String.valueOf(material.getPkValue()));
			if (unitPrecisions != null && unitPrecisions.get(String.valueOf(unit.getPkValue())) != null) {
				fmt.put(UNIT_PRECISION, unitPrecisions.get(String.valueOf(unit.getPkValue())));
			}
		}
		return fmt;
	}

	/**
	 * The precision each material gives its units (from the materials' multi-unit rows): precision by
	 * unit id, by material id, ids as text.
	 */
	public static Map<String, Map<String, Integer>> getMultiUnitPrecisionMapping(List<DynamicObject> materials) {
		Map<String, Map<String, Integer>> mapping = new HashMap<>();
		if (materials == null || materials.isEmpty()) {
			return mapping;
		}
		List<Object> materialIds = new ArrayList<>(materials.size());
		for (DynamicObject material : materials) {
			materialIds.add(material.getPkValue());
		}
		DynamicObjectCollection rows = QueryServiceHelper.query("bd_multimeasureunit",
				"materialid,measureunitid,precision", new QFilter[] { new QFilter("materialid", "in", materialIds) });
		for (DynamicObject row : rows) {
			mapping.computeIfAbsent(String.valueOf(row.get("materialid")), k -> new HashMap<>())
					.put(String.valueOf(row.get("measureunitid")), row.getInt("precision"));
		}
		return mapping;
	}

	/**
	 * The time zone of an organization, as the client shows it.
	 */
	public static Map<String, Object> getTimeZone(DynamicObject org) {
		Map<String, Object> fmt = new HashMap<>(2);
		InteTimeZone zone = InteTimeZone.getOrgTimeZone(Long.valueOf(String.valueOf(org.getPkValue())));
		fmt.put("timezone", zone.getTimeZoneDesc());
		return fmt;
	}
}
