/*
 * Hosts a dynamically built form that edits the properties of one metadata element and returns the
 * edited item to the caller. The model type, element id, item data and entity metadata all arrive
 * as custom parameters of the show parameter. For each Property of the element type,
 * PropEditorFactory supplies an IPropEditor, which takes part at each stage. Editors build control
 * metadata in loadCustomControlMetas, add entity properties to a cloned entity type in
 * getEntityType, register controls before binding and bind the original values. They also react to
 * clicks, to listener registration and to closed callbacks. State shared between events is kept in
 * the page cache: whether binding is done, whether the user changed anything, the current item
 * JSON and the control-to-property map. On close, getEntityItem merges the editor values into the
 * item, and the result goes to the parent.
 */
package kd.bos.newdevportal.entity.designer;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.events.GetEntityTypeEventArgs;
import kd.bos.entity.datamodel.events.IDataModelChangeListener;
import kd.bos.entity.datamodel.events.IDataModelListener;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.container.FormRoot;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.LoadCustomControlMetasArgs;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.metadata.dao.MetadataSerializer;
import kd.bos.metadata.dao.converter.MetadataConverter;
import kd.bos.metadata.domainmodel.DomainModelBinder;
import kd.bos.metadata.domainmodel.ElementType;
import kd.bos.metadata.domainmodel.Property;
import kd.bos.metadata.domainmodel.define.DomainModelTypeFactory;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.newdevportal.entity.designer.propedit.IPropEditor;
import kd.bos.newdevportal.entity.designer.propedit.PropEditorFactory;

/**
 *     属性编辑器
 *     这个设计器设计为了与动态实体结合使用，因为它会操作元数据，所以在进入这里之后首先建立一个新的元数据内容，包括主实体和子实体
 *     然后使用编辑器更改之后，再将编辑后的实体项数据返回给调用方
 *     另外在这个类里做两件事情，就是在打开这个窗体之后，为了加载这个动态实体，要使用 loadCustomControlMetas事件
 *     建立 动态实体和卡片信息，然后需要注册 GetEntityTypeEvent，建立实体类型的元数据，然后再给卡片控件赋值
 *     完成这两项工作之后就可以使用其他的方法了。
 *
 */
