// Stand-in for the platform's LoadCustomControlMetasArgs: collects the client metadata of controls that plug-ins add while a form opens, and the controls to hide.
package kd.bos.form.events;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

public class LoadCustomControlMetasArgs extends EventObject {

	private static final long serialVersionUID = 1L;

	private final transient Map<String, Object> config;
	private final List<Map<String, Object>> items = new ArrayList<>();
	private final List<Object> invisibleInstructions = new ArrayList<>();

	public LoadCustomControlMetasArgs(Object source, Map<String, Object> config) {
		super(source);
		this.config = config;
	}

	/**
	 * The client configuration of the form being opened.
	 */
	public Map<String, Object> getConfig() {
		return config;
	}

	public List<Map<String, Object>> getItems() {
		return items;
	}

	public List<Object> getInvisibleInstructions() {
		return invisibleInstructions;
	}
}
