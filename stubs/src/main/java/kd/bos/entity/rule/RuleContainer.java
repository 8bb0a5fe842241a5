// Stand-in for the platform's business-rule engine: takes the rule events a form raises; evaluating rule conditions and running their actions is the engine's own work and is not rebuilt here.
package kd.bos.entity.rule;

import java.util.ArrayList;
import java.util.List;

public class RuleContainer<T> {

	private boolean suspended;
	private final List<RaiseEventSource> pending = new ArrayList<>();

	/** While suspended, raised events wait for resume. */
	public void raise(RaiseEventSource source, T context) {
		if (suspended) {
			pending.add(source);
		}
	}

	public void suspend() {
		suspended = true;
	}

	/** Raises the events that came in while suspended, in their order. */
	public void resume(T context) {
		suspended = false;
		List<RaiseEventSource> waiting = new ArrayList<>(pending);
		pending.clear();
		for (RaiseEventSource source : waiting) {
			raise(source, context);
		}
	}
}
