/*
 * Resolves the fields named by one unit conversion against the bill type: the material, the source
 * and target units, and the source and target quantities. Blank keys resolve to null. The
 * conversion is convertable only when all five resolve and both quantities are QtyProp. Otherwise,
 * if a target quantity field is named, errMessage holds a localized message naming it. The entity
 * of the target quantity decides which rows the conversion belongs to, as isExistDistQtyProp
 * checks.
 */
package kd.bos.service.botp.convert.bizrule;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.UnitConvertDTO;
import kd.bos.entity.property.QtyProp;

/**
 * Finds the fields of one unit conversion of a "fill quantity" rule on the bill: the conversion
 * can run when the material, both units and both quantities are fields of the bill and the
 * quantities are quantity fields; otherwise it tells what is wrong.
 */
public class UnitConvertDTOCompiler {

	private IDataEntityProperty materialProp;
	private IDataEntityProperty srcUnitProp;
	private QtyProp srcQtyProp;
	private IDataEntityProperty distUnitProp;
	private QtyProp distQtyProp;
	private EntityType distEntityType;
	private boolean convertable;
	private String errMessage;

	public UnitConvertDTOCompiler(MainEntityType mainType, UnitConvertDTO unitConvertDTO) {
		// Defaults to the bill header when the target quantity key is blank or not found.
		this.distEntityType = mainType;
		IDataEntityProperty distQty = find(mainType, unitConvertDTO.getDistQtyField());
		if (distQty != null) {
			// E.g. a target quantity on an entry makes that entry's type the target entity; the
			// parent is cast to EntityType.
			this.distEntityType = (EntityType) distQty.getParent();
		}
		this.materialProp = find(mainType, unitConvertDTO.getMaterialField());
		this.srcUnitProp = find(mainType, unitConvertDTO.getSrcUnitField());
		this.distUnitProp = find(mainType, unitConvertDTO.getDistUnitField());
		IDataEntityProperty srcQty = find(mainType, unitConvertDTO.getSrcQtyField());
		// A field that exists but is not a quantity field leaves the prop null, which makes the
		// conversion not convertable.
		if (srcQty instanceof QtyProp) {
			this.srcQtyProp = (QtyProp) srcQty;
		}
		if (distQty instanceof QtyProp) {
			this.distQtyProp = (QtyProp) distQty;
		}
		this.convertable = materialProp != null && srcUnitProp != null && distUnitProp != null && srcQtyProp != null
				&& distQtyProp != null;
		// A conversion with a blank target quantity key is not convertable but carries no message,
		// so errMessage stays null.
		if (!convertable && StringUtils.isNotBlank(unitConvertDTO.getDistQtyField())) {
			this.errMessage = String.format(ResManager.loadKDString("携带数量的字段配置有误：目标数量字段%s", "UnitConvertDTOCompiler_0",
					"bos-mservice-operation"), unitConvertDTO.getDistQtyField());
		}
	}

	private static IDataEntityProperty find(MainEntityType mainType, String fieldKey) {
		return StringUtils.isBlank(fieldKey) ? null : mainType.findProperty(fieldKey);
	}

	public boolean isConvertable() {
		return convertable;
	}

	public String getErrMessage() {
		return errMessage;
	}

	public EntityType getDistEntityType() {
		return distEntityType;
	}

	public IDataEntityProperty getMaterialProp() {
		return materialProp;
	}

	public IDataEntityProperty getSrcUnitProp() {
		return srcUnitProp;
	}

	public QtyProp getSrcQtyProp() {
		return srcQtyProp;
	}

	public IDataEntityProperty getDistUnitProp() {
		return distUnitProp;
	}

	public QtyProp getDistQtyProp() {
		return distQtyProp;
	}

	/**
	 * Whether the row belongs to the entity holding the target quantity.
	 */
	public boolean isExistDistQtyProp(DynamicObject row) {
		// Looks the name up among the row type's properties, so a row of an entity without a
		// property of that name gives false, as does a null target quantity.
		return distQtyProp != null && row.getDataEntityType().getProperties().get(distQtyProp.getName()) != null;
	}
}
