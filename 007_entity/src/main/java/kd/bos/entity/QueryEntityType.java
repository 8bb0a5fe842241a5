/*
 * Describes a list query built on one main entity and its joined entities, holding the join,
 * select, condition and plug-in field lists as metadata properties. Each data read goes through
 * the private query method, which asks ORM for rows of entityName after toMainFields drops the
 * main alias prefix from the select and order fields. When duplicate removal is asked for, ORM
 * returns every matching row and the page is cut from the distinct result in memory; the count
 * method works the same way and walks the whole set.
 */
package kd.bos.entity;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.list.JoinEntity;
import kd.bos.entity.list.QueryBuilder;
import kd.bos.entity.mulentities.QSConditionRow;
import kd.bos.entity.mulentities.QueryPlugInField;
import kd.bos.entity.mulentities.QuerySelectField;
import kd.bos.entity.mulentities.QuerySourceJoinRelation;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.script.annotations.KSObject;

/**
 * 查询实体：以一个主实体（及关联实体）为数据源的列表查询。选择字段以实体别名为前缀，
 * 例如主实体别名为bill时，bill.billno为主实体的billno
 */
@KSObject
public class QueryEntityType extends MainEntityType {

	private static final long serialVersionUID = 7418926513267701134L;

	/**
	 * Entity every query is run against; getMainEntityType resolves it from the metadata cache.
	 */
	private String entityName;
	/**
	 * When blank, field strings reach ORM unchanged, as toMainFields then strips nothing.
	 */
	private String entityAlias;
	private String editEntityAliasName;
	private List<JoinEntity> joinEntitys = new ArrayList<>();
	private List<QuerySourceJoinRelation> joinRelations = new ArrayList<>();
	private List<QuerySelectField> selectFields = new ArrayList<>();
	private List<QSConditionRow> whereConditions = new ArrayList<>();
	private List<QueryPlugInField> queryPlugInFields = new ArrayList<>();

	/**
	 * 主实体编码
	 */
	@SimplePropertyAttribute
	public String getEntityName() {
		return entityName;
	}

	public void setEntityName(String entityName) {
		this.entityName = entityName;
	}

	/**
	 * 主实体在查询中的别名
	 */
	@SimplePropertyAttribute
	public String getEntityAlias() {
		return entityAlias;
	}

	public void setEntityAlias(String entityAlias) {
		this.entityAlias = entityAlias;
	}

	/**
	 * 列表中可编辑（打开单据）的实体别名
	 */
	@SimplePropertyAttribute
	public String getEditEntityAliasName() {
		return editEntityAliasName;
	}

	public void setEditEntityAliasName(String editEntityAliasName) {
		this.editEntityAliasName = editEntityAliasName;
	}

	@CollectionPropertyAttribute(name = "JoinEntitys", collectionItemPropertyType = JoinEntity.class)
	public List<JoinEntity> getJoinEntitys() {
		return joinEntitys;
	}

	public void setJoinEntitys(List<JoinEntity> joinEntitys) {
		this.joinEntitys = joinEntitys;
	}

	@CollectionPropertyAttribute(name = "JoinRelations", collectionItemPropertyType = QuerySourceJoinRelation.class)
	public List<QuerySourceJoinRelation> getJoinRelations() {
		return joinRelations;
	}

	public void addQuerySourceJoinRelation(QuerySourceJoinRelation relation) {
		joinRelations.add(relation);
	}

	@CollectionPropertyAttribute(name = "SelectFields", collectionItemPropertyType = QuerySelectField.class)
	public List<QuerySelectField> getSelectFields() {
		return selectFields;
	}

	public void addSelectField(QuerySelectField selectField) {
		selectFields.add(selectField);
	}

	@CollectionPropertyAttribute(name = "WhereConditions", collectionItemPropertyType = QSConditionRow.class)
	public List<QSConditionRow> getWhereConditions() {
		return whereConditions;
	}

	public void addWhereCondition(QSConditionRow conditionRow) {
		whereConditions.add(conditionRow);
	}

