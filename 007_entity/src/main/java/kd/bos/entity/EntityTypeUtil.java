/*
 * Builds helper views over entity metadata for forms, lists and filters. It flattens a bill's
 * nested entry entities into a list linked by parent keys, resolves dotted field keys to
 * properties, and produces filter, analysis and list-field sets, dropping fields that are hidden
 * or configured as not visible. It also assembles the query list fields, adding key fields and the
 * primary keys of each entry or join that a field reaches. Static methods work on the passed
 * metadata directly, while the filter, analysis and list-field walkers are instance methods
 * reached through the lazily created instance from getInstance. Many methods cast the passed type
 * to MainEntityType, so callers must pass one.
 */
package kd.bos.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IComplexProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.DynamicTextListField;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.datamodel.VoucherNoListField;
import kd.bos.entity.filter.CompareType;
import kd.bos.entity.filter.FieldName;
import kd.bos.entity.filter.FilterField;
import kd.bos.entity.filter.FilterMetadata;
import kd.bos.entity.list.JoinProperty;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BillTypeProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.IFieldHandle;
import kd.bos.entity.property.LinkEntryProp;
import kd.bos.entity.property.OrgProp;
import kd.bos.entity.property.SubEntryProp;
import kd.bos.entity.property.TextProp;
import kd.bos.entity.qing.AnalysisField;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.form.SingleOrgContextHelper;
import kd.bos.product.ProductSettingService;
import kd.bos.service.ServiceFactory;

/**
 * 元数据操作帮助类，提供一些常用的帮助方法
 */
public class EntityTypeUtil {

    /**
     * Joins a prefix and a field name with a dot; for example "bill" and "id" give "bill.id".
     */
    private static final String FORMAT = "%s.%s";

    /**
     * 获取单据所有分录实体信息，并转换单据，建立分录父子关系
     * @param entityType 单据元数据
     * @return
     */
    public static List<EntryEntityDto> getEntryEntitiesForForQing(EntityType entityType) {
        // The root entity goes first with an empty parent key, which marks the top of the tree for
        // getParentEntryEntities. Its entries follow in depth-first order.
        List<EntryEntityDto> entryEntityDtos = new ArrayList<>();

        EntryEntityDto entryEntityDto = new EntryEntityDto(entityType.getName(), entityType.getDisplayName());
        entryEntityDto.setParentKey("");
        entryEntityDto.setDBIgnore(entityType.isDbIgnore());
        // The pk field name is set only when this check on the primary key passes; otherwise it
        // stays unset. When set, it is qualified by the entity name, e.g. "bill.id".
        if (StringUtils.isNotBlank(entityType.getPrimaryKey()))
            entryEntityDto.setPkFieldName(String.format(FORMAT,
                    entityType.getName(),
                    entityType.getPrimaryKey().getName()));
        entryEntityDtos.add(entryEntityDto);

        // Passing true drops LinkEntryProp collections so that link entries are not listed twice
        // next to the normal entries.
        entryEntityDtos.addAll(getEntryEntityDtoList(entityType, "", true));
        return entryEntityDtos;
    }

    /**
     * Same result as getEntryEntitiesForForQing, except that link entries are kept in the list.
     */
    public static List<EntryEntityDto> getEntryEntities(EntityType entityType) {
        List<EntryEntityDto> entryEntityDtos = new ArrayList<>();

        EntryEntityDto entryEntityDto = new EntryEntityDto(entityType.getName(), entityType.getDisplayName());
        entryEntityDto.setParentKey("");
        entryEntityDto.setDBIgnore(entityType.isDbIgnore());
        if (StringUtils.isNotBlank(entityType.getPrimaryKey()))
            entryEntityDto.setPkFieldName(String.format(FORMAT,
                    entityType.getName(),
                    entityType.getPrimaryKey().getName()));
        entryEntityDtos.add(entryEntityDto);

        // Passing false keeps LinkEntryProp collections, so link entries and their children appear
        // like any other entry.
        entryEntityDtos.addAll(getEntryEntityDtoList(entityType, "", false));
        return entryEntityDtos;
    }


    /**
     * 获取FieldProp中定义的所有分录实体信息，并转换单据，建立分录父子关系
     * @param entityType 实体元数据信息
     * @param rootName .
     * @param ignoreLinkEntryProp .
     * @return 分录元数据信息（存储树结构）
     */
    private static List<EntryEntityDto> getEntryEntityDtoList(IDataEntityType entityType, String rootName, boolean ignoreLinkEntryProp) {

        // Walks the collection properties of one type. Each EntryProp adds one dto and then
        // recurses into its item type, so the result is in depth-first preorder with each parent
        // before its children.
        List<EntryEntityDto> entryEntityDtos = new ArrayList<>();

        for (ICollectionProperty colp : entityType.getProperties().getCollectionProperties(false)) {

            // Dotted path of item-type names from the root, used to qualify the pk field and
            // passed down as the next level's root. For example, rootName "entry" and item type
            // "subentry" give "entry.subentry"; at the top level rootName is "", so only the item
            // name is used.
            String subRootName = rootName.isEmpty() ? colp.getItemType().getName() : rootName + "." + colp.getItemType().getName();

            // Collections that are not EntryProp are neither listed nor descended into.
            if (colp instanceof EntryProp) {

                // 排除关联分录，避免与普通分录重复
                if (ignoreLinkEntryProp && (colp instanceof LinkEntryProp)) {
                    continue;
                }

                // The dto key comes from the collection property's name, while the pk path above
                // is built from the item type's name.
                EntryEntityDto entryEntityDto = new EntryEntityDto(colp.getName(), ((EntryProp) colp).getDisplayName());
                // The pk field name is the path plus the item type's primary key, e.g.
                // "entry.subentry.id".
                String pkFieldName = String.format(FORMAT,
                        subRootName, colp.getItemType().getPrimaryKey().getName());
                entryEntityDto.setDBIgnore(((EntryProp) colp).isDbIgnore());
                entryEntityDto.setPkFieldName(pkFieldName);

                // The parent key is the name of the type being scanned. At the top level that is
                // the entity name, which equals the root dto's key.
                entryEntityDto.setParentKey(entityType.getName());
                entryEntityDtos.add(entryEntityDto);

                // The recursion carries the same ignoreLinkEntryProp flag down, so link entries
                // are skipped or kept at every depth.
                entryEntityDtos.addAll(getEntryEntityDtoList(colp.getItemType(), subRootName, ignoreLinkEntryProp));
            }

        }
        return entryEntityDtos;
    }

