// Stand-in for the platform's warn condition of a schedule: the filter that picks the rows to warn about.
package kd.bos.entity.earlywarn.warnschedule;

import kd.bos.dataentity.entity.ComplexPropertyAttribute;
import kd.bos.entity.filter.FilterCondition;

public class WarnCondition {

	private FilterCondition filterCondition;

	@ComplexPropertyAttribute
	public FilterCondition getFilterCondition() {
		return filterCondition;
	}

	public void setFilterCondition(FilterCondition filterCondition) {
		this.filterCondition = filterCondition;
	}
}
