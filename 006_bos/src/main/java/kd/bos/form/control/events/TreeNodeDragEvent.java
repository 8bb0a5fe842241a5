/*
 * Reports that a tree node was dragged and dropped, with the node id and the parent ids before and
 * after the drag. All three are set once in the constructor and have only getters.
 */
package kd.bos.form.control.events;

import java.util.EventObject;

import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;

/**
 * 树形列表节点拖动事件
 * 
 */
@KSObject
public class TreeNodeDragEvent extends EventObject {

    private static final long serialVersionUID = -172228987423816594L;

    // 拖前父节点Id
    private Object fromParentId;
    
    // 拖后父节点Id
    private Object toParentId;
    
    // 当前结点Id
    private Object nodeId;
    

    /**
     * The argument order is nodeId, then fromParentId, then toParentId; this differs from the
     * field order, so callers must pass the moved node first.
     */
    public TreeNodeDragEvent(Object source, Object nodeId, Object fromParentId,
            Object toParentId) {
        super(source);
        this.nodeId = nodeId;
        this.fromParentId = fromParentId;
        this.toParentId = toParentId;

    }

    
    @KSMethod
    public Object getFromParentId() {
        return fromParentId;
    }

    
    @KSMethod
    public Object getToParentId() {
        return toParentId;
    }

    
    @KSMethod
    public Object getNodeId() {
        return nodeId;
    }
    
}
