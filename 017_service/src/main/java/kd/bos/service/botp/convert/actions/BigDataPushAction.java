/*
 * Converts the selected source rows into target bills in batches and reports the outcome. doAction
 * runs the steps in a fixed order: initVar caches the link metadata, readSourceRowIds queries and
 * filters the rows and groups them per bill, genTargetBillPKIds gives each bill group one target
 * id, split1 and split2 cut the groups into batches, and each batch runs through
 * SingleBatchExecute. Whole batches run either in the calling thread or on a shared 32-thread
 * pool. finishBatchCount, batchCount and percentage are shared by both run paths to report
 * progress. Target bills whose batch failed are reported per source row and then deleted.
 */
package kd.bos.service.botp.convert.actions;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Future;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.botp.plugin.args.BeforeGetSourceDataEventArgs;
import kd.bos.entity.botp.runtime.ConvertOpProgressCache;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.operate.Operations;
import kd.bos.entity.property.VarcharProp;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.service.botp.convert.ConvertContext;
import kd.bos.service.botp.convert.ConvertReportManager;
import kd.bos.service.botp.convert.ConvertResultManager;
import kd.bos.service.botp.convert.SingleBatchResultManager;
import kd.bos.service.botp.convert.compiler.CRConditionCompiler;
import kd.bos.service.botp.convert.compiler.LinkEntityMap;
import kd.bos.service.botp.convert.group.SourceRowId;
import kd.bos.service.botp.convert.group.SourceRowIdAndGroupKey;
import kd.bos.service.botp.convert.group.SourceRowIdAndGroupKeyComparator;
import kd.bos.service.botp.convert.group.SourceRowsGroup;
import kd.bos.service.botp.convert.group.SourceRowsGroupKey;
import kd.bos.service.botp.convert.group.SourceRowsGroupKeyBuilder;
import kd.bos.service.botp.convert.report.IBuildDetailReport;
import kd.bos.service.botp.convert.sort.ISortKeyBuilder;
import kd.bos.service.botp.convert.sort.ListSelectedRowComparator;
import kd.bos.service.botp.convert.sort.SourceRowSortKey;
import kd.bos.servicehelper.DBServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;

/**
 * 使用多线程对下推的大数据进行操作
 * 
 */
public class BigDataPushAction extends AbstractConvertAction {
    private static final String BOS_MSERVICE_OPERATION = "bos-mservice-operation";

    /**
     * Set by initVar; holds the source select strings, filters, field aliases and group key
     * builders used while reading rows.
     */
    private LinkEntityMap linkEntityMap = null;

    /**
     * The source entity that rows link on, looked up by the link entity key; it picks the report
     * builder and the no-data message.
     */
    private EntityType srcLinkEntity = null;

    private ConvertReportManager reportManager = null;

    private IBuildDetailReport reportBuilder = null;

    private CRConditionCompiler rowCondCompiler = null;

    /**
     * Lazily read flag; null means the custom parameter has not been read yet (see isOutFormula).
     */
    private Boolean outFormula = null;

    /**
     * 最多并发线程池数大小 固定32个线程
     */
    private static ThreadPool threadPool = ThreadPools.newFixedThreadPool("BigDataPushAction", 32);

    /**
     * 每批封装源单行数据的行数
     */
    private int rowCountOneBatch = 2000;

    /**
     * Counts finished batches across the synchronous and pooled runs together, so progress keeps
     * climbing from the first phase into the second.
     */
    private int finishBatchCount = 0;

    /**
     * Total number of batches from both split phases; only used in the progress text and to size
     * percentage.
     */
    private int batchCount = 1;

    /**
     * Share of the 90 progress points given to one batch, kept to 4 decimals.
     */
    private BigDecimal percentage;

    public BigDataPushAction(ConvertContext context, ConvertResultManager resultManager) {
        super(context, resultManager);
    }

