package kd.bos.service.botp.track.helper;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.entity.BillEntityType;
import kd.bos.service.botp.track.bizentity.BillTracker;

/**
 * The types the business flow is recorded in: the link snapshot of a target bill's rows, the entry
 * trackers (one per link of a target row to a source row), the write-back snapshot (the value each
 * rule wrote to each source row) and the bill trackers.
 */
public class TrackerTypes {

	private BillEntityType snapshotType;
	private BillEntityType entryTrackerType;
	private BillEntityType wbItemType;
	private IDataEntityType billTrackerType;

	public TrackerTypes(BillEntityType snapshotType, BillEntityType entryTrackerType, BillEntityType wbItemType) {
		this.snapshotType = snapshotType;
		this.entryTrackerType = entryTrackerType;
		this.wbItemType = wbItemType;
		this.billTrackerType = OrmUtils.getDataEntityType(BillTracker.class);
	}

	public BillEntityType getSnapshotType() {
		return snapshotType;
	}

	public BillEntityType getEntryTrackerType() {
		return entryTrackerType;
	}

	public BillEntityType getWbItemType() {
		return wbItemType;
	}

	public IDataEntityType getBillTrackerType() {
		return billTrackerType;
	}

	private static DynamicProperty prop(BillEntityType type, String name) {
		return (DynamicProperty) type.getProperties().get(name);
	}

	/** The target bill of a snapshot row. */
	public DynamicProperty getSS_tBillIdProp() {
		return prop(snapshotType, "tbillid");
	}

	public DynamicProperty getTC_idProp() {
		return prop(entryTrackerType, "id");
	}

	public DynamicProperty getTC_tBillIdProp() {
		return prop(entryTrackerType, "tbillid");
	}

	public DynamicProperty getTC_tTableIdProp() {
		return prop(entryTrackerType, "ttableid");
	}

	public DynamicProperty getTC_tIdProp() {
		return prop(entryTrackerType, "tid");
	}

	public DynamicProperty getTC_sBillIdProp() {
		return prop(entryTrackerType, "sbillid");
	}

	public DynamicProperty getTC_sTableIdProp() {
		return prop(entryTrackerType, "stableid");
	}

	public DynamicProperty getTC_sIdProp() {
		return prop(entryTrackerType, "sid");
	}

	public DynamicProperty getWB_idProp() {
		return prop(wbItemType, "id");
	}

	/** The entry tracker a write-back snapshot row belongs to. */
	public DynamicProperty getWB_fid() {
		return prop(wbItemType, "fid");
	}

	public DynamicProperty getWB_ruleVerIdProp() {
		return prop(wbItemType, "ruleverid");
	}

	public DynamicProperty getWB_ruleItemIdProp() {
		return prop(wbItemType, "ruleitemid");
	}

	public DynamicProperty getWB_sBillIdProp() {
		return prop(wbItemType, "sbillid");
	}

	public DynamicProperty getWB_sTableIdProp() {
		return prop(wbItemType, "stableid");
	}

	public DynamicProperty getWB_sIdProp() {
		return prop(wbItemType, "sid");
	}

	public DynamicProperty getWB_valueProp() {
		return prop(wbItemType, "value");
	}
}
