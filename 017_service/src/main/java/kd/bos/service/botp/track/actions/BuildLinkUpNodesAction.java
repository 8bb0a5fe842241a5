/*
 * Builds the link-up map of a tracking batch. Each target row the batch adds or edits gets a node
 * keyed by its own row id. Under that node goes a node for the source row the row names as its
 * source. Every id is turned into a BFRowId whose first part is the main table of the table that
 * holds the row. The finished map becomes the batch's link-up nodes.
 */
package kd.bos.service.botp.track.actions;

import java.util.HashMap;
import java.util.Map;

import kd.bos.entity.botp.runtime.BFRowId;
import kd.bos.entity.botp.runtime.BFRowLinkUpNode;
import kd.bos.entity.botp.runtime.TableDefine;
import kd.bos.service.botp.track.BFTrackerContext;
import kd.bos.service.botp.track.BFTrackerOpContext;
import kd.bos.service.botp.track.BFTrackerResult;
import kd.bos.service.botp.track.LinkItemContext;
import kd.bos.service.botp.track.bizentity.Row;
import kd.bos.service.botp.track.bizentity.RowId;
import kd.bos.service.botp.track.helper.BillTrackerBuilder;
import kd.bos.servicehelper.botp.ConvertMetaServiceHelper;

/**
 * Finds, for each target row of the batch, the source row it links up to.
 */
public class BuildLinkUpNodesAction extends AbstractTrackAction {

	public BuildLinkUpNodesAction(BFTrackerContext trackerContext, BFTrackerOpContext trackerOpContext,
			LinkItemContext linkItemContext, BFTrackerResult trackerResult, BillTrackerBuilder billTrackerBuilder) {
		super(trackerContext, trackerOpContext, linkItemContext, trackerResult, billTrackerBuilder);
	}

	@Override
	protected void doAction() {
		// Keyed by the target row id, so a row listed more than once shares one node that collects
		// all its source rows.
		Map<RowId, BFRowLinkUpNode> nodes = new HashMap<>();
		// Only the add and edit lists are read; the batch's deleted rows get no node.
		addNodes(nodes, batchResult.getAEDRows().getAddList());
		addNodes(nodes, batchResult.getAEDRows().getEditList());
		batchResult.setRowLinkUpNodes(nodes);
	}

	private static void addNodes(Map<RowId, BFRowLinkUpNode> nodes, Iterable<Row> rows) {
		for (Row row : rows) {
			RowId sId = row.getSId();
			// The target node is built only the first time its row id is seen.
			BFRowLinkUpNode node = nodes.computeIfAbsent(row.getId(), key -> new BFRowLinkUpNode(
					new BFRowId(mainTableId(key.getTableId()), key.getBillId(), key.getTableId(), key.getEntryId())));
			BFRowId srcRowId = new BFRowId(mainTableId(sId.getTableId()), sId.getBillId(), sId.getTableId(), sId.getEntryId());
			node.getSNodes().put(srcRowId, new BFRowLinkUpNode(srcRowId));
		}
	}

	/**
	 * The table id of the main table of the entity that holds the given table, or the id itself
	 * where the table is not known.
	 */
	private static Long mainTableId(Long tableId) {
		// Looked up for each id; a table with no definition keeps its own id as the main table id.
		TableDefine table = ConvertMetaServiceHelper.loadTableDefine(tableId);
		return table == null ? tableId
				: ConvertMetaServiceHelper.loadMainTableDefine(table.getEntityNumber()).getTableId();
	}
}
