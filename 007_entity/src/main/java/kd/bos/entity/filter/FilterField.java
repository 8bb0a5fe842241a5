/*
 * Describes one filterable field, resolved from a dotted field path into a source property plus up
 * to two levels of referenced properties. The static create method splits the path and walks
 * through query join properties and entry properties to find the source property. It then hands
 * the remaining path to that property's own createFilterField. The five-argument constructor
 * derives the dotted name, the ORM full name, the caption, the db type, the compare types and the
 * combo items from the property chain. createFilterColumn turns the result into a column map with
 * compare type DTOs, and equality and hashing use fieldName alone.
 */
package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.CompareTypeField;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntityTypeUtil;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.QueryEntityType;
import kd.bos.entity.SubEntryType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.list.JoinProperty;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.FlexProp;
import kd.bos.entity.property.IBasedataField;
import kd.bos.entity.property.ICompareTypeConfig;
import kd.bos.entity.property.IFieldHandle;
import kd.bos.entity.property.TextProp;

/**
 * Fields are filled by the property-chain constructor, by the explicit four-argument constructor,
 * or through setters. The derived fields (fullFieldName, caption, fieldType, compareTypes) are not
 * recomputed when a setter later changes one of their inputs.
 */
public class FilterField {
   private int seq;

   private String entityKey;

   private String fieldName;

   /**
    * Holds a dotted ORM path whose entry and subentry names are prefixed by buildPropORMFullName.
    * For query entities, create also prepends the stripped join prefix.
    */
   private String fullFieldName;// 用于建QFilter的字段

   private LocaleString caption;

   /**
    * Holds the deepest property of the chain: refProp2 if set, else refProp1, else srcFieldProp.
    * It supplies the default compare ids, the own compare group, the filter control type and the
    * combo items.
    */
   private IDataEntityProperty fieldProp;

   private String srcFieldKey;

   private IDataEntityProperty srcFieldProp; //基础资料属性下的主键或非基础资料属性

   private String refPropKey1;

   private IDataEntityProperty refProp1; //基础资料属性下的属性

   private String refPropKey2;

   /**
    * Holds a second-level referenced property. When it is set, refProp1 supplies the parent
    * compare group and filterIsNullCompareType removes ISNULL.
    */
   private IDataEntityProperty refProp2;

   private String refPropKey;

   private String refEntityId;

   /**
    * Holds the db type picked by buildFieldType, or -9 when no property in the chain is an
    * IFieldHandle.
    */
   private int fieldType;

   /**
    * These "0" defaults survive only when the property-chain constructor is not used; that
    * constructor overwrites both with the deepest property's defaults.
    */
   protected String defaultCompareTypeId = "0";// 普通

   protected String defaultMultiCompareTypeId = "0";// 普通

   private String compareGroupID;

   /**
    * Replaced by a new list on every setCompareGroupID call. If it is still null, getCompareTypes
    * loads it lazily from compareGroupID.
    */
   private List<CompareType> compareTypes;

   private List<ValueMapItem> comboItems;

   /**
    * Holds the control type of the property one level above the deepest one. createFilterColumn
    * uses it in place of a "text" control type.
    */
   private String baseDataFilterControlType;

   MainEntityType mainType;

