/*
 * Turns filter definitions into the rows of a FilterObject, then has that object build a QFilter,
 * a filter string with its description and a QFilter list. Rows come from a FilterCondition, read
 * through a value setter when the builder is constructed, or from addFilterField. buildFieldRow
 * checks each field and packs its arguments into a map, and the map is queued in fieldList.
 * setSchemeSetting clears the object's rows and replays every queued map through
 * parseSchemeSettingRow and appendFilterRow. buildFilter repeats that replay before it reads the
 * results. Building and parsing both set the main-org, bill-status and enable flags as a side
 * effect, and only ever to true.
 */
package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityTypeUtil;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BillStatusProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.MainOrgProp;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.service.ITimeService;
import kd.bos.service.IUserService;
import kd.bos.service.TimeService;

/**
 * 过滤条件构造器
 */
public class FilterBuilder {

    /**
     * Keys for the bracket and logic entries of each field-row map. buildFieldRow writes them and
     * appendFilterRow reads them.
     */
    private static final String LEFT = "Left";
    private static final String RIGHT = "Right";
    private static final String LOGIC = "Logic";

    MainEntityType dataType;
    /**
     * Entity types keyed by name. The constructors seed it with dataType, so buildFieldRow loads
     * the metadata for each entityNumber only once.
     */
    Map<String, MainEntityType> cachedDataTypes = new HashMap<>();
    /**
     * Queued rows, one map per field, where each value is a list and only its first element is
     * read. setSchemeSetting replays them into filterObject in list order.
     */
    List<Map<String, List<Object>>> fieldList = new ArrayList<>();

    FilterObject filterObject;

    FilterCondition filterCondition;
    ITimeService timeService = new TimeService();
    IUserService userService = IUserService.getDefInstance();

    IFilterValueSetter filterValueSetter;
    QFilter qFilter;
    List<QFilter> qFilters = new ArrayList<>();

    String filterString;
    String filterStringDesc;

    /**
     * Becomes true once a parsed or added row targets the main-org field, or the permission
     * dimension field when that is in use. parseMainOrgFilter and buildFieldRow decide which field
     * counts.
     */
    boolean isContainMainOrg;
    /**
     * Becomes true when that org row has no usable values, or when any row is parsed in list mode
     * after isContainMainOrg is already true.
     */
    boolean isMainOrgNoLimit;
    boolean isContainBillStatus;
    boolean isContainUsedStatus;

    /**
     * Compare types keyed by field name. getCompareType checks them after the field's own types
     * and only for FieldProp fields.
     */
    private Map<String, List<CompareType>> fieldCompareTypeMap = new HashMap<>();

    /**
     * 获取字段自定义的比较类型
     *
     * @return
     */
    public Map<String, List<CompareType>> getFieldCompareTypeMap() {
        return fieldCompareTypeMap;
    }

    public void setFieldCompareTypeMap(Map<String, List<CompareType>> fieldCompareTypeMap) {
        this.fieldCompareTypeMap = fieldCompareTypeMap;
    }

    public boolean isContainMainOrg() {
        return isContainMainOrg;
    }

    public boolean isMainOrgNoLimit() {
        return isMainOrgNoLimit;
    }

    public boolean isContainBillStatus() {
        return isContainBillStatus;
    }

    public void setContainBillStatus(boolean containBillStatus) {
        isContainBillStatus = containBillStatus;
    }

    public boolean isContainUsedStatus() {
        return isContainUsedStatus;
    }

    public void setContainUsedStatus(boolean containUsedStatus) {
        isContainUsedStatus = containUsedStatus;
    }

    public QFilter getQFilter() {
        return qFilter;
    }

    public void setQFilter(QFilter qFilter) {
        this.qFilter = qFilter;
    }

    public String getFilterString() {
        return filterString;
    }

    public List<QFilter> getQFilters() {
        return qFilters;
    }

    public String getFilterStringDesc() {
        return filterStringDesc;
    }

    @Deprecated
    public void setTimeService(ITimeService timeService) {
        this.timeService = timeService;
    }

    public void setUserService(IUserService userService) {
        this.userService = userService;
    }

    public FilterObject getFilterObject() {
        return filterObject;
    }

