/*
 * Runs one batch of bill tracking and write-back as a Callable, so it can be handed to an executor
 * or invoked directly. The constructor stores the tracker, operation and link-item contexts and
 * builds a fixed chain of actions once. call() then passes the same batch context and one new
 * batch result through every action in order. A failure in any action is not thrown: it is
 * recorded on the returned result, and the operation context is flagged to skip the next batch.
 */
package kd.bos.service.botp.track.actions;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.botp.track.BFTrackerBatchContext;
import kd.bos.service.botp.track.BFTrackerBatchResult;
import kd.bos.service.botp.track.BFTrackerContext;
import kd.bos.service.botp.track.BFTrackerOpContext;
import kd.bos.service.botp.track.BFTrackerResult;
import kd.bos.service.botp.track.LinkItemContext;
import kd.bos.service.botp.track.helper.BillTrackerBuilder;

/**
 * 在每次批逻辑的时候动态生成BFTrackBatchExecuter,
   1、建立行级追踪关系
   2、生成行级快照
   3、同步行级追踪关系
   4、加载计划追踪规则
   5、构建上下游
   6、计算计划反写规则
   7、加载执行计划快照
   8、加载真实反写金额
   9、执行反写逻辑
 */
public class BFTrackBatchExecuter implements Callable<BFTrackerBatchResult> {
   private RequestContext rc;
   private static Log log = LogFactory.getLog(BFTrackBatchExecuter.class);
   private BFTrackerContext trackerContext;
   private BFTrackerOpContext trackerOpContext;
   private LinkItemContext linkItemContext;
   private BillTrackerBuilder billTrackerHelper;
   private BFTrackerResult trackerResult;
   private BFTrackerBatchContext batchContext;
   /**
    * Replaced by createActions in the constructor; the empty list is only a placeholder until
    * then.
    */
   private List<AbstractTrackAction> actions = new ArrayList<>(0);
   /**
    * When false, call() installs a copy of the stored request context on the running thread. Set
    * it true before call() when the executer runs on the caller's own thread, which already has
    * that context.
    */
   private  boolean syncExecute = false;
   public boolean isSyncExecute() {
      return syncExecute;
   }
   
   public void setSyncExecute(boolean syncExecute) {
      this.syncExecute = syncExecute;
   }
   
   public BFTrackBatchExecuter(RequestContext rc, BFTrackerContext trackerContext,
         BFTrackerOpContext trackerOpContext, LinkItemContext linkItemContext,
         BFTrackerBatchContext batchContext, BFTrackerResult trackerResult,
         BillTrackerBuilder billTrackerHelper) {
      this.rc = rc;
      this.trackerContext = trackerContext;
      this.trackerOpContext = trackerOpContext;
      this.linkItemContext = linkItemContext;
      this.batchContext = batchContext;
      this.trackerResult = trackerResult;
      this.billTrackerHelper = billTrackerHelper;
      // Must stay after the field assignments, because each action is built from the current
      // values of these fields.
      this.actions = createActions();
   }
   
   /**
    * The stored request context is copied in first so the actions see the caller's context on a
    * worker thread. The result object is created before the try block so it can carry the
    * exception if doActions throws. On success it is replaced by the result doActions returns; on
    * failure success is never set on it. Business exceptions are recorded without logging, while
    * any other Throwable is also logged.
    */
   @Override
   public BFTrackerBatchResult call() throws Exception {
      // 准备多线程变量
      if (!isSyncExecute())
         RequestContext.copyAndSet(this.rc);

      BFTrackerBatchResult batchResult = new BFTrackerBatchResult();
      try {
         batchResult = doActions();
      } catch (KDBizException ex) {
         batchResult.setException(ex);
         trackerOpContext.setSkipNextBatch(true);
      } catch (Throwable ex) {
         batchResult.setException(ex);
         trackerOpContext.setSkipNextBatch(true);
         log.error(ex);
      }
      return batchResult;
   }
   
