/*
 * Builds field pickers, filter columns and tree structures from entity metadata, which comes
 * either from a designer's list of item maps or from runtime metadata. The static helpers turn
 * item maps into EntityMetadata and pass tree building to the root MainEntity, or build
 * list-designer palettes from fixed elements plus a field tree. The instance methods walk the root
 * entity's items. entityMetaDataWalker recurses through entry entities and hands plain fields and
 * referenced base-data properties to two callback objects, which getFilterColumns uses to collect
 * filter column maps. Other instance methods build TreeNode hierarchies or fill rows of an
 * IDataModel, sharing the invisibleFields map, the expandBasedata switch and the entityMetadata
 * loaded last.
 */
package kd.bos.metadata.dao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.filter.CompareType;
import kd.bos.entity.filter.FilterField;
import kd.bos.entity.filter.FilterMetadata;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.IFieldHandle;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.entity.property.RefProp;
import kd.bos.entity.tree.TreeNode;
import kd.bos.metadata.entity.Entity;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.EntryEntity;
import kd.bos.metadata.entity.MainEntity;
import kd.bos.metadata.entity.SubEntryEntity;
import kd.bos.metadata.entity.businessfield.BasedataField;
import kd.bos.metadata.entity.businessfield.IBasedataField;
import kd.bos.metadata.entity.commonfield.ComboField;
import kd.bos.metadata.entity.commonfield.ComboItem;
import kd.bos.metadata.entity.commonfield.DateField;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.entity.commonfield.MuliLangTextField;
import kd.bos.metadata.entity.commonfield.TextField;
import kd.bos.metadata.report.ReportEntity;

/**
 * An instance holds the state for the tree-building and model-filling methods; the static methods
 * need no instance.
 */
public class EntityMetadataUtil {
	
	/**
	 * Key under which a serialized metadata map and each palette node keep their child item list.
	 */
	private static final String ITEMS = "Items";
	private static final String BILL_FIELDS = "billFields";
	/**
	 * Patterns used to join dotted names and captions, such as a prefix, a field key and a
	 * property name.
	 */
	private static final String THREE_STR_PLACEHOLDER = "%s.%s.%s";
	private static final String TWO_STR_PLACEHOLDER = "%s.%s";
	/**
	 * Resource project passed to every ResManager.loadKDString call in this class.
	 */
	private static final String BOS_METADATA = "bos-metadata";
	private static final String BILL_LIST = "billList";
	/**
	 * Key set to 1 on every palette node built here.
	 */
	private static final String CREATE_TYPE = "CreateType";
	private static final String ENTITY_METADATA_UTIL = "EntityMetadataUtil_14";
	/**
	 * Maps the simple class name of an item or property to a flag. Only the no-argument
	 * constructor seeds it; the seven-argument constructor leaves it empty. getHeadTreeNode and
	 * isInvisibleField read it.
	 */
	private Map<String, Boolean> invisibleFields = new HashMap<String, Boolean>();

	/**
	 * Carries one plain item to an EntityMetadataWalker. It holds the item, the innermost entry
	 * entity containing it (null at the header), and the dotted name and caption prefixes gathered
	 * on the way down.
	 */
	class EntityMetadataWalkerArgs {
		EntityItem<?> dataEntityItem;
		EntityItem<?> srcDataEntityItem;
		String srcFieldName;
		String srcFieldCaption;

		public EntityMetadataWalkerArgs(EntityItem<?> dataEntityItem, EntityItem<?> srcDataEntityItem, String srcFieldName,
				String srcFieldCaption) {
			this.dataEntityItem = dataEntityItem;
			this.srcDataEntityItem = srcDataEntityItem;
			this.srcFieldName = srcFieldName;
			this.srcFieldCaption = srcFieldCaption;
		}

		public EntityItem<?> getDataEntityItem() {
			return dataEntityItem;
		}

		public void setDataEntityItem(EntityItem<?> dataEntityItem) {
			this.dataEntityItem = dataEntityItem;
		}

		public EntityItem<?> getSrcDataEntityItem() {
			return srcDataEntityItem;
		}

		public void setSrcDataEntityItem(EntityItem<?> srcDataEntityItem) {
			this.srcDataEntityItem = srcDataEntityItem;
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

	}

	/**
	 * Receives each item that entityMetaDataWalker neither recurses into nor hands to the
	 * base-data walker.
	 */
	interface EntityMetadataWalker {
		void callBack(EntityMetadataWalkerArgs entityMetadataWalkerArgs);
	}

	/**
	 * Carries one property of a referenced base-data type to a BaseDataItemWalker. It holds the
	 * property, the BasedataField it was reached through, and the intermediate BasedataProp when
	 * the property sits one level deeper (otherwise null). Its name and caption prefixes already
	 * include the field key and name.
	 */
	class BaseDataItemWalkerArgs {
		IDataEntityProperty dataEntityProperty;
		EntityItem<?> srcDataEntityItem;
		IDataEntityProperty srcFieldProp;
		String srcFieldName;
		String srcFieldCaption;

		public BaseDataItemWalkerArgs(IDataEntityProperty dataEntityProperty, EntityItem<?> srcDataEntityItem,
				IDataEntityProperty srcFieldProp, String srcFieldName, String srcFieldCaption) {
			this.dataEntityProperty = dataEntityProperty;
			this.srcDataEntityItem = srcDataEntityItem;
			this.srcFieldName = srcFieldName;
			this.srcFieldCaption = srcFieldCaption;
			this.srcFieldProp = srcFieldProp;
		}

		public IDataEntityProperty getSrcFieldProp() {
			return srcFieldProp;
		}

		public void setSrcFieldProp(IDataEntityProperty srcFieldProp) {
			this.srcFieldProp = srcFieldProp;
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

		public EntityItem<?> getSrcDataEntityItem() {
			return srcDataEntityItem;
		}

		public void setSrcDataEntityItem(EntityItem<?> srcDataEntityItem) {
			this.srcDataEntityItem = srcDataEntityItem;
		}

		public IDataEntityProperty getDataEntityProperty() {
			return dataEntityProperty;
		}

		public void setDataEntityProperty(IDataEntityProperty dataEntityProperty) {
			this.dataEntityProperty = dataEntityProperty;
		}

	}

	/**
	 * Receives each property produced by baseDataItemWalker.
	 */
	interface BaseDataItemWalker {
		void callBack(BaseDataItemWalkerArgs baseDataItemWalkerArgs);
	}

	/**
	 * Form model whose entry rows addSimpleProperty fills. This field and the key names below are
	 * set only by the seven-argument constructor, so initFields needs an instance built that way.
	 */
	IDataModel model;
	List<Map<String, Object>> formContext;

	String entryKey;
	String parentKey;
	String fieldIdKey;
	String fieldNameKey;
	String checkBoxKey;
	/**
	 * Metadata loaded by the last call to initFields or initTreeFields; each call overwrites it.
	 */
	EntityMetadata entityMetadata;

