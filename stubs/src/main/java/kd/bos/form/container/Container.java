// Stand-in for the platform's Container: a control that holds other controls (panels, tabs, the form root), with client calls to add, remove and hide its children.
package kd.bos.form.container;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.form.control.Control;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;

@KSObject
public class Container extends Control {

	protected List<Control> items = new ArrayList<>();

	private List<String> collapseFields = new ArrayList<>();

	@CollectionPropertyAttribute(collectionItemPropertyType = Control.class)
	public List<Control> getItems() {
		return items;
	}

	/**
	 * The keys of the fields folded away in the collapsed part of the panel.
	 */
	@SimplePropertyAttribute
	public List<String> getCollapseFields() {
		return collapseFields;
	}

	public void setCollapseFields(List<String> collapseFields) {
		this.collapseFields = collapseFields;
	}

	/**
	 * Hides the given collapsed fields on the client, under a visibility policy ("s" when none is
	 * given).
	 */
	@KSMethod
	public void setCollapseFieldsVisible(String policy, List<String> fieldKeys) {
		Map<String, Object> arg = new HashMap<>();
		arg.put("policy", policy == null || policy.isEmpty() ? "s" : policy);
		arg.put("visible", Boolean.FALSE);
		arg.put("keys", fieldKeys);
		clientViewProxy.invokeControlMethod(getKey(), "setCollapseFieldsVisible", arg);
	}

	/**
	 * Adds controls, given as client metadata, to the panel on the client.
	 */
	@KSMethod
	public void addControls(List<Map<String, Object>> controls) {
		clientViewProxy.invokeControlMethod(getKey(), "addControls", controls);
	}

	/**
	 * Removes the controls with the given keys from the panel on the client.
	 */
	@KSMethod
	public void deleteControls(String... keys) {
		clientViewProxy.invokeControlMethod(getKey(), "deleteControls", (Object) keys);
	}

	/**
	 * Draws the container again on the client, as it now stands.
	 */
	public void refresh() {
		clientViewProxy.invokeControlMethod(getKey(), "refresh");
	}
}
