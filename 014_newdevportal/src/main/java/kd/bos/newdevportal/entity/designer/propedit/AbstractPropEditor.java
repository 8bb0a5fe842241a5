/*
 * Base class for the entity designer's property editors. It holds the property being edited, the
 * entity metadata, the current item's data and the data of all items. createEditorMeta builds a
 * field and its layout control through the overridable creatField and createAp hooks and returns
 * the control's map. bindData and getValue move one value between the item data and the form model
 * under a lower-cased key. The other hooks are empty defaults for subclasses, and propParams must
 * be set through setEditotProp before createEditorMeta runs, because its name and description are
 * read there.
 */
package kd.bos.newdevportal.entity.designer.propedit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.utils.Uuid8;
import kd.bos.entity.EntityType;
import kd.bos.entity.Tips;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.metadata.domainmodel.ElementType;
import kd.bos.metadata.domainmodel.Property;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.control.FieldAp;
import kd.bos.newdevportal.entity.designer.EntityPropEditorEvent;

/**
 * 实体属性编辑器类型定义
 */
abstract class AbstractPropEditor implements IPropEditor{
	//实体属性内容
	protected Property propParams;
	//数据模型
	protected EntityMetadata meta;
	//所有的实体字段元数据
	protected Map<String, Map<String, Object>> allItemDatas ;
	//实体字段内容
	protected Map<String, Object> entityItemData;
	//实体类型
	protected ElementType elementType;


	public Map<String, Map<String, Object>> getAllItemDatas() {
		return allItemDatas;
	}

	public void setAllItemDatas(Map<String, Map<String, Object>> allItemDatas) {
		this.allItemDatas = allItemDatas;
	}
	
	public ElementType getElementType() {
		return elementType;
	}
	
	public void setElementType(ElementType elementType) {
		this.elementType = elementType;
	}

	protected void setEditotProp(Property prop) {
		this.propParams = prop;
	}

	protected void setEntityMata (EntityMetadata meta) {
		this.meta = meta;
	}

	protected void setItemData (Map<String, Object> item) {
		this.entityItemData = item;
	}

	protected void fillFieldProp(Field<?> field) {

	}

	/**
	 * Any non-null control gets a 22.3% width. A FieldAp also gets a text tip from the property's
	 * description with an empty title.
	 */
	protected void fillControlProp(ControlAp ap) {
		//默认宽度22.3%
		if(ap != null) {
			ap.setWidth(new LocaleString("22.3%"));
		}
		if(ap instanceof FieldAp) {
			FieldAp fap = (FieldAp) ap;
			Tips tips = new Tips("text",this.propParams.getDescription(),new LocaleString(),false,new ArrayList<>());
			fap.setCtlTips(tips);
		}
	}

	@Override
	public Map<String, Object> createEditorMeta(String ctlKey) {
		// Lower-casing once keeps the field key and the control key the same, so "Rules" becomes
		// "rules" for both.
		ctlKey = ctlKey.toLowerCase();
		Field<?> field = creatField();
		ControlAp fap = createAp();
		// If creatField returns null, the control is built without a field. Otherwise only a
		// FieldAp is linked to the field by its fresh id and set to fire update events.
		if(field != null) {
			field.setKey(ctlKey);
			field.setId(Uuid8.generateShortUuid());
			fillFieldProp(field);
			if(fap instanceof FieldAp) {
				((FieldAp)fap).setField(field);
				((FieldAp)fap).setFieldId(field.getId());
				((FieldAp)fap).setFireUpdEvt(true);
			}
		}

		// With the default createAp, no control exists, so the result is an empty immutable map
		// rather than null.
		if(fap == null) {
			return Collections.EMPTY_MAP;
		}

		// Locks the control in the new, edit and view states.
		fap.setLock("new,edit,view");
		fap.setKey(ctlKey);
		fap.setName(this.propParams.getName());
		fillControlProp(fap);
		return fap.createControl();
	}

	protected ControlAp createAp() {
		return null;
	}
	/**
	 *创建字段对象
	 * @return
	 */
	protected Field<?> creatField(){
		return null;
	}
	/**
	 * 获取属性对应的界面控件
	 * @param view
	 * @return
	 */
	public <T extends Control> T getControl(String ctlKey , IFormView view) {
		return null;
	}
	/**
	 * 实体属性注册 
	 * @param ctlKey
	 * @param type
	 */
	public void registerEntityProp(String ctlKey , EntityType type) {

	}
	/**
	 * 注册控件 
	 * @param ctlKey
	 * @param cas
	 */
	public void registerControl(String ctlKey, Container cas, IFormView view) {
	}

	/**
	 * 将实体字段的值绑定到界面模型
	 * @param key
	 * @param view
	 */
	public void bindData(String key, IFormView view) {
		IDataModel model = view.getModel();
		// The model is checked under the lower-cased key, but entityItemData is looked up with key
		// as given. A missing entry falls back to getDefaultValue, which is null here.
		if(model.getDataEntityType().getProperty(key.toLowerCase()) != null ) {
			if(!this.entityItemData.containsKey(key)) {
				model.setValue(key.toLowerCase(), getDefaultValue());
			} else {
				model.setValue(key.toLowerCase(), this.entityItemData.get(key));
			}
		}
	}
	protected Object getDefaultValue() {
		return null;
	}
	/**
	 * 规则定义
	 * @param view
	 */
	protected void fireActionRule(IFormView view) {
	}
	/**
	 * 规则定义
	 * @param view
	 */
	protected void fireHideRule(IFormView view) {
	}

	public void fireEditorEvent(EntityPropEditorEvent event,IFormView view) {
	}
	/**
	 * Returns the model value under the lower-cased key, or null when the model's entity type has
	 * no such property.
	 */
	public Object getValue(String ctlKey, IFormView view) {
		IDataModel model = view.getModel();
		if (model.getDataEntityType().getProperty(ctlKey.toLowerCase()) != null) {
			IDataEntityProperty dt = this.elementType.getDataEntityType().getProperties().get(this.propParams.getPropertyName());
			return model.getValue(ctlKey.toLowerCase());
		}
		return null;
	}
}
