package kd.bos.form.operate.webapi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.datamodel.BasedataItem;
import kd.bos.orm.query.QFilter;

/**
 * The conditions base data values are looked up under, with what they mean for the user: the
 * name of the property searched and the condition of each value, and the conditions all values
 * share (such as the organisation they must be used in).
 */
public class ApiFilter {

	private final List<QFilter> filters = new ArrayList<>();

	private final Map<BasedataItem, String> searchName = new HashMap<>();

	private final Map<BasedataItem, String> filterDesc = new HashMap<>();

	private final List<String> commonfilterDesc = new ArrayList<>();

	public List<QFilter> getFilters() {
		return filters;
	}

	public Map<BasedataItem, String> getSearchName() {
		return searchName;
	}

	public Map<BasedataItem, String> getFilterDesc() {
		return filterDesc;
	}

	public List<String> getCommonfilterDesc() {
		return commonfilterDesc;
	}

	public QFilter[] toArray() {
		return filters.toArray(new QFilter[0]);
	}

	/**
	 * The conditions joined with "and"; null when there is none.
	 */
	public QFilter toQFilter() {
		QFilter result = null;
		for (QFilter filter : filters) {
			if (filter != null) {
				result = result == null ? filter.copy() : result.and(filter);
			}
		}
		return result;
	}
}
