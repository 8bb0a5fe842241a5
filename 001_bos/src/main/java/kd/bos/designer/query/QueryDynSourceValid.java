/*
 * Checks the setup of a dynamic query data source held in a designer data model and returns a list
 * of localized error messages. pageInfoChecker is the entry point: it calls each checker in turn
 * and joins their results. Each checker reads its own entry rows from the model and returns its
 * own list. The checks cover entity alias repeats, bracket balance in condition rows, duplicate
 * conditions and field aliases, names of enabled plugins, and the entity number (unique in the
 * metadata database and in the right format). Join conditions are read from the page cache, their
 * aliases are resolved to entity numbers, property metadata is loaded from EntityMetadataCache,
 * and literal values are tested against the ValidateType rules. The checkers only read the model
 * and never write to it.
 */
package kd.bos.designer.query;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Stack;
import java.util.regex.Pattern;

import kd.bos.dataentity.SqlParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BigIntProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.TextProp;
import kd.bos.entity.property.VarcharProp;
import kd.bos.form.IPageCache;
import kd.bos.util.StringUtils;

/**
 * Holds only static checks with no shared state; each method builds and returns a new list, so
 * callers may run any subset in any order.
 */
public class QueryDynSourceValid {
    /**
     * Used with String.matches, so the whole code must consist of ASCII letters, digits and
     * underscores; for example "sal_order1" passes and "sal-order" fails.
     */
    private static final String NUMBER_REGEX = "[a-zA-Z0-9_]*";
    /**
     * Resource project name passed to every ResManager.loadKDString call to look up the localized
     * message text.
     */
    private static final String BOS_DESIGNER_PLUGIN = "bos-designer-plugin";

    // 动态单据校验入口
    public static List<String> pageInfoChecker(IDataModel dataModel, IPageCache pageCache) {
        // Every check runs even when an earlier one reports errors, and messages are appended in
        // the fixed order alias, brackets, fields, plugin, number, relation, so the caller sees
        // all problems at once.
        List<String> result = new ArrayList<>();
        // 校验实体设置的实体别名有无重复
        List<String> aliasRes = entityAliasChecker(dataModel);
        // 逐一校验各个分录的括号是否闭合
        List<String> bracketsRes = checkAllEntityBrackets(dataModel);
        // 校验各分录字段是否重复
        List<String> fieldsRes = checkEntityFields(dataModel);
        // 校验插件是否合法，启用时名称是否填写
        List<String> pluginRes = pluginChecker(dataModel);
        // 校验实体编码是不是重复了
        List<String> numberRes = numberChecker((String) dataModel.getValue("number"), dataModel);
        // Join conditions come from the page cache rather than the model, so relation errors
        // reflect what is cached when validation runs.
        List<String> relationRes = relationChecker(dataModel, pageCache);
        result.addAll(aliasRes);
        result.addAll(bracketsRes);
        result.addAll(fieldsRes);
        result.addAll(pluginRes);
        result.addAll(numberRes);
        result.addAll(relationRes);
        return result;
    }

    /**
     * 逐一校验实体关联条件分录和关联条件实体分录的左右括号是否闭合
     *
     * @param dataModel dataModel
     * @return List
     */
    public static List<String> checkAllEntityBrackets(IDataModel dataModel) {
        // Each entry is checked on its own with a fresh stack, so an open bracket in one entry can
        // never be closed by the other.
        List<String> bracketsRes = new ArrayList<>();
        // 校验动态实体关联条件分录括号是否闭合
        bracketsRes.addAll(bracketsChecker(dataModel,
                "queryrelaconditionentry",
                ResManager.loadKDString("实体关联条件分录", "QueryDynSourceValid_0", BOS_DESIGNER_PLUGIN),
                "relaleftparenthesis", "relarightparenthesis"));
        // 校验查询条件分录括号是否闭合
        bracketsRes.addAll(bracketsChecker(dataModel,
                "queryconditionentry",
                ResManager.loadKDString("关联条件实体分录", "QueryDynSourceValid_1", BOS_DESIGNER_PLUGIN),
                "conditionleftparenthesis", "conditionrightparenthesis"));
        return bracketsRes;
    }