    /**
     * Bills whose batch fails still receive a target id. They are left out of the result ids and
     * deleted at the end.
     */
    @Override
    protected void doAction() {

        super.doAction();

        initVar();

        ConvertOpProgressCache.setProgress(context.getInputArgs().getTaskId(), 2, ResManager.loadKDString("读取符合数据筛选条件的源单行", "BigDataPushAction_0", BOS_MSERVICE_OPERATION, new Object[0]));

        SourceRowsGroup billGroupRoot = readSourceRowIds();

        // No qualifying rows means no ids are allocated and no batches run; later actions are told
        // to skip.
        if (billGroupRoot.getChildGroupList().isEmpty()) {
            setSkipNextAction(true);
            return;
        }

        // Ids are set on the whole-bill groups before splitting. outBatchExecuteResult later reads
        // getTargetBillId from the groups inside each batch.
        genTargetBillPKIds(billGroupRoot);

        ConvertOpProgressCache.setProgress(context.getInputArgs().getTaskId(), 4, ResManager.loadKDString("对源单行进行分批", "BigDataPushAction_1", BOS_MSERVICE_OPERATION, new Object[0]));

        // split1 must run before split2: split1 resets each bill's startEntrySeq to 1 and takes
        // its first chunk, and split2 carries on from the cursor split1 left.
        List<SourceRowsGroup> batchGroupRoots1 = split1(billGroupRoot);
        List<SourceRowsGroup> batchGroupRoots2 = split2(billGroupRoot);
        billGroupRoot = null;
        batchCount = batchGroupRoots1.size() + batchGroupRoots2.size();
        // Example: 7 batches give 90/7 = 12.8571; after the 3rd batch the progress is 5 + 12.8571
        // × 2 = 30.7142, truncated to 30.
        percentage = new BigDecimal("90").divide(new BigDecimal(batchCount), 4, RoundingMode.HALF_UP);

        ConvertOpProgressCache.setProgress(context.getInputArgs().getTaskId(), 5, ResManager.loadKDString("分批执行下推", "BigDataPushAction_2", BOS_MSERVICE_OPERATION, new Object[0]));

        doBatchExecuteSync(batchGroupRoots1);

        // First-phase batches always run in the calling thread; second-phase batches go to the
        // pool only when there are more than ten of them.
        if (batchGroupRoots2.size() <= 10) {
            doBatchExecuteSync(batchGroupRoots2);
        } else {
            doBatchExecuteAnsy(batchGroupRoots2);
        }

        // Successful ids are all allocated target ids minus the failed ones; only these reach the
        // overall result.
        Set<Object> successIds = new HashSet<>(this.ruleResultManager.getTargetBillIds());
        successIds.removeAll(this.ruleResultManager.getFailBillIds());

        this.resultManager.getTargetBillIds().addAll(successIds);

        doDelete(this.ruleResultManager.getFailBillIds());
    }

    /**
     * Must run before readSourceRowIds, which uses every field set here.
     */
    private void initVar() {

        this.reportManager = this.resultManager.getReporter();

        this.linkEntityMap = this.ruleContext.getRuleCompiler().getLinkEntityMap();
        this.rowCondCompiler = this.ruleContext.getRuleCompiler().getDataFilterCompiler();
        this.srcLinkEntity = this.context.getSourceMainType().getAllEntities().get(this.linkEntityMap.getSourceLinkEntityKey());

        this.reportBuilder = ruleContext.getSrcRowReportBuilder(this.srcLinkEntity);

    }

