// Stand-in for the platform's QueryBuilder: what a list query asks for (entity, fields, filters, order, page, sums, keys).
package kd.bos.entity.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.datamodel.ListField;
import kd.bos.orm.query.QFilter;

public class QueryBuilder {

	private String entityName;
	private IDataEntityType entityType;
	private DynamicObjectType returnEntityType;
	private String selectFields;
	private QFilter[] filters = new QFilter[0];
	private String orderBys;
	private int start;
	private int limit = -1;
	private List<ListField> sumFields = new ArrayList<>();
	private List<ListField> decimalFields = new ArrayList<>();
	private List<ListField> pkFields = new ArrayList<>();
	private List<ListField> visibleSelectFieldList = new ArrayList<>();
	private String seqField;
	private boolean needResum;
	private boolean mergeRow;
	private boolean selectedAllRows;
	private int maxReturnData;
	private int timeOutSecends = Integer.getInteger("bos.list.query.timeout", 60);

	public QueryBuilder() {
	}

	public QueryBuilder(List<ListField> sumFields, String selectFields, QFilter[] filters, String orderBys, int start,
			int limit, IDataEntityType entityType, List<ListField> visibleSelectFieldList) {
		this.sumFields = sumFields;
		this.selectFields = selectFields;
		this.filters = filters;
		this.orderBys = orderBys;
		this.start = start;
		this.limit = limit;
		this.entityType = entityType;
		this.visibleSelectFieldList = visibleSelectFieldList;
	}

	public String getEntityName() {
		return entityName;
	}

	public void setEntityName(String entityName) {
		this.entityName = entityName;
	}

	public IDataEntityType getEntityType() {
		return entityType;
	}

	public void setEntityType(IDataEntityType entityType) {
		this.entityType = entityType;
	}

	/**
	 * The trimmed type the rows come back in.
	 */
	public DynamicObjectType getReturnEntityType() {
		return returnEntityType;
	}

	public void setReturnEntityType(DynamicObjectType returnEntityType) {
		this.returnEntityType = returnEntityType;
	}

	public String getSelectFields() {
		return selectFields;
	}

	public void setSelectFields(String selectFields) {
		this.selectFields = selectFields;
	}

	public QFilter[] getFilters() {
		return filters;
	}

	public void setFilters(QFilter[] filters) {
		this.filters = filters;
	}

	public String getOrderBys() {
		return orderBys;
	}

	public void setOrderBys(String orderBys) {
		this.orderBys = orderBys;
	}

	public int getStart() {
		return start;
	}

	public void setStart(int start) {
		this.start = start;
	}

	public int getLimit() {
		return limit;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}

	public List<ListField> getSumFields() {
		return sumFields;
	}

	public List<ListField> getDecimalFields() {
		return decimalFields;
	}

	public void setDecimalFields(List<ListField> decimalFields) {
		this.decimalFields = decimalFields;
	}

	public List<ListField> getPkFields() {
		return pkFields;
	}

	public void setPkFields(List<ListField> pkFields) {
		this.pkFields = pkFields;
	}

	public List<ListField> getVisibleSelectFieldList() {
		return visibleSelectFieldList;
	}

	public String getSeqField() {
		return seqField;
	}

	public void setSeqField(String seqField) {
		this.seqField = seqField;
	}

	/**
	 * Whether sums are computed again over the fetched rows.
	 */
	public boolean isNeedResum() {
		return needResum;
	}

	public void setNeedResum(boolean needResum) {
		this.needResum = needResum;
	}

	public boolean isMergeRow() {
		return mergeRow;
	}

	public void setMergeRow(boolean mergeRow) {
		this.mergeRow = mergeRow;
	}

	public boolean isSelectedAllRows() {
		return selectedAllRows;
	}

	public void setSelectedAllRows(boolean selectedAllRows) {
		this.selectedAllRows = selectedAllRows;
	}

	public int getMaxReturnData() {
		return maxReturnData;
	}

	public void setMaxReturnData(int maxReturnData) {
		this.maxReturnData = maxReturnData;
	}

	/**
	 * Query timeout in seconds (setting bos.list.query.timeout, 60 by default).
	 */
	public int getTimeOutSecends() {
		return timeOutSecends;
	}
}