   /**
    * 根据EntityType,及字段虚拟列名，生成FilterField对象
    *
    * @param mainType  实体主类型
    * @param fieldName 字段虚拟列名 例：billno
    */
   public static FilterField create(MainEntityType mainType, String fieldName) {
      // A blank path yields no field at all rather than an exception.
      if (StringUtils.isBlank(fieldName)) {
         return null;
      }
      // A path such as "entry.qty" becomes ["entry","qty"]. propNames is consumed from the front
      // as the lookup descends, so the rest always starts with the current property's name.
      String[] keys = fieldName.split("\\.");
      List<String> propNames = new ArrayList<>(10);
      for (int i = 0; i < keys.length; i++) {
         propNames.add(keys[i]);
      }
      IDataEntityProperty srcFieldProp;
      StringBuilder preFieldPropName = new StringBuilder();
      // For query entities, the leading segments may name a join. After the source property is
      // found, segments before its name are moved into preFieldPropName. For example,
      // "j.material.number" with source "material" gives the prefix "j." and leaves
      // ["material","number"].
      if (mainType instanceof QueryEntityType) {
         srcFieldProp = getQueryEntitySrcFieldProp(mainType, fieldName, propNames);
         while (srcFieldProp != null && !propNames.get(0).equals(srcFieldProp.getName())) {
            preFieldPropName.append(propNames.get(0));
            preFieldPropName.append('.');
            propNames.remove(0);
         }
      } else {
         srcFieldProp = mainType.findProperty(propNames.get(0));
      }

      // Falls back to the raw property map when the lookup found nothing but the first segment is
      // a direct property key.
      if (srcFieldProp == null && mainType.getProperties().containsKey(propNames.get(0))) {
         srcFieldProp = mainType.getProperties().get(propNames.get(0));
      }

      // Each entry property consumes one segment, and the next segment is looked up among the
      // entry's item properties. For example, ["entry","qty"] ends at the entry's qty property, or
      // at null if the entry has no such property.
      while (srcFieldProp instanceof EntryProp && propNames.size() > 1) {
         propNames.remove(0);
         srcFieldProp = ((EntryProp) srcFieldProp).getItemType().getProperties().get(propNames.get(0));
      }

      // A path that ends at an entry itself is turned into a filter on that entry's primary key.
      // propNames is reset to just the key's name.
      if (srcFieldProp instanceof EntryProp) {
         propNames.clear();
         srcFieldProp = ((EntryProp) srcFieldProp).getItemType().getPrimaryKey();
         propNames.add(srcFieldProp.getName());
      }

      if (srcFieldProp == null) {
         return null;
      }
      FilterField filterField = null;
      // The remaining path begins with the source property's own name. The property's handle
      // resolves any referenced properties from it.
      String refPropName = StringUtils.join(propNames.toArray(), ".");
      // Only IFieldHandle properties that are not join properties can produce a filter field;
      // anything else makes create return null.
      if (srcFieldProp instanceof IFieldHandle && !(srcFieldProp instanceof JoinProperty)) {
         filterField = ((IFieldHandle) srcFieldProp).createFilterField(mainType, refPropName);
      }

      if (filterField == null) {
         return null;
      } else {
         // Restores the join segments removed above, so the QFilter field name matches the path as
         // the query entity sees it.
         if (mainType instanceof QueryEntityType) {
            filterField.setFullFieldName(preFieldPropName + filterField.getFullFieldName());
         }
         // Overwrites the name the handle built with the caller's original path. equals, hashCode
         // and the column map therefore use the path exactly as given.
         filterField.setFieldName(fieldName);
         filterField.setMainType(mainType);
         return filterField;
      }
   }

   // 处理报表名称的多层嵌套问题
   private static IDataEntityProperty getQueryEntitySrcFieldProp(MainEntityType mainType, String fieldName,
                                                                 List<String> propNames) {
      // Only multi-segment paths need join handling; a single segment is looked up directly on the
      // query type.
      if (propNames.size() > 1) {
         String propName = propNames.get(0);
         // 处理引用列，主键列，统一处理按编号查询错误的问题
         if (fieldName.equals(mainType.getName() + "." + mainType.getPrimaryKey().getName())) {
            propName = propNames.get(1);
            return mainType.getProperty(propName);
         }
         // When the first segment is a join, the next segment is looked up in the joined complex
         // type instead of the query type.
         DynamicProperty dp = ((QueryEntityType) mainType).getProperty(propName);
         if (dp instanceof JoinProperty) {
            JoinProperty joinProp = (JoinProperty) ((QueryEntityType) mainType).getProperty(propName);
            MainEntityType complexType = (MainEntityType) joinProp.getComplexType();
            // For join "j" and path "j.material.number", the substring is ".material.number". The
            // dot is stripped, and only "material" is looked up.
            String subPropName = fieldName.substring(propName.length());
            if (subPropName.startsWith(".")) { // 处理 EntityType.字段名
               subPropName = subPropName.substring(1);
            }
            return complexType.findProperty(subPropName.split("\\.")[0]);
         }
         return ((QueryEntityType) mainType).getProperty(propNames.get(0));
      } else {
         return ((QueryEntityType) mainType).getProperty(propNames.get(0));
      }
   }

