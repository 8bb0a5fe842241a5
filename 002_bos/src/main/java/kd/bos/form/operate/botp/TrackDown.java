package kd.bos.form.operate.botp;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.botp.runtime.BFRowLinkDownNode;
import kd.bos.servicehelper.botp.BFTrackerServiceHelper;

/**
 * The track-down operation: shows the target bills made from the selected bills, as TrackUp shows
 * their source bills.
 */
public class TrackDown extends TrackUp {

	private static final long serialVersionUID = 1L;

	/**
	 * The target link nodes of the selected bills that have targets, serialised to Base64; null
	 * when none has.
	 */
	@Override
	protected String loadAndSeriLinkNodes() {
		HashSet<Long> billIds = getSelectedBillIds();
		if (billIds.isEmpty()) {
			return null;
		}
		Map<Long, BFRowLinkDownNode> map = BFTrackerServiceHelper.loadBillLinkDownNodes(getEntityId(),
				billIds.toArray(new Long[billIds.size()]), !isTrackAll());
		List<BFRowLinkDownNode> nodes = new ArrayList<>();
		if (map != null) {
			for (BFRowLinkDownNode node : map.values()) {
				if (node.getTNodes() != null && !node.getTNodes().isEmpty()) {
					nodes.add(node);
					getTrackResult().getSuccessPkIds().add(node.getRowId().getBillId());
				}
			}
		}
		return nodes.isEmpty() ? null : SerializationUtils.serializeToBase64(nodes);
	}
}