    /**
     * 返回按照转换规则所有符合数据筛选条件、按单据分组规则并排序后的按单据分组的源单数据
     */
    private SourceRowsGroup readSourceRowIds() {
        // 源单获取前插件
        BeforeGetSourceDataEventArgs beforeEventArgs = new BeforeGetSourceDataEventArgs(this.linkEntityMap.getSrcSelectString(), this.linkEntityMap.getQFilters());
        // Plugins may change the filter list in the event args. That changed list is what the
        // query uses, while the select string comes straight from linkEntityMap.
        ruleContext.getPlugInProxy().fireBeforeGetSourceData(beforeEventArgs);
        String entityNumber = ruleContext.getContext().getInputArgs().getSourceEntityNumber();

        String selectSQLString = this.linkEntityMap.getSrcRowIdSelectString();

        // The array is sized by the original filter count; List.toArray allocates a larger array
        // if plugins added filters.
        QFilter[] qFilters = beforeEventArgs.getQFilters().toArray(new QFilter[this.linkEntityMap.getQFilters().size()]);

        // 数据行需要和数据筛选条件进行判断，所以需要将需要用到的源单字段取出
        Map<String, String> fldAlias = this.linkEntityMap.getSrcFldAlias();

        int groupKeyCount = this.linkEntityMap.getSourceRowsGroupKeyBuilders().size();

        List<SourceRowIdAndGroupKey> srcRowIdAndGroupKeys = new ArrayList<>();

        ORM orm = ORM.create();

        try (DataSet ds = orm.queryDataSet(getClass().getName(), entityNumber, selectSQLString, qFilters)) {

            // An empty result adds a break message against the rule; the loop then does nothing
            // and an empty root comes back, which makes doAction skip.
            if (!ds.hasNext()) {
                buildNoDataErrorReport();
            }

            while (ds.hasNext()) {
                Row row = ds.next();
                SourceRowId sourceRowId = SourceRowId.create(this.linkEntityMap, row);

                // Every fetched row is added to the link report before the condition check, so
                // rows that fail the filter also show up in it.
                this.reportBuilder.addLinkRow(this.reportManager, fldAlias, row);

                boolean dataRowResult = this.rowCondCompiler.executeCondition(fldAlias, row);

                // Rows failing the data filter get a per-row error report and are kept out of
                // grouping.
                if (!dataRowResult) {
                    buildValidateErrorReport(fldAlias, row, sourceRowId);
                    continue;
                }

                List<SourceRowsGroupKey> groupKeys = new ArrayList<>(3);

                // One group key per builder, in builder order; addSourceRow receives the keys as a
                // list.
                for (int i = 0; i < groupKeyCount; i++) {
                    SourceRowsGroupKeyBuilder groupKeyBuilder = this.linkEntityMap.getSourceRowsGroupKeyBuilders().get(i);
                    groupKeys.add(groupKeyBuilder.getFldValues(fldAlias, row));
                }

                SourceRowIdAndGroupKey srcRowIdAndGroupKey = new SourceRowIdAndGroupKey(sourceRowId, groupKeys);
                srcRowIdAndGroupKeys.add(srcRowIdAndGroupKey);
            }

        }

        // 排序
        srcRowIdAndGroupKeys = sort(srcRowIdAndGroupKeys);

        // 按单据分组规则分组
        SourceRowsGroup billGroupRoot = new SourceRowsGroup(null);

        // Rows are added in sorted order, so that order carries into the bill tree and from there
        // into batching.
        for (SourceRowIdAndGroupKey srcRowIdAndGroupKey : srcRowIdAndGroupKeys) {
            billGroupRoot.addSourceRow(srcRowIdAndGroupKey.getSourceRowId(), srcRowIdAndGroupKey.getGroupKeys());
        }

        return billGroupRoot;
    }

