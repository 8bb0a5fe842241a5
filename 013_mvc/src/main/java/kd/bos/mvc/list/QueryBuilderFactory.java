/*
 * Builds an ORM QueryBuilder for a list view from a list data provider's columns, filters, paging
 * and sort settings. The static createQueryBuilder copies the provider's settings into a new
 * factory, and the instance createQueryBuilder then resolves each list field against the entity
 * metadata. Depending on isRegisterProperty, it either registers a matching property on a
 * synthetic "QueryObject" return type or just checks that the field exists and has an alias. Along
 * the way it collects the select, primary-key, summary, decimal and sort lists, builds the ORDER
 * BY text, and hands everything to the QueryBuilder. Registering binds the created properties back
 * onto the shared ListField objects through setFieldProp and setSrcFieldProp.
 */
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IComplexProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.IJoinProperty;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityItemTypes;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntityTypeUtil;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.QueryEntityType;
import kd.bos.entity.datamodel.DynamicTextListField;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.datamodel.VoucherNoListField;
import kd.bos.entity.filter.FilterField;
import kd.bos.entity.filter.SortType;
import kd.bos.entity.list.IListDataProvider;
import kd.bos.entity.list.JoinProperty;
import kd.bos.entity.list.QueryBuilder;
import kd.bos.entity.list.option.ListUserOption;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.FlexProp;
import kd.bos.entity.property.ItemClassProp;
import kd.bos.entity.property.ItemClassTypeProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.SubEntryProp;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;

/**
 * 查询构造工厂。
 */
public class QueryBuilderFactory {

    // 是否使用默认排序
    private boolean isDefaultOrder;

    public boolean isDefaultOrder() {
        return isDefaultOrder;
    }

    public void setDefaultOrder(boolean isDefaultOrder) {
        this.isDefaultOrder = isDefaultOrder;
    }

    /**
     * Columns in their original order; sortByList uses each field's index here to restore the
     * display order of the visible select list.
     */
    private List<ListField> listFields = new ArrayList<>();

    public List<ListField> getListFields() {
        return listFields;
    }

    /**
     * Primary-key columns. The first entry's field name decides which registered simple property
     * is flagged as primary key, and a size above one or two adds entry and sub-entry seq sorting
     * in buildDefaultOrderBy.
     */
    private List<ListField> pkFields = new ArrayList<>();

    public List<ListField> getPKFields() {
        return pkFields;
    }

    public void setPKFields(List<ListField> pkFields) {
        this.pkFields = pkFields;
    }

    // 组合键
    private List<ListField> keyFields = new ArrayList<>();
    /**
     * Entity type cut down to the selected column keys; property lookups and validity checks run
     * against it, while fullEntityType is kept for order-by parsing and default ordering.
     */
    private EntityType entityType;

    public final List<ListField> getKeyFields() {
        return keyFields;
    }

    public void setKeyFields(List<ListField> keyFields) {
        this.keyFields = keyFields;
    }

    public EntityType getEntityType() {
        return entityType;
    }

    /**
     * Filters passed to the QueryBuilder twice: once through its constructor and once through
     * setFilters in buildQueryBuilder.
     */
    private List<QFilter> qFilters = new ArrayList<>();
    /**
     * May stay null; buildQueryBuilder then replaces it with a new ListUserOption before reading
     * the merge-row flag.
     */
    private ListUserOption listUserOption;
    /**
     * Package-private flag, copied unchanged onto the QueryBuilder by buildQueryBuilder.
     */
    boolean isNeedResum;
    /** 用户指定的排序字段 */
    private String orderByExpr;
    /** 最大返回数据 */
    private int maxReturnData;
    /** 起始位置 */
    private int start;
    /** 查询条数 */
    private int limit;
    /** 是否全选所有行 */
    private boolean isSelectedAllRowsFlag;
    // 是否由此工厂负责注册列表属性，自定义数据源时为false
    private boolean isRegisterProperty;
    // 完整的EntityType，未裁剪为子实体类型
    private EntityType fullEntityType;

    public void setQFilters(List<QFilter> qFilters) {
        this.qFilters = qFilters;
    }

    public List<QFilter> getQFilters() {
        return qFilters;
    }

    public void setListUserOption(ListUserOption listUserOption) {
        this.listUserOption = listUserOption;
    }

    protected void setNeedResum(boolean isNeedResum) {
        this.isNeedResum = isNeedResum;
    }

    public String getOrderByExpr() {
        return orderByExpr;
    }

    public void setOrderByExpr(String orderByExpr) {
        this.orderByExpr = orderByExpr;
    }

    public int getMaxReturnData() {
        return maxReturnData;
    }