    public void setFilterObject(FilterObject filterObject) {
        this.filterObject = filterObject;
    }

    /**
     * 无过滤条件的构造
     *
     * @param dataType
     */
    public FilterBuilder(MainEntityType dataType) {
        // Delegates with input checking on. There is no condition, so fieldList stays empty until
        // addFilterField is called.
        this(dataType, true);
    }

    /**
     * 使用指定的过滤对象构造
     */
    public FilterBuilder(MainEntityType dataType, FilterObject filterObject) {
        // The FilterObject created by the delegated constructor is replaced by the given one. That
        // one keeps whatever metadata and fields it already had.
        this(dataType, true);
        this.filterObject = filterObject;
    }

    /**
     * 无过滤条件的构造
     *
     * @param dataType
     * @param isCheckInput
     */
    public FilterBuilder(MainEntityType dataType, boolean isCheckInput) {
        // This path does not call initFilterField, so filterCondition and filterValueSetter stay
        // null. The instanceof check in buildFieldRow is therefore false for builders made this
        // way.
        this.filterObject = new FilterObject(dataType, isCheckInput);
        this.filterObject.setFilterMetaData(FilterMetadata.get());
        this.dataType = dataType;
        this.cachedDataTypes.put(dataType.getName(), dataType);
    }

    /**
     * 有默认值的构造，默认值通过 DefaultFilterValueSetter 类实现
     *
     * @param dataType
     * @param filterCondition
     */
    public FilterBuilder(MainEntityType dataType, FilterCondition filterCondition) {
        // Passes through the four-argument constructor, which supplies a DefaultFilterValueSetter.
        this(dataType, filterCondition, true, null);
    }

    /**
     * 有默认值的构造，默认值通过 DefaultFilterValueSetter 类实现
     *
     * @param dataType
     * @param filterCondition
     * @param isCheckInput
     */
    public FilterBuilder(MainEntityType dataType, FilterCondition filterCondition, boolean isCheckInput) {
        this(dataType, filterCondition, new DefaultFilterValueSetter(), isCheckInput, null);
    }

    /**
     * 有默认值的构造，默认值通过 DefaultFilterValueSetter 类实现
     *
     * @param dataType
     * @param filterCondition
     * @param isCheckInput
     * @param filterFields    自定义过滤字段
     */
    public FilterBuilder(MainEntityType dataType, FilterCondition filterCondition, boolean isCheckInput, List<FilterField> filterFields) {
        this(dataType, filterCondition, new DefaultFilterValueSetter(), isCheckInput, filterFields);
    }

    /**
     * 有默认值的构造，默认值通过 ModelTypeFilterValueSetter 类实现
     *
     * @param dataType
     * @param filterCondition
     * @param model
     */
    public FilterBuilder(MainEntityType dataType, FilterCondition filterCondition, IDataModel model) {
        this(dataType, filterCondition, new ModelTypeFilterValueSetter(model), true, null);
        // The user service taken from the model is the one buildFilter and buildFilterScript later
        // hand to the filter object. Replacing it after the delegated constructor is enough,
        // because those calls happen afterwards.
        this.timeService = model.getService(ITimeService.class);
        this.userService = model.getService(IUserService.class);
    }

    /**
     * 有默认值的构造方法,默认值通过 filterValueSetter 传递，实现时应实现 IFilterValueSetter 接口
     *
     * @param dataType
     * @param filterCondition
     * @param filterValueSetter
     */
    public FilterBuilder(MainEntityType dataType, FilterCondition filterCondition, IFilterValueSetter filterValueSetter,
                         boolean isCheckInput, List<FilterField> filterFields) {
        // Fields must be assigned before initFilterField, because buildFieldRow reads
        // filterObject, dataType, cachedDataTypes and filterValueSetter. Extra filterFields are
        // added first so that buildFieldRow finds them without an entity lookup. setSchemeSetting
        // then fills filterObject's rows at once, so the defaults are visible before buildFilter
        // runs.
        this.filterCondition = filterCondition;
        this.filterValueSetter = filterValueSetter;
        this.filterObject = new FilterObject(dataType, isCheckInput);
        this.filterObject.setFilterMetaData(FilterMetadata.get());
        this.dataType = dataType;
        this.cachedDataTypes.put(dataType.getName(), dataType);
        if (filterFields != null) {
            this.filterObject.addFields(filterFields);
        }
        initFilterField();
        setSchemeSetting(this.fieldList, false);
    }

