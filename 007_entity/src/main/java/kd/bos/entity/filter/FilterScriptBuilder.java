/*
 * Turns a FilterObject's rows into two strings: a filter expression script and a readable
 * description built from field captions and compare-type names. buildFilterScript walks the rows
 * in order, keeps a running bracket balance, and appends each usable row's condition from
 * makeCondition together with that row's logic joiner. makeCondition sends a row down one of three
 * paths. Rows with a constant or variable go to getConstValue and a registered condition-variable
 * analyser. Manual-input rows go to checkInputValue, which validates and quotes the value, and
 * then to the date, time or plain formatters. Drop-down rows go to getComboxFilterString.
 * buildFilterScript stores the filter object in a field that the caption and property lookups read
 * later, so those helpers depend on a build being in progress.
 */
package kd.bos.entity.filter;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntityTypeUtil;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.ITimeService;
import kd.bos.service.IUserService;
import kd.bos.service.TimeService;

/**
 * 转换过滤条件对象到过滤脚本
 *
 */
public class FilterScriptBuilder {

    /**
     * Resource module name passed to each ResManager.loadKDString call in this class for localized
     * messages and captions.
     */
    private static final String BOS_ENTITY_CORE = "bos-entity-core";
    /**
     * Joiner used when a row's logic text is blank, so adjacent conditions default to "and".
     */
    private static final String AND = " and ";
    private static final String NOT_IN = "NOT IN";
    /**
     * Space-separated "field operator value" template shared by the plain comparisons and by the
     * description text.
     */
    private static final String FORMAT = "%s %s %s";
    private static final String FALSE = "false";
    /**
     * Resource keys for the localized yes and no captions shown for boolean-like values.
     */
    private static final String FILTER_SCRIPT_BUILDER_2 = "FilterScriptBuilder_2";
    private static final String FILTER_SCRIPT_BUILDER_3 = "FilterScriptBuilder_3";
    /**
     * 今天之前常量
     */
    private static final String TODAY_BEFORE = "TODAYBEFORE";
    /**
     * 今天之后常量
     */
    private static final String TODAY_AFTER = "TODAYAFTER";
    /**
     * 0点常量
     */
    private static final String ZERO_POINT_STRING = " 00:00:00";
    /**
     * 23点59分常量
     */
    private static final String LAST_POINT_STRING = " 23:59:59";
    /**
     * between
     */
    private static final String BETWEEN = "between";
    /**
     * date
     */
    private static final String DATE_FORMAT_STR = "DATE(%s)";

    /**
     * Inclusive range template "field >= begin and field <= end", used for date equality, between,
     * and time between.
     */
    private static final String FORMAT1 = "%s >= %s and %s <= %s ";
    /**
     * Single quote wrapped around string and date literals when building script values.
     */
    private static String marks = "'";
    /**
     * Receives the parse failures that are logged rather than thrown, in getConstValue and
     * getDateByString.
     */
    private final static Log log = LogFactory.getLog(FilterScriptBuilder.class);
    /**
     * Set through setTimeService; getConstValue creates a default TimeService when none has been
     * set.
     */
    ITimeService timeService;
    /**
     * Handed to each ConditionVariableContext so condition-variable analysers can reach user
     * information.
     */
    IUserService userService;
    /**
     * Filter being built; assigned at the start of buildFilterScript and read by
     * getComboxFilterString, getFieldCaption and getConstValue for its data type.
     */
    FilterObject filterObject;

    public void setTimeService(ITimeService timeService) {
        this.timeService = timeService;
    }

    public void setUserService(IUserService userService) {
        this.userService = userService;
    }

    /**
     * 构建过滤脚本
     *
     * @param filterObj 过滤条件对象
     * @return 过滤脚本
     */
    public String[] buildFilterScript(FilterObject filterObj) {

        // Stored first because the per-row helpers look up properties and captions through this
        // field instead of taking it as a parameter.
        this.filterObject = filterObj;
        // Number of left brackets opened so far and not yet closed, across the included rows only.
        int countOfBracket = 0;
        String script = "";
        String scriptDesc = "";
        int filterRowCount = filterObject.getFilterRows().size();
        for (int i = 0; i < filterRowCount; i++) {
            FilterRow filterRow = filterObject.getFilterRows().get(i);
            // Every row gets its list position, skipped rows included, so error messages (which
            // add 1) point at the row the user sees.
            filterRow.setRowIndex(i);
            // && binds tighter than ||, so a row is used when its field name is non-blank and
            // either its first value is non-blank or its compare type needs no input. For example,
            // a row with field "f", an empty value list and a no-input compare type is still
            // included.
            if (filterRow.getFilterField() != null && !StringUtils.isBlank(filterRow.getFilterField().getFieldName())
                    && (filterRow.getValue().size() != 0 && !StringUtils.isBlank(filterRow.getValue().get(0)) || !filterRow.getCompareType().isNeedInput())) {
                // Brackets on skipped rows are never counted, so they cannot unbalance the result.
                countOfBracket = checkBracket(countOfBracket, filterRow);
                String[] conditionResult = makeCondition(filterRow);
                // Each piece ends with its logic joiner, so the joined script carries a dangling
                // joiner after the last row until removeEndsWith strips it.
                script = String.format("%s %s", script, conditionResult[0]);
                scriptDesc = String.format("%s %s", scriptDesc, conditionResult[1]);
            }
        }
        // checkBracket rejects surplus right brackets as soon as they appear, so only unclosed
        // left brackets remain to be caught here, once all rows are seen.
        if (countOfBracket != 0) {
            throw new KDException(
                    ResManager.loadKDString("左括号与右括号不匹配，请重新设置！", "FilterScriptBuilder_0",
                            BOS_ENTITY_CORE));
        }
        // Removes the last row's joiner, for example "( a = 1 )  and" becomes "( a = 1 )".
        script = removeEndsWith(script);
        scriptDesc = removeEndsWith(scriptDesc);
        // Parentheses are added only around a non-empty script, so a filter with no usable rows
        // yields an empty string rather than "(  )".
        if (StringUtils.isNotBlank(script)) {
            script = "( " + script + " )";
        }
        // Index 0 holds the executable script and index 1 the description, matching the pairs
        // returned by every per-row helper.
        String[] scripts = new String[2];
        scripts[0] = script;
        scripts[1] = scriptDesc;
        return scripts;
    }