    /**
     * 对源行排序
     */
    private List<SourceRowIdAndGroupKey> sort(List<SourceRowIdAndGroupKey> srcRowIdAndGroupKeys) {

        // Zero or one row needs no ordering. Lists above 10000 rows are returned unsorted, in
        // query order.
        if (srcRowIdAndGroupKeys.size() <= 1) {
            return srcRowIdAndGroupKeys;
        }

        // 数量过多，不执行排序
        if (srcRowIdAndGroupKeys.size() > 10000) {
            return srcRowIdAndGroupKeys;
        }

        // 排序键生成
        ISortKeyBuilder sortKeyBuilder = ISortKeyBuilder.create(this.ruleContext, this.linkEntityMap, this.ruleContext.getSelectedRows().get(0));

        SourceRowIdAndGroupKeyComparator sortByRowIndex = new SourceRowIdAndGroupKeyComparator();

        // 按排序后的选中行顺序排列源行，同一排序键内按行号排序

        List<ListSelectedRow> sortListSelectedRows = sortListSelectedRows();
        // One sort key per selected row, in comparator order. This list sets the output order.
        List<SourceRowSortKey> sortKeys = new ArrayList<>(sortListSelectedRows.size());

        for (ListSelectedRow selectedRow : sortListSelectedRows) {

            SourceRowSortKey sortKey = sortKeyBuilder.buildSortKey(selectedRow);

            sortKeys.add(sortKey);
        }

        // Source rows are bucketed by the same kind of key built from their SourceRowId.
        Map<SourceRowSortKey, List<SourceRowIdAndGroupKey>> mapSourceRows = new HashMap<>(sortKeys.size());

        for (SourceRowIdAndGroupKey sAndSortKey : srcRowIdAndGroupKeys) {

            SourceRowSortKey sortKey = sortKeyBuilder.buildSortKey(sAndSortKey.getSourceRowId());

            List<SourceRowIdAndGroupKey> list = mapSourceRows.computeIfAbsent(sortKey, s -> {
                return new ArrayList<>();
            });

            list.add(sAndSortKey);
        }

        List<SourceRowIdAndGroupKey> sortSourceRows = new ArrayList<>();
        // Buckets are drained in selected-row order, each sorted by row index. Removing a bucket
        // means a duplicate key later finds null and adds nothing twice. Example: selected keys
        // [A, B], rows keyed B, A, C → A rows, then B rows, then C rows.
        for (SourceRowSortKey sortKey : sortKeys) {
            List<SourceRowIdAndGroupKey> list = mapSourceRows.get(sortKey);
            if (list != null) {
                list.sort(sortByRowIndex);
                sortSourceRows.addAll(list);
                mapSourceRows.remove(sortKey);
            }
        }

        // 处理单头ID不在SortKeys里的情况
        for (Map.Entry<SourceRowSortKey, List<SourceRowIdAndGroupKey>> entry : mapSourceRows.entrySet()) {
            sortSourceRows.addAll(entry.getValue());
        }

        // 返回排序后的sourcerows
        return sortSourceRows;
    }

    /**
     * Copies the selected rows before sorting, so ruleContext's own list keeps its order.
     */
    private List<ListSelectedRow> sortListSelectedRows() {
        List<ListSelectedRow> sortRows = new ArrayList<>(this.ruleContext.getSelectedRows().size());
        sortRows.addAll(this.ruleContext.getSelectedRows());
        // 实体比较器
        ListSelectedRowComparator comparator = new ListSelectedRowComparator();
        // 使用比较器比较
        sortRows.sort(comparator);
        return sortRows;
    }

    /**
     * 将超过预设分批行数的单据拆分出来
     */
    private List<SourceRowsGroup> split1(SourceRowsGroup groupRootAll) {

        List<SourceRowsGroup> batchGroupRoots = new ArrayList<>();

        SourceRowsGroup currGroupRoot = new SourceRowsGroup(null);

        for (SourceRowsGroup billGroup : groupRootAll.getChildGroupList()) {

            // Resets the bill's entry cursor; split2 later continues from wherever splitSubList
            // leaves it.
            billGroup.setStartEntrySeq(1);

            int currEntryRowCount = currGroupRoot.getEntryRowCount();

            // A new batch starts only when the current one is non-empty and the whole bill's entry
            // count would push it past the limit. Example: 1500 rows held plus a 600-row bill
            // gives 2100 > 2000, so the batch closes. A single oversized bill still goes into an
            // empty batch.
            if (currEntryRowCount != 0) {
                if (currEntryRowCount + billGroup.getEntryRowCount() > this.rowCountOneBatch) {
                    batchGroupRoots.add(currGroupRoot);

                    currGroupRoot = new SourceRowsGroup(null);
                }
            }

            SourceRowsGroup billFirstGroup = null;

            // 没有单据体行
            if (billGroup.getChildGroupList().isEmpty()) {
                billFirstGroup = billGroup;

            } else {
                billFirstGroup = billGroup.splitSubList(this.rowCountOneBatch);
            }

            // The child list, the key map and the root's own row ids are all updated, so the batch
            // root reflects exactly the groups added.
            if (billFirstGroup != null) {
                currGroupRoot.getChildGroupList().add(billFirstGroup);
                currGroupRoot.getChildGroupMap().put(billFirstGroup.getGroupKey(), billFirstGroup);
                currGroupRoot.getSourceRowIds().addAll(billFirstGroup.getSourceRowIds());
            }
        }

        // The last, partly filled batch is kept only if it holds at least one group.
        if (!currGroupRoot.getChildGroupList().isEmpty()) {
            batchGroupRoots.add(currGroupRoot);
        }

        return batchGroupRoots;
    }