    /**
     * 校验各个分录是否合法，包括
     * 1、实体关联条件是否与前面重复
     * 2、关联条件实体是否与前面重复
     * 3、排序字段是否重复
     * 4、查询字段名或别名是否重复
     *
     * @param dataModel dataModel
     * @return List
     */
    public static List<String> checkEntityFields(IDataModel dataModel) {
        // Condition entries are compared on the combination of all three columns, while sort and
        // select entries are compared on the alias column alone.
        List<String> fieldRes = new ArrayList<>();
        // 实体关联条件查重
        fieldRes.addAll(combinationFieldChecker(dataModel,
                "queryrelaconditionentry",
                ResManager.loadKDString("实体关联条件分录", "QueryDynSourceValid_0", BOS_DESIGNER_PLUGIN),
                "relaparententityprop", "relaconditiontype", "relachildentityprop"));
        // 关联条件实体分录查重
        fieldRes.addAll(combinationFieldChecker(dataModel,
                "queryconditionentry",
                ResManager.loadKDString("关联条件实体分录", "QueryDynSourceValid_1", BOS_DESIGNER_PLUGIN),
                "conditionfield", "conditiontype", "conditionvalue"));
        // 排序字段查重
        fieldRes.addAll(singleFieldChecker(dataModel,
                "querysortfieldentry",
                ResManager.loadKDString("排序字段分录", "QueryDynSourceValid_2", BOS_DESIGNER_PLUGIN),
                "sortfieldalias"));
        // 查询字段选择分录查重
        fieldRes.addAll(singleFieldChecker(dataModel,
                "queryselectfieldsentry",
                ResManager.loadKDString("查询字段选择分录", "QueryDynSourceValid_3", BOS_DESIGNER_PLUGIN),
                "selectfieldalias"));
        return fieldRes;
    }

    /**
     * 校验实体的别名是否有重复的
     *
     * @param dataModel dataModel
     * @return List
     */
    public static List<String> entityAliasChecker(IDataModel dataModel) {
        List<String> res = new ArrayList<>();
        // Duplicates are found by map size: putting an existing key leaves the size unchanged. The
        // main alias is stored first, so an entry alias equal to it is reported too.
        Map<String, String> aliasMap = new HashMap<>();
        // 将主实体的别名存入map
        String mainEntityAlias = (String) dataModel.getValue("mainentityalias");
        aliasMap.put(mainEntityAlias, mainEntityAlias);
        // 将分录实体的别名存入map
        DynamicObjectCollection dynColl = dataModel.getEntryEntity("queryentityentry");
        // Rows are scanned in order and the first row with an empty alias ends the scan, so rows
        // after it are not checked. Each repeat adds its own message, e.g. aliases a, b, a give
        // one message for a.
        for (DynamicObject dyc : dynColl) {
            String entityAlias = dyc.getString("entityalias");
            if (StringUtils.isEmpty(entityAlias)) {
                break;
            }
            // 判断一下别名有没有添加进map，有的话说明重复了
            int countBefore = aliasMap.size();
            aliasMap.put(entityAlias, entityAlias);
            int countAfter = aliasMap.size();
            if (countAfter == countBefore) {
                res.add(entityAlias + ResManager.loadKDString(" 别名重复", "QueryDynSourceValid_4", BOS_DESIGNER_PLUGIN));
            }
        }
        // 校验编辑实体(别名)是否在map里面
        String editAlias = (String) dataModel.getValue("editentityaliasname");
        // The edit alias must already be among the collected aliases: if adding it makes the map
        // grow, it matched none of them and an error is added. Aliases after an empty row were
        // never collected.
        int countBefore = aliasMap.size();
        aliasMap.put(editAlias, editAlias);
        int countAfter = aliasMap.size();
        if (countAfter != countBefore) {
            res.add(ResManager.loadKDString("编辑实体的别名必须是存在实体的别名", "QueryDynSourceValid_5", BOS_DESIGNER_PLUGIN));
        }
        return res;
    }