    /**
     * checkBracket
     *
     * @param countOfBracket int
     * @param row            FilterRow
     * @return countOfBracket
     */
    private int checkBracket(int countOfBracket, FilterRow row) {
        // A bracket field may hold several brackets separated by spaces; its length after removing
        // spaces is the count, so "( (" adds 2. Every non-space character is counted.
        if (StringUtils.isNotBlank(row.getLeftBracket())) {
            countOfBracket += row.getLeftBracket().replace(" ", "").length();
        }
        if (StringUtils.isNotBlank(row.getRightBracket())) {
            countOfBracket -= row.getRightBracket().replace(" ", "").length();
        }
        // The balance goes negative the moment closings outnumber openings so far, for example ")"
        // on the first included row, and the build stops there.
        if (countOfBracket < 0) {
            throw new KDException(BosErrorCode.filterSqlBuilder, ResManager.loadKDString("左括号与右括号不匹配，请重新设置！", "FilterScriptBuilder_0", BOS_ENTITY_CORE));
        }
        return countOfBracket;
    }

    /**
     * removeEndsWith
     *
     * @param script String
     * @return script
     */
    private String removeEndsWith(String script) {
        // Each trailing token is checked once, in the fixed order and, NONE, &&, or, ||. For
        // example "x = 1   or" is trimmed, loses "or" and becomes "x = 1".
        script = script.trim();
        if (script.endsWith("and")) {
            script = script.substring(0, script.length() - 3);
        }
        if (script.endsWith("NONE")) {
            script = script.substring(0, script.length() - 4);
        }
        if (script.endsWith("&&")) {
            script = script.substring(0, script.length() - 2);
        }
        if (script.endsWith("or")) {
            script = script.substring(0, script.length() - 2);
        }
        if (script.endsWith("||")) {
            script = script.substring(0, script.length() - 2);
        }
        script = script.trim();
        return script;
    }

    /**
     * 生成一个条件的脚本
     */
    private String[] makeCondition(FilterRow filterRow) {
        // Both halves start empty, so an input control type other than 0 or 1 leaves the row with
        // only its brackets and joiner.
        String[] scripts = {"", ""};
        String script = "";
        String scriptDesc = "";
        // Rows needing no input, rows naming a variable class, and TODAYBEFORE/TODAYAFTER rows
        // bypass value validation and are produced by the variable analyser.
        if (isCompareConstValue(filterRow)) {
            String[] constValues = getConstValue(filterRow);
            script = constValues[0];
            scriptDesc = constValues[1];
        } else {
            // 0：手工录入，1：下拉选择
            switch (filterRow.getCompareType().getInputCtlType()) {
                case 0:
                    String[] strings = getManuInputFilterString(filterRow);
                    script = strings[0];
                    scriptDesc = strings[1];
                    break;
                case 1:
                    strings = getComboxFilterString(filterRow);
                    script = strings[0];
                    scriptDesc = strings[1];
            }
        }
        // Logic text is trimmed and uppercased, then OR, || and | map to " or ", and AND, && and &
        // map to " and ". Any other non-blank text is kept in its uppercased form, and blank text
        // falls back to " and ".
        String logic = filterRow.getLogic().toString().trim().toUpperCase();
        if (logic.equals("OR")) {
            logic = " or ";
        } else if (logic.equals("||")) {
            logic = " or ";
        } else if (logic.equals("|")) {
            logic = " or ";
        } else if (logic.equals("AND")) {
            logic = " and ";
        } else if (logic.equals("&&")) {
            logic = " and ";
        } else if (logic.equals("&")) {
            logic = " and ";
        }
        if (StringUtils.isBlank(logic)) {
            logic = AND;
        }
        // With left bracket "(", script "a = 1", right bracket "" and logic " and ", this yields "
        // ( a = 1   and "; the extra spaces are harmless in the joined script.
        scripts[0] = String.format(" %s %s %s %s", filterRow.getLeftBracket(), script,
                filterRow.getRightBracket(), logic);
        scripts[1] = String.format(" %s %s %s %s", filterRow.getLeftBracket(), scriptDesc,
                filterRow.getRightBracket(), logic);
        return scripts;
    }

    /**
     * getManuInputFilterString
     *
     * @param filterRow FilterRow
     * @return script
     */
    private String[] getManuInputFilterString(FilterRow filterRow) {
        String[] scripts = {"", ""};

        // checkInputValue validates the first value and returns the quoted literal plus its
        // display text. For dates under =, != and between it returns a comma-separated pair that
        // getDateFilterString splits.
        String[] values = checkInputValue(filterRow);
        String value = values[0];
        String valueDesc = values[1];

        // A blank value yields an empty script and description instead of an exception.
        if (StringUtils.isBlank(value)) {
            return scripts;
        }
        String fieldName = filterRow.getFilterField().getFieldName();
        String fieldCaption = getFieldCaption(filterRow.getFilterField().getFieldName());
        String script;
        String operateStr = filterRow.getCompareType().getOperate();

        // 数值型字段
        int fieldType = filterRow.getFilterField().getFieldType();
        // Numeric values were already checked in checkInputValue. For IN and NOT IN the value
        // arrives as "(1,2,3)" and is inserted unquoted.
        if (isNumberField(fieldType)) {
            if ("IN".equals(operateStr)) {
                script = String.format("%s in %s", fieldName, value);
            } else if (NOT_IN.equals(operateStr)) {
                script = String.format("%s not in %s", fieldName, value);
            } else {
                script = String.format(FORMAT, fieldName, operateStr, value);
            }
        } else if (fieldType == 91) {
            script = getDateFilterString(filterRow, fieldName, value);
        } else if (fieldType == 92 || fieldType == 93) {
            script = getTimeFilterString(filterRow, fieldName, value);
        } else {
            // "IN" must match exactly here, while NOT IN and the two like forms match any case.
            // Any other operator is inserted as given between field and value.
            if ("IN".equals(operateStr)) {
                script = String.format("%s in %s", fieldName, value);
            } else if (operateStr.equalsIgnoreCase(NOT_IN)) {
                script = String.format("%s not in %s", fieldName, value);
            } else if (operateStr.equalsIgnoreCase("like")) {
                script = String.format("%s like %s", fieldName, value);
            } else if (operateStr.equalsIgnoreCase("not like")) {
                script = String.format("%s not like %s", fieldName, value);
            } else {
                script = String.format(FORMAT, fieldName, filterRow.getCompareType().getOperate(), value);
            }
        }

        scripts[0] = script;
        // The description uses the field caption, the compare type's display name and the display
        // value, for example the localized yes or no for type code 1.
        scripts[1] = String.format(FORMAT, fieldCaption, filterRow.getCompareType().getName().toString(), valueDesc);
        return scripts;
    }

