package kd.bos.designer.dao;

import java.util.Map;

import kd.bos.dataentity.exception.OrmException;
import kd.bos.metadata.dao.MetadataSerializer;
import kd.bos.metadata.form.ControlAp;

/**
 * Turns controls to and from the maps a designer describes them with ("_Type_" names the control),
 * in the elements of a model type.
 */
public class FormMetadataUtil {

	private FormMetadataUtil() {
	}

	/** The control a designer map describes; null when its type is not a control of the model. */
	public static ControlAp<?> getControlAp(String modelType, Map<String, Object> item) {
		Object element;
		try {
			element = new MetadataSerializer(modelType).deserializeFromMap(item, null);
		} catch (OrmException | IllegalArgumentException e) {
			return null;
		}
		return element instanceof ControlAp ? (ControlAp<?>) element : null;
	}

	/** The map a designer describes the control with. */
	public static Map<String, Object> controlApToMap(String modelType, ControlAp<?> ctl) {
		return new MetadataSerializer(modelType).serializeToMap(ctl);
	}
}
