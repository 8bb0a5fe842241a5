/*
 * Editor for a property shown as a text box whose click opens a separate form. It registers a text
 * property that is not stored in the database and a TextEdit under the lower-cased key, and it
 * hooks the click to the EntityItemDesignerEdit plugin. On a click it opens the form named in the
 * property's editor settings as a modal dialog, passing the item id, the current value and a
 * context built from the editor's extenddata. When the dialog closes, the returned value goes into
 * the model as is for simple properties and as JSON text otherwise. getValue parses that text back
 * into a Map or a List, and bindData writes stored values as JSON in the same way.
 */
package kd.bos.newdevportal.entity.designer.propedit;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IComplexProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.property.TextProp;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.TextEdit;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.metadata.entity.Entity;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.entity.commonfield.TextField;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.control.FieldAp;
import kd.bos.newdevportal.entity.designer.EntityItemDesignerEdit;
import kd.bos.newdevportal.entity.designer.EntityPropEditorEvent;
import kd.bos.newdevportal.entity.designer.EntityPropEditorEventType;

public class BtneditPropEditor extends AbstractPropEditor {
	/**
	 * For property names in this list, fillControlProp sets the control's visibility to an empty
	 * string.
	 */
	private static String[] hideProps = new String[] {
			"PermissionItems",
			"Rules",
			"PermissionControl",
			"Operations"};
	/**
	 * A match here has the same effect as a match in hideProps.
	 */
	private static String[] nofixedProp = new String[] {"CompareTypeConfig","OrgRelation"};
	@Override
	protected ControlAp createAp() {
		return new FieldAp();
	}

	@Override
	protected Field<?> creatField() {
		TextField tf = new TextField();
		tf.setEditStyle(1);
		return tf;
	}

	@Override
	protected void fillControlProp(ControlAp fieldAp) {
		super.fillControlProp(fieldAp);
		// The method returns after the first match, so later names are not checked.
		for(String propName : hideProps) {
			if(propName.equals(this.propParams.getPropertyName())) {
				fieldAp.setVisible("");
				return;
			}
		}
		for(String propName : nofixedProp) {
			if(propName.equals(this.propParams.getPropertyName())) {
				fieldAp.setVisible("");
				return;
			}
		}
	}

	@Override
	public void registerEntityProp(String key, EntityType parent) {
		TextProp textProp = new BtneditTextProp();
		textProp.setName(key.toLowerCase());
		textProp.setDisplayName(propParams.getName());
		// The property exists only in the designer's form model and is marked to be ignored by the
		// database layer.
		textProp.setDbIgnore(true);
		textProp.setAlias("");
		parent.registerSimpleProperty(textProp);
	}

	@Override
	public void registerControl(String key, Container parent, IFormView view) {
		Control edit = getControl(key, view);
		parent.getItems().add(edit);
	}

	@Override
	public <T extends Control> T getControl(String ctlKey, IFormView view) {
		TextEdit edit = new TextEdit();
		edit.setKey(ctlKey.toLowerCase());
		edit.setFieldKey(ctlKey.toLowerCase());
		edit.setView(view);
		edit.setModel(view.getModel());
		return (T) edit;
	}