    /**
     * isNumberField
     *
     * @param fieldType int
     * @return boolean
     */
    public static boolean isNumberField(int fieldType) {
        // The double negation means: true exactly when fieldType equals one of the ten codes
        // listed.
        return !(fieldType != -7 && fieldType != -5
                && fieldType != 3 && fieldType != 6
                && fieldType != 4 && fieldType != 2
                && fieldType != 7 && fieldType != 5
                && fieldType != -6 && fieldType != 8);
    }

    /**
     * isStringField
     *
     * @param fieldType int
     * @return boolean
     */
    public static boolean isStringField(int fieldType) {
        // Same pattern as isNumberField: true exactly when fieldType equals one of the nine codes
        // listed.
        return !(fieldType != 2004 && fieldType != 1
                && fieldType != 2005 && fieldType != -16
                && fieldType != -1 && fieldType != -15
                && fieldType != 2011 && fieldType != -9
                && fieldType != 12);
    }

    /**
     * getComboxFilterString
     *
     * @param filterRow FilterRow
     * @return script
     */
    private String[] getComboxFilterString(FilterRow filterRow) {
        String[] scripts = {"", ""};
        String script;
        String scriptDesc;

        // The row number in the message is 1-based, matching the index assigned in
        // buildFilterScript plus one.
        String value = filterRow.getValue().get(0);
        if (StringUtils.isBlank(value)) {
            throw new KDException(String.format(ResManager.loadKDString("第 %d 行：比较值不能为空", "FilterScriptBuilder_1", BOS_ENTITY_CORE),
                    filterRow.getRowIndex() + 1));
        }
        // The dotted field name is resolved against the filter's data type. The last property in
        // the chain is the field itself and decides the boolean or combo handling and the item
        // captions. findPropertys throws when any segment is missing, so the list is never empty
        // here.
        List<DynamicProperty> props = findPropertys(filterObject.getDataType(), filterRow.getFilterField().getFieldName());
        DynamicProperty fieldProp = props.get(props.size() - 1);

        // 数值型字段
        int fieldType = filterRow.getFilterField().getFieldType();
        // For numeric fields only the first value is used. It is checked with isNumeric unless the
        // compare type compares against another field, where the value is a field name.
        if (isNumberField(fieldType)) {
            if (!filterRow.getCompareType().isFieldCompare()) {
                isNumeric(value, true);
            }
            script = String.format(FORMAT, filterRow.getFilterField().getFieldName(),
                    filterRow.getCompareType().getOperate(), value);
        } else if (filterRow.getCompareType().getOperate().equalsIgnoreCase("StatusEqualto")) {
            script = String.format("%s = '%s'", filterRow.getFilterField().getFieldName(), escapeQuote(value));
        } else if (filterRow.getCompareType().getOperate().equalsIgnoreCase("StatusUnequalto")) {
            script = String.format("%s != '%s'", filterRow.getFilterField().getFieldName(), escapeQuote(value));
        } else if (filterRow.getCompareType().isFieldCompare()) {
            script = String.format(FORMAT, filterRow.getFilterField().getFieldName(), filterRow.getCompareType().getOperate(), value);
        } else {
            // Boolean values arrive as integers: 1 becomes true and any other integer becomes
            // false. Non-integer text makes Integer.valueOf throw NumberFormatException.
            if (fieldProp instanceof BooleanProp) {
                if ("IN".equalsIgnoreCase(filterRow.getCompareType().getOperate()) || NOT_IN.equalsIgnoreCase(filterRow.getCompareType().getOperate())) {
                    StringBuilder builder = new StringBuilder();
                    for (String rowValue : filterRow.getValue()) {
                        if (StringUtils.isBlank(rowValue)) {
                            throw new KDException(String.format(ResManager.loadKDString("第 %d 行：比较值不能为空", "FilterScriptBuilder_1", BOS_ENTITY_CORE), filterRow.getRowIndex() + 1));
                        }
                        // For values ["1","0"] with IN the builder holds "true,false,", and the
                        // substring below drops the trailing comma to give "f IN (true,false)".
                        builder.append(Integer.valueOf(rowValue.trim()).compareTo(1) == 0 ? "true" : FALSE).append(",");
                    }
                    String v = builder.toString();
                    script = String.format(FORMAT, filterRow.getFilterField().getFieldName(),
                            filterRow.getCompareType().getOperate(), "(" + v.substring(0, v.length() - 1) + ")");
                } else {
                    script = String.format(FORMAT, filterRow.getFilterField().getFieldName(),
                            filterRow.getCompareType().getOperate(),
                            Integer.valueOf(value.trim()).compareTo(1) == 0 ? "true" : FALSE);
                }
            } else {
                // Other fields quote every value and join them with "','", so ["A","B'C"] gives "f
                // IN ('A','B\'C')". The single-value branch also wraps its literal in parentheses,
                // as in "f = ('A')".
                if ("IN".equalsIgnoreCase(filterRow.getCompareType().getOperate()) || NOT_IN.equalsIgnoreCase(filterRow.getCompareType().getOperate())) {
                    List<String> escapedValues = new ArrayList<>(filterRow.getValue().size());
                    for (String rowValue : filterRow.getValue()) {
                        escapedValues.add(escapeQuote(rowValue));
                    }
                    script = String.format("%s %s ('%s')", filterRow.getFilterField().getFieldName(), filterRow.getCompareType().getOperate(), StringUtils.join(escapedValues.toArray(), "','"));
                } else {
                    script = String.format("%s %s ('%s')", filterRow.getFilterField().getFieldName(), filterRow.getCompareType().getOperate(), escapeQuote(value.trim()));
                }
            }
        }

        String fieldCaption = getFieldCaption(filterRow.getFilterField().getFieldName());

        // The description puts IN and NOT IN captions in parentheses to mirror the script's value
        // list.
        if ("IN".equalsIgnoreCase(filterRow.getCompareType().getOperate()) || NOT_IN.equalsIgnoreCase(filterRow.getCompareType().getOperate())) {
            scriptDesc = String.format("%s %s (%s)", fieldCaption, filterRow.getCompareType().getName().toString(), getComboxItemCaption(filterRow, fieldProp));
        } else {
            scriptDesc = String.format(FORMAT, fieldCaption, filterRow.getCompareType().getName().toString(), getComboxItemCaption(filterRow, fieldProp));
        }

        scripts[0] = script;
        scripts[1] = scriptDesc;
        return scripts;
    }

