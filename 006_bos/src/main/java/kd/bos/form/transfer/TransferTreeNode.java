/*
 * Builds a node for a transfer tree, adding a parent id, a child list and an expanded flag to
 * TransferNode. Callers build trees with addChild, which creates the child list on first use
 * through setChildren. setChildren stamps this node's id as the parent id on each child it
 * receives. The id must therefore be set before the children are given.
 */
package kd.bos.form.transfer;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.utils.StringUtils;

/**
 * 用于穿梭树
 */
public class TransferTreeNode extends TransferNode
{
	/**
	 * 父节点ID
	 */
	private String parentid;

	/**
	 * 子节点
	 */
	private List<TransferTreeNode> children;

	/**
	 * 是否展开
	 */
	private Boolean isOpened;

	public TransferTreeNode()
	{
	}

	/**
	 * 
	 * 
	 * @param parentId
	 *            父节点ID
	 * @param id
	 *            节点ID
	 * @param text
	 *            文本
	 */
	public TransferTreeNode(String parentId, String id, String text)
	{
		setParentid(parentId);
		setId(id);
		setText(text);
	}

	/**
	 * 
	 * @param id
	 *            节点ID
	 * @param text
	 *            文本
	 * @param disabled
	 *            禁用状态
	 */
	public TransferTreeNode(String id, String text, Boolean disabled)
	{
		setId(id);
		setText(text);
		setDisabled(disabled);
	}

	/**
	 * 父节点ID
	 */
	public String getParentid()
	{
		return this.parentid;
	}

	public void setParentid(String parentid)
	{
		this.parentid = parentid;
	}

	public List<TransferTreeNode> getChildren()
	{
		return this.children;
	}

	/**
	 * Parent ids are stamped only on the children in this list at call time, and only when this
	 * node already has a non-blank id; nodes added later through addChild keep their own parent
	 * id.
	 */
	public void setChildren(List<TransferTreeNode> children)
	{
		this.children = children;
		if (StringUtils.isNotBlank(getId()))
		{
			for (TransferTreeNode childrenNode : children)
			{
				childrenNode.setParentid(getId());
			}
		}
	}

	/**
	 * 是否展开
	 */
	public Boolean getIsOpened()
	{
		return this.isOpened;
	}

	public void setIsOpened(Boolean isOpened)
	{
		this.isOpened = isOpened;
	}

	/**
	 * 添加子节点，不添加返回自身
	 * 
	 * @param node
	 *            添加的子节点
	 * @return 当前节点
	 */
	public TransferTreeNode addChild(TransferTreeNode node)
	{
		// Creates the list lazily. At that moment setChildren finds an empty list, so no parent id
		// is stamped.
		if (getChildren() == null)
		{
			// 初始化 子节点
			setChildren(new ArrayList<TransferTreeNode>());
		}
		// A null node is ignored, and the node is returned either way so calls can be chained.
		if (node != null)
			// 添加子节点
			getChildren().add(node);
		// 返回 当前节点
		return this;
	}

	@Override
	public String toString()
	{
		// For example, id "n1" and text "Root" give "n1, Root".
		return String.format("%s, %s", getId(), getText());
	}
}
