package kd.bos.entity.datamodel;

import java.util.List;
import java.util.Map;

import kd.bos.entity.EntityType;
import kd.bos.entity.filter.FilterParameter;
import kd.bos.entity.list.IListDataProvider;

/**
 * The model of a list: the entity it lists and the provider its rows come from.
 */
public interface IListModel {

	EntityType getDataEntityType();

	IListDataProvider getProvider();

	/** The provider the rows come from; null lets the model create its own. */
	void setProvider(IListDataProvider provider);

	void setListFields(List<ListField> listFields);

	void setPageId(String pageId);

	/** The conditions and order the rows are queried with. */
	void setFilterParameter(FilterParameter parameter);

	/**
	 * The rows from the given one, at most limit of them, formatted for the list's client: rowcount,
	 * rows, datacount, dataindex and postcols.
	 */
	Map<String, Object> getData(int start, int limit);

	/**
	 * The rows from the given one, at most limit of them, for analysis.
	 */
	Map<String, Object> getQingData(int start, int limit);
}
