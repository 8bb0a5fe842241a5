/*
 * Collects what the tracking of an operation changes, in six lists and one map that may be filled
 * from several threads. Each add method appends a whole list under the object's lock, so batches
 * added at the same time neither interleave nor get lost. The getters return the live lists
 * without locking, so reading them is only consistent once adding is done.
 */
package kd.bos.service.botp.track;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.service.botp.track.bizentity.BillTracker;
import kd.bos.service.botp.track.bizentity.SourceBillInfo;

/**
 * What the tracking of an operation changes: the trackers and write-back snapshots to add and
 * delete, and the source bills written back to, by source entity.
 */
public class BFTrackerResult {

	/**
	 * Bill trackers to insert; each Del list below holds ids of existing records to remove.
	 */
	private List<BillTracker> newBillTrackers = new ArrayList<>();
	private List<Long> delBillTrackerIds = new ArrayList<>();
	private List<DynamicObject> newEntryTrackers = new ArrayList<>();
	private List<Long> delEntryTrackerIds = new ArrayList<>();
	private List<DynamicObject> newWBSnaps = new ArrayList<>();
	private List<Long> delWBSnapIds = new ArrayList<>();
	/**
	 * A concurrent map, because callers change it directly through getSrcBillInfos, which takes no
	 * lock.
	 */
	private Map<String, SourceBillInfo> srcBillInfos = new ConcurrentHashMap<>();

	public List<BillTracker> getNewBillTrackers() {
		return newBillTrackers;
	}

	public synchronized void addNewBillTrackers(List<BillTracker> billTrackers) {
		newBillTrackers.addAll(billTrackers);
	}

	public List<Long> getDelBillTrackerIds() {
		return delBillTrackerIds;
	}

	public synchronized void addDelBillTrackerIds(List<Long> ids) {
		delBillTrackerIds.addAll(ids);
	}

	public List<DynamicObject> getNewEntryTrackers() {
		return newEntryTrackers;
	}

	public synchronized void addNewEntryTrackers(List<DynamicObject> trackers) {
		newEntryTrackers.addAll(trackers);
	}

	public List<Long> getDelEntryTrackerIds() {
		return delEntryTrackerIds;
	}

	public synchronized void addDelEntryTrackerIds(List<Long> ids) {
		delEntryTrackerIds.addAll(ids);
	}

	public List<DynamicObject> getNewWBSnaps() {
		return newWBSnaps;
	}

	public synchronized void addNewWBSnaps(List<DynamicObject> wbSnaps) {
		newWBSnaps.addAll(wbSnaps);
	}

	public List<Long> getDelWBSnapIds() {
		return delWBSnapIds;
	}

	public synchronized void addDelWBSnapIds(List<Long> ids) {
		delWBSnapIds.addAll(ids);
	}

	/**
	 * The source bills written back to, by source entity.
	 */
	public Map<String, SourceBillInfo> getSrcBillInfos() {
		return srcBillInfos;
	}
}
