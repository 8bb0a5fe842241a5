/*
 * Performs the write-back step of a tracking operation. It drops the batch's write-back rule
 * records that have nothing to apply and groups the rest by the source entity number of their
 * compiled rule version. Each group goes to one shared WriteBackEngine together with that source's
 * compiled rules. After each group, the old snapshot ids are queued for deletion and new snapshot
 * rows are queued in trackerResult. When the isopenintentlocks option is true, intent locks are
 * released per rule. doAction loads both rule maps from trackerOpContext before either helper
 * reads them.
 */
package kd.bos.service.botp.track.actions;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.botp.WriteBackType;
import kd.bos.mutex.DataMutex;
import kd.bos.service.botp.track.BFTrackerContext;
import kd.bos.service.botp.track.BFTrackerOpContext;
import kd.bos.service.botp.track.BFTrackerResult;
import kd.bos.service.botp.track.LinkItemContext;
import kd.bos.service.botp.track.WriteBackContext;
import kd.bos.service.botp.track.WriteBackEngine;
import kd.bos.service.botp.track.bizentity.Row;
import kd.bos.service.botp.track.bizentity.WRule;
import kd.bos.service.botp.track.bizentity.WSRow;
import kd.bos.service.botp.track.helper.BillTrackerBuilder;
import kd.bos.service.botp.track.helper.TrackerTypes;
import kd.bos.service.botp.track.helper.WRuleCompiler;
import kd.bos.service.botp.track.helper.WRuleItemCompiler;
import kd.bos.servicehelper.DBServiceHelper;

public class ExecuteWriteLogicAction extends AbstractTrackAction {
    /**
     * Compiled rule versions keyed by rule version id. doAction replaces this map before
     * splitBySourceBill looks rules up in it.
     */
    private Map<Long, WRuleCompiler> allRuleVers = new HashMap<Long, WRuleCompiler>();
    /**
     * Compiled rules keyed first by source entity number, then by rule version id. Its keys must
     * match the source entity numbers that splitBySourceBill groups by, because execWriteLogicUnit
     * looks groups up by that key.
     */
    private Map<String, Map<Long, WRuleCompiler>> dctRuleBySrcBill = new HashMap<String, Map<Long, WRuleCompiler>>();
    
    public ExecuteWriteLogicAction(BFTrackerContext trackerContext, BFTrackerOpContext trackerOpContext,
            LinkItemContext linkItemContext, BFTrackerResult trackerResult, BillTrackerBuilder billTrackerBuilder) {
        super(trackerContext, trackerOpContext, linkItemContext, trackerResult,billTrackerBuilder);
    }
    
    @Override
    protected void doAction() {
        allRuleVers = trackerOpContext.getAllRuleVers();
        // 按源单分组的反写规则
        dctRuleBySrcBill = trackerOpContext.getRuleBySrcBill();

        // 执行反写逻辑
        Map<String, List<WRule>> dctWRules = splitBySourceBill(batchResult.getWRules());
        execWriteLogicUnit(linkItemContext, dctWRules);
    }
    
    private Map<String, List<WRule>> splitBySourceBill(List<WRule> lstWRules) {
        BigDecimal zero = new BigDecimal(0);
        Map<String, List<WRule>> dctWRules = new HashMap<String, List<WRule>>();
        for (WRule wRule : lstWRules) {
            // Both lookups run before the skip checks, so every rule needs its version and item
            // present in the compiled maps, even a rule that is skipped below.
            WRuleCompiler ruleCompiler = allRuleVers.get(wRule.getRuleVerId());
            WRuleItemCompiler itemCompiler = ruleCompiler.getItems().get(wRule.getRuleItemId());

            // 执行源行为空，跳过
            if (wRule.getExecuteSourceRows().isEmpty())
                continue;
            // 非覆盖类型且只有一行、合计值为0的，跳过
            if (itemCompiler.getItem().getWriteBackType() != WriteBackType.Cover
                    && wRule.getExecuteSourceRows().size() == 1
                    && wRule.getExecuteSourceRows().getTotalVal() != null
                    && wRule.getExecuteSourceRows().getTotalVal().compareTo(zero) == 0) {
                continue;
            }
            // 按源单据分组数据
            String srcEntityNumber = ruleCompiler.getSourceEntityNumber();
            // The first rule for a source creates its list, and later rules append to it, so input
            // order is kept within each group.
            if (!dctWRules.containsKey(srcEntityNumber)) {
                List<WRule> list = new ArrayList<WRule>();
                dctWRules.put(srcEntityNumber, list);
            }
            dctWRules.get(srcEntityNumber).add(wRule);
        }
        return dctWRules;
    }
    
