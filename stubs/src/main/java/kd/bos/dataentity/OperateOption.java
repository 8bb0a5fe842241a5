// Stand-in for the platform's OperateOption: named text options handed along with an operation.
package kd.bos.dataentity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class OperateOption implements Serializable {
	private static final long serialVersionUID = 1L;

	private Map<String, String> variables = new HashMap<>();

	public static OperateOption create() {
		return new OperateOption();
	}

	public Map<String, String> getVariables() {
		return variables;
	}

	public void setVariables(Map<String, String> variables) {
		this.variables = variables == null ? new HashMap<>() : variables;
	}

	public void setVariableValue(String name, String value) {
		variables.put(name, value);
	}

	/** The option's value, null when it was never set. */
	public String getVariableValue(String name) {
		return variables.get(name);
	}

	public String getVariableValue(String name, String defaultValue) {
		return variables.containsKey(name) ? variables.get(name) : defaultValue;
	}

	public boolean tryGetVariableValue(String name, RefObject<String> value) {
		if (variables.containsKey(name)) {
			value.setValue(variables.get(name));
			return true;
		}
		return false;
	}

	public boolean containsVariable(String name) {
		return variables.containsKey(name);
	}

	public void removeVariable(String name) {
		variables.remove(name);
	}

	public OperateOption copy() {
		OperateOption option = new OperateOption();
		option.variables.putAll(variables);
		return option;
	}

	@Override
	public String toString() {
		return variables.toString();
	}
}