    /**
     * 获取类型中已存在的字段
     *
     * @param filterObject
     * @param fieldName
     * @return
     */
    public static FilterField getFilterField(FilterObject filterObject, String fieldName) {
        // A blank name returns null, and so does a name missing from the object's field map.
        // Callers treat both as an unknown field.
        if (StringUtils.isBlank(fieldName)) {
            return null;
        }
        return filterObject.getAllFilterFields().get(fieldName);
    }

    /**
     * Accepts null, the LogicOperate text of AND or OR, or a numeric string. Null, unmatched text
     * and any number other than 0 or 1 all give AND. For example, "1" gives OR and "7" gives AND.
     */
    public static LogicOperate getFiledLogic(Object value) {
        LogicOperate lt;
        if (value == null) {
            lt = LogicOperate.AND;
        } else if (!StringUtils.isNumeric(value.toString())) {
            if (value.equals(LogicOperate.AND.toString())) {
                lt = LogicOperate.AND;//and
            } else if (value.equals(LogicOperate.OR.toString())) {
                lt = LogicOperate.OR;//or
            } else {
                lt = LogicOperate.AND;//and by default
            }
        } else {
            int index = Integer.parseInt(value.toString());
            if (index == 0) {
                lt = LogicOperate.AND;// and
            } else if (index == 1) {
                lt = LogicOperate.OR;// or
            } else {
                lt = LogicOperate.AND;// and by default
            }
        }
        return lt;
    }


    /**
     * Resolves a compare id in order: the field's own types, then fieldCompareTypeMap for
     * FieldProp fields, then the field's custom types, then the field's default id, then the first
     * compare type. For example, an id the field lacks, such as "59", ends at the default. An
     * empty compare-type list would make the last step throw.
     */
    public static CompareType getCompareType(String fieldName, FilterField filterField, String Compare, Map<String, List<CompareType>> fieldCompareTypeMap) {

        CompareType ct = filterField.getCompareType(Compare);
        if (ct == null) {//字段自定义比较类型
            ct = getCustomCompareType(fieldName, ct, Compare, filterField.getFieldProp(), fieldCompareTypeMap);
        }
        if (ct == null) {//兼容自定义比较
            // There is no break, so if several custom types share the id the last one wins.
            for (CompareType compareType : filterField.getCustomCompareTypes()) {
                if (compareType.getId().equals(Compare)) {
                    ct = compareType;
                }
            }
        }
        if (ct == null) {
            ct = filterField.getCompareType(filterField.getDefaultCompareTypeId());
        }
        if (ct == null) {
            ct = filterField.getCompareTypes().get(0);
        }
        return ct;
    }

    private FilterRow appendFilterRow(Map<String, List<Object>> dct, FilterField filterField, List<String> newValueList, CompareType ct) {

        // Only element 0 of each list is read. A missing key or a null element gives "" for a
        // bracket and "0", meaning AND, for the logic.
        String left = dct.get(LEFT) == null ? "" : dct.get(LEFT).get(0) == null ? "" : dct.get(LEFT).get(0).toString();
        String right = dct.get(RIGHT) == null ? "" : dct.get(RIGHT).get(0) == null ? "" : dct.get(RIGHT).get(0).toString();
        String logic = dct.get(LOGIC) == null ? "0" : dct.get(LOGIC).get(0) == null ? "0" : dct.get(LOGIC).get(0).toString();

        FilterRow filterRow = new FilterRow(filterField.getMainType(), filterObject, filterField, left, ct,
                newValueList, right, getFiledLogic(logic));
        // Rows are appended in the order setSchemeSetting visits the maps, so fieldList order
        // becomes expression order.
        filterObject.getFilterRows().add(filterRow);
        return filterRow;
    }

    List<Long> selectedMainOrgIds = new ArrayList<>();

    @Deprecated
    public List<Long> getSelectedMainOrgIds() {
        return selectedMainOrgIds;
    }

    @Deprecated
    public void setSelectedMainOrgIds(List<Long> selectedMainOrgIds) {
        this.selectedMainOrgIds = selectedMainOrgIds;
    }

