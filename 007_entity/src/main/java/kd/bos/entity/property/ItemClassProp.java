/*
 * Models a basedata field whose referenced entity type is not fixed but is chosen by the value of
 * a companion ItemClassTypeProp named by typePropName. getComplexType() resolves a default type
 * from the companion's configured ids. getComplexType(Object) walks from the given row up to the
 * row holding the companion value and uses that value as a key into the companion's type map.
 * Filtering reads the companion's current model value, and filter and analysis fields are
 * relabelled as number or name. The field reports itself as ignored by the database layer.
 */
package kd.bos.entity.property;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.IComplexProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.SubEntryType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.filter.FilterField;
import kd.bos.entity.filter.FilterMetadata;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.entity.list.column.ItemClassColumnDesc;
import kd.bos.entity.qing.AnalysisField;
import kd.bos.script.annotations.KSMethod;

/**
 * 物料多态基础资料属性
 *
 */
public class ItemClassProp extends BasedataProp {
    private static final long serialVersionUID = -8649364989007790321L;
    
    /**
     * Key values written into filter fields by fixFilterField; NamePropName is also matched,
     * ignoring case, against the second segment of a refPropKey in createFilterField.
     */
    public static final String NumberPropName = "number";
    public static final String NamePropName = "name";
    
    /**
     * Resource bundle name passed to ResManager.loadKDString for the localized caption texts.
     */
    private static final String BOS_ENTITY_CORE = "bos-entity-core";//资源文件
    
    /**
     * Name of the companion ItemClassTypeProp whose value selects the concrete base entity type.
     */
    private String typePropName;

    /**
     * Sets the compare group and the default single and multiple compare type ids; fixFilterField
     * later reuses compareGroupID for text filter controls.
     */
    public ItemClassProp(){
        this.compareGroupID = "8";
        this.defaultCompareTypeId = "800";
        this.defaultMultiCompareTypeId = "800";
    }

    /**
     * 返回物料多态的物料类型设置属性
     */
    @SimplePropertyAttribute
    public String getTypePropName() {
        return typePropName;
    }

    /**
     * 设置物料多态的物料类型设置属性
     * @param typePropName - 物料多态的物料类型设置属性
     */
    public void setTypePropName(String typePropName) {
        this.typePropName = typePropName;
    }

    @Override
    public Class<?> getPropertyType() {
        return DynamicObject.class;
    }

    @Override
    @KSMethod
    @SimplePropertyAttribute
    public String getEditSearchProp(){
        // Edit-time search uses the same property as the inherited display property.
        return super.getDisplayProp();
    }

    @Override
    public IDataEntityType getComplexType() {
        // Sibling lookup comes first; the root-entity search below runs only when it finds nothing
        // and a root type exists.
        ItemClassTypeProp typeprop = (ItemClassTypeProp) this.getParent().getProperties().get(this.getTypePropName());
        MainEntityType rootEntityType = this.getRootEntityType();
        if (typeprop == null && rootEntityType != null)
            typeprop = (ItemClassTypeProp) rootEntityType.findProperty(this.getTypePropName());// 可能是父实体属性
        if (typeprop == null) {
            return null;		// 不需要往上层抛异常
        }
        // With no registered item types there is nothing to pick, so null is returned here too.
        if (typeprop.getItemTypes().size() == 0) {
            return null;
        }
        
        // The first configured id wins: ids [A, B] give itemTypes.get(A), which is null if A has
        // no registered type. Without ids, the first entry of the HashMap is used, and HashMap
        // iteration order is not specified.
        if(typeprop.getBaseEntityIds()!=null && !typeprop.getBaseEntityIds().isEmpty())
        	return (IDataEntityType)typeprop.getItemTypes().get(typeprop.getBaseEntityIds().get(0));
        else
        	return (IDataEntityType)typeprop.getItemTypes().entrySet().iterator().next().getValue();
    }
    