	/**
	 * entryKey names the entry that rows are added to, and the other keys name the columns each
	 * row sets. invisibleFields stays empty here, so getHeadTreeNode hides nothing by class.
	 */
	public EntityMetadataUtil(IDataModel model, List<Map<String, Object>> formContext, String entryKey, String parentKey,
			String fieldIdKey, String fieldNameKey, String checkBoxKey) {
		this.model = model;
		this.formContext = formContext;
		this.entryKey = entryKey;
		this.parentKey = parentKey;
		this.fieldIdKey = fieldIdKey;
		this.fieldNameKey = fieldNameKey;
		this.checkBoxKey = checkBoxKey;
	}

	/**
	 * Suits the tree-building methods; model stays null on an instance built this way, so
	 * addSimpleProperty cannot be used.
	 */
	public EntityMetadataUtil() {
		invisibleFields.put(EntryEntity.class.getSimpleName(), true);// 除基础辅助数据，不显示单据体
		invisibleFields.put(MuliLangTextField.class.getSimpleName(), true); // 多语言字段不取出来选字段
	}
	
	/**
	 * Read by getHeadTreeNode and EntityToTreeNode; addTreeNode expands base data whatever this is
	 * set to.
	 */
	private boolean expandBasedata = true; //是否把基础资料的引用属性展开成映射

	/**
	 * 设置基础资料是否展开其引用属性为多个映射。默认为true,展开为多个映射
	 */
	public void setExpandBasedata(boolean expandOption) {
		this.expandBasedata = expandOption;
	}
	
	/**
	 * Same as the two-argument form with isNeedSeq set to true.
	 */
	public static Map<String, Object> getFieldlist(List<Map<String, Object>> items) {
		return getFieldlist(items,true);
	}
	/**
	 * Deserializes the items, then builds a billList tree three levels deep with entries included.
	 */
	public static Map<String, Object> getFieldlist(List<Map<String, Object>> items,boolean isNeedSeq) {
		EntityMetadata meta = getEntityMetadata(items);
		return getlistFieldTree(meta, 3, isNeedSeq, true);
	}
	
	public static Map<String, Object> getListFields(String entityId) {
		return getListFields(entityId,true);
	}
	
	/**
	 * Reads runtime metadata by entity id instead of deserializing a designer's items; the tree
	 * options match getFieldlist.
	 */
	public static Map<String, Object> getListFields(String entityId,boolean isNeedSeq) {
		EntityMetadata meta = (EntityMetadata)MetadataDao.readRuntimeMeta(entityId, MetaCategory.Entity);
		return getlistFieldTree(meta, 3, isNeedSeq, true);
	}

	/**
	 * Wraps the item list in a map with "Items" and a "_Type_" of EntityMetadata, then
	 * deserializes it with a serializer chosen from the first item's type.
	 */
	public static EntityMetadata getEntityMetadata(List<Map<String, Object>> formContext) {
		Map<String, Object> formMeta = new HashMap<String, Object>();
		// The first item map is changed in place: its "ReportFilterMeta" entry is dropped before
		// serialization. formContext must be non-empty and its first item must carry "_Type_",
		// otherwise get(0) or toString throws.
		formContext.get(0).remove("ReportFilterMeta");
		formMeta.put(ITEMS, formContext);
		formMeta.put("_Type_", "EntityMetadata");
		String modelType = "DynamicFormModel";
		String type = formContext.get(0).get("_Type_").toString();
		// Comparison ignores case, so "billentity" selects BillFormModel. "MainEntity" and any
		// type not listed both keep DynamicFormModel.
		if ("BillEntity".equalsIgnoreCase(type))
			modelType = "BillFormModel";
		else if ("MainEntity".equalsIgnoreCase(type))
			modelType = "DynamicFormModel";
		else if ("BaseEntity".equalsIgnoreCase(type))
			modelType = "BaseFormModel";
		else if ("ParameterEntity".equalsIgnoreCase(type))
			modelType = "ParameterFormModel";
		else if ("ReportEntity".equalsIgnoreCase(type))
			modelType = "ReportFormModel";
		else if ("BalanceEntity".equalsIgnoreCase(type))
			modelType = "BalanceModel";
		else if ("QueryEntity".equalsIgnoreCase(type))
			modelType = "QueryListModel";
		else if ("ReportQueryEntity".equalsIgnoreCase(type))
			modelType = "ReportQueryListModel";
		MetadataSerializer template = new MetadataSerializer(modelType);
		return ((EntityMetadata) template.deserializeFromMap(formMeta, null));
	}
	
	/**
	 * Field tree for the root entity of deserialized items, labelled with BILL_FIELDS.
	 */
	public static Map<String, Object> getBillFieldTree(List<Map<String, Object>> items) {
		EntityMetadata meta = getEntityMetadata(items);

		MainEntity entity = meta.getRootEntity();
		
		return entity.createFieldsTree(BILL_FIELDS, true);
	}
	
	/**
	 * Same as getBillFieldTree but built with createFieldsTreeByKey.
	 */
	public static Map<String, Object> getBillFieldTreeByKey(List<Map<String, Object>> items) {
		EntityMetadata meta = getEntityMetadata(items);

		MainEntity entity = meta.getRootEntity();
		
		return entity.createFieldsTreeByKey(BILL_FIELDS, true);
	}
	
	/**
	 * Resolves the entity number to its id through MetadataDao, then reads the runtime metadata
	 * rather than deserializing items.
	 */
	public static Map<String, Object> getBillFieldTreeByNumber(String number) {
		String formId = MetadataDao.getIdByNumber(number,MetaCategory.Entity);
		EntityMetadata entityMetadata = (EntityMetadata)MetadataDao.readRuntimeMeta(formId, MetaCategory.Entity);

		MainEntity entity = entityMetadata.getRootEntity();
		
		return entity.createFieldsTreeByKey(BILL_FIELDS, true);
	}

	/**
	 * Report tree from deserialized items; the arguments follow the same order as in
	 * getlistFieldTree, so it uses sequence numbers, three levels and no entries.
	 */
	public static Map<String, Object> getRptFieldTree(List<Map<String, Object>> items) {
		EntityMetadata meta = getEntityMetadata(items);

		MainEntity entity = meta.getRootEntity();
		
		return entity.createEntityTree("report", true, true, 3, false);
	}
	
	public static EntityItem<?> getEntityItem(Map<String, Object> item) {
		return getEntityItem( "DynamicFormModel",item);
	}

	/**
	 * A null model type falls back to DynamicFormModel, the same default used by the one-argument
	 * form.
	 */
	public static EntityItem<?> getEntityItem(String modelType, Map<String, Object> item) {
		modelType=(modelType == null)?"DynamicFormModel":modelType;
		MetadataSerializer template = new MetadataSerializer(modelType);
		return ((EntityItem<?>) template.deserializeFromMap(item, null));
	}

