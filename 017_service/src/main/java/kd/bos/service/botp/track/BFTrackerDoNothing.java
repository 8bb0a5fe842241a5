package kd.bos.service.botp.track;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * The tracker of an operation that records nothing.
 */
class BFTrackerDoNothing extends BFTracker {

	BFTrackerDoNothing() {
		super(null, null, null, null);
	}

	@Override
	public void execute(DynamicObject[] dataEntities) {
		// nothing to track
	}
}
