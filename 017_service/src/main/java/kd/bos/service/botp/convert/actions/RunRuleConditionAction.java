/*
 * Narrows the bills that still have no convert rule to those satisfying the current rule's run
 * condition. It then keeps only the list-selected rows of those bills and records the rule against
 * each of them in the report. The condition is evaluated in memory. One ORM query loads the
 * primary key and every source field used by the expression and the grid filter, each under a
 * short alias. Both executors then run row by row against a property map keyed by variable name.
 * No candidate bills stops the remaining rules and actions, and an empty selection after filtering
 * stops the remaining actions.
 */
package kd.bos.service.botp.convert.actions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.botp.ConvertOpType;
import kd.bos.entity.botp.runtime.DrawArgs;
import kd.bos.entity.botp.runtime.PushArgs;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.service.botp.convert.ConvertContext;
import kd.bos.service.botp.convert.ConvertReportManager;
import kd.bos.service.botp.convert.ConvertResultManager;
import kd.bos.service.botp.convert.compiler.CRConditionCompiler;
import kd.bos.service.botp.convert.compiler.ConvertRuleCompiler;
import kd.bos.service.botp.convert.getvaluemode.GetConstValue;
import kd.bos.service.botp.convert.getvaluemode.IGetValueMode;
import kd.bos.service.botp.convert.var.IVariableMode;
import kd.bos.service.botp.convert.var.SourceFieldVariable;

/**
 * 执行转换规则筛选条件行动
 *
 */
public class RunRuleConditionAction extends AbstractConvertAction {

    /**
     * 构造转换行动
     * 
     * @param context
     * @param resultManager
     */
    public RunRuleConditionAction(ConvertContext context, ConvertResultManager resultManager) {
        super(context, resultManager);
    }

    /**
     * 执行转换行动
     */
    @Override
    protected void doAction() {

        super.doAction();

        // 没有源单号，跳过
        Set<Object> srcBillIds = getSrcBillIds();
        // No bill is left waiting for a rule, so neither this rule nor any later one has work to
        // do.
        if (srcBillIds.isEmpty()) {
            // 中断执行后续全部规则
            this.resultManager.setSkipNextRule(true);
            // 中断后续动作
            this.setSkipNextAction(true);
            return;
        }

        // 执行筛选
        Set<Object> myBillIds = this.runCondition(srcBillIds);

        // 根据返回单据，筛选出在列表勾选的数据
        filterSelectedRows(myBillIds);

        // 如果在列表中勾选的数据是空的
        if (this.ruleContext.getSelectedRows().isEmpty()) {

            // 中止后续
            this.setSkipNextAction(true);
        }

        // 在报告中更新使用的规则
        updateRuleId(myBillIds);
    }

    /**
     * 把待转换源单号转成集合
     * 
     * @return
     */
    private Set<Object> getSrcBillIds() {
        return new HashSet<>(this.resultManager.getReporter().getNoRuleBillIds());
    }

    /**
     * 执行规则筛选条件
     * 
     * @param srcBillIds
     * @return
     */
    private Set<Object> runCondition(Set<Object> srcBillIds) {

        // 找出筛选条件
        ConvertRuleCompiler ruleCompiler = this.ruleContext.getRuleCompiler();
        CRConditionCompiler runCondCompiler = ruleCompiler.compileRunCondition();
        // Shortcut: with no grid filters and an expression compiled to the constant true, every
        // candidate passes and no query runs.
        if (runCondCompiler.getGridQFilters().isEmpty() && runCondCompiler.getExpressionExecuter() instanceof GetConstValue
                && ((Boolean) ((GetConstValue) runCondCompiler.getExpressionExecuter()).getConstValue()).booleanValue()) {

            // 没有筛选条件直接返回
            return srcBillIds;
        }

        // 找出表达式中的源单评估变量
        List<QFilter> qFilters = new ArrayList<>();

        BillEntityType srcMainType = this.context.getSourceMainType();
        String entityNumber = srcMainType.getName();
        String pkFieldName = srcMainType.getPrimaryKey().getName();

        // 选择的字段和列表字段的别名词典
        Map<String, String> fieldAlias = new HashMap<>();
        // 选择的字段集合
        List<String> selectFields = new ArrayList<>();

        // 选择主键
        fieldAlias.put(pkFieldName, pkFieldName);
        // The primary key keeps its own name as alias, so row.get(pkFieldName) below finds it and
        // the alias map starts at size one.
        selectFields.add(pkFieldName);

        // 2. 筛选条件的变量
        IGetValueMode expressExecutor = runCondCompiler.getExpressionExecuter();
        IGetValueMode gridFilterExecutor = this.ruleContext.getRuleCompiler().getRuleCondCompiler().getGridFilterExecuter();

        // 加入表头字段
        addSourceFields(expressExecutor.getVars(), selectFields, fieldAlias);

        // 加入表头字段
        addSourceFields(gridFilterExecutor.getVars(), selectFields, fieldAlias);

        // 选择的字段字段串
        String selectString = StringUtils.join(selectFields.toArray(), ",");

        // 构造单据、单据体过滤
        QFilter idFilter = new QFilter("id", "in", srcBillIds.toArray());
        // Only the candidate ids are queried; the condition itself is applied in memory to the
        // returned rows.
        qFilters.add(idFilter);

        // 筛选出相关数据
        QFilter[] arrQFilters = new QFilter[qFilters.size()];
        arrQFilters = qFilters.toArray(arrQFilters);

        DynamicObjectCollection rows = null;
        ORM orm = ORM.create();
        // try-with-resources closes the DataSet once its rows are copied into a plain collection.
        try (DataSet ds = orm.queryDataSet(getClass().getName(), entityNumber, selectString, arrQFilters)) {
            rows = orm.toPlainDynamicObjectCollection(ds);
        }

        // 构造字段的属性视图
        Map<String, DynamicProperty> fieldPropertys = new HashMap<>(fieldAlias.size());
        IDataEntityType dType = rows.getDynamicObjectType();
        for (Map.Entry<String, String> aliasItem : fieldAlias.entrySet()) {
            String fldKey = aliasItem.getKey();
            String fldAlias = aliasItem.getValue();
            // Maps each variable name to the column property of its alias, so a source field
            // selected as f1 is read through column f1.
            DynamicProperty property = (DynamicProperty) dType.getProperties().get(fldAlias);
            fieldPropertys.put(fldKey, property);
        }

        // 遍历过滤出的源单
        // 特别处理：把传入的原始ID按字符串映射到内存中，用于匹配查询结果中的单据ID
        Map<String, Object> memIdSet = new HashMap<>(srcBillIds.size());
        // Keyed by String.valueOf, so a queried key such as Long 1001 finds an input id given as
        // the String "1001" and the caller's own object is returned; filterSelectedRows and
        // updateRuleId then compare against those original id objects.
        for (Object id : srcBillIds) {
            String idString = String.valueOf(id);
            memIdSet.put(idString, id);
        }

        Set<Object> myBillIds = new HashSet<Object>();
        for (DynamicObject row : rows) {

            // 表头的值
            Boolean isMatch = (Boolean) expressExecutor.getValue(fieldPropertys, row);
            // A row matches only when both the expression and the grid filter yield true.
            isMatch = isMatch && (Boolean) gridFilterExecutor.getValue(fieldPropertys, row);

            // 找到匹配的单据id
            if (isMatch) {
                Object billId = row.get(pkFieldName);
                String idString = String.valueOf(billId);
                Object memBillId = memIdSet.get(idString);
                myBillIds.add(memBillId);
            }
        }

        return myBillIds;
    }

