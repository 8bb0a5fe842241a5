/*
 * Combo property whose selected value is a base entity id that fixes the type of every
 * ItemClassProp naming it as typePropName. It holds the candidate types keyed by type name, the
 * ordered list of configured ids and a string map of base entities. When its value changes through
 * setFieldValue, dependent ItemClassProp values are cleared before the new value is stored. The
 * clearing reaches the same row, entry rows or sub-entry rows, depending on where each field sits.
 */
package kd.bos.entity.property;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.SubEntryType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.script.annotations.KSMethod;

/**
 * 物料类型设置的基础资料属性
 *
 */
public class ItemClassTypeProp extends ComboProp{
    private static final long serialVersionUID = -5329135896117414931L;

    /**
     * Candidate types keyed by DynamicObjectType.getName(); ItemClassProp reads it both by key and
     * by first entry.
     */
    private Map<String, DynamicObjectType> itemTypes = new HashMap<>();
    /**
     * Ordered configured ids, possibly null. The first id is the default type for ItemClassProp,
     * and the emptiness and existence checks use this list, not itemTypes.
     */
    private List<String> baseEntityIds;
    private Map<String, String> baseEntities = new HashMap<String,String>();
    
    
    public ItemClassTypeProp(){
        
    }

	public Map<String, String> getBaseEntities() {
		return baseEntities;
	}

	public void setBaseEntities(Map<String, String> baseEntities) {
		this.baseEntities = baseEntities;
	}

	@SimplePropertyAttribute
    public List<String> getBaseEntityIds() {
		return baseEntityIds;
	}
	
	public void setBaseEntityIds(List<String> v) {
		this.baseEntityIds = v;
	}

	public IDataEntityType getItemType(String entityId) {
        return itemTypes.get(entityId);
    }

    /**
     * Null types are ignored; a type whose name is already present replaces the earlier one.
     */
    public void setItemType(DynamicObjectType dt) {
        if (dt != null) {
            itemTypes.put(dt.getName(), dt);
        }
    }

    /**
     * Returns the field itself, so changes made by callers affect later lookups.
     */
    public Map<String, DynamicObjectType> getItemTypes() {
        return itemTypes;
    }
    
    @Override
    @KSMethod
    public boolean isEmptyItems() {
    	List<String> ids = this.getBaseEntityIds(); 
    	// Reports empty when the id list is null or has no entries, even if itemTypes is
    	// populated.
    	return ids == null || ids.isEmpty();
    }
    
    @Override
    @KSMethod
    public boolean isExistItem(String name) {
    	List<String> ids = this.getBaseEntityIds();
    	// Matching ignores case, so abc matches ABC; a null list matches nothing.
    	if(ids == null)
    		return false;
    	for(String id : ids) {
    		if(StringUtils.equalsIgnoreCase(name, id))
    			return true;
    	}
    	
    	return false;
    }
    
    @Override
    public void setFieldValue(IDataModel model, Object dataEntity, Object value){
        // The stored value is compared with String.valueOf of the new one, so setting the same id
        // again clears nothing.
        String oldValue = (String)getValueFast(dataEntity);
        if(!StringUtils.equals(oldValue, String.valueOf(value))){//值变更
            MainEntityType dt = model.getDataEntityType();
            // Every ItemClassProp in the main entity that names this property is cleared before
            // the new value is stored. This leaves no field holding a value typed by the old
            // entity.
            for(IDataEntityProperty prop : dt.getAllFields().values()){
                if(prop instanceof ItemClassProp
                    && ((ItemClassProp)prop).getTypePropName().equals(this.getName())){

                    clearItemClassPropValue(model, dataEntity, (ItemClassProp)prop);
                }
            }
        }

        super.setFieldValue(model, dataEntity, value);
    }

    private void clearItemClassPropValue(IDataModel model, Object dataEntity, ItemClassProp prop) {

        // Equal parent names mean both fields live on the same row, so only that row's value is
        // cleared.
        if(this.getParent().getName().equals(prop.getParent().getName())){
            prop.setFieldValue(model, dataEntity, null);
        }else if(this.getParent() instanceof MainEntityType){
            if(prop.getParent() instanceof SubEntryType){
                DynamicObjectCollection entryRows = model.getEntryEntity(prop.getParent().getParent().getName());
                for(DynamicObject entryRow : entryRows){
                    DynamicObjectCollection subEntryRows = entryRow.getDynamicObjectCollection(prop.getParent().getName());
                    for(DynamicObject subEntryRow : subEntryRows){
                        prop.setFieldValue(model, subEntryRow, null);
                    }
                }

            }else if(prop.getParent() instanceof EntryType){
                DynamicObjectCollection rows = model.getEntryEntity(prop.getParent().getName());
                for(DynamicObject row : rows){
                    prop.setFieldValue(model, row, null);
                }

            }
        }else if(this.getParent() instanceof EntryType
                && this.getParent().getProperties().containsKey(prop.getParent().getName())){
            DynamicObjectCollection subEntryRows = ((DynamicObject)dataEntity).getDynamicObjectCollection(prop.getParent().getName());
            for(DynamicObject subEntryRow : subEntryRows){
                prop.setFieldValue(model, subEntryRow, null);
            }
        }
    }
}
