/*
 * Describes a multi-select reference field whose value on a data entity is a collection of rows,
 * where each row stores a referenced record under "fbasedataid" and that record's key under
 * "fbasedataid_id". Its getters and setters expose the field's design-time settings, and the
 * display, key and reference item properties are looked up lazily from the item type and cached
 * until a clone resets them. setFieldValue turns each accepted input shape into a key-to-record
 * map, rebuilds the row collection from it and fires the change event. applyDefaultValue,
 * setFieldValueForWebApi, the validators, the filter-field builder and the tree-node builder all
 * read or write the value through that same row layout.
 */
package kd.bos.entity.property;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.ComplexPropertyAttribute;
import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.IComplexProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.CompareTypeConfig;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.IDefValueProvider;
import kd.bos.entity.filter.CompareType;
import kd.bos.entity.filter.FilterField;
import kd.bos.entity.filter.FilterMetadata;
import kd.bos.entity.qing.AnalysisField;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.IValidatorHanlder;
import kd.bos.entity.validate.IValueComparator;
import kd.bos.entity.validate.RequiredValidator;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.license.api.ILicenseService;
import kd.bos.org.api.IOrgService;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.bos.service.ServiceFactory;

/**
 * 基础资料属性，对应的实体类是kd.bos.entity.property.MulBasedataProp
 */
@KSObject
public class MulBasedataProp extends DynamicCollectionProperty implements IValidatorHanlder, IBasedataField, ICompareTypeConfig {

    private static final long serialVersionUID = 4311373976765993980L;
    /**
     * Name of the item property that holds the referenced record in each row; getRefBaseProp,
     * getDisplayValue, getRefBasedataPkValues and setFieldValue all read or write it.
     */
    public static final String KEY_BASEDATAID = "fbasedataid";
    /**
     * Companion item property that holds the referenced record's key; setFieldValue fills it from
     * the map key, and getRefIdProp and getDbType resolve through it.
     */
    public static final String KEY_BASEDATAID_ID = KEY_BASEDATAID + "_id";


    private String displayProp;
    private String editSearchProp;
    private String lookupProp;

    /**
     * Lazily resolved caches filled on first use by getDispProp, getRefIdProp and getRefBaseProp;
     * afterClone sets them back to null.
     */
    private IDataEntityProperty dispProp;
    private IDataEntityProperty refIdProp;
    private IComplexProperty refBaseProp;
    private String baseEntityName;
    private String tableName;
    private String orgFunc;
    private String orgProp;
    private boolean mustInput;
    private int features;
    private boolean groupControl;

    /**
     * compareGroupID is the key that getCompareTypes passes to FilterMetadata, so changing it
     * changes the compare types offered for this field.
     */
    protected String compareGroupID = "14";
    protected String defaultCompareTypeId = "17";
    protected String defaultMultiCompareTypeId = "17";
    /**
     * Marked transient, so it is not carried through Java serialization of the property.
     */
    private transient CompareTypeConfig compareTypeConfig;

    @Override
    @ComplexPropertyAttribute
    public CompareTypeConfig getCompareTypeConfig() {
        return this.compareTypeConfig;
    }

    @Override
    public void setCompareTypeConfig(CompareTypeConfig compareTypeConfig) {
        this.compareTypeConfig = compareTypeConfig;
    }

    @Override
    public boolean isAnalysisField() {
        return false;
    }

    @KSMethod
    @SimplePropertyAttribute(name = "MustInput")
    public boolean isMustInput() {
        return mustInput;
    }

    public void setMustInput(boolean mustInput) {
        this.mustInput = mustInput;
    }

    @KSMethod
    @SimplePropertyAttribute(name = "GroupControl")
    public boolean isGroupControl() {
        return this.groupControl;
    }

    @Override
    public void setGroupControl(boolean groupControl) {
        this.groupControl = groupControl;
    }

    /**
     * 取字段特征值
     *
     * @return int
     */
    @Override
    @KSMethod
    @SimplePropertyAttribute
    public int getFeatures() {
        return features;
    }