    public void setMaxReturnData(int maxReturnData) {
        this.maxReturnData = maxReturnData;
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

    public boolean isSelectedAllRows() {
        return isSelectedAllRowsFlag;
    }

    public void setSelectedAllRows(boolean isSelectedAllRows) {
        this.isSelectedAllRowsFlag = isSelectedAllRows;
    }

    /**
     * Collects the column keys into a set and, unless the type is a QueryEntityType, trims the
     * entity type to those keys with getSubEntityType; a QueryEntityType is kept whole. The
     * untrimmed type is always kept in fullEntityType.
     */
    public QueryBuilderFactory(List<ListField> listFields, EntityType entityType, boolean isRegisterProperty) {
        this.listFields = listFields;
        Set<String> selectFields = new HashSet<String>(16);
        for (ListField listField : listFields) {
            selectFields.add(listField.getListFieldKey());
        }
        for (ListField listField : getKeyFields()) {
            selectFields.add(listField.getListFieldKey());
        }
        for (ListField listField : getKeyFields()) {
            selectFields.add(listField.getListFieldKey());
        }
        fullEntityType = entityType;
        if (!(entityType instanceof QueryEntityType)) {
            this.entityType = entityType.getSubEntityType(selectFields);
        }
        else {
            this.entityType = entityType;
        }
        this.isRegisterProperty = isRegisterProperty;
    }

    /**
     * Convenience overload: selects only the page rows and keeps default ordering on.
     */
    public static QueryBuilder createQueryBuilder(IListDataProvider provider, int start, int limit, boolean isCustomListDataProvider) {
        return createQueryBuilder(provider, start, limit, isCustomListDataProvider, false, true);
    }
    
    public static QueryBuilder createQueryBuilder(IListDataProvider provider, int start, int limit, boolean isCustomListDataProvider, boolean isSelectedAllRows) {
    	return createQueryBuilder(provider, start, limit, isCustomListDataProvider, isSelectedAllRows, true);
    }

    /**
     * Only path that fills every setting before building. Because the constructor runs before
     * setKeyFields and setPKFields, the trimmed entity type depends on the list field keys; the
     * provider then receives the visible column list computed during the build.
     */
    public static QueryBuilder createQueryBuilder(IListDataProvider provider, int start, int limit, boolean isCustomListDataProvider, boolean isSelectedAllRows, boolean isDefaultOrder) {
        QueryBuilderFactory queryBuilderFactory = new QueryBuilderFactory(provider.getListFields(), provider.getEntityType(),
                !isCustomListDataProvider);
        queryBuilderFactory.setKeyFields(provider.getKeyFields());
        queryBuilderFactory.setPKFields(provider.getPKFields());
        queryBuilderFactory.setQFilters(provider.getQFilters());
        queryBuilderFactory.setStart(start);
        queryBuilderFactory.setLimit(limit);
        queryBuilderFactory.setMaxReturnData(provider.getMaxReturnData());
        queryBuilderFactory.setNeedResum(provider.isNeedResum());
        queryBuilderFactory.setListUserOption(provider.getListUserOption());
        queryBuilderFactory.setOrderByExpr(provider.getOrderByExpr());
        queryBuilderFactory.setSelectedAllRows(isSelectedAllRows);
        queryBuilderFactory.setDefaultOrder(isDefaultOrder);
        QueryBuilder queryBuilder = queryBuilderFactory.createQueryBuilder();
        provider.setVisibleSelectFieldList(queryBuilder.getVisibleSelectFieldList());
        return queryBuilder;
    }

    /**
     * Steps run in a fixed order: regular columns first, then primary keys, then hidden columns,
     * then ordering. Hidden columns are selected only when a visible column from the same entity
     * put that entity into entityNames, so they must come after the first pass. The synthetic dt
     * type collects registered properties and becomes the return entity type.
     */
    public QueryBuilder createQueryBuilder() {

        List<String> selectFields = new ArrayList<>();
        List<String> sortFields = new ArrayList<>();
        // 实际可见的字段
        List<ListField> visibleSelectFieldList = new ArrayList<>();
        List<ListField> summaryFields = new ArrayList<>();
        List<ListField> myPKFields = new ArrayList<>();
        List<ListField> decimalFields = new ArrayList<>();
        List<ListField> selectFieldList = new ArrayList<>();
        List<ListField> sortFieldList = new ArrayList<>();
        Set<String> entityNames = new HashSet<>();

        DynamicObjectType dt = new MainEntityType();
        dt.setName("QueryObject");
        String seqField = null;
        // Drops hidden dynamic-text columns before expansion and places visible ones straight into
        // the visible list.
        List<ListField> mixedSelectFieldList = splitListFields(visibleSelectFieldList);
        List<ListField> expandListFields = EntityTypeUtil.expandListFields(mixedSelectFieldList);

        for (ListField listField : expandListFields) {
            // Reads as (primary key and not selecting all rows) or voucher-number field. Primary
            // keys are skipped here because buildSelectPKFields adds them afterwards;
            // voucher-number fields are never selected but still count as visible.
            if (pkFields.contains(listField) && !isSelectedAllRowsFlag || listField instanceof VoucherNoListField) {
                if (listField instanceof VoucherNoListField)// VoucherNoListField类型设置为可见
                {
                    visibleSelectFieldList.add(listField);
                }
                continue;
            }
            // Sequence columns are not selected from the database; only their name is recorded as
            // the seq field, and they always count as visible.
            if (listField.isSeq()) {
                if (isRegisterProperty) {
                    seqField = registerProperty(dt, listField);
                }
                else {
                    seqField = listField.getFieldName();
                }
                visibleSelectFieldList.add(listField);
            }
            else {
                // Guards against duplicates that expandListFields may produce. Hidden fields are
                // remembered here but only registered in the second pass.
                if (!selectFieldList.contains(listField)) {
                    selectFieldList.add(listField);
                    if (listField.isVisible()) {
                        registerListField(selectFields, sortFields, visibleSelectFieldList, summaryFields, decimalFields, sortFieldList,
                                entityNames, dt, listField);
                    }
                }
            }
        }
        // Runs after the visible pass, so primary keys come after the visible columns in
        // selectFields and are always added to the visible list.
        buildSelectPKFields(selectFields, visibleSelectFieldList, myPKFields, dt);
        for (ListField listField : selectFieldList) {
            if (listField.isSeq() || listField.isVisible()) {
                continue;
            }
            // A hidden column from an entity with no selected visible column is left out, so the
            // query does not pull in an entry just for hidden data.
            if (entityNames.contains(listField.getEntityName())) {
                registerListField(selectFields, sortFields, visibleSelectFieldList, summaryFields, decimalFields, sortFieldList, entityNames,
                        dt, listField);
            }
        }
        // 自然排序字段
        String orderBy = buildOrderBy(selectFields, sortFields, sortFieldList, entityNames);
        // Expansion and primary-key insertion disturb the order, so it is reset to the user's
        // column order before the QueryBuilder copies the list.
        sortByList(visibleSelectFieldList);
        QueryBuilder queryBuilder = new QueryBuilder(summaryFields, String.join(",", selectFields), qFilters.toArray(new QFilter[0]), orderBy,
                start, limit, entityType, visibleSelectFieldList);
        // Sets the remaining options that the QueryBuilder constructor does not take.
        buildQueryBuilder(queryBuilder, myPKFields, decimalFields, dt, seqField);
        return queryBuilder;
    }

    /**
     * Fields found in listFields keep their relative position; fields not found there (for example
     * expanded sub-columns) move to the end. List.sort is stable, so those keep their order among
     * themselves. Example: listFields [a,b] and visible [x,b,a] gives [a,b,x].
     */
    private void sortByList(List<ListField> visibleSelectFieldList) {
        visibleSelectFieldList.sort((a, b) -> {
            // 根据listFields中原始列表进行排序
            int first = listFields.indexOf(a);
            int second = listFields.indexOf(b);
            if (first == -1) {
                return second == -1 ? 0 : 1;
            }
            if (second == -1) {
                return -1;
            }
            return first - second;
        });
    }

    /**
     * Returns the columns to expand while filling visibleSelectFieldList as a side effect; every
     * column type other than dynamic text is passed through whatever its visibility.
     */
    private List<ListField> splitListFields(List<ListField> visibleSelectFieldList) {
        List<ListField> selectFieldList = new ArrayList<>();
        for (ListField listField : listFields) {
            if (listField instanceof DynamicTextListField) {
                // 动态多文本类型特殊处理，只查询其可见列
                if (listField.isVisible()) {
                    selectFieldList.add(listField);
                    visibleSelectFieldList.add(listField);
                }
            }
            else {
                selectFieldList.add(listField);
            }
        }
        return selectFieldList;
    }

    /**
     * The field is added to the visible list even if it cannot be resolved; only a resolved name
     * feeds the select list, entity set, summary, sort and decimal lists.
     */
    private void registerListField(List<String> selectFields, List<String> sortFields, List<ListField> visibleSelectFieldList,
            List<ListField> summaryFields, List<ListField> decimalFields, List<ListField> sortFieldList, Set<String> entityNames,
            DynamicObjectType dt, ListField listField) {
        String fieldName = getFieldName(dt, listField);
        if (!visibleSelectFieldList.contains(listField))
        {
            visibleSelectFieldList.add(listField);
        }
        if (fieldName != null) {
            if (!selectFields.contains(fieldName))
            {
                selectFields.add(fieldName);
            }
            if (StringUtils.isNotEmpty(listField.getEntityName()))
            {
                entityNames.add(listField.getEntityName());
            }
            // 加密字段不参与汇总
            if (listField.getSummary() == 1 && !summaryFields.contains(listField)) {
                // Summary is kept for any non-simple property and for simple properties only when
                // they are not encrypted.
                if ((!(listField.getSrcFieldProp() instanceof ISimpleProperty)) || (!((ISimpleProperty)listField.getSrcFieldProp()).isEncrypt()))
                {
                    summaryFields.add(listField);
                }
            }
            // 初始化排序字段即FilterField
            FilterField filterField = collectSortFieldList(sortFields, sortFieldList, listField, fieldName);
            // Decimal columns are tracked so the QueryBuilder receives them through
            // setDecimalFields; the FilterField returned by the sort step is reused to avoid a
            // second lookup.
            if ((filterField != null) && (filterField.getFieldProp() instanceof DecimalProp) && (!decimalFields.contains(listField))) {
                decimalFields.add(listField);
            }
        }
    }
    
    /**
     * A column becomes a sort candidate only if a FilterField can be built for it, its property
     * alias is set, and it has a sort type other than NotOrder. The FilterField is returned
     * whether or not it was added.
     */
    private FilterField collectSortFieldList(List<String> sortFields, List<ListField> sortFieldList,
                                             ListField listField, String fieldName) {
        FilterField filterField = FilterField.create((MainEntityType) getEntityType(), listField.getListFieldKey());
        if (filterField != null && !filterField.isFieldPropAliasEmpty()
                && listField.getSortType() != null && listField.getSortType() != SortType.NotOrder) {
            if (!sortFields.contains(fieldName)) {
                sortFieldList.add(listField);
            }
        }
        return filterField;
    }

    /**
     * Turns sort candidates into "fieldName SortTypeName" terms, keeping only those whose entity
     * is queried and whose property name made it into the select list, then applies the user and
     * default ordering rules.
     */
    private String buildOrderBy(List<String> selectFields, List<String> sortFields, List<ListField> sortFieldList, Set<String> entityNames) {
        for (ListField listField : sortFieldList) {
            if (entityNames.contains(listField.getEntityName()) && selectFields.contains(getPropName(listField))) {
                sortFields.add(String.format("%s %s", listField.getFieldName(), listField.getSortType().name()));
            }
        }
        return buildOrderBy(sortFields, entityNames);
    }

    /**
     * Resolves the property again and derives its ORM name so it can be compared with the entries
     * already in selectFields.
     */
    private String getPropName(ListField listField) {
        IDataEntityProperty srcFieldProp = getSrcFieldProp(listField);
        return getPropName(listField, srcFieldProp);
    }

    /**
     * Asks EntityTypeUtil which primary-key fields are valid for the visible columns, then adds
     * each resolvable one to the visible list, the PK list and the select list, skipping
     * duplicates in each.
     */
    private void buildSelectPKFields(List<String> selectFields, List<ListField> selectFieldList, List<ListField> myPKFields, DynamicObjectType dt) {
        List<ListField> validPkFields = EntityTypeUtil.getValidPkFields(getEntityType(), selectFieldList);
        for (ListField listField : validPkFields) {
            String fieldName = getFieldName(dt, listField);
            if (fieldName != null) {
                if (!selectFieldList.contains(listField))
                {
                    selectFieldList.add(listField);// pk字段永远是可见的
                }
                if (!myPKFields.contains(listField))
                {
                    myPKFields.add(listField);
                }
                if (!selectFields.contains(fieldName))
                {
                    selectFields.add(fieldName);
                }
            }
        }
    }

    /**
     * With registration on, the name comes from registering into dt and may be an ORM path.
     * Without registration, dt is left untouched and the raw field name is returned only when
     * isNotValidField accepts the looked-up property; otherwise the result is null.
     */
    private String getFieldName(DynamicObjectType dt, ListField listField) {
        String fieldName = null;
        if (isRegisterProperty) {
            fieldName = registerProperty(dt, listField);
        }
        else {
            IDataEntityProperty srcFieldProp = getSelectProp(entityType, listField.getFieldName());
            if (!isNotValidField(listField, srcFieldProp))
            {
                fieldName = listField.getFieldName();
            }
        }
        return fieldName;
    }

    /**
     * The trimmed type's name becomes the entity name, while the full type is given to
     * setEntityType; dt, holding all registered properties, is the return type.
     */
    private void buildQueryBuilder(QueryBuilder queryBuilder, List<ListField> myPKFields, List<ListField> decimalFields, DynamicObjectType dt,
            String seqField) {
        queryBuilder.setNeedResum(isNeedResum);
        queryBuilder.setDecimalFields(decimalFields);
        queryBuilder.setEntityName(entityType.getName());
        queryBuilder.setEntityType(fullEntityType);
        queryBuilder.setPkFields(myPKFields);
        queryBuilder.setSeqField(seqField);
        queryBuilder.setReturnEntityType(dt);
        queryBuilder.setFilters(qFilters.toArray(new QFilter[] {}));
        if (listUserOption == null)
        {
            listUserOption = new ListUserOption();
        }
        queryBuilder.setMergeRow(listUserOption.isMergeRow());
        queryBuilder.setMaxReturnData(maxReturnData);
        queryBuilder.setSelectedAllRows(this.isSelectedAllRowsFlag);
    }

    /**
     * Precedence: a non-blank user expression wins, then default ordering, then the bill fallback.
     * If every term of the user expression is rejected, the column-derived order is kept.
     */
    private String buildOrderBy(List<String> sortFields, Set<String> entityNames) {
        String orderBy = String.join(",", sortFields);
        // 组织排序字段，用户未指定则默认排序
        if (StringUtils.isNotBlank(orderByExpr)) {
            // Each comma-separated term is kept whole with its direction; only its field key, the
            // text before the first space, is validated. Example: "billno desc,amount" checks
            // "billno" and "amount" and keeps both terms unchanged if they are valid.
            String[] splits = orderByExpr.split(",");
            List<String> validOrderByList = new ArrayList<>();
            for (String orderField : splits) {
                // Terms are resolved against the full entity type because the user may sort on a
                // field that the trimmed type does not contain.
                FilterField filterField = FilterField.create((MainEntityType) fullEntityType, orderField.split(" ")[0].trim());
                if (null != filterField && !filterField.isFieldPropAliasEmpty()
                        && entityNames.contains(filterField.getSrcFieldProp().getParent().getName()))
                {
                    validOrderByList.add(orderField);
                }
                else if (null != filterField && !filterField.isFieldPropAliasEmpty() && (getEntityType() instanceof QueryEntityType)) {
                    List<MainEntityType> queryEntityType = ((QueryEntityType) getEntityType()).getAllJoinEntityType();
                    if (Objects.nonNull(queryEntityType)

                            && queryEntityType.contains(filterField.getSrcFieldProp().getParent()))
                    {
                        validOrderByList.add(orderField);
                    }
                }
            }
            // Only accepted terms replace the column-derived order.
            if (!validOrderByList.isEmpty())
            {
                orderBy = String.join(",", validOrderByList);
            }
        }
        else if (StringUtils.isBlank(orderBy) && isDefaultOrder && !(getEntityType() instanceof QueryEntityType)) {
            // 默认排序
            orderBy = buildDefaultOrderBy(entityNames);
        }
        else if(StringUtils.isBlank(orderBy) && !isDefaultOrder && getEntityType() instanceof BillEntityType 
        		&& !(getEntityType() instanceof BasedataEntityType) && getPKFields().size() > 1) {
        	// With default ordering off and nothing else to sort by, a non-basedata bill with
        	// entry-level primary keys falls back to newest-first by id.
        	orderBy = "id desc";
        }
        return orderBy;
    }

    /**
     * First picks a header sort: the number property for basedata, primary key descending for a
     * bill with a bill-number field, otherwise the primary key name ascending. It then appends
     * entry seq and sub-entry seq terms based on the second and third primary-key fields.
     */
    private String buildDefaultOrderBy(Set<String> entityNames) {
        String orderBy = "";
        if (fullEntityType instanceof BasedataEntityType) {
            BasedataEntityType basedataEntityType = (BasedataEntityType) fullEntityType;
            orderBy = String.format("%s", basedataEntityType.getNumberProperty());
        }
        else if (fullEntityType instanceof BillEntityType && StringUtils.isNotEmpty(((BillEntityType) fullEntityType).getBillNo())) {
            BillEntityType billEntityType = (BillEntityType) fullEntityType;
            orderBy = String.format("%s desc", billEntityType.getPrimaryKey().getName());
        }
        // Also covers a basedata type whose number property formats as empty.
        if (StringUtils.isEmpty(orderBy)) {
            orderBy = fullEntityType.getPrimaryKey().getName();
        }
        // 增加单据行第二级排序
        if (this.getPKFields().size() > 1 && StringUtils.isNotBlank(orderBy)) {
            // The entry name is the first dotted segment of the second primary-key field. Example:
            // pk fields "id" and "entryentity.id" on a bill with a bill number give "id
            // desc,entryentity.seq", provided the entry has an alias and is queried.
            String entryEntityName = this.getPKFields().get(1).getFieldName().split("\\.")[0];
            IDataEntityProperty findProperty = fullEntityType.findProperty(entryEntityName);
            if (findProperty instanceof EntryProp
                    && StringUtils.isNotEmpty(((EntryProp) findProperty).getItemType().getAlias())
                    && entityNames.contains(entryEntityName))
            {
                orderBy = orderBy + "," + entryEntityName + ".seq";
            }
        }
        // 增加单据二级行第三级排序
        if (this.getPKFields().size() > 2 && StringUtils.isNotBlank(orderBy)) {
            // The third primary-key field is expected to have at least two dotted segments, entry
            // and sub-entry. The queried check tests the parent entry name, not the sub-entry
            // name.
            String entryEntityName = this.getPKFields().get(1).getFieldName().split("\\.")[0];
            String subEntryEntityName = this.getPKFields().get(2).getFieldName().split("\\.")[1];
            IDataEntityProperty findProperty = fullEntityType.findProperty(subEntryEntityName);
            if (findProperty instanceof EntryProp
                    && StringUtils.isNotEmpty(((EntryProp) findProperty).getItemType().getAlias())
                    && entityNames.contains(entryEntityName))
            {
                // Continuing the example, a third pk field "entryentity.subentryentity.id" gives
                // "id desc,entryentity.seq,entryentity.subentryentity.seq".
                orderBy = orderBy + "," + entryEntityName + "." + subEntryEntityName + ".seq";
            }
        }
        return orderBy;
    }

    /**
     * Resolves a possibly dotted key to a property. Entries and sub-entries are walked segment by
     * segment, join properties are resolved inside their complex type, and any miss falls back to
     * looking up the whole key as one name.
     */
    private IDataEntityProperty getSelectProp(EntityType dt, String key) {
        IDataEntityProperty prop;
        String[] keys = key.split("\\.");
        if (keys.length > 1) {
            prop = dt.findProperty(keys[0]);
            // 子实体和分录实体的键
            if (prop instanceof EntryProp) {
                // Second segment is looked up in the entry's item type; a sub-entry then takes the
                // third segment as the final property.
                prop = ((ICollectionProperty) prop).getItemType().getProperties().get(keys[1]);
                // 二级分录，获取最后一级属性
                if (prop instanceof SubEntryProp)
                {
                    prop = ((SubEntryProp) prop).getItemType().getProperties().get(keys[2]);
                }
            }
            // 关联实体
            else if (prop instanceof JoinProperty) {
                // For a join, the second segment is resolved in the joined type; a basedata or
                // entry there consumes the third segment.
                prop = ((JoinProperty) prop).getDynamicComplexPropertyType().getProperty(keys[1]);
                if (prop instanceof BasedataProp) {
                	prop = ((BasedataProp) prop).getComplexType().getProperties().get(keys[2]);
                }
                else if (prop instanceof EntryProp) {
                	EntryProp entryProp = (EntryProp) prop;
                	EntryType entryType = (EntryType) entryProp.getDynamicCollectionItemPropertyType();
                	prop = entryType.findProperty(keys[2]);
                }
            }
            if (prop == null) {
                // 字段名本身可能包含 . 字符
                prop = dt.findProperty(key);
            }
        }
        else {
            // A single-segment key is matched against the primary key by exact name before falling
            // back to findProperty.
            if (dt.getPrimaryKey().getName().equals(key)) {
                prop = dt.getPrimaryKey();
            }
            else {
                prop = dt.findProperty(key);
            }
        }
        return prop;
    }

    /**
     * Dispatches on the kind of source property: simple, complex (basedata or join) or collection.
     * Any other kind, or an invalid field, yields null, which callers treat as "do not select".
     */
    private String registerProperty(DynamicObjectType dt, ListField listField) {

        // For a non-simple, non-complex, non-collection property that still passes validation,
        // getPropName throws before the final return null is reached.
        IDataEntityProperty srcFieldProp = getSrcFieldProp(listField);
        if (null == srcFieldProp) {
            return null;
        }
        String propName = getPropName(listField, srcFieldProp);
        if (srcFieldProp instanceof ISimpleProperty) {
            return registerProperty(dt, listField, (ISimpleProperty) srcFieldProp, propName);
        }
        else if (srcFieldProp instanceof IComplexProperty) {
            return registerProperty(dt, listField, (IComplexProperty) srcFieldProp, propName);
        }
        else if (srcFieldProp instanceof ICollectionProperty) {
            return registerProperty(dt, listField, (ICollectionProperty) srcFieldProp, propName);
        }
        return null;
    }

    /**
     * Sequence columns have no backing property, so an Integer property named after the field with
     * default 0 is made up; isNotValidField lets it through despite its empty alias.
     */
    private IDataEntityProperty getSrcFieldProp(ListField listField) {

        IDataEntityProperty srcFieldProp;
        if (listField.isSeq()) {
            srcFieldProp = new DynamicSimpleProperty(listField.getFieldName(), Integer.class, 0);
        }
        else {

            srcFieldProp = getSelectProp(this.entityType, listField.getFieldName());
        }
        if (isNotValidField(listField, srcFieldProp))
        {
            return null;
        }
        return srcFieldProp;
    }

    private String getPropName(ListField listField, IDataEntityProperty srcFieldProp) {

        String propName;
        if (srcFieldProp instanceof ISimpleProperty) {
            propName = listField.getFieldName();
        }
        else if (srcFieldProp instanceof IComplexProperty) {
            // Complex properties use their ORM full name. For a query entity, the part of the list
            // key before that name is kept as a prefix. Example: key "a.b.c" with ORM name "b.c"
            // gives index 2 and the result "a.b.c".
            propName = FilterField.buildPropORMFullName(srcFieldProp);
            if (getEntityType() instanceof QueryEntityType) {
                int i = listField.getListFieldKey().indexOf(propName);
                propName = listField.getListFieldKey().substring(0, i) + propName;
            }
        }
        else if (srcFieldProp instanceof ICollectionProperty) {
            propName = FilterField.buildPropORMFullName(srcFieldProp);
        }
        else {
            // Reached only for a property that is neither simple, complex nor collection; it is
            // reported as a missing field together with the entity name.
            throw new KDBizException(BosErrorCode.fieldNotExist,
                    getEntityType().getName(), listField.getFieldName() + "，错误代码: " + "FIELDNOTEXISTS000021");
        }
        return propName;
    }

    /**
     * The grandparent check covers sub-entry fields, whose parent is the sub-entry type and whose
     * grandparent is the enclosing entry.
     */
    private boolean isNotValidField(ListField listField, IDataEntityProperty srcFieldProp) {
        // 属性不存在、无别名（序号除外）或所属分录无别名的字段均视为无效
        return srcFieldProp == null
                || ((StringUtils.isEmpty(srcFieldProp.getAlias()) && !listField.isSeq()))
                || ((srcFieldProp.getParent() instanceof EntryType)
                && StringUtils.isEmpty(srcFieldProp.getParent().getAlias()))
                || ((srcFieldProp.getParent() != null
                && srcFieldProp.getParent().getParent() != null)
                && (srcFieldProp.getParent().getParent() instanceof EntryType)
                && StringUtils.isEmpty(srcFieldProp.getParent().getParent().getAlias()));
    }

    /**
     * Follows a join path one segment at a time: the text after the first dot is resolved inside
     * the joined type and recurses while the result is still complex. The final property is
     * registered as a simple property. Example: "j.org.name" recurses with "org.name", then
     * "name".
     */
    private String registerJoinProperty(DynamicObjectType dt, ListField listField, IComplexProperty srcFieldProp, String fieldName) {
        IDataEntityType complexType = srcFieldProp.getComplexType();
        int index = fieldName.indexOf(".") + 1;
        String key = fieldName.substring(index);
        IDataEntityProperty property = getSelectProp((EntityType) complexType, key);
        if (property instanceof IComplexProperty)
        {
            return registerJoinProperty(dt, listField, (IComplexProperty) property, key);
        }
        String propName = getPropName(listField, property);
        return registerProperty(dt, listField, (ISimpleProperty) property, propName);
    }

    /**
     * Reuses a property already registered under the same name; otherwise it creates a new
     * instance of the source's own class, copies the item type and alias, and registers it as a
     * collection property. Either way the list field is bound to the registered and source
     * properties.
     */
    private String registerProperty(DynamicObjectType dt, ListField listField, ICollectionProperty srcFieldProp, String propName) {
        IDataEntityProperty property = dt.getProperty(propName);
        if (property == null) {
            MulBasedataProp baseProp = (MulBasedataProp) TypesContainer.createInstance(srcFieldProp.getClass());
            baseProp.setItemType(srcFieldProp.getItemType());
            baseProp.setAlias(srcFieldProp.getAlias());
            baseProp.setName(propName);
            property = baseProp;
            dt.registerCollectionProperty(baseProp);
        }
        listField.setFieldProp(property);
        listField.setSrcFieldProp(srcFieldProp);
        return propName;
    }

    /**
     * Joins are delegated and resolved down to a simple property. Other complex properties get a
     * database-ignored copy of the source class plus a cloned reference-id property, so the
     * referenced id can be selected and loaded. Example: source name "org" gives refIdPropName
     * "org_Id".
     */
    private String registerProperty(DynamicObjectType dt, ListField listField, IComplexProperty srcFieldProp, String propName) {
        if (srcFieldProp instanceof IJoinProperty) {
            return registerJoinProperty(dt, listField, srcFieldProp, listField.getFieldName());
        }
        IDataEntityProperty prop = dt.getProperty(propName);
        if (prop == null) {
            String refIdPropName = srcFieldProp.getName() + "_Id";
            BasedataProp baseProp = (BasedataProp) TypesContainer.createInstance(srcFieldProp.getClass());
            baseProp.setName(propName);
            baseProp.setDbIgnore(true);
            baseProp.setRefIdPropName(refIdPropName);
            // 处理下分类的typePropName设置
            if (baseProp instanceof ItemClassProp) {
                // Item-class properties carry the name of the type field they depend on; it is
                // rewritten to that field's full field name when a FilterField can be built for
                // it, and kept as is otherwise.
                String itemTypePropName = ((ItemClassProp) srcFieldProp).getTypePropName();
                if (StringUtils.isNotBlank(itemTypePropName)) {
                    FilterField itemTypeFld = FilterField.create((MainEntityType) this.entityType, itemTypePropName);
                    if (itemTypeFld != null)
                    {
                        itemTypePropName = itemTypeFld.getFullFieldName();
                    }
                }
                ((ItemClassProp) baseProp).setTypePropName(itemTypePropName);
            }
            else {
                baseProp.setComplexType(srcFieldProp.getComplexType());
            }
            // Flex properties also need their flex type id, base property key and display property
            // copied.
            if (baseProp instanceof  FlexProp) {
                ((FlexProp)  baseProp).setFlexTypeId(((FlexProp) srcFieldProp).getFlexTypeId());
                ((FlexProp)  baseProp).setBasePropertyKey(((FlexProp) srcFieldProp).getBasePropertyKey());
                ((FlexProp)  baseProp).setDisplayProp(((FlexProp) srcFieldProp).getDisplayProp());
            }
            dt.addProperty(baseProp);
            prop = baseProp;
            DynamicSimpleProperty refIdProp = (DynamicSimpleProperty) EntityItemTypes
                    .clone(((BasedataProp) srcFieldProp).getRefIdProp());
            baseProp.setRefIdProp(refIdProp);
            dt.registerSimpleProperty(refIdProp);
        }
        listField.setFieldProp(prop);
        listField.setSrcFieldProp(srcFieldProp);
        return propName;
    }

    /**
     * Creates a plain dynamic property for a new name, or an item-class type copy for dynamic
     * class-type fields, and registers it on dt; an existing property with that name is reused.
     * Creating a new property reads pkFields.get(0), so at least one primary-key field must be set
     * by then.
     */
    private String registerProperty(DynamicObjectType dt, ListField listField, ISimpleProperty srcFieldProp, String propName) {
        IDataEntityProperty simpleProp = dt.getProperty(propName);
        if (simpleProp == null) {
            Class<?> propertyType = srcFieldProp.getPropertyType();
            // ILocalString不适合作为查询、过滤字段
            if (propertyType == ILocaleString.class) {
                propertyType = String.class;
            }
            Object newProp;
            // 判断如果是动态分类字段拷贝类型属性拷贝其他属性
            if (srcFieldProp instanceof ItemClassTypeProp) {
                ItemClassTypeProp newTypeProp = new ItemClassTypeProp();
                ItemClassTypeProp srcProp = ((ItemClassTypeProp) srcFieldProp);
                newTypeProp.setBaseEntityIds(srcProp.getBaseEntityIds());
                newTypeProp.setComboItems(srcProp.getComboItems());
                newTypeProp.getItemTypes().putAll(srcProp.getItemTypes());
                newTypeProp.setName(propName);
                newProp = newTypeProp;
            }
            else {
                newProp = new DynamicSimpleProperty(propName, propertyType, (Object) null);
            }

            // The property is flagged as primary key when the first PK field's name matches the
            // list field's name, ignoring case.
            if (this.pkFields.get(0).getFieldName().equalsIgnoreCase(listField.getFieldName())) {
                ((DynamicSimpleProperty) newProp).setPrimaryKey(true);
            }
            ((DynamicSimpleProperty) newProp).setDbType(srcFieldProp.getDbType());
            simpleProp = dt.registerSimpleProperty((DynamicSimpleProperty) newProp);
        }
        listField.setFieldProp(simpleProp);
        listField.setSrcFieldProp(srcFieldProp);
        // Any PK or key field sharing the name, ignoring case, is bound to the same registered
        // property; only the first match in each list is updated.
        for (ListField pkField : this.pkFields) {
            if (propName.equalsIgnoreCase(pkField.getFieldName())) {
                pkField.setFieldProp(simpleProp);
                pkField.setSrcFieldProp(srcFieldProp);
                break;
            }
        }
        for (ListField keyField : this.keyFields) {
            if (propName.equalsIgnoreCase(keyField.getFieldName())) {
                keyField.setFieldProp(simpleProp);
                keyField.setSrcFieldProp(srcFieldProp);
                break;
            }
        }
        return propName;
    }
}
