// Stand-in for the platform's ScriptContext: the variables a plug-in script sees and leaves behind, and the Java classes it asks for.
package kd.bos.script;

import java.util.HashMap;
import java.util.Map;

public class ScriptContext {

	private final Map<String, Object> variables = new HashMap<>();

	/**
	 * Makes the named Java classes visible to the script under their simple names; names that are no
	 * class (script modules) are kept as they are.
	 */
	public void require(String... modules) {
		for (String module : modules) {
			try {
				Class<?> type = Class.forName(module);
				variables.put(type.getSimpleName(), type);
			} catch (ClassNotFoundException e) {
				variables.put(module, module);
			}
		}
	}

	public Object get(String name) {
		return variables.get(name);
	}

	Map<String, Object> getVariables() {
		return variables;
	}
}
