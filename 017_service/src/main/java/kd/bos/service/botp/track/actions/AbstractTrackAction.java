package kd.bos.service.botp.track.actions;

import kd.bos.service.botp.track.BFTrackerBatchContext;
import kd.bos.service.botp.track.BFTrackerBatchResult;
import kd.bos.service.botp.track.BFTrackerContext;
import kd.bos.service.botp.track.BFTrackerOpContext;
import kd.bos.service.botp.track.BFTrackerResult;
import kd.bos.service.botp.track.LinkItemContext;
import kd.bos.service.botp.track.helper.BillTrackerBuilder;
import kd.bos.service.botp.track.opcontroller.IOpController;

/**
 * One step of the tracking of a batch of rows of a link item. A step that sets skip-next-action
 * on the batch result stops the later steps of the batch; a failed batch stops the later batches.
 */
public abstract class AbstractTrackAction {

	protected BFTrackerContext trackerContext;
	protected BFTrackerOpContext trackerOpContext;
	protected LinkItemContext linkItemContext;
	protected BFTrackerResult trackerResult;
	protected BillTrackerBuilder billTrackerBuilder;
	protected IOpController opController;
	protected BFTrackerBatchContext batchContext;
	protected BFTrackerBatchResult batchResult;

	protected AbstractTrackAction(BFTrackerContext trackerContext, BFTrackerOpContext trackerOpContext,
			LinkItemContext linkItemContext, BFTrackerResult trackerResult, BillTrackerBuilder billTrackerBuilder) {
		this.trackerContext = trackerContext;
		this.trackerOpContext = trackerOpContext;
		this.linkItemContext = linkItemContext;
		this.trackerResult = trackerResult;
		this.billTrackerBuilder = billTrackerBuilder;
		this.opController = trackerOpContext.getOpController();
	}

	public void action(BFTrackerBatchContext batchContext, BFTrackerBatchResult batchResult) {
		this.batchContext = batchContext;
		this.batchResult = batchResult;
		if (batchResult.isSkipNextAction() || trackerOpContext.isSkipNextBatch()) {
			return;
		}
		doAction();
	}

	protected abstract void doAction();
}
