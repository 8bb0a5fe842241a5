// Stand-in for the platform's Operation: an operation of an entity as designed (key, type, permission item, parameter, validations, business rules, plug-ins), turned into the runtime operation map.
package kd.bos.metadata.entity.operation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.ComplexPropertyAttribute;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.operate.bizrule.OpBizRule;
import kd.bos.metadata.AbstractElement;
import kd.bos.metadata.Plugin;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.EntryEntity;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.perm.PermissionItem;

public class Operation extends AbstractElement {

	private String operationType;
	private String permissionItemId;
	private List<Plugin> plugins = new ArrayList<>();
	private OperationParameter parameter;
	private List<Map<String, Object>> validations;
	private List<Map<String, Object>> opBizRules;
	private LocaleString confirmMsg;
	private Boolean logEnable;
	private Boolean opMessageEnable;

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

	/** The permission item as the designer's dialogs read and set it: that of PermissionItemId. */
	@ComplexPropertyAttribute
	public PermissionItem getPermissionItem() {
		if (permissionItemId == null) {
			return null;
		}
		PermissionItem item = new PermissionItem();
		item.setItemId(permissionItemId);
		return item;
	}

	public void setPermissionItem(PermissionItem permissionItem) {
		this.permissionItemId = permissionItem == null ? null : permissionItem.getItemId();
	}

	@ComplexPropertyAttribute
	public OperationParameter getParameter() {
		return parameter;
	}

	public void setParameter(OperationParameter parameter) {
		this.parameter = parameter;
	}

	/**
	 * The validations as the operation editor lists them: a map a validator, its settings by the keys the runtime
	 * reads (enabled, class, levelId...), its description as Description.
	 */
	@SimplePropertyAttribute
	public List<Map<String, Object>> getValidations() {
		return validations;
	}

	public void setValidations(List<Map<String, Object>> validations) {
		this.validations = validations;
	}

	/** The business rules as the operation editor lists them: a map a rule (Key, Name, RuleType, Parameter, Precondition). */
	@SimplePropertyAttribute
	public List<Map<String, Object>> getOpBizRules() {
		return opBizRules;
	}

	public void setOpBizRules(List<Map<String, Object>> opBizRules) {
		this.opBizRules = opBizRules;
	}

	@SimplePropertyAttribute
	public LocaleString getConfirmMsg() {
		return confirmMsg;
	}

	public void setConfirmMsg(LocaleString confirmMsg) {
		this.confirmMsg = confirmMsg;
	}

	@SimplePropertyAttribute
	public Boolean getLogEnable() {
		return logEnable;
	}

	public void setLogEnable(Boolean logEnable) {
		this.logEnable = logEnable;
	}

	/** Whether the operation asks the user its reason (the form operatereason) and keeps it. */
	@SimplePropertyAttribute
	public Boolean getOpMessageEnable() {
		return opMessageEnable;
	}

	public void setOpMessageEnable(Boolean opMessageEnable) {
		this.opMessageEnable = opMessageEnable;
	}

	@CollectionPropertyAttribute(collectionItemPropertyType = Plugin.class)
	public List<Plugin> getPlugins() {
		return plugins;
	}

	/** The operation as the form runs it: key, type, name, confirmation, permission item, logging and reason (when set). */
	public Map<String, Object> createFormOperate() {
		Map<String, Object> op = new HashMap<>();
		op.put("key", getKey());
		op.put("type", operationType);
		op.put("name", getName());
		op.put("confirmMsg", confirmMsg);
		if (permissionItemId != null) {
			op.put("permission", permissionItemId);
		}
		if (logEnable != null) {
			op.put("logEnable", logEnable);
		}
		if (opMessageEnable != null) {
			op.put("opMessageEnable", opMessageEnable);
		}
		return op;
	}

	/**
	 * The operation as the entity runs it: that of the form, with its parameter, its validations, its
	 * business rules (each as the JSON of a rule) and the enabled plug-ins' classes.
	 */
	public Map<String, Object> createEntityOperate(EntityMetadata entityMetadata) {
		Map<String, Object> op = createFormOperate();
		op.put("entityKey", entityMetadata.getKey());
		if (parameter != null) {
			op.put("parameter", createParameter(entityMetadata));
		}
		op.put("validations", createValidations());
		op.put("opbiz", createBizRules());
		List<Map<String, Object>> pluginMaps = new ArrayList<>();
		for (Plugin plugin : plugins) {
			if (plugin.isEnabled()) {
				Map<String, Object> p = new HashMap<>();
				p.put("ClassName", plugin.getClassName());
				p.put("type", plugin.getType());
				pluginMaps.add(p);
			}
		}
		op.put("plugins", pluginMaps);
		return op;
	}

	/**
	 * The validations as the runtime reads them: the description that the editor names Description, under description,
	 * and it and the message (which the editor keeps as a text) by language.
	 */
	private List<Map<String, Object>> createValidations() {
		List<Map<String, Object>> list = new ArrayList<>();
		for (Map<String, Object> item : validations == null ? new ArrayList<Map<String, Object>>() : validations) {
			Map<String, Object> validation = new HashMap<>(item);
			Object description = validation.remove("Description");
			if (description != null) {
				validation.put("description", toLocaleString(description));
			}
			validation.computeIfPresent("message", (key, message) -> toLocaleString(message));
			list.add(validation);
		}
		return list;
	}

	private List<String> createBizRules() {
		List<String> rules = new ArrayList<>();
		for (Map<String, Object> item : opBizRules == null ? new ArrayList<Map<String, Object>>() : opBizRules) {
			OpBizRule rule = new OpBizRule();
			rule.setKey((String) item.get("Key"));
			rule.setName(item.get("Name") == null ? null : toLocaleString(item.get("Name")));
			rule.setRuleType((String) item.get("RuleType"));
			Object parameter = item.get("Parameter");
			rule.setParameter(parameter instanceof Map ? SerializationUtils.toJsonString(parameter) : (String) parameter);
			rule.setPrecondition((String) item.get("Precondition"));
			rules.add(SerializationUtils.toJsonString(rule));
		}
		return rules;
	}

	/** A text of the design (one text, or a text by language) as a text by language. */
	@SuppressWarnings("unchecked")
	private static LocaleString toLocaleString(Object text) {
		return text instanceof Map ? LocaleString.fromMap((Map<String, ?>) text) : new LocaleString(text.toString());
	}

	/**
	 * The parameter under the names its readers use; the design names fields and entries by id, the
	 * running operation by key.
	 */
	@SuppressWarnings("unchecked")
	private Map<String, Object> createParameter(EntityMetadata entityMetadata) {
		Map<String, Object> p = SerializationUtils.fromJsonString(SerializationUtils.toJsonString(parameter), Map.class);
		if (p.containsKey("statusFieldId")) {
			String statusFieldId = (String) p.remove("statusFieldId");
			Field<?> statusField = entityMetadata.getFieldById(statusFieldId);
			p.put("statusProp", statusField == null ? statusFieldId : statusField.getKey());
		}
		EntryEntity entry = entityMetadata.getEntryById((String) p.get("entryId"));
		if (entry != null) {
			p.put("entryId", entry.getKey());
		}
		if (parameter instanceof PushAndSaveParameter) {
			p.put("targetbill", p.remove("targetBill"));
			p.put("ruleid", p.remove("ruleId"));
		}
		if (parameter instanceof DelParameter) {
			p.put("DraftValidReference", p.remove("draftValidReference"));
		}
		return p;
	}
}
