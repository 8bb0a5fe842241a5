/*
 * Maps one source-bill value into one target field during bill conversion. initialize must run
 * first: it stores the mapping item and target property, derives the target's container path,
 * picks an aggregation mode from the effective sum type and attaches a value mode whose variables
 * become vars. compile then checks those variables, rejects unknown source fields and values drawn
 * from more than one entry, and records which source header, entry or sub-entry the values come
 * from. At run time calcMapValue aggregates the source rows through the union mode and
 * calcAndMappingValue writes the result into the target row; both are synchronized on the
 * instance.
 */
package kd.bos.service.botp.convert.mapping;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.SubEntryType;
import kd.bos.entity.botp.FieldMapItem;
import kd.bos.entity.botp.FieldSumType;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.TextProp;
import kd.bos.exception.KDBizException;
import kd.bos.service.botp.convert.SingleRuleContext;
import kd.bos.service.botp.convert.batchrequest.BatchRequestManager;
import kd.bos.service.botp.convert.getvaluemode.IGetValueMode;
import kd.bos.service.botp.convert.unionmode.IUnionMode;
import kd.bos.service.botp.convert.var.IVariableMode;
import kd.bos.service.botp.convert.var.SourceFieldVariable;
import kd.bos.service.botp.convert.var.UnknowVariable;

/**
 * 单据转换字段映射处理类。
 */
public class MappingField implements IMappingField {
    protected FieldMapItem fieldMapItem;
    protected DynamicProperty targetFieldProp;
    /**
     * Pipe-terminated path of the target field's container, built in setTargetFieldProp; a header
     * field gives "billhead|".
     */
    protected String joinTargetEntityKeys;
    protected IUnionMode unionMode;
    protected String sourceEntryKey;
    protected String sourceSubEntryKey;
    protected String sourceEntityKey;
    /**
     * Same format as joinTargetEntityKeys but for the source side; it is set only by compile.
     */
    protected String joinSourceEntityKeys;
    /**
     * Variables the value mode needs; initialize replaces this list and subclasses may extend or
     * replace it, so the initializer here only covers an instance that was never initialized.
     */
    protected List<IVariableMode> vars = new ArrayList<>();
    /**
     * Source field variables gathered by compile from vars; throwCompileException reads them to
     * name the offending fields.
     */
    protected List<SourceFieldVariable> srcFieldVars = new ArrayList<>(10);

    /**
     * 字段映射信息对象
     * @return FieldMapItem 字段映射信息对象
     */
    @Override
    public FieldMapItem getFieldMap() {
        return fieldMapItem;
    }

    /**
     * 设置映射信息对象
     * @param fieldMap 字段映射信息对象
     */
    @Override
    public void setFieldMap(FieldMapItem fieldMap) {
        this.fieldMapItem = fieldMap;
    }

    /**
     * 获取目标字段属性对象
     * @return DynamicProperty 目标字段属性对象
     */
    @Override
    public DynamicProperty getTargetFieldProp() {
        return targetFieldProp;
    }

    /**
     * 设置目标字段属性对象
     * @param fieldProp 目标字段属性对象
     */
    @Override
    public void setTargetFieldProp(DynamicProperty fieldProp) {
        this.targetFieldProp = fieldProp;
        //获取目标字段的字段属性的父容器
        EntityType entityType = (EntityType) fieldProp.getParent();
        // Builds the path from the property's parent container: a header field gives "billhead|",
        // a field in entry "e" gives "billhead|e|", and a field in sub-entry "s" under entry "e"
        // gives "billhead|e|s|".
        StringBuilder sBuilder = new StringBuilder();
        sBuilder.append("billhead").append('|');
        if (entityType instanceof SubEntryType) {
            sBuilder.append(((SubEntryType) entityType).getParent().getName()).append('|');
            sBuilder.append(entityType.getName()).append('|');
        } else if (entityType instanceof EntryType) {
            sBuilder.append(entityType.getName()).append('|');
        }
        joinTargetEntityKeys = sBuilder.toString();
    }