    /**
     * 根据分录对应编码、名称、左右括号所在字段标识校验该分录括号是否闭合
     *
     * @param dataModel    dataModel
     * @param entityNumber entityNumber
     * @param entityName   entityName
     * @param left         left
     * @param right        right
     * @return List
     */
    public static List<String> bracketsChecker(IDataModel dataModel, String entityNumber, String entityName, String left, String right) {
        List<String> res = new ArrayList<>();
        StringBuilder brackets = new StringBuilder();
        Stack<Character> stack = new Stack<>();
        DynamicObjectCollection dynColl = dataModel.getEntryEntity(entityNumber);
        // The left and then the right bracket text of every row are appended in row order into one
        // sequence, so a bracket opened in one row may be closed in a later row.
        for (DynamicObject dyc : dynColl) {
            if (dyc.getString(left) != null) {
                brackets.append(dyc.getString(left));
            }
            if (dyc.getString(right) != null) {
                brackets.append(dyc.getString(right));
            }
        }
        // Characters other than '(' and ')' are ignored. Example: rows ("((", ")") and ("", ")")
        // give "(())", which balances; rows ("", ")") and ("(", "") give ")(", which fails at the
        // first character.
        for (int i = 0; i < brackets.length(); i++) {
            char bracket = brackets.charAt(i);
            // 左括号进栈
            if ('(' == bracket) {
                stack.push(bracket);
            } else if (')' == bracket) {
                // 右括号从栈里面弹出一个左括号
                // 如果栈空了，说明右括号提前闭合了，直接打断
                if (stack.isEmpty()) {
                    res.add(entityName + ResManager.loadKDString(" 括号不匹配", "QueryDynSourceValid_6", BOS_DESIGNER_PLUGIN));
                    break;
                }
                stack.pop();
            }
        }
        // The unclosed-bracket check runs only when no early close was found, so each entry yields
        // at most one message.
        if (res.size() == 0) {
            // 循环完成后栈里面如果还存在元素，说明括号没有闭合完全，肯定是不匹配的，括号没闭合
            if (!stack.isEmpty()) {
                res.add(entityName + ResManager.loadKDString(" 括号不匹配", "QueryDynSourceValid_6", BOS_DESIGNER_PLUGIN));
            }
        }
        return res;
    }

    /**
     * 根据分录对应编码和名称判断分录里面是否有重复的字段（支持组合字段的重复判，只有组合数据都相同的情况才判定为重复）
     *
     * @param dataModel    dataModel
     * @param entityNumber entityNumber
     * @param entityName   entityName
     * @param fields       fields
     * @return List
     */
    public static List<String> combinationFieldChecker(IDataModel dataModel, String entityNumber, String entityName, String... fields) {
        List<String> res = new ArrayList<>();
        Map<String, String> fieldMap = new HashMap<>();
        DynamicObjectCollection dynColl = dataModel.getEntryEntity(entityNumber);
        for (DynamicObject dyc : dynColl) {
            // Non-null column values other than a single space are joined with no separator into
            // the row key; for example field a, type =, value 1 gives "a=1". Rows where every
            // column is null or a single space are skipped.
            StringBuilder val = new StringBuilder();
            for (int i = 0; i < fields.length; i++) {
                String field = fields[i];
                if (dyc.getString(field) != null && !" ".equals(dyc.getString(field))) {
                    val.append(dyc.getString(field));
                }
            }
            if (StringUtils.isEmpty(val.toString())) {
                continue;
            }
            // 如果插入之前的数量和插入后的数量相同，说明其中数据重复了，记录一下异常信息
            int countBefore = fieldMap.size();
            fieldMap.put(val.toString(), val.toString());
            int countAfter = fieldMap.size();
            // There is no break here, so every repeated row adds its own message: three identical
            // rows give two messages.
            if (countAfter == countBefore) {
                res.add(entityName + ResManager.loadKDString("有重复条件", "QueryDynSourceValid_7", BOS_DESIGNER_PLUGIN));
            }
        }
        return res;
    }