	/**
	 * Resolves the entity a BasedataField references and calls the walker once for each usable
	 * property among the field's chosen reference properties. A property of a nested BasedataProp
	 * is reported together with that intermediate property.
	 */
	private void baseDataItemWalker(EntityItem<?> element, BaseDataItemWalker baseDataItemWalker, String srcFieldName,
			String srcFieldCaption) {
		// Returns without any callback when the field references no entity, the id maps to no
		// entity number, or getRefProps returns null.
		if (((BasedataField) element).getBaseEntityId() == null || ((BasedataField) element).getBaseEntityId().isEmpty())
			return;
		String baseId = ((BasedataField) element).getBaseEntityId();
		String number = MetadataDao.getEntityNumberById(baseId);
		if (number == null)
			return;

		// The type is later cast to BasedataEntityType, so the referenced entity must be base
		// data.
		MainEntityType dt = EntityMetadataCache.getDataEntityType(number);
		if (((BasedataField) element).getRefProps() == null)
			return;

		List<RefProp> refProps = ((BasedataField) element).getRefProps();
		// When no reference properties are chosen, the type's name and number properties are added
		// to the list returned by getRefProps, so those two are offered by default.
		if (refProps.isEmpty()) {
			RefProp nameRefProp = new RefProp();
			nameRefProp.setName(((BasedataEntityType) dt).getNameProperty());
			RefProp numberRefProp = new RefProp();
			numberRefProp.setName(((BasedataEntityType) dt).getNumberProperty());
			refProps.add(nameRefProp);
			refProps.add(numberRefProp);
		}
		// Records names already handled so that a repeated reference name yields its callbacks
		// only once.
		List<String> containRefPropsList = new ArrayList<String>(10);
		for (RefProp ref : refProps) {
			String name = ref.getName();
			if (StringUtils.isBlank(name) || containRefPropsList.contains(name)) {
				continue;
			}
			containRefPropsList.add(name);
			// Only the first dotted segment is looked up. For "group.number" the property "group"
			// is found, and the second segment then filters the nested type's properties below.
			IDataEntityProperty prop = dt.findProperty(name.split("\\.")[0]);
			if (prop instanceof BasedataProp) {
				String refBaseName = ((BasedataProp) prop).getDisplayName().getLocaleValue();
				DynamicObjectType refDt = ((BasedataProp) prop).getDynamicComplexPropertyType();
				for (IDataEntityProperty refProp : refDt.getProperties()) {
					// With no second segment every property of the nested type passes; with one,
					// only the property whose name matches it ignoring case passes.
					if ((!(name.split("\\.").length > 1)
							|| name.split("\\.")[1].equalsIgnoreCase(refProp.getName()))) {
						// Collection and multilingual text properties are never reported.
						if (refProp instanceof ICollectionProperty || refProp instanceof MuliLangTextProp)
							continue;
						// The name prefix stops at the intermediate property and the consumer
						// appends the nested property name. With a blank prefix, key "customer"
						// and property "group", this gives "customer.group", and the consumer
						// turns it into "customer.group.number".
						String srcFieldName1;
						if (StringUtils.isNotBlank(srcFieldName)) {
							srcFieldName1 = String.format(EntityMetadataUtil.THREE_STR_PLACEHOLDER, srcFieldName, element.getKey(),
									prop.getName());
						} else {
							srcFieldName1 = String.format(EntityMetadataUtil.TWO_STR_PLACEHOLDER, element.getKey(), prop.getName());
						}
						String srcFieldCaption1;
						if (StringUtils.isNotBlank(srcFieldCaption)) {
							srcFieldCaption1 = String.format(EntityMetadataUtil.THREE_STR_PLACEHOLDER, srcFieldCaption, element.getName(),
									refBaseName);
						} else {
							srcFieldCaption1 = String.format(EntityMetadataUtil.TWO_STR_PLACEHOLDER, element.getName(), refBaseName);
						}

						// Passes the intermediate property as srcFieldProp so the consumer can add
						// its compare types.
						BaseDataItemWalkerArgs baseDataItemWalkerArgs = new BaseDataItemWalkerArgs(refProp, element,
								prop, srcFieldName1, srcFieldCaption1);
						baseDataItemWalker.callBack(baseDataItemWalkerArgs);

					}
				}
			} else {
				// For a direct property with a blank prefix the name is just the field key. For
				// example "customer" becomes "customer.name" once the consumer appends the
				// property name.
				String srcFieldName1;
				if (StringUtils.isNotBlank(srcFieldName)) {
					srcFieldName1 = String.format(EntityMetadataUtil.TWO_STR_PLACEHOLDER, srcFieldCaption, element.getKey());
				} else {
					srcFieldName1 = element.getKey();
				}
				String srcFieldCaption1;
				if (StringUtils.isNotBlank(srcFieldCaption)) {
					srcFieldCaption1 = String.format(EntityMetadataUtil.TWO_STR_PLACEHOLDER, srcFieldCaption,
							element.getName().getLocaleValue());
				} else {
					srcFieldCaption1 = element.getName().getLocaleValue();
				}
				// A null srcFieldProp tells the consumer to take extra compare types from the
				// BasedataField instead.
				BaseDataItemWalkerArgs baseDataItemWalkerArgs = new BaseDataItemWalkerArgs(prop, element, null,
						srcFieldName1, srcFieldCaption1);
				baseDataItemWalker.callBack(baseDataItemWalkerArgs);
			}
		}
	}

	/**
	 * Recursive walk over a list of items, splitting them into entry entities, base-data fields
	 * and everything else.
	 */
	private void entityMetaDataWalker(List<EntityItem<?>> dataEntityItems, EntityMetadataWalker entityMetadataWalker,
			BaseDataItemWalker baseDataItemWalker, EntityItem<?> srcDataEntityItem, String srcFieldName,
			String srcFieldCaption) {
		for (EntityItem<?> element : dataEntityItems) {
			if (element instanceof MuliLangTextField)
				continue;
			// Entries are recursed into with the entry as the container. The caption gets the
			// entry's name as a prefix but the name prefix stays unchanged, so fields inside an
			// entry keep their plain keys.
			if (element instanceof EntryEntity) {
				String srcFieldCaption1;
				if (StringUtils.isNotBlank(srcFieldCaption)) {
					srcFieldCaption1 = String.format(EntityMetadataUtil.TWO_STR_PLACEHOLDER, srcFieldCaption,
							element.getName().getLocaleValue());
				} else {
					srcFieldCaption1 = element.getName().getLocaleValue();
				}
				entityMetaDataWalker(((EntryEntity) element).getItems(), entityMetadataWalker, baseDataItemWalker,
						element, srcFieldName, srcFieldCaption1);
				continue;
			} else if (element instanceof BasedataField) {
				baseDataItemWalker(element, baseDataItemWalker, srcFieldName, srcFieldCaption);
				continue;
			}
			// Every other item, including non-field items, reaches the callback; the callback does
			// its own filtering.
			EntityMetadataWalkerArgs entityMetadataWalkerArgs = new EntityMetadataWalkerArgs(element,
					srcDataEntityItem, srcFieldName, srcFieldCaption);
			entityMetadataWalker.callBack(entityMetadataWalkerArgs);
		}

	}

