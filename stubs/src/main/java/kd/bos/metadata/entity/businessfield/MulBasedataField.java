// Stand-in for the platform's MulBasedataField: a field holding several rows of a base data entity.
package kd.bos.metadata.entity.businessfield;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BasedataTypeEnum;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.TextProp;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.MulBasedataEdit;
import kd.bos.metadata.entity.commonfield.Field;

public class MulBasedataField extends Field<MulBasedataProp> implements IBasedataField {

	private String baseEntityId;
	private String displayProp = "name";
	private String mulTableName;

	@Override
	@SimplePropertyAttribute
	public String getBaseEntityId() {
		return baseEntityId;
	}

	public void setBaseEntityId(String baseEntityId) {
		this.baseEntityId = baseEntityId;
	}

	@SimplePropertyAttribute
	public String getDisplayProp() {
		return displayProp;
	}

	public void setDisplayProp(String displayProp) {
		this.displayProp = displayProp;
	}

	/** The table of the field's rows (one a chosen base data row). */
	@SimplePropertyAttribute(name = "TableName")
	public String getTableName() {
		return mulTableName;
	}

	@Override
	public void setTableName(String tableName) {
		this.mulTableName = tableName;
	}

	@Override
	public List<String> getRuntimeRefProps() {
		List<String> props = new ArrayList<>();
		props.add("id");
		if (displayProp != null && !"id".equals(displayProp)) {
			props.add(displayProp);
		}
		return props;
	}

	@Override
	public BasedataTypeEnum getBasedataTypeEnum() {
		return BasedataTypeEnum.MulBaseData;
	}

	@Override
	public List<Map<String, Object>> createEntityTreeNodes(boolean isAllNode, int level) {
		return createEntityTreeNodes(isAllNode);
	}

	@Override
	protected MulBasedataProp createDynamicProperty() {
		return new MulBasedataProp();
	}

	/** The property with its rows: a key each, and the chosen row of the base data with its id. */
	@Override
	protected void setDynamicProperty(MulBasedataProp prop) {
		super.setDynamicProperty(prop);
		prop.setBaseEntityId(baseEntityId);
		prop.setDisplayProp(displayProp);
		prop.setItemType(createRowType(getKey(), mulTableName, new TextProp(), baseEntityId));
	}

	/** The rows of a field of several rows of the entity, in its table: a key each, then the entity's row (property 1), then its id. */
	public static DynamicObjectType createRowType(String key, String tableName, DynamicSimpleProperty id,
			String baseEntityId) {
		DynamicObjectType rows = new DynamicObjectType(key);
		rows.setAlias(tableName);
		LongProp pk = new LongProp();
		pk.setName("pkid");
		pk.setAlias("fpkid");
		pk.setPrimaryKey(true);
		rows.addProperty(pk);
		BasedataProp row = new BasedataProp();
		row.setName(MulBasedataProp.KEY_BASEDATAID);
		row.setAlias(MulBasedataProp.KEY_BASEDATAID);
		row.setBaseEntityId(baseEntityId);
		row.setRefIdPropName(MulBasedataProp.KEY_BASEDATAID_ID);
		rows.addProperty(row);
		id.setName(MulBasedataProp.KEY_BASEDATAID_ID);
		id.setAlias(MulBasedataProp.KEY_BASEDATAID);
		rows.addProperty(id);
		return rows;
	}

	@Override
	public String getFilterControlType() {
		return "basedata";
	}

	/** The form shows the field in an editor that picks several rows of the entity. */
	@Override
	protected FieldEdit createServerEditor() {
		return new MulBasedataEdit();
	}
}
