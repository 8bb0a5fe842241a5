/*
 * Applies commit-amount write-back to the source rows being executed for each write-back rule,
 * then fires the AfterCommitAmount plug-in event once per processed row. The compiled rule is
 * found by rule version id in the context's rule map, and the rule item is found by rule item id
 * within that rule. The event carries the row's value, its actual result value and its CVal.
 */
package kd.bos.service.botp.track.wblogicunit;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.botp.plugin.args.AfterCommitAmountEventArgs;
import kd.bos.entity.formula.RowDataModel;
import kd.bos.service.botp.track.WriteBackContext;
import kd.bos.service.botp.track.bizentity.WRule;
import kd.bos.service.botp.track.bizentity.WSRow;
import kd.bos.service.botp.track.helper.WRuleCompiler;
import kd.bos.service.botp.track.helper.WRuleItemCompiler;

/**
 * 承诺数量更新逻辑
 */
class CommitAmountLogic extends AbstractWriteBackLogicUnit {

    public CommitAmountLogic(WriteBackContext writeBackContext){
        super(writeBackContext);
    }

    @Override
    public void doWriteBack(RowDataModel rowDataModel, List<WRule> wRules){
        Map<Long, WRuleCompiler> rules = writeBackContext.getRules();
        for (WRule wRule : wRules){
            for (WSRow wsRow : wRule.getExecuteSourceRows().values()) {
                DynamicObject activeRow = wsRow.getSrcActiveRow();
                // Rows without an active source row are skipped, so they get neither a write-back
                // nor an event.
                if (activeRow == null){
                    continue;
                }

                // The row context is pointed at this source row before the item writes back, so
                // the row model works against this row.
                rowDataModel.setRowContext(activeRow);
                WRuleCompiler rule = rules.get(wRule.getRuleVerId());
                WRuleItemCompiler ruleItem = rule.getItems().get(wRule.getRuleItemId());
                ruleItem.doWriteBack(rowDataModel, wsRow);

                // 触发插件：AfterCommitAmount
                firePlugEvent(rule, ruleItem, wsRow);
            }
        }
    }

    private void firePlugEvent(WRuleCompiler rule, WRuleItemCompiler itemCompiler, WSRow wsRow){
        // 实际下达值
        WSRow realWSRow = wsRow.getParent().getResultSourceRows().get(wsRow.getSId());
        // The actual value is looked up among the parent's result source rows under the same
        // source id, and is zero when no result row exists.
        BigDecimal realVal = realWSRow != null ? realWSRow.getVal() : new BigDecimal(0);
        // 触发插件：AfterCommitAmount
        AfterCommitAmountEventArgs eventArgs = new AfterCommitAmountEventArgs(rule.getRule(), itemCompiler.getItem(),
                this.writeBackContext.getSrcSubMainType(), getSrcEntityType(wsRow), wsRow.getSrcActiveRow(),
                itemCompiler.getSourceField().getName(), wsRow.getVal(), realVal, wsRow.getCVal(),
                writeBackContext.getLinkItemContext().getEntityType(), wsRow.getParent().getParent().getEntityRow());
        // The target row id is the grandparent's id, the same object whose entity row is passed to
        // the event above.
        eventArgs.setTargetRowId(wsRow.getParent().getParent().getId());
        writeBackContext.getTrackerContext().getPlugInProxy().fireAfterCommitAmount(eventArgs);
    }
}
