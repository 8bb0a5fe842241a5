// Stand-in for the platform's DcBinder: ties the type names written by the Dc serializers to entity types, and makes their instances.
package kd.bos.dataentity.serialization;

import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.utils.OrmUtils;

public class DcBinder {
	private String lcid = "zh_CN";
	private boolean onlyDbProperty;
	private boolean serializeDefaultValue;

	/** The type written under that name; null leaves the serializer to the declared type. */
	public IDataEntityType tryBindToType(String elementName, Map<String, String> attributes) {
		return null;
	}

	/** The name an entity of the type is written under. */
	public String bindToName(IDataEntityType dt) {
		return dt.getName();
	}

	public IDataEntityType getDataEntityType(Object dataEntity) {
		return OrmUtils.getDataEntityType(dataEntity);
	}

	public Object createInstance(IDataEntityType dt) {
		return dt.createInstance();
	}

	/** Called with the written form of each entity, before it is handed on. */
	public void afterWriteJsonObject(Object currentEntity, Object baseEntity, Map<String, Object> serObj) {
	}

	/** Whether only properties stored in the database are written. */
	public boolean isOnlyDbProperty() {
		return onlyDbProperty;
	}

	public void setOnlyDbProperty(boolean onlyDbProperty) {
		this.onlyDbProperty = onlyDbProperty;
	}

	/** Whether values equal to the property's default are written too (with no base entity). */
	public boolean isSerializeDefaultValue() {
		return serializeDefaultValue;
	}

	public void setSerializeDefaultValue(boolean serializeDefaultValue) {
		this.serializeDefaultValue = serializeDefaultValue;
	}

	/** The language whose texts are read and written when locale values are not full. */
	public String getLCId() {
		return lcid;
	}

	public void setLCId(String lcid) {
		this.lcid = lcid;
	}
}
