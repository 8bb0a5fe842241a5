/*
 * Turns the rule's bill type mapping into one part of a draw's filter on the source bill type
 * field. It reads the bill type the target bill holds now and asks BillTypeMapParser which source
 * types it may draw from. The parser's result then becomes a filter that matches no row, an "in"
 * list of allowed types, a "not in" list of barred types, or both joined with AND.
 */
package kd.bos.service.botp.convert.actions;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.botp.BillTypeMapParser;
import kd.bos.entity.property.BillTypeProp;
import kd.bos.orm.query.QFilter;

/**
 * The source bill types the rule's bill type mapping lets the target bill's type draw from.
 */
class BuildDrawBillTypeFilter extends BuildDrawFilter {

	public BuildDrawBillTypeFilter(BuildDrawFilterContext buildDrawFilterContext) {
		super(buildDrawFilterContext);
	}

	@Override
	public QFilter buildFilter() {
		BuildDrawFilterContext filterContext = getBuildDrawFilterContext();
		BillEntityType srcMainType = filterContext.getSourceMainType();
		// A blank bill type name on the source type means the source has no bill type field, so
		// the variable stays null.
		IDataEntityProperty srcBillTypeProp = StringUtils.isBlank(srcMainType.getBillType()) ? null
				: srcMainType.findProperty(srcMainType.getBillType());
		BillTypeProp tgtBillTypeProp = null;
		// The target's bill type field is the first BillTypeProp among the head's properties,
		// whatever its name.
		for (IDataEntityProperty property : filterContext.getTargetMainType().getProperties()) {
			if (property instanceof BillTypeProp) {
				tgtBillTypeProp = (BillTypeProp) property;
				break;
			}
		}
		// Null means no restriction: if either side has no bill type field, or there is no target
		// bill, every source type may be drawn.
		if (srcBillTypeProp == null || tgtBillTypeProp == null || filterContext.getTargetDataEntity() == null) {
			return null;
		}
		DynamicObject billTypeObj = (DynamicObject) tgtBillTypeProp.getValue(filterContext.getTargetDataEntity());
		if (billTypeObj == null) {
			return null;
		}
		BillTypeMapParser parser = new BillTypeMapParser();
		parser.tryGetSourceBillTypeIds(filterContext.getRuleContext().getRule().getBillTypeMapPolicy(), billTypeObj);
		String srcFieldName = IFieldFilterBuilder.buildSrcFieldFullName(srcBillTypeProp);
		// When no source type may draw, the field is compared to 0L rather than returning null,
		// because null would lift the restriction.
		if (parser.isCannotDrawAnyOne()) {
			return new QFilter(srcFieldName, "=", 0L);
		}
		QFilter filter = null;
		if (!parser.isCanDrawAll()) {
			filter = new QFilter(srcFieldName, "in", parser.getOutBillTypeIds().toArray());
		}
		// Barred types are excluded on top of the allowed list, or on their own when all types may
		// draw.
		if (!parser.getOutCannotDrawBillTypeIds().isEmpty()) {
			filter = joinFilter(filter, new QFilter(srcFieldName, "not in", parser.getOutCannotDrawBillTypeIds().toArray()));
		}
		return filter;
	}
}
