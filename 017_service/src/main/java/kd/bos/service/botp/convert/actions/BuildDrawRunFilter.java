/*
 * Folds every grid filter of the compiled run condition into one filter with AND. It returns null
 * when the condition yields no grid filter, so the draw is then not restricted by it.
 */
package kd.bos.service.botp.convert.actions;

import kd.bos.orm.query.QFilter;

/**
 * The filter rows of the rule's run condition.
 */
class BuildDrawRunFilter extends BuildDrawFilter {

	public BuildDrawRunFilter(BuildDrawFilterContext buildDrawFilterContext) {
		super(buildDrawFilterContext);
	}

	@Override
	public QFilter buildFilter() {
		QFilter filter = null;
		for (QFilter gridFilter : getBuildDrawFilterContext().getRuleContext().getRuleCompiler().compileRunCondition()
				.getGridQFilters()) {
			filter = joinFilter(filter, gridFilter);
		}
		return filter;
	}
}