    /**
     * Puts a backslash before each single quote and passes null through unchanged.
     */
    private String escapeQuote(String value) {
        return value == null ? null : value.replace("'", "\\'");
    }

    /**
     * Builds one caption per value, joined with commas. Field comparisons show the other field's
     * caption, combo fields show the item name, and boolean fields show localized yes for 1 and no
     * otherwise. Anything else shows the raw value. The capacity 10 is only a sizing hint.
     */
    private String getComboxItemCaption(FilterRow filterRow, DynamicProperty fieldProp) {
        List<String> captions = new ArrayList<>(10);
        for (String itemValue : filterRow.getValue()) {
            String itemCaption;
            if (filterRow.getCompareType().isFieldCompare()) {
                itemCaption = getFieldCaption(itemValue);
            } else if (fieldProp instanceof ComboProp) {
                itemCaption = ((ComboProp) fieldProp).getItemByName(itemValue);
            } else if (fieldProp instanceof BooleanProp) {
                itemCaption = Integer.valueOf(itemValue).compareTo(1) == 0 ?
                        ResManager.loadKDString("是", FILTER_SCRIPT_BUILDER_2, BOS_ENTITY_CORE) :
                        ResManager.loadKDString("否", FILTER_SCRIPT_BUILDER_3, BOS_ENTITY_CORE);
            } else {
                itemCaption = itemValue;
            }
            captions.add(itemCaption);
        }
        return StringUtils.join(captions.toArray(), ",");
    }

    /**
     * Walks a dotted path. In "entry.material.name", the entry property descends into its item
     * type, material (a base-data property) descends into its complex type, and name is added
     * before the walk ends. A plain property before the last key stops the walk early and leaves
     * fewer properties than keys.
     */
    private List<DynamicProperty> findPropertys(MainEntityType mainType, String propertyPath) {
        List<DynamicProperty> props = new ArrayList<>();
        String[] keys = propertyPath.split("\\.");
        EntityType parentType = mainType;
        for (int i = 0; i < keys.length; i++) {
            DynamicProperty prop = (DynamicProperty) parentType.findProperty(keys[i]);
            // A key "id" that the type does not find by name falls back to the type's primary key.
            if (prop == null && "id".equalsIgnoreCase(keys[i])) {
                prop = (DynamicProperty) parentType.getPrimaryKey();
            }
            if (prop != null) {
                props.add(prop);
                if (prop instanceof EntryProp) {
                    parentType = (EntityType) ((EntryProp) prop).getItemType();
                } else if (prop instanceof BasedataProp) {
                    parentType = (EntityType) ((BasedataProp) prop).getComplexType();
                } else {
                    break;
                }
            } else {
                break;
            }
        }
        // Any unresolved or unreachable segment leaves the list shorter than the key array, and
        // the whole path is reported as unresolvable.
        if (props.size() < keys.length) {
            throw new KDException(String.format(ResManager.loadKDString("变量%s解析失败，在单据上找不到", "FilterScriptBuilder_4", BOS_ENTITY_CORE), propertyPath));
        }
        return props;
    }

    /**
     * getFieldCaption
     *
     * @param fieldName String
     * @return fieldCaption
     */
    private String getFieldCaption(String fieldName) {
        // Looks up the ORM field caption for the current data type. It falls back to the raw field
        // name when no caption exists, and returns an empty string for a blank name.
        String fieldCaption;
        if (StringUtils.isBlank(fieldName)) {
            fieldCaption = "";
        } else {
            FieldName fieldNameObj = EntityTypeUtil.getORMFieldName(fieldName, filterObject.getDataType());
            if (fieldNameObj != null && fieldNameObj.getFieldCaption() != null) {
                fieldCaption = fieldNameObj.getFieldCaption().toString();
            } else {
                fieldCaption = fieldName;
            }
        }
        return fieldCaption;
    }

