/*
 * Runs the tracking actions for a batch of target bills. execute stores the bill IDs and data on
 * the shared op context, then handles each link-set item in turn: it builds a LinkItemContext,
 * splits the data into pages and runs one batch executer per page, passing the same op context,
 * result and bill-tracker builder to each. After all items are done, if some action marked a
 * snapshot, the stored bill-tracker records for the main table are read into the builder. The
 * builder's sync result is then applied: new trackers get global IDs and deleted ones are passed
 * on by ID, both into the shared tracker result.
 */
package kd.bos.service.botp.track;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Future;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.LinkSetItemElement;
import kd.bos.entity.botp.runtime.TableDefine;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.service.botp.track.actions.BFTrackBatchExecuter;
import kd.bos.service.botp.track.bizentity.AED;
import kd.bos.service.botp.track.bizentity.BillTracker;
import kd.bos.service.botp.track.helper.BFTrackerDbService;
import kd.bos.service.botp.track.helper.BillTrackerBuilder;
import kd.bos.service.botp.track.opcontroller.IOpController;
import kd.bos.servicehelper.DBServiceHelper;
import kd.bos.servicehelper.botp.ConvertMetaServiceHelper;
import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;

class BFTracker {
	
	private static final String BFTRACKER_EXECUTE_LINK_ITEM = "BFTracker.executeLinkItem(linkItemContext)";
	protected BFTrackerContext trackerContext;
	protected BFTrackerOpContext trackerOpContext;
	protected String targetEntityNumber;
	protected BFTrackerResult trackerResult;
	protected BFTrackerDbService dbService;
	protected BillTrackerBuilder billTrackerHelper;

	/**
	 * One fixed pool of 32 threads is shared by all instances; batchExecuteAnsy submits its
	 * batches to it.
	 */
	private static ThreadPool threadPool;
	static {
		threadPool = ThreadPools.newFixedThreadPool("BFTracker", 32);
	}

	public BFTracker(BFTrackerContext trackerContext, BFTrackerResult trackerResult, IOpController opController,
			BFTrackerDbService dbService) {
		this.trackerContext = trackerContext;

		this.trackerResult = trackerResult;

		this.dbService = dbService;

		this.trackerOpContext = new BFTrackerOpContext(trackerContext, opController);

		// With a null context, controller or db service the constructor stops here, so
		// targetEntityNumber and billTrackerHelper stay null.
		if (this.trackerContext == null || opController == null || this.dbService == null) {
			return;
		}
		// The controller is given the context and db service before any execute call uses it.
		this.trackerOpContext.getOpController().setContext(this.trackerContext, this.dbService);
		this.targetEntityNumber = this.trackerContext.getTargetMainType().getName();
		this.billTrackerHelper = new BillTrackerBuilder(this.dbService);
	}

	public void execute(DynamicObject[] dataEntities) {

		this.trackerContext.getOperateLog().beginMothed("BFTracker.execute(dataEntities)", null);

		// 必要信息：单据ID
		Long[] billIds = new Long[dataEntities.length];
		int i = 0;
		for (DynamicObject dataEntity : dataEntities) {
			// Primary keys must be Long values; any other key type fails this cast.
			billIds[i] = (Long) dataEntity.getPkValue();
			i++;
		}
		this.trackerOpContext.setBillIds(billIds);
		// 必要信息：单据数据包
		this.trackerOpContext.setDataEntities(dataEntities);
		// 追溯数据
		this.trackerOpContext.setHasSnapshot(false);

		for (LinkSetItemElement linkSetItem : this.trackerContext.getLinkSet().getItems()) {

			LinkItemContext linkItemContext = LinkItemContext.create(this.trackerContext, this.trackerOpContext,
					linkSetItem);
			// The plug-in proxy is pointed at the current link item before that item's batches
			// run.
			this.trackerContext.getPlugInProxy().setContext(this.trackerContext.getTargetSubMainType(),
					this.trackerContext.getOpType().name(), linkSetItem);
			this.executeLinkItem(linkItemContext);
		}

		// Stored tracker records are read for the bill IDs only when some item set the snapshot
		// flag.
		if (this.trackerOpContext.isHasSnapshot()) {
			TableDefine mainTableDefine = ConvertMetaServiceHelper.loadTableDefine(this.targetEntityNumber,
					this.targetEntityNumber);
			Long mainTableId = mainTableDefine.getTableId();
			List<Object> histBillTrackerObjs = this.dbService.readBillTracker(mainTableId, billIds);
			this.billTrackerHelper.buildHistBillTracker(histBillTrackerObjs);

		}

		AED<BillTracker> aedBillTracker = this.billTrackerHelper.sync();
		// Only the add and delete lists of the sync result are used when applying it.
		this.applyBillTracker(aedBillTracker);
		this.trackerContext.getOperateLog().endMothed("BFTracker.execute(dataEntities)", null);
	}