    /**
     * 获取左侧父级树
     * @param entryEntities 分录实体信息
     * @param entryEntity 当前查询分录实体
     * @return .
     */
    public static List<EntryEntityDto> getParentEntryEntities(List<EntryEntityDto> entryEntities,
                                                               String entryEntity) {
        // Returns the chain from the root down to the named entity. The recursion on the parent
        // key runs before the match is added, so ancestors come first. For example, with "bill"
        // (parent ""), "entry" (parent "bill") and "sub" (parent "entry"), asking for "sub" gives
        // [bill, entry, sub]. An unknown key gives an empty list, and a cycle in parent keys would
        // recurse without end.
        List<EntryEntityDto> entryEntityDtos = new ArrayList<>();

        for (EntryEntityDto entryEntityDto : entryEntities) {
            if (entryEntity.equals(entryEntityDto.getKey())) {
                // An empty parent key stops the climb; only the root built in getEntryEntities has
                // one.
                if (StringUtils.isNotEmpty(entryEntityDto.getParentKey())) {
                    entryEntityDtos.addAll(getParentEntryEntities(entryEntities, entryEntityDto.getParentKey()));
                }
                entryEntityDtos.add(entryEntityDto);
            }
        }
        return entryEntityDtos;
    }


    /**
     * Strict form: throws when the field is missing or is not a FieldProp.
     */
    public static FieldProp getFieldProp(String fieldKey, EntityType dataType) {
        return getFieldProp(fieldKey, dataType, true);
    }

    /**
     * 获取字段
     * @param fieldKey 字段
     * @param dataType 实体类型
     * @return 字段信息
     */
    public static FieldProp getFieldProp(String fieldKey, EntityType dataType, boolean isThrowException) {
        // When isThrowException is true, this call has already thrown for a missing field, so prop
        // is non-null when the cast check fails below. When it is false, a missing property or one
        // that is not a FieldProp gives null.
        IDataEntityProperty prop = getDataEntityProperty(fieldKey, dataType, isThrowException);
        if (prop instanceof FieldProp)
            return (FieldProp) prop;
        if (isThrowException)
            throw new KDException(BosErrorCode.canNotCast, prop.getClass(), FieldProp.class);
        return null;
    }

    /**
     * 获取最外层属性值
     * @param fieldKey
     * @param dataType
     * @return 字段信息
     */
    public static IDataEntityProperty getDataEntityProperty(String fieldKey, EntityType dataType) {
        // Lenient form: returns null instead of throwing when the field is not found.
        return getDataEntityProperty(fieldKey, dataType, false);
    }

    @SuppressWarnings("unchecked")
    public static IDataEntityProperty getDataEntityProperty(String fieldKey, EntityType dataType, boolean isThrowException) {

        //如果当前在查询字段中存在，直接返回
        String[] keys = fieldKey.split("\\.");
        IDataEntityProperty prop;
        // A key is resolved segment by segment only when it has a dot and the whole key does not
        // resolve directly. A key without a dot, or one that findProperty finds as a whole, goes
        // straight to the else branch.
        if (keys.length > 1 && dataType.findProperty(fieldKey) == null) {

            // The first segment is looked up on the given type. If it is missing, prop stays null
            // and the code below either throws or returns null.
            prop = dataType.findProperty(keys[0]);
            if (prop != null) {
                if (prop instanceof BasedataProp) {
                    // The referenced type of a base-data property is cast to MainEntityType, so it
                    // must be one.
                    MainEntityType baseEntityType = (MainEntityType) ((BasedataProp) prop).getComplexType();
                    // A second segment equal to the referenced type's primary-key name selects
                    // that key property directly; any other name is looked up. For example,
                    // "customer.id" returns the primary key of the type that customer refers to.
                    if (baseEntityType.getPrimaryKey().getName().equals(keys[1]))
                        prop = baseEntityType.getPrimaryKey();
                    else
                        prop = baseEntityType.findProperty(keys[1]);
                    // 支持多层基础资料字段过滤，例如单据上的"经办人.部门.名称"
                    if (prop instanceof BasedataProp && keys.length > 2) {
                        // At most three segments are resolved. For "a.b.c.d" the property for "c"
                        // is returned and "d" is ignored. If the second segment is not base data,
                        // the second-level property is returned whatever follows.
                        MainEntityType baseEntityType1 = (MainEntityType) ((BasedataProp) prop).getComplexType();
                        if (baseEntityType1.getPrimaryKey().getName().equals(keys[2]))
                            prop = baseEntityType1.getPrimaryKey();
                        else
                            prop = baseEntityType1.findProperty(keys[2]);
                    }
                }
                //分录下的字段按完整字段名查找
                else if (prop instanceof EntryProp) {
                    prop = dataType.findProperty(fieldKey);
                }
            }
        } else {
            prop = dataType.findProperty(fieldKey);
        }

        // Reports the entity name and the full key that failed to resolve.
        if (prop == null && isThrowException)
            throw new KDBizException(BosErrorCode.fieldNotExist, dataType.getName(), fieldKey);

        return prop;
    }