   public BFTrackerBatchResult doActions() {
      // Begin and end markers are written only when operation logging is on. If an action throws,
      // the end marker is not written.
      if (this.trackerContext.getOperateLog().isWriteLog())
         this.trackerContext.getOperateLog().beginMothed("BFTrackBatchExecuter.doActions()",
               String.format(
                     "BFTrackBatchExecuter.doActions() begin: entity = %s, batch = %s, entryIds = %s, entryOids = %s,  other page entryIds count = %s",
                     linkItemContext.getLinkSetItem().getParentEntityKey(),
                     batchContext.getBatchIndex(), linkItemContext.getCurrPageEntryIds().size(),
                     linkItemContext.getCurrPageEntryOids().size(),
                     batchContext.getEntryIds() == null ? 0 : batchContext.getEntryIds().size()));

      BFTrackerBatchResult batchResult = new BFTrackerBatchResult();

      // All actions share one batch result, so each one reads what earlier actions stored on it,
      // which makes the order from createActions matter.
      for (AbstractTrackAction action : actions) {
         action.action(batchContext, batchResult);
      }
      // Reached only when no action threw, so success means the whole chain ran.
      batchResult.setSuccess(true);
      batchResult.clearMemory();

      if (this.trackerContext.getOperateLog().isWriteLog())
         this.trackerContext.getOperateLog().endMothed("BFTrackBatchExecuter.doActions()", null);
      return batchResult;
   }
   
   /**
    * The order is a dependency chain. For example, BuildSheetAction stores the sheets and snapshot
    * that SyncEntryTrackerAction reads, and ExecuteWriteLogicAction reads write-back rules that an
    * earlier action must already have put on the batch result. Reordering or dropping an entry
    * breaks the later steps.
    */
   private List<AbstractTrackAction> createActions() {
      List<AbstractTrackAction> lst = new ArrayList<AbstractTrackAction>();

      // 1、建立行级追踪关系
      // 2、生成行级快照 building sheets
      AbstractTrackAction action = new BuildSheetAction(trackerContext, trackerOpContext,
            linkItemContext, trackerResult, billTrackerHelper);
      lst.add(action);
      // 构建当前单据的追踪关系
      action = new BuildCurrBillTrackerAction(trackerContext, trackerOpContext, linkItemContext,
            trackerResult, billTrackerHelper);
      lst.add(action);

      // 3、同步行级追踪关系 sync rows of sheet
      action = new SyncEntryTrackerAction(trackerContext, trackerOpContext, linkItemContext,
            trackerResult, billTrackerHelper);
      lst.add(action);
      // 4、加载计划追踪规则 load current rule versions
      action = new LoadCurrRuleVersAction(trackerContext, trackerOpContext, linkItemContext,
            trackerResult, billTrackerHelper);
      lst.add(action);
      // 5、构建上下游 build upper-down relations
      action = new BuildLinkUpNodesAction(trackerContext, trackerOpContext, linkItemContext,
            trackerResult, billTrackerHelper);
      lst.add(action);
      // 6、计算计划反写规则 calc planing write back rules
      action = new BuildWRulesAction(trackerContext, trackerOpContext, linkItemContext,
            trackerResult, billTrackerHelper);
      lst.add(action);
      // 7、加载执行计划快照 load  snapshots of write back
      action = new LoadSnapRuleVersAction(trackerContext, trackerOpContext, linkItemContext,
            trackerResult, billTrackerHelper);
      lst.add(action);

      // 8、加载真实金额 load real amounts of write back
      action = new CalcRealAmountAction(trackerContext, trackerOpContext, linkItemContext,
            trackerResult, billTrackerHelper);
      lst.add(action);
      // 9、执行反写逻辑 execute write back logic
      action = new ExecuteWriteLogicAction(trackerContext, trackerOpContext, linkItemContext,
            trackerResult, billTrackerHelper);
      lst.add(action);
      return lst;
   }
}
