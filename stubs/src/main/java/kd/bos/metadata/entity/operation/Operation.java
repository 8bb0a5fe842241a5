// Stand-in for the platform's Operation: an operation of an entity as designed (key, type, permission item, plug-ins), turned into the runtime operation map.
package kd.bos.metadata.entity.operation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.ComplexPropertyAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.metadata.AbstractElement;
import kd.bos.metadata.Plugin;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.EntryEntity;

public class Operation extends AbstractElement {

	private String operationType;
	private String permissionItemId;
	private List<Plugin> plugins = new ArrayList<>();
	private OperationParameter parameter;

	@SimplePropertyAttribute
	public String getOperationType() {
		return operationType;
	}

	public void setOperationType(String operationType) {
		this.operationType = operationType;
	}

	@SimplePropertyAttribute
	public String getPermissionItemId() {
		return permissionItemId;
	}

	public void setPermissionItemId(String permissionItemId) {
		this.permissionItemId = permissionItemId;
	}

	@ComplexPropertyAttribute
	public OperationParameter getParameter() {
		return parameter;
	}

	public void setParameter(OperationParameter parameter) {
		this.parameter = parameter;
	}

	@CollectionPropertyAttribute(collectionItemPropertyType = Plugin.class)
	public List<Plugin> getPlugins() {
		return plugins;
	}

	/** The operation as the form runs it: key, type and name. */
	public Map<String, Object> createFormOperate() {
		Map<String, Object> op = new HashMap<>();
		op.put("key", getKey());
		op.put("type", operationType);
		op.put("name", getName());
		return op;
	}

	/** The operation as the entity runs it: that of the form, with the enabled plug-ins' classes. */
	@SuppressWarnings("unchecked")
	public Map<String, Object> createEntityOperate(EntityMetadata entityMetadata) {
		Map<String, Object> op = createFormOperate();
		op.put("entityKey", entityMetadata.getKey());
		// An entry operation's parameter goes with it; the design names the entry by its id, the
		// running form by its key.
		if (parameter instanceof EntryOpParameter) {
			Map<String, Object> entryParameter = SerializationUtils
					.fromJsonString(SerializationUtils.toJsonString(parameter), Map.class);
			EntryEntity entry = entityMetadata.getEntryById(((EntryOpParameter) parameter).getEntryId());
			if (entry != null) {
				entryParameter.put("entryId", entry.getKey());
			}
			op.put("parameter", entryParameter);
		}
		List<Map<String, Object>> pluginMaps = new ArrayList<>();
		for (Plugin plugin : plugins) {
			if (plugin.isEnabled()) {
				Map<String, Object> p = new HashMap<>();
				p.put("className", plugin.getClassName());
				p.put("type", plugin.getType());
				pluginMaps.add(p);
			}
		}
		op.put("plugins", pluginMaps);
		return op;
	}
}