	/**
	 * Types are tested in order and the first match wins; anything that matches none of them is
	 * also reported as "text".
	 */
	private String getType(EntityItem<?> field) {
		if (field instanceof ComboField) {
			return "enum";
		} else if (field instanceof DateField) {
			return "date";
		} else if (field instanceof TextField) {
			return "text";
		}
		return "text";
	}

	/**
	 * "entryEntity" and "items" are left out when null; the other keys are always stored, even
	 * with null values.
	 */
	private Map<String, Object> createFilterColumn(String fieldName, String fieldCaption, String type,
			String entryEntity, List<ValueMapItem> comboItems, List<CompareType> compareTypes,
			String compareGroupId,  int fieldType ) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("fieldName", fieldName);
		map.put("fieldCaption", fieldCaption);
		map.put("type", type);
		if (entryEntity != null)
			map.put("entryEntity", entryEntity);
		if (comboItems != null)
			map.put("items", comboItems);
		map.put("compareTypes", compareTypes);
		map.put("compareGroupID", compareGroupId);
		map.put("fieldType", fieldType);
		return map;
	}
	
	/**
	 * Each column must have non-null "fieldCaption", "fieldName", "entryEntity" and
	 * "compareGroupID" values because toString is called on them. The stored int for "fieldType"
	 * is parsed back from its string form.
	 */
	public List<FilterField> getFilterFields(EntityMetadata entityMetadata){
		List<Map<String, Object>> filterColumns = getFilterColumns(entityMetadata);
		List<FilterField> filterFields = new ArrayList<FilterField>(10);
		for(Map<String, Object> filterColumn: filterColumns) {
			FilterField filterField = new FilterField(new LocaleString(filterColumn.get("fieldCaption").toString()),
					filterColumn.get("fieldName").toString(),
					filterColumn.get("entryEntity").toString(),
					filterColumn.get("compareGroupID").toString(),
					Integer.parseInt(filterColumn.get("fieldType").toString())
					);
			filterFields.add(filterField);
		}
		return filterFields;
	}

	/**
	 * One walk over the root entity's items; both callbacks append to the same list, so columns
	 * come out in walk order.
	 */
	public List<Map<String, Object>> getFilterColumns(EntityMetadata entityMetadata) {
		List<Map<String, Object>> filterColumns = new ArrayList<Map<String, Object>>();
		EntityMetadataWalker entityMetadataWalker = entityTypeWalkerArgs -> {
			EntityItem<?> dataEntityProperty = entityTypeWalkerArgs.getDataEntityItem();
			// Non-field items and fields without a name produce no column.
			if (!(dataEntityProperty instanceof Field))
				return;
			Field<?> field = (Field<?>) dataEntityProperty;
			if (field.getName() == null)
				return;

			String type = getType(dataEntityProperty);
			String entryEntity = null;
			List<ValueMapItem> comboItems = new ArrayList<ValueMapItem>();

			// A blank prefix leaves the plain key, so a header field "amount" stays "amount".
			String fieldName;
			if (StringUtils.isNotBlank(entityTypeWalkerArgs.getSrcFieldName())) {
				fieldName = String.format(EntityMetadataUtil.TWO_STR_PLACEHOLDER,
						entityTypeWalkerArgs.getSrcFieldName(), field.getKey());
			} else {
				fieldName = field.getKey();
			}
			String fieldCaption;
			if (StringUtils.isNotBlank(entityTypeWalkerArgs.getSrcFieldCaption())) {
				fieldCaption = String.format(EntityMetadataUtil.TWO_STR_PLACEHOLDER,
						entityTypeWalkerArgs.getSrcFieldCaption(), field.getName().getLocaleValue());
			} else {
				fieldCaption = field.getName().getLocaleValue();
			}
			// Fields inside an entry are tagged with the innermost entry's key; header fields are
			// tagged with the root entity's key.
			if (entityTypeWalkerArgs.getSrcDataEntityItem() instanceof EntryEntity) {
				entryEntity = entityTypeWalkerArgs.getSrcDataEntityItem().getKey();
			} else {
				entryEntity = entityMetadata.getRootEntity().getKey();
			}
			// Combo items become ValueMapItem entries built from image key, value and caption. For
			// other types the list stays empty but is still stored.
			if ("enum".equals(type)) {
				for (ComboItem comboItem : ((ComboField) field).getItems()) {
					ValueMapItem valueMapItem = new ValueMapItem(comboItem.getImageKey(), comboItem.getValue(),
							comboItem.getCaption());
					comboItems.add(valueMapItem);
				}
			}
			else if ("text".equals(type)
					&& entityTypeWalkerArgs.getSrcDataEntityItem() instanceof BasedataField) {
				type = "basedata";
			}
			// Compare types are looked up with the comma-joined group list formed from the field's
			// own group id and "9".
			List<CompareType> compareTypes = FilterMetadata.get().getCompareTypes(field.getCompareGroupID()+",9");
			filterColumns.add(createFilterColumn(fieldName, fieldCaption, type, entryEntity, comboItems, compareTypes,
					field.getCompareGroupID(), field.getFieldDBType()));
		};

		// Turns each reported base-data property into a column that also carries the referenced
		// entity's key.
		BaseDataItemWalker baseDataItemWalker = entityTypeWalkerArgs -> {
			IDataEntityProperty dataEntityProperty = entityTypeWalkerArgs.getDataEntityProperty();
			// Only FieldProp properties that have a display name produce a column.
			if (!(dataEntityProperty instanceof FieldProp))
				return;
			FieldProp fieldProp = (FieldProp) dataEntityProperty;

			String type = fieldProp.getFilterControlType();
			String entryEntity = null;
			List<ValueMapItem> comboItems = null;
			List<CompareType> compareTypes = new ArrayList<CompareType>();
			String compareGroupId = fieldProp.getCompareGroupID();
			if (fieldProp.getDisplayName() == null) {
				return;
			}
			// The property's own compare types come first; the ones from the intermediate
			// BasedataProp or from the BasedataField are appended after them.
			compareTypes.addAll(fieldProp.getCompareTypes());

			String fieldName;
			if (StringUtils.isNotBlank(entityTypeWalkerArgs.getSrcFieldName())) {
				fieldName = String.format(EntityMetadataUtil.TWO_STR_PLACEHOLDER,
						entityTypeWalkerArgs.getSrcFieldName(), fieldProp.getName());
			} else {
				fieldName = fieldProp.getName();
			}
			String fieldCaption;
			if (StringUtils.isNotBlank(entityTypeWalkerArgs.getSrcFieldCaption())) {
				fieldCaption = String.format(EntityMetadataUtil.TWO_STR_PLACEHOLDER,
						entityTypeWalkerArgs.getSrcFieldCaption(), fieldProp.getDisplayName().getLocaleValue());
			} else {
				fieldCaption = fieldProp.getDisplayName().getLocaleValue();
			}
			if (entityTypeWalkerArgs.getSrcDataEntityItem() instanceof EntryEntity) {
				entryEntity = entityTypeWalkerArgs.getSrcDataEntityItem().getKey();
			} else {
				entryEntity = entityMetadata.getRootEntity().getKey();
			}
			// srcFieldProp is set only on the nested path, so its cast to BasedataProp matches
			// what baseDataItemWalker passes.
			if (entityTypeWalkerArgs.getSrcFieldProp() != null) {
				BasedataProp basedataProp = (BasedataProp) entityTypeWalkerArgs.getSrcFieldProp();
				compareTypes.addAll(basedataProp.getCompareTypes());
			} else {
				BasedataField basedataField = (BasedataField) entityTypeWalkerArgs.getSrcDataEntityItem();
				compareTypes.addAll(basedataField.getCompareTypes());
			}
			Map<String, Object> map = createFilterColumn(fieldName, fieldCaption, type, entryEntity, comboItems,
					compareTypes, compareGroupId, fieldProp.getDbType());
			// Plain field columns lack this key; here it holds the key of the referenced base
			// entity's metadata.
			map.put("entityId",
					((BasedataField) entityTypeWalkerArgs.getSrcDataEntityItem()).getRefBaseEntityMeta().getKey());
			filterColumns.add(map);
		};
		// The walk starts at the root items with no container and no prefixes.
		entityMetaDataWalker(entityMetadata.getRootEntity().getItems(), entityMetadataWalker, baseDataItemWalker, null,
				null, null);
		return filterColumns;
	}

