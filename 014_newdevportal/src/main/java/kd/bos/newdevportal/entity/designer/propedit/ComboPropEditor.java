/*
 * Edits a property through a drop-down. It pairs a ComboField with a FieldAp layout, registers a
 * ComboProp under the lower-cased key, and builds a ComboEdit whose options come from the "items"
 * list in the property's editor map.
 */
package kd.bos.newdevportal.entity.designer.propedit;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.EntityType;
import kd.bos.entity.property.ComboProp;
import kd.bos.form.IFormView;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.metadata.entity.commonfield.ComboField;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.control.FieldAp;

public class ComboPropEditor extends AbstractPropEditor{

		@Override
		protected ControlAp createAp() {
			return new FieldAp();
		}

		@Override
		protected Field<?> creatField() {
			return new ComboField();
		}
		@Override
		public void registerEntityProp(String key, EntityType parent) {
			ComboProp comboProp = new ComboProp();
			comboProp.setName(key.toLowerCase());
			comboProp.setDisplayName(propParams.getName());
			comboProp.setDbIgnore(true);
			comboProp.setAlias("");
			parent.registerSimpleProperty(comboProp);
		}
		/**
		 * Sets options only when the item list is non-empty. getControl, unlike this method,
		 * builds a ComboEdit without options.
		 */
		@Override
		public void registerControl(String key, Container parent, IFormView view) {
			ComboEdit edit = new ComboEdit();
			edit.setKey(key.toLowerCase());
			edit.setFieldKey(key.toLowerCase());
			edit.setView(view);
			edit.setModel(view.getModel());
			List<ComboItem> comboItemList = getComboItem();
			if(!comboItemList.isEmpty()) {
				edit.setComboItems(getComboItem());
			}
			parent.getItems().add(edit);
		}
		@Override
		public <T extends Control> T getControl(String ctlKey, IFormView view) {
			ComboEdit edit = new ComboEdit();
			edit.setKey(ctlKey.toLowerCase());
			edit.setFieldKey(ctlKey.toLowerCase());
			edit.setView(view);
			edit.setModel(view.getModel());
			return (T)edit;
		}


		/**
		 * The editor map must hold an "items" list whose rows each have "name" and "id". The name
		 * is wrapped as the caption and the id passed as the value. Example: {name: "Yes", id:
		 * "1"} gives an item captioned "Yes" with value "1".
		 */
		protected List<ComboItem> getComboItem(){
			List<ComboItem> comboItems = new ArrayList<ComboItem>(10);
			List<Map<String,Object>> oriData = (List)this.propParams.getEditor().get("items");
			for (Map<String,Object> row : oriData){
				comboItems.add(new ComboItem(new LocaleString(row.get("name").toString()),row.get("id").toString()));
			}
			return comboItems;
		}
	}
