/*
 * Turns the stored snapshot of target bills into Sheets keyed by bill id, so they can be set
 * against the links the bills hold now. Each tracker object becomes one Row that carries its
 * tracker id and has no entity row. Each of a tracker's write-back rows becomes a history WSRow
 * under the WRule for its rule version and item, which is created the first time that pair is
 * seen. The tracker context is only kept for callers to read.
 */
package kd.bos.service.botp.track.helper;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.service.botp.track.BFTrackerContext;
import kd.bos.service.botp.track.LinkItemContext;
import kd.bos.service.botp.track.bizentity.Row;
import kd.bos.service.botp.track.bizentity.RowId;
import kd.bos.service.botp.track.bizentity.Sheet;
import kd.bos.service.botp.track.bizentity.Sheets;
import kd.bos.service.botp.track.bizentity.WRule;
import kd.bos.service.botp.track.bizentity.WSRow;

/**
 * Reads the links recorded for target bills from their snapshot: each entry tracker is a link, and
 * its write-back snapshot rows are the values each rule item wrote to the source row before.
 */
public class SheetSnapBuilder {

	private BFTrackerContext trackerContext;

	public SheetSnapBuilder(BFTrackerContext trackerContext, BFTrackerDbService dbService) {
		this.trackerContext = trackerContext;
	}

	/**
	 * The map takes a target bill id to its tracker objects; a bill with an empty list still gets
	 * an empty sheet in the result.
	 */
	public Sheets createSheets(LinkItemContext linkItemContext, Map<Long, List<DynamicObject>> snapshotObjs) {
		Sheets sheets = new Sheets(linkItemContext.getLinkSetItem().getParentEntityKey(),
				linkItemContext.getLinkSetItem().getLinkEntityKey());
		for (Map.Entry<Long, List<DynamicObject>> bill : snapshotObjs.entrySet()) {
			Sheet sheet = new Sheet(bill.getKey());
			for (DynamicObject tracker : bill.getValue()) {
				RowId id = new RowId(tracker.getLong("tbillid"), tracker.getLong("ttableid"), tracker.getLong("tid"));
				RowId sId = new RowId(tracker.getLong("sbillid"), tracker.getLong("stableid"), tracker.getLong("sid"));
				// A recorded link has only ids and no live target row, so the entity row is null.
				Row row = new Row(sheet, id, sId, null);
				row.setEntryTrackerId(tracker.getLong("id"));
				// A tracker whose type lacks the write-back entity records only the link, with no
				// values written before.
				if (tracker.getDataEntityType().getProperties().get("wbsnapentity") != null) {
					for (DynamicObject wbRow : tracker.getDynamicObjectCollection("wbsnapentity")) {
						WRule wRule = findWRule(row, wbRow.getLong("ruleverid"), wbRow.getLong("ruleitemid"));
						RowId wbSId = new RowId(wbRow.getLong("sbillid"), wbRow.getLong("stableid"), wbRow.getLong("sid"));
						WSRow history = new WSRow(wRule, wbSId, wbRow.getBigDecimal("value"));
						history.setWBEntryId(wbRow.getLong("id"));
						// Keyed by the write-back row's own source row id, so a second write-back
						// row for the same rule item and source row replaces the first.
						wRule.getHistorySourceRows().put(wbSId, history);
					}
				}
				sheet.addRow(row);
			}
			sheets.put(bill.getKey(), sheet);
		}
		return sheets;
	}

	/**
	 * Returns the row's WRule for this rule version and item, and adds one the first time, so
	 * every write-back row of the same pair lands in one WRule.
	 */
	private static WRule findWRule(Row row, long ruleVerId, long ruleItemId) {
		for (WRule wRule : row.getWRules()) {
			if (wRule.getRuleVerId() == ruleVerId && wRule.getRuleItemId() == ruleItemId) {
				return wRule;
			}
		}
		WRule wRule = new WRule(row, ruleVerId, ruleItemId);
		row.getWRules().add(wRule);
		return wRule;
	}

	public BFTrackerContext getTrackerContext() {
		return trackerContext;
	}
}