    /**
     * 根据分录对应编码和名称判断分录里面单个字段别名是否有重复
     *
     * @param dataModel    dataModel
     * @param entityNumber entityNumber
     * @param entityName   entityName
     * @param field        field
     * @return List
     */
    public static List<String> singleFieldChecker(IDataModel dataModel, String entityNumber, String entityName, String field) {
        List<String> res = new ArrayList<>();
        Map<String, String> fieldMap = new HashMap<>();
        DynamicObjectCollection dynColl = dataModel.getEntryEntity(entityNumber);
        // Empty values are skipped, and the first repeated alias ends the scan, so at most one
        // message is returned.
        for (DynamicObject dyc : dynColl) {
            String val = dyc.getString(field);
            if (StringUtils.isEmpty(val)) {
                continue;
            }
            // 如果插入之前的数量和插入后的数量相同，说明其中数据重复了，记录一下异常信息
            int countBefore = fieldMap.size();
            fieldMap.put(val, val);
            int countAfter = fieldMap.size();
            if (countAfter == countBefore) {
                res.add(entityName + ResManager.loadKDString("有重复字段/别名", "QueryDynSourceValid_8", BOS_DESIGNER_PLUGIN));
                break;
            }
        }
        return res;
    }

    /**
     * 校验插件是否合法，启用时名称是否填写
     *
     * @param dataModel dataModel
     * @return List
     */
    public static List<String> pluginChecker(IDataModel dataModel) {
        List<String> res = new ArrayList<>();
        DynamicObjectCollection dynColl = dataModel.getEntryEntity("querypluginentry");
        // Only enabled rows need a name; disabled rows with an empty name pass. The first
        // offending row ends the scan, so at most one message is returned.
        for (DynamicObject dyc : dynColl) {
            String plugin = dyc.getString("pluginname");
            boolean enable = dyc.getBoolean("pluginstatus");
            if (enable && StringUtils.isEmpty(plugin)) {
                res.add(ResManager.loadKDString("启用的插件名称不可为空", "QueryDynSourceValid_9", BOS_DESIGNER_PLUGIN));
                break;
            }
        }
        return res;
    }

    /**
     * 校验实体编码是不是重复了
     *
     * @param dataModel dataModel
     * @return List
     */
    public static List<String> numberChecker(String number, IDataModel dataModel) {
        List<String> res = new ArrayList<>();
        // Looks in the metadata database for another design record with the same number, leaving
        // out the current record by its id.
        String sql = String.format("select 1 from %s where FNUMBER = ? AND FID != ?", "T_META_ENTITYDESIGN");
        SqlParameter[] params = new SqlParameter[2];
        params[0] = new SqlParameter(":FNUMBER", Types.VARCHAR, number);
        params[1] = new SqlParameter(":FID", Types.VARCHAR, dataModel.getValue("id"));
        ResultSetHandler<Boolean> action = new ResultSetHandler<Boolean>() {
            @Override
            public Boolean handle(ResultSet rs) throws Exception {
                // The query selects the constant 1, so any returned row means a duplicate exists.
                if (rs.next()) {
                    return rs.getInt(1) > 0;
                }
                return false;
            }
        };
        boolean numberRes = DB.query(DBRoute.meta, sql, params, action);
        if (numberRes) {
            res.add(ResManager.loadKDString("编码重复", "QueryDynSourceValid_10", BOS_DESIGNER_PLUGIN));
        } else if (!number.matches(NUMBER_REGEX)) {
            res.add(ResManager.loadKDString("编码格式不正确，只能包含字母数字和下划线", "QueryDynSourceValid_11", BOS_DESIGNER_PLUGIN));
        }
        return res;
    }

