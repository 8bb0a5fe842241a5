package kd.bos.metadata.entity.rule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.dataentity.utils.Uuid16;
import kd.bos.metadata.exception.ErrorInfo;

/**
 * One action of a business rule, run when the rule's condition holds (or does not). Subclasses
 * add their settings to the runtime action map that buildAction makes, and record the fields the
 * action depends on and the errors found while building it.
 */
public class BizRuleAction {

	private String id;
	private String actionType;
	private String description;
	private String groupName;
	private int raiseEventType;
	private List<ErrorInfo> errorInfos = new ArrayList<>();
	private Set<String> dependencyFields = new HashSet<>();

	@SimplePropertyAttribute(isPrimaryKey = true)
	public String getId() {
		if (StringUtils.isBlank(id)) {
			id = Uuid16.create().toString();
		}
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@SimplePropertyAttribute
	public String getActionType() {
		return actionType;
	}

	public void setActionType(String actionType) {
		this.actionType = actionType;
	}

	@SimplePropertyAttribute
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Name of the group of the rule in the designer (the kind of its first action).
	 */
	@SimplePropertyAttribute
	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	/**
	 * When the action runs: 0 with the rule, otherwise the events of its own it is raised on.
	 */
	@SimplePropertyAttribute
	public int getRET() {
		return raiseEventType;
	}

	public void setRET(int raiseEventType) {
		this.raiseEventType = raiseEventType;
	}

	public List<ErrorInfo> getErrorInfos() {
		return errorInfos;
	}

	public Set<String> getDependencyFields() {
		return dependencyFields;
	}

	/**
	 * Seeds the action with the fields its rule depends on so far.
	 */
	public void addDependencyFields(Set<String> fields) {
		dependencyFields.addAll(fields);
	}

	/**
	 * The event setting of the runtime action.
	 */
	protected int buildRunRaiseEvent() {
		return raiseEventType;
	}

	/**
	 * The runtime action: its id and description; subclasses add their class and settings.
	 */
	public Map<String, Object> buildAction() {
		errorInfos.clear();
		Map<String, Object> action = new HashMap<>();
		action.put("id", getId());
		action.put("description", description);
		return action;
	}
}
