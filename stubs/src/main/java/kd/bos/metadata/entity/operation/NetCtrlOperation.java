// Stand-in for the platform's NetCtrlOperation: an operation of an entity that takes a network (mutex) lock while it runs.
package kd.bos.metadata.entity.operation;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.metadata.AbstractElement;
import kd.bos.metadata.entity.EntityMetadata;

public class NetCtrlOperation extends AbstractElement {

	private String groupId;

	/** The mutex group: the operations of one group lock each other out on the same data. */
	@SimplePropertyAttribute
	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	/** The control as the entity runs it: the operation key and name on this entity, and its group. */
	public Map<String, Object> createEntityOperate(EntityMetadata entityMetadata) {
		Map<String, Object> op = new HashMap<>();
		op.put("key", getKey());
		op.put("operationKey", getKey());
		op.put("groupId", groupId);
		op.put("name", getName());
		op.put("entityKey", entityMetadata.getKey());
		return op;
	}
}
