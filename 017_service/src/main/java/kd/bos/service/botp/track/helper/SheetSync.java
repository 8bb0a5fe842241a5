package kd.bos.service.botp.track.helper;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.service.botp.track.bizentity.AED;
import kd.bos.service.botp.track.bizentity.Row;
import kd.bos.service.botp.track.bizentity.RowLinkId;
import kd.bos.service.botp.track.bizentity.Sheet;
import kd.bos.service.botp.track.bizentity.Sheets;

/**
 * Compares the links target bills have now with those recorded: links only now are added, links
 * in both are kept (with the tracker and the values written before), links only recorded are
 * deleted.
 */
public class SheetSync {

	private SheetSync() {
	}

	public static AED<Row> syncRows(Sheets sheets, Sheets snapshot) {
		AED<Row> aed = new AED<>();
		Set<RowLinkId> kept = new HashSet<>();
		for (Sheet sheet : sheets.values()) {
			Sheet snapSheet = snapshot == null ? null : snapshot.get(sheet.getBillId());
			for (Map.Entry<RowLinkId, Row> item : sheet.getRows().entrySet()) {
				Row snapRow = snapSheet == null ? null : snapSheet.getRows().get(item.getKey());
				Row row = item.getValue();
				if (snapRow == null) {
					aed.getAddList().add(row);
				} else {
					row.setEntryTrackerId(snapRow.getEntryTrackerId());
					row.getWRules().addAll(snapRow.getWRules());
					aed.getEditList().add(row);
					kept.add(item.getKey());
				}
			}
		}
		if (snapshot != null) {
			for (Sheet snapSheet : snapshot.values()) {
				for (Map.Entry<RowLinkId, Row> item : snapSheet.getRows().entrySet()) {
					Sheet sheet = sheets.get(snapSheet.getBillId());
					if (sheet == null || !kept.contains(item.getKey())) {
						aed.getDeleteList().add(item.getValue());
					}
				}
			}
		}
		return aed;
	}
}
