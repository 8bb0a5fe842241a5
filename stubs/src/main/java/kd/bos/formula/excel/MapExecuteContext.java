// Stand-in for the platform's MapExecuteContext: variable values held in a map, with the caller's functions.
package kd.bos.formula.excel;

import java.util.HashMap;
import java.util.Map;

public class MapExecuteContext implements ExecuteContext {

	private final Map<String, Object> values = new HashMap<>();
	private final Map<String, UDFunction> functions = new HashMap<>();

	public MapExecuteContext() {
	}

	public MapExecuteContext(Map<String, Object> values, UDFunction[] functions) {
		if (values != null) {
			this.values.putAll(values);
		}
		if (functions != null) {
			for (UDFunction function : functions) {
				this.functions.put(function.getName().toUpperCase(), function);
			}
		}
	}

	public void putValue(String name, Object value) {
		values.put(name, value);
	}

	@Override
	public Object getValue(String name) {
		return values.get(name);
	}

	@Override
	public UDFunction getFunction(String name) {
		return functions.get(name.toUpperCase());
	}
}
