/*
 * Renders early-warning message templates by filling their macros. getSingleMessage resolves each
 * field path against one data record, while getMergeMessage fills a fixed set of summary macros
 * from the warning context. Field paths are walked one segment at a time by dataProcessing, which
 * descends recursively into referenced objects and entry rows and hands each leaf value to
 * getDataValue for type-specific formatting. A field that cannot be found is raised as a
 * NoFieldError KDBizException, which getSingleMessage turns into placeholder text so the message
 * still renders. Both public methods end the same way, giving a StringTemplateParser a lookup into
 * the macro map they built.
 */
package kd.bos.service.earlywarn.impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.exception.ORMDesignException;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.earlywarn.EarlyWarnContext;
import kd.bos.entity.earlywarn.kit.StringTemplateParser;
import kd.bos.entity.earlywarn.kit.StringUtil;
import kd.bos.entity.earlywarn.warn.plugin.IEarlyWarnMessageCompiler;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * 默认单据消息编译器<br />
 */
public class DefaultBillMessageCompiler implements IEarlyWarnMessageCompiler {


    /**
     * 总条数
     */
    private static final String TOTAL_COUNT = "totalCount";
    /**
     * 方案名称
     */
    private static final String WARN_SCHEDULE_NAME = "warnSchedule.name";
    /**
     * 方案编码
     */
    private static final String WARN_SCHEDULE_NUMBER = "warnSchedule.number";
    /**
     * 预警对象名称
     */
    private static final String EARLY_WARN_NAME = "earlyWarn.name";
    /**
     * 预警对象编码
     */
    private static final String EARLY_WARN_NUMBER = "earlyWarn.number";
    /**
     * Key read on each row of a multi-select basedata collection to reach the referenced object;
     * see the MulBasedataProp case of getDataValue.
     */
    private static final String FBASEDATAFIELDINFO = "fbasedataid";

    private static final Log logger = LogFactory.getLog(DefaultBillMessageCompiler.class);

    @Override
    public String getSingleMessage(String expression, List<String> fields, DynamicObject data,
                                   EarlyWarnContext context) {
        // 返回组合好的消息模板
        if(null == expression || null == data) {
            // A null expression or record yields an empty message; fields itself is not checked
            // and must be non-null.
            return "";
        }

        Map<String, String> macroMap = new HashMap<>(fields.size());



        for (String field : fields) {
            String processResult = "";
            // 首次判断，可能用户传来的就是指定的字段
            try {
                // Each field starts with no parent and no property, so dataProcessing resolves it
                // from the record's own entity type.
                processResult = this.dataProcessing(null, field, data, null);
            } catch (KDBizException e) {
                // 若确实是用户指定了字段，但是字段查找失败，则返回查找的字段
                if ("NoFieldError".equalsIgnoreCase(e.getErrorCode().getCode())) {
                    // An unresolvable field renders as its own macro text, e.g. "bad.path" becomes
                    // "{bad.path}", so one missing field does not stop the message; any other
                    // business error propagates.
                    processResult = "{" + field + "}";
                }else {
                    throw e;
                }
            }
            // A field listed twice resolves to the same value and simply overwrites its entry.
            macroMap.put(field, processResult);
        }
        StringTemplateParser parser = new StringTemplateParser();
        return  parser.parse(expression, macroName -> macroMap.get(macroName));

    }

