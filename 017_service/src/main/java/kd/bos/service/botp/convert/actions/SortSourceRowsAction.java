/*
 * Reorders the link map's source rows in place. The selected list rows are sorted, and each yields
 * a sort key, giving a bucket per distinct key in that order. Every source row goes into the
 * bucket of its own row id's key. The buckets are then emitted in order, each sorted with the
 * source-row comparator, followed by the rows that matched no selected row, in their loaded order.
 */
package kd.bos.service.botp.convert.actions;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.service.botp.convert.ConvertContext;
import kd.bos.service.botp.convert.ConvertResultManager;
import kd.bos.service.botp.convert.compiler.LinkEntityMap;
import kd.bos.service.botp.convert.sort.ISortKeyBuilder;
import kd.bos.service.botp.convert.sort.ListSelectedRowComparator;
import kd.bos.service.botp.convert.sort.SourceRowComparator;
import kd.bos.service.botp.convert.sort.SourceRowSortKey;
import kd.bos.service.botp.convert.group.SourceRowId;

/**
 * Puts the source rows in the order the rows were selected in the list (by bill, or by entry row
 * when entry rows were selected), each bill's rows in the order of the source bill.
 */
public class SortSourceRowsAction extends AbstractConvertAction {

	public SortSourceRowsAction(ConvertContext context, ConvertResultManager resultManager) {
		super(context, resultManager);
	}

	@Override
	protected void doAction() {
		super.doAction();
		LinkEntityMap linkEntityMap = ruleContext.getRuleCompiler().getLinkEntityMap();
		List<DynamicObject> sourceRows = linkEntityMap.getSourceRows();
		// Zero or one row needs no reordering, and with no selection there is no order to follow.
		if (sourceRows.size() <= 1 || ruleContext.getSelectedRows().isEmpty()) {
			return;
		}
		List<ListSelectedRow> selectedRows = new ArrayList<>(ruleContext.getSelectedRows());
		selectedRows.sort(new ListSelectedRowComparator());
		// The kind of key, by bill or by entry row, is chosen from the first selected row after
		// sorting.
		ISortKeyBuilder sortKeyBuilder = ISortKeyBuilder.create(ruleContext, linkEntityMap, selectedRows.get(0));
		Map<SourceRowSortKey, List<DynamicObject>> buckets = new LinkedHashMap<>();
		for (ListSelectedRow selectedRow : selectedRows) {
			// putIfAbsent keeps the first position of a key that several selected rows share, e.g.
			// two entry rows of one bill under a bill-level key give one bucket.
			buckets.putIfAbsent(sortKeyBuilder.buildSortKey(selectedRow), new ArrayList<>());
		}
		List<DynamicObject> others = new ArrayList<>();
		for (DynamicObject sourceRow : sourceRows) {
			SourceRowSortKey key = sortKeyBuilder.buildSortKey(SourceRowId.create(linkEntityMap, sourceRow));
			List<DynamicObject> bucket = buckets.get(key);
			(bucket == null ? others : bucket).add(sourceRow);
		}
		SourceRowComparator comparator = new SourceRowComparator(ruleContext, linkEntityMap);
		List<DynamicObject> sorted = new ArrayList<>(sourceRows.size());
		for (List<DynamicObject> bucket : buckets.values()) {
			bucket.sort(comparator);
			sorted.addAll(bucket);
		}
		sorted.addAll(others);
		// Refilling the same list keeps the map's list object, so later actions read the new order
		// through it.
		sourceRows.clear();
		sourceRows.addAll(sorted);
	}
}