    /**
     * 过滤勾选的行. <br>
     * 由于规则筛选执行时候，可以有跨多个源单的场景， 对于同时勾选和规则筛选都符合的源单，才能执行转换 为了将来使用只勾选单据ID,在此筛选出转换规则筛选后的勾选列表.
     * 
     * @param myBillIds 该方法唯一调用者，逻辑里限制了非空
     */
    private void filterSelectedRows(Set<Object> myBillIds) {

        // 当前选中的行
        List<ListSelectedRow> selectedRows = null;
        // 细分转换
        if (this.context.getConvertOpType() == ConvertOpType.Push) {
            // Selected rows come from PushArgs for a push and from DrawArgs for any other convert
            // operation type.
            selectedRows = ((PushArgs) this.context.getInputArgs()).getSelectedRows();
        } else {
            selectedRows = ((DrawArgs) this.context.getInputArgs()).getSelectedRows();
        }

        // 筛选勾选行
        for (ListSelectedRow selectedRow : selectedRows) {
            Object billId = selectedRow.getPrimaryKeyValue();
            // contains matches only when the selected row's primary key equals, in type and value,
            // an id returned by runCondition; matching rows are appended to the rule context's
            // selection.
            if (myBillIds.contains(billId)) {
                this.ruleContext.getSelectedRows().add(selectedRow);
            }
        }
    }

    /**
     * 更新报告中单据使用的转换规则
     * 
     * @param myBillIds
     */
    private void updateRuleId(Set<Object> myBillIds) {

        // 用哪个规则转换成的目标单，更新报告中单据使用的转换规则
        String ruleId = this.ruleContext.getRule().getId();
        // Each matching bill is tagged in the report with this rule's id and name.
        String ruleName = this.ruleContext.getRule().getName().toString();

        // 修改ID
        ConvertReportManager reportManager = this.resultManager.getReporter();
        for (Object billId : myBillIds) {
            reportManager.updateRuleId(billId, ruleId, ruleName);
        }
    }

    /**
     * 把字段变量加入到字段集合、手工字段词典中
     * 
     * @param vars 字段变量集合，多为源表头，源单体需要指定实体
     * @param selectFldStrings 字段集合
     * @param fieldAlias 手工字段别名字典
     */
    private void addSourceFields(List<IVariableMode> vars, List<String> selectFldStrings, Map<String, String> fieldAlias) {

        // 加入表头字段
        int fieldIndex = fieldAlias.size();
        // Variables already in the alias map are skipped, so a field used by both the expression
        // and the grid filter is selected once; variables that are not source fields add no
        // column.
        for (IVariableMode var : vars) {
            if (var instanceof SourceFieldVariable && !fieldAlias.containsKey(var.getVar())) {

                SourceFieldVariable srcField = (SourceFieldVariable) var;
                // The alias continues from the current map size: with only the primary key mapped
                // the first new field is f1, and after f1 and f2 the next call starts at f3; the
                // select item is the full property name, a space, then this alias.
                String fldAlias = "f" + Integer.toString(fieldIndex);

                // 字段串： [实体].[字段] 别名
                String selectFldString = srcField.getFullPropName() + " " + fldAlias;

                // 加入字段
                // 避免sql字段列表重复
                selectFldStrings.add(selectFldString);
                // 加入字段词典
                fieldAlias.put(var.getVar(), fldAlias);
                // 增加字段索引
                fieldIndex++;
            }
        }
    }
}