	private void executeLinkItem(LinkItemContext linkItemContext) {

		// The log message is built only when logging is on; it shows the first bill ID and adds
		// "..." when there is more than one.
		if (this.trackerContext.getOperateLog().isWriteLog()) {
			String msg = String.format("BFTracker.executeLinkItem(linkItemContext): opControler =%s, linkSetItem = %s, billids(%s) = %s",
					this.trackerOpContext.getOpController().getClass().getSimpleName(),
					linkItemContext.getLinkSetItem().getParentEntityKey(), this.trackerOpContext.getBillIds().length,
					this.trackerOpContext.getBillIds().length > 0 ? this.trackerOpContext.getBillIds()[0] : "")
					+ (this.trackerOpContext.getBillIds().length > 1 ? "..." : "");

			this.trackerContext.getOperateLog().beginMothed("BFTracker.executeLinkItem(linkItemContext)", msg);
		}

		// Splitting sets up the pages; when it yields no entities the item is skipped, with a log
		// note.
		linkItemContext.splitPage(this.trackerOpContext.getDataEntities());

		if (linkItemContext.isEmpty()) {
			this.trackerContext.getOperateLog().endMothed("BFTracker.executeLinkItem(linkItemContext)",
					"BFTracker.executeLinkItem(linkItemContext) return beacuse of entityIds is empty");
			return;
		}

		this.batchExecuteSync(linkItemContext); // 同步执行

		this.trackerContext.getOperateLog().endMothed("BFTracker.executeLinkItem(linkItemContext)", null);
	}

	private void batchExecuteSync(LinkItemContext linkItemContext) {
		
		List<BFTrackBatchExecuter> executers = new ArrayList<>(2);
		
		int batchCount = 1;
		// The first batch is given null entry IDs; each later batch is given the explicit ID set
		// of its page.
		BFTrackerBatchContext batchContext = new BFTrackerBatchContext(batchCount, null);
		BFTrackBatchExecuter batchExecuter = new BFTrackBatchExecuter(RequestContext.get(), this.trackerContext,
				this.trackerOpContext, linkItemContext, batchContext, this.trackerResult,
				this.billTrackerHelper);
		
		batchExecuter.setSyncExecute(true);
		executers.add(batchExecuter);
		
		// Every page is fetched before any executer runs; with three pages, batchCount ends at 3
		// and three executers are queued.
		Set<Long> entryIds = linkItemContext.getNextPageEntryIds(); 
		while (!entryIds.isEmpty()) {
			
			batchCount++;
			
			BFTrackerBatchContext batchContext2 = new BFTrackerBatchContext(batchCount, entryIds);
			BFTrackBatchExecuter batchExecuter2 = new BFTrackBatchExecuter(RequestContext.get(), this.trackerContext,
					this.trackerOpContext, linkItemContext, batchContext2, this.trackerResult,
					this.billTrackerHelper);
			batchExecuter2.setSyncExecute(true);
			executers.add(batchExecuter2);
			
			entryIds = linkItemContext.getNextPageEntryIds(); // prefectch
		}
		
		int finishBatchCount = 0;
		for(BFTrackBatchExecuter executer : executers) {
			
			// Batches run one after another on the calling thread; an exception thrown here leaves
			// the batches after it unrun.
			executer.doActions();
			finishBatchCount++;
			// The tip shows finished over total batches, for example 2/3 after the second of
			// three.
			this.trackerContext.setProgressTip(String.format(ResManager.loadKDString("分批反写，已完成第 %s/%s 批",
					"BFTracker_0","bos-mservice-operation",new Object[0]), finishBatchCount, batchCount));
		}
	}

