package kd.bos.form.control.events;

/**
 * 树形列表结点查询
 * 
 * 
 */
public interface TreeNodeQueryListener {

    /**
     * 节点展开,进行子节点查询时调用。
     * 
     * @param evt TreeNodeEvent
     */
    public void queryTreeNodeChildren(TreeNodeEvent evt);
}
