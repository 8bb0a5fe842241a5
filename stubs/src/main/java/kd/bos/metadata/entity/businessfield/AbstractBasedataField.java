// Stand-in for the platform's AbstractBasedataField: base of the fields that refer to one row of base data, with the properties loaded from it.
package kd.bos.metadata.entity.businessfield;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.ComplexPropertyAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.RuntimeMetaType;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BasedataTypeEnum;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.RefProp;
import kd.bos.entity.property.VarcharProp;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.RuntimeEntityMeta;
import kd.bos.metadata.entity.commonfield.Field;

public abstract class AbstractBasedataField<T extends BasedataProp> extends Field<T> implements IBasedataField {

	private String baseEntityId;
	private String displayProp = "name";
	private String numberProp = "number";
	private String editSearchProp;
	private List<RefProp> refProps = new ArrayList<>();
	private FilterCondition filter;

	@Override
	@SimplePropertyAttribute
	public String getBaseEntityId() {
		return baseEntityId;
	}

	public void setBaseEntityId(String baseEntityId) {
		this.baseEntityId = baseEntityId;
	}

	/** Sets the referenced entity by its number. */
	public void setBaseEntityNumber(String number) {
		this.baseEntityId = MetadataDao.getIdByNumber(number, kd.bos.metadata.dao.MetaCategory.Entity);
	}

	@SimplePropertyAttribute
	public String getDisplayProp() {
		return displayProp;
	}

	public void setDisplayProp(String displayProp) {
		this.displayProp = displayProp;
	}

	/** The property of the base data that holds its number. */
	@SimplePropertyAttribute
	public String getNumberProp() {
		return numberProp;
	}

	public void setNumberProp(String numberProp) {
		this.numberProp = numberProp;
	}

	/** The property of the base data searched by what is typed into the field. */
	@SimplePropertyAttribute
	public String getEditSearchProp() {
		return editSearchProp;
	}

	public void setEditSearchProp(String editSearchProp) {
		this.editSearchProp = editSearchProp;
	}

	/** The condition the chosen base data must meet. */
	@ComplexPropertyAttribute
	public FilterCondition getFilter() {
		return filter;
	}

	public void setFilter(FilterCondition filter) {
		this.filter = filter;
	}

	@CollectionPropertyAttribute(collectionItemPropertyType = RefProp.class)
	public List<RefProp> getRefProps() {
		return refProps;
	}

	/** The loaded properties: the id, the display property and the chosen ones. */
	@Override
	public List<String> getRuntimeRefProps() {
		List<String> props = new ArrayList<>();
		props.add("id");
		if (displayProp != null && !props.contains(displayProp)) {
			props.add(displayProp);
		}
		for (RefProp refProp : refProps) {
			if (!props.contains(refProp.getName())) {
				props.add(refProp.getName());
			}
		}
		return props;
	}

	@Override
	public BasedataTypeEnum getBasedataTypeEnum() {
		return BasedataTypeEnum.BaseData;
	}

	@Override
	public List<Map<String, Object>> createEntityTreeNodes(boolean isAllNode, int level) {
		return createEntityTreeNodes(isAllNode);
	}

	@Override
	protected void setDynamicProperty(T prop) {
		super.setDynamicProperty(prop);
		prop.setBaseEntityId(baseEntityId);
		prop.setDisplayProp(displayProp);
		prop.setNumberProp(numberProp);
		prop.setEditSearchProp(editSearchProp);
	}

	/** The field's filter, read by the property's getFilterCondition under the field's key. */
	@Override
	public void buildBaseDadaFieldFilter(List<RuntimeEntityMeta> metas) {
		if (filter != null) {
			RuntimeEntityMeta meta = entityMetadata.createRuntimeEntityMeta();
			meta.setKey(getKey());
			meta.setType(RuntimeMetaType.BaseDataFieldFilter.getValue());
			meta.setData(SerializationUtils.toJsonString(filter));
			metas.add(meta);
		}
	}

	@Override
	protected FieldEdit createServerEditor() {
		return new BasedataEdit();
	}

	/**
	 * The property, and the property of the referenced row's id ("key_id", on the same column) that the
	 * ORM and the page's data cache read the row back by.
	 */
	@Override
	public DynamicProperty registerProperty(DynamicObjectType dt) {
		DynamicProperty prop = super.registerProperty(dt);
		DynamicSimpleProperty id = isTextKey() ? new VarcharProp() : new LongProp();
		id.setName(getKey() + "_id");
		id.setAlias(prop.getAlias());
		id.setDbIgnore(prop.isDbIgnore());
		dt.addProperty(id);
		((BasedataProp) prop).setRefIdPropName(id.getName());
		return prop;
	}

	/** The design metadata of the referenced entity (the field's own, when it refers to itself); null when it names none. */
	public EntityMetadata getRefBaseEntityMeta() {
		if (baseEntityId == null || baseEntityId.trim().isEmpty()) {
			return null;
		}
		return entityMetadata != null && baseEntityId.equals(entityMetadata.getId()) ? entityMetadata
				: (EntityMetadata) MetadataDao.readRuntimeMeta(baseEntityId, MetaCategory.Entity);
	}

	/** Whether the referenced entity's design gives it a text key (pk type 0) rather than a number. */
	private boolean isTextKey() {
		EntityMetadata ref = getRefBaseEntityMeta();
		return ref != null && ref.getRootEntity() != null && ref.getRootEntity().getPkType() == 0;
	}

	@Override
	public String getFilterControlType() {
		return "basedata";
	}
}
