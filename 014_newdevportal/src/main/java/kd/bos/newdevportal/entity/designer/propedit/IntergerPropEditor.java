/*
 * Supplies the integer property editor. It creates a FieldAp layout element and an IntegerField
 * for the design metadata, and registers a non-stored IntegerProp on the runtime entity type. It
 * also builds IntegerEdit controls bound to the view's model. The entity property, the control key
 * and the field key all use the lower-cased key, so registration and control creation must receive
 * the same key.
 */
package kd.bos.newdevportal.entity.designer.propedit;

import kd.bos.entity.EntityType;
import kd.bos.entity.property.IntegerProp;
import kd.bos.form.IFormView;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.field.IntegerEdit;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.entity.commonfield.IntegerField;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.control.FieldAp;

public class IntergerPropEditor extends AbstractPropEditor {

	@Override
	protected ControlAp createAp() {
		
		return (ControlAp) new FieldAp();
	}
	
	@Override
	protected Field<?> creatField() {
		return (Field<?>) new IntegerField();
	}
	
	@Override
	public void registerEntityProp(String key, EntityType parent) {
		IntegerProp textProp = new IntegerProp();
		textProp.setName(key.toLowerCase());
		textProp.setDisplayName(propParams.getName());
		// The property is marked as ignored by the database, so it holds only the edited value in
		// the model.
		textProp.setDbIgnore(true);
		textProp.setAlias("");
		parent.registerSimpleProperty(textProp);
		
		
	}
	
	@Override
	public void registerControl(String key, Container parent, IFormView view) {
		IntegerEdit edit = new IntegerEdit();
		edit.setKey(key.toLowerCase());
		edit.setFieldKey(key.toLowerCase());
		edit.setView(view);
		edit.setModel(view.getModel());
		parent.getItems().add(edit);
	}
	
	@Override
	public <T extends Control> T getControl(String ctlKey,IFormView view) {
		// A new control object is built on every call; nothing is looked up in the view.
		IntegerEdit edit = new IntegerEdit();
		edit.setKey(ctlKey.toLowerCase());
		edit.setFieldKey(ctlKey.toLowerCase());	
		edit.setView(view);
		edit.setModel(view.getModel());
		return (T) edit;
	}

}
