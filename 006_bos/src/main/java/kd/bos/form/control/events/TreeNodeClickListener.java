package kd.bos.form.control.events;

/**
 * 树形列表点击事件监听器，事件参数为{@link TreeNodeEvent}
 * 
 */
public interface TreeNodeClickListener {

    /**
     * Process the TreeNodeClick event
     *
     * @param evt TreeNodeEvent
     */
	default void treeNodeClick( TreeNodeEvent evt ) {
	    	
	}
	
	/**
     * Process the TreeNodeDoubleClick event
     *
     * @param evt TreeNodeEvent
     */
	default void treeNodeDoubleClick( TreeNodeEvent evt ) {
	}

}