	/**
	 * Adds one new entry row per call, setting the parent label, the field key, the field name and
	 * the selection flag; the item must have a non-null name.
	 */
	private void addSimpleProperty(String parentKeyValue, EntityItem<?> element, boolean isSelected) {
		String fieldName = element.getName().toString();
		String fieldKey = element.getKey();

		int rowKey = model.createNewEntryRow(entryKey);
		model.setValue(parentKey, parentKeyValue, rowKey);
		model.setValue(fieldIdKey, fieldKey, rowKey);
		model.setValue(fieldNameKey, fieldName, rowKey);
		model.setValue(checkBoxKey, isSelected, rowKey);
	}
	/**
	 * Loads metadata from the stored formContext, then adds one row per header item and, unless
	 * isOnlyHeader is set, one row per entity.
	 */
	public void initFields(List<String> selectedFields, List<String> selectedFieldKeys,
			List<String> selectFieldsDesc, boolean isOnlyHeader) {
		entityMetadata = getEntityMetadata(this.formContext);
		entityMetadata.createIndex();
		String rootName = entityMetadata.getRootEntity().getName().toString();
		for (EntityItem<?> element : entityMetadata.getRootEntity().getItems()) {
			// Entity items are skipped in the header pass; the second loop lists entities
			// separately.
			if (element instanceof Entity<?, ?>)
				continue;
			// Selection is matched on item id; matching keys and names are appended to the
			// caller's lists in the same order.
			boolean isSelected = selectedFields.contains(element.getId());
			if (isSelected) {
				selectedFieldKeys.add(element.getKey());
				selectFieldsDesc.add(element.getName().toString());
			}
			addSimpleProperty(rootName, element, isSelected);
		}
		if (!isOnlyHeader)
			for (Entity<?, ?> element : entityMetadata.getEntitys()) {
				boolean isSelected = selectedFields.contains(element.getId());
				if (isSelected) {
					selectedFieldKeys.add(element.getKey());
					selectFieldsDesc.add(element.getName().toString());
				}
				// An entity row uses the entity's own name as its parent value, where header rows
				// use the root entity's name.
				addSimpleProperty(element.getName().toString(), element, isSelected);
			}
	}

	/**
	 * Builds a tree with the header fields under one node and one node per top-level entry or
	 * report entity.
	 */
	public TreeNode initTreeFields(List<Map<String, Object>> formContext, boolean isOnlyHeader) {
		entityMetadata = getEntityMetadata(formContext);
		entityMetadata.createIndex();

		TreeNode root = new TreeNode();
		// The root has an empty id, while the head node and the entry nodes name the root entity's
		// id as their parent.
		root.setParentid("");
		root.setId("");
		root.setData(entityMetadata.getRootEntity().getId());
		// Falls back to the metadata key when the root entity has no name.
		if (entityMetadata.getRootEntity().getName() == null) {
			root.setText(entityMetadata.getKey());
		} else {
			root.setText(entityMetadata.getRootEntity().getName().toString());
		}
		String headId = entityMetadata.getRootEntity().getId();

		TreeNode headNode = getHeadTreeNode(entityMetadata, ResManager.loadKDString("单据头", "EntityMetadataUtil_0", EntityMetadataUtil.BOS_METADATA, new Object[0]));
		// The head node is attached only if it received at least one child.
		if (headNode.getChildren() != null && !headNode.getChildren().isEmpty())
			root.addChild(headNode);
		
		if (isOnlyHeader)
			return root;

		for (Entity<?, ?> element : entityMetadata.getEntitys()) {
			// Keeps only EntryEntity or ReportEntity items that are not SubEntryEntity;
			// sub-entries are attached under their parent entry by EntityToTreeNode.
			if (!(element instanceof EntryEntity) && !(element instanceof ReportEntity)
					|| (element instanceof SubEntryEntity))
				continue;
			TreeNode entryNode = new TreeNode();
			entryNode.setParentid(headId);
			entryNode.setId(element.getKey());
			if (element.getName() == null) {
				entryNode.setText(element.getKey() + ResManager.loadKDString("(单据体)", "EntityMetadataUtil_1", EntityMetadataUtil.BOS_METADATA, new Object[0]));	
			} else {
				entryNode.setText(element.getName().toString() + ResManager.loadKDString("(单据体)", "EntityMetadataUtil_1", EntityMetadataUtil.BOS_METADATA, new Object[0]));
			}
			// Passing true lets EntityToTreeNode go down one level of sub-entries.
			EntityToTreeNode(entryNode, element, true);
			root.addChild(entryNode);
		}

		return root;
	}