    /**
     * 目标字段所在父容器的标识，含层级结构
     * @return String 层级结构标识
     */
    @Override
    public String getJoinTargetEntityKeys() {
        return joinTargetEntityKeys;
    }

    /**
     * 字段的聚合类型
     * @return 字段的聚合类型
     */
    @Override
    public FieldSumType getFieldSumType() {
        // Starts from the configured sum type and downgrades it when the target property cannot
        // hold that aggregate; any sum type not handled by the switch is returned as configured.
        FieldSumType sumType = fieldMapItem.getFieldSumType();
        switch (fieldMapItem.getFieldSumType()) {
            // Sum on a TextProp becomes Join, Sum on a DecimalProp stays Sum, and Sum on any other
            // property, such as a date, becomes First.
            case Sum:// 汇总
                //如果是字符类型？
                if (getTargetFieldProp() instanceof TextProp) {
                    //字符类型按照逗号分割连接
                    sumType = FieldSumType.Join;
                } else if (!(getTargetFieldProp() instanceof DecimalProp)) {
                    //其他非数值的如日期类型，取第一个
                    sumType = FieldSumType.First;
                }
                break;
            // For example Max on a TextProp target returns First; only a DecimalProp target keeps
            // these four types.
            case Average://以下类型都只支持数值类型，否则取第一个
            case Max:
            case Min:
            case Count:
                if (!(getTargetFieldProp() instanceof DecimalProp)) {
                    sumType = FieldSumType.First;
                }
                break;
            case Join://连接模式如果是数值，则改为汇总
                if (getTargetFieldProp() instanceof DecimalProp) {
                    sumType = FieldSumType.Sum;
                }
                break;
        }
        return sumType;
    }

    /**
     * 获取字段取值模式的字段聚合类
     * @return IUnionMode 字段取值模式的字段聚合类
     */
    @Override
    public IUnionMode getUnionMode() {
        return unionMode;
    }

    /**
     * 设置字段取值模式的字段聚合类
     * @param unionMode 字段取值模式的字段聚合类
     */
    @Override
    public void setUnionMode(IUnionMode unionMode) {
        this.unionMode = unionMode;
    }

    /**
     * 源单分录标识
     * @return String 源单分录标识
     */
    @Override
    public String getSourceEntryKey() {
        return sourceEntryKey;
    }

    /**
     * 源单分录子分录标识
     * @return String 源单分录子分录标识
     */
    @Override
    public String getSourceSubEntryKey() {
        return sourceSubEntryKey;
    }

    /**
     * 源单数据标识，可能属于表头、分录或子分录之一
     * @return String 源单数据标识
     */
    @Override
    public String getSourceEntityKey() {
        return sourceEntityKey;
    }

    /**
     * 获取来源字段所在的父容器，含层级结构信息
     * @return String 层级结构字符串
     */
    @Override
    public String getJoinSourceEntityKeys() {
        return joinSourceEntityKeys;
    }

    /**
     * 源单变量集合
     * @return List<IVariableMode> 变量集合
     */
    @Override
    public List<IVariableMode> getVars() {
        return vars;
    }

    /**
     * 字段映射对应的来源字段变量集合
     * @return 来源字段变量集合
     */
    @Override
    public List<SourceFieldVariable> getSrcFieldVars() {
        return srcFieldVars;
    }

    /**
     * 根据转换规则上下文、字段映射信息、目标字段属性对象初始化字段映射实例
     * @param ruleContext 转换规则上下文
     * @param fieldMapItem 字段映射信息
     * @param fieldProp 字段属性对象
     */
    @Override
    public void initialize(SingleRuleContext ruleContext, FieldMapItem fieldMapItem, DynamicProperty fieldProp) {
        this.fieldMapItem = fieldMapItem;
        //设置目标字段属性对象
        this.setTargetFieldProp(fieldProp);
        //按聚合类型创建聚合模式
        this.unionMode = IUnionMode.create(getFieldSumType());
        // The value mode is built from the rule context, the mapping item and the target property,
        // then attached to the union mode so calcMapValue can reach it.
        IGetValueMode valueMode = IGetValueMode.create(ruleContext, fieldMapItem, fieldProp);
        this.unionMode.setValueMode(valueMode);
        //给变量列表赋值
        this.vars = new ArrayList<>();
        // vars becomes a fresh list of the value mode's variables; subclasses may append to or
        // replace it after this call, and compile reads it.
        this.vars.addAll(this.unionMode.getValueMode().getVars());
    }

