/*
 * Formats list cells one at a time for display or export, using a shared FieldFormatContext.
 * formatRow reads a column's value and swaps in a flex, operation or template value according to
 * the column type. It then masks fields the permission rule cannot read and lets the package-data
 * listeners change or cancel the value. The final value is appended to the caller's row. Flex
 * formatters are cached by column name, and the entity type set through setEntityType decides how
 * field keys are cut for masking.
 */
package kd.bos.form.field.format;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityType;
import kd.bos.entity.QueryEntityType;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.FormatFieldData;
import kd.bos.entity.list.JoinEntity;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.entity.list.column.FlexColumnDesc;
import kd.bos.entity.property.FlexProp;
import kd.bos.form.flex.FlexValueFormatUtils;
import kd.bos.form.operatecol.OperationColItem;
import kd.bos.list.column.ListOperationColumnDesc;
import kd.bos.list.column.ListTemplateTextColumnDesc;
import kd.bos.list.column.TemplateTextItem;
import kd.bos.permission.api.FieldControlRule;

public class FieldFormatHandler {
    FieldFormatContext formatContext;

    private static final String FORMAT = "%s:%s";

    /**
     * Holds one formatter per flex column name, built on first use and reused for every later row
     * that this handler formats.
     */
    Map<String, FlexValueFormatter> flexFormaterMap = new HashMap<>();
    EntityType entityType;

    public EntityType getEntityType() {
        return entityType;
    }

    public void setEntityType(EntityType entityType) {
        this.entityType = entityType;
    }

    public FieldFormatHandler(FieldFormatContext formatContext) {
        this.formatContext = formatContext;
    }

    /**
     * Appends exactly one value to row unless a listener cancels; in that case nothing is appended
     * and the result carries the cancel flag. Field data is filled only in export mode, so
     * otherwise it is null.
     */
    public FieldFormatResult formatRow(DynamicObject dr, AbstractColumnDesc col,
                                       FieldControlRule fieldControlRule, List<Object> row) {
        Object value = col.getValue(dr);
        Object exportValueDesc = value;
        // In export mode the column is read a second time after its format type is switched, and
        // that reading becomes the value description. The new format type stays on the column for
        // later reads.
        if (isForExport()) {
            col.setFormaType(2);
            exportValueDesc = col.getValue(dr);
        }

        if (col instanceof FlexColumnDesc) {
            FlexColumnDesc flexColumnDesc = (FlexColumnDesc) col;
            String flexColName = flexColumnDesc.getFieldProp().getName();
            FlexValueFormatter flexFormatter = flexFormaterMap.get(flexColName);
            if (flexFormatter == null) {
                flexFormatter = new FlexValueFormatter(formatContext, flexColName);
                flexFormaterMap.put(flexColName, flexFormatter);
            }
            if (isForQing()) {
                value = FlexValueFormatUtils.getQingValue(dr, ((FlexProp) flexColumnDesc.getFieldProp()),
                        flexColumnDesc.getBasePropKey());
            } else {
                value = flexFormatter.getListDisplayValue(dr, ((FlexProp) flexColumnDesc.getFieldProp()),
                        flexColumnDesc.getBasePropKey());
            }
        } else if (col instanceof ListOperationColumnDesc) {
            // Builds a fresh list for each row, with each entry made from one of the column's
            // items, so listeners that change this list leave the column's own list untouched.
            List<OperationColItem> operationColItems = new ArrayList<>(10);
            for (OperationColItem operationColItem : ((ListOperationColumnDesc) col).getItems()) {
                OperationColItem newOperationColItem = new OperationColItem(operationColItem);
                operationColItems.add(newOperationColItem);
            }
            value = operationColItems;
        } else if (col instanceof ListTemplateTextColumnDesc) {
            TemplateTextItem templateTextItem = ((ListTemplateTextColumnDesc) col).getTemplateTextItem();
            value = templateTextItem;
        }
        // Key fields are never masked, even when the rule lists them as unreadable.
        Map<String, String> keyMap = formatContext.getKeyFields();

        // 处理列权控
        if (fieldControlRule != null && !keyMap.containsKey(col.getFieldKey())) {
            // Matches case-insensitively on either the column key or its real field key. For
            // example, if base is unreadable, a base.name column is masked as well.
            if (isContainFieldKey(fieldControlRule.getCanNotReadFields(), col.getFieldKey())
                    || isContainFieldKey(fieldControlRule.getCanNotReadFields(), getRealFieldKey(col))) {
                // Array values keep their shape: the first two slots are overwritten in place with
                // the mask, so such an array needs at least two entries.
                if (value instanceof Object[]) {
                    Object[] val = (Object[]) value;
                    val[1] = "******";
                    val[0] = "******";
                    value = val;
                } else {
                    value = "******";
                }

            }

        }

        // Every listener receives the same event object, in list order.
        PackageDataEvent packageDataEvent = new PackageDataEvent(col, dr, value);
        for (Consumer<PackageDataEvent> consumer : formatContext.getPackageDataListeners()) {
            consumer.accept(packageDataEvent);
        }
        if (packageDataEvent.isCancel()) {
            return new FieldFormatResult(null, true);
        }

        FormatFieldData formatFieldData = null;

        // For operation columns, the row gets what the column binds from the item list built
        // above.
        if (col instanceof ListOperationColumnDesc) {
            List<OperationColItem> items = (List<OperationColItem>) value;
            Object bindingOperationColItems = ((ListOperationColumnDesc) col).getBindingOperationColItems(items);
            row.add(bindingOperationColItems);
        } else if (col instanceof ListTemplateTextColumnDesc) {
            String text = null;
            // The template item is read back from the event, since a listener may have replaced
            // it. The rendered text is used only for the export data; the row gets the item
            // itself.
            TemplateTextItem templateTextItem = (TemplateTextItem) packageDataEvent
                    .getFormatValue();
            if (templateTextItem != null) {
                String tem = templateTextItem.getTem();
                List<Map<String, Object>> data = templateTextItem.getData();
                text = render(tem, data);
            }
            row.add(packageDataEvent.getFormatValue());
            if (isForExport()) {
                formatFieldData = new FormatFieldData(col.getFieldKey(), text);
                formatFieldData.setFieldValueDesc(exportValueDesc);
            }
        } else {
            row.add(packageDataEvent.getFormatValue());
            if (isForExport()) {
                formatFieldData = new FormatFieldData(col.getFieldKey(), packageDataEvent.getFormatValue());
                formatFieldData.setFieldValueDesc(exportValueDesc);
            }
        }
        FieldFormatResult result = new FieldFormatResult(formatFieldData, false);
        result.setNoLinkKey(packageDataEvent.getNoLinkKey());
        return result;
    }