   /**
    * Acts only for two-level reference fields, removing ISNULL case-insensitively. The list is
    * refilled in place, so the same list instance stays in compareTypes.
    */
   private void filterIsNullCompareType() {
      // isNull判断去掉 基础资料非排序字段的isNull不去掉
      if (refProp2 == null) {
         return;
      }
      List<CompareType> myCompareTypes = new ArrayList<>();
      for (CompareType compareType : this.compareTypes) {
         if ("ISNULL".equalsIgnoreCase(compareType.getValue())) {
            continue;
         }
         myCompareTypes.add(compareType);
      }
      this.compareTypes.clear();
      this.compareTypes.addAll(myCompareTypes);
   }

   public FilterField() {

   }

   /**
    * srcFieldProp must be non-null, and the deepest property must be an IFieldHandle, as must the
    * parent property when one applies. The order matters: the references must be assigned before
    * names and captions are built, setCompareGroupID must create compareTypes before parent types
    * are appended, and the ISNULL filter runs last.
    */
   public FilterField(MainEntityType mainType, IDataEntityProperty srcFieldProp, IDataEntityProperty refProp1,
                      IDataEntityProperty refProp2, String refEntityId) {
      this.refEntityId = refEntityId;
      this.fieldProp = srcFieldProp;
      this.srcFieldProp = srcFieldProp;
      this.srcFieldKey = srcFieldProp.getName();
      // For query entities the key is the query type's name. Otherwise it is the entity owning the
      // source property, which may be an entry.
      if (mainType instanceof QueryEntityType) {
         // 查询参数key处理用，key定义成view的id
         this.entityKey = mainType.getName();
      } else {
         this.entityKey = this.srcFieldProp.getParent().getName();
      }
      this.mainType = mainType;

      // Collects the names along the chain. Source "material" with reference "number" gives
      // fieldName "material.number".
      List<String> keys = new ArrayList<>();
      keys.add(this.srcFieldKey);

      this.refProp1 = refProp1;
      if (this.refProp1 != null) {
         this.fieldProp = this.refProp1;
         this.refPropKey1 = this.refProp1.getName();
         keys.add(this.refPropKey1);
      }

      this.refProp2 = refProp2;
      if (this.refProp2 != null) {
         this.fieldProp = this.refProp2;
         this.refPropKey2 = this.refProp2.getName();
         keys.add(this.refPropKey2);

      }

      this.refPropKey = this.fieldProp.getName();
      this.fieldName = StringUtils.join(keys.toArray(), ".");
      this.fullFieldName = buildFullFieldName();

      this.caption = new LocaleString(getFullFieldCaption());

      this.fieldType = buildFieldType();

      // Default compare ids come from the deepest property, not from the source property.
      String defCompareTypeId = ((IFieldHandle) fieldProp).getDefaultCompareTypeId();
      String defMultiCompareTypeId = ((IFieldHandle) fieldProp).getDefaultMultiCompareTypeId();
      String parentCompareGroupID = null;

      // With two references, refProp1 is the parent; with one, the source property is. A plain
      // field has no parent group or base data control type.
      if (this.refProp2 != null) {
         parentCompareGroupID = ((IFieldHandle) this.refProp1).getCompareGroupID();
         this.baseDataFilterControlType = ((IFieldHandle) this.refProp1).getFilterControlType();
      } else if (this.refProp1 != null) {
         parentCompareGroupID = ((IFieldHandle) this.srcFieldProp).getCompareGroupID();
         this.baseDataFilterControlType = ((IFieldHandle) this.srcFieldProp).getFilterControlType();
      }

      this.defaultCompareTypeId = defCompareTypeId;
      this.defaultMultiCompareTypeId = defMultiCompareTypeId;

      // Must run after srcFieldProp is set, because setCompareGroupID checks it for encryption and
      // privacy and builds a fresh compareTypes list.
      this.setCompareGroupID(((IFieldHandle) fieldProp).getCompareGroupID());
      if (parentCompareGroupID != null) {
         // Appends the parent group's compare types that need no input, have a class name and are
         // neither ISNULL nor NOTISNULL. Entries already present are skipped through contains,
         // which relies on CompareType equality.
         for (CompareType compareType : FilterMetadata.get().getCompareTypes(parentCompareGroupID)) {
            // 非输入型比较方式 && 基础资料非基础资料排序字段&&根据实体设置的remotMethodName有值，则当作基础资料精确查询的比较类型
            if (!compareType.isNeedInput() && StringUtils.isNotBlank(compareType.getClassName())
                    && !this.compareTypes.contains(compareType) && !"ISNULL".equals(compareType.getValue())
                    && !"NOTISNULL".equals(compareType.getValue())) {
               this.compareTypes.add(compareType);
            }
         }
      }
      // isNull判断去掉 基础资料非排序字段的isNull不去掉
      filterIsNullCompareType();

      this.comboItems = new ArrayList<ValueMapItem>();
      this.comboItems.addAll(buildComboItems());
   }