    /**
     * checkInputValue
     *
     * @param filterRow FilterRow
     * @return strtmp
     */
    private String[] checkInputValue(FilterRow filterRow) {
        // Returns [script literal, display text]. Only the first value is read, except for IN,
        // which reads all values, and between, which reads values 0 and 1.
        String[] result = new String[2];
        String value = "";
        String valueDesc = "";

        if (filterRow.getValue().size() > 0) {
            value = filterRow.getValue().get(0);
        }
        // The display text starts as the raw value and is replaced only for type code 1,
        // StatusAssistantEqualto and IN/NOT IN.
        valueDesc = value;
        if (StringUtils.isBlank(value)) {
            result[0] = value;
            result[1] = valueDesc;
            return result;
        }

        String strtmp = "";
        String operateStr = filterRow.getCompareType().getOperate().trim();
        int fieldType = filterRow.getFilterField().getFieldType();

        // Comparison operators validate by type code: decimal codes with isNumeric, integer codes
        // with isInt, and code -6 with isUint, which rejects 0 and leading zeros. Each of these
        // values is trimmed.
        if (operateStr.equals("=") || operateStr.equals("==") || operateStr.equals("!=")
                || operateStr.equals("<>") || operateStr.equals("<=") || operateStr.equals("<")
                || operateStr.equals(">=") || operateStr.equals(">")) {
            if (fieldType == 3 || fieldType == 6
                    || fieldType == 2 || fieldType == 7) {
                value = value.trim();
                checkIsEmtry(filterRow);
                isNumeric(value, true);
                strtmp = value;
            } else if (fieldType == -5 || fieldType == 4
                    || fieldType == 5) {
                value = value.trim();
                checkIsEmtry(filterRow);
                isInt(value, true);
                strtmp = value;
            } else if (fieldType == -6) {
                value = value.trim();
                checkIsEmtry(filterRow);
                isUint(value, true);
                strtmp = value;
            } else if (fieldType == 91) {
                checkIsEmtry(filterRow);
                strtmp = checkInputDate(filterRow);
            } else if (fieldType == 92 || fieldType == 93) {
                checkIsEmtry(filterRow);
                strtmp = checkInputDateTime(filterRow);
            } else if (fieldType == -7) {
                checkIsEmtry(filterRow);
                strtmp = value;
            } else if (fieldType == 1) {
                strtmp = value;
                if (value.equals("true")) {
                    valueDesc = ResManager.loadKDString("是", FILTER_SCRIPT_BUILDER_2, BOS_ENTITY_CORE);
                } else {
                    valueDesc = ResManager.loadKDString("否", FILTER_SCRIPT_BUILDER_3, BOS_ENTITY_CORE);
                }
            } else {//字符串
                // One surrounding quote is stripped from each end if the user typed it, then inner
                // quotes are escaped and the value re-wrapped. For example 'O'Brien' becomes
                // 'O\'Brien'.
                if (value.endsWith("'")) {
                    value = value.substring(0, value.length() - 1);
                }
                if (value.startsWith("'")) {
                    value = value.substring(1);
                }
                value = value.replace("'", "\\'");
                strtmp = marks + value + marks;
            }
        } else if (operateStr.equalsIgnoreCase("LIKE") || operateStr.equalsIgnoreCase("NOT LIKE")) {
            // Percent signs are escaped first so user text cannot act as a wildcard. The pattern
            // then depends on the operator's exact spelling: "lIKE" gives value%, "like" gives
            // %value, and any other spelling such as "LIKE" or "NOT LIKE" gives %value%. For
            // example "ab" with "LIKE" becomes '%ab%'.
            value = value.replace("%", "\\%");
            value = value.replace("'", "\\'");
            if (operateStr.equals("lIKE")) {
                strtmp = value + "%";
            } else if (operateStr.equals("like")) {
                strtmp = "%" + value;
            } else {
                strtmp = "%" + value + "%";
            }
            strtmp = marks + strtmp + marks;
        } else if (operateStr.equalsIgnoreCase("IN") || operateStr.equalsIgnoreCase(NOT_IN)) {
            // Numeric IN values are each checked with isNumeric and then joined unquoted, as in
            // "(1,2,3)". Other types are escaped and quoted, as in "('a','b')". The display text
            // is the same literal.
            if (isNumberField(fieldType)) {
                for (String itemValue : filterRow.getValue()) {
                    if (itemValue != null) {
                        isNumeric(itemValue, true);
                    }
                }
                value = String.join(",", filterRow.getValue());
                strtmp = "(" + value + ")";
            } else {
                List<String> escapedValues = new ArrayList<>(filterRow.getValue().size());
                for (String itemValue : filterRow.getValue()) {
                    escapedValues.add(itemValue == null ? null : itemValue.replace("'", "\\'"));
                }
                value = String.join(marks + "," + marks, escapedValues);
                strtmp = "(" + marks + value + marks + ")";
            }
            valueDesc = strtmp;
        } else if (operateStr.equalsIgnoreCase(BETWEEN)) {
            // For date and time codes the two bounds come from values 0 and 1. They are joined
            // with a comma so that getDateFilterString or getTimeFilterString can split them
            // again.
            String value1 = null;
            String value2 = null;
            if (fieldType == 91) {
                checkIsEmtry(filterRow);
                value1 = checkInputDate(filterRow, 0);
                value2 = checkInputDate(filterRow, 1);
            } else if (fieldType == 92 || fieldType == 93) {
                checkIsEmtry(filterRow);
                value1 = checkInputDateTime(filterRow, 0);
                value2 = checkInputDateTime(filterRow, 1);
            }
            strtmp = value1 + "," + value2;
        } else if (operateStr.equalsIgnoreCase("StatusAssistantEqualto")) {
            checkIsEmtry(filterRow);
            // True and false (any case) map to 1 and 0 with localized yes and no display. Any
            // other text must pass isInt as it stands.
            if (value.equalsIgnoreCase("True")) {
                value = "1";
                valueDesc = ResManager.loadKDString("是", FILTER_SCRIPT_BUILDER_2, BOS_ENTITY_CORE);
            } else if (value.equalsIgnoreCase(FALSE)) {
                value = "0";
                valueDesc = ResManager.loadKDString("否", FILTER_SCRIPT_BUILDER_3, BOS_ENTITY_CORE);
            }
            isInt(value, true);
            strtmp = value.trim();
        } else {
            // Operators not listed above pass the raw first value through unchanged.
            strtmp = value;
        }

        result[0] = strtmp;
        result[1] = valueDesc;
        return result;
    }

    /**
     * isCompareConstValue
     *
     * @param filterRow FilterRow
     * @return boolean
     */
    private boolean isCompareConstValue(FilterRow filterRow) {
        // A row takes the constant path for any of three reasons: its compare type needs no input,
        // it names a variable class, or its compare value is TODAYBEFORE or TODAYAFTER.
        if (!filterRow.getCompareType().isNeedInput()) {
            return true;
        }
        if (StringUtils.isNotBlank(filterRow.getCompareType().getClassName())) {
            return true;
        }
        String compareValue = filterRow.getCompareType().getValue();
        if (TODAY_BEFORE.equalsIgnoreCase(compareValue)
                || TODAY_AFTER.equalsIgnoreCase(compareValue)) {
            return true;
        }
        return false;
    }

