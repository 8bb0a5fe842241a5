/*
 * Serves one list form: the form sets its entity, fields, filters, order and row cap, and hands
 * over a query builder that every query here reads. getData loads one page through a query engine
 * and keeps that engine's QueryResult, which getQueryResult returns until the next load. The
 * counts and the column sums skip the engine and query the builder's entity and filters straight
 * through ORM, so paging plays no part in them. setQueryBuilder must come before getData, any
 * count or getSummaryResults, because each of them reads the builder.
 */
package kd.bos.mvc.list;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityType;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.list.IListDataProvider;
import kd.bos.entity.list.IQuery;
import kd.bos.entity.list.QueryBuilder;
import kd.bos.entity.list.QueryResult;
import kd.bos.entity.list.SummaryResult;
import kd.bos.entity.list.option.ListUserOption;
import kd.bos.list.query.PageRowCacheUtils;
import kd.bos.list.query.QueryFactory;
import kd.bos.list.query.impl.SqlQuery;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

/**
 * 列表数据提供者：按查询构造器（实体、字段、过滤条件、排序、分页）从数据库查询列表的一页数据，并给出总行数和合计
 */
public class ListDataProvider implements IListDataProvider {

	/**
	 * Gives count its primary key name, and gives a plug-in's own provider the entity its rows are
	 * returned as.
	 */
	private EntityType entityType;
	private List<ListField> listFields = new ArrayList<>();
	private List<ListField> pkFields = new ArrayList<>();
	private List<ListField> keyFields = new ArrayList<>();
	private List<ListField> visibleSelectFieldList = new ArrayList<>();
	private List<QFilter> qFilters = new ArrayList<>();
	private String orderByExpr;
	private boolean defaultOrder = true;
	private boolean customListDataProvider;
	private ListUserOption listUserOption;
	/**
	 * isExceedMaxCount compares the full row count to this cap: 100001 rows gives true, exactly
	 * 100000 gives false.
	 */
	private int maxReturnData = 100000;
	private boolean needResum;
	private boolean selectedAllRows;
	private boolean forceSqlQuery;
	private QueryBuilder queryBuilder;
	/**
	 * Starts as an empty result, so getQueryResult returns a non-null value even before any page
	 * is loaded.
	 */
	private QueryResult queryResult = new QueryResult();

	public ListDataProvider() {
	}

	/**
	 * The three lists are kept as passed, so later changes the caller makes to them show here.
	 */
	public ListDataProvider(EntityType entityType, List<ListField> listFields, List<ListField> pkFields,
			List<ListField> keyFields) {
		this.entityType = entityType;
		this.listFields = listFields;
		this.pkFields = pkFields;
		this.keyFields = keyFields;
	}

	/**
	 * Loads the page the builder asks for through the list query engine, which also counts the
	 * rows of the whole query; an export reads its rows straight from the database. A page is read
	 * afresh: the rows an earlier query of the page cached are dropped first. The builder of a
	 * plug-in's own provider registers no properties of its fields, which it selects by their
	 * names: its rows come back as objects of the listed entity, which has them.
	 */
	@Override
	public DynamicObjectCollection getData(int start, int limit) {
		PageRowCacheUtils.clearPageRowcache(PageRowCacheUtils.getPageId());
		IQuery query = forceSqlQuery ? new SqlQuery() : QueryFactory.createQuery();
		QueryBuilder builder = getQueryBuilder();
		// Start and limit are written into the shared builder, so it keeps the last page's range
		// after the call.
		builder.setStart(start);
		builder.setLimit(limit);
		// The return type is replaced only for a plug-in's own provider, and only when that type
		// has no properties.
		if (customListDataProvider && builder.getReturnEntityType().getProperties().isEmpty()) {
			builder.setReturnEntityType(entityType);
		}
		DynamicObjectCollection rows = query.getData(builder);
		// Replaces the result of any earlier page, so it always describes the latest load.
		queryResult = query.getQueryResult();
		return rows;
	}

	private int count() {
		QueryBuilder builder = getQueryBuilder();
		// An entity with no primary key is counted by "id".
		String pkName = entityType.getPrimaryKey() == null ? "id" : entityType.getPrimaryKey().getName();
		// The count covers every row that matches the builder's filters, whatever page was loaded.
		return ORM.create().count(builder.getEntityName(), builder.getEntityName(), pkName, builder.getFilters());
	}

