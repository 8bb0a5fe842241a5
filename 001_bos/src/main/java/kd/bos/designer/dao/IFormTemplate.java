package kd.bos.designer.dao;

import java.util.Map;

import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.form.FormMetadata;

/**
 * The blank metadata a new form of one model type starts from, and the reading of that model's
 * elements from the designer's maps.
 */
public interface IFormTemplate {

	/** A blank form of the model type: its root control alone, with a new id. */
	FormMetadata getFormMetadata();

	/** A blank entity of the model type: its root entity alone. */
	EntityMetadata getEntityMetadata();

	/** The element (control, field...) a designer map describes, laid over the base (a new one when null). */
	Object deserializeFromMap(Map<String, Object> map, Object base);
}