    /**
     * 处理超过指定行数的父单据，拆分出以行数为单位的多个子单据
     */
    private List<SourceRowsGroup> split2(SourceRowsGroup groupRootAll) {

        List<SourceRowsGroup> batchGroupRoots = new ArrayList<>();

        SourceRowsGroup currGroupRoot = new SourceRowsGroup(null);

        for (SourceRowsGroup billGroup : groupRootAll.getChildGroupList()) {

            // The loop ends only once startEntrySeq passes the child group count, so each
            // splitSubList call must move the cursor forward. A bill whose cursor is already past
            // its entries adds nothing.
            while (billGroup.getStartEntrySeq() <= billGroup.getChildGroupList().size()) {

                int currEntryRowCount = currGroupRoot.getEntryRowCount();

                if (currEntryRowCount != 0) {
                    // Remaining rows are entryRowCount − startEntrySeq + 1. Example: a 4500-row
                    // bill with its cursor at 2001 counts 2500 remaining, so a non-empty batch
                    // closes first.
                    if (currEntryRowCount + (billGroup.getEntryRowCount() - billGroup.getStartEntrySeq() + 1) > this.rowCountOneBatch) {
                        batchGroupRoots.add(currGroupRoot);

                        currGroupRoot = new SourceRowsGroup(null);
                    }
                }

                SourceRowsGroup newBillGroup = billGroup.splitSubList(this.rowCountOneBatch);

                if (newBillGroup != null) {

                    currGroupRoot.getChildGroupList().add(newBillGroup);
                    currGroupRoot.getChildGroupMap().put(newBillGroup.getGroupKey(), newBillGroup);
                    currGroupRoot.getSourceRowIds().addAll(newBillGroup.getSourceRowIds());
                }
            }
        }

        if (!currGroupRoot.getChildGroupList().isEmpty()) {
            batchGroupRoots.add(currGroupRoot);
        }

        return batchGroupRoots;
    }

    /**
     * Generates one target primary key per bill group in a single call: string ids if the target
     * key is a VarcharProp, long ids otherwise.
     */
    private void genTargetBillPKIds(SourceRowsGroup billGroupRoot) {
        IDataEntityProperty pkProperty = this.context.getTargetMainType().getPrimaryKey();

        if (billGroupRoot.getChildGroupList().isEmpty()) {
            return;
        }

        Object[] ids = null;

        // The check runs on the key property's type; any non-varchar key gets long ids boxed into
        // Object.
        if (pkProperty instanceof VarcharProp) {
            ids = DBServiceHelper.genStringIds(billGroupRoot.getChildGroupList().size());
        } else {
            long[] longids = DBServiceHelper.genLongIds("", billGroupRoot.getChildGroupList().size());
            ids = new Object[longids.length];
            for (int i = 0; i < longids.length; i++) {
                ids[i] = longids[i];
            }
        }

        // 一次性分配
        this.ruleResultManager.addTargetBillIds(ids);

        // Ids are assigned in list order, so the i-th bill group gets ids[i].
        int i = 0;

        for (SourceRowsGroup billGroup : billGroupRoot.getChildGroupList()) {
            billGroup.setTargetBillId(ids[i]);
            i++;
        }
    }

