package kd.bos.service.botp.track;

import kd.bos.service.botp.track.helper.BFTrackerDbService;
import kd.bos.service.botp.track.opcontroller.IOpController;

/**
 * The tracker of an operation that records links and writes back, as its controller says.
 */
class WriteBacker extends BFTracker {

	WriteBacker(BFTrackerContext trackerContext, BFTrackerResult trackerResult, IOpController opController,
			BFTrackerDbService dbService) {
		super(trackerContext, trackerResult, opController, dbService);
	}
}