public class EntityItemDesignerEdit extends AbstractFormPlugin implements ClickListener, 
       IDataModelListener, IDataModelChangeListener {
	/**
	 * Lazily built map of the entity metadata's serialized items, keyed by their "Id" and passed
	 * to each editor alongside the item being edited.
	 */
	private Map<String, Map<String, Object>> otherItems = null;
	private Map<String, Map<String, Object>> getOtherItemDatas(FormShowParameter show){
		if(otherItems != null) {
			return otherItems;
		}
		// Serialization uses the metadata's own model type, with the zh_CN locale and the inherit
		// flag turned on.
		MetadataSerializer ser = new MetadataSerializer(getEntityMeta(show).getModelType());
		DomainModelBinder binder = (DomainModelBinder)ser.getBinder();
		binder.setLCId("zh_CN");
		binder.setWriteInheritFlag(true);
		
		Map<String, Object> data = ser.serializeToMap(getEntityMeta(show));
		@SuppressWarnings("unchecked")
		List<Map<String, Object>> items = (List<Map<String, Object>>)data.get("Items");
		// The LinkedHashMap keeps the serialized order of items. A duplicate Id leaves only the
		// last item under that key.
		otherItems = new LinkedHashMap<>(items.size());
		for (Map<String, Object> item : items) {
			otherItems.put(item.get("Id").toString(), item);
		}
		return otherItems;
	}
	@Override
	public void registerListener(EventObject evt) {
		super.registerListener(evt);
		// One RegisterCtlListener event is sent to the editor of each property, so each editor can
		// attach its own control listeners.
		EntityPropEditorEvent event = new EntityPropEditorEvent(EntityPropEditorEventType.RegisterCtlListener, evt);
		FormShowParameter show = getView().getFormShowParameter();
		ElementType type = getElementType(getView().getFormShowParameter());
		for (Property prop : type.getProperties()) {
			// getEntityItem is passed here, not the original data, so editors see the user's edits
			// once the form has been bound and changed.
			IPropEditor editor = PropEditorFactory.getPropEditor(type, prop, getEntityItem(show), getEntityMeta(show), getOtherItemDatas(show));
			editor.fireEditorEvent(event, getView());
		}
		
	}
	
	@Override
	public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
		// Only closed callbacks with the action id "propertyedit" are sent to editors; all others
		// are ignored.
		if ("propertyedit".equals(closedCallBackEvent.getActionId())) {
			EntityPropEditorEvent event = new EntityPropEditorEvent(EntityPropEditorEventType.CloseCallBack, closedCallBackEvent);
			Object returnData = closedCallBackEvent.getReturnData();
			if(returnData == null) {
				return;
			}
			String propName = null;
			// A list result uses the "propertyName" of its first entry and a map result uses its
			// own. Any other type leaves propName null, and the blank check below returns.
			if(returnData instanceof List) {
				@SuppressWarnings("unchecked")
				List<Map<String, Object>> data = (List<Map<String, Object>>)returnData;
				if(data.isEmpty()) {
					return;
				}
				propName = data.get(0).get("propertyName").toString();
			}else if(returnData instanceof Map) {
				propName = ((Map<?, ?>)returnData).get("propertyName").toString();
			}
			
			if(StringUtils.isBlank(propName)) {
				return;
			}
			FormShowParameter show = getView().getFormShowParameter();
			ElementType type = getElementType(getView().getFormShowParameter());
			
			for (Property prop : type.getProperties()) {
				// Property names match ignoring case, and only the first match receives the event.
				if(StringUtils.equalsIgnoreCase(propName, prop.getPropertyName())) {
					IPropEditor editor = PropEditorFactory.getPropEditor(getElementType(show), prop, 
															getEntityItem(show), getEntityMeta(show),getOtherItemDatas(show));
					editor.fireEditorEvent(event, getView());
					
					//只能有一个值更新之后触发，所以如果找到了就可以直接返回了
					return;
				}
			}
		}
	}
	
	@Override
	public void click(EventObject evt) {
		//给所有的控件注册，点击编辑属性要找到控件，然后筛选判断，所以这个逻辑只会是一些按钮，因为有选择基础字段和弹出表单用的按钮
		//勾选框之类的是不会走这里的
		EntityPropEditorEvent event = new EntityPropEditorEvent(EntityPropEditorEventType.EditorClick, evt);
			
		// Only events whose source is a control are dispatched. The control key must equal a
		// property name, ignoring case, for any editor to be reached.
		if(evt.getSource() instanceof Control) {
			FormShowParameter show = getView().getFormShowParameter();
			ElementType type = getElementType(getView().getFormShowParameter());
			for (Property prop : type.getProperties()) {
				if(StringUtils.equalsIgnoreCase(prop.getPropertyName(), ((Control)evt.getSource()).getKey())) {
					IPropEditor editor = PropEditorFactory.getPropEditor(getElementType(show), prop, 
															getEntityItem(show), getEntityMeta(show), getOtherItemDatas(show));
					editor.fireEditorEvent(event, getView());
					//只要有了确切的值就可以截断了
					return;
				}
			}
		}
	}
	
	@Override
	public void afterCreateNewData(EventObject evt) {
		//为每个属性绑定原始数据，并记录控件标识与属性名的对应关系
		
		FormShowParameter show = getView().getFormShowParameter();
		ElementType elementType = getElementType(show);
		for (Property prop : elementType.getProperties()) {
			// Binding reads the original item data straight from the "data" parameter rather than
			// a merged item.
			IPropEditor editor = PropEditorFactory.getPropEditor(elementType, prop, getOriEntityItemData(show), getEntityMeta(show), getOtherItemDatas(show));
			editor.bindData(prop.getPropertyName(), getView());
			// Keys are lowercased property names, so callers of getPropNameByCtlKey must pass the
			// lowercase control key.
			ctlPropMapping.put(prop.getPropertyName().toLowerCase(), prop.getPropertyName());
		}
		// The map is also stored in the page cache, so getPropNameByCtlKey can refill it when the
		// field is empty.
		getPageCache().put("ctlPropMapping", SerializationUtils.toJsonString(ctlPropMapping));
	}
	
	/**
	 * Maps a lowercase control key to its property name. It is filled in afterCreateNewData, or
	 * lazily from the page cache.
	 */
	private Map<String, String> ctlPropMapping = new HashMap<>(16);
	
	String getPropNameByCtlKey(String ctlKey) {
		// An empty in-memory map is refilled from the JSON that afterCreateNewData cached.
		if(ctlPropMapping.isEmpty()) {
			String mappingJson = getPageCache().get("ctlPropMapping");
			ctlPropMapping.putAll(SerializationUtils.fromJsonString(mappingJson, Map.class));
		}
		return ctlPropMapping.get(ctlKey);
	}
	
	@Override
	public void afterBindData(EventObject evt) {//在页面缓存中存入一个标识，说明页面中加载完成了数据绑定
		// getEntityItem merges editor values only once this flag and "changed" are both "true".
		// The key is spelled "initialzed" in both places.
		getPageCache().put("initialzed", "true");
	}
	
	@Override
	public void beforeBindData(EventObject evt) {//每当有数据绑定的时候删除旧数据。
		// Dropping the cached item makes getEntityItem rebuild it or fall back to the original
		// data.
		getPageCache().remove("currentdata");
		
		FormRoot root = (FormRoot)getView().getRootControl();
		ElementType elementType = getElementType(getView().getFormShowParameter());
		FormShowParameter show = getView().getFormShowParameter();
		for (Property prop : elementType.getProperties()) {
			IPropEditor editor = PropEditorFactory.getPropEditor(getElementType(show), prop, 
					getOriEntityItemData(show), getEntityMeta(show), getOtherItemDatas(show));
			// Each editor registers its control under the form root before data is bound.
			editor.registerControl(prop.getPropertyName(), root, getView());
		}
	}
	
	@Override
	public void onGetControl(OnGetControlArgs args) {//用于将控件的实际控件返回给调用方
		ElementType elementType = getElementType(getView().getFormShowParameter());
		for (Property prop : elementType.getProperties()) {
			FormShowParameter show = getView().getFormShowParameter();
			// The requested key is compared, ignoring case, with the lowercased property name. The
			// first matching property's editor supplies the control; otherwise args is left
			// unchanged.
			if(StringUtils.equalsIgnoreCase(args.getKey(), prop.getPropertyName().toLowerCase())) {

				IPropEditor editor = PropEditorFactory.getPropEditor(getElementType(show), prop,
						getOriEntityItemData(show), getEntityMeta(show), getOtherItemDatas(show));
				args.setControl(editor.getControl(prop.getPropertyName(), getView()));
				return;
			}
			
		}
	}
	
	public void getEntityType(GetEntityTypeEventArgs e) {
		ElementType elementType = getElementType(getView().getFormShowParameter());
		MainEntityType oldMainType = e.getOriginalEntityType();//获取主实体类型。
        MainEntityType newMainType = null;
        try {
            // The original type is cloned, and the copy becomes the new entity type that editors
            // extend. A clone failure is rethrown as a KDException with the code
            // "DynamicCreateCardEntry".
            newMainType = (MainEntityType)oldMainType.clone();
        } catch (CloneNotSupportedException exp) {
            throw new KDException(exp, new ErrorCode("DynamicCreateCardEntry", exp.getMessage()), new Object[0]);
        }
        e.setNewEntityType(newMainType);//设置新的主实体类型
        
        FormShowParameter show = getView().getFormShowParameter();
		//这个地方要处理每个字段的逻辑
		for (Property prop : elementType.getProperties()) {
			
			IPropEditor editor = PropEditorFactory.getPropEditor(getElementType(show), prop, 
					getOriEntityItemData(show), getEntityMeta(show), getOtherItemDatas(show));
			// Each editor adds the entity property that backs its field to the cloned type.
			editor.registerEntityProp(prop.getPropertyName(), newMainType);
		}
	}
	
	/**
	 * The current edited item, which getEntityItem rebuilds or reloads from the page cache.
	 */
	private Map<String, Object> curreentItem = null;
	/**
	 * Parsed once from the "entityMetadata" parameter and then reused.
	 */
	private EntityMetadata entityMeta = null;
	
	private EntityMetadata getEntityMeta(FormShowParameter show) {
		if(entityMeta != null) {
			return entityMeta;
		}
		String entityMetaJson = (String)show.getCustomParam("entityMetadata");
		String modelType = (String)show.getCustomParam("modelType");
		
		MetadataSerializer ser = new MetadataSerializer(modelType);
		DomainModelBinder binder = (DomainModelBinder)ser.getBinder();
		binder.setLCId("zh_CN");
		binder.setWriteInheritFlag(true);
		
		MetadataConverter converter =  new EntityMetaConverter();
		// The JSON parameter is read into a map, and EntityMetaConverter turns it into
		// EntityMetadata.
		entityMeta = (EntityMetadata) converter.convertTo(SerializationUtils.fromJsonString(entityMetaJson, Map.class));
		
		return entityMeta;
	}
	
	private Map<String, Object> getEntityItem(FormShowParameter show){
		if(getView() != null && 
				"true".equals(getPageCache().get("initialzed")) && 
				"true".equals(getPageCache().get("changed")) ) {//说明已经绑定完成了 getPageCache().put("initialzed", "true");在这个模块；用户改变了页面中的任意值都会触发changed记录。
			//发生了变化
			
			ElementType elementType = getElementType(getView().getFormShowParameter());
			

			// Starts from a fresh copy of the original item and overlays each editor's value,
			// while a blank value leaves the original in place. For example, an original name
			// "Text1" with an editor value "Text2" gives "Text2", but a null editor value keeps
			// "Text1".
			curreentItem = getOriEntityItemData(show);
			for (Property prop : elementType.getProperties()) {
				IPropEditor editor = PropEditorFactory.getPropEditor(elementType, prop, curreentItem, getEntityMeta(show), getOtherItemDatas(show));
				Object value = editor.getValue(prop.getPropertyName(), getView());
				if(StringUtils.isNotBlank(value)) {
					curreentItem.put(prop.getPropertyName(), value);
				}
			}
			// The merged item is cached as JSON. While "changed" stays "true", this rebuild runs
			// on every call.
			getPageCache().put("currentdata", SerializationUtils.toJsonString(curreentItem));
		}
		if(getPageCache() != null && StringUtils.isNotBlank(getPageCache().get("currentdata"))) {
			// Cached JSON, when present, takes precedence, so the map returned is a freshly parsed
			// copy.
			curreentItem = SerializationUtils.fromJsonString(getPageCache().get("currentdata"), Map.class);
		}
		if(curreentItem != null) {
			return curreentItem;
		}
		// With no edits and no cached item, the original data is returned and also kept in the
		// field.
		curreentItem = getOriEntityItemData(show);
		return curreentItem;
	}
	
	private Map<String, Object> getOriEntityItemData(FormShowParameter show){
		//注意，这个数据是从 getView().getFormShowParameter().getCustomParam("data");的JSON重新反序列化得到的
		//所以已经是一个新创建的数据，而不是原先的类型实例。所以中间处理过程中的内存数据都保留在这个数据里。
		//返回的时候也直接返回这个数据就可以了。
		String modelType = (String)show.getCustomParam("modelType");
		String data = (String)show.getCustomParam("data");
		
		MetadataSerializer ser = new MetadataSerializer(modelType);
		DomainModelBinder binder = (DomainModelBinder)ser.getBinder();
		binder.setLCId("zh_CN");
		binder.setWriteInheritFlag(true);
		
		// Each call parses the "data" parameter again, so changes made to one returned map do not
		// carry into later calls.
		return SerializationUtils.fromJsonString(data, Map.class);
	}
	
	private ElementType getElementType(FormShowParameter show) {
		String modelType = (String)show.getCustomParam("modelType");
		String elementId = (String)show.getCustomParam("elementId");
		// The element type is resolved on every call from the "modelType" and "elementId"
		// parameters.
		return DomainModelTypeFactory.getDomainModelType(modelType, true).getElementType(elementId);
	}
	
	public void loadCustomControlMetas(LoadCustomControlMetasArgs e){
		FormShowParameter show = (FormShowParameter) e.getSource();
		ElementType type = getElementType(show);
		List<Map<String, Object>> items = new ArrayList<>(10);
		// All editor controls go into a single container entry with the id "flexpanelap".
		Map<String, Object> mapHead = new HashMap<>();
		mapHead.put("id", "flexpanelap");
		mapHead.put("items",items);
		e.getItems().add(mapHead);
		
		for (Property prop : type.getProperties()) {
			IPropEditor editor = PropEditorFactory.getPropEditor(getElementType(show), prop, getOriEntityItemData(show), getEntityMeta(show), getOtherItemDatas(show));
			Map<String, Object> ctlMeta = editor.createEditorMeta(prop.getPropertyName());
			// An editor that returns empty metadata adds no control.
			if(ctlMeta.isEmpty()) {
				continue;
			}
			items.add(ctlMeta);
		}
	}
	
	@Override
	public void propertyChanged(PropertyChangedArgs e) {//用户更改了页面中的任意值都会触发changed记录
		// Any change removes the cached item, so the next call to getEntityItem rebuilds it from
		// the editor values.
		getPageCache().remove("currentdata");
		getPageCache().put("changed", "true");
	}
	
	/**
	 * On close, the parent receives the item built by getEntityItem, which holds the merged edits
	 * once the form was bound and changed.
	 */
	@Override
	public void beforeClosed(BeforeClosedEvent e) {
		//直接将当前修改后的数据返回
		getView().returnDataToParent(getEntityItem(getView().getFormShowParameter()));
	}
}