    @Override
    public void setFeatures(int features) {
        this.features = features;
    }

    /**
     * 系统字段不可被引入实体，并保证在首位
     */
    @Override
    @KSMethod
    public boolean isSysField() {
        return false;
    }

    @Override
    public String getCompareGroupID() {
        return this.compareGroupID;
    }

    @Override
    public void setCompareGroupID(String compareGroupID) {
        this.compareGroupID = compareGroupID;
    }

    @Override
    public String getDefaultCompareTypeId() {
        return this.defaultCompareTypeId;
    }

    @Override
    public void setDefaultCompareTypeId(String defaultCompareTypeId) {
        this.defaultCompareTypeId = defaultCompareTypeId;
    }

    @Override
    public String getDefaultMultiCompareTypeId() {
        return this.defaultMultiCompareTypeId;
    }

    @Override
    public void setDefaultMultiCompareTypeId(String defaultMultiCompareTypeId) {
        this.defaultMultiCompareTypeId = defaultMultiCompareTypeId;
    }

    @Override
    public List<CompareType> getCompareTypes() {
        // The lookup runs on every call with the current group id and nothing is cached, so a
        // later setCompareGroupID takes effect at once.
        return FilterMetadata.get().getCompareTypes(compareGroupID);
    }

    /**
     * 基础资料实体的ID
     *
     * @return
     */
    @Override
    @KSMethod
    @SimplePropertyAttribute
    public String getBaseEntityId() {
        return baseEntityName;
    }

    public void setBaseEntityId(String baseEntityName) {
        this.baseEntityName = baseEntityName;
    }

    /**
     * 用于显示的基础资料属性名称
     *
     * @return
     */
    @Override
    @KSMethod
    @SimplePropertyAttribute
    public String getDisplayProp() {
        return displayProp;
    }

    public void setDisplayProp(String displayProp) {
        this.displayProp = displayProp;
    }

    /**
     * 用于展示列表的属性名称
     * 一般来说基础资料的编辑搜索属性与引用字段是完全一致的
     * 部分属性需要根据实际情况修改查询列表展示列
     *
     * @return
     */
    @KSMethod
    @SimplePropertyAttribute
    public String getEditSearchProp() {
        // Returns editSearchProp, the value set through setEditSearchProp.
        return editSearchProp;
    }

    public void setEditSearchProp(String editSearchProp) {
        this.editSearchProp = editSearchProp;
    }

    /**
     * 基础数据值选择时的查询建议字段
     *
     * @return
     */
    @KSMethod
    @SimplePropertyAttribute
    public String getLookupProp() {
        return lookupProp;
    }

    public void setLookupProp(String lookupProp) {
        this.lookupProp = lookupProp;
    }

    /**
     * 基础资料实体中用于显示的属性
     *
     * @return
     */
    @Override
    @KSMethod
    public IDataEntityProperty getDispProp() {
        // The property is found by the displayProp name among the referenced entity's properties;
        // setDisplayProp does not clear this cache, so a name changed after the first call has no
        // effect here until afterClone runs.
        if (dispProp == null) {
            dispProp = getRefBaseProp().getComplexType().getProperties().get(displayProp);
        }
        return dispProp;
    }

    /**
     * 取当前属性对应的显示值
     *
     * @param basedataObj
     * @return
     */
    @KSMethod
    public String getDisplayValue(Object basedataObj) {
        // A null value gives null, while an empty collection gives an empty string because the
        // join has nothing to add.
        if (basedataObj == null) {
            return null;
        }

        List<String> disp = new ArrayList<String>();
        // The value must be a DynamicObjectCollection of rows; any other type fails with a
        // ClassCastException on this cast.
        DynamicObjectCollection coll = (DynamicObjectCollection) basedataObj;
        IDataEntityProperty disprop = this.getDispProp();
        Object val = null;
        // Null rows, rows with no referenced record and null display values are skipped, so rows
        // pointing to A (name "X"), to nothing and to B (name "Y") give "X,Y".
        for (DynamicObject dyn : coll) {
            if (dyn == null) {
                continue;
            }
            dyn = dyn.getDynamicObject(MulBasedataProp.KEY_BASEDATAID);
            if (dyn == null) {
                continue;
            }
            val = disprop.getValue(dyn);
            if (val != null) {
                disp.add(val.toString());
            }
        }

        return String.join(",", disp);
    }