    /**
     * getConstValue
     *
     * @param filterRow FilterRow
     * @return scripts
     */
    private String[] getConstValue(FilterRow filterRow) {
        String[] scripts = new String[2];
        CompareType compareType = filterRow.getCompareType();
        String value = "";
        if (filterRow.getValue().size() > 0) {
            value = filterRow.getValue().get(0);
        }
        // A numeric first value becomes the integer constant, for example "3" gives 3. A decimal
        // such as "1.5" passes isNumeric but fails parseInt; it is only logged for no-input types
        // and otherwise rejected with the row number.
        if (StringUtils.isNotBlank(value) && isNumeric(value, false)) {
            int val = 0;
            try {
                val = Integer.parseInt(filterRow.getValue().get(0).trim());
            } catch (Exception e) {
                if (!compareType.isNeedInput()) {
                    log.info(e.getMessage());
                } else {
                    throw new KDException(e, BosErrorCode.filterSqlBuilder,
                            String.format(ResManager.loadKDString("第 %s 行：无效的输入值，请输入整数", "FilterScriptBuilder_5", BOS_ENTITY_CORE),
                                    filterRow.getRowIndex() + 1));
                }
            }
            scripts = getConstValue(filterRow, val);
        } else {
            // A blank or non-numeric value falls back to constant 0. TODAYBEFORE, TODAYAFTER and
            // TODAYIN are rejected instead, because they need an integer count.
            String compareValue = compareType.getValue().toUpperCase();
            if (compareValue.equalsIgnoreCase("TODAYBEFORE") || compareValue.equalsIgnoreCase("TODAYAFTER") || compareValue.equalsIgnoreCase("TODAYIN")) {
                throw new KDException(BosErrorCode.filterSqlBuilder,
                        String.format(ResManager.loadKDString("第 %s 行：无效的输入值，请输入整数", "FilterScriptBuilder_5", BOS_ENTITY_CORE),
                                filterRow.getRowIndex() + 1));
            }
            scripts = getConstValue(filterRow, 0);
        }
        return scripts;
    }

    /**
     * getConstValue
     *
     * @param filterRow FilterRow
     * @param constantEnum int
     * @return scripts
     */
    private String[] getConstValue(FilterRow filterRow, int constantEnum) {
        // The compare type's class name selects an analyser from ConditionVariableFactory. The
        // analyser reads the context (filter object, row, user service, constant) and writes the
        // script and description back into it, which are then read out. Without a class name the
        // compare value is reported as unresolvable.
        String[] scripts = new String[2];
        String script;
        String scriptDesc;
        String className = filterRow.getCompareType().getClassName();
        if (StringUtils.isNotBlank(className)) {
            ConditionVariableContext ctx = new ConditionVariableContext(filterObject, filterRow);
            ctx.setUserService(this.userService);
            if (timeService == null) {
                timeService = new TimeService();
            }
            ctx.setConstantValue(constantEnum);
            ctx.setParam(false);
            final IConditionVariableAnalysis variableAnalysis = ConditionVariableFactory
                    .getSingleInstance().getOrRegisterVariableInstance(className);
            variableAnalysis.getScriptFilter(ctx);
            script = ctx.getScript();
            scriptDesc = ctx.getFilterDesc();
            scripts[0] = script;
            scripts[1] = scriptDesc;
            return scripts;
        }
        throw new KDException(BosErrorCode.filterSqlBuilder,
                String.format(ResManager.loadKDString("无法解析变量的值:%s", "FilterScriptBuilder_6", BOS_ENTITY_CORE),
                        filterRow.getCompareType().getValue().toUpperCase()));
    }

    /**
     * checkIsEmtry
     *
     * @param filterRow FilterRow
     */
    private void checkIsEmtry(FilterRow filterRow) {
        // Rejects a whitespace-only first value with the 1-based row number. It reads get(0), so
        // it expects at least one value.
        String value = filterRow.getValue().get(0);
        if (value.trim().length() == 0) {
            throw new KDException(BosErrorCode.filterSqlBuilder,
                    String.format(ResManager.loadKDString("第 %s 行：未输入比较值", "FilterScriptBuilder_7", BOS_ENTITY_CORE),
                            filterRow.getRowIndex() + 1));
        }
    }

    /**
     * isNumeric
     *
     * @param value     String
     * @param bThrowErr boolean
     * @return isOk
     */
    private boolean isNumeric(String value, boolean bThrowErr) {
        // Accepts an optional sign, digits, at most one dot and digits. Both digit runs may be
        // empty, so "+" and "." also match. The pattern is compiled on each call.
        Pattern pattern = Pattern.compile("^[+-]?\\d*[.]?\\d*$");
        Matcher matcher = pattern.matcher(value.trim());
        boolean isOk = matcher.matches();
        if (bThrowErr && !isOk) {
            throw new KDException(BosErrorCode.filterSqlBuilder,
                    ResManager.loadKDString("无效的输入值", "FilterScriptBuilder_8", BOS_ENTITY_CORE));
        }
        return isOk;
    }

    /**
     * isUint
     *
     * @param value     String
     * @param bThrowErr boolean
     * @return isOk
     */
    private boolean isUint(String value, boolean bThrowErr) {
        // Accepts positive integers without sign or leading zero: "12" passes, while "0" and "012"
        // throw. It throws on any mismatch.
        Pattern pattern = Pattern.compile("^[1-9]\\d*$");
        Matcher matcher = pattern.matcher(value.trim());
        boolean isOk = matcher.matches();
        if (!isOk) {
            throw new KDException(BosErrorCode.filterSqlBuilder,
                    ResManager.loadKDString("无效的输入值，请输入正整数", "FilterScriptBuilder_9", BOS_ENTITY_CORE));
        }
        return isOk;
    }

