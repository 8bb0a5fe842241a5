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
		Map<RowId, BFRowLinkUpNode> nodes = new HashMap<>();
		addNodes(nodes, batchResult.getAEDRows().getAddList());
		addNodes(nodes, batchResult.getAEDRows().getEditList());
		batchResult.setRowLinkUpNodes(nodes);
	}

	private static void addNodes(Map<RowId, BFRowLinkUpNode> nodes, Iterable<Row> rows) {
		for (Row row : rows) {
			RowId sId = row.getSId();
			TableDefine srcTable = ConvertMetaServiceHelper.loadTableDefine(sId.getTableId());
			Long mainTableId = srcTable == null ? sId.getTableId()
					: ConvertMetaServiceHelper.loadMainTableDefine(srcTable.getEntityNumber()).getTableId();
			TableDefine tarTable = ConvertMetaServiceHelper.loadTableDefine(row.getId().getTableId());
			Long tarMainTableId = tarTable == null ? row.getId().getTableId()
					: ConvertMetaServiceHelper.loadMainTableDefine(tarTable.getEntityNumber()).getTableId();
			BFRowLinkUpNode node = nodes.computeIfAbsent(row.getId(), key -> new BFRowLinkUpNode(
					new BFRowId(tarMainTableId, row.getId().getBillId(), row.getId().getTableId(), row.getId().getEntryId())));
			BFRowId srcRowId = new BFRowId(mainTableId, sId.getBillId(), sId.getTableId(), sId.getEntryId());
			node.getSNodes().put(srcRowId, new BFRowLinkUpNode(srcRowId));
		}
	}
}