    /**
     * The permission dimension field counts as the org field when function control is on and its
     * key is neither blank nor the text "null". Otherwise the bill's main-org property counts.
     * Matching rows set isContainMainOrg, and isMainOrgNoLimit too when they have no valid values.
     */
    private void parseMainOrgFilter(MainOrgProp mainOrgProp, FilterField filterField, List<String> newValueList) {
        String dimFldKey = this.dataType.getPermissionControlType().getDataDimensionField();
        // 使用权限控制维度字段
        boolean isControlFuction = this.dataType.getPermissionControlType().isControlFunction();
        boolean isUseDimField = isControlFuction && StringUtils.isNotBlank(dimFldKey) && !"null".equals(dimFldKey);
        if (!isUseDimField) {
            if (mainOrgProp != null && filterField.getSrcFieldProp().getName().equals(mainOrgProp.getName())) {
                isContainMainOrg = true;
                if (newValueList.isEmpty()) {
                    isMainOrgNoLimit = true;
                }
            }
        } else {
            if (filterField.getSrcFieldProp().getName().equals(dimFldKey)) {
                isContainMainOrg = true;
                if (newValueList.isEmpty()) {
                    isMainOrgNoLimit = true;
                }
            }
        }
    }

    private void parseSchemeSettingRow(Map<String, List<Object>> dct, MainOrgProp mainOrgProp, BillStatusProp billStatusProp, boolean isList) {
        // FieldName must exist with a non-null first element, or this line throws. Unknown field
        // names are skipped without error.
        String fieldName = dct.get("FieldName").get(0).toString();

        FilterField filterField = getFilterField(filterObject, fieldName);
        if (filterField == null) {
            return;
        }
        if (dct.get("Compare") == null) { // 没有指定比较类型时，使用默认比较类型
            // Writes the default into the caller's map, so later replays of the same map already
            // carry "59".
            dct.put("Compare", Collections.singletonList("59"));
        }
        String CompareType = dct.get("Compare").get(0).toString();
        CompareType ct = getCompareType(fieldName, filterField, CompareType, fieldCompareTypeMap);

        List<Object> valueList = dct.get("Value");
        // 过滤值可能存在多个
        List<String> newValueList = FilterUtil.getValidValues(valueList);
        // The flags are set before the skip checks below. A row dropped for missing values still
        // marks org, bill status or enable.
        parseMainOrgFilter(mainOrgProp, filterField, newValueList);
        // isContainMainOrg accumulates across rows and calls. In list mode, once it is true, every
        // later row forces isMainOrgNoLimit.
        if (isList && isContainMainOrg) {
            isMainOrgNoLimit = true;
        }
        if (billStatusProp != null && filterField.getSrcFieldProp().getName().equals(billStatusProp.getName())) {
            isContainBillStatus = true;
        }

        // The source field name is compared with "enable" ignoring case, and only for bill entity
        // types.
        if (dataType instanceof BillEntityType && "enable".equalsIgnoreCase(filterField.getSrcFieldProp().getName())) {
            isContainUsedStatus = true;
        }
        // A compare type that needs input but got no valid values drops the row instead of
        // producing an empty condition.
        if (ct.isNeedInput() && newValueList.isEmpty()) {
            return;
        }
        // 过滤条件是between时值是个列表，必须恰好有2个元素
        if (ct.isBetween() && (newValueList.size() != 2)) {
            // For example, values ["1","10"] are kept, while ["1"] or three values drop the row.
            return;
        }
        appendFilterRow(dct, filterField, newValueList, ct);
    }

    /**
     * Clears the rows first, so each call replaces the previous ones, and a null or empty list
     * leaves no rows. The flags are not cleared. Bill status and main org are resolved once per
     * call and only for BillEntityType; for other types only the dimension-field route can mark
     * the org.
     */
    public final void setSchemeSetting(List<Map<String, List<Object>>> filterList, boolean isList) {
        filterObject.getFilterRows().clear();
        if (filterList == null || filterList.isEmpty()) {
            return;
        }
        MainOrgProp mainOrgProp = null;
        BillStatusProp billStatusProp = null;
        if (dataType instanceof BillEntityType) {
            BillEntityType billEntityType = (BillEntityType) dataType;
            mainOrgProp = billEntityType.getMainOrgProperty();
            if (StringUtils.isNotBlank(billEntityType.getBillStatus())) {
                billStatusProp = (BillStatusProp) billEntityType.findProperty(billEntityType.getBillStatus());
            }
        }
        for (Map<String, List<Object>> dct : filterList) {
            parseSchemeSettingRow(dct, mainOrgProp, billStatusProp, isList);
        }
    }

