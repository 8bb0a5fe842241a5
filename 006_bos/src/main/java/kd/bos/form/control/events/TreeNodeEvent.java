/*
 * Base event for tree node actions such as expand, collapse, check and click, carrying the parent
 * and node ids. A listener can also set a cancel flag, a propagation flag, the expanded node and a
 * row key, which the firing code can read back. TreeNodeCheckEvent extends this class through the
 * three-argument constructor.
 */
package kd.bos.form.control.events;

import java.util.EventObject;

import kd.bos.entity.tree.TreeNode;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;

/**
 * 树形列表节点事件，包括以下情况<br>
 * 展开<br>
 * 折叠<br>
 * 勾选<br>
 * 取消勾选<br>
 * 单击<br>
 * 双击<br>
 * nodeId为节点id<br>
 * parentNodeId为节点父id<br>
 * 
 * 
 */
@KSObject
public class TreeNodeEvent extends EventObject {

    private static final long serialVersionUID = -1391057014341000699L;

    /**
     * 父节点ID
     */
    private Object parentNodeId;
    /**
     * 当前节点id
     */
    private Object nodeId;
    
    /**
     * Filled only through setExpandedNode and null until then.
     */
    private TreeNode expandedNode;
    
    /**
     * Defaults to 0 until setRowKey is called.
     */
    private int rowKey;
    
    /**
     * 是否透传事件
     */
    private boolean propagation = false;
    
    /**
     * Defaults to false, so the event proceeds unless a listener calls setCancel(true).
     */
    private boolean cancel;

    
    /**
     * With only a source, parentNodeId and nodeId stay null.
     */
    public TreeNodeEvent(Object source) {
        super(source);
    }
    
    public TreeNodeEvent(Object source, Object parentNodeId, Object nodeId) {
        // Chains to the source-only constructor, then sets both ids.
        this(source);
        this.parentNodeId = parentNodeId;
        this.nodeId = nodeId;
    }

    /**
     * 是否取消此次事件
     */
    public boolean isCancel() {
        return cancel;
    }
    /**
     * 设置是否取消此次事件
     */
    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
    
    /**
     * 获取父结点id
     * @return 父结点id
     */
    
    @KSMethod
    public Object getParentNodeId() {
        return parentNodeId;
    }

    /**
     * 获取当前结点id
     * @return 当前结点id
     */
    @KSMethod
    public Object getNodeId() {
        return nodeId;
    }
    
    /**
     * 设置当前结点id
     * @param nodeId 当前结点id
     */
    @KSMethod
    public void setNodeId(Object nodeId) {
        // The node id can be replaced after construction, but the parent id has no setter.
        this.nodeId = nodeId;
    }

    /**
     * 获取是否透传事件
     * @return true透传事件，false不透传事件
     */
    
    @KSMethod
    public boolean isPropagation(){
    	return this.propagation;
    }
    
    /**
     * 设置是否透传事件
	 * @param propagation 是否透传事件
	 */
    
    @KSMethod
	public void setPropagation(boolean propagation) {
		this.propagation = propagation;
	}

    /**
     * 获取事件所在标签
     * @return 事件所在标签
     */
    @Override
    @KSMethod
	public Object getSource() {
		return super.getSource();
	}
    
	public TreeNode getExpandedNode() {
		return expandedNode;
	}

	public void setExpandedNode(TreeNode expandedNode) {
		this.expandedNode = expandedNode;
	}

	/**
	 * 获取展开行
	 * @return 展开行行号
	 */
	@KSMethod
	public int getRowKey() {
		return rowKey;
	}

	public void setRowKey(int rowKey) {
		this.rowKey = rowKey;
	}

}