    /**
     * Builds every executor first, then calls each one in the current thread, in list order.
     */
    private void doBatchExecuteSync(List<SourceRowsGroup> batchGroupRoots) {

        List<SingleBatchExecute> batchExecutes = new ArrayList<>(batchGroupRoots.size());

        for (SourceRowsGroup billGroup : batchGroupRoots) {
            SingleBatchExecute batchExecute = new SingleBatchExecute(RequestContext.get(), this.context, this.ruleContext, this.resultManager, this.ruleResultManager, billGroup);
            // Marks these executors as synchronous; executors in the pooled path keep their
            // default.
            batchExecute.setSyncExecute(true);
            batchExecutes.add(batchExecute);
        }

        int batchIndex = 0;
        for (SingleBatchExecute batchExecute : batchExecutes) {
            // batchIndex keeps each executor paired with its batch root, so a thrown exception can
            // still be tied to that batch's bills.
            SourceRowsGroup batchGroupRoot = batchGroupRoots.get(batchIndex++);

            SingleBatchResultManager batchResult = null;

            try {
                batchResult = batchExecute.call();
            } catch (Throwable ex) {

                // Any Throwable becomes a result holding the exception and the batch root. With no
                // success ids in it, every bill in the batch is treated as failed.
                batchResult = new SingleBatchResultManager();
                batchResult.setException(ex);
                batchResult.setSourceRowsGroupRoot(batchGroupRoot);
            }

            outBatchExecuteResult(batchResult);

            this.finishBatchCount++;

            String processTip = String.format(ResManager.loadKDString("分批生成目标单，已完成第 %s/%s 批", "BigDataPushAction_3", BOS_MSERVICE_OPERATION, new Object[0]), this.finishBatchCount, this.batchCount);

            // finishBatchCount − 1 is used, so the first finished batch still shows 5.
            int process = 5 + this.percentage.multiply(new BigDecimal(this.finishBatchCount - 1)).intValue();

            ConvertOpProgressCache.setProgress(this.context.getInputArgs().getTaskId(), process, processTip);
        }

        // Clears the caller's list as well, dropping the batch roots once they are reported.
        batchGroupRoots.clear();
        batchGroupRoots = null;
    }

    /**
     * Submits all batches to the shared pool up front. Each task gets the RequestContext captured
     * in the calling thread.
     */
    private void doBatchExecuteAnsy(List<SourceRowsGroup> batchGroupRoots) {

        List<Future<SingleBatchResultManager>> results = new ArrayList<>(batchGroupRoots.size());

        for (SourceRowsGroup billGroup : batchGroupRoots) {
            SingleBatchExecute batchExecute = new SingleBatchExecute(RequestContext.get(), this.context, this.ruleContext, this.resultManager, this.ruleResultManager, billGroup);
            Future<SingleBatchResultManager> ret = threadPool.submit(batchExecute);
            results.add(ret);
        }

        int batchIndex = 0;
        // Results are awaited in submission order, so reports and progress follow batch order even
        // if tasks finish in another order.
        for (Future<SingleBatchResultManager> result : results) {
            SourceRowsGroup batchGroupRoot = batchGroupRoots.get(batchIndex++);

            SingleBatchResultManager batchResult = null;

            try {
                // get() blocks until the batch ends; exceptions from the task or from the wait are
                // handled like synchronous failures.
                batchResult = result.get();
            } catch (Throwable ex) {

                batchResult = new SingleBatchResultManager();
                batchResult.setException(ex);
                batchResult.setSourceRowsGroupRoot(batchGroupRoot);
            }

            outBatchExecuteResult(batchResult);

            this.finishBatchCount++;

            String processTip = String.format(ResManager.loadKDString("分批生成目标单，已完成第 %s/%s 批", "BigDataPushAction_3", BOS_MSERVICE_OPERATION, new Object[0]), this.finishBatchCount, this.batchCount);

            int process = 5 + this.percentage.multiply(new BigDecimal(this.finishBatchCount - 1)).intValue();

            ConvertOpProgressCache.setProgress(this.context.getInputArgs().getTaskId(), process, processTip);
        }

        batchGroupRoots.clear();
        batchGroupRoots = null;
    }