	/**
	 * The head node always gets id "_headNode_" and names the root entity's id as its parent.
	 */
	public TreeNode getHeadTreeNode(EntityMetadata entityMetadata, String title) {
		String headId = "_headNode_";
		TreeNode headNode = new TreeNode();
		headNode.setParentid(entityMetadata.getRootEntity().getId());
		headNode.setId(headId);
		headNode.setText(title);
		for (EntityItem<?> element : entityMetadata.getRootEntity().getItems()) {
			String fieldName = "";
			if (element.getName() == null) {
				fieldName = element.getKey();
			} else {
				fieldName = element.getName().toString();
			}
			String fieldKey = element.getKey();
			// With expandBasedata false, a base-data field falls through to the class check below
			// and, if it is a Field, becomes a plain node.
			if (expandBasedata && element instanceof BasedataField) {
				TreeNode baseNode = baseDataRefProps(element, headId);
				headNode.addChild(baseNode);
				continue;
			} else if (!(getInvisibleFields().get(element.getClass().getSimpleName()) != null
					&& getInvisibleFields().get(element.getClass().getSimpleName()))) {
				if (element instanceof Field<?>) {
					TreeNode node = new TreeNode();

					node.setParentid(headId);
					node.setId(fieldKey);
					node.setText(fieldName + "(" + fieldKey + ")");
					headNode.addChild(node);
				}
			}
		}
		return headNode;
	}
	
	/**
	 * Builds a head node like getHeadTreeNode but fills it through addTreeNode.
	 */
	public TreeNode getFieldList(EntityMetadata entityMetadata, String title) {
		String headId = "_headNode_";
		TreeNode headNode = new TreeNode();
		headNode.setParentid(entityMetadata.getRootEntity().getId());
		headNode.setId(headId);
		headNode.setText(title);
		addTreeNode(headNode, entityMetadata.getRootEntity().getItems());
		return headNode;
	}
	
	/**
	 * Entry items are flattened into the same parent node, base data is always expanded, and
	 * invisibleFields is never consulted.
	 */
	private void addTreeNode(TreeNode headNode, List<EntityItem<?>> items) {
		for (EntityItem<?> element : items) {
			String fieldName = "";
			if (element.getName() == null) {
				fieldName = element.getKey();
			} else {
				fieldName = element.getName().toString();
			}
			String fieldKey = element.getKey();
			if (element instanceof BasedataField) {
				TreeNode baseNode = baseDataRefProps(element, headNode.getId());
				headNode.addChild(baseNode);
				continue;
			} else if (element instanceof EntryEntity) {
				addTreeNode(headNode, ((EntryEntity) element).getItems());
				continue;
			} else if (element instanceof Field<?>) {
				TreeNode node = new TreeNode();
				node.setParentid(headNode.getId());
				node.setId(fieldKey);
				node.setText(fieldName + "(" + fieldKey + ")");
				headNode.addChild(node);
			}
		}
	}


	/**
	 * Adds a child for each field of the entity and, when subentry is true, a node for each
	 * sub-entry filled by a recursive call with false. Sub-entries below the first level are
	 * therefore dropped.
	 */
	public void EntityToTreeNode(TreeNode entityTreeNode, Entity<?, ?> element, Boolean subentry) {
		for (EntityItem<?> controlAp : element.getItems()) {
			// Base data is tested before Field so that, when expandBasedata is true, it gets the
			// expanded node.
			if (controlAp instanceof BasedataField) {
				if (this.expandBasedata) {
					TreeNode baseNode = baseDataRefProps(controlAp, entityTreeNode.getId());
					entityTreeNode.addChild(baseNode);
				} else {
					TreeNode node = new TreeNode();
					node.setParentid(entityTreeNode.getId());
					node.setId(controlAp.getKey());
					node.setText(controlAp.getName().toString() + "(" + controlAp.getKey() + ")");
					entityTreeNode.addChild(node);
				}
			} else if (controlAp instanceof Field<?>) {
				TreeNode node = new TreeNode();
				node.setParentid(entityTreeNode.getId());
				node.setId(controlAp.getKey());
				node.setText(controlAp.getName().toString() + "(" + controlAp.getKey() + ")");
				entityTreeNode.addChild(node);
			} else if (controlAp instanceof SubEntryEntity) {
				if (subentry) {
					TreeNode subNode = new TreeNode();
					subNode.setParentid(entityTreeNode.getId());
					subNode.setId(controlAp.getKey());
					if (controlAp.getName() == null) {
						subNode.setText(controlAp.getKey() + ResManager.loadKDString("(子单据体)", "EntityMetadataUtil_2", EntityMetadataUtil.BOS_METADATA, new Object[0]));	
					} else {
						subNode.setText(controlAp.getName() + ResManager.loadKDString("(子单据体)", "EntityMetadataUtil_2", EntityMetadataUtil.BOS_METADATA, new Object[0]));
					}
					entityTreeNode.addChild(subNode);
					this.EntityToTreeNode(subNode, (Entity<?, ?>) controlAp, false);
				}
			}
		}
	}