    /**
     * 基础资料在对应实体中的引用ID属性
     *
     * @return
     */
    @KSMethod
    public IDataEntityProperty getRefIdProp() {
        if (refIdProp == null) {
            // Resolved from the row item type, not from the referenced entity, because the key
            // column belongs to each row.
            refIdProp = getItemType().getProperties().get(KEY_BASEDATAID_ID);
        }
        return refIdProp;
    }

    /**
     * 基础资料在对应实体中的引用属性
     *
     * @return
     */
    @KSMethod
    public IComplexProperty getRefBaseProp() {
        if (refBaseProp == null) {
            // The reference item property must be complex; getComplexType, getDispProp and the
            // filter and tree builders all reach the referenced entity through it.
            refBaseProp = (IComplexProperty) getItemType().getProperties().get(KEY_BASEDATAID);
        }
        return refBaseProp;
    }

    @SimplePropertyAttribute
    public String getTableNameProp() {
        return tableName;
    }

    public void setTableNameProp(String tName) {
        this.tableName = tName;
    }

    /**
     * Defaults to true, which matches the DefaultValueAttribute on isShowUsed.
     */
    private boolean showUsed = true;

    /**
     * 是否进行使用数据校验
     *
     * @return
     */
    @Override
    @SimplePropertyAttribute(name = "ShowUsed")
    @DefaultValueAttribute("true")
    public boolean isShowUsed() {
        return showUsed;
    }

    public void setShowUsed(boolean isShowUsed) {
        this.showUsed = isShowUsed;
    }

    @Override
    public Class<?> getPropertyType() {
        // Reports the row item type's class, because the field's value is made up of those rows
        // rather than a single referenced record.
        return this.getDynamicCollectionItemPropertyType().getClrType();//动态类型
    }

    @Override
    @KSMethod
    public IDataEntityType getComplexType() {
        return getRefBaseProp().getComplexType();
    }

    public MulBasedataProp() {
    }

    /**
     * The item type given here is what getItemType later returns, so it must contain the
     * "fbasedataid" and "fbasedataid_id" properties.
     */
    public MulBasedataProp(String name, DynamicObjectType dynamicItemPropertyType) {
        super(name, dynamicItemPropertyType);
    }