    @Override
    public IDataEntityType getComplexType(Object dataEntity) {
        ItemClassTypeProp typeprop = (ItemClassTypeProp) this.getParent().getProperties().get(this.getTypePropName());
        MainEntityType rootEntityType = this.getRootEntityType();
        if (typeprop == null && rootEntityType != null)
            typeprop = (ItemClassTypeProp) rootEntityType.findProperty(this.getTypePropName());// 可能是父实体属性
        if (typeprop == null) {
            return null;		// 不需要往上层抛异常
        }

        // Picks the row that holds the companion value. A shared parent means the row itself, and
        // a sub-entry field with the companion on an entry goes up one level. A sub-entry field
        // with the companion elsewhere goes up two levels, and any other case goes up one.
        Object dataObj = null;
        if (typeprop.getParent() == this.getParent()) {
            dataObj = dataEntity;
        } else if (this.getParent() instanceof SubEntryType && typeprop.getParent() instanceof EntryType) {
            dataObj = ((DynamicObject) dataEntity).getParent();
        } else if (this.getParent() instanceof SubEntryType) {
            dataObj = ((DynamicObject) ((DynamicObject) dataEntity).getParent()).getParent();
        } else {
            dataObj = ((DynamicObject) dataEntity).getParent();
        }

        // The companion value is a base entity id used as the key into its type map; an id with no
        // registered type yields null.
        String baseEntityId = (String)typeprop.getValue(dataObj);
        return typeprop.getItemType(baseEntityId);
    }
    
    @Override
    public DynamicObjectType getDynamicComplexPropertyType() {   	 	
        // Casts the default type from getComplexType(), so it is null whenever no companion or
        // item type is found.
        return (DynamicObjectType)getComplexType();
    }
    
    /**
     * 返回物料属性的过滤
     * @param model - 数据模型
     */
    @Override
    public FilterCondition getFilterCondition(IDataModel model) {
    	// Here the id comes from the model's current companion value. The filter metadata is
    	// fetched under the field name plus that id, e.g. field item with value T gives item.T.
    	String baseEntityId = getBaseEntityId(model);
    	String filterKey = getName() + "." + baseEntityId;
        return EntityMetadataCache.getBaseDataFieldFilterMeta(model.getDataEntityType().getName(), filterKey);
    }
    
    @Override
    public String getBaseEntityId() {
        // Without a resolvable root main entity there is no companion to read, so null is
        // returned.
        MainEntityType rootEntityType = this.getRootEntityType();
        if (rootEntityType == null)
            return null;

        // Only the root entity is searched here, unlike getComplexType, which tries siblings
        // first.
        ItemClassTypeProp itemClassTypeProp = (ItemClassTypeProp) rootEntityType.findProperty(this.typePropName);

        // Same precedence as getComplexType: first configured id, else the first map entry; with
        // no item types the inherited id is used.
        if (!itemClassTypeProp.getItemTypes().isEmpty()) {
        	if(itemClassTypeProp.getBaseEntityIds() != null && !itemClassTypeProp.getBaseEntityIds().isEmpty())
        		 return itemClassTypeProp.getItemTypes().get(itemClassTypeProp.getBaseEntityIds().get(0)).getName();
        	else
        		return itemClassTypeProp.getItemTypes().values().iterator().next().getName();
        }

        return super.getBaseEntityId();
    }

    @Override
    public String getBaseEntityId(IDataModel model){
        //物料属性的基础实体ID取自物料类型设置属性的当前值
        return (String)model.getValue(this.typePropName);
    }
    
	@Override
	public boolean isDbIgnore() {
		return true;
	}


	/**
	 * Maps the parent kind to the main entity. A header parent is the root itself, a sub-entry
	 * reaches it through two more parents and an entry through one; any other parent gives null.
	 */
	private MainEntityType getRootEntityType() {
        if (this.getParent() instanceof MainEntityType) {
            return (MainEntityType) this.getParent();
        } else if (this.getParent() instanceof SubEntryType) {
            return (MainEntityType) this.getParent().getParent().getParent();
        } else if (this.getParent() instanceof EntryType) {
            return (MainEntityType) this.getParent().getParent();
        }
        return null;
	}

	@Override
	public AbstractColumnDesc getListColumnDesc(ListField col) {
		// List columns are rendered by ItemClassColumnDesc, built from the column key, this
		// property and the column's field property.
		return new ItemClassColumnDesc(col.getKey(), this, col.getFieldProp());
	}

	@Override
	public String getClientType(String refPropKey) {
		// The client type is text for every reference key.
		return "text";
	}