	/**
	 * Returns a node for the base-data field whose children are properties of the referenced type,
	 * with ids built from the field key. When the reference cannot be resolved, the node has no
	 * children.
	 */
	public TreeNode baseDataRefProps(EntityItem<?> element, String headId) {
		String fieldName = "";
		if (element.getName() == null) {
			fieldName = element.getKey();
		} else {
			fieldName = element.getName().toString();
		}
		String fieldKey = element.getKey();
		
		TreeNode bdFldNode = new TreeNode();
		bdFldNode.setParentid(headId);
		bdFldNode.setId(fieldKey);
		bdFldNode.setText(fieldName + "(" + fieldKey + ")");
		
		String refBaseEntityId =  ((BasedataField) element).getBaseEntityId();
		if (StringUtils.isBlank(refBaseEntityId)) {
			return bdFldNode;
		}
		String refBaseEntityNumber = MetadataDao.getEntityNumberById(refBaseEntityId);		
		if(refBaseEntityNumber==null)
			return bdFldNode;
		
		// The subtype is limited to the field's runtime reference properties; the cast requires
		// the referenced entity to be base data.
		BasedataEntityType dt = (BasedataEntityType) EntityMetadataCache.getSubDataEntityType(refBaseEntityNumber,
				((IBasedataField) element).getRuntimeRefProps());		
		String baseName=dt.getDisplayName().toString();
		for (IDataEntityProperty refProp : dt.getProperties()) {
			String key = refProp.getName();
			// A property passes when it is not a collection, not a system field, and its class
			// name is absent from invisibleFields or mapped to true.
			if (!(refProp instanceof ICollectionProperty) && !isSysField(refProp)
					&& isInvisibleField(refProp.getClass().getSimpleName())) {
				// A nested base-data property adds one child per usable nested property. The id
				// has three parts, such as "customer.group.number", and the text joins the
				// referenced type's display name with the two property display names.
				if (refProp instanceof BasedataProp) {
					String refBaseName = ((BasedataProp) refProp).getDisplayName().toString();
					DynamicObjectType refDt = ((BasedataProp) refProp).getDynamicComplexPropertyType();
					for (IDataEntityProperty refProp2 : refDt.getProperties()) {
						if (!(refProp2 instanceof ICollectionProperty) && !isSysField(refProp2)
								&& isInvisibleField(refProp2.getClass().getSimpleName())) {
							String displayName = ((DynamicProperty) refProp2).getDisplayName().toString();
							TreeNode refPropNode = new TreeNode();
							refPropNode.setParentid(fieldKey);
							refPropNode.setId(String.format("%s.%s.%s", fieldKey, refProp.getName(), refProp2.getName()));
							refPropNode.setText(String.format("%s.%s.%s", baseName, refBaseName, displayName));
							bdFldNode.addChild(refPropNode);
						}
					}
				} else {
					// A plain property gets an id such as "customer.name" and text made of the
					// referenced type's display name and the property's display name.
					String displayName = ((DynamicProperty) refProp).getDisplayName().toString();
					TreeNode refPropNode = new TreeNode();
					refPropNode.setParentid(fieldKey);
					refPropNode.setId(fieldKey + "." + refProp.getName());
					refPropNode.setText(baseName + "." + displayName);
					bdFldNode.addChild(refPropNode);
				}
			} else if (refProp instanceof MulBasedataProp) {
				if (((BasedataField) element).getRefProps() != null) {
					List<RefProp> refProps = ((BasedataField) element).getRefProps();
					for (RefProp ref : refProps) {
						String name = ref.getName();
						if (refProp instanceof MulBasedataProp) {
							String refBaseName = ((MulBasedataProp) refProp).getDisplayName().toString();
							DynamicObjectType refDt = ((MulBasedataProp) refProp).getDynamicCollectionItemPropertyType();
							// Uses the first BasedataProp in the collection item type and matches
							// that property's nested properties against the reference names.
							IDataEntityProperty datapro = getBaseDataProp(refDt);

							for (IDataEntityProperty refProp2 : ((BasedataProp) datapro)
									.getDynamicComplexPropertyType().getProperties()) {
								if (!(refProp2 instanceof ICollectionProperty) && !isSysField(refProp2)
										&& isInvisibleField(refProp2.getClass().getSimpleName())) {
									// A reference name must equal the collection property name
									// plus "." plus the nested name. For example "tags.number"
									// gives a child with id fieldKey + ".tags.number".
									if (name.equals(key + "." + refProp2.getName())) {
										String displayName = ((DynamicProperty) refProp2).getDisplayName().toString();
										TreeNode refPropNode = new TreeNode();
										refPropNode.setParentid(fieldKey);
										refPropNode.setId(fieldKey + "." + ref.getName());
										refPropNode.setText(baseName + "." + refBaseName + "." + displayName);
										bdFldNode.addChild(refPropNode);
									}
								}

							}
						}
					}
				}
			}
		}
		return bdFldNode;
	
	}
	
    /**
     * Properties that do not implement IFieldHandle are never treated as system fields.
     */
    private boolean isSysField(IDataEntityProperty property) {
		if (property instanceof IFieldHandle) {
			return ((IFieldHandle) property).isSysField();
		}
		return false;
	}

	/**
	 * Returns the first BasedataProp in declaration order, or null when the type has none.
	 */
	private IDataEntityProperty getBaseDataProp(DynamicObjectType dt){
		IDataEntityProperty basedataProp = null;
		for (IDataEntityProperty prop : dt.getProperties()) {
			if (prop instanceof BasedataProp) {
				basedataProp = prop;
				break;
			}
		}
		return basedataProp ;		
	}
	
	/**
	 * Palette root for the mobile list designer. The system elements come first and the field tree
	 * is appended last, with three levels, sequence numbers and no entries.
	 */
	public static Map<String, Object> getMoblistFieldTree(List<Map<String, Object>> items) {
		Map<String, Object> node = new HashMap<String, Object>(4);
		node.put("Id", "root");
		node.put("Type", EntityMetadataUtil.BILL_LIST);
		node.put("Name", ResManager.loadKDString("列表元素", "EntityMetadataUtil_3", EntityMetadataUtil.BOS_METADATA, new Object[0]));
		node.put(EntityMetadataUtil.CREATE_TYPE, 1);
		List<Map<String, Object>> nodeItems = getSystemMobListElements();
		node.put(EntityMetadataUtil.ITEMS, nodeItems);
		EntityMetadata meta = getEntityMetadata(items);
		nodeItems.add(getlistFieldTree(meta, 3,true, false));
		
		return node;
	}

	
	/**
	 * Desktop variant of getMoblistFieldTree, built on getSystemListElements.
	 */
	public static Map<String, Object> getlistFieldTree(List<Map<String, Object>> items) {
		Map<String, Object> node = new HashMap<String, Object>(4);
		node.put("Id", "root");
		node.put("Type", EntityMetadataUtil.BILL_LIST);
		node.put("Name", ResManager.loadKDString("列表元素", "EntityMetadataUtil_3", EntityMetadataUtil.BOS_METADATA, new Object[0]));
		node.put(EntityMetadataUtil.CREATE_TYPE, 1);
		List<Map<String, Object>> nodeItems = getSystemListElements();
		node.put(EntityMetadataUtil.ITEMS, nodeItems);
		EntityMetadata meta = getEntityMetadata(items);
		nodeItems.add(getlistFieldTree(meta, 3,true, false));
		
		return node;
	}

	/**
	 * The desktop elements followed by the mobile filter panel and the mobile sort panel, in that
	 * order.
	 */
	public static List<Map<String, Object>> getSystemMobListElements() {
		List<Map<String, Object>> nodeItems = getSystemListElements();

		Map<String, Object> nodeItem = new HashMap<String, Object>(4);
		nodeItem.put("Id", "MobFilterPanelAp");
		nodeItem.put("Type", "MobFilterPanelAp");
		nodeItem.put("Name", ResManager.loadKDString("移动过滤项", "EntityMetadataUtil_15", EntityMetadataUtil.BOS_METADATA, new Object[0]));
		nodeItem.put(EntityMetadataUtil.CREATE_TYPE, 1);
		nodeItems.add(nodeItem);

		nodeItem = new HashMap<String, Object>(4);
		nodeItem.put("Id", "MobSortPanelAp");
		nodeItem.put("Type", "MobSortPanelAp");
		nodeItem.put("Name", ResManager.loadKDString("移动排序项", "EntityMetadataUtil_16", EntityMetadataUtil.BOS_METADATA, new Object[0]));
		nodeItem.put(EntityMetadataUtil.CREATE_TYPE, 1);
		nodeItems.add(nodeItem);

		return nodeItems;
	}
	
