/*
 * Describes an entity's properties and keeps two lazy caches over them: a case-insensitive index
 * of every property, including entry and sub-entry properties, and an ordered map of non-system
 * fields. addProperty updates whichever cache already exists, and cloning clears both so a copy
 * rebuilds them from its own property list. getSubEntityType clones the type and prunes the clone
 * down to requested property paths, the entries that contain them and their supporting properties,
 * then names it after that selection. beginInit and endInit bracket setup; endInit binds
 * multilingual fields to the locale collection.
 */
package kd.bos.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.ISupportInitialize;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.IModifyTimeProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicLocaleProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.dataentity.metadata.dynamicobject.ExtractOption;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.IFieldHandle;
import kd.bos.entity.property.MasterBasedataProp;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.entity.property.VarcharProp;
import kd.bos.script.annotations.KSMethod;

import org.apache.commons.collections4.map.CaseInsensitiveMap;

public abstract class EntityType extends DynamicObjectType implements ISupportInitialize {
	private static final long serialVersionUID = 1120196914636102277L;

	/**
	 * Set by beginInit and cleared by endInit; it only reports that setup is in progress and
	 * changes no lookups here.
	 */
	private transient boolean _isInitialize;

	//<propName, IDataEntityProperty>
	protected transient Map<String, IDataEntityProperty> propindexs;
	//fields缓存
	protected transient volatile Map<String, IDataEntityProperty> fields;
	//function规则数目
	private int ruleCount;
	public EntityType()
    {
    }

    public EntityType(String typeName)
    {
        super(typeName);
    }
    @SimplePropertyAttribute
    public int getRuleCount()
	{
		return ruleCount;
	}
	public void setRuleCount(int ruleCount)
	{
		this.ruleCount = ruleCount;
	}
	/**
     * 根据实体属性标识得到属性类型
     *
     * @param name - 实体属性标识, 如：Amount
     * @return
     */
	@KSMethod
    public IDataEntityProperty findProperty(String name)
    {
		// The index is built on first use without locking, so concurrent first calls may each
		// build a map; the last assignment wins.
		createPropIndexs();
        return propindexs.get(name);
    }

	/**
	 * 获取实体字段元数据集合
	 * @return  业务字段元数据集合
	 */
	@KSMethod
	public Map<String,IDataEntityProperty> getFields(){
		//获取实体字段缓存
		createFieldsDictionary();
		return fields;
	}

    /**
     * 记录修改时间的属性；没有时为null
     */
    public IModifyTimeProperty getModifyTimeProperty() {
        // Only top-level properties are scanned, and the first one implementing the interface is
        // returned.
        for (IDataEntityProperty prop : this.getProperties()) {
            if (prop instanceof IModifyTimeProperty) {
                return (IModifyTimeProperty) prop;
            }
        }
        return null;
    }

    @Override
    public void addProperty(DynamicProperty prop)
    {
        // Both caches are patched in place rather than discarded, so a property added after a
        // lookup is visible at once.
        super.addProperty(prop);
        // 在开启缓存状态下，再次调用需要重新创建索引
        if (propindexs != null) {
        	createPropIndex(this, prop, propindexs);
        }
        // 如果关联字段已创建，则需要重新刷新缓存字段
        if(fields != null){
            createFieldDictionary(prop, fields);
        }
    }

    public void createPropIndexs() {
    	if (propindexs == null) {
    		// Case-insensitive keys let findProperty("amount") and findProperty("Amount") resolve
    		// to the same property.
    		Map<String, IDataEntityProperty> tmpMap = new CaseInsensitiveMap(); 
    		createPropIndexs(this, tmpMap);
    		propindexs = tmpMap;
    	}
    }

    protected void createPropIndexs(IDataEntityType type, Map<String, IDataEntityProperty> map){
        // 添加实体，并递归添加实体下面的分录，分录下面的子分录
    	for (IDataEntityProperty prop : type.getProperties()) {
			createPropIndex(type, prop, map);
		}
    }
    