	@Override
	public void fireEditorEvent(EntityPropEditorEvent event, IFormView view) {
		// The same plugin is both the click listener and the target of the close callback tagged
		// "propertyedit".
		FormViewPluginProxy proxy = view.getService(FormViewPluginProxy.class);
		IFormPlugin plugin = proxy.getPlugin(EntityItemDesignerEdit.class.getName());
		if(EntityPropEditorEventType.RegisterCtlListener == event.getEventType()) {
			// The control is looked up by the property name as given, not by a lower-cased key.
			TextEdit edit = view.getControl(this.propParams.getPropertyName());
			edit.addClickListener(plugin);
		} else if(EntityPropEditorEventType.EditorClick == event.getEventType()) {
			Map<String, Object> editParams = this.propParams.getEditor();
			// String.valueOf makes both the string "false" and Boolean false block the click. A
			// missing "editable" gives "null", so the form still opens.
			if(StringUtils.equals("false",String.valueOf(editParams.get("editable")))) {
				return;
			}
			// The editor settings must hold a "form" map with a "formId". If either is missing, a
			// NullPointerException is thrown.
			Map<String, Object> formInfo = (Map<String, Object>) editParams.get("form");
			String formId = formInfo.get("formId").toString();
			FormShowParameter show = new FormShowParameter();
			show.setFormId(formId);
			show.getOpenStyle().setShowType(ShowType.Modal);
			show.setCustomParam("itemId",this.entityItemData.get("Id"));
			show.setCustomParam("designerPageId", view.getPageId());
			show.setCustomParam("modelType", view.getFormShowParameter().getCustomParam("modelType"));
			show.setCustomParam("metaType", "entitymeta");
			show.setCustomParam("propertyName",this.propParams.getPropertyName());
			show.setCustomParam("value",this.entityItemData.get(this.propParams.getPropertyName()));
			// The context is null when extenddata is neither a List nor a Map.
			show.setCustomParam("context", this.buildValue());
			show.setParentFormId(view.getFormShowParameter().getFormId());
			String bizappid = (String) view.getFormShowParameter().getCustomParam("bizappid");
			show.setCustomParam("bizappid", bizappid);
			CloseCallBack closeCallBack = new CloseCallBack(plugin,"propertyedit");
			show.setCloseCallBack(closeCallBack);
			view.showForm(show);
		}else if(EntityPropEditorEventType.CloseCallBack == event.getEventType()) {
			ClosedCallBackEvent cbevent = (ClosedCallBackEvent) event.getEvent();
			Object cbData = cbevent.getReturnData();
			Object value ;
			// The dialog may return a list of maps, where only the first map's "value" is used, or
			// a single map. An empty list or any other type leaves the model unchanged.
			if(cbData instanceof List ) {
				List<Map<String, Object>> data = ((List<Map<String, Object>>) cbData);
				if(data.isEmpty()) {
					return;
				}
				value = data.get(0).get("value");
			} else if (cbData instanceof Map) {
				value = ((Map<String, Object>)cbData).get("value");
			} else {
				return;
			}
			if(this.isSimpleProperty()) {
				view.getModel().setValue(this.propParams.getPropertyName(),value);
			} else {
				view.getModel().setValue(this.propParams.getPropertyName(),SerializationUtils.toJsonString(value));
			}

		}
	}

