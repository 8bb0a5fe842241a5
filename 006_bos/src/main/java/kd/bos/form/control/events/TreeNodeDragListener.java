package kd.bos.form.control.events;

/**
 * 树形列表节点拖动事件监听
 * 
 */
public interface TreeNodeDragListener {
    
    /**
     * 树形列表上点击鼠标在节点上拖动后松开事件调用的监听器，包括以下情况<br>
     * 同级拖动<br>
     * 从父节点拖到子节点<br>
     * 从子节点拖动到父节点<br>
     * 从节点A拖动到节点B<br>
     * @param evt TreeNodeDragEvent
     */
    void treeNodeDragged(TreeNodeDragEvent evt);
    
}