    /**
     *  数据处理逻辑<br />
     *
     * @param parentFieldKey 可能缺失的父节点字段,目前无用
     * @param fieldKey 字段路径
     * @param data 数据源
     * @return String 字段拼接的消息
     */
    private String dataProcessing(String parentFieldKey, String fieldKey, DynamicObject data,
                                  IDataEntityProperty entityProperty) {
        StringBuilder dataValue = new StringBuilder();
        // 若字段路径中含有”.“，则说明还可以继续拆分
        if (fieldKey.contains(".")) {
            // 确定父节点
            String[] specialFiled = StringUtils.split(fieldKey, "\\.", 2);
            // The limit of 2 splits only at the first dot: "entry.material.name" gives parent
            // "entry" and remainder "material.name", which the next recursion splits again.
            parentFieldKey = specialFiled[0];
            fieldKey = specialFiled[1];
            // The parent property is passed down so the next level can tell whether it came from
            // an entry (EntryProp) or from another property type.
            entityProperty = data.getDataEntityType().getProperties().get(parentFieldKey);

            if (null == entityProperty) {
                // 抛出字段未找到异常
                throw new KDBizException(new ErrorCode("NoFieldError", "NoFieldError"));
            }
            // 若为（单据）分录类型字段则递归处理
            if (data.get(parentFieldKey) instanceof DynamicObjectCollection) {
                // Each entry row is rendered in turn and the results are joined with a full-width
                // comma; a field that is a multi-select ends with a full-width comma separator.
                for (DynamicObject dynamicObject : (DynamicObjectCollection)data.get(parentFieldKey)) {
                    // Rows rendered by the MulBasedataProp case already end in '，', so a separator
                    // is added only when the text does not already end with one.
                    if (dataValue.length() > 0 && dataValue.charAt(dataValue.length() - 1) != '，') {
                        dataValue.append('，');
                    }
                    dataValue.append(this.dataProcessing(parentFieldKey, fieldKey, dynamicObject,
                            entityProperty));
                }
                // Drops the single trailing separator, e.g. rows giving "A，" and "B，" become
                // "A，B".
                if (dataValue.length() > 0 && dataValue.charAt(dataValue.length() - 1) == '，') {
                    dataValue.deleteCharAt(dataValue.length() - 1);
                }
                return dataValue.toString();
            }else if (data.get(parentFieldKey) instanceof DynamicObject) {
                return dataValue.append(this.dataProcessing(parentFieldKey, fieldKey,
                        (DynamicObject)data.get(parentFieldKey), entityProperty)).toString();
            }else {
                // A parent value that is neither an object nor a collection, null included, cannot
                // be descended into, so it is treated as a missing field.
                throw new KDBizException(new ErrorCode("NoFieldError", "NoFieldError"));
            }
        } else {
            // 若直接相连下来是分录，则再拆分
            if (entityProperty instanceof EntryProp) {
                // Under an entry row the passed property is the entry itself, so it is cleared and
                // the leaf key is looked up on the row's own type.
                return this.dataProcessing(parentFieldKey, fieldKey, data, null);
            }
            // 通过字段key获取EntityProperty，若在路径深入中找不到数据，则抛出字段未找到异常
            if (null == entityProperty) {
                // Reached for a plain top-level field, or for a leaf whose parent property was
                // cleared above.
                entityProperty  = data.getDataEntityType().getProperties()
                        .get(fieldKey);

                if (null == entityProperty) {
                    // 抛出字段未找到异常
                    throw new KDBizException(new ErrorCode("NoFieldError", "NoFieldError"));
                }
            }
            //默认基础资料和单选框字段实现
            // 字段非分录类型
            if (entityProperty instanceof MulBasedataProp) {
                // 多选基础资料类型，特殊处理
                dataValue.append(this.getDataValue(fieldKey, data, "MulBasedataProp", null));
            }else if (entityProperty instanceof ComboProp) {
                // The combo case needs the leaf's own property for its item list, so it is looked
                // up again by fieldKey on this record.
                dataValue.append(this.getDataValue(fieldKey, data, "ComboProp",
                        data.getDataEntityType().getProperties().get(fieldKey)));
            }else {
                // 其它字段类型
                dataValue.append(this.getDataValue(fieldKey, data, entityProperty.toString(), null));
            }
        }

        return dataValue.toString();
    }


