package kd.bos.designer;

import java.util.Map;

import kd.bos.form.control.FormDesigner;

/**
 * A designer that edits one property of a form (its mobile layout, its lists) in the sub-designer.
 */
public interface ISubDesginer {

	/**
	 * Opens the property's value in the designer and returns the content opened: context is what
	 * the main designer hands on (form and entity items), value the property's current value.
	 */
	Map<String, Object> loadData(FormDesigner designer, Object context, String propertyName, Object value, String language);

	/**
	 * What the designer holds, as the new value of the property: a map of the item id, metadata
	 * type, property name and value; a text when the content is refused (blank to refuse silently),
	 * or false.
	 */
	Object getReturnData(FormDesigner designer, Map<String, Object> params);
}
