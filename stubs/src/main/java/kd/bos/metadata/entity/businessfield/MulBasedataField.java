// Stand-in for the platform's MulBasedataField: a field holding several rows of a base data entity.
package kd.bos.metadata.entity.businessfield;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.entity.property.BasedataTypeEnum;
import kd.bos.entity.property.MulBasedataProp;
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

	@Override
	protected void setDynamicProperty(MulBasedataProp prop) {
		super.setDynamicProperty(prop);
		prop.setBaseEntityId(baseEntityId);
		prop.setDisplayProp(displayProp);
	}

	@Override
	public String getFilterControlType() {
		return "basedata";
	}
}
