/*
 * Checks, during write-back, whether the values written back to source rows go past their limits,
 * and stops the operation with a business exception when they do. doWriteBack groups the executed
 * source rows by source row id. For each group it checks each rule version once: it fires a
 * before-event that plugins can cancel, runs the rule's excess check, and for rules that allow
 * one-time excess it checks again using the summed result values. It then fires an after-event,
 * and the excess flag read back from that event decides whether to throw. The exception message is
 * built from the bill, entry and sub-entry rows on both sides.
 */
package kd.bos.service.botp.track.wblogicunit;

import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.SubEntryType;
import kd.bos.entity.botp.ExcessCheckType;
import kd.bos.entity.botp.WriteBackType;
import kd.bos.entity.botp.plugin.args.AfterExcessCheckEventArgs;
import kd.bos.entity.botp.plugin.args.BeforeExcessCheckEventArgs;
import kd.bos.entity.formula.RowDataModel;
import kd.bos.exception.KDBizException;
import kd.bos.service.botp.track.WriteBackContext;
import kd.bos.service.botp.track.bizentity.RowId;
import kd.bos.service.botp.track.bizentity.WRule;
import kd.bos.service.botp.track.bizentity.WSRow;
import kd.bos.service.botp.track.helper.WRuleCompiler;
import kd.bos.service.botp.track.helper.WRuleItemCompiler;

class ExcessCheckLogic extends AbstractWriteBackLogicUnit {
    public ExcessCheckLogic(WriteBackContext writeBackContext) {
        super(writeBackContext);
    }

    /**
     * Works through every source row group and every rule version. It throws on the first rule
     * version whose after-event still reports excess, so rule versions and source rows after that
     * one are never checked.
     */
    public void doWriteBack(RowDataModel rowDataModel,
                            List<WRule> wRules) {
        Map<Long, WRuleCompiler> rules = writeBackContext.getRules();
        // The LinkedHashMap keeps source rows in the order they are first met across the rules, so
        // the checks, and any exception, follow that order.
        Map<RowId, List<WSRow>> dctByRowId = new LinkedHashMap<>(wRules.size());
        // 按源单行分组
        for (WRule wRule : wRules) {
            // isCheck returns true for every rule, so all executed source rows of every rule are
            // grouped.
            if (!isCheck(wRule)) continue;
            for (WSRow wsRow : wRule.getExecuteSourceRows().values()) {
                List<WSRow> list = dctByRowId.get(wsRow.getSId());
                if (list == null) {
                    list = new ArrayList<>();
                    dctByRowId.put(wsRow.getSId(), list);
                }
                list.add(wsRow);
            }
        }
        HashSet<Long> ruleVerIds = new HashSet<>();
        for (Map.Entry<RowId, List<WSRow>> entry : dctByRowId.entrySet()) {
            List<WSRow> list = entry.getValue();
            // Every WSRow in a group shares the same source row id, so the first one's source
            // active row is used as the formula context for all rules checked in this group.
            rowDataModel.setRowContext(list.get(0).getSrcActiveRow());
            for (WSRow wsRow : list) {
                Long ruleVerId = wsRow.getParent().getRuleVerId();
                // Several rule items or target rows of the same rule version can touch this source
                // row, but the rule is evaluated only once per source row.
                if (ruleVerIds.contains(ruleVerId)) continue;
                ruleVerIds.add(ruleVerId);
                WRuleCompiler rule = rules.get(ruleVerId);
                BeforeExcessCheckEventArgs beforeEventArgs = firePlugBeforeEvent(rule, wsRow);
                if (beforeEventArgs.isCancel()) {
                    continue;
                }
                // An empty map runs the check with no extra write values.
                boolean excess = rule.checkExcess(rowDataModel, new HashMap<>());
                if (excess) {
                    // The recheck can only clear an excess found here; a false result is never
                    // rechecked.
                    excess = doCheckAgain(rowDataModel, rules, rule, list);
                }
                Set<DynamicObject> activeRowSet = new HashSet<>(1);
                List<DynamicObject> activeRowList = new ArrayList<>(1);
                if (excess) { // 超反写
                    for (WSRow wsRow2 : list) {
                        // Collects the target entity rows of every WSRow that came from this rule
                        // version. The set drops duplicates, and the list keeps first-seen order
                        // for the message.
                        if (Long.compare(ruleVerId, wsRow2.getParent().getRuleVerId()) == 0) {
                            DynamicObject activeRow = wsRow2.getParent().getParent().getEntityRow();
                            if (activeRow != null && activeRowSet.add(activeRow)) {
                                activeRowList.add(activeRow);
                            }
                        }
                    }
                }
                AfterExcessCheckEventArgs afterEventArgs = firePlugAfterEvent(rule, wsRow, activeRowList.toArray(new DynamicObject[0]), excess);
                if (afterEventArgs.isExcess()) { // 超反写
                    throw new KDBizException(afterEventArgs.getMessage());
                }
            }
            // Cleared per source row so that each rule version is checked again for the next
            // source row.
            ruleVerIds.clear();
        }
    }