    /**
     * 获取字段ORM名称
     * @param fieldKey 字段Key
     * @param dataType 实体类型
     * @return 数据库字段键值对
     */
    public static FieldName getORMFieldName(String fieldKey, EntityType dataType) {
        // The type is cast to MainEntityType. The FieldName is built from the filter field's
        // caption, full field name, referenced entity id and compare group.
        FilterField filterField = FilterField.create((MainEntityType) dataType, fieldKey);
        return new FieldName(filterField.getCaption(),
                filterField.getFullFieldName(), filterField.getRefEntityId(),filterField.getCompareGroupID());
    }

    /**
     * 查找实体编号是否存在
     * @param entryList .
     * @param key .
     * @return 是否存在
     */
    public static boolean isContainKey(List<EntryEntityDto> entryList, String key) {
        // Linear scan by exact key; a null key throws NullPointerException on equals.
        for (EntryEntityDto entryEntityDto : entryList) {
            if (key.equals(entryEntityDto.getKey()))
                return true;
        }
        return false;
    }

    /**
     * Holds the instance that getInstance creates lazily; the instance methods keep no other
     * state.
     */
    private static EntityTypeUtil instance;

    /**
     * 函数回调，用于遍历元数据
     */
    interface EntityTypeWalker {
        /**
         * dataEntityTypeWalker calls this once for each FieldProp it reaches.
         */
        void callBack(EntityTypeWalkerArgs args);
    }

    /**
     * 遍历元数据节点
     */
    static class EntityTypeWalkerArgs {
        // 元数据节点
        IDataEntityProperty dataEntityProperty;
        // 源属性
        IDataEntityProperty srcDataEntityProperty;
        // 字段名
        String srcFieldName;
        // 字段显示名
        String srcFieldCaption;

        /**
         * srcDataEntityProperty is the nearest complex or entry property above the field, or null
         * at the top level. srcFieldName is the dotted path of complex-property names, and
         * srcFieldCaption is the dotted path of display names.
         */
        public EntityTypeWalkerArgs(IDataEntityProperty dataEntityProperty, IDataEntityType dataEntityType, IDataEntityProperty srcDataEntityProperty, String srcFieldName,
                                    String srcFieldCaption) {
            super();
            this.dataEntityProperty = dataEntityProperty;
            this.srcDataEntityProperty = srcDataEntityProperty;
            this.srcFieldName = srcFieldName;
            this.srcFieldCaption = srcFieldCaption;
        }

        public String getSrcFieldName() {
            return srcFieldName;
        }

        public void setSrcFieldName(String srcFieldName) {
            this.srcFieldName = srcFieldName;
        }

        public String getSrcFieldCaption() {
            return srcFieldCaption;
        }

        public void setSrcFieldCaption(String srcFieldCaption) {
            this.srcFieldCaption = srcFieldCaption;
        }

        public IDataEntityProperty getSrcDataEntityProperty() {
            return srcDataEntityProperty;
        }

        public void setSrcDataEntityProperty(IDataEntityProperty srcDataEntityProperty) {
            this.srcDataEntityProperty = srcDataEntityProperty;
        }

        public IDataEntityProperty getDataEntityProperty() {
            return dataEntityProperty;
        }

        public void setDataEntityProperty(IDataEntityProperty dataEntityProperty) {
            this.dataEntityProperty = dataEntityProperty;
        }

    }

    /**
     * Synchronized, so threads calling this together for the first time do not create separate
     * instances.
     */
    public static synchronized EntityTypeUtil getInstance() {
        if (instance == null)
            instance = new EntityTypeUtil();
        return instance;
    }

    /**
     * Collects the name of every FieldProp the walk reaches. Top-level fields keep their plain
     * name; nested ones are prefixed only by the nearest parent property, not the full path. For
     * example, field "name" inside complex "dept", which sits inside complex "org", is listed as
     * "dept.name", and a field inside entry "entry" as "entry.qty".
     */
    public List<String> getListFields(IDataEntityType dataEntityType) {
        final List<String> listFields = new ArrayList<String>();
        EntityTypeWalker entityTypeWalker = entityTypeWalkerArgs -> {
            IDataEntityProperty dataEntityProperty = entityTypeWalkerArgs.getDataEntityProperty();
            if (dataEntityProperty instanceof FieldProp) {
                FieldProp fieldProp = (FieldProp) dataEntityProperty;
                if (entityTypeWalkerArgs.getSrcDataEntityProperty() != null) {
                    listFields.add(String.format("%s.%s", entityTypeWalkerArgs.getSrcDataEntityProperty().getName(), fieldProp.getName()));
                } else {
                    listFields.add(fieldProp.getName());
                }
            }

        };
        dataEntityTypeWalker(dataEntityType, entityTypeWalker, null, null, null);
        return listFields;
    }

