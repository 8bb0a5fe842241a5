/*
 * Describes an image path field: a TextField whose prop is a PictureProp and whose editors are
 * picture editors.
 */
package kd.bos.metadata.entity.commonfield;

import java.util.Map;

import kd.bos.entity.property.PictureProp;
import kd.bos.entity.property.TextProp;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.PictureEdit;

/**
 * A picture field: the path of the image file, stored as text.
 */
public class PictureField extends TextField {

	public PictureField() {
		// Raises the length limit from TextField's 50 to 255, so longer paths fit.
		setMaxLength(255);
	}

	@Override
	protected TextProp createDynamicProperty() {
		return new PictureProp();
	}

	@Override
	public Map<String, Object> createEditor() {
		Map<String, Object> editor = super.createEditor();
		editor.put("type", "picture");
		return editor;
	}

	@Override
	protected FieldEdit createServerEditor() {
		return new PictureEdit();
	}
}