    /**
     * 设置值,支持object数组,DynamicObjectCollection，Map<Object, DynamicObject>
     */
    @Override
    @KSMethod
    public void setFieldValue(IDataModel model, Object dataEntity, Object value) {
        Map<Object, DynamicObject> refBase_DynObj = null;
        // Null or "" becomes an empty map, so the rebuild below clears every row from the field.
        if ((value == null) || (value instanceof String && ((String) value).isEmpty())) {
            refBase_DynObj = new HashMap<>();
        } else if (value instanceof Object[]) {
            DynamicObjectType dt = (DynamicObjectType) this.getRefBaseProp().getComplexType();
            Object[] ids = (Object[]) value;
            refBase_DynObj = model.loadReferenceDataBatch(dt, ids);
        } else if (value instanceof Map) {
            // A map is used as given, with its keys as referenced keys and its values as the
            // records to store.
            refBase_DynObj = (Map<Object, DynamicObject>) value;
        } else if (value instanceof DynamicObjectCollection) {
            refBase_DynObj = new HashMap<>();
            DynamicObjectCollection rows = (DynamicObjectCollection) value;
            //根据value的值判断传值方式
            BasedataProp bdProp = (BasedataProp) rows.getDynamicObjectType().getProperties().get(MulBasedataProp.KEY_BASEDATAID);
            if (bdProp != null && StringUtils.equals(this.getRefBaseProp().getComplexType().getName(), bdProp.getComplexType().getName())) {
                //以基础资料方式传值
                Object[] ids = new Object[rows.size()];
                int index = 0;
                DynamicObjectType dt = (DynamicObjectType) this.getRefBaseProp().getComplexType();
                // Only the keys of the referenced records are collected here, and the records are
                // reloaded through the model instead of being reused.
                for (DynamicObject row : rows) {
                    ids[index++] = ((DynamicObject) row.get(MulBasedataProp.KEY_BASEDATAID)).getPkValue();
                }
                refBase_DynObj = model.loadReferenceDataBatch(dt, ids);
            } else {
                //以集合属性方式传值
                for (DynamicObject obj : rows) {
                    refBase_DynObj.put(obj.getPkValue(), obj);
                }
            }
        } else {
            // Any other value type is rejected with an exception, before the current rows are
            // touched.
            throw new KDException(ResManager.loadKDString("传入的数据值类型必须为Object[]，DynamicObjectCollection或Map ", "MulBasedataProp_0", "bos-entity-core", new Object[0]));
        }

        DynamicObjectCollection objs = (DynamicObjectCollection) this.getValueFast(dataEntity);
        // The old rows are copied before clear, so that the change event receives the previous
        // content instead of the emptied collection.
        Object oldValue = objs.clone();
        objs.clear();
        // One new row is built for each map entry in the map's iteration order, with the record
        // going into "fbasedataid" and the entry key into "fbasedataid_id".
        for (Map.Entry<Object, DynamicObject> entry : refBase_DynObj.entrySet()) {
            DynamicObject bsdObj = entry.getValue();
            DynamicObject newObj = new DynamicObject(this.getDynamicCollectionItemPropertyType());
            newObj.set(MulBasedataProp.KEY_BASEDATAID, bsdObj);
            newObj.set(MulBasedataProp.KEY_BASEDATAID_ID, entry.getKey());
            objs.add(newObj);
        }
        // 触发 Changed 事件
        this.onPropertyChanged((DynamicObject) dataEntity, objs, oldValue);
    }


    public List<Object> getRefBasedataPkValues(Object obj) {
        // The field value is read through getValue; anything other than a row collection, null
        // included, ends in the exception below.
        Object mulbsd = this.getValue(obj);
        if (mulbsd instanceof DynamicObjectCollection) {
            DynamicObjectCollection mulbsdObjs = (DynamicObjectCollection) this.getValue(obj);
            return getRefBasedataPkValues(mulbsdObjs);
        }
        throw new KDException(ResManager.loadKDString("传入的数据包中无法取到多选基础资料的数据包,请确定传入的参数", "MulBasedataProp_1", "bos-entity-core", new Object[0]));
    }

    /**
     * Rows whose referenced record is null are skipped, so the list can be shorter than the row
     * count, for example two keys from three rows.
     */
    public List<Object> getRefBasedataPkValues(DynamicObjectCollection objs) {
        List<Object> refBsdPks = new ArrayList<>();
        for (DynamicObject obj : objs) {
            Object bsd = obj.get(MulBasedataProp.KEY_BASEDATAID);
            if (bsd != null) {
                refBsdPks.add(((DynamicObject) bsd).getPkValue());
            }
        }
        return refBsdPks;
    }

