package kd.bos.form.control.events;

import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;

/**
 * 树形列表节点选择事件，属于{@link TreeNodeEvent}子类
 * 
 */
@KSObject
public class TreeNodeCheckEvent extends TreeNodeEvent {
	
	private static final long serialVersionUID = 6105912274165374363L;

	/**
	 * @param source 事件所在标签
	 * @param parentNodeId 树结构中，父结点ID
	 * @param nodeId 树结构中，结点id
	 * @param checked 是否选择
	 */
	public TreeNodeCheckEvent(Object source, Object parentNodeId, Object nodeId, Boolean checked) {
        // Checked is a Boolean object and may be null when the caller passes null.
        super(source, parentNodeId, nodeId);
          this.checked = checked;
    }
	
	/**
	 * 是否选择
	 */
	private Boolean checked;
	
	@KSMethod
    public Boolean getChecked() {
        return checked;
    }
}