	/**
	 * Builds a new list on every call, so callers can append to it. Each element's Id equals its
	 * Type, its Name is localized and its CreateType is 1.
	 */
	public static List<Map<String, Object>> getSystemListElements() {
		List<Map<String, Object>> nodeItems = new ArrayList<Map<String, Object>>();
		Map<String, Object> nodeItem = new HashMap<String, Object>(4);
		nodeItem.put("Id", "ListColumnGroupAp");
		nodeItem.put("Type", "ListColumnGroupAp");
		nodeItem.put("Name", ResManager.loadKDString("列表字段分组", "EntityMetadataUtil_4", EntityMetadataUtil.BOS_METADATA, new Object[0]));
		nodeItem.put(EntityMetadataUtil.CREATE_TYPE, 1);
		nodeItems.add(nodeItem);

		nodeItem = new HashMap<String, Object>(4);
		nodeItem.put("Id", "MergeListColumnAp");
		nodeItem.put("Type", "MergeListColumnAp");
		nodeItem.put("Name", ResManager.loadKDString("合并列表字段", "EntityMetadataUtil_5", EntityMetadataUtil.BOS_METADATA, new Object[0]));
		nodeItem.put(EntityMetadataUtil.CREATE_TYPE, 1);
		nodeItems.add(nodeItem);

		nodeItem = new HashMap<String, Object>(4);
		nodeItem.put("Id", "DynamicTextListColumnAp");
		nodeItem.put("Type", "DynamicTextListColumnAp");
		nodeItem.put("Name", ResManager.loadKDString("动态文本列表字段", "EntityMetadataUtil_6", EntityMetadataUtil.BOS_METADATA, new Object[0]));
		nodeItem.put(EntityMetadataUtil.CREATE_TYPE, 1);
		nodeItems.add(nodeItem);

		nodeItem = new HashMap<String, Object>(4);
		nodeItem.put("Id", "CardFlexPanelAp");
		nodeItem.put("Type", "CardFlexPanelAp");
		nodeItem.put("Name", ResManager.loadKDString("卡片布局容器", "EntityMetadataUtil_7", EntityMetadataUtil.BOS_METADATA, new Object[0]));
		nodeItem.put(EntityMetadataUtil.CREATE_TYPE, 1);
		nodeItems.add(nodeItem);

		nodeItem = new HashMap<String, Object>(4);
		nodeItem.put("Id", "LabelAp");
		nodeItem.put("Type", "LabelAp");
		nodeItem.put("Name",ResManager.loadKDString("标签", "EntityMetadataUtil_8", EntityMetadataUtil.BOS_METADATA, new Object[0]));
		nodeItem.put(EntityMetadataUtil.CREATE_TYPE, 1);
		nodeItems.add(nodeItem);

		nodeItem = new HashMap<String, Object>(4);
		nodeItem.put("Id", "ButtonAp");
		nodeItem.put("Type", "ButtonAp");
		nodeItem.put("Name",ResManager.loadKDString("按钮", "EntityMetadataUtil_9", EntityMetadataUtil.BOS_METADATA, new Object[0]));
		nodeItem.put(EntityMetadataUtil.CREATE_TYPE, 1);
		nodeItems.add(nodeItem);

		nodeItem = new HashMap<String, Object>(4);
		nodeItem.put("Id", "ImageAp");
		nodeItem.put("Type", "ImageAp");
		nodeItem.put("Name", ResManager.loadKDString("图片", "EntityMetadataUtil_10", EntityMetadataUtil.BOS_METADATA, new Object[0]));
		nodeItem.put(EntityMetadataUtil.CREATE_TYPE, 1);
		nodeItems.add(nodeItem);

		nodeItem = new HashMap<String, Object>(4);
		nodeItem.put("Id", "VectorAp");
		nodeItem.put("Type", "VectorAp");
		nodeItem.put("Name", ResManager.loadKDString("矢量图标", "EntityMetadataUtil_11", EntityMetadataUtil.BOS_METADATA, new Object[0]));
		nodeItem.put(EntityMetadataUtil.CREATE_TYPE, 1);
		nodeItems.add(nodeItem);

		nodeItem = new HashMap<String, Object>(4);
		nodeItem.put("Id", "CardSelectorAp");
		nodeItem.put("Type", "CardSelectorAp");
		nodeItem.put("Name", ResManager.loadKDString("卡片选择标志", "EntityMetadataUtil_12", EntityMetadataUtil.BOS_METADATA, new Object[0]));
		nodeItem.put(EntityMetadataUtil.CREATE_TYPE, 1);
		nodeItems.add(nodeItem);

		nodeItem = new HashMap<String, Object>(4);
		nodeItem.put("Id", "ListOperationColumnAp");
		nodeItem.put("Type", "ListOperationColumnAp");
		nodeItem.put("Name", ResManager.loadKDString("操作列", "EntityMetadataUtil_13", EntityMetadataUtil.BOS_METADATA, new Object[0]));
		nodeItem.put(EntityMetadataUtil.CREATE_TYPE, 1);
		nodeItems.add(nodeItem);
		
		nodeItem = new HashMap<String, Object>(4);
		nodeItem.put("Id", "VoucherNoListColumnAp");
		nodeItem.put("Type", "VoucherNoListColumnAp");
		nodeItem.put("Name", ResManager.loadKDString("凭证号列表字段", "EntityMetadataUtil_14", EntityMetadataUtil.BOS_METADATA, new Object[0]));
		nodeItem.put(EntityMetadataUtil.CREATE_TYPE, 1);
		nodeItems.add(nodeItem);

		return nodeItems;
	}

	/**
	 * Defaults to three levels, no sequence numbers and entries included.
	 */
	public static Map<String, Object> getlistFieldTree(EntityMetadata meta) { 
		return getlistFieldTree(meta, 3, false, true);
	}

	/**
	 * The level limits the tree depth; the third createEntityTree argument is always true here.
	 */
	public static Map<String, Object> getlistFieldTree(EntityMetadata meta,int level, boolean isNeedSeq, boolean isIncludeEntry) {
		MainEntity entity = meta.getRootEntity();
		return entity.createEntityTree("billList", isNeedSeq, true, level, isIncludeEntry);
	}

	/**
	 * Returns the live map, so changes made to it affect later tree builds.
	 */
	public Map<String, Boolean> getInvisibleFields() {
		return invisibleFields;
	}

	/**
	 * Replaces the map reference entirely, including the defaults seeded by the no-argument
	 * constructor.
	 */
	public void setInvisibleFields(Map<String, Boolean> invisibleFields) {
		this.invisibleFields = invisibleFields;
	}

	/**
	 * The flag is stored under a simple class name. A value of true hides that class in
	 * getHeadTreeNode but lets it through in baseDataRefProps via isInvisibleField.
	 */
	public void addInvisibleField(String fieldName, boolean isVisible) {
		this.invisibleFields.put(fieldName, isVisible);
	}

	/**
	 * Returns the stored flag, or true when the class name has no entry.
	 */
	private boolean isInvisibleField(String fieldType) {
		if (invisibleFields.containsKey(fieldType)) {
			return invisibleFields.get(fieldType);
		}
		return true;
	}

}