    private boolean isCheck(WRule wRule) {
        return true;
    }

    /**
     * Returns true when the rule does not allow one-time excess, keeping the first result.
     * Otherwise it returns false when the whole write-back is a rollback, or else the result of
     * checking again with the summed result values.
     */
    private boolean doCheckAgain(
            RowDataModel rowDataModel,
            Map<Long, WRuleCompiler> rules,
            WRuleCompiler rule,
            List<WSRow> wsRows) {
        boolean excess = true;
        if (checkAgain(rule)) {
            // Stays true only while every Add row is zero or negative and every Lessen row is zero
            // or positive. For example, Add -5 together with Lessen 3 stays true and gives no
            // excess, but an Add row of 2 makes it false.
            boolean isRollback = true; // 是否全部为负
            Map<String, BigDecimal> writeValues = new HashMap<>();
            for (WSRow wsRow : wsRows) {
                WRuleCompiler currRule = rules.get(wsRow.getParent().getRuleVerId());
                WRuleItemCompiler currRuleItem = currRule.getItems().get(wsRow.getParent().getRuleItemId());
                String srcField = currRuleItem.getSourceField().getName();
                // Cover rows take no part in the rollback test and add nothing to the write
                // values.
                if (currRuleItem.getItem().getWriteBackType() == WriteBackType.Cover) {
                    continue;
                } else if (currRuleItem.getItem().getWriteBackType() == WriteBackType.Add) {
                    isRollback = isRollback && wsRow.getVal().compareTo(BigDecimal.ZERO) <= 0;
                } else if (currRuleItem.getItem().getWriteBackType() == WriteBackType.Lessen) {
                    isRollback = isRollback && wsRow.getVal().compareTo(BigDecimal.ZERO) >= 0;
                }
                // The result row is looked up by this row's source id in its own rule's results.
                // Values are summed per source field name, so two rows writing qty with 4 and 6
                // put qty=10 into the map.
                WSRow resultRow = wsRow.getParent().getResultSourceRows().get(wsRow.getSId());
                if (resultRow != null) {
                    BigDecimal bigDecimal = writeValues.get(srcField);
                    if (bigDecimal == null) {
                        bigDecimal = resultRow.getVal();
                    } else {
                        bigDecimal = bigDecimal.add(resultRow.getVal());
                    }
                    writeValues.put(srcField, bigDecimal);
                }
            }
            if (isRollback) {
                return false; // 全为负回写，不检查超反写
            }
            excess = rule.checkExcess(rowDataModel, writeValues);
        }
        return excess;
    }

    /**
     * True when the rule's excess type is CanExcessOneTime. It is also true when the type is
     * chosen by formula and either the true branch or the false branch is CanExcessOneTime.
     */
    private boolean checkAgain(WRuleCompiler rule) {
        if (rule.getRule().getExcessCheckType() == ExcessCheckType.CanExcessOneTime) {
            return true;
        } else if (rule.getRule().getExcessCheckType() == ExcessCheckType.SelectByFormula
                && (rule.getRule().getExcessSelectTrue() == ExcessCheckType.CanExcessOneTime
                || rule.getRule().getExcessSelectFalse() == ExcessCheckType.CanExcessOneTime)) {
            return true;
        }
        return false;
    }