    private String getColumnField(AbstractColumnDesc col) {
        StringTokenizer tokens = new StringTokenizer(col.getFieldKey(), "\\.");
        return tokens.nextToken();
    }

    private boolean isForExport() {
        return formatContext.isForExport();
    }

    private boolean isForQing() {
        return formatContext.isForQing();
    }

    /**
     * Replaces each #{name} with the text of the first data entry whose key equals name; for
     * example, 'No. #{code}' with [{key: code, text: A1}] gives 'No. A1'. Placeholders with no
     * matching entry stay as written, and a null text becomes the string null. quoteReplacement
     * keeps $ and backslash literal. A blank template gives an empty string, and null or empty
     * data returns the template unchanged.
     */
    private static String render(String template, List<Map<String, Object>> data) {
        String regex = "\\#\\{(.+?)\\}";
        if (StringUtils.isBlank(template)) {
            return "";
        }

        if (data == null || data.size() == 0) {
            return template;
        }
        StringBuffer sb = new StringBuffer();
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(template);
        while (matcher.find()) {
            String name = matcher.group(1);
            for (Map<String, Object> map : data) {
                String key = (String) map.get("key");
                if (name.equals(key)) {
                    String value = map.get("text") + "";
                    matcher.appendReplacement(sb, Matcher.quoteReplacement(value));
                    break;
                }
            }
        }
        matcher.appendTail(sb);
        return sb.toString();
    }

    /**
     * Linear, case-insensitive search; the set must not be null.
     */
    private boolean isContainFieldKey(Set<String> set, String fieldKey) {
        for (String s : set) {
            if (s.equalsIgnoreCase(fieldKey)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 获取真实的字段标识
     *
     * @param desc
     * @return
     */
    private String getRealFieldKey(AbstractColumnDesc desc) {
        // Cuts a column key down to the field the rule names. For query entities, a one-part key
        // stays as it is. With a join-entity prefix, sub.field.name.x gives sub.field.name and
        // sub.field.name gives sub.field. Without one, base.name gives base and a.b.c gives a.b.
        // Any other entity type, or none, keeps only the first part.
        String fieldKey = desc.getFieldKey();
        if (entityType instanceof QueryEntityType) {
            QueryEntityType qet = (QueryEntityType) entityType;
            String[] fieldStr = fieldKey.split("\\.");
            if (fieldStr.length == 1) {
                return fieldStr[0];
            } else {
                List<JoinEntity> entitys = qet.getJoinEntitys();
                if (isSubEntityField(entitys, fieldStr[0])) {
                    // 实体字段 subEntity.field subEntity.field.name
                    if (fieldStr.length >= 4) {
                        return fieldStr[0] + "." + fieldStr[1] + "." + fieldStr[2];
                    }
                    return fieldStr[0] + "." + fieldStr[1];
                } else {
                    if (fieldStr.length >= 3) {
                        return fieldStr[0] + "." + fieldStr[1];
                    } else {
                        return fieldStr[0];
                    }
                }

            }
        } else {
            // The delimiter string holds a backslash and a dot, and StringTokenizer splits on
            // either character.
            StringTokenizer tokens = new StringTokenizer(fieldKey, "\\.");
            return tokens.nextToken();
        }
    }

    /**
     * A prefix counts as a join entity when it equals the entity's name or alias, compared
     * case-sensitively.
     */
    private boolean isSubEntityField(List<JoinEntity> entitys, String entityNumber) {
        for (JoinEntity entity : entitys) {
            if (entityNumber.equals(entity.getEntityName()) || entityNumber.equals(entity.getAlias())) {
                return true;
            }
        }
        return false;
    }
}