    /**
     * 遍历基础资料元数据，并将list字段存入List中
     * @param dataEntityType
     * @param entityTypeWalker
     */
    private void dataEntityTypeWalker(IDataEntityType dataEntityType, EntityTypeWalker entityTypeWalker, IDataEntityProperty srcDataEntityProperty, String srcFieldName,
                                      String srcFieldCaption) {
        // A null type ends that branch of the recursion.
        if (dataEntityType == null) return;
        // Simple properties are visited first, and only FieldProp ones reach the callback.
        for (IDataEntityProperty dataEntityProperty : dataEntityType.getProperties().getSimpleProperties(false)) {
            EntityTypeWalkerArgs entityTypeWalkerArgs = new EntityTypeWalkerArgs(dataEntityProperty, dataEntityType,
                    srcDataEntityProperty, srcFieldName, srcFieldCaption);
            if (dataEntityProperty instanceof FieldProp) {
                entityTypeWalker.callBack(entityTypeWalkerArgs);
            }
        }
        // Each complex property extends both the name path and the caption path, then recurses
        // with itself as the source property. For example, srcFieldName "org" and property "dept"
        // give "org.dept".
        for (IComplexProperty dataEntityProperty : dataEntityType.getProperties().getComplexProperties(false)) {
            String srcFieldName1;
            if (StringUtils.isNotBlank(srcFieldName)) {
                srcFieldName1 = String.format("%s.%s", srcFieldName, dataEntityProperty.getName());
            } else {
                srcFieldName1 = dataEntityProperty.getName();
            }
            // Every complex property is cast to DynamicComplexProperty to read its display name,
            // so each must be one.
            String srcFieldCaption1 = childCaption(srcFieldCaption, ((DynamicComplexProperty) dataEntityProperty).getDisplayName());
            dataEntityTypeWalker(dataEntityProperty.getComplexType(), entityTypeWalker, dataEntityProperty, srcFieldName1, srcFieldCaption1);
        }
        // For entry collections the caption path is extended but srcFieldName is passed on
        // unchanged, so entry names never enter the name path. Collections that are not EntryProp
        // are skipped.
        for (ICollectionProperty dataEntityProperty : dataEntityType.getProperties().getCollectionProperties(false)) {
            if (dataEntityProperty instanceof EntryProp) {
                String srcFieldCaption1 = childCaption(srcFieldCaption, ((DynamicCollectionProperty) dataEntityProperty).getDisplayName());
                dataEntityTypeWalker(dataEntityProperty.getItemType(), entityTypeWalker,
                        dataEntityProperty, srcFieldName, srcFieldCaption1);
            }
        }
    }

    /**
     * The caption path one level down: the parent's caption path and the display name joined by a
     * dot, or the display name alone at the top level. A missing display name counts as "".
     */
    private static String childCaption(String srcFieldCaption, LocaleString displayName) {
        // For example, parent "Customer" and display name "Name" give "Customer.Name". A parent
        // made only of spaces counts as top level, because isNotBlank is used.
        String caption = displayName == null ? "" : displayName.getLocaleValue();
        return StringUtils.isNotBlank(srcFieldCaption) ? String.format("%s.%s", srcFieldCaption, caption) : caption;
    }

    /**
     * 获取字段控制类型，用于前台加载控件
     * @param prop 字段属性
     * @return String
     */
    public static String getType(IDataEntityProperty prop) {
        // Combo and boolean fields both map to "enum" and date fields to "date". Every other
        // property, text or not, maps to "text".
        if (prop instanceof ComboProp || prop instanceof BooleanProp)
            return "enum";
        else if (prop instanceof DateProp)
            return "date";
        else if (prop instanceof TextProp)
            return "text";
        else
            return "text";
    }

    /**
     * Defaults to adding the field-compare types and making them visible.
     */
    public static List<CompareType> setCompareTypes(List<CompareType> compareTypes, boolean isFieldCompare) {
        return setCompareTypes(compareTypes, true, isFieldCompare);

    }

    /**
     * Defaults to making the added field-compare types visible.
     */
    public static List<CompareType> setCompareTypes(List<CompareType> compareTypes, boolean isNeedCompareTypeField, boolean isFieldCompare) {
        return setCompareTypes(compareTypes, isNeedCompareTypeField, isFieldCompare, true);
    }

    /**
     * Returns a new list: the given types are copied first, then one new CompareType is added for
     * each entry of group "9" from FilterMetadata. The flags are set on these new objects, so
     * neither the input list nor the metadata's own entries are changed.
     */
    public static List<CompareType> setCompareTypes(List<CompareType> compareTypes, boolean isNeedCompareTypeField, boolean isFieldCompare, boolean isFieldCompareVisible) {

        List<CompareType> list = new ArrayList<CompareType>();
        list.addAll(compareTypes);
        if (isNeedCompareTypeField) {
            List<CompareType> fieldCompareList = FilterMetadata.get().getCompareTypes("9");
            for (CompareType compareType : fieldCompareList) {
                CompareType newCompareType = new CompareType(compareType);
                newCompareType.setFieldCompare(isFieldCompare);
                newCompareType.setVisible(isFieldCompareVisible);// 前端使用
                list.add(newCompareType);
            }
        }
        return list;
    }

    /**
     * 获取分析字段，过滤掉需要隐藏的字段
     */
    public List<AnalysisField> getAnalysisField(IDataEntityType dataEntityType) {
        // For each IFieldHandle field that SingleOrgContextHelper does not mark as hidden, creates
        // its analysis fields. Any of these whose first or second referenced property is hidden is
        // then dropped. The type is cast to MainEntityType.
        List<AnalysisField> filterFields = new ArrayList<AnalysisField>();
        MainEntityType mainType = (MainEntityType) dataEntityType;
        for (IDataEntityProperty prop : mainType.getAllFields().values()) {
            if ((prop instanceof IFieldHandle) && !SingleOrgContextHelper.isFieldNeedHide(prop)) {
                List<AnalysisField> list = ((IFieldHandle) prop).createAnalysisFields(mainType);
                // Removal goes through the iterator so the list can change during the loop; the
                // list returned by createAnalysisFields must therefore support remove.
                Iterator<AnalysisField> it =  list.iterator();
                while (it.hasNext()) {
                    AnalysisField ff = it.next();
                    IDataEntityProperty ref1 = ff.getRefProp1();
                    IDataEntityProperty ref2 = ff.getRefProp2();
                    if (ref1 != null && SingleOrgContextHelper.isFieldNeedHide(ref1)) {
                        it.remove();
                    }else if (ref2 != null && SingleOrgContextHelper.isFieldNeedHide(ref2)) {
                        it.remove();
                    }
                }
                filterFields.addAll(list);
            }
        }
        return filterFields;
    }