    private void createPropIndex(IDataEntityType type, IDataEntityProperty prop, Map<String, IDataEntityProperty> map){
        // 主键和分录的seq属性，加上类型名字做索引
        if (prop == type.getPrimaryKey() || (type instanceof EntryType && "seq".equals(prop.getName()))) {
            // Qualifying with the owning type name keeps entry keys and seq fields apart, e.g. an
            // entry type "Entry" adds "Entry.seq" instead of a bare "seq" that every entry would
            // overwrite.
            map.put(type.getName() + "." + prop.getName(), prop);
            // The key is found by its own name (id) too; an outer entity's key comes first.
            if (prop == type.getPrimaryKey())
                map.putIfAbsent(prop.getName(), prop);
        } else
            map.put(prop.getName(), prop);

        // 集合属性并且非 DynamicLocaleProperty 添加子属性
        if (prop instanceof ICollectionProperty && !(prop instanceof DynamicLocaleProperty))
        	createPropIndexs(((ICollectionProperty) prop).getItemType(), map);
    }
    
    /**
     * 创建字段元数据字典信息
     */
    private void createFieldsDictionary(){
        if (this.fields == null) {
            // Double-checked locking on the volatile field; the map is only published after it is
            // fully filled, so readers never see a partial map.
            synchronized (this) {
                if (this.fields == null) {
                    Map<String, IDataEntityProperty> tmpFields = new LinkedHashMap<>();
                    for (IDataEntityProperty prop : this.getProperties()) {
                        createFieldDictionary(prop, tmpFields);
                    }
                    this.fields = tmpFields;
                }
            }
        }
    }
    
    /**
     * 为创建元数据字典新增元数据
     * @param prop
     */
    private void createFieldDictionary(IDataEntityProperty prop, Map<String, IDataEntityProperty> map){
        // System fields are left out, so getFields returns business fields only, in property
        // order.
        if (prop instanceof IFieldHandle && !((IFieldHandle) prop).isSysField()) {
            map.put(prop.getName(), prop);
        }
    }

    protected DynamicSimpleProperty createLocaleTypePkProperty(){
        return new VarcharProp();
    }

    /**
     * 判断是否忽略实体代表的数据存储和查询
     */
    @Override
    @KSMethod
    public boolean isDbIgnore(){
        // An entity with a blank alias has no table behind it and is skipped for storage and
        // queries.
        return StringUtils.isBlank(this.getAlias());
    }

    protected DynamicSimpleProperty createLocaleTypeLocaleProperty(){
        return new VarcharProp();
    }

    /**
     * 获取子实体定义
     */
    @KSMethod
    public final EntityType getSubEntityType(Collection<String> properties){
        // A Set collapses duplicate names, and sorting makes the resulting extend name independent
        // of input order: {"b","a"} becomes Name[a,b].
        Set<String> setprops = getSubEntityTypeProperties(properties);
        List<String> props = Collections.list(Collections.enumeration(setprops));
        Collections.sort(props);
        return createSubEntityType(props);
    }

    protected Set<String> getSubEntityTypeProperties(Collection<String> properties) {
        Set<String> setprops = null;
        if (properties instanceof Set) {
            // A Set argument is used as given, not copied.
            setprops = (Set<String>) properties;
        }
        // List -> Set
        else {
            setprops = new HashSet<>(16);
            for (String prop : properties) {
                setprops.add(prop);
            }
        }
        return setprops;
    }
    
    protected EntityType createSubEntityType(List<String> props) {
        EntityType eType = null;
        try {
            // Pruning happens on a clone, so this type keeps all its properties; afterClone has
            // already cleared the clone's caches.
            eType = (EntityType) this.clone();
        }
        catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
        return eType.createSubEntityTypeInner(props);
    }

