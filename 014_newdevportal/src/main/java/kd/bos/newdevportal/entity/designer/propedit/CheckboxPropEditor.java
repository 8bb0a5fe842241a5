/*
 * Edits a boolean property with a checkbox. createEditorMeta pairs a CheckBoxField with a FieldAp
 * layout. registerEntityProp adds a BooleanProp under the lower-cased key. registerControl adds a
 * generic FieldEdit bound to the view and its model.
 */
package kd.bos.newdevportal.entity.designer.propedit;

import kd.bos.entity.EntityType;
import kd.bos.entity.property.BooleanProp;
import kd.bos.form.IFormView;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.field.FieldEdit;
import kd.bos.metadata.entity.commonfield.CheckBoxField;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.control.FieldAp;

public class CheckboxPropEditor extends AbstractPropEditor {
	@Override
	protected ControlAp createAp() {
		return new FieldAp();
	}

	@Override
	protected Field<?> creatField() {
		return new CheckBoxField();
	}
	@Override
	public void registerEntityProp(String key, EntityType parent) {
		BooleanProp textProp = new BooleanProp();
		textProp.setName(key.toLowerCase());
		textProp.setDisplayName(this.propParams.getName());
		textProp.setDbIgnore(true);
		textProp.setAlias("");
		parent.registerSimpleProperty(textProp);
	}

	@Override
	public void registerControl(String key, Container parent, IFormView view) {
		// Delegates to getControl, so registered and fetched controls are built the same way.
		parent.getItems().add(this.getControl(key, view));
	}

	@Override
	public <T extends Control> T getControl(String ctlKey, IFormView view) {
		FieldEdit edit = new FieldEdit();
		edit.setKey(ctlKey.toLowerCase());
		edit.setFieldKey(ctlKey.toLowerCase());
		edit.setView(view);
		edit.setModel(view.getModel());
		return (T) edit;
	}
}