    public List<FilterField> getFilterFields(IDataEntityType dataEntityType) {
        return getFilterFields(false, dataEntityType);
    }

    /**
     * 获取过滤字段
     */
    public List<FilterField> getFilterFields(boolean bCompatibleProductMode, IDataEntityType dataEntityType) {
        // Fields under a link entry are always skipped. In compatible product mode, hidden fields
        // and filter fields whose referenced properties are hidden are dropped as well. In every
        // mode, filter fields with an empty alias are removed last.
        List<FilterField> filterFields = new ArrayList<FilterField>();
        MainEntityType mainType = (MainEntityType) dataEntityType;
        for (IDataEntityProperty prop : mainType.getAllFields().values()) {
            if (prop instanceof IFieldHandle) {
                IDataEntityType parentType = prop.getParent();
                // && binds tighter than ||, so this reads as "parent is a link entry" or "product
                // mode and hidden". instanceof is already false for null, so the null check does
                // not change the result.
                if (null != parentType && parentType instanceof LinkEntryType || bCompatibleProductMode && SingleOrgContextHelper.isFieldNeedHide(prop)) {
                    continue;
                }
                List<FilterField> list = ((IFieldHandle) prop).createFilterFields(mainType);
                if (bCompatibleProductMode) {
                    Iterator<FilterField> it = list.iterator();
                    while (it.hasNext()) {
                        FilterField ff = it.next();
                        IDataEntityProperty ref1 = ff.getRefProp1();
                        IDataEntityProperty ref2 = ff.getRefProp2();
                        if (ref1 != null && SingleOrgContextHelper.isFieldNeedHide(ref1)) {
                            it.remove();
                        } else if (ref2 != null && SingleOrgContextHelper.isFieldNeedHide(ref2)) {
                            it.remove();
                        }
                    }
                }
                Iterator<FilterField> it =  list.iterator();
                while (it.hasNext()) {
                    FilterField ff = it.next();
                    // This alias check runs in every mode, after the product-mode removals.
                    if (ff.isFieldPropAliasEmpty()) {
                        it.remove();
                    }
                }
                filterFields.addAll(list);
            }
        }
        return filterFields;
    }

    public List<FilterField> getFilterFields(IDataEntityType dataEntityType, boolean isOnlyMainEntityField) {
        return getFilterFields(false, dataEntityType, isOnlyMainEntityField);
    }

    /**
     * @param bCompatibleProductMode 表示是否兼容产品模式
     * @param dataEntityType 实体元数据
     * @param isOnlyMainEntityField 是否只处理主实体
     * @return 结果
     */
    public List<FilterField> getFilterFields(boolean bCompatibleProductMode, IDataEntityType dataEntityType, boolean isOnlyMainEntityField) {
        // Extends the two-argument variant with a blacklist that applies in product mode and an
        // option to keep only fields that sit directly on the main entity.
        List<FilterField> filterFields = new ArrayList<FilterField>();
        MainEntityType mainType = (MainEntityType) dataEntityType;
        List<String> blackFields = new ArrayList<String>();
        // The blacklist is fetched only in product mode. It holds the field names that
        // getFormDisVisitField returns for this entity's name.
        if (bCompatibleProductMode) {
            ProductSettingService pService = ServiceFactory.getService(ProductSettingService.class);
            blackFields.addAll(pService.getFormDisVisitField(dataEntityType.getName()));
        }

        for (IDataEntityProperty prop : mainType.getAllFields().values()) {
            boolean isFilterField = true;
            if (prop instanceof IFieldHandle) {
                IDataEntityType parentType = prop.getParent();
                if (null != parentType && parentType instanceof LinkEntryType || bCompatibleProductMode && SingleOrgContextHelper.isFieldNeedHide(prop)) {
                    continue;
                }

                // With isOnlyMainEntityField set, fields whose parent is not a MainEntityType,
                // such as entry fields, produce no filter fields.
                if (isOnlyMainEntityField && !(parentType instanceof MainEntityType))
                    isFilterField = false;

                if (isFilterField) {
                    List<FilterField> list = ((IFieldHandle) prop).createFilterFields(mainType);
                    if (bCompatibleProductMode) {
                        Iterator<FilterField> it = list.iterator();
                        while (it.hasNext()) {
                            FilterField ff = it.next();
                            IDataEntityProperty ref1 = ff.getRefProp1();
                            IDataEntityProperty ref2 = ff.getRefProp2();
                            if (ref1 != null && SingleOrgContextHelper.isFieldNeedHide(ref1)) {
                                it.remove();
                            } else if (ref2 != null && SingleOrgContextHelper.isFieldNeedHide(ref2))
                                it.remove();
                            else if (!blackFields.isEmpty() && ff.getSrcFieldProp() != null && blackFields.contains(String.valueOf(ff.getSrcFieldProp().getName()))) {
                                it.remove();
                            }
                        }
                    }
                    Iterator<FilterField> it =  list.iterator();
                    while (it.hasNext()) {
                        FilterField ff = it.next();
                        if (ff.isFieldPropAliasEmpty()) {
                            it.remove();
                        }
                    }
                    filterFields.addAll(list);
                }
            }
        }
        return filterFields;
    }