    EntityType createSubEntityTypeInner(List<String> props) {
        ExtractOption option = new ExtractOption();
        // Asks sub to keep the id property that backs each kept basedata field.
        option.setIncludeRefId(true);

        MasterBasedataProp masterProp = null;
        List<String> refMasterProps = new ArrayList<>();
        StringBuilder sb = new StringBuilder();
        sb.append('[');
        for (String prop : props) {
            String[] paths = prop.split("\\.");
            // The first segment is resolved through the full, case-insensitive index, so a bare
            // entry field name also finds the nested property.
            IDataEntityProperty p = this.findProperty(paths[0]);
            // 分录属性
            if (p instanceof EntryProp && paths.length > 1) {
                String path = "";
                //属性可能是组装好的属性名称，比如：MaterialEntry.Material，所以此处采取拼接的方式，而不是简单的substring截取的取值方式
                StringBuilder buf = new StringBuilder(paths[1]);
                for (int i = 2; i < paths.length; i++) {
                    buf.append('.').append(paths[i]);
                }
                path = buf.toString();
                // Exact lookup through the entry's own index first, then getProperty on the entry
                // type for names the index lacks.
                IDataEntityProperty findProp = ((EntryType) ((EntryProp) p).getItemType()).findProperty(path);
                if (findProp == null) {
                	findProp = ((EntryType) ((EntryProp) p).getItemType()).getProperty(path);
                }
                p = findProp;
            }
            if (p != null) {
                registerSubProp(option, p);
                // Applies only to a dotted path whose head names the master-data field itself;
                // "masterid.number" adds "number" to the fields read from the referenced master
                // data.
                if (p instanceof MasterBasedataProp && paths.length > 1 && paths[0].equalsIgnoreCase(p.getName())) {
                    masterProp = (MasterBasedataProp) p;

                    refMasterProps.add(prop.substring(p.getName().length() + 1));
                }
            }
            sb.append(prop).append(',');
        }
        
        // 处理副主业务主数据
        if (masterProp != null && !refMasterProps.isEmpty()) {
            // The collected sub-field names are joined with commas into one master RefPropType.
            // The resolved type then replaces the field's complex type, so it carries only those
            // fields.
            RefPropType refProp = new RefPropType(); // 创建主数据属性的RefProp
            refProp.setId(masterProp.getBaseEntityId());
            refProp.setMaster(true);
            refProp.setProps(StringUtils.join(refMasterProps.toArray(), ","));

            List<RefPropType> refPropTypes = new ArrayList<>();
            refPropTypes.add(refProp);
            RefEntityType refMasterType = (RefEntityType) RefEntityTypeCache.getRefTypes(refPropTypes, true)
                    .get(refProp.getId());
            // 将子集的RefEntityType设到主属性一样
            masterProp.setComplexType(refMasterType);
        }
        
        if (sb.length() > 1) {
            // Drops the trailing comma: "[a,b," becomes "[a,b]"; with no properties the result is
            // "[]".
            sb.deleteCharAt(sb.length() - 1);
        }
        sb.append(']');
        // 移除未被选中的属性
        this.sub(option);
        
        // The type name is prefixed, giving an extend name such as Bill[amount,entry.qty].
        this.setExtendName(sb.insert(0, this.getName()).toString());
        return this;
    }

    private void registerSubProp(ExtractOption option, IDataEntityProperty p) {
        if (p != null) {
        	//根节点直接注册后就返回
        	option.register(p.getParent().getName(), new String [] {p.getName()});
        	if(p.getParent() instanceof EntryType){
        		// For an entry field, the entry property that holds it is found by the entry
        		// type's name and registered in turn. This continues up to the root, so every
        		// enclosing collection survives pruning.
        		this.registerSubProp(option, this.findProperty(p.getParent().getName()));
        	}
        }
    }

