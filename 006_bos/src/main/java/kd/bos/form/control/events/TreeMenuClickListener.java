package kd.bos.form.control.events;

public interface TreeMenuClickListener {
	
	/**
	 * 菜单点击事件
	 * @param evt TreeNodeEvent
	 */
    void treeMenuClick(TreeNodeEvent evt);
    
    /**
     * 菜单双击事件
     * @param evt TreeNodeEvent
     */
    void treeMenuDoubleClick(TreeNodeEvent evt);
}
