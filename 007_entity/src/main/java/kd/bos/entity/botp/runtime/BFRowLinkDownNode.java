/*
 * Node of a tree that hangs the rows linked downstream under a row, with children keyed by their
 * row id. Both lookups walk the tree recursively through the same child maps.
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
public class BFRowLinkDownNode implements Serializable {
	private static final long serialVersionUID = -1958324952706467876L;
	private BFRowId rowId;
	private Map<BFRowId, BFRowLinkDownNode> tNodes = new HashMap<>();

	public BFRowLinkDownNode() {
		
	}
	
	public BFRowLinkDownNode(BFRowId rowId) {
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
	public Map<BFRowId, BFRowLinkDownNode> getTNodes() {
		return tNodes;
	}

	public void setTNodes(Map<BFRowId, BFRowLinkDownNode> tNodes) {
		this.tNodes = tNodes;
	}
	
	@KSMethod
	public List<BFRowLinkDownNode> findAllChildNodes() {
		// Lists the direct children first, then each child's whole subtree in turn; a leaf yields
		// an empty list.
		List<BFRowLinkDownNode> list = new ArrayList<>();
		list.addAll(tNodes.values());
		
		for (BFRowLinkDownNode node : tNodes.values()) {
			list.addAll(node.findAllChildNodes());
		}
		return list;
	}

	/**
	 * 查找某个目标主单下的所有相关的子节点（包含本身）
	 * @param tMainTableId
	 * @return
	 */
	@KSMethod
	public List<BFRowLinkDownNode> findTargetNodes(Long tMainTableId) {
		List<BFRowLinkDownNode> nodes = new ArrayList<>();

		// A matching node is returned alone and its subtree is not searched further. The row id,
		// its main table id and the argument must all be non-null, or a NullPointerException is
		// thrown.
		if(this.getRowId().getMainTableId().compareTo(tMainTableId) == 0) {
			nodes.add(this);
			return nodes;
		}

		for (BFRowLinkDownNode tNode : tNodes.values()) {
			nodes.addAll(tNode.findTargetNodes(tMainTableId));
		}
		
		return nodes;
	}
	
}
