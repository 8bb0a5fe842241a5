package kd.bos.metadata.treebuilder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A group node of the controls tree: the controls of the given classes (and their subclasses) are
 * shown under it.
 */
class ControlGroup {

	private final String id;
	private final String text;
	private final List<Class<?>> controls = new ArrayList<>();

	ControlGroup(String id, String text, Class<?> control) {
		this.id = id;
		this.text = text;
		controls.add(control);
	}

	ControlGroup(String id, String text, Collection<Class<?>> controls) {
		this.id = id;
		this.text = text;
		this.controls.addAll(controls);
	}

	public String getId() {
		return id;
	}

	public String getText() {
		return text;
	}

	public List<Class<?>> getControls() {
		return controls;
	}
}