    /**
     * 校验实体关联页签的每条关联关系是否设置了关联条件，以及关联属性的层级和类型是否合法
     *
     * @param dataModel dataModel
     * @return List
     */
    public static List<String> relationChecker(IDataModel dataModel, IPageCache pageCache) {
        List<String> res = new ArrayList<>();
        // Each relation row pairs a parent and a child alias; its conditions are looked up in the
        // cached JSON map under the key parentAlias:childAlias, e.g. "a:b".
        DynamicObjectCollection dynColl = dataModel.getEntryEntity("queryrelationenrtry");
        for (DynamicObject dyc : dynColl) {
            String parentAlias = dyc.getString("parententityalias");
            String childAlias = dyc.getString("childentityalias");
            String pageCacheData = pageCache.get("QueryDynSourcePlugInCache");
            if(null!=pageCacheData){
                // The cache is parsed again for every relation row; each list element is a map
                // with parentField, childField and conditionField entries.
                HashMap<String, List> queryDataMap = (HashMap) SerializationUtils.fromJsonString(pageCacheData, Map.class);
                List<LinkedHashMap<String,String>> conditionList = queryDataMap.get(parentAlias+":"+childAlias);
                if(null!=conditionList && conditionList.size()>0){
                    int size = conditionList.size();
                    for (int i = 0; i < size; i++) {
                        LinkedHashMap<String, String> joinCondMap = conditionList.get(i);
                        String parentField = joinCondMap.get("parentField");
                        String childField = joinCondMap.get("childField");
                        String[] parentPropNames = StringUtils.split(parentField, true, new char[]{'.'});
                        String[] childPropNames = StringUtils.split(childField, true, new char[]{'.'});
                        // Field paths are split on dots, and more than three segments, e.g.
                        // "a.b.c.d", is reported for that condition, numbered from 1. This does
                        // not skip the type check below.
                        if(parentPropNames.length > 3 || childPropNames.length > 3){
                            res.add(String.format(ResManager.loadKDString("实体关联条件第%s行：关联属性层级超过3层，不允许关联", "QueryDynSourceValid_16", BOS_DESIGNER_PLUGIN), i+1));
                        }
                        // Index 0 is the first join condition; a failure there gets the id or
                        // basedata message, while later ones get the type and value mismatch
                        // message. checkFieldProp may also add its own message to res.
                        if (!checkFieldProp(parentField, parentAlias, childField, childAlias, dataModel,  i, res,joinCondMap.get("conditionField"))) {
                            if (i == 0) {
                                res.add(ResManager.loadKDString("实体关联条件第1行：关联属性只支持id或者基础资料类型字段", "QueryDynSourceValid_13", BOS_DESIGNER_PLUGIN));
                            }else {
                                res.add(String.format(ResManager.loadKDString("实体关联条件第%s行：关联属性类型与值不匹配", "QueryDynSourceValid_14", BOS_DESIGNER_PLUGIN), (i + 1)));
                            }
                        }
                    }
                }else{
                    // A missing cache entry and an empty condition list give the same not-set
                    // message.
                    res.add(parentAlias+":"+childAlias+ResManager.loadKDString(" 未设置关联条件", "QueryDynSourceValid_12", BOS_DESIGNER_PLUGIN));
                }
            }else{
                res.add(parentAlias+":"+childAlias+ResManager.loadKDString(" 未设置关联条件", "QueryDynSourceValid_12", BOS_DESIGNER_PLUGIN));
            }
        }
        return res;
    }


    private static boolean checkFieldProp(String parentField, String parentAlias, String childField, String childAlias, IDataModel dataModel, int line, List<String> message,String conditionField) {
        String childentityNumber = getEntityNumberByAlias(childAlias, dataModel);
        // When the parent field path begins with the child entity's number, the parent field is
        // resolved against the child alias's entity instead.
        if (parentField.startsWith(childentityNumber)) {
            parentAlias = childAlias;
        }
        IDataEntityProperty parentProp = getFieldProp(parentField, parentAlias, dataModel);
        IDataEntityProperty childProp = getFieldProp(childField, childAlias, dataModel);
        if (line == 0 && enableFieldProp(parentProp) && enableFieldProp(childProp)) {
            return true;
        }
        if (line > 0) {
            if (Objects.nonNull(parentProp) && Objects.nonNull(childProp)) {

                if (parentProp.getPropertyType().equals(childProp.getPropertyType())) {return true;}

            } else if (Objects.nonNull(parentProp) && Objects.isNull(childProp)) {
                // 只有父实体属性存在时，关联操作为like或not like且属性为非文本类型，记录提示信息
                if (conditionField.equals("like")  || conditionField.equals("not like")) {
                    // A type counts as text when it is String or its simple name ends in String.
                    // The like message goes straight into the list and does not change the result,
                    // which validateProperty decides.
                    if (!parentProp.getPropertyType().equals(String.class) && !parentProp.getPropertyType().getSimpleName().endsWith("String")) {
                        message.add(String.format(ResManager.loadKDString("实体关联条件第%s行：非字符串类型不能使用包含条件", "QueryDynSourceValid_15", BOS_DESIGNER_PLUGIN), (line + 1)));
                    }
                }
                // Here the child field is a literal value, not a property, so it is checked
                // against the parent property's type.
                return validateProperty(parentProp, childField);
            }
        }
        return false;
    }

