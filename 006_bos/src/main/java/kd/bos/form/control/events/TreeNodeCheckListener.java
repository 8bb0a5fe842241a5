package kd.bos.form.control.events;

/**
 * 树形列表节点选择事件监听器
 * 
 */
public interface TreeNodeCheckListener {
	
	/**
	 * 节点选择事件
	 *
	 * @param evt TreeNodeCheckEvent
	 */
	void treeNodeCheck(TreeNodeCheckEvent evt);
}