	@Override
	public void bindData(String key, IFormView view) {
		IDataModel model = view.getModel();
		// Unlike the base class, this checks the key as given. Non-simple values are written only
		// when the item data holds a non-null value under the property name. The value itself is
		// then read under key and serialized to JSON.
		if(model.getDataEntityType().getProperty(key) != null ) {
			if(this.isSimpleProperty()) {
				super.bindData(key, view);
			} else {
				if(this.entityItemData.get(this.propParams.getPropertyName())!= null) {
					model.setValue(key.toLowerCase(), SerializationUtils.toJsonString(this.entityItemData.get(key)));
				}
			}
		}
	}
	/**
	 * A property name that the element type does not declare gives null, so it counts as
	 * non-simple and is handled as JSON.
	 */
	private boolean isSimpleProperty() {
		IDataEntityProperty dt = this.elementType.getDataEntityType().getProperties().get(this.propParams.getPropertyName());
		return dt instanceof ISimpleProperty;
	}
	@Override
	public Object getValue(String ctlKey, IFormView view) {
		IDataModel model = view.getModel();
		if (model.getDataEntityType().getProperty(ctlKey.toLowerCase()) != null) {
			IDataEntityProperty dt = this.elementType.getDataEntityType().getProperties().get(this.propParams.getPropertyName());
			Object v =  model.getValue(ctlKey.toLowerCase());
			// Simple values are returned raw. A complex property whose value is a String is parsed
			// to a Map. A collection is parsed to a list of String when its item type is simple
			// and to a list of Map otherwise. Any other case returns null.
			if(dt instanceof ISimpleProperty) {
				return model.getValue(ctlKey.toLowerCase());
			} else if((dt instanceof IComplexProperty) && v instanceof String) {
				return SerializationUtils.fromJsonString((String)v, Map.class);
			} else if((dt instanceof ICollectionProperty) && v instanceof String) {
				ICollectionProperty cdt = (ICollectionProperty)dt;
				if(cdt.getItemType() instanceof ISimpleProperty) {
					return SerializationUtils.fromJsonStringToList((String)v, String.class);
				}
				return SerializationUtils.fromJsonStringToList((String)v, Map.class);
			}

		}
		return null;
	}
	/**
	 * A List in extenddata gives a list of lists, one nested list per map entry, in order. For
	 * example, [{type:item},{type:entityrootitem}] gives [[itemData], all item data]. A Map in
	 * extenddata gives one flat list.
	 */
	private Object buildValue() {
		Object extenddata = this.propParams.getEditor().get("extenddata");
		if(extenddata instanceof List) {
			List<Object> list = (List<Object>) extenddata;
			List<Object> context = new ArrayList<>();
			for(Object extitem :list ) {
				if(extitem instanceof Map) {
					String type = (String) ((Map<String,Object>)extitem).get("type");
					// A map entry without a "type" makes this switch throw a NullPointerException.
					// Unknown types add nothing.
					switch(type) {
					case "item":
						List<Object> it = new ArrayList<>();
						it.add(this.entityItemData);
						context.add(it);
						break;
					case "entitymeta":
					case "entityrootitem":
						context.add(this.allItemDatas.values());
						break;
					case "entityparentitem":
						// A blank ParentId adds an empty list. Otherwise the parent found in meta
						// must be an Entity, and each child is mapped by id through allItemDatas.
						// A child that is missing there adds null.
						if(StringUtils.isBlank(this.entityItemData.get("ParentId"))) {
							context.add(new ArrayList<>());
						} else {
							Entity<?, ?> pitem = (Entity<?, ?>) meta.getItemById(this.entityItemData.get("ParentId").toString()) ;
							List<Object> siblings = new ArrayList<>();
							for(EntityItem<?> cit :pitem.getItems() ) {
								siblings.add(this.allItemDatas.get(cit.getId()));
							}
							context.add(siblings);
						}
						break;

					// Form-level types always add an empty list.
					case "formrootitem":
					case "formmeta":
						context.add(new ArrayList<>());
						break;

					case "formparentitem":
						context.add(new ArrayList<>());
						break;
					}
				}
			}
			return context;
		} else if(extenddata instanceof Map){
			Map<String,Object> map = (Map<String, Object>) extenddata;
			String type = (String) map.get("type");
			List<Object> context = new ArrayList<>();
			// A blank type leaves the context as an empty list.
			if(StringUtils.isNotBlank(type)) {
				switch(type) {
					case "item":
						context.add(this.entityItemData);
						break;
					case "entitymeta":
					case "entityrootitem":
						context.addAll(this.allItemDatas.values());
						break;
					case "entityparentitem":
						if(StringUtils.isBlank(this.entityItemData.get("ParentId"))) {
							// Assigning a new empty list here gives the same result as leaving the
							// context unchanged.
							context = new ArrayList<>();
						} else {
							Entity<?, ?> pitem = (Entity<?, ?>) meta.getItemById(this.entityItemData.get("ParentId").toString()) ;
							for(EntityItem<?> cit :pitem.getItems() ) {
								context.add(this.allItemDatas.get(cit.getId()));
							}
						}
						break;

					case "formrootitem":
					case "formmeta":
						context = new ArrayList<>();
						break;

					case "formparentitem":
						context = new ArrayList<>();
						break;
					}
				}
			return context;
		}  else {
			return null;
		}
	}
}