	@CollectionPropertyAttribute(name = "QueryPlugInFields", collectionItemPropertyType = QueryPlugInField.class)
	public List<QueryPlugInField> getQueryPlugInFields() {
		return queryPlugInFields;
	}

	public void addQueryPlugInFields(QueryPlugInField queryPlugInField) {
		queryPlugInFields.add(queryPlugInField);
	}

	/**
	 * 主实体的元数据
	 */
	public MainEntityType getMainEntityType() {
		// Returns whatever the cache gives for entityName.
		return EntityMetadataCache.getDataEntityType(entityName);
	}

	/**
	 * 各关联实体的元数据
	 */
	public List<MainEntityType> getAllJoinEntityType() {
		// One type per join, in join order, looked up by each join's entity name.
		List<MainEntityType> types = new ArrayList<>(joinEntitys.size());
		for (JoinEntity joinEntity : joinEntitys) {
			types.add(EntityMetadataCache.getDataEntityType(joinEntity.getEntityName()));
		}
		return types;
	}

	/**
	 * 按查询条件分页取数
	 * 
	 * @param isRemoveDup 是否去除重复行
	 */
	public DataSet getQueryDataSet(QueryBuilder queryBuilder, String selectFields, boolean isRemoveDup) {
		return query(selectFields, queryBuilder.getFilters(), queryBuilder.getOrderBys(), queryBuilder.getStart(),
				queryBuilder.getLimit(), isRemoveDup);
	}

	/**
	 * 按主键条件取数，不分页
	 */
	public DataSet getQueryDataSetByPK(QueryBuilder queryBuilder, List<QFilter> filters, String selectFields,
			boolean isRemoveDup) {
		// The filters given replace the builder's, and start 0 with limit -1 reads all matching
		// rows.
		return query(selectFields, filters.toArray(new QFilter[0]), queryBuilder.getOrderBys(), 0, -1, isRemoveDup);
	}

	/**
	 * 符合查询条件的行数
	 */
	public int getQueryDataCount(QueryBuilder queryBuilder, String selectFields) {
		int count = 0;
		// Counting always removes duplicates and walks every row; for example, five matches where
		// two share all selected values give four. The try block closes the DataSet even if
		// reading fails.
		try (DataSet ds = query(selectFields, queryBuilder.getFilters(), null, 0, -1, true)) {
			while (ds.hasNext()) {
				ds.next();
				count++;
			}
		}
		return count;
	}

	/**
	 * 在主实体上查询：去掉字段的主实体别名前缀，其余（关联实体的）字段按原样交给ORM
	 */
	private DataSet query(String selectFields, QFilter[] filters, String orderBys, int start, int limit,
			boolean isRemoveDup) {
		// Duplicates are removed before the page is taken, so then every row is read.
		DataSet ds = ORM.create().queryDataSet(getClass().getName(), entityName, toMainFields(selectFields), filters,
				toMainFields(orderBys), isRemoveDup ? 0 : start, isRemoveDup ? -1 : limit);
		// Without duplicate removal, ORM has already applied start and limit, so the set is the
		// page.
		if (!isRemoveDup) {
			return ds;
		}
		ds = ds.distinct();
		// A limit of zero or less returns the whole distinct set; start 20 with limit 10 keeps the
		// distinct rows after the first 20, at most ten.
		return limit > 0 ? ds.limit(start, limit) : ds;
	}

	private String toMainFields(String fields) {
		// A null order string stays null, which query passes on for the count.
		if (StringUtils.isBlank(fields) || StringUtils.isBlank(entityAlias)) {
			return fields;
		}
		// The dot keeps alias bill from cutting billno; with it, "bill.billno, j.amount" becomes
		// "billno,j.amount".
		String prefix = entityAlias + ".";
		List<String> result = new ArrayList<>();
		for (String field : fields.split(",")) {
			String f = field.trim();
			// Only a leading prefix is cut, once; a field of another alias is kept whole.
			result.add(f.startsWith(prefix) ? f.substring(prefix.length()) : f);
		}
		return String.join(",", result);
	}
}