	private void batchExecuteAnsy(LinkItemContext linkItemContext) {
		
		List<Future<BFTrackerBatchResult>> results = new ArrayList<>(10);
		int batchCount = 1;
		BFTrackerBatchContext batchContext = new BFTrackerBatchContext(batchCount, null);
		BFTrackBatchExecuter batchExecuter = new BFTrackBatchExecuter(RequestContext.get(), this.trackerContext,
				this.trackerOpContext, linkItemContext, batchContext, this.trackerResult, this.billTrackerHelper);
		// The RequestContext is captured on the calling thread and passed to each executer that
		// runs on the pool.
		Future<BFTrackerBatchResult> ret = threadPool.submit(batchExecuter);
		results.add(ret);
		Set<Long> entryIds = linkItemContext.getNextPageEntryIds(); // prefectch
		while (!entryIds.isEmpty()) {
			batchCount++;
			BFTrackerBatchContext batchContext2 = new BFTrackerBatchContext(batchCount, entryIds);
			BFTrackBatchExecuter batchExecuter2 = new BFTrackBatchExecuter(RequestContext.get(), this.trackerContext,
					this.trackerOpContext, linkItemContext, batchContext2, this.trackerResult,
					this.billTrackerHelper);
			Future<BFTrackerBatchResult> ret2 = threadPool.submit(batchExecuter2);
			results.add(ret2);

			entryIds = linkItemContext.getNextPageEntryIds();
		}

		int finishBatchCount = 0;
		List<BFTrackerBatchResult> realResults = new ArrayList<>(results.size());
		for (Future<BFTrackerBatchResult> result : results) {
			BFTrackerBatchResult batchResult = null;
			try {
				// Results are awaited in submission order; any failure becomes a result holding
				// the exception, so every batch is waited on before anything is rethrown.
				batchResult = result.get();
			} catch (InterruptedException ex) {
				batchResult = new BFTrackerBatchResult();
				batchResult.setException(ex);
			} catch (Throwable ex) {
				batchResult = new BFTrackerBatchResult();
				batchResult.setException(ex);
			}
			realResults.add(batchResult);

			finishBatchCount++;
			this.trackerContext.setProgressTip(String.format(ResManager.loadKDString("分批反写，已完成第 %s/%s 批",
					"BFTracker_0","bos-mservice-operation",new Object[0]), finishBatchCount, batchCount));
		}

		// rethrow the first batch exception
		for (BFTrackerBatchResult realResult : realResults) {
			if (realResult.getException() instanceof KDBizException) {
				throw new KDBizException(realResult.getException().getMessage());
			} else if (realResult.getException() != null) {
				throw new KDException(realResult.getException(), BosErrorCode.executeBatch, new Object[] { realResult.getException().getMessage() });
			}
		}
	}

	private void applyBillTracker(AED<BillTracker> aed) {
		List<BillTracker> billTrackers = new ArrayList<>(aed.getAddList().size());
		for (BillTracker billTracker : aed.getAddList()) {
			// Each new tracker gets a fresh global long ID before it is handed to the result.
			long id = DBServiceHelper.genGlobalLongId();
			billTracker.setId(id);
			billTrackers.add(billTracker);
		}
		trackerResult.addNewBillTrackers(billTrackers);

		// Deleted trackers are passed on only by their IDs.
		List<Long> delIds = new ArrayList<>(aed.getDeleteList().size());
		for (BillTracker billTracker : aed.getDeleteList()) {
			delIds.add(billTracker.getId());
		}
		trackerResult.addDelBillTrackerIds(delIds);
	}
}