    protected void sub(ExtractOption option) {
        // Selections are keyed by type name, so each recursive call on an entry type reads only
        // its own registrations.
        Set<String> selectedProperties = option.GetExtractedProperties(this.getName());
        if (selectedProperties == null) {
        	// With nothing selected, only the primary key and properties it pulls in are kept.
        	selectedProperties = new HashSet<String>(0);
        }
        List<IDataEntityProperty> newProperties = new ArrayList<>();
        boolean addLocale = false;
        for (IDataEntityProperty property : this.getProperties()) {
            String currentPropertyName = property.getName();
            // The primary key is always kept, whether selected or not.
            if (exists(selectedProperties, currentPropertyName) || property == this.getPrimaryKey()) {
                newProperties.add(property);
                // 分录子项属性，自底向上处理属性
                if (property instanceof DynamicCollectionProperty) {
                    DynamicCollectionProperty colp = (DynamicCollectionProperty) property;
                    if (colp.getItemType() instanceof EntityType) {
                        EntityType itemType = (EntityType) colp.getItemType();
                        // recursion
                        itemType.sub(option);
                    }
                }
                // 自动添加基础资料引用的_id属性
                else if (property instanceof BasedataProp && option.isIncludeRefId()) {
                    // Keeps the hidden id column beside each kept basedata field so its reference
                    // still resolves.
                    DynamicProperty refIdProp = this.getProperty(((BasedataProp) property).getRefIdPropName());
                    if (refIdProp != null) {
                        newProperties.add(refIdProp);
                    }
                }
                // 存在多语属性，则添加多语容器属性
                else if (!addLocale && property instanceof MuliLangTextProp && this.getLocaleProperty() != null) {
                    // The locale container is added once, however many multilingual fields are
                    // kept.
                    newProperties.add(this.getLocaleProperty());
                    addLocale = true;
                }
            }
        }

        // 代码去重处理
        if (Boolean.getBoolean("dynamicobjecttype.addprop.distinct")) {
            // When the JVM system property is true, later entries win per name; HashMap iteration
            // discards the original property order.
            Map<String, IDataEntityProperty> distinMap = new HashMap<>(newProperties.size());
            for (IDataEntityProperty p : newProperties) {
                distinMap.put(p.getName(), p);
            }
            this.resetProperties(new ArrayList<IDataEntityProperty>(distinMap.values()));
        } else {
            this.resetProperties(newProperties);
        }
        // Only the property index is cleared here; it is rebuilt on the next findProperty from the
        // pruned list.
        this.propindexs = null;
    }

    /**
     * 判断字符串集合中是否存在指定字符串
     *
     * @param array
     * @param str   待比较字符串
     * @return 判断结果
     */
    private static boolean exists(Set<String> array, String str) {
        // A null set counts as containing nothing.
        if (array != null) return array.contains(str);
        return false;
    }

    public void beginInit() {
		_isInitialize = true;
	}

	public boolean isInitialized() {
		return _isInitialize;
	}

	/**
	 * Synchronized so two threads finishing setup do not bind locale properties concurrently.
	 */
	public synchronized void endInit() {
		_isInitialize = false;
		this.fillMuliLangTextProp();
		// 当所有属性初始化完成，可以在这时候重新计算缓存的主键属性
		this.getPrimaryKey();
	}

    protected void fillMuliLangTextProp() {
		DynamicCollectionProperty prop = this.getLocaleProperty();
		if (prop == null) {
			return;
		}
		// Each locale sub-property is matched by name to a property of this type; only matches
		// that are MuliLangTextProp are bound to the locale collection.
		for (IDataEntityProperty p : prop.getItemType().getProperties()) {
			IDataEntityProperty mp = this.getProperty(p.getName());
			if (mp instanceof MuliLangTextProp) {
				((MuliLangTextProp) mp).setLocaleProperty(prop, (DynamicSimpleProperty) p);
			}
		}
	}
	
	@Override
	protected void afterClone() {
		super.afterClone();
		// Both caches may still hold the original's properties after cloning; clearing them makes
		// the clone index its own, possibly pruned, list.
		this.propindexs = null;
		this.fields = null;
	}
}
