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

public class Operation extends AbstractElement {

	private String operationType;
	private String permissionItemId;
	private List<Plugin> plugins = new ArrayList<>();
	private OperationParameter parameter;
	private String validations;
	private String opBizRules;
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

	@ComplexPropertyAttribute
	public OperationParameter getParameter() {
		return parameter;
	}

	public void setParameter(OperationParameter parameter) {
		this.parameter = parameter;
	}

	/** The validations as the designer's validation list writes them: a JSON array of validator settings. */
	@SimplePropertyAttribute
	public String getValidations() {
		return validations;
	}

	public void setValidations(String validations) {
		this.validations = validations;
	}

	/** The business rules as the designer's rule list writes them: a JSON array of rules (Key, Name, RuleType, Parameter, Precondition). */
	@SimplePropertyAttribute
	public String getOpBizRules() {
		return opBizRules;
	}

	public void setOpBizRules(String opBizRules) {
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
	@SuppressWarnings("unchecked")
	public Map<String, Object> createEntityOperate(EntityMetadata entityMetadata) {
		Map<String, Object> op = createFormOperate();
		op.put("entityKey", entityMetadata.getKey());
		if (parameter != null) {
			op.put("parameter", createParameter(entityMetadata));
		}
		List<Object> validationList = SerializationUtils.fromJsonStringToList(validations, Map.class);
		op.put("validations", validationList == null ? new ArrayList<>() : validationList);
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

	@SuppressWarnings("unchecked")
	private List<String> createBizRules() {
		List<String> rules = new ArrayList<>();
		List<Map<String, Object>> designed = SerializationUtils.fromJsonStringToList(opBizRules, Map.class);
		for (Map<String, Object> item : designed == null ? new ArrayList<Map<String, Object>>() : designed) {
			OpBizRule rule = new OpBizRule();
			rule.setKey((String) item.get("Key"));
			Object name = item.get("Name");
			rule.setName(name instanceof Map ? LocaleString.fromMap((Map<String, ?>) name)
					: name == null ? null : new LocaleString(name.toString()));
			rule.setRuleType((String) item.get("RuleType"));
			Object parameter = item.get("Parameter");
			rule.setParameter(parameter instanceof Map ? SerializationUtils.toJsonString(parameter) : (String) parameter);
			rule.setPrecondition((String) item.get("Precondition"));
			rules.add(SerializationUtils.toJsonString(rule));
		}
		return rules;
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