    /**
     * 应用默认值
     *
     * @param model
     * @param dataEntity
     * @param rowIndex
     */
    @Override
    @KSMethod
    public void applyDefaultValue(IDataModel model, DynamicObject dataEntity, int rowIndex) {

        // A context variable named after this field takes priority, and the default-value provider
        // is asked only when that variable is absent.
        Object value = model.getContextVariable(getName());
        if (value == null) {
            IDefValueProvider defValueProvider = (IDefValueProvider) model.getService(IDefValueProvider.class);
            if (defValueProvider != null) {
                value = defValueProvider.getDefValue(this);
            }
        }
        if (value != null) {
            // The value's string form is parsed as a JSON list of keys, so "[101,102]" becomes an
            // array of two keys that setFieldValue loads.
            List<Object> pkids = (List<Object>) SerializationUtils.fromJsonString(value.toString(), List.class);
            setFieldValue(model, dataEntity, pkids.toArray());
        }

        ILicenseService service = ServiceFactory.getService(ILicenseService.class);
        // This applies only when the license service reports mode type 1 and the field references
        // "bos_org"; in that case, if no default was found, the root organization's key is set as
        // the only value.
        if (1 == service.getModeType() && "bos_org".equals(getBaseEntityId())) {
            // 默认组织处理
            if (value == null || "0".equals(value.toString())) {
                IOrgService orgService = ServiceFactory.getService(IOrgService.class);
                this.setFieldValue(model, dataEntity, new Object[]{orgService.getRootOrgId()});
            }
        }

    }

    /**
     * 取组织属性名称
     *
     * @return
     */
    @Override
    @KSMethod
    @SimplePropertyAttribute
    public String getOrgProp() {
        return orgProp;
    }

    public void setOrgProp(String orgProp) {
        this.orgProp = orgProp;
    }

    /**
     * 取组织过滤函数名称
     *
     * @return
     */
    @KSMethod
    @SimplePropertyAttribute
    public String getOrgFunc() {
        return orgFunc;
    }

    public void setOrgFunc(String orgFunc) {
        this.orgFunc = orgFunc;
    }

    @Override
    public DynamicProperty getCompareProp() {
        return this;
    }

    @Override
    public IValueComparator getValueComparator() {
        // The field counts as empty when its value is null or a row collection with no rows, and
        // RequiredValidator uses this test.
        return o -> {
            if (o instanceof DynamicObjectCollection) {
                return (o == null || ((DynamicObjectCollection) o).isEmpty());
            }
            return o == null;
        };
    }

    @Override
    public List<AbstractValidator> getValidators() {
        List<AbstractValidator> defaultValidators = new ArrayList<>();
        // The required check is added only when mustInput is set; otherwise the list comes back
        // empty.
        if (this.mustInput) {
            RequiredValidator requiredValidator = new RequiredValidator(getCompareProp(), getName(), getDisplayName().toString(), getValueComparator());
            defaultValidators.add(requiredValidator);
        }
        return defaultValidators;
    }

    /**
     * 多选基础资料webapi引入
     * @param model 模型
     * @param dataEntity 数据实体
     * @param value 值
     * @param checkImportable 判断是否可导入
     */
    @Override
    public void setFieldValueForWebApi(IDataModel model, Object dataEntity, Object value, boolean checkImportable) {

        // The field's display name is used in the error if it is not blank, and its name
        // otherwise.
        if (checkImportable && !isImportable()) {
            LocaleString dispName = getDisplayName();
            throw new KDBizException(((StringUtils.isNotBlank(dispName) ? dispName.toString() : getName()) + "不允许引入"));
        }

        // Null is passed through to the model, a String is resolved as a number by
        // setItemValueByNumber, and a List is handed over as an array of keys; any other type
        // leaves the field unchanged.
        if (value == null) {
            model.setValue(this, (DynamicObject) dataEntity, value);
        } else if (value instanceof String) {
            model.setItemValueByNumber(this, (DynamicObject) dataEntity, value.toString());
        } else if (value instanceof List) {
            List<Object> ids = (List<Object>) value;
            model.setValue(this, (DynamicObject) dataEntity, ids.toArray());
        }
    }

    @Override
    protected void afterClone() {
        // Clears the lazy caches so that the copy resolves its display, key and reference
        // properties again on first use instead of sharing the source's cached objects.
        super.afterClone();
        this.dispProp = null;
        this.refBaseProp = null;
        this.refIdProp = null;
    }

    @Override
    public List<Map<String, Object>> createEntityTreeNodes(EntityTreeNode parentEntityTreeNode) {
        return createEntityTreeNodes(parentEntityTreeNode, true);
    }