    /**
     * Formats one value of data by the case named in fieldPropertyType; otherObject carries the
     * ComboProp only for the combo case. Design errors become NoFieldError, while any other
     * failure is logged and the text built so far is returned, often empty.
     */
    private String getDataValue(String fieldKey, DynamicObject data, String fieldPropertyType,
                                Object otherObject) {
        StringBuilder dataValue = new StringBuilder();
        // 跟据property类型处理其数据
        try {
            switch (fieldPropertyType) {
                case "ComboProp":
                    List<ValueMapItem> comboItems = ((ComboProp)(otherObject)).getComboItems();
                    String selectedValues = (String)data.get(fieldKey);
                    if (selectedValues.startsWith(",") && selectedValues.endsWith(",")) {
                        // Multi-select combo values are stored wrapped in commas, e.g. ",A,B,"
                        // becomes "A,B".
                        selectedValues = selectedValues.substring(1, selectedValues.length() - 1);
                    }
                    if (selectedValues.length() > 0) {
                        List<String> selectedValuesList = Arrays.asList(selectedValues.split(","));
                        // The outer loop runs over the combo items, so names follow the item
                        // definition order, not the selection order; e.g. values A and B named Red
                        // and Green give "Red，Green" once the trailing separator is deleted.
                        comboItems.forEach(comboItem -> {
                            selectedValuesList.forEach(selectedValue -> {
                                if (selectedValue.equals(comboItem.getValue())) {
                                    dataValue.append(comboItem.getName()).append("，");
                                }
                            });
                        });
                        dataValue.deleteCharAt(dataValue.length() - 1);
                    }
                    break;
                case "MulBasedataProp":
                    // Reads fieldKey from the basedata object referenced under fbasedataid and
                    // appends '，' so dataProcessing can join and trim the rows.
                    dataValue.append(this.getDataValue(fieldKey,(DynamicObject) data.get(FBASEDATAFIELDINFO),
                            "BasedataProp", null)).append("，");
                    break;
                default:
                    // String、IntegerProp、以及其它
                    dataValue.append(data.get(fieldKey)==null?"":data.get(fieldKey));
                    break;
            }
        } catch (ORMDesignException e) {
            // 找不到字段为设计问题，抛出字段未找到异常
            throw new KDBizException(new ErrorCode("NoFieldError", "NoFieldError"));
        } catch (Exception e) {
            // 其它异常则不编译表达式，只打印日志
            logger.error(e.getMessage(), e);
        }
        return dataValue.toString();
    }

    /**
     * Fills only the five fixed summary macros from context; any other field name gets no entry in
     * the map.
     */
    @Override
    public String getMergeMessage(String expression, List<String> fields, EarlyWarnContext context) {

        if(null == expression) {
            return "";
        }


        Map<String, String> macroMap = new HashMap<>();

        for (String field : fields) {

            if(StringUtils.equals(TOTAL_COUNT, field)) {
                // totalCount is the number of records in the warning data list.
                Object value = context.getWarnDataList().size();
                macroMap.put(field, StringUtil.toSafeString(value));
            } else if(StringUtils.equals(EARLY_WARN_NAME, field)) {

                // Names are converted with toString() and numbers are used as they are; context
                // and its early-warn and schedule objects must be non-null whenever these macros
                // are requested.
                String value = context.getEarlyWarn().getName().toString();
                macroMap.put(field, value);

            } else if(StringUtils.equals(EARLY_WARN_NUMBER, field)) {
                String value = context.getEarlyWarn().getNumber();
                macroMap.put(field, value);

            } else if(StringUtils.equals(WARN_SCHEDULE_NAME, field)) {
                String value = context.getWarnSchedule().getName().toString();
                macroMap.put(field, value);

            } else if(StringUtils.equals(WARN_SCHEDULE_NUMBER, field)) {
                String value = context.getWarnSchedule().getNumber();
                macroMap.put(field, value);
            }
        }

        StringTemplateParser parser = new StringTemplateParser();
        return  parser.parse(expression, macroName -> macroMap.get(macroName));

    }
}
