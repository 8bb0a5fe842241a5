/*
 * Models an entry (detail row) entity and turns it into runtime structures. createDynamicProperty
 * wraps the built EntryType in an EntryProp and reports a build error when the entry is required
 * but has neither a key field nor any required child. registerProperties first adds the system
 * primary-key and row-sequence properties through prepareProperties, and only then lets the parent
 * register the rest. createEntityTreeNodes returns nested map nodes describing the entry and its
 * items, and resetItemId keeps the stored key field id in line with renamed item ids.
 */
package kd.bos.metadata.entity;

import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntryType;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.IntegerProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.VarcharProp;
import kd.bos.list.SeqColumnType;
import kd.bos.metadata.entity.businessfield.BasedataField;
import kd.bos.metadata.entity.businessfield.IBasedataField;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.list.ListColumnAp;

/**
 * 分录实体模型基类<br>
 */

public class EntryEntity extends Entity<EntryProp, EntryType> implements IChildElement {

	/**
	 * Resource project name passed to ResManager when loading the localized strings in this class.
	 */
	public static final String BOS_METADATA = "bos-metadata";
	/**
	 * The initial column names match the DefaultValueAttribute values on their getters.
	 */
	private String seqFieldName = "FSeq";
	private String entryPkFieldName = "FEntryId";
	private boolean entryMustInput = false;
	private int defaultRows = 1;
	private String keyFieldId;
	private boolean quickAdd = false;
	private boolean keyEntry;
	private String selectType = "";
	private String fkFieldName;

	/**
	 * 实体对应的外键字段名称
	 * 
	 * @return
	 */

	@SimplePropertyAttribute
	public String getFkFieldName() {
		return this.fkFieldName;
	}

	public void setFkFieldName(String fkFieldName) {
		this.fkFieldName = fkFieldName;
	}

	/**
	 * 实体主键字段名称
	 * 
	 * @return
	 */
	@DefaultValueAttribute("FEntryId")
	@SimplePropertyAttribute
	public String getEntryPkFieldName() {
		return this.entryPkFieldName;
	}

	public void setEntryPkFieldName(String pkFieldName) {
		this.entryPkFieldName = pkFieldName;
	}

	/**
	 * 序号字段名称
	 * 
	 * @return
	 */
	@DefaultValueAttribute("FSeq")
	@SimplePropertyAttribute
	public String getSeqFieldName() {
		return this.seqFieldName;
	}

	public void setSeqFieldName(String seqFieldName) {
		this.seqFieldName = seqFieldName;
	}

	/**
	 * 分录必录属性
	 * 
	 * @return
	 */
	@SimplePropertyAttribute(name = "EntryMustInput")
	public boolean isEntryMustInput() {
		return entryMustInput;
	}

	public void setEntryMustInput(boolean mustInput) {
		entryMustInput = mustInput;
	}

	/**
	 * 默认生成的记录行数
	 * 
	 * @return
	 */
	@SimplePropertyAttribute
	@DefaultValueAttribute("1")
	public int getDefaultRows() {
		return defaultRows;
	}

	public void setDefaultRows(int defaultRows) {
		this.defaultRows = defaultRows;
	}

	/**
	 * 当是必录时，需要选择一个字段作为必录项
	 * 
	 * @return
	 */
	@SimplePropertyAttribute
	public String getKeyFieldId() {
		return this.keyFieldId;
	}

	public void setKeyFieldId(String value) {
		this.keyFieldId = value;
	}

	/**
	 * 是否支持快速录入
	 * 
	 * @return
	 */
	@SimplePropertyAttribute(name = "QuickAdd")
	public boolean getQuickAdd() {
		return quickAdd;
	}

	public void setQuickAdd(boolean value) {
		this.quickAdd = value;
	}

	/***
	 * 是关键分录
	 * 
	 * @return
	 */
	@SimplePropertyAttribute(name = "KeyEntry")
	public boolean isKeyEntry() {
		return keyEntry;
	}

	public void setKeyEntry(boolean keyEntry) {
		this.keyEntry = keyEntry;
	}

	@SimplePropertyAttribute
	@DefaultValueAttribute("")
	public String getSelectType() {
		return selectType;
	}

	public void setSelectType(String selectType) {
		this.selectType = selectType;
	}

	@Override
	protected EntryType createDataEntityType() {
		return new EntryType();
	}

	@Override
	protected EntryProp createDynamicProperty() {
		// The entry type is built here and carried by the property, together with the configured
		// default row count.
		EntryProp prop = new EntryProp(this.getKey(), buildDataEntityType());
		prop.setDefaultRows(getDefaultRows());
		Boolean flagMustField = false;
		// The required check runs only when no key field id is set; a configured key field is
		// taken as meeting the requirement without looking at the child items. A failure is
		// reported as a level-2 build error on "EntryMustInput", with the entry name in the
		// message.
		if (isEntryMustInput()) {
			// 未设置关键字段时，判断分录中是否存在必录字段
			if (StringUtils.isBlank(getKeyFieldId())) {
				flagMustField = existMustInputField();
				if (!flagMustField)
					this.addBuildError(2, "EntryMustInput", String.format(
							ResManager.loadKDString("“%s”必录，必须设置关键字或设置一个字段必录", "EntryEntity_0", "bos-metadata"),
							this.getName()));
			}
		}
		prop.setEntryMustInput(isEntryMustInput());
		prop.setFkFieldName(this.fkFieldName);
		// The prop stores the resolved field key, not the id. An id that does not resolve leaves
		// the prop's key field unset.
		Field<?> keyField = this.entityMetadata.getFieldById(this.getKeyFieldId());
		if (keyField != null)
			prop.setKeyFieldId(keyField.getKey());
		return prop;
	}