    /**
     * isInt
     *
     * @param value     String
     * @param bThrowErr boolean
     * @return isOk
     */
    private boolean isInt(String value, boolean bThrowErr) {
        // Accepts an optional sign followed by digits and throws on any mismatch.
        Pattern pattern = Pattern.compile("^[+-]?\\d*$");
        Matcher matcher = pattern.matcher(value.trim());
        boolean isOk = matcher.matches();
        if (!isOk) {
            throw new KDException(BosErrorCode.filterSqlBuilder,
                    ResManager.loadKDString("无效的输入值，请输入正整数", "FilterScriptBuilder_9", BOS_ENTITY_CORE));
        }
        return isOk;
    }

    /**
     * isTimeString
     *
     * @param value     String
     * @param bThrowErr boolean
     * @return isOk
     */
    private boolean isTimeString(String value, boolean bThrowErr) {
        // Matches H:M:S with hour 0 to 23 and minutes and seconds of one or two digits, throwing
        // on any mismatch.
        Pattern pattern = Pattern.compile("^((20|21|22|23|[0-1]?\\d):[0-5]?\\d:[0-5]?\\d)$");
        Matcher matcher = pattern.matcher(value.trim());
        boolean isOk = matcher.matches();
        if (!isOk) {
            throw new KDException(BosErrorCode.filterSqlBuilder,
                    ResManager.loadKDString("无效的输入值，请输入日期", "FilterScriptBuilder_10", BOS_ENTITY_CORE));
        }
        return isOk;
    }

    /**
     * isDateTimeString
     *
     * @param sValue    String
     * @param bThrowErr boolean
     * @return boolean
     */
    private boolean isDateTimeString(String sValue, boolean bThrowErr) {
        // Uses the default lenient SimpleDateFormat and parse(String), which needs only the
        // beginning of the text to parse. Out-of-range fields roll over rather than fail.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-M-d H:m:s");
        try {
            simpleDateFormat.parse(sValue);
            return true;
        } catch (ParseException e) {
            if (bThrowErr) {
                throw new KDException(e, BosErrorCode.filterSqlBuilder,
                        ResManager.loadKDString("无效的输入值，请输入日期，格式如：1999-12-25 10:30:30", "FilterScriptBuilder_11",
                                BOS_ENTITY_CORE));
            } else {
                return false;
            }
        }
    }

    /**
     * isDateString
     *
     * @param sValue    String
     * @param bThrowErr boolean
     * @return boolean
     */
    private boolean isDateString(String sValue, boolean bThrowErr) {
        // The ParsePosition check requires the whole text to be consumed, so "2020-1-5x" is
        // rejected although its prefix is a valid date.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-M-d");
        try {
            ParsePosition position = new ParsePosition(0);
            simpleDateFormat.parse(sValue, position);
            if (position.getIndex() != sValue.length()) {
                throw new ParseException(sValue, position.getIndex());
            }
            return true;
        } catch (ParseException e) {
            if (bThrowErr) {
                throw new KDException(e, BosErrorCode.filterSqlBuilder,
                        ResManager.loadKDString("无效的输入值，请输入日期，格式如：1999-12-25", "FilterScriptBuilder_12", BOS_ENTITY_CORE));
            } else {
                return false;
            }
        }
    }

    /**
     * checkInputDate
     *
     * @param filterRow FilterRow
     * @return strtmp
     */
    private String checkInputDate(FilterRow filterRow) {
        // Single-value comparisons always use the first value.
        return checkInputDate(filterRow, 0);
    }

    /**
     * checkInputDate
     *
     * @param filterRow FilterRow
     * @param index     int
     * @return strtmp
     */
    private String checkInputDate(FilterRow filterRow, int index) {
        String compareValue = filterRow.getCompareType().getValue();
        String value = filterRow.getValue().get(index).trim();
        // Only the part before the first space is kept, so a pasted "2020-1-5 10:00:00" is treated
        // as "2020-1-5".
        value = value.split(" ")[0];
        String strtmp = value;

        // For TODAYBEFORE and TODAYAFTER the value is a numeric count, not a date, and is returned
        // unchanged.
        if (compareValue.equalsIgnoreCase("TODAYBEFORE") || compareValue.equalsIgnoreCase("TODAYAFTER")) {
            isNumeric(value, true);
            strtmp = value;
        } else {
            isDateString(value, true);
            Date date = getDateByString(value);
            Calendar calendar = new GregorianCalendar();
            calendar.setTime(date);
            Calendar maxCalendar = new GregorianCalendar();
            maxCalendar.setTime(KDTimeZone.minSystemDateTime);
            // Dates whose year is earlier than the year of KDTimeZone.minSystemDateTime are
            // rejected.
            if (calendar.get(Calendar.YEAR) < maxCalendar.get(Calendar.YEAR)) {
                throw new KDException(BosErrorCode.filterSqlBuilder,
                        String.format(ResManager.loadKDString("第 %s 行：无效的输入值，输入日期必须大于等于{1}年",
                                "FilterScriptBuilder_13", BOS_ENTITY_CORE),
                                filterRow.getRowIndex(), maxCalendar.get(Calendar.YEAR)));
            }
            String operateStr = filterRow.getCompareType().getOperate();
            // = and != both produce the pair "'d 00:00:00','d 23:59:59'". < and >= use the start
            // of the day, while <= and > use its end. For example 2020-1-5 with <= gives '2020-1-5
            // 23:59:59'.
            if (operateStr.equals("=") || operateStr.equals("==")) {
                String beginTime = marks + value + ZERO_POINT_STRING + marks;
                String endTime = marks + value + LAST_POINT_STRING + marks;
                strtmp = beginTime + "," + endTime;
            } else if (operateStr.equals("!=") || operateStr.equals("<>")) {
                String beginTime = marks + value + ZERO_POINT_STRING + marks;
                String endTime = marks + value + LAST_POINT_STRING + marks;
                strtmp = beginTime + "," + endTime;
            } else if (operateStr.equals("<")) {
                strtmp = marks + value + ZERO_POINT_STRING + marks;
            } else if (operateStr.equals("<=")) {
                strtmp = marks + value + LAST_POINT_STRING + marks;
            } else if (operateStr.equals(">")) {
                strtmp = marks + value + LAST_POINT_STRING + marks;
            } else if (operateStr.equals(">=")) {
                strtmp = marks + value + ZERO_POINT_STRING + marks;
            } else if (operateStr.equals(BETWEEN)) {
                // For between, the first value becomes the start of its day and the second the end
                // of its day, so both end dates are fully included.
                if (index == 0) {
                    strtmp = marks + value + ZERO_POINT_STRING + marks;
                } else {
                    strtmp = marks + value + LAST_POINT_STRING + marks;
                }
            } else {
                strtmp = marks + value + ZERO_POINT_STRING + marks;
            }
        }

        return strtmp;
    }