    /**
     * A bill fails when its target id is missing from the batch's success ids.
     */
    private void outBatchExecuteResult(SingleBatchResultManager batchResult) {

        Set<Object> failIds = new HashSet<>(0);

        for (SourceRowsGroup billGroup : batchResult.getSourceRowsGroupRoot().getChildGroupList()) {
            if (!batchResult.getSuccessIds().contains(billGroup.getTargetBillId())) {
                failIds.add(billGroup.getTargetBillId());

                // The failure message is chosen in order: the batch's per-id message, then the
                // batch exception's message, then a generic text.
                String failMessage = batchResult.getFailIds().get(billGroup.getTargetBillId());
                if (failMessage == null) {
                    if (batchResult.getException() != null) {
                        failMessage = batchResult.getException().getMessage();
                    } else {
                        failMessage = ResManager.loadKDString("未知原因导致转换失败", "BigDataPushAction_4", BOS_MSERVICE_OPERATION, new Object[0]);
                    }
                }

                // Each source row of a failed bill gets its own error entry.
                for (SourceRowId sourceRowId : billGroup.getSourceRowIds()) {
                    this.reportBuilder.addErrorReport(this.reportManager, sourceRowId, failMessage);
                }
            }
        }

        this.ruleResultManager.addFailBillIds(failIds.toArray());

        // Frees the batch tree once it is reported; the result no longer refers to it.
        batchResult.getSourceRowsGroupRoot().clearMemory();
        batchResult.setSourceRowsGroupRoot(null);
    }

    /**
     * Deletes the failed target bills in one operation call; it returns early when there are none.
     */
    private void doDelete(Set<Object> failIds) {
        if (failIds.isEmpty()) {
            return;
        }

        OperateOption delOption = OperateOption.create();
        delOption.setVariableValue("ignorewarn", String.valueOf(true));
        delOption.setVariableValue("ignoreinteraction", String.valueOf(true));
        Operations operations = EntityMetadataCache.getDataEntityOperations(this.context.getTargetMainType().getName());
        // Uses the entity's configured delete operation and falls back to "delete" when that is
        // blank. The ignorewarn and ignoreinteraction options are both set to "true".
        OperationServiceHelper.executeOperate(StringUtils.isBlank(operations.getDelete()) ? "delete" : operations.getDelete(), this.context.getTargetMainType().getName(), failIds.toArray(new Object[] {}), delOption);

    }

    /**
     * Reads the custom parameter botp_outformula once and caches it. A missing value means false;
     * Boolean.valueOf yields true only for "true", in any case.
     */
    private boolean isOutFormula() {
        if (this.outFormula == null) {
            String paramValue = this.getContext().getInputArgs().getCustomParams().get("botp_outformula");

            if (paramValue == null) {
                this.outFormula = Boolean.FALSE;
            } else {
                this.outFormula = Boolean.valueOf(paramValue);
            }
        }

        return this.outFormula;
    }

    /**
     * Picks one of three messages: a required entry link entity is named; with outFormula on, the
     * filters are included; otherwise a plain message. The message is added as a break message
     * against the current rule.
     */
    private void buildNoDataErrorReport() {
        String failMessage = null;

        if ((this.srcLinkEntity instanceof EntryType) && ((EntryType) this.srcLinkEntity).isMustIuput()) {

            failMessage = String.format(ResManager.loadKDString("根据传入的源单内码，没有取到源单数据，可能是%s没有记录", "BigDataPushAction_5", BOS_MSERVICE_OPERATION, new Object[0]),
                this.srcLinkEntity.getDisplayName().toString());
        } else if (isOutFormula()) {
            failMessage = String.format(ResManager.loadKDString("根据传入的源单内码，没有取到源单数据: %s", "BigDataPushAction_6", BOS_MSERVICE_OPERATION, new Object[0]), this.linkEntityMap.getQFilters());
        } else {
            failMessage = ResManager.loadKDString("根据传入的源单内码，没有取到源单数据", "BigDataPushAction_7", BOS_MSERVICE_OPERATION, new Object[0]);
        }

        this.resultManager.getReporter().addBreakMessage(this.ruleContext.getRule(), failMessage);
    }

    /**
     * The compiler builds the message from the row's field values; the outFormula flag is passed
     * on to it.
     */
    private void buildValidateErrorReport(Map<String, String> fldAlias, Row row, SourceRowId sourceRowId) {

        String failMessage = this.rowCondCompiler.buildFailMessage(fldAlias, row, isOutFormula());

        this.reportBuilder.addErrorReport(this.reportManager, sourceRowId, failMessage);
    }
}