    public List<Map<String, Object>> getFilterColumns(IDataEntityType dataEntityType) {
        // Includes the field-compare types and leaves product-mode hiding off.
        return createFilterColumns(dataEntityType, true);
    }

    public List<Map<String, Object>> createFilterColumns(IDataEntityType dataEntityType, boolean isNeedCompareTypeField) {
        return createFilterColumns(dataEntityType, isNeedCompareTypeField, false);
    }

    public List<Map<String, Object>> createFilterColumns(IDataEntityType dataEntityType, boolean isNeedCompareTypeField, boolean bCompatibleProductModel) {

        List<Map<String, Object>> filterColumns = new ArrayList<Map<String, Object>>(10);
        MainEntityType mainType = (MainEntityType) dataEntityType;
        // The filter fields are built outside product mode, so blacklisting and hiding are applied
        // per column below instead.
        List<FilterField> filterFields = getFilterFields(mainType);
        // 获取在产品模式下面已经进行配置的设定
        ProductSettingService pService = ServiceFactory.getService(ProductSettingService.class);
        // Unlike getFilterFields, the blacklist is fetched here whatever the mode.
        List<String> fields = pService.getFormDisVisitField(dataEntityType.getName());
        for (FilterField filterField : filterFields) {
            // The first segment of the filter field's name is the top-level field key; for
            // example, "customer.name" gives "customer". A blacklisted base-data field therefore
            // removes all of its sub-columns.
            String fieldKey = filterField.getFieldName().split("\\.")[0];

            // 字段在访问控制表中进行过配置的，不返回
            if (!fields.isEmpty() && fields.contains(fieldKey)) {
                continue;
            }
            /* 产品模式下面，如果是隐藏的字段，不将对应的字段过滤控件返回给客户端使用 */
            if (bCompatibleProductModel) {
                // The hidden check looks up the top-level field by that first segment in
                // getAllFields.
                IDataEntityProperty prop = mainType.getAllFields().get(fieldKey);
                if (SingleOrgContextHelper.isFieldNeedHide(prop)) {
                    // 如果在产品模式下面，有这个字段，但是字段的显示状态是false(隐藏),那么字段还是不返回给客户端
                    continue;
                }
            }
            Map<String, Object> filterColumn = filterField.createFilterColumn(isNeedCompareTypeField);
            filterColumns.add(filterColumn);
        }
        return filterColumns;
    }

    public List<Map<String, Object>> getFilterColumns(IDataEntityType dataEntityType, boolean isOnlyMainEntityField) {

        List<Map<String, Object>> filterColumns = new ArrayList<Map<String, Object>>(10);
        MainEntityType mainType = (MainEntityType) dataEntityType;
        // Uses the non-product-mode filter fields, with no blacklist or hidden check, and builds
        // each column with the no-argument createFilterColumn.
        List<FilterField> filterFields = getFilterFields(mainType, isOnlyMainEntityField);
        for (FilterField filterField : filterFields) {

            Map<String, Object> filterColumn = filterField.createFilterColumn();
            filterColumns.add(filterColumn);
        }

        return filterColumns;
    }

    /**
     * 获取基础资料核心字段
     * @param entityType 实体类型
     * @return .
     */
    public static Map<String, String> getKeyFields(MainEntityType entityType) {
        // Maps role keys such as "number", "name", "billStatus", "billNo", "billType" and
        // "mainOrgId" to field paths. A role whose setting is blank is left out of the map.
        Map<String, String> map = new HashMap<>();
        if (entityType instanceof BasedataEntityType) {
            BasedataEntityType basedataEntityType = (BasedataEntityType) entityType;
            // 上级基础资料时，新增number，name别名
            if (basedataEntityType.getMasteridType() == 2) {
                // The master-id property is cast to BasedataProp, so it must be one when present.
                BasedataProp masterIdProp = (BasedataProp) basedataEntityType.findProperty(basedataEntityType.getMasteridPropName());
                if (masterIdProp != null && masterIdProp.getComplexType() != null) {
                    BasedataEntityType refType = (BasedataEntityType) masterIdProp.getComplexType();
                    if (StringUtils.isNotBlank(refType.getNumberProperty()))
                        map.put("number", masterIdProp.getName() + "." + refType.getNumberProperty());
                    if (StringUtils.isNotBlank(refType.getNameProperty()))
                        map.put("name", masterIdProp.getName() + "." + refType.getNameProperty());
                }
            } else {
                if (StringUtils.isNotBlank(basedataEntityType.getNumberProperty()))
                    map.put("number", basedataEntityType.getNumberProperty());
                if (StringUtils.isNotBlank(basedataEntityType.getNameProperty()))
                    map.put("name", basedataEntityType.getNameProperty());
            }
            if (StringUtils.isNotBlank(basedataEntityType.getBillStatus()))
                map.put("billStatus", basedataEntityType.getBillStatus());
        } else if (entityType instanceof BillEntityType) {
            BillEntityType billEntityType = (BillEntityType) entityType;
            // The bill number is added only when it is configured and its property has a non-blank
            // alias.
            if (StringUtils.isNotBlank(billEntityType.getBillNo()) && StringUtils.isNotBlank(billEntityType.getProperty(billEntityType.getBillNo()).getAlias()))
                map.put("billNo", billEntityType.getBillNo());
            if (StringUtils.isNotBlank(billEntityType.getBillStatus()))
                map.put("billStatus", billEntityType.getBillStatus());
            String billtypeId = getBilltypeId((BillEntityType) entityType);
            if (StringUtils.isNotBlank(billtypeId)) {
                // The bill-type path is stored twice. For "billtype.id" the map gets "billtype_id"
                // and "billType", both mapping to "billtype.id".
                map.put(StringUtils.replaceChars(billtypeId, '.', '_'), billtypeId);
                map.put("billType", billtypeId);
            }
        }
        // The main organization is added for any MainEntityType, base data or bill alike.
        String mainOrgId = getMainOrgId(entityType);
        if (StringUtils.isNotBlank(mainOrgId))
            map.put("mainOrgId", mainOrgId);
        return map;
    }

