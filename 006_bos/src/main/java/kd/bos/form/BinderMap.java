package kd.bos.form;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.form.control.Control;

/**
 * The controls of a form that show a field other than their own, by field: the lower-cased field
 * key (with ".child" or ".delegate" for child and delegate fields) to the keys of those controls.
 * It is kept with the form's runtime controls under the key "_bindermap_".
 */
public class BinderMap extends Control {

	private Map<String, List<String>> map = new HashMap<>();

	@SimplePropertyAttribute
	public Map<String, List<String>> getMap() {
		return map;
	}

	public void setMap(Map<String, List<String>> map) {
		this.map = map;
	}
}
