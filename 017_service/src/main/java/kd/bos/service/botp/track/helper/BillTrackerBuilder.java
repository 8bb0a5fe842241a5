package kd.bos.service.botp.track.helper;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.service.botp.track.bizentity.AED;
import kd.bos.service.botp.track.bizentity.BillTracker;

/**
 * Collects the links of the target bills to source bills found now, and compares them with those
 * recorded before.
 */
public class BillTrackerBuilder {

	private Set<BillTracker> currBillTrackers = new LinkedHashSet<>();
	private Set<BillTracker> histBillTrackers = new LinkedHashSet<>();

	public BillTrackerBuilder(BFTrackerDbService dbService) {
	}

	public synchronized void addCurrBillTracker(BillTracker billTracker) {
		currBillTrackers.add(billTracker);
	}

	/**
	 * Takes the bill trackers recorded before.
	 */
	public synchronized void buildHistBillTracker(List<Object> histBillTrackerObjs) {
		for (Object obj : histBillTrackerObjs) {
			histBillTrackers.add((BillTracker) obj);
		}
	}

	/**
	 * The trackers to add (found now, not recorded) and to delete (recorded, not found now).
	 */
	public synchronized AED<BillTracker> sync() {
		AED<BillTracker> aed = new AED<>();
		for (BillTracker tracker : currBillTrackers) {
			if (!histBillTrackers.contains(tracker)) {
				aed.getAddList().add(tracker);
			}
		}
		for (BillTracker tracker : histBillTrackers) {
			if (!currBillTrackers.contains(tracker)) {
				aed.getDeleteList().add(tracker);
			}
		}
		return aed;
	}
}
