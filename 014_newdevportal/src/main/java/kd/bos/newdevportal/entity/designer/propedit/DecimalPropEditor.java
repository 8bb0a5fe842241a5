/*
 * Edits a decimal property. createEditorMeta pairs a DecimalField with a FieldAp layout,
 * registerEntityProp adds a DecimalProp under the lower-cased key, and both registerControl and
 * getControl build a DecimalEdit bound to the view and its model.
 */
package kd.bos.newdevportal.entity.designer.propedit;

import kd.bos.entity.EntityType;
import kd.bos.entity.property.DecimalProp;
import kd.bos.form.IFormView;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.field.DecimalEdit;
import kd.bos.metadata.entity.commonfield.DecimalField;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.control.FieldAp;

public class DecimalPropEditor extends AbstractPropEditor{

		@Override
		protected ControlAp createAp() {
			return new FieldAp();
		}

		@Override
		protected Field<?> creatField() {
			return new DecimalField();
		}

		@Override
		public void registerEntityProp(String key, EntityType parent) {
			DecimalProp textProp = new DecimalProp();
			textProp.setName(key.toLowerCase());
			textProp.setDisplayName(propParams.getName());
			textProp.setDbIgnore(true);
			textProp.setAlias("");
			parent.registerSimpleProperty(textProp);
		}

		@Override
		public void registerControl(String key, Container parent, IFormView view) {
			DecimalEdit edit = new DecimalEdit();
			edit.setKey(key.toLowerCase());
			edit.setFieldKey(key.toLowerCase());
			edit.setView(view);
			edit.setModel(view.getModel());
			parent.getItems().add(edit);
		}
		@Override
		public <T extends Control> T getControl(String ctlKey, IFormView view) {
			DecimalEdit edit = new DecimalEdit();
			edit.setKey(ctlKey.toLowerCase());
			edit.setFieldKey(ctlKey.toLowerCase());
			edit.setView(view);
			edit.setModel(view.getModel());
			return (T)edit;
		}
	}