    /**
     * 执行反写前校验
     */
    private BeforeExcessCheckEventArgs firePlugBeforeEvent(WRuleCompiler rule, WSRow wsRow) {
        // Carries the rule, the source sub-main type, the source entity type and row, and the
        // target entity type and row, so plugins can inspect the pair and cancel the check.
        BeforeExcessCheckEventArgs eventArgs = new BeforeExcessCheckEventArgs(rule.getRule(),
                writeBackContext.getSrcSubMainType(), getSrcEntityType(wsRow),
                wsRow.getSrcActiveRow(),
                writeBackContext.getLinkItemContext().getEntityType(),
                wsRow.getParent().getParent().getEntityRow()
        );
        writeBackContext.getTrackerContext().getPlugInProxy()
                .fireBeforeExcessCheck(eventArgs);
        return eventArgs;
    }

    /**
     * 执行反写后校验
     */
    private AfterExcessCheckEventArgs firePlugAfterEvent(WRuleCompiler rule, WSRow wsRow,
                                                         DynamicObject[] activeRows, boolean excess) {
        AfterExcessCheckEventArgs eventArgs = new AfterExcessCheckEventArgs(rule.getRule(),
                writeBackContext.getSrcSubMainType(), getSrcEntityType(wsRow),
                wsRow.getSrcActiveRow(),
                writeBackContext.getLinkItemContext().getEntityType(),
                wsRow.getParent().getParent().getEntityRow()
        );
        // A message is attached only when excess is found, so a plugin that turns excess on may
        // leave the message empty.
        eventArgs.setExcess(excess);
        if (excess) {
            eventArgs.setMessage(buildExcessMessage(rule, wsRow, activeRows));
        }
        writeBackContext.getTrackerContext().getPlugInProxy().fireAfterExcessCheck(eventArgs);
        return eventArgs;
    }

    /**
     * 构建超反写消息
     */
    private String buildExcessMessage(WRuleCompiler rule, WSRow wsRow,
                                      DynamicObject[] activeRows) {
        // With no target rows, the target is described by its main type's display name and the
        // bill number looked up from the target bill id.
        String targetRowInfo = "";
        if (activeRows == null || activeRows.length == 0) {
            targetRowInfo = String.format("%s (%s)",
                    writeBackContext.getTrackerContext().getTargetMainType().getDisplayName().toString(),
                    writeBackContext.getLinkItemContext().getTrackerOpContext()
                            .getBillNo(wsRow.getParent().getParent().getId().getBillId()));
        } else {
            targetRowInfo = buildDataInfo(activeRows);
        }
        // Produces "[target] 反写 [source]", then adds the rule's configured message after a colon
        // when one is set.
        String message = String.format(ResManager.loadKDString("[%s] 反写 [%s]", "ExcessCheckLogic_0", "bos-mservice-operation"),
                targetRowInfo,
                buildDataInfo(new DynamicObject[]{wsRow.getSrcActiveRow()}));
        if (rule.getRule().getExcessCheckMessage() != null) {
            return message + ": " + rule.getRule().getExcessCheckMessage();
        }
        return message;
    }

    /**
     * 根据行构建消息
     */
    private String buildDataInfo(DynamicObject[] activeRows) {
        // Parts are collected from the innermost level outward and reversed at the end, so
        // sub-entry rows give "Bill (no),entry row,sub-entry rows".
        List<String> rowInfos = new ArrayList<>();
        if (activeRows == null || activeRows.length == 0) return "";
        DynamicObject billObj = null;
        if (activeRows[0].getDataEntityType() instanceof SubEntryType) {  // 子单据体
            List<DynamicObject> subEntryRows = new ArrayList<>(activeRows.length);
            DynamicObject entryRow = null;
            for (DynamicObject activeRow : activeRows) { // 所在单据体会变化，需要进行判断
                // Keeps only the sub-entry rows whose parent equals the first row's parent entry
                // row; rows under other entry rows are left out of the text.
                if (entryRow == null || entryRow.equals(activeRow.getParent())) {
                    entryRow = (DynamicObject) activeRow.getParent();
                    subEntryRows.add(activeRow);
                }
            }
            String rowInfo = buildRowInfo(subEntryRows.toArray(new DynamicObject[0]));
            rowInfos.add(rowInfo);

            if (entryRow != null) {
                rowInfo = buildRowInfo(new DynamicObject[]{entryRow});
                rowInfos.add(rowInfo);

                billObj = (DynamicObject) entryRow.getParent();
            }
        } else if (activeRows[0].getDataEntityType() instanceof EntryType) { // 单据体
            List<DynamicObject> entryRows = new ArrayList<>(activeRows.length);
            for (DynamicObject activeRow : activeRows) { // 所在单据体会变化，需要进行判断
                // Keeps only the entry rows under the same bill as the first row.
                if (billObj == null || billObj.equals(activeRow.getParent())) {
                    billObj = (DynamicObject) activeRow.getParent();
                    entryRows.add(activeRow);
                }
            }
            String rowInfo = buildRowInfo(entryRows.toArray(new DynamicObject[0]));
            rowInfos.add(rowInfo);
        } else if (activeRows[0].getDataEntityType() instanceof MainEntityType) { // 单据头
            billObj = activeRows[0];
        }

        if (billObj != null) {
            BillEntityType mainType = (BillEntityType) billObj.getDataEntityType();
            String billName = mainType.getDisplayName().toString();
            IDataEntityProperty billNoProp = null;
            // Uses the bill's configured bill-number property when one is named, and otherwise
            // falls back to the primary key text.
            if (StringUtils.isNotBlank(mainType.getBillNo()))
                billNoProp = mainType.getProperties().get(mainType.getBillNo());
            String billNo;
            if (billNoProp != null) {
                billNo = (String) billNoProp.getValueFast(billObj);
            } else {
                billNo = billObj.getPkValue().toString();
            }
            String billInfo = String.format("%s (%s)", billName, billNo);
            rowInfos.add(billInfo);
        }

        Collections.reverse(rowInfos);
        return StringUtils.join(rowInfos.toArray(), ",");
    }

