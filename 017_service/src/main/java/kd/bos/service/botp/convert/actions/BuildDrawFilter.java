package kd.bos.service.botp.convert.actions;

import kd.bos.orm.query.QFilter;

/**
 * One part of the filter of the source rows a draw may take.
 */
abstract class BuildDrawFilter {

	private BuildDrawFilterContext buildDrawFilterContext;

	protected BuildDrawFilter(BuildDrawFilterContext buildDrawFilterContext) {
		this.buildDrawFilterContext = buildDrawFilterContext;
	}

	public BuildDrawFilterContext getBuildDrawFilterContext() {
		return buildDrawFilterContext;
	}

	/**
	 * The filter of this part; null when it does not restrict the rows.
	 */
	public abstract QFilter buildFilter();

	/**
	 * Both filters, or the one that is not null.
	 */
	public static QFilter joinFilter(QFilter filter1, QFilter filter2) {
		if (filter1 == null) {
			return filter2;
		}
		if (filter2 == null) {
			return filter1;
		}
		return filter1.and(filter2);
	}
}
