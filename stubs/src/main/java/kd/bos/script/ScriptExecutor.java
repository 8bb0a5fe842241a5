// Stand-in for the platform's ScriptExecutor: runs plug-in scripts on the JSR-223 JavaScript engine of the class path (the Nashorn package, since the JDK ships none); a class that init requires is seen by the script under its simple name (its type is `Name.static`).
package kd.bos.script;

import java.util.function.Consumer;

import javax.script.Bindings;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

public class ScriptExecutor {

	private static final ThreadLocal<ScriptExecutor> CURRENT = ThreadLocal.withInitial(ScriptExecutor::new);

	private ScriptContext context = new ScriptContext();

	/** The executor of this thread. */
	public static ScriptExecutor getOrCreate() {
		return CURRENT.get();
	}

	public void init(Consumer<ScriptContext> initializer) {
		initializer.accept(context);
	}

	/** Starts a run with the variables set up by init. */
	public void begin() {
	}

	/** Runs the scripts one after the other on the same variables. */
	public void exec(String... scripts) {
		for (String script : scripts) {
			exec(script);
		}
	}

	/** Runs the scripts' sources one after the other on the same variables. */
	public void exec(ScriptInfo... scripts) {
		for (ScriptInfo script : scripts) {
			exec(script.getContent());
		}
	}

	public void exec(String script) {
		ScriptEngine engine = new ScriptEngineManager().getEngineByName("javascript");
		if (engine == null) {
			throw new IllegalStateException("No JavaScript engine is available to run plug-in scripts");
		}
		Bindings bindings = engine.createBindings();
		bindings.putAll(context.getVariables());
		try {
			engine.eval(script, bindings);
		} catch (ScriptException e) {
			throw new IllegalArgumentException("The plug-in script failed: " + e.getMessage(), e);
		}
		context.getVariables().putAll(bindings);
	}

	public ScriptContext getContext() {
		return context;
	}

	/** Ends the run and forgets its variables. */
	public void end() {
		context = new ScriptContext();
		CURRENT.remove();
	}
}