    /**
     * Each SimpleFilterRow becomes a map, with its values taken from filterValueSetter and its
     * integer compare type turned into text. Null maps, from a blank name or compare, or from
     * required input with no values, are dropped. An unknown field throws from buildFieldRow and
     * aborts construction.
     */
    private void initFilterField() {
        List<SimpleFilterRow> filterRows = this.filterCondition.getFilterRow();
        for (SimpleFilterRow simpleFilterRow : filterRows) {
            Map<String, List<Object>> fMap = buildFieldRow(simpleFilterRow.getFieldName(),
                String.valueOf(simpleFilterRow.getCompareType()),
                simpleFilterRow.getLeftBracket(),
                simpleFilterRow.getRightBracket(),
                filterValueSetter.getFieldValue(simpleFilterRow),
                simpleFilterRow.getLogic(),
                simpleFilterRow.getEntityNumber());
            if (fMap != null) {
                this.fieldList.add(fMap);
            }
        }
    }

    /**
     * 将基础资料字段的“为空”过滤转换为“= 0”的过滤条件
     * 返回新增的过滤条件列表，为空表示不生成
     *
     * @param filterRow    被转换的过滤行
     * @param filterObject
     * @param filterField
     * @return
     */
    public static List<FilterRow> convertIsNullFilterRow(FilterRow filterRow, FilterObject filterObject, FilterField filterField) {
        // Acts only on rows whose compare type takes no input and whose value is "ISNULL" in any
        // case, on BasedataProp fields. It returns at most one new row, "= 0", that keeps the
        // original brackets and logic. Otherwise it returns an empty list, and either way the
        // caller must merge the result.
        List<FilterRow> filterRows = new ArrayList<>();

        if (filterRow.getCompareType().isNeedInput() || !"ISNULL".equalsIgnoreCase(filterRow.getCompareType().getValue())) {
            return filterRows;
        }

        // 只对基础资料类型使用
        if (!(filterField.getSrcFieldProp() instanceof BasedataProp)) {
            return filterRows;
        }

        // 获取 = 的比较类型
        CompareType equalCompareType = null;
        // Takes the first "=" type whose value is not "ISNULL", compared case-sensitively here,
        // unlike the case-insensitive check above.
        for (CompareType compareType : filterField.getCompareTypes()) {
            // 取非"= null"的则退出
            if ("=".equals(compareType.getOperate()) && !"ISNULL".equals(compareType.getValue())) {
                equalCompareType = compareType;
                break;
            }
        }

        // 未找到 = 的比较类型
        if (equalCompareType == null) {
            return filterRows;
        }

        List<String> valueList = new ArrayList<>();
        // The single value "0" goes with the "=" compare type found above.
        valueList.add("0");

        // 新增的过滤条件 compareType: = ; value: 0
        FilterField filterField2 = new FilterField(filterField.getMainType(), filterField.getSrcFieldProp(), null, null, null);
        filterRows.add(new FilterRow(filterField2.getMainType(), filterObject, filterField2, filterRow.getLeftBracket(), equalCompareType, valueList, filterRow.getRightBracket(), filterRow.getLogic()));

        return filterRows;
    }

    /**
     * 获取指定的过滤字段
     *
     * @param dataType
     * @param fieldName
     * @return
     */
    public static FilterField getFilterField(MainEntityType dataType, String fieldName) {
        // Builds the field directly from entity metadata rather than from a FilterObject.
        // buildFieldRow treats a null result as a missing field.
        return FilterField.create(dataType, fieldName);
    }

    /**
     * 添加过滤字段
     *
     * @param fieldName 字段名称
     * @param compare   比较类型Id，参考CompareType
     * @param left      左括号
     * @param right     右括号
     * @param value     比较值
     * @param logic     逻辑表达式0-And 1-Or
     */
    public void addFilterField(String fieldName, String compare, String left, String right, List<Object> value, String logic) {
        // A null entityNumber means the field must already be in filterObject or on dataType.
        addFilterField(fieldName, compare, left, right, value, logic, null);
    }

