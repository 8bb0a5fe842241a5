package kd.bos.filter;

import kd.bos.list.ListShowParameter;

/**
 * A class a base data entity names to restrict the data its F7 lists: it adds its conditions to
 * the list's filter.
 */
public interface ICustomController {

	void setCustomQFilters(ListShowParameter listShowParameter);
}