    /**
     * A single engine and context serve every group. Groups are visited in HashMap order, so the
     * order across source entities is not fixed.
     */
    private void execWriteLogicUnit(LinkItemContext linkItemContext, Map<String, List<WRule>> dctWRules) {
        WriteBackContext writeBackContext = new WriteBackContext(this.trackerContext, linkItemContext,
                this.trackerResult, this.trackerContext.getDbService());
        WriteBackEngine writeBackEngine = new WriteBackEngine(writeBackContext);
        for (Map.Entry<String, List<WRule>> entry : dctWRules.entrySet()) {
            String srcEntityNumber = entry.getKey();
            List<WRule> wRules = entry.getValue();
            Map<Long, WRuleCompiler> rules = dctRuleBySrcBill.get(srcEntityNumber);
            writeBackEngine.doWriteBack(rules, wRules);
            // Snapshots are built right after each group's write-back because applyWBSnap reads
            // the result source rows that the engine has just filled.
            applyWBSnap(wRules);
            // The option defaults to "false", and parseBoolean accepts only "true" (any case), so
            // any other value leaves locks in place.
            if (Boolean.parseBoolean(trackerContext.getOption().getVariableValue("isopenintentlocks", "false"))){
                // 确保单据释放互斥锁
                for (WRule wRule : wRules) {
                    Row parent = wRule.getParent();
                    // The lock key is the source entity number plus the entry id from the rule's
                    // parent row source id, as text.
                    Long pkId = parent.getSId().getEntryId();
                    // Each release gets its own mutex, closed by try-with-resources. An
                    // IOException is printed, and the loop moves on to the next rule.
                    try (DataMutex mutex = DataMutex.create()) {
                        mutex.releaseIntent(srcEntityNumber, String.valueOf(pkId));
                    } catch ( IOException e) {
                     e.printStackTrace();
                 }
                }
            }
        }
    }
    
    private void applyWBSnap(List<WRule> lstWRules) {
        // Rules with no execute rows keep their old snapshots. For the others, every history
        // snapshot id is queued for deletion and one new row is built per result source row.
        for (WRule wRule : lstWRules) {
            if (wRule.getExecuteSourceRows().size() == 0) {
                continue;
            }
            // 删除历史快照
            List<Long> ids = new ArrayList<Long>(wRule.getHistorySourceRows().values().size());
            for (WSRow wsRow : wRule.getHistorySourceRows().values()) {
                ids.add(wsRow.getWBEntryId());
            }
            this.trackerResult.addDelWBSnapIds(ids);
            // 生成新快照
            List<DynamicObject> wbSnapRows = new ArrayList<DynamicObject>(wRule.getResultSourceRows().values().size());
            for (WSRow wsRow : wRule.getResultSourceRows().values()) {
                DynamicObject wbSnapRow = buildWBSnapRow(wsRow);
                wbSnapRows.add(wbSnapRow);
            }
            this.trackerResult.addNewWBSnaps(wbSnapRows);
        }
    }
    
    private DynamicObject buildWBSnapRow(WSRow wsRow) {
        TrackerTypes trackerTypes = this.trackerContext.getTrackerTypes();
        BillEntityType wbSnapType = trackerTypes.getWbItemType();
        DynamicObject wbSnapRow = new DynamicObject(wbSnapType);
        long wbEntryId = DBServiceHelper.genGlobalLongId();
        // The new global id is also stored on the source row, so it carries the id of the snapshot
        // row it produced, the same id that applyWBSnap later reads from history rows.
        wsRow.setWBEntryId(wbEntryId);
        trackerTypes.getWB_idProp().setValueFast(wbSnapRow, wbEntryId);
        // The tracker id comes from two levels up: the row's parent WRule, then that rule's parent
        // row.
        trackerTypes.getWB_fid().setValueFast(wbSnapRow, wsRow.getParent().getParent().getEntryTrackerId());
        trackerTypes.getWB_ruleVerIdProp().setValueFast(wbSnapRow, wsRow.getParent().getRuleVerId());
        trackerTypes.getWB_ruleItemIdProp().setValueFast(wbSnapRow, wsRow.getParent().getRuleItemId());
        trackerTypes.getWB_sBillIdProp().setValueFast(wbSnapRow, wsRow.getSId().getBillId());
        trackerTypes.getWB_sTableIdProp().setValueFast(wbSnapRow, wsRow.getSId().getTableId());
        trackerTypes.getWB_sIdProp().setValueFast(wbSnapRow, wsRow.getSId().getEntryId());
        trackerTypes.getWB_valueProp().setValueFast(wbSnapRow, wsRow.getVal());
        return wbSnapRow;
    }
    
}