   /**
    * Builds a field without properties: fieldProp and srcFieldProp stay null and compareTypes
    * loads lazily. getFilterControlType and createFilterColumn cast fieldProp, so they need a
    * property-based field.
    */
   public FilterField(LocaleString caption, String fieldName, String entityKey, String compareGroupID, int fieldType) {
      this.caption = caption;
      this.fieldName = fieldName;
      this.entityKey = entityKey;
      this.compareGroupID = compareGroupID;
      this.fieldType = fieldType;
   }

   public MainEntityType getMainType() {
      return mainType;
   }

   public void setMainType(MainEntityType mainType) {
      this.mainType = mainType;
   }

   @SimplePropertyAttribute
   public int getSeq() {
      return seq;
   }

   public void setSeq(int seq) {
      this.seq = seq;
   }

   public String getEntityKey() {
      return entityKey;
   }

   @SimplePropertyAttribute
   public String getFieldName() {
      return fieldName;
   }

   /**
    * fieldName is the identity used by equals and hashCode, so changing it while the field sits in
    * a hash-based collection leaves it under its old hash.
    */
   public void setFieldName(String fieldName) {
      this.fieldName = fieldName;
   }

   public String getFullFieldName() {
      return fullFieldName;
   }

   public void setFullFieldName(String fullFieldName) {
      this.fullFieldName = fullFieldName;
   }

   public LocaleString getCaption() {
      return caption;
   }

   public void setCaption(LocaleString caption) {
      this.caption = caption;
   }

   public IDataEntityProperty getFieldProp() {
      return fieldProp;
   }

   public IDataEntityProperty getSrcFieldProp() {
      return srcFieldProp;
   }

   public String getSrcFieldKey() {
      return srcFieldKey;
   }

   public IDataEntityProperty getRefProp1() {
      return refProp1;
   }

   public String getRefPropKey1() {
      return refPropKey1;
   }

   public IDataEntityProperty getRefProp2() {
      return refProp2;
   }

   public String getRefPropKey2() {
      return refPropKey2;
   }

   public String getRefPropKey() {
      return refPropKey;
   }

   public void setRefPropKey(String refPropKey) {
      this.refPropKey = refPropKey;
   }

   public String getRefEntityId() {
      return refEntityId;
   }

   public void setRefEntityId(String refEntityId) {
      this.refEntityId = refEntityId;
   }

   @SimplePropertyAttribute
   public int getFieldType() {
      return fieldType;
   }

   public void setFieldType(int fieldType) {
      this.fieldType = fieldType;
   }

   @SimplePropertyAttribute
   public String getDefaultCompareTypeId() {
      return defaultCompareTypeId;
   }

   public void setDefaultCompareTypeId(String defaultCompareID) {
      this.defaultCompareTypeId = defaultCompareID;
   }

   @SimplePropertyAttribute
   public String getDefaultMultiCompareTypeId() {
      return defaultMultiCompareTypeId;
   }

   public void setDefaultMultiCompareTypeId(String defaultCompareID) {
      this.defaultMultiCompareTypeId = defaultCompareID;
   }

   public String getCompareGroupID() {
      return compareGroupID;
   }

   /**
    * Encrypted or privacy-typed simple source properties are forced to group "0". The group string
    * must be non-null because it is split on commas.
    */
   public void setCompareGroupID(String compareGroupID) {
      // 加密或隐私字段只允许使用"0"比较分组
      if (srcFieldProp instanceof ISimpleProperty
              && (((ISimpleProperty) srcFieldProp).isEncrypt() || ((ISimpleProperty) srcFieldProp).getPrivacyType() != 0L)) {
         this.compareGroupID = "0";
      } else {
         this.compareGroupID = compareGroupID;
      }
      compareTypes = new ArrayList<CompareType>();
      String[] groupIds = this.compareGroupID.split(",");
      // For base data fields, group "1" is sorted first and the rest follow in string order, so
      // "3,1,2" becomes "1,2,3". Arrays.asList is backed by groupIds, so sorting it reorders the
      // array that is joined below.
      if (srcFieldProp instanceof IBasedataField) {
         Collections.sort(Arrays.asList(groupIds), (u1, u2) -> {
            if ("1".equals(u1) != "1".equals(u2)) {
               return "1".equals(u1) ? -1 : 1;
            }
            return u1.compareTo(u2);
         });
      }
      this.compareTypes.addAll(FilterMetadata.get().getCompareTypes(String.join(",", groupIds)));
   }