    /**
     * Each constant pairs a value rule with the Java property type it applies to, and
     * validateProperty picks a constant by comparing that type with the parent property's type.
     * For non-text types the rule is a regular expression the whole value must match; for String
     * and ILocaleString the value must be quoted and free of STRING_TYPE's forbidden words.
     */
    private enum ValidateType {

        DATE_TYPE("\\d\\d\\d\\d-\\d\\d-\\d\\d*", Date.class),

        BIG_DECIMAL_TYPE("^[0-9]+(.[0-9]{2})?$", BigDecimal.class),

        /**
         * INTEGER_TYPE and LONG_TYPE share one pattern: an optional minus sign, then digits. For
         * example "-42" passes and "4.2" fails.
         */
        INTEGER_TYPE("^-?\\d+$", Integer.class),

        LONG_TYPE("^-?\\d+$", Long.class),

        I_LOCALE_STRING_TYPE("", ILocaleString.class),

        /**
         * Keywords must be whole words because of \b, so "selection" does not match but "select"
         * does; any *, ; or + also matches.
         */
        STRING_TYPE("\\b(and|exec|insert|select|drop|grant|alter|delete|update|count|chr|mid|master|truncate|char|declare|or)\\b|(\\*|;|\\+)", String.class);

        private Class<?> validateName;

        private String validateRules;

        /** STRING_TYPE's pattern of forbidden keywords and characters, compiled once. */
        private static final Pattern FORBIDDEN = Pattern.compile(STRING_TYPE.validateRules);

        ValidateType(String validateRules, Class<?> validateName) {
            this.validateName = validateName;
            this.validateRules = validateRules;
        }

        public Class<?> getValidateName() {
            return validateName;
        }

        public void setValidateName(Class<?> validateName) {
            this.validateName = validateName;
        }

        public String getValidateRules() {
            return validateRules;
        }

        /**
         * Changing STRING_TYPE's rules through this setter does not change FORBIDDEN, which was
         * compiled once when the enum was initialized; the setters also change the shared constant
         * for every caller.
         */
        public void setValidateRules(String validateRules) {
            this.validateRules = validateRules;
        }

        public static boolean validate(ValidateType validateType, String childField) {
            if (!validateType.validateName.equals(String.class) && !validateType.validateName.equals(ILocaleString.class)){
                // Pattern.matches requires the whole value to match, e.g. "12" matches
                // INTEGER_TYPE but "12a" does not.
                return Pattern.matches(validateType.validateRules, childField);
            }else{
                // Text values must be wrapped in single quotes: "'abc'" passes, "abc" fails, and
                // "'a;b'" fails because of the semicolon.
                if (childField.endsWith("'") && childField.startsWith("'")) {
                    //首尾都带单引号时，校验值中不含非法关键字或字符
                    return !hasForbidden(childField);
                }else {
                    return false;
                }
            }
        }

        static boolean hasForbidden(String value) {
            // find looks for the pattern anywhere in the value, unlike the whole-value match used
            // for the other types, and it does not require quotes.
            return FORBIDDEN.matcher(value).find();
        }
    }

    private static boolean validateProperty(IDataEntityProperty parentProp, String childField) {
        // Values are comma-separated. Each value is checked by the first rule that covers the
        // parent type, and the method returns false as soon as a value is rejected.
        String[] childFieldValues = StringUtils.split(childField, true, new char[]{','});
        for (int i = 0; i < childFieldValues.length; i++) {
            // A DynamicObject type equals none of the constants' classes, so for a basedata parent
            // the else-if branch is taken on the first constant. Example: a parent typed
            // Long.class with child "1,2" checks "1" and "2" against LONG_TYPE and returns true.
            for (ValidateType validateType : ValidateType.values()) {
                if (validateType.getValidateName().equals(parentProp.getPropertyType())) {
                    if (!ValidateType.validate(validateType, childFieldValues[i])) {
                        return false;
                    }
                    break;
                } else if (parentProp.getPropertyType().equals(DynamicObject.class) && parentProp instanceof BasedataProp) {
                    BasedataProp parentBasedataProp = (BasedataProp) parentProp;
                    // 关联属性判断一下是不是id，父属性存的是id值
                    if (parentBasedataProp.getRefIdProp().getPropertyType().getSimpleName().equalsIgnoreCase("long")) {
                        if (!ValidateType.validate(ValidateType.LONG_TYPE, childFieldValues[i])) {
                            return false;
                        }
                    }else {
                        //基础资料类型的关联属性可以是字符类型
                        if (ValidateType.hasForbidden(childFieldValues[i])) {
                            return false;
                        }
                    }
                    break;
                }
            }
        }
        // Returned when every value passes, when no rule covers the parent type, or when the split
        // yields no values.
        return true;
    }