    /**
     * 获取单据类型
     * @param entityType 实体类型
     * @return 单据类型
     */
    public static String getBilltypeId(BillEntityType entityType) {
        // Returns the bill-type property name plus ".id" when that property is configured and
        // found, and null otherwise. The found property is cast to BillTypeProp.
        if (StringUtils.isNotBlank(entityType.getBillType())) {
            BillTypeProp billTypeProp = (BillTypeProp) entityType.findProperty(entityType.getBillType());
            if (billTypeProp != null) {
                return entityType.getBillType() + ".id";
            }
        }
        return null;
    }

    /**
     * 获取主业务组织
     * @param  entityType 实体类型
     * @return 主业务组织
     */
    public static String getMainOrgId(MainEntityType entityType) {
        // Returns the main organization property name plus its referenced type's primary key; for
        // example, "org" whose type's key is "id" gives "org.id". It returns null when no main
        // organization is configured or the property is not found.
        if (StringUtils.isNotBlank(entityType.getMainOrg())) {
            OrgProp orgProp = (OrgProp) entityType.findProperty(entityType.getMainOrg());
            if (orgProp != null) {
                return entityType.getMainOrg() + "." + orgProp.getComplexType().getPrimaryKey().getName();
            }

        }
        return null;
    }

    public static List<String> toCachedListFields(List<ListField> listFields) {
        // Flattens each DynamicTextListField into its member fields and keeps field names in order
        // of first appearance. Duplicates are skipped with contains, so the cost grows with the
        // square of the list size.
        List<String> newListFields = new ArrayList<String>();
        for (ListField listField : listFields) {
            if (listField instanceof DynamicTextListField) {
                DynamicTextListField dynamicTextListField = (DynamicTextListField) listField;
                //扩展分组的字段
                for (ListField listField2 : dynamicTextListField.getListFields()) {
                    if (!newListFields.contains(listField2.getFieldName()))
                        newListFields.add(listField2.getFieldName());
                }
            } else {
                if (!newListFields.contains(listField.getFieldName()))
                    newListFields.add(listField.getFieldName());
            }
        }
        return newListFields;
    }

    /**
     * 获取主业务组织列表字段
     * @param entityType 实体类型
     * @return 主业务组织
     */
    public static ListField getMainOrgListField(MainEntityType entityType) {
        // Builds a lookup list field whose key and field name are both the main organization path,
        // or returns null when there is none.
        String mainOrgId = getMainOrgId(entityType);
        if (StringUtils.isNotBlank(mainOrgId)) {
            ListField keyField = new ListField(mainOrgId);
            keyField.setListFieldKey(mainOrgId);
            keyField.setFieldName(mainOrgId);
            keyField.setLookup(true);
            return keyField;
        }
        return null;
    }

    /**
     * 获取基础资料核心字段，用户界面显示名称、编码、状态值
     * @param entityType 实体类型
     * @return .
     */
    public static List<ListField> getKeyFields(EntityType entityType) {
        // Builds one lookup ListField per key-field path. Its order follows the HashMap iteration,
        // so it is not fixed.
        List<ListField> keyFields = new ArrayList<>();

        Map<String, String> keyMapFields = getKeyFields((MainEntityType) entityType);

        for (Map.Entry<String, String> entry : keyMapFields.entrySet()) {
            ListField keyField = new ListField(entry.getValue());
            keyField.setListFieldKey(entry.getValue());
            keyField.setFieldName(entry.getValue());
            keyField.setLookup(true);
            // contains relies on ListField.equals to skip repeats, such as the bill-type path that
            // the map holds under two keys.
            if (!keyFields.contains(keyField))
                keyFields.add(keyField);
        }

        return keyFields;
    }

    /**
     * 展开特殊字段的拥有的字段
     * @param listFields 查询字段
     * @return 数据库查询字段
     */
    public static List<ListField> expandListFields(List<ListField> listFields) {
        // Works like toCachedListFields but keeps the ListField objects, deduplicated by equals
        // and kept in order of first appearance.
        List<ListField> newListFields = new ArrayList<ListField>(20);
        for (ListField listField : listFields) {
            if (listField instanceof DynamicTextListField) {
                DynamicTextListField dynamicTextListField = (DynamicTextListField) listField;
                //扩展分组的字段
                for (ListField listField2 : dynamicTextListField.getListFields()) {
                    if (!newListFields.contains(listField2))
                        newListFields.add(listField2);
                }
            } else {
                if (!newListFields.contains(listField))
                    newListFields.add(listField);
            }
        }
        return newListFields;
    }

    /**
     * 获取最大的ListFields,包括核心字段
     * @param entityType 实体类型
     * @param listFields 界面字段
     * @return 列表字段
     */
    public static List<ListField> getAllListField(EntityType entityType, List<ListField> listFields, boolean isNeedKeyFields) {
        // The result holds the caller's fields, then the key fields if requested, then the
        // primary-key fields. The set keeps only the first of any equal fields, using ListField
        // hashCode and equals.
        List<ListField> newListFields = new ArrayList<ListField>(20);
        Set<ListField> newListFieldsSet = new HashSet<ListField>(20);
        for (ListField listField : listFields) {
            if (newListFieldsSet.add(listField)) {
                newListFields.add(listField);
            }
        }
        if (isNeedKeyFields) {
            for (ListField listField : getKeyFields(entityType)) {
                if (newListFieldsSet.add(listField)) {
                    newListFields.add(listField);
                }
            }
        }

        // The pk fields are derived from the caller's fields expanded through expandListFields,
        // although the caller's fields themselves are added above unexpanded.
        List<ListField> pkListFields = getValidPkFields(entityType, listFields);
        for (ListField listField : pkListFields) {
            if (newListFieldsSet.add(listField)) {
                newListFields.add(listField);
            }
        }

        return newListFields;
    }