   /**
    * Returns null when the default id matches none of the current compare types.
    */
   public CompareType getDefaultCompareType() {
      return this.getCompareType(this.defaultCompareTypeId);
   }

   public CompareType getDefaultMultiCompareType() {
      return this.getCompareType(this.defaultMultiCompareTypeId);
   }

   @CollectionPropertyAttribute(collectionItemPropertyType = CompareType.class)
   public List<CompareType> getCompareTypes() {
      // Lazily loads compare types for fields built without setCompareGroupID, such as those from
      // the explicit constructor.
      if (this.compareTypes == null) {
         compareTypes = new ArrayList<CompareType>();
         this.compareTypes.addAll(FilterMetadata.get().getCompareTypes(compareGroupID));
      }
      return compareTypes;
   }

   public void setCompareTypes(List<CompareType> compareTypes) {
      this.compareTypes = compareTypes;
   }

   /**
    * Matches ids case-insensitively with a linear scan, returning the first match or null.
    */
   public CompareType getCompareType(String compareTypeId) {
      for (CompareType compareType : this.getCompareTypes()) {
         if (compareType.getId().equalsIgnoreCase(compareTypeId))
            return compareType;
      }
      return null;
   }

   public List<ValueMapItem> getComboItems() {
      return comboItems;
   }

   public void setComboItems(List<ValueMapItem> comboItems) {
      this.comboItems = comboItems;
   }

   public String getBaseDataFilterControlType() {
      return this.baseDataFilterControlType;
   }

   /**
    * Reads the control type of the deepest property, which must be an IFieldHandle.
    */
   public String getFilterControlType() {
      return ((IFieldHandle) fieldProp).getFilterControlType();
   }

   public Map<String, Object> createFilterColumn() {
      return createFilterColumn(true);
   }

   public List<CompareType> getCustomCompareTypes() {
      List<CompareType> customCompareTypes = new ArrayList<>();

      // Custom types come from the compare type configuration of the parent in the chain, or of
      // the source property for fields without two references.
      IDataEntityProperty fieldProp = getLatestParent();
      if (fieldProp instanceof ICompareTypeConfig && ((ICompareTypeConfig) fieldProp).getCompareTypeConfig() != null) {
         for (CompareTypeField compareTypeField : ((ICompareTypeConfig) fieldProp).getCompareTypeConfig()
                 .getCompareTypeFields()) {
            customCompareTypes.add(compareTypeField.createCompareType());
         }
      }

      return customCompareTypes;
   }

   /**
    * Custom types come first, then the standard ones; duplicates between the two lists are kept.
    */
   public List<CompareType> getAllCompareTypes() {
      List<CompareType> result = new ArrayList<>();
      List<CompareType> customCompareTypes = getCustomCompareTypes();
      List<CompareType> compareTypes = getCompareTypes();
      result.addAll(customCompareTypes);
      result.addAll(compareTypes);
      return result;
   }

