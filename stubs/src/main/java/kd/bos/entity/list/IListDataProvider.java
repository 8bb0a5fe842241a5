// Stand-in for the platform's IListDataProvider: the source a list loads its rows from, with the fields, filters, order and limits of its query.
package kd.bos.entity.list;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityType;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.list.option.ListUserOption;
import kd.bos.orm.query.QFilter;

public interface IListDataProvider {

	EntityType getEntityType();

	void setEntityType(EntityType entityType);

	List<ListField> getListFields();

	void setListFields(List<ListField> listFields);

	List<ListField> getPKFields();

	void setPKFields(List<ListField> pkFields);

	List<ListField> getKeyFields();

	void setKeyFields(List<ListField> keyFields);

	List<ListField> getVisibleSelectFieldList();

	void setVisibleSelectFieldList(List<ListField> fields);

	/**
	 * The conditions of the query; the list can be added to.
	 */
	List<QFilter> getQFilters();

	/** Adds a condition to the query. */
	void addQFilters(QFilter filter);

	String getOrderByExpr();

	void setOrderByExpr(String orderByExpr);

	void setDefaultOrder(boolean defaultOrder);

	void setCustomListDataProvider(boolean customListDataProvider);

	ListUserOption getListUserOption();

	void setListUserOption(ListUserOption listUserOption);

	int getMaxReturnData();

	void setMaxReturnData(int maxReturnData);

	boolean isNeedResum();

	void setForceSqlQuery(boolean forceSqlQuery);

	void setQueryBuilder(QueryBuilder queryBuilder);

	/**
	 * The rows of the query from start, at most limit of them.
	 */
	DynamicObjectCollection getData(int start, int limit);

	int getRealCount();

	int getBillDataCount();

	boolean isExceedMaxCount();

	/**
	 * The page last loaded, with the counts and number formats of the whole query.
	 */
	QueryResult getQueryResult();

	/** The totals of the summed fields over every row of the query. */
	List<SummaryResult> getSummaryResults();
}