    /**
     * 添加过滤字段
     *
     * @param fieldName     字段名称
     * @param compare       比较类型Id，参考CompareType
     * @param left          左括号
     * @param right         右括号
     * @param value         比较值
     * @param logic         逻辑表达式0-And 1-Or
     * @param entityNumber  实体标识
     */
    public void addFilterField(String fieldName, String compare, String left, String right, List<Object> value, String logic, String entityNumber) {
        // The row is only queued in fieldList and reaches filterObject at the next
        // setSchemeSetting, which buildFilter runs. A dropped row may still have set the org
        // flags, and an unknown field throws.
        Map<String, List<Object>> fMap = buildFieldRow(fieldName, compare, left, right, value, logic, entityNumber);
        if (fMap == null) {
            return;
        }
        this.fieldList.add(fMap);
    }

    /**
     * Null for any type that is not a BillEntityType.
     */
    private MainOrgProp getMainOrgProp() {
        MainOrgProp mainOrgProp = null;
        if (dataType instanceof BillEntityType) {
            BillEntityType billEntityType = (BillEntityType) dataType;
            mainOrgProp = billEntityType.getMainOrgProperty();
        }
        return mainOrgProp;
    }

    /**
     * 创建一个包含addFilterField参数的MAP
     *
     * @param fieldName
     * @param compare
     * @param left
     * @param right
     * @param value
     * @param logic
     * @param entityNumber
     * @return
     */
    private Map<String, List<Object>> buildFieldRow(String fieldName, String compare, String left, String right, List<Object> value, String logic, String entityNumber) {
        Map<String, List<Object>> fMap = new HashMap<>();
        List<Object> fieldNameList = new ArrayList<>();
        List<Object> leftList = new ArrayList<>();
        List<Object> rightList = new ArrayList<>();
        List<Object> logicList = new ArrayList<>();
        List<Object> compareList = new ArrayList<>();
        // A blank name or compare id yields no row, and the check runs before any flag is touched.
        if (StringUtils.isBlank(fieldName) || StringUtils.isBlank(compare)) {
            return null;
        }
        List<Object> newValueList = null;
        // Fields already in filterObject are used as they are. Any other field is resolved,
        // registered and has its compare types rewritten, so the rewrite happens at most once per
        // field.
        FilterField filterField = getFilterField(filterObject, fieldName);
        // 判断是否该实体的字段
        if (filterField == null) {
            MainEntityType fieldEntityType = this.dataType;
            // With an entityNumber the field is looked up on that entity, loaded once and then
            // taken from cachedDataTypes. Without one it is looked up on dataType.
            if (StringUtils.isNotEmpty(entityNumber)) {
                if (cachedDataTypes.get(entityNumber) == null) {
                    fieldEntityType = EntityMetadataCache.getDataEntityType(entityNumber);
                    cachedDataTypes.put(entityNumber, fieldEntityType);
                } else {
                    fieldEntityType = cachedDataTypes.get(entityNumber);
                }
            }
            filterField = getFilterField(fieldEntityType, fieldName);
            if (filterField == null) {
                // The message names the main entity even when the lookup was on another entity.
                throw new KDBizException(BosErrorCode.fieldNotExist, new Object[]{this.dataType.getName(), fieldName + "，错误代码: " + "FIELDNOTEXISTS000001"});
            }
            this.filterObject.addField(filterField);
            // The new list is computed from getCompareTypes() before that same list is cleared and
            // refilled in place. The flag passed is true only for a DefaultFilterValueSetter.
            List<CompareType> compareTypes = EntityTypeUtil.setCompareTypes(filterField.getCompareTypes(), this.filterValueSetter instanceof DefaultFilterValueSetter);
            filterField.getCompareTypes().clear();
            filterField.getCompareTypes().addAll(compareTypes);
        }
        newValueList = FilterUtil.getValidValues(value);
        // An id the field does not know skips this check and is resolved later by getCompareType.
        CompareType ComparetType = filterField.getCompareType(compare);
        if (ComparetType != null && ComparetType.isNeedInput() && newValueList.isEmpty()) {
            // A null map drops the row, but the org checks below still run, so an empty org row
            // marks isMainOrgNoLimit.
            fMap = null;
        }
        //主组织字段
        MainOrgProp mainOrgProp = getMainOrgProp();
        //使用权限控制维度字段
        String dimFldKey = this.dataType.getPermissionControlType().getDataDimensionField();
        //使用权限控制
        boolean isControlFuction = this.dataType.getPermissionControlType().isControlFunction();
        boolean isUseDimField = (isControlFuction && StringUtils.isNotBlank(dimFldKey) && !"null".equals(dimFldKey));
        if (!isUseDimField) {
            // On this path the main org is matched by source field key, not by the property name
            // used in parseMainOrgFilter.
            if (mainOrgProp != null && filterField.getSrcFieldKey().equals(mainOrgProp.getName())) {
                isContainMainOrg = true;
                if (fMap == null) {
                    isMainOrgNoLimit = true;
                }
            }
        } else {
            if (filterField.getSrcFieldProp().getName().equals(dimFldKey)) {
                isContainMainOrg = true;
                if (fMap == null) {
                    isMainOrgNoLimit = true;
                }
            }
        }
        // Each key gets a fresh single-element list. Value holds the filtered values, which may be
        // empty for compare types that need no input.
        if (fMap != null) {
            fieldNameList.add(fieldName);
            leftList.add(left);
            rightList.add(right);
            logicList.add(logic);
            compareList.add(compare);
            fMap.put("FieldName", fieldNameList);
            fMap.put("Value", newValueList);
            fMap.put("Compare", compareList);
            fMap.put(LEFT, leftList);
            fMap.put(RIGHT, rightList);
            fMap.put(LOGIC, logicList);
        }
        return fMap;
    }