	/** Sums every summed field over all rows of the query. */
	@Override
	public List<SummaryResult> getSummaryResults() {
		QueryBuilder builder = getQueryBuilder();
		List<SummaryResult> results = new ArrayList<>();
		// With no summed fields, an empty list is returned without querying.
		if (builder.getSumFields() == null || builder.getSumFields().isEmpty()) {
			return results;
		}
		List<String> fields = new ArrayList<>();
		for (ListField field : builder.getSumFields()) {
			fields.add(field.getFieldName());
			// Each summed field gets its result in the same position as its name in fields,
			// starting from zero, so column i of a row adds into result i.
			results.add(new SummaryResult(field.getFieldName(), BigDecimal.ZERO, 0));
		}
		// The fields are selected in list order, and try-with-resources closes the data set even
		// when a conversion throws.
		try (DataSet ds = ORM.create().queryDataSet(getClass().getName(), builder.getEntityName(),
				String.join(",", fields), builder.getFilters())) {
			for (Row row : ds) {
				for (int i = 0; i < fields.size(); i++) {
					Object value = row.get(i);
					// Null cells are skipped, so they add nothing to the sum.
					if (value != null) {
						// Each value goes through its text form: an Integer 3 adds 3, and a Double
						// 0.1 adds exactly 0.1. Text that is not a number throws
						// NumberFormatException.
						results.get(i).addResult(new BigDecimal(value.toString()));
					}
				}
			}
		}
		return results;
	}

	@Override
	public QueryResult getQueryResult() {
		return queryResult;
	}

	/**
	 * Both this count and getBillDataCount run the same fresh database count on each call.
	 */
	@Override
	public int getRealCount() {
		return count();
	}

	@Override
	public int getBillDataCount() {
		return count();
	}

	/**
	 * Each call runs a new count rather than reusing an earlier one.
	 */
	@Override
	public boolean isExceedMaxCount() {
		return count() > maxReturnData;
	}

	/**
	 * Null until setQueryBuilder is called.
	 */
	public QueryBuilder getQueryBuilder() {
		return queryBuilder;
	}

	@Override
	public void setQueryBuilder(QueryBuilder queryBuilder) {
		this.queryBuilder = queryBuilder;
	}

	@Override
	public EntityType getEntityType() {
		return entityType;
	}

	@Override
	public void setEntityType(EntityType entityType) {
		this.entityType = entityType;
	}

	@Override
	public List<ListField> getListFields() {
		return listFields;
	}

	@Override
	public void setListFields(List<ListField> listFields) {
		this.listFields = listFields;
	}

	@Override
	public List<ListField> getPKFields() {
		return pkFields;
	}

	@Override
	public void setPKFields(List<ListField> pkFields) {
		this.pkFields = pkFields;
	}

	@Override
	public List<ListField> getKeyFields() {
		return keyFields;
	}

	@Override
	public void setKeyFields(List<ListField> keyFields) {
		this.keyFields = keyFields;
	}

	@Override
	public List<ListField> getVisibleSelectFieldList() {
		return visibleSelectFieldList;
	}

	@Override
	public void setVisibleSelectFieldList(List<ListField> fields) {
		this.visibleSelectFieldList = fields;
	}

	@Override
	public List<QFilter> getQFilters() {
		return qFilters;
	}

	@Override
	public void addQFilters(QFilter filter) {
		qFilters.add(filter);
	}

	@Override
	public String getOrderByExpr() {
		return orderByExpr;
	}

	@Override
	public void setOrderByExpr(String orderByExpr) {
		this.orderByExpr = orderByExpr;
	}

	@Override
	public void setDefaultOrder(boolean defaultOrder) {
		this.defaultOrder = defaultOrder;
	}

	@Override
	public void setCustomListDataProvider(boolean customListDataProvider) {
		this.customListDataProvider = customListDataProvider;
	}

	@Override
	public ListUserOption getListUserOption() {
		return listUserOption;
	}

	@Override
	public void setListUserOption(ListUserOption listUserOption) {
		this.listUserOption = listUserOption;
	}

	@Override
	public int getMaxReturnData() {
		return maxReturnData;
	}

	@Override
	public void setMaxReturnData(int maxReturnData) {
		this.maxReturnData = maxReturnData;
	}

	@Override
	public boolean isNeedResum() {
		return needResum;
	}

	public void setNeedResum(boolean needResum) {
		this.needResum = needResum;
	}

	public void setSelectedAllRows(boolean selectedAllRows) {
		this.selectedAllRows = selectedAllRows;
	}

	@Override
	public void setForceSqlQuery(boolean forceSqlQuery) {
		this.forceSqlQuery = forceSqlQuery;
	}
}