   /**
    * Builds the column map: a "text" control type is replaced by the base data control type when
    * one is set. Text and flex sources without a reference entity get entityId "bos_multitext",
    * which a non-blank refEntityId then overwrites. Combo items are added only for "enum".
    */
   public Map<String, Object> createFilterColumn(boolean isNeedCompareTypeField) {
      Map<String, Object> map = new HashMap<>();
      map.put("entryEntity", entityKey);
      map.put("fieldName", fieldName);
      map.put("fieldCaption", caption.toString());
      map.put("fieldType", fieldType);
      String type = this.getFilterControlType();
      if (("text".equals(type)) && StringUtils.isNotEmpty(this.baseDataFilterControlType))
         type = this.baseDataFilterControlType;
      // Tests the deepest property's own control type, not the possibly replaced type above.
      if ((refEntityId == null && "text".equals(getFilterControlType()) && (getSrcFieldProp() instanceof FlexProp)
              || refEntityId == null && getSrcFieldProp() instanceof TextProp)) {
         map.put("entityId", "bos_multitext");
      }
      map.put("type", type);
      if ("enum".equals(type)) {
         map.put("items", comboItems);
      }

      if (StringUtils.isNotBlank(refEntityId)) {
         map.put("entityId", refEntityId);
      }
      map.put("compareGroupID", compareGroupID);

      List<CompareType> myCompareTypes = new ArrayList<>();
      myCompareTypes.addAll(getCustomCompareTypes());
      myCompareTypes.addAll(getCompareTypes());

      // 过滤比较类型
      myCompareTypes = EntityTypeUtil.setCompareTypes(myCompareTypes, isNeedCompareTypeField, true,
              !(getLatestParent() instanceof IBasedataField));

      map.put("compareTypes", FilterUtil.getCompareTypeDtos(myCompareTypes));

      return map;
   }

   @Override
   public boolean equals(Object obj) {
      // Two filter fields are equal when their field names match. Any other object falls back to
      // identity and is unequal.
      if (obj instanceof FilterField) {
         FilterField state = (FilterField) obj;
         return state.getFieldName().equals(this.fieldName);
      }
      return super.equals(obj);
   }

   @Override
   public int hashCode() {
      return fieldName.hashCode();
   }

   @Override
   public String toString() {
      return fieldName;
   }

   /**
    * Joins the ORM names along the chain. A source "material" in entry "entry" with reference
    * "number" gives "entry.material.number". refProp2 is only included when refProp1 is set.
    */
   private String buildFullFieldName() {
      String fullPropName;
      List<String> propNames = new ArrayList<>();

      String srcPropFullName = buildPropORMFullName(srcFieldProp);
      propNames.add(srcPropFullName);
      if (this.refProp1 != null) {
         String refProp1FullName = buildPropORMFullName(refProp1);
         propNames.add(refProp1FullName);
         if (this.refProp2 != null) {
            String refProp2FullName = buildPropORMFullName(refProp2);
            propNames.add(refProp2FullName);
         }
      }

      fullPropName = StringUtils.join(propNames.toArray(), ".");
      return fullPropName;
   }

   /**
    * A subentry property gives "entry.subentry.prop" and an entry property gives "entry.prop". A
    * property named "<parent>__x" gives "parent.<parent>__x". Anything else stays just the
    * property's name.
    */
   public static String buildPropORMFullName(IDataEntityProperty prop) {
      String fullPropName;
      if (prop.getParent() instanceof SubEntryType) {
         fullPropName = String.format("%s.%s.%s", prop.getParent().getParent().getName(), prop.getParent().getName(),
                 prop.getName());
      } else if (prop.getParent() instanceof EntryType) {
         fullPropName = String.format("%s.%s", prop.getParent().getName(), prop.getName());
      } else if (prop.getName().startsWith(prop.getParent().getName() + "__")) {
         fullPropName = String.format("%s.%s", prop.getParent().getName(), prop.getName());
      } else {
         fullPropName = prop.getName();
      }
      return fullPropName;
   }

   /**
    * 按照层级构建多级字段的完整标题
    *
    * @return
    */
   public String getFullFieldCaption() {
      // Prefixes the entry's display name (or its name) only when the source property sits
      // directly in an entry. Each property then adds its display name, falling back to its name,
      // joined by dots. The casts require an EntityType parent and DynamicProperty members.
      List<String> propCaptions = new ArrayList<>();
      EntityType entityType = (EntityType) srcFieldProp.getParent();
      if (entityType instanceof EntryType) {
         if (entityType.getDisplayName() != null) {
            propCaptions.add(entityType.getDisplayName().toString());
         } else {
            propCaptions.add(entityType.getName());
         }
      }

      if (((DynamicProperty) srcFieldProp).getDisplayName() != null) {
         propCaptions.add(((DynamicProperty) srcFieldProp).getDisplayName().toString());
      } else {
         propCaptions.add(srcFieldProp.getName());
      }

      if (this.refProp1 != null) {
         if (((DynamicProperty) refProp1).getDisplayName() != null) {
            propCaptions.add(((DynamicProperty) refProp1).getDisplayName().toString());
         } else {
            propCaptions.add(refProp1.getName());
         }
      }

      if (this.refProp2 != null) {
         if (((DynamicProperty) refProp2).getDisplayName() != null) {
            propCaptions.add(((DynamicProperty) refProp2).getDisplayName().toString());
         } else {
            propCaptions.add(refProp2.getName());
         }
      }
      return StringUtils.join(propCaptions.toArray(), ".");
   }