    /**
     * 根据行构建行信息
     */
    private String buildRowInfo(DynamicObject[] activeRows) {
        // Every row passed in is described with the first row's entry display name.
        EntryType entryType = (EntryType) activeRows[0].getDataEntityType();
        String entryName = entryType.getDisplayName().toString();
        String seqStr = "";
        // A single row formats as entry name plus its sequence, such as name第3行.
        if (activeRows.length == 1) {
            // 单行
            int seq = getRowSeq(activeRows[0]);
            seqStr = String.valueOf(seq);
            return String.format(ResManager.loadKDString("%s第%s行", "ExcessCheckLogic_1", "bos-mservice-operation"),
                    entryName, seqStr);
        }
        List<Integer> seqs = new ArrayList<>(activeRows.length);
        for (DynamicObject activeRow : activeRows) {
            seqs.add(getRowSeq(activeRow));
        }
        // Sorts the sequences ascending. The subtraction cannot overflow for row positions.
        seqs.sort(new Comparator<Integer>() {
            @Override
            public int compare(Integer i1, Integer i2) {
                return i1 - i2;
            }
        });

        // 多行需要处理
        int showCount = 5;
        // Up to five rows are all listed. With seven rows numbered 1 to 7 the result is
        // name第1,2,3,4,5...(共7行).
        if (seqs.size() <= showCount) {
            seqStr = StringUtils.join(seqs.toArray(), ",");
            return String.format(ResManager.loadKDString("%s第%s行", "ExcessCheckLogic_1", "bos-mservice-operation"),
                    entryName, seqStr);
        }
        for (int i = 0; i < showCount && i < seqs.size(); i++) {
            if (i > 0)
                seqStr += ",";
            seqStr += String.valueOf(seqs.get(i));
        }
        // MessageFormat formats the count with locale grouping, so very large counts appear with
        // separators.
        return MessageFormat.format(ResManager.loadKDString("{0}第{1}...(共{2}行)", "ExcessCheckLogic_2", "bos-mservice-operation"),
                entryName, seqStr, seqs.size());
    }

    /**
     * 获取行的序号
     */
    private int getRowSeq(DynamicObject activeRow) {
        int seq = 0;
        // Prefers the row's seq property. Without one, it uses the row's 1-based position in its
        // parent's collection of that entity name, which gives 0 when the row is not found.
        IDataEntityProperty seqProp = activeRow.getDataEntityType().getProperties().get("seq");
        if (seqProp != null) {
            seq = (Integer) seqProp.getValueFast(activeRow);
        } else {
            DynamicObject parent = (DynamicObject) activeRow.getParent();
            DynamicObjectCollection rows = parent.getDynamicObjectCollection(activeRow.getDataEntityType().getName());
            seq = rows.indexOf(activeRow) + 1;
        }
        return seq;
    }
}
