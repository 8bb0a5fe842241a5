package kd.bos.service.botp.convert.actions;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.ExtendedDataEntitySet;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.botp.FieldMapItem;
import kd.bos.orm.query.QFilter;

/**
 * Filters of source rows made from the values of the target bill's fields.
 */
interface IFieldFilterBuilder {

	/**
	 * The value of a target field on the first row of its entity in the target bill; null when
	 * there is none.
	 */
	static Object getTargetFieldValue(ExtendedDataEntitySet targetExtDataSet, IDataEntityProperty targetProp) {
		ExtendedDataEntity[] rows = targetExtDataSet.FindByEntityKey(targetProp.getParent().getName());
		if (rows == null || rows.length == 0) {
			return null;
		}
		return targetProp.getValue(rows[0].getDataEntity());
	}

	/**
	 * "Source field = the target field's value" for a field mapping; null when the target field is
	 * empty or either field is unknown.
	 */
	static QFilter buildQFilter(BuildDrawFilterContext filterContext, FieldMapItem fieldMapItem) {
		IDataEntityProperty srcProp = filterContext.getSourceMainType().findProperty(fieldMapItem.getSourceFieldKey());
		IDataEntityProperty tgtProp = filterContext.getTargetMainType().findProperty(fieldMapItem.getTargetFieldKey());
		if (srcProp == null || tgtProp == null) {
			return null;
		}
		Object value = getTargetFieldValue(filterContext.getTargetExtDataSet(), tgtProp);
		if (value instanceof DynamicObject) {
			value = ((DynamicObject) value).getPkValue();
		}
		if (value == null || StringUtils.isBlank(value.toString())) {
			return null;
		}
		return new QFilter(buildSrcFieldFullName(srcProp), "=", value);
	}

	/**
	 * The path of a source field in a query of the source bill: "field", "entry.field" or
	 * "entry.sub.field".
	 */
	static String buildSrcFieldFullName(IDataEntityProperty srcProp) {
		StringBuilder name = new StringBuilder(srcProp.getName());
		IDataEntityType parent = srcProp.getParent();
		while (parent != null && !(parent instanceof MainEntityType)) {
			name.insert(0, parent.getName() + ".");
			parent = parent.getParent();
		}
		return name.toString();
	}
}