    /**
     * 获取实体主键
     * @param entityType 实体类型
     */
    private static ListField getPkField(String preName, EntityType entityType) {
        // The key is "<entity>.<pk>", e.g. "bill.id". At the root the field name is just "id";
        // with a prefix such as "entry", both key and field name become "entry.id".
        String key = entityType.getName() + "." + entityType.getPrimaryKey().getName();

        ListField pkField = new ListField(key);
        String fieldName;
        if(StringUtils.isNotBlank(preName)){
            fieldName  = String.format("%s.%s", preName, entityType.getPrimaryKey().getName());
            pkField.setKey(fieldName);
        }else{
            fieldName  = entityType.getPrimaryKey().getName();
        }

        pkField.setFieldName(fieldName);
        pkField.setLookup(true);
        // The source property is found by looking up the full key on the entity's own type.
        IDataEntityProperty dataEntityProperty = entityType.findProperty(key);
        pkField.setSrcFieldProp(dataEntityProperty);
        return pkField;
    }


    public static List<ListField> getValidPkFields(EntityType entityType, List<ListField> listFields) {
        // The root primary key is always first. Each expanded list field can then add the pk of
        // the entry, subentry or join it starts with, and each pk is added only once.
        List<ListField> pkFields = new ArrayList<>();

        List<ListField> newListFields  = new ArrayList<>();
        newListFields.addAll(expandListFields(listFields));

        /* 主键字段，第一次初始化 */
        pkFields.add(getPkField("", entityType));

        for (ListField listField : newListFields) {
            // Voucher-number list fields contribute no primary keys.
            if (listField instanceof VoucherNoListField)
                continue;

            String fieldName = listField.getFieldName();
            // Only the first segment decides the kind of field; for example, "entry.qty" is looked
            // up as "entry".
            IDataEntityProperty dataEntityProperty = entityType.findProperty(fieldName.split("\\.")[0]);

            /* 分录实体：主键字段 */
            if (dataEntityProperty instanceof EntryProp) {
                EntityType entryEntityType = (EntityType) ((EntryProp) dataEntityProperty).getItemType();
                ListField entryPkField = getPkField(entryEntityType.getName(), entryEntityType);
                if (!pkFields.contains(entryPkField)) {
                    pkFields.add(entryPkField);
                }

                // Strips the first segment and its dot, so "entry.subentry.qty" becomes
                // "subentry.qty". The next segment is then looked up on the main type.
                fieldName = fieldName.substring(fieldName.split("\\.")[0].length() + 1, fieldName.length());
                dataEntityProperty = entityType.findProperty(fieldName.split("\\.")[0]);
                if (dataEntityProperty instanceof SubEntryProp) {
                    EntityType subEntryEntityType = (EntityType) ((EntryProp) dataEntityProperty).getItemType();
                    // The subentry pk is prefixed with both entity names; for example,
                    // "entry.subentry" gives field name "entry.subentry.id".
                    ListField subEntryPkField = getPkField(entryEntityType.getName() + "." + subEntryEntityType.getName(), subEntryEntityType);
                    if (!pkFields.contains(subEntryPkField)) {
                        pkFields.add(subEntryPkField);
                    }
                }
            } else if (dataEntityProperty instanceof JoinProperty) {
                // A join property's pk gets the join name as its prefix and as its entity name;
                // for example, join "ref" gives field name "ref.id".
                EntityType joinEntityType = (MainEntityType) ((JoinProperty) dataEntityProperty).getComplexType();
                ListField subQueryPkField = getPkField(dataEntityProperty.getName(), joinEntityType);
                if (!pkFields.contains(subQueryPkField)) {
                    subQueryPkField.setEntityName(dataEntityProperty.getName());
                    pkFields.add(subQueryPkField);
                }
            }
        }

        return pkFields;
    }


    /**
     * 判断是否是主业务组织字段
     * @param bdProp 字段属性
     * @return 是否是组织字段
     */
    public static boolean isMainOrgProp(IDataEntityProperty bdProp) {
        // True only for an OrgProp that sits directly on a BillEntityType whose main organization
        // property has the same name.
        if (!(bdProp instanceof OrgProp))
            return false;
        if (!(bdProp.getParent() instanceof BillEntityType)) {
            return false;
        }
        BillEntityType billEntityType = (BillEntityType) bdProp.getParent();
        if (billEntityType == null)
            return false;
        OrgProp orgProp = (OrgProp) bdProp;
        return (billEntityType.getMainOrgProperty() != null) &&
                (billEntityType.getMainOrgProperty().getName() != null) &&
                (billEntityType.getMainOrgProperty().getName().equals(orgProp.getName()));
    }


    /**
     * Scans every property and matches names ignoring case, so "BillNo" matches "billno"; the
     * first match ends the scan.
     */
    public static boolean isContainPropertyName(DynamicObjectType dynamicObjectType, String fieldName) {
        boolean isContainPropertyName = false;
        for (IDataEntityProperty iDataEntityProperty : dynamicObjectType.getProperties()) {
            if (fieldName.equalsIgnoreCase(iDataEntityProperty.getName())) {
                isContainPropertyName = true;
                break;
            }
        }
        return isContainPropertyName;
    }

}
