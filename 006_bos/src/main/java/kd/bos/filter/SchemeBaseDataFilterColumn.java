package kd.bos.filter;

import java.util.List;

import kd.bos.dataentity.entity.ComplexPropertyAttribute;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.filter.FilterBuilder;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.property.BasedataProp;
import kd.bos.orm.query.QFilter;

/**
 * A base data column of a scheme filter whose choices may be limited: by a condition on the base
 * data, and by the values chosen in another column it depends on.
 */
public class SchemeBaseDataFilterColumn extends SchemeFilterColumn {

	private DependField dependField;

	private FilterCondition filter;

	public DependField getDependField() {
		return dependField;
	}

	public void setDependField(DependField dependField) {
		this.dependField = dependField;
	}

	@ComplexPropertyAttribute
	public FilterCondition getFilter() {
		return filter;
	}

	public void setFilter(FilterCondition filter) {
		this.filter = filter;
	}

	/**
	 * The conditions on the base data offered, with the column's own condition.
	 */
	@Override
	protected List<QFilter> getFilter(BasedataProp basedataProp) {
		List<QFilter> filters = super.getFilter(basedataProp);
		if (filter != null && filter.getFilterRow() != null && !filter.getFilterRow().isEmpty()) {
			BasedataEntityType baseDataEntityType = getBaseDataEntityType(basedataProp);
			FilterBuilder filterBuilder = new FilterBuilder(baseDataEntityType, filter);
			filterBuilder.buildFilter();
			if (filterBuilder.getQFilter() != null) {
				filters.add(filterBuilder.getQFilter());
			}
		}
		return filters;
	}
}