    @Override
    public List<Map<String, Object>> createEntityTreeNodes(EntityTreeNode parentEntityTreeNode, boolean isAllNode) {
        List<Map<String, Object>> cols = new ArrayList<Map<String, Object>>();
        // The referenced entity must be a MainEntityType for this cast to succeed.
        MainEntityType bdType = (MainEntityType) getRefBaseProp().getComplexType();

        // Nothing is built when there is no referenced type, or when isAllNode is false and the
        // alias is blank; for example, false with alias "" returns an empty list.
        if (bdType == null || !(isAllNode || !StringUtils.isBlank(getAlias()))) {
            return cols;
        }

        Map<String, IDataEntityProperty> fields = bdType.getAllFields();
        EntityTreeNode entityTreeNode = new EntityTreeNode(this.getName(), this.getDisplayName().toString(), parentEntityTreeNode.getKey(), parentEntityTreeNode.getName());

        // Only referenced fields that implement IFieldHandle add nodes, each under a parent node
        // marked MulBaseData and carrying this field's base entity id.
        for (IDataEntityProperty refProp : fields.values()) {
            if (refProp instanceof IFieldHandle) {
                EntityTreeNode refEntityTreeNode = new EntityTreeNode(this.getName(), this.getDisplayName().toString(), entityTreeNode.getTreeNodeKey(), entityTreeNode.getTreeNodeName(), parentEntityTreeNode.isEntry(), true, BasedataTypeEnum.MulBaseData, this.getBaseEntityId());
                cols.addAll(((IFieldHandle) refProp).createEntityTreeNodes(refEntityTreeNode, isAllNode));
            }
        }
        return cols;
    }

    @Override
    public FilterField createFilterField(MainEntityType mainType, String refPropKey) {
        String refEntityId = this.getBaseEntityId();
        IDataEntityProperty refProp1 = null;
        IDataEntityProperty refProp2 = null;
        // The key is split on dots: the second part names a property of the referenced entity, and
        // the third part names a property one level further, used only when the second part is
        // itself a BasedataProp, as in "f.creator.name".
        String[] keys = refPropKey.split("\\.");
        if (keys.length > 1) {
            BasedataEntityType bdType1 = (BasedataEntityType) (this.getRefBaseProp().getComplexType());
            refProp1 = bdType1.findProperty(keys[1]);
            // refEntityId stays the first referenced entity's name even when the path goes one
            // level deeper.
            refEntityId = bdType1.getName();
            if (refProp1 instanceof BasedataProp && keys.length > 2) {
                BasedataEntityType bdType2 = (BasedataEntityType) ((BasedataProp) refProp1).getComplexType();
                refProp2 = bdType2.findProperty(keys[2]);
                refEntityId = bdType1.getName();
            }
        }
        return new FilterField(mainType, this, refProp1, refProp2, refEntityId);
    }

    @Override
    public AnalysisField createAnalysisField(MainEntityType mainType, String refPropKey) {
        // No analysis field is produced, which agrees with isAnalysisField returning false.
        return null;
    }

    @Override
    public int getDbType() {
        // The database type is the one of the key column in each row, which getRefIdProp resolves
        // and which must be a DynamicSimpleProperty.
        return ((DynamicSimpleProperty) getRefIdProp()).getDbType();
    }

    /**
     * Starts as "basedata" until setFilterControlType changes it.
     */
    private String filterControlType = "basedata";

    @Override
    public void setFilterControlType(String filterControlType) {
        this.filterControlType = filterControlType;
    }

    @Override
    public String getFilterControlType() {
        return this.filterControlType;
    }

    @Override
    public Object getBasePropDisplayValue(Object basedataObj) {
        // Reads this field's row collection straight from the given entity and formats it with
        // getDisplayValue, so the result is a comma-joined string, or null when the field holds no
        // value.
        Object value = getValueFast(basedataObj);
        return this.getDisplayValue(value);
    }
}
