// Stand-in for the platform's FlexFormMetaUtils: the runtime controls and client layout of a flex panel, built by the flex metadata builder (found by name, as the entity side finds it).
package kd.bos.form.flex;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.entity.flex.CreateFlexMetaArgs;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.ControlTypes;
import kd.bos.form.control.Control;

public class FlexFormMetaUtils {

	private static final String BUILDER = "kd.bos.metadata.flex.RuntimeFlexMeta";

	private FlexFormMetaUtils() {
	}

	/** The runtime controls of the flex fields the arguments name, made with the flex form's config. */
	@SuppressWarnings("unchecked")
	public static List<Control> getFlexControl(CreateFlexMetaArgs args) {
		List<Control> controls = new ArrayList<>();
		for (String json : (List<String>) build(args, "getFormConfig", "getControls")) {
			controls.add((Control) ControlTypes.fromJsonString(json));
		}
		return controls;
	}

	/** The client layout of the flex panel. */
	@SuppressWarnings("unchecked")
	public static Map<String, Object> getClientFormMeta(CreateFlexMetaArgs args) {
		return (Map<String, Object>) build(args, "getClientFormMeta");
	}

	/** Calls the methods one after the other on a new builder of the arguments; the last one's result. */
	private static Object build(CreateFlexMetaArgs args, String... methods) {
		try {
			Class<?> builder = Class.forName(BUILDER);
			Object meta = builder.getConstructor(CreateFlexMetaArgs.class).newInstance(args);
			Object result = null;
			for (String method : methods) {
				result = builder.getMethod(method).invoke(meta);
			}
			return result;
		} catch (ReflectiveOperationException e) {
			throw new KDException(e, BosErrorCode.cannotLoadBeanClass, new Object[] { e.getMessage() });
		}
	}
}