	/**
	 * 判断分录中，是否存在必录字段
	 * 
	 * @return
	 */
	protected Boolean existMustInputField() {
		// Scans every item without stopping early and returns true if any field, basedata field or
		// sub-entry is required. The first matching instanceof branch decides which flag is read.
		Boolean flagMustField = false;
		for (EntityItem<?> property : this.getItems()) {
			if (property instanceof Field) {
				if (((Field<?>) property).isMustInput()) {
					flagMustField = true;
				}
			} else if (property instanceof BasedataField) {
				if (((BasedataField) property).isMustInput()) {
					flagMustField = true;
				}
			} else if (property instanceof SubEntryEntity) {
				if (((SubEntryEntity) property).isEntryMustInput())
					flagMustField = true;
			}
		}

		return flagMustField;
	}

	@Override
	protected void registerProperties(EntryType dt) {
		// Runs before the parent registration, so the id and seq properties are added to the type
		// before anything the parent adds.
		prepareProperties(dt);
		super.registerProperties(dt);

	}

	protected void prepareProperties(EntryType edt) {
		edt.setName(getKey());
		edt.setAlias(getTableName());
		edt.setKeyEntry(this.isKeyEntry());
		edt.setMustIuput(this.isEntryMustInput());
		edt.setQuickAdd(getQuickAdd());
		Field<?> field = this.entityMetadata.getFieldById(getKeyFieldId());
		if (field != null)
			edt.setKeyField(field.getKey());

		// The entry's primary key follows the root entity's pk type: 0 gives a varchar id and any
		// other value gives a long id. The property is named "id" but maps to the configured entry
		// pk column, FEntryId by default.
		int pkType = entityMetadata.getRootEntity().getPkType();
		DynamicProperty property;
		if (pkType == 0) {
			property = new VarcharProp();
		} else {
			property = new LongProp();
		}
		((DynamicSimpleProperty) property).setName("id");
		// 主键字段，特殊处理
		((DynamicSimpleProperty) property).setAlias(getEntryPkFieldName());
		((DynamicSimpleProperty) property).setPrimaryKey(true);
		edt.addProperty(property);

		// The seq property is always added as an INTEGER system field mapped to the sequence
		// column.
		IntegerProp seqProp = new IntegerProp();
		seqProp.setName("seq");
		LocaleString seqDisplayName = ResManager.getLocaleString("分录行号", "EntryEntity_1", BOS_METADATA);
		seqProp.setDisplayName(seqDisplayName);
		seqProp.setDbType(Types.INTEGER);
		seqProp.setAlias(getSeqFieldName());
		seqProp.setSysField(true);
		edt.addProperty(seqProp);

		// 序号属性，设定为排序属性
		if (StringUtils.isNotBlank(getSeqFieldName())) {
			edt.getSortProperties().add(seqProp);
		}
	}

	@Override
	public void resetItemId(Map<String, String> idMap) {
		super.resetItemId(idMap);

		// Ids missing from idMap leave the key field id unchanged.
		String newid = idMap.get(getKeyFieldId());
		if (newid != null) {
			setKeyFieldId(newid);
		}
	}

	/**
	 * 生成分录及其下级项目的树状节点；非子分录时，在下级项目首位加入分录行号列
	 */
	@Override
	public List<Map<String, Object>> createEntityTreeNodes(boolean isAllNode, int level, boolean isIncludeEntry) {
		List<Map<String, Object>> nodeItems = new ArrayList<Map<String, Object>>();
		List<Map<String, Object>> subNodeItems = new ArrayList<Map<String, Object>>();
		for (EntityItem<?> item : this.getItems()) {
			// When isAllNode is false, only items that implement IChildElement are kept.
			// EntryEntity is tested before the general IChildElement branch, so nested entries
			// recurse with the same level and flags.
			if (!isAllNode && !(item instanceof IChildElement)) {
				continue;
			}
			if (item instanceof EntryEntity) {
				subNodeItems.addAll(((EntryEntity) item).createEntityTreeNodes(isAllNode, level, isIncludeEntry));
			} else if (item instanceof IBasedataField) {
				subNodeItems.addAll(((IBasedataField) item).createEntityTreeNodes(isAllNode, level));
			} else if (item instanceof IChildElement) {
				subNodeItems
						.addAll(((IChildElement) item).createEntityTreeNodes(isAllNode, level, isIncludeEntry));
			} else {
				subNodeItems.addAll(item.createEntityTreeNodes());
			}
		}
		// Sub-entries get no row-number column. For other entries it is inserted at index 0, so it
		// becomes the first child, with an id such as "entryentity.seq" for key "entryentity".
		if (!(this instanceof SubEntryEntity)) {
			// 默认的分录序号列
			Map<String, Object> col = new HashMap<>(5);
			col.put("Id", this.getKey() + "." + "seq");
			col.put("Type", ListColumnAp.class.getSimpleName());
			col.put("Name",
					ResManager.loadKDString("分录行号", "EntryEntity_1", BOS_METADATA));
			col.put("CreateType", 1);
			col.put("compareGroupId", "1");
			col.put("IsMulti", false);
			col.put("Custom", false);
			col.put("SeqType", SeqColumnType.EntryEntitySeq);
			subNodeItems.add(0, col);
		}
		// The result is always a one-element list: this entry's node, with its children under
		// "Items".
		Map<String, Object> nodeItem = new HashMap<>();
		nodeItem.put("Id", this.getKey());
		nodeItem.put("Type", "Entity");
		nodeItem.put("Name", this.getName().toString());
		nodeItem.put("CreateType", 1);
		nodeItem.put("Items", subNodeItems);
		nodeItems.add(nodeItem);
		return nodeItems;
	}

	/**
	 * Entries report no filter control type.
	 */
	@Override
	public String getFilterControlType() {
		return null;
	}

}