    /**
     * 标准的filter build方法
     */
    public void buildFilter() {
        // Same as buildFilter(true).
        buildFilter(true);
    }

    /**
     * 标准的filter build方法
     *
     * @param returnSql 是否返回SQL
     */
    public void buildFilter(boolean returnSql) {
        // 每次都要设置过滤，否则 qFilters 中会重复创建过滤
        setSchemeSetting(fieldList, false);
        // The user service must be set before the build. Afterwards, filter group element 0 is the
        // filter string and element 1 its description. qFilters is replaced by the result's list,
        // so a list obtained earlier from getQFilters is no longer the builder's.
        filterObject.setUserService(this.userService);
        filterObject.buildFilter(returnSql);
        this.qFilter = filterObject.getFilterResult().getQFilter();
        this.filterString = filterObject.getFilterResult().getFilterGroup()[0];
        this.filterStringDesc = filterObject.getFilterResult().getFilterGroup()[1];
        this.qFilters = filterObject.getFilterResult().getQFilters();
    }

    /**
     * 生成过滤脚本
     *
     * @return 过滤脚本数组
     */
    public String[] buildFilterScript() {
        // No setSchemeSetting call here, so the script covers only the rows already in
        // filterObject. Rows queued by addFilterField since the last buildFilter or construction
        // are left out.
        filterObject.setUserService(this.userService);
        return filterObject.buildFilterScript();
    }

    /**
     * 特定实体字段自定义比较方式
     *
     * @param fieldName         前台字段名称
     * @param compareType       比较方式
     * @param Compare           比较方法
     * @param fieldProp         字段
     * @param fieldCompareTypes 比较方式集合
     * @return
     */
    public static CompareType getCustomCompareType(String fieldName, CompareType compareType, String Compare, IDataEntityProperty fieldProp, Map<String, List<CompareType>> fieldCompareTypes) {
        // Only FieldProp fields are checked. It returns the first entry for fieldName whose id
        // matches Compare, and otherwise returns the passed compareType unchanged, which is null
        // when called from getCompareType.
        if (fieldProp instanceof FieldProp) {
            List<CompareType> compareTypes = fieldCompareTypes.get(fieldName);
            if (compareTypes != null) {
                for (CompareType compareType1 : compareTypes) {
                    if (compareType1.getId().equals(Compare)) {
                        return compareType1;
                    }
                }
            }
        }
        return compareType;
    }
}