    /**
     * 编译字段映射，确定来源字段所在的单据体
     * @param ruleContext 转换规则上下文
     */
    @Override
    public void compile(SingleRuleContext ruleContext) {
        // Must run after initialize, since it walks vars; srcFieldVars is rebuilt on each call.
        srcFieldVars = new ArrayList<>(10);
        // Distinct entry and sub-entry containers of the source variables; header fields add to
        // neither set.
        Set<EntryType> srcEntryTypes = new HashSet<>(1);
        Set<SubEntryType> srcSubEntryTypes = new HashSet<>(1);
        for (IVariableMode var : this.vars) {
            // A variable that resolved to no source field stops compilation with a business error
            // naming the rule, the target field and the raw variable text.
            if (var instanceof UnknowVariable) {
                String errMessage = String.format(ResManager.loadKDString("转换规则[%s]配置有误：字段%s的来源字段%s,在源单上已不存在，请修改转换规则", "MappingField_0", "bos-mservice-operation"), ruleContext.getRule().getName(), this.targetFieldProp.getDisplayName(), var.getVar());
                throw new KDBizException(errMessage);
            }
            //来源字段变量
            SourceFieldVariable srcFieldVar = (SourceFieldVariable) var;
            if (srcFieldVar == null) {
                continue;
            }
            // Each source variable is recorded before its container is classified, so
            // throwCompileException can list every field used.
            this.srcFieldVars.add(srcFieldVar);
            //来源字段的父容器
            EntityType entityType = (EntityType) srcFieldVar.getSourceField().getParent();
            if (entityType instanceof SubEntryType) {
                srcSubEntryTypes.add((SubEntryType) entityType);
            } else if (entityType instanceof EntryType) {
                srcEntryTypes.add((EntryType) entityType);
            }
        }
        //一个字段映射只能从单据头或单个分录和其子分录上取值
        if (srcEntryTypes.size() > 1) {
            // Two different entries, e.g. fields from "e1" and "e2", cannot be combined row by
            // row, so compilation fails.
            throwCompileException(ruleContext);
        } else if (srcSubEntryTypes.size() > 1) {
            throwCompileException(ruleContext);
        } else if (srcEntryTypes.size() == 1 && srcSubEntryTypes.size() == 1) {
            // An entry plus a sub-entry is accepted only when the sub-entry lives under that same
            // entry; e.g. entry "e" with sub-entry "s" whose parent is "e" gives sourceEntryKey
            // "e", sourceSubEntryKey "s" and sourceEntityKey "s".
            EntryType srcEntryType = srcEntryTypes.iterator().next();
            SubEntryType srcSubEntryType = srcSubEntryTypes.iterator().next();
            if (!srcSubEntryType.getParent().getName().equals(srcEntryType.getName())) {
                throwCompileException(ruleContext);
            }
            this.sourceEntryKey = srcSubEntryType.getParent().getName();
            this.sourceSubEntryKey = srcSubEntryType.getName();
            this.sourceEntityKey = this.sourceSubEntryKey;
        } else if (srcSubEntryTypes.size() == 1) {
            // Only sub-entry fields: the entry key comes from the sub-entry's parent, and the
            // innermost level is the source entity.
            SubEntryType srcSubEntryType = srcSubEntryTypes.iterator().next();
            this.sourceEntryKey = srcSubEntryType.getParent().getName();
            this.sourceSubEntryKey = srcSubEntryType.getName();
            this.sourceEntityKey = this.sourceSubEntryKey;
        } else if (srcEntryTypes.size() == 1) {
            // Only fields of one entry: that entry is both the entry key and the source entity.
            EntryType srcEntryType = srcEntryTypes.iterator().next();
            this.sourceEntryKey = srcEntryType.getName();
            this.sourceEntityKey = this.sourceEntryKey;
        } else if (srcFieldVars.isEmpty()) {
            //字段映射没有来源字段，不设置来源实体标识
        } else {
            //只有表头字段
            this.sourceEntityKey = ruleContext.getContext().getSourceMainType().getName();
        }
        // Builds the source path like the target path: "billhead|e|s|" for a sub-entry source,
        // "billhead|e|" for an entry source, and "billhead|" for header-only or no source fields.
        StringBuilder sBuilder = new StringBuilder();
        sBuilder.append("billhead").append('|');
        //多级字段默认取最内层
        if (StringUtils.isNotBlank(this.sourceSubEntryKey)) {
            sBuilder.append(this.sourceEntryKey).append('|');
            sBuilder.append(this.sourceSubEntryKey).append('|');
        } else if (StringUtils.isNotBlank(this.sourceEntryKey)) {
            sBuilder.append(this.sourceEntryKey).append('|');
        }
        this.joinSourceEntityKeys = sBuilder.toString();
    }

