/*
 * Picks, from the first selected row, one of two key builders that turn both list selections and
 * source row ids into SourceRowSortKey values, so that a selected row and a source row of the same
 * bill produce equal keys. When entry rows were picked on the rule's source entry, the entry id is
 * part of the key as well.
 */
package kd.bos.service.botp.convert.sort;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.service.botp.convert.SingleRuleContext;
import kd.bos.service.botp.convert.compiler.LinkEntityMap;
import kd.bos.service.botp.convert.group.SourceRowId;

/**
 * Builds the keys that put source rows in the order of the selected rows: by bill, or by entry row
 * when the selection was made on the rule's source entry.
 */
public interface ISortKeyBuilder {

	SourceRowSortKey buildSortKey(ListSelectedRow selectedRow);

	SourceRowSortKey buildSortKey(SourceRowId sourceRowId);

	static ISortKeyBuilder create(SingleRuleContext ruleContext, LinkEntityMap linkEntityMap,
			ListSelectedRow firstSelectedRow) {
		// Keys include the entry only when three things hold: the selection carries an entry id,
		// the map has a source entry, and the selected entry is unnamed or matches that entry
		// ignoring case ("Entry" matches "entry").
		boolean byEntry = firstSelectedRow.getEntryPrimaryKeyValue() != null
				&& StringUtils.isNotBlank(linkEntityMap.getSourceEntryKey())
				&& (StringUtils.isBlank(firstSelectedRow.getEntryEntityKey())
						|| firstSelectedRow.getEntryEntityKey().equalsIgnoreCase(linkEntityMap.getSourceEntryKey()));
		if (byEntry) {
			return new ISortKeyBuilder() {
				@Override
				public SourceRowSortKey buildSortKey(ListSelectedRow selectedRow) {
					return new SourceRowSortKey(selectedRow.getPrimaryKeyValue(), selectedRow.getEntryPrimaryKeyValue());
				}

				@Override
				public SourceRowSortKey buildSortKey(SourceRowId sourceRowId) {
					return new SourceRowSortKey(sourceRowId.getBillId(), sourceRowId.getEntryId());
				}
			};
		}
		// Otherwise the entry id is left out, so all rows of one bill share a key.
		return new ISortKeyBuilder() {
			@Override
			public SourceRowSortKey buildSortKey(ListSelectedRow selectedRow) {
				return new SourceRowSortKey(selectedRow.getPrimaryKeyValue(), null);
			}

			@Override
			public SourceRowSortKey buildSortKey(SourceRowId sourceRowId) {
				return new SourceRowSortKey(sourceRowId.getBillId(), null);
			}
		};
	}
}