    @Override
    public FilterField createFilterField(MainEntityType mainType, String refPropKey){
    	String refEntityId = null;
        IDataEntityProperty refProp1 = null;
        IDataEntityProperty refProp2 = null;

        // The key's second dot segment picks the referenced property. item.name in any case gives
        // the name property, while item.number or any other segment gives the number property. A
        // key without a dot leaves both references and the entity id null.
        String[] keys = refPropKey.split("\\.");
        if (keys.length > 1) {
        	// The default type from getComplexType supplies the entity id and properties, not the
        	// type selected in any row.
        	BasedataEntityType bdType1 = (BasedataEntityType)getComplexType();
        	refEntityId = bdType1.getName();
        	if (StringUtils.equalsIgnoreCase(NamePropName, keys[1])) {			
        		refProp1 = bdType1.findProperty(bdType1.getNameProperty());
        	}else {
        		refProp1 = bdType1.findProperty(bdType1.getNumberProperty());	// 默认为number属性
        	}
        }	

        FilterField filterField = new FilterField(mainType,this, refProp1, refProp2,refEntityId);
        fixFilterField(filterField);

        return filterField;
    }

    @Override
    public List<FilterField> createFilterFields(MainEntityType mainType) {
        // Fields built by the parent class are adjusted in place, and the same list is returned.
        List<FilterField> filterFields = super.createFilterFields(mainType);
        for (FilterField filterField : filterFields) {
            fixFilterField(filterField);
        }

        return filterFields;
    }

    private void fixFilterField(FilterField filterField) {
    	BasedataEntityType bdType = (BasedataEntityType)getComplexType();
        // A field pointing at the number property gets the display name plus a localized number
        // suffix as caption, and key number. A name field likewise gets the name suffix and key
        // name; other fields keep caption and key.
        if (StringUtils.equals(filterField.getRefPropKey1(), bdType.getNumberProperty())) {
            filterField.setCaption(new LocaleString(this.getDisplayName().toString() + ResManager.loadKDString(".编码", "ItemClassProp_0", BOS_ENTITY_CORE)));
            filterField.setRefPropKey(NumberPropName);
        } else if (StringUtils.equals(filterField.getRefPropKey1(), bdType.getNameProperty())) {
            filterField.setCaption(new LocaleString(this.getDisplayName().toString() + ResManager.loadKDString(".名称", "ItemClassProp_1", BOS_ENTITY_CORE)));
            filterField.setRefPropKey(NamePropName);
        }
        
        // Text controls get compare group 8 and its compare types; String.join over a single value
        // returns compareGroupID unchanged.
        String type = filterField.getFilterControlType();
        if ("text".equals(type) && StringUtils.isNotEmpty(type)){
            filterField.setCompareGroupID("8");
            filterField.setCompareTypes(FilterMetadata.get().getCompareTypes(String.join(",", this.compareGroupID)));
        }
    }

    @Override
 	public List<AnalysisField> createAnalysisFields(MainEntityType mainType){
         // Unlike filter fields, analysis fields are filtered: only those referencing the number
         // or name property are copied into a new list.
         List<AnalysisField> analysisFields = super.createAnalysisFields(mainType);
         List<AnalysisField> newAnalysisFields = new ArrayList<AnalysisField>();
         for (AnalysisField analysisField : analysisFields) {
             fixAnalysisFields(newAnalysisFields, analysisField);
         }

         return newAnalysisFields;
     }

    private void fixAnalysisFields(List<AnalysisField> newAnalysisFields, AnalysisField analysisField) {
    	BasedataEntityType bdType = (BasedataEntityType)getComplexType();
        // Matching fields get localized number or name labels; fields matching neither are not
        // added and so are dropped.
        if (StringUtils.equals(analysisField.getRefProp1().getName(), bdType.getNumberProperty())) {
            analysisField.setRefDisplayName1(ResManager.loadKDString("编码", "ItemClassProp_2", BOS_ENTITY_CORE));
            newAnalysisFields.add(analysisField);
        } else if (StringUtils.equals(analysisField.getRefProp1().getName(), bdType.getNameProperty())) {
            analysisField.setRefDisplayName1(ResManager.loadKDString("名称", "ItemClassProp_3", BOS_ENTITY_CORE));
            newAnalysisFields.add(analysisField);
        }
    }

    /**
     * Returns a fresh empty map, so callers get no walker entries for this property.
     */
    public Map<Tuple<IComplexProperty, IDataEntityType>, List<Object>> getDataEntityWalkerItems(List<Object> dataEntities) {
        return new HashMap<>(1);
    }
}
