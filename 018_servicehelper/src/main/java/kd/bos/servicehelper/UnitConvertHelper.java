package kd.bos.servicehelper;

import java.math.BigDecimal;
import java.math.MathContext;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.property.QtyProp;
import kd.bos.entity.property.UnitProp;
import kd.bos.orm.query.QFilter;

/**
 * Converts quantities between measure units by the conversion rates kept in bd_measureunitconv
 * (from unit, to unit, numerator, denominator), a material's own rate before the general one.
 */
public class UnitConvertHelper {

	private static final String ENTITY_UNITCONV = "bd_measureunitconv";

	private UnitConvertHelper() {
	}

	/**
	 * The quantity in the target unit; null, with the reason in errMsg, when no rate converts the
	 * units.
	 */
	public static BigDecimal calculateNewQty(BigDecimal srcQty, long desUnitId, long srcUnitId, long materialId,
			StringBuilder errMsg) {
		if (srcQty == null || desUnitId == srcUnitId) {
			return srcQty;
		}
		QFilter units = new QFilter("measureunitid", "=", srcUnitId).and(new QFilter("desmuid", "=", desUnitId));
		for (long material : new long[] { materialId, 0L }) {
			DynamicObjectCollection rates = QueryServiceHelper.query(ENTITY_UNITCONV, "numerator,denominator",
					new QFilter[] { units.copy().and(new QFilter("material", "=", material)) });
			if (!rates.isEmpty()) {
				DynamicObject rate = rates.get(0);
				BigDecimal numerator = rate.getBigDecimal("numerator");
				BigDecimal denominator = rate.getBigDecimal("denominator");
				if (numerator != null && denominator != null && denominator.signum() != 0) {
					return srcQty.multiply(numerator).divide(denominator, MathContext.DECIMAL64);
				}
			}
		}
		errMsg.append(String.format(ResManager.loadKDString("没有计量单位%s到%s的换算率", "UnitConvertHelper_0",
				"bos-servicehelper"), srcUnitId, desUnitId));
		return null;
	}

	/**
	 * Converts, on the row, every quantity field tied to the unit field from the old unit to the
	 * new one; the material in the unit's material field picks its own rate. A quantity that
	 * cannot be converted keeps its value, with the reason in errMsg.
	 */
	public static void convertQtyByNewUnit(IDataModel model, UnitProp unitProp, Long newUnitId, Long oldUnitId,
			int rowIndex, StringBuilder errMsg) {
		long materialId = 0L;
		if (StringUtils.isNotBlank(unitProp.getMaterielField())) {
			Object material = model.getValue(unitProp.getMaterielField(), rowIndex);
			if (material instanceof DynamicObject) {
				materialId = ((Number) ((DynamicObject) material).getPkValue()).longValue();
			}
		}
		for (IDataEntityProperty prop : unitProp.getParent().getProperties()) {
			if (prop instanceof QtyProp && unitProp.getName().equals(((QtyProp) prop).getRelatedUnit())) {
				BigDecimal qty = (BigDecimal) model.getValue(prop.getName(), rowIndex);
				BigDecimal newQty = calculateNewQty(qty, newUnitId, oldUnitId, materialId, errMsg);
				if (newQty != null) {
					model.setValue(prop.getName(), newQty, rowIndex);
				}
			}
		}
	}
}
