/*
 * Node of a tree that hangs the rows linked upstream over a row, with source nodes keyed by their
 * row id. Both lookups walk the tree recursively through the same source maps.
 */
package kd.bos.entity.botp.runtime;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;

@KSObject
public class BFRowLinkUpNode implements Serializable {
	private static final long serialVersionUID = -5203447650652113945L;
	private BFRowId rowId;
	private Map<BFRowId, BFRowLinkUpNode> sNodes = new HashMap<>();

	public BFRowLinkUpNode() {
		
	}
	
	public BFRowLinkUpNode(BFRowId rowId) {
		this.rowId = rowId;
	}
	
	/**
     * 行标识
     *
     * @return
     */
	@KSMethod
	public BFRowId getRowId() {
		return rowId;
	}

	public void setRowId(BFRowId rowId) {
		this.rowId = rowId;
	}

    @KSMethod
	public Map<BFRowId, BFRowLinkUpNode> getSNodes() {
		return sNodes;
	}

	public void setSNodes(Map<BFRowId, BFRowLinkUpNode> sNodes) {
		this.sNodes = sNodes;
	}

    @KSMethod
	public List<BFRowLinkUpNode> findAllSourceNodes() {
		// Lists the direct sources first, then each source's whole ancestry in turn; a node
		// without sources yields an empty list.
		List<BFRowLinkUpNode> list = new ArrayList<>();
		list.addAll(sNodes.values());
		
		for (BFRowLinkUpNode node : sNodes.values()) {
			list.addAll(node.findAllSourceNodes());
		}
		return list;
	}

    /**
     * 查找某个源主单下的所有相关的源节点（包含本身）
     * @param sMainTableId
     * @return
     */
	@KSMethod
	public List<BFRowLinkUpNode> findSourceNodes(Long sMainTableId) {
		List<BFRowLinkUpNode> nodes = new ArrayList<>();

		// A matching node is returned alone and its sources are not searched further. The row id,
		// its main table id and the argument must all be non-null, or a NullPointerException is
		// thrown.
		if(this.getRowId().getMainTableId().compareTo(sMainTableId) == 0) {
			nodes.add(this);
			return nodes;
		}
		
		for (BFRowLinkUpNode sNode : sNodes.values()) {
			nodes.addAll(sNode.findSourceNodes(sMainTableId));
		}
		return nodes;
	}
	
}
