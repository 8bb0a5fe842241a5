package kd.bos.service.botp.convert.actions;

import kd.bos.entity.botp.FieldConvertType;
import kd.bos.entity.botp.FieldMapItem;
import kd.bos.orm.query.QFilter;

/**
 * The fields the rule marks as draw filters: a source row may only be drawn when its source field
 * holds the value the target bill already has in the mapped field.
 */
class BuildDrawFieldOptionsFilter extends BuildDrawFilter {

	public BuildDrawFieldOptionsFilter(BuildDrawFilterContext buildDrawFilterContext) {
		super(buildDrawFilterContext);
	}

	@Override
	public QFilter buildFilter() {
		QFilter filter = null;
		for (FieldMapItem item : getBuildDrawFilterContext().getRuleContext().getRule().getFieldMapPolicy()
				.getFieldMaps()) {
			if (item.isDrawFilter() && item.getFieldConvertType() == FieldConvertType.SourceField) {
				filter = joinFilter(filter, IFieldFilterBuilder.buildQFilter(getBuildDrawFilterContext(), item));
			}
		}
		return filter;
	}
}