    /**
     * getDateFilterString
     *
     * @param filterRow FilterRow
     * @param fieldName String
     * @param sValue    String
     * @return script
     */
    private String getDateFilterString(FilterRow filterRow, String fieldName, String sValue) {
        // Splits the literal prepared by checkInputDate and wraps each part in DATE(...). For =
        // this gives "f >= DATE('2020-1-5 00:00:00') and f <= DATE('2020-1-5 23:59:59') ". For !=
        // it gives the complement "(f < begin or f > end)".
        String script = "";
        String[] values = sValue.split(",");
        String operateStr = filterRow.getCompareType().getOperate();

        if (operateStr.equals("=") || operateStr.equals("==")) {
            String beginTime = String.format(DATE_FORMAT_STR, values[0]);
            String endTime = String.format(DATE_FORMAT_STR, values[1]);
            script = String.format(FORMAT1, fieldName, beginTime, fieldName, endTime);
        } else if (operateStr.equals("!=") || operateStr.equals("<>")) {
            String beginTime = String.format(DATE_FORMAT_STR, values[0]);
            String endTime = String.format(DATE_FORMAT_STR, values[1]);
            script = String.format("(%s < %s or %s > %s) ", fieldName, beginTime, fieldName, endTime);
        } else if (operateStr.equals("<")) {
            String beginTime = String.format(DATE_FORMAT_STR, values[0]);
            script = String.format("%s < %s ", fieldName, beginTime);
        } else if (operateStr.equals("<=")) {
            String endTime = String.format(DATE_FORMAT_STR, values[0]);
            script = String.format("%s <= %s ", fieldName, endTime);
        } else if (operateStr.equals(">")) {
            String endTime = String.format(DATE_FORMAT_STR, values[0]);
            script = String.format("%s > %s ", fieldName, endTime);
        } else if (operateStr.equals(">=")) {
            String beginTime = String.format(DATE_FORMAT_STR, values[0]);
            script = String.format("%s >= %s ", fieldName, beginTime);
        } else if (operateStr.equals(BETWEEN)) {
            String beginTime = String.format(DATE_FORMAT_STR, values[0]);
            String endTime = String.format(DATE_FORMAT_STR, values[1]);
            script = String.format(FORMAT1, fieldName, beginTime, fieldName, endTime);
        } else {
            // Operators not listed use only the first part, with the operator inserted as given.
            String time = String.format(DATE_FORMAT_STR, values[0]);
            script = String.format("%s %s %s ", fieldName, operateStr, time);
        }
        return script;
    }

    /**
     * checkInputDateTime
     *
     * @param filterRow FilterRow
     * @return strtmp
     */
    private String checkInputDateTime(FilterRow filterRow) {
        return checkInputDateTime(filterRow, 0);
    }

    /**
     * checkInputDateTime
     *
     * @param filterRow FilterRow
     * @param index     int
     * @return value
     */
    private String checkInputDateTime(FilterRow filterRow, int index) {
        // The value is validated, parsed and re-formatted with the same pattern, so "2020-01-05
        // 08:03:00" becomes '2020-1-5 8:3:0' without zero padding.
        String value = filterRow.getValue().get(index).trim();
        isDateTimeString(value, true);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-M-d H:m:s");
        Date dateTime = null;
        try {
            dateTime = simpleDateFormat.parse(value);
        } catch (ParseException e) {
            throw new KDException(e, BosErrorCode.filterSqlBuilder,
                    ResManager.loadKDString("无效的输入值，请输入日期，格式如：1999/12/25", "FilterScriptBuilder_14", BOS_ENTITY_CORE));
        }
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(dateTime);
        Calendar maxCalendar = new GregorianCalendar();
        maxCalendar.setTime(KDTimeZone.minSystemDateTime);
        // Uses the same lower year bound as checkInputDate.
        if (calendar.get(Calendar.YEAR) < maxCalendar.get(Calendar.YEAR)) {
            throw new KDException(BosErrorCode.filterSqlBuilder,
                    String.format(ResManager.loadKDString("第 %s 行：无效的输入值，输入日期必须大于等于{1}年",
                            "FilterScriptBuilder_13", BOS_ENTITY_CORE),
                            filterRow.getRowIndex(), maxCalendar.get(Calendar.YEAR)));
        }

        value = marks + simpleDateFormat.format(dateTime) + marks;
        return value;
    }

    /**
     * getTimeFilterString
     *
     * @param filterRow FilterRow
     * @param fieldName String
     * @param sValue    String
     * @return script
     */
    private String getTimeFilterString(FilterRow filterRow, String fieldName, String sValue) {
        String script;
        // between splits the two quoted bounds and builds an inclusive DATE() range. Any other
        // operator compares the field with DATE(value) using the operator as given.
        if (filterRow.getCompareType().getOperate().trim().toLowerCase().equals(BETWEEN)) {
            String[] times = sValue.split(",");
            String begenTime = String.format(DATE_FORMAT_STR, times[0]);
            String endTime = String.format(DATE_FORMAT_STR, times[1]);
            script = String.format(FORMAT1, fieldName, begenTime, fieldName, endTime);
        } else {
            String time = String.format(DATE_FORMAT_STR, sValue);
            script = String.format(FORMAT, fieldName, filterRow.getCompareType().getOperate(), time);
        }
        return script;
    }

    /**
     * getDateByString
     *
     * @param v String
     * @return date
     */
    private Date getDateByString(String v) {
        // Returns null after logging when parsing fails. checkInputDate calls isDateString with
        // the same pattern first, so a value reaching it from there parses.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-M-d");
        Date date = null;
        try {
            date = simpleDateFormat.parse(v);
        } catch (ParseException e) {
            log.info(e.getMessage());
        }
        return date;
    }

}