   /**
    * 根据prop的类型转换为fieldtype
    *
    */
   private int buildFieldType() {
      // The last IFieldHandle in the chain wins, so a reference's db type overrides the source's.
      // -9 is kept only when none of them is an IFieldHandle.
      int dbType = -9;
      if (this.srcFieldProp instanceof IFieldHandle) {
         dbType = ((IFieldHandle) srcFieldProp).getDbType();
      }
      if (this.refProp1 != null && refProp1 instanceof IFieldHandle) {
         dbType = ((IFieldHandle) refProp1).getDbType();
      }

      if (this.refProp2 != null && refProp2 instanceof IFieldHandle) {
         dbType = ((IFieldHandle) refProp2).getDbType();
      }
      return dbType;
   }

   /**
    * Combo properties supply their own items. Boolean properties get two localized items with
    * values "1" and "0". Any other type gives an empty list.
    */
   private List<ValueMapItem> buildComboItems() {
      List<ValueMapItem> list = new ArrayList<>();
      if (this.fieldProp instanceof ComboProp) {
         list.addAll(((ComboProp) this.fieldProp).getComboItems());
      } else if (this.fieldProp instanceof BooleanProp) {
         ValueMapItem comboItem1 = new ValueMapItem();
         comboItem1.setValue("1");
         comboItem1.setName(new LocaleString(ResManager.loadKDString("是", "FilterField_0", "bos-entity-core", new Object[0])));

         ValueMapItem comboItem2 = new ValueMapItem();
         comboItem2.setValue("0");
         comboItem2.setName(new LocaleString(ResManager.loadKDString("否", "FilterField_1", "bos-entity-core", new Object[0])));
         list.add(comboItem1);
         list.add(comboItem2);
      }
      return list;
   }

   /**
    * Follows the chain from the given object, reading each reference from the value the previous
    * step returned. Intermediate values must therefore be DynamicObject instances.
    */
   public Object getValueFast(DynamicObject dynamicObject) {
      Object value = null;

      if (this.srcFieldProp != null) {
         value = this.srcFieldProp.getValueFast(dynamicObject);
      }

      if (this.refProp1 != null) {
         value = this.refProp1.getValueFast((DynamicObject) value);
      }

      if (this.refProp2 != null) {
         value = this.refProp2.getValueFast((DynamicObject) value);
      }

      return value;
   }

   /**
    * 检查成员字段的alias是否为空，如果任一成员字段的alias为空，则返回true
    *
    * @return
    */
   public boolean isFieldPropAliasEmpty() {
      // Returns true when the source property's entry, whether its direct parent or a grandparent
      // entry above a subentry, has an empty alias. It also returns true when any property in the
      // chain has a blank alias.
      if ((this.srcFieldProp.getParent() instanceof EntryType
              && StringUtils.isEmpty(this.srcFieldProp.getParent().getAlias()))
              || (this.srcFieldProp.getParent() != null && this.srcFieldProp.getParent().getParent() != null
              && this.srcFieldProp.getParent().getParent() instanceof EntryType
              && StringUtils.isEmpty(this.srcFieldProp.getParent().getParent().getAlias()))) {
         return true;
      }
      if (StringUtils.isBlank(this.getSrcFieldProp().getAlias())) {
         return true;
      }
      if (this.getRefProp1() != null && StringUtils.isBlank(this.getRefProp1().getAlias())) {
         return true;
      }
      if (this.getRefProp2() != null && StringUtils.isBlank(this.getRefProp2().getAlias())) {
         return true;
      }
      return false;
   }

   /**
    * field自身属性
    *
    * @return
    */
   public IDataEntityProperty getLatestParent() {
      // With two references this returns refProp1. Otherwise it returns the source property, which
      // is the parent of refProp1 or the field itself when there are no references.
      if (this.getRefProp2() != null) {
         return this.getRefProp1();
      } else {
         return this.getSrcFieldProp();
      }
   }

}