    /**
     * 抛出获取字段不在一个单据体上的异常
     * 一个字段映射只能在同一个单据体上取值
     * @param ruleContext 转换规则上下文对象
     * @throws KDBizException
     */
    private void throwCompileException(SingleRuleContext ruleContext) {
        // Names are de-duplicated in a HashSet, so their listed order is not fixed; a variable
        // without a source field or display name is shown by its raw variable text.
        Set<String> srcFldNames = new HashSet<>(2);
        for (SourceFieldVariable var : this.srcFieldVars) {
            if (var.getSourceField() == null || var.getSourceField().getDisplayName() == null) {
                srcFldNames.add(var.getVar());
            } else {
                srcFldNames.add(var.getSourceField().getDisplayName().toString());
            }
        }

        // MessageFormat fills the rule name, target display name and comma-joined source field
        // names into the localized message, and the thrown exception aborts compile.
        String errMessage = MessageFormat.format(ResManager.loadKDString("转换规则[{0}]配置有误：[{1}]取值公式用到了多个单据体下字段[{2}]，系统无法同时从多个单据体交叉取值运算，请修改为从单一单据体取数，或改用转换插件给字段赋值", "MappingField_2", "bos-mservice-operation"), ruleContext.getRule().getName(), this.targetFieldProp.getDisplayName(), StringUtils.join(srcFldNames.toArray(), ","));
        throw new KDBizException(errMessage);
    }

    /**
     * 根据源单行映射集合和字段属性计算映射值
     * @param fldProperties 字段名-属性 的映射
     * @param sourceRows 源单行对应的实体对象集合
     * @return 映射值
     */
    @Override
    public synchronized Object calcMapValue(Map<String, DynamicProperty> fldProperties,
                                            List<DynamicObject> sourceRows) {
        // Delegates to the union mode chosen in initialize, which reads and aggregates the source
        // rows; synchronized so calls on a shared instance do not interleave.
        return this.unionMode.getValue(fldProperties, sourceRows);
    }

    /**
     * 根据源单行映射集合计算映射值，并填充目标字段
     * @param fldProperties 字段名-属性 的映射
     * @param sourceRows 源单行对应的实体对象集合
     * @param activeRow 需要被赋值的目标行
     * @param batchRequestManager 批量处理器
     */
    @Override
    public synchronized void calcAndMappingValue(Map<String, DynamicProperty> fldProperties,
                                                 List<DynamicObject> sourceRows,
                                                 DynamicObject activeRow,
                                                 BatchRequestManager batchRequestManager) {
        // Computes under the same lock, then writes the value straight to the target row; the
        // batch manager is not used here, while subclasses override this to queue batch requests.
        Object mapValue = this.calcMapValue(fldProperties, sourceRows);
        this.targetFieldProp.setValueFast(activeRow, mapValue);
    }

    @Override
    public String toString() {
        // Prefers the target property name, falls back to the configured target field key, and
        // uses the default Object text when neither is set yet.
        if (targetFieldProp != null) {
            return targetFieldProp.getName();
        } else if (fieldMapItem != null) {
            return fieldMapItem.getTargetFieldKey();
        }
        return super.toString();
    }
}
