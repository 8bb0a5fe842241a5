/*
 * Supplies the text property editor. It creates a FieldAp layout element and a TextField for the
 * design metadata, and registers a non-stored TextProp on the runtime entity type. It also builds
 * TextEdit controls bound to the view's model. ReadOnlyPropEditor reuses it and only adds a lock.
 */
package kd.bos.newdevportal.entity.designer.propedit;

import kd.bos.entity.EntityType;
import kd.bos.entity.property.TextProp;
import kd.bos.form.IFormView;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.field.TextEdit;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.entity.commonfield.TextField;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.control.FieldAp;

public class TextPropEditor extends AbstractPropEditor {

	@Override
	protected ControlAp createAp() {
		
		return (ControlAp) new FieldAp();
	}
	
	@Override
	protected Field<?> creatField() {
		return (Field<?>) new TextField();
	}

	@Override
	public void registerEntityProp(String key, EntityType parent) {
		TextProp textProp = new TextProp();
		textProp.setName(key.toLowerCase());
		textProp.setDisplayName(propParams.getName());
		// The property is excluded from the database and has an empty alias, so it exists only in
		// the form model.
		textProp.setDbIgnore(true);
		textProp.setAlias("");
		parent.registerSimpleProperty(textProp);
		
		
	}

	@Override
	public void registerControl(String key, Container parent,IFormView view) {
		TextEdit edit = new TextEdit();
		edit.setKey(key.toLowerCase());
		edit.setFieldKey(key.toLowerCase());
		edit.setView(view);
		edit.setModel(view.getModel());
		// The control is appended to the container's items, and its lower-cased key must match the
		// property registered by registerEntityProp.
		parent.getItems().add(edit);
	}
	
	@Override
	public <T extends Control> T getControl(String ctlKey,IFormView view) {
		// A fresh control is built on each call, with the same lower-cased key and field key used
		// during registration.
		TextEdit edit = new TextEdit();
		edit.setKey(ctlKey.toLowerCase());
		edit.setFieldKey(ctlKey.toLowerCase());		
		edit.setView(view);
		edit.setModel(view.getModel());
		return (T) edit;
	}
	
}