    /**
     * 属性是否启用
     *
     * @param t 数据实体属性运行时对象
     * @return boolean
     */
    private static <T> boolean enableFieldProp(T t) {
        // Null and any other kind of property give false.
        if (t instanceof BasedataProp || t instanceof LongProp || t instanceof BigIntProp || t instanceof TextProp || t instanceof VarcharProp) {
            return true;
        } else {
            return false;
        }
    }

    private static IDataEntityProperty getFieldProp(String field, String fieldAlias, IDataModel dataModel) {
        // Only the last dot segment is used as the property name, e.g. "customer.number" is looked
        // up as "number"; the earlier segments are not followed.
        String[] propNames = StringUtils.split(field, true, new char[]{'.'});
        String fieldValue = null;
        if (propNames.length == 0) {
            fieldValue = field;
        }else {
            fieldValue = propNames[propNames.length - 1]; // 目前只处理最后一层，给出类型判断的逻辑
        }

        String entityNumber = getEntityNumberByAlias(fieldAlias, dataModel);
        // The alias is first resolved to an entity number, and the property is then searched in
        // that entity's metadata.
        IDataEntityType dataEntityType = EntityMetadataCache.getDataEntityType(entityNumber);
        DataEntityPropertyCollection properties = dataEntityType.getProperties();
        for (IDataEntityProperty dtProp : properties) {
            // For an entry property, its child properties are searched; inside that loop the entry
            // property itself is returned when its own name matches, so an entry with no child
            // properties is never matched by its own name.
            if (dtProp instanceof EntryProp) {
                EntryProp entryProp = (EntryProp) dtProp;
                IDataEntityType entryEntitytype = entryProp.getItemType();
                DataEntityPropertyCollection entryProperties = entryEntitytype.getProperties();
                for (IDataEntityProperty entryDtProp : entryProperties) {
                    if (entryDtProp.getName().equals(fieldValue)) {
                        return entryDtProp;
                    } else if (dtProp.getName().equals(fieldValue)) {
                        return dtProp;
                    }
                }
            } else {
                if (dtProp.getName().equals(fieldValue)) {
                    return dtProp;
                }
            }
        }
        // Returns null when no top-level or entry property has the name, and checkFieldProp treats
        // null as an unresolved side.
        return null;
    }

    private static String getEntityNumberByAlias(String entityAlias, IDataModel dataModel) {
        String entityNumber = null;
        // Entry rows in queryentityentry are searched first, and an empty alias skips them.
        if (!StringUtils.isEmpty(entityAlias)) {
            DynamicObjectCollection dynColl = dataModel.getEntryEntity("queryentityentry");
            for (DynamicObject dynObj : dynColl) {
                String curEntityAlias = dynObj.getString("entityalias");
                if (entityAlias.equals(curEntityAlias)) {
                    entityNumber = dynObj.getString("entitynumber");
                    break;
                }
            }
        }
        // Falls back to the main entity: when the alias equals the main alias, the number comes
        // from the selected main entity object. Null is returned when neither matches.
        if (entityNumber == null && entityAlias != null) {
            String mainEntityAlias = (String) dataModel.getValue("mainentityalias");
            if (mainEntityAlias != null) {
                if (entityAlias.equals(mainEntityAlias)) {
                    DynamicObject mainEntity = (DynamicObject) dataModel.getValue("mainentityname");
                    if (mainEntity != null) {
                        entityNumber = mainEntity.getString("number");
                    }
                }
            }
        }
        return entityNumber;
    }
}
