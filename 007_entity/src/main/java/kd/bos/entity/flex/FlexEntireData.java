/*
 * setFlexData reads one flex data object into a list of FlexData entries, one per stored property.
 * Base data keys are tagged LONG and other simple values are tagged STRING. getFlexValue and
 * concatFlexData both read that list. The first gives an insertion-ordered map; the second gives
 * sorted JSON text of the non-empty values only, which identifies the combination. Neither id is
 * set here.
 */
package kd.bos.entity.flex;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;

/**
 * 一条弹性域数据：各弹性域属性的值（基础资料取主键，存纵表 _bd；其余取文本，存纵表 _txt），
 * 以全部值拼成的文本（横表 fvalue）识别同一组合。
 */
public class FlexEntireData {

	/** 纵表的值类型 */
	public enum FlexFieldDataType {
		LONG, STRING
	}

	/** 一个弹性域属性的值 */
	public static class FlexData {

		private final String propId;
		private final Object value;
		private final FlexFieldDataType dbType;
		private Long id;

		public FlexData(String propId, Object value, FlexFieldDataType dbType) {
			this.propId = propId;
			this.value = value;
			this.dbType = dbType;
		}

		public String getPropId() {
			return propId;
		}

		public Object getValue() {
			return value;
		}

		public FlexFieldDataType getDbType() {
			return dbType;
		}

		public Long getId() {
			return id;
		}

		public void setId(Long id) {
			this.id = id;
		}
	}

	private final List<FlexData> flexDatas = new ArrayList<>();
	private Long id;

	/** 取弹性域数据包中各属性的值（主键和基础资料的主键属性除外），按属性的弹性域字段（其别名）标识 */
	public void setFlexData(MainEntityType flexEntityType, DynamicObject flexObject) {
		// Clearing first makes each call replace the previous read instead of appending to it.
		flexDatas.clear();
		// Skip set: the primary key and every base data property's ref-id property, because that
		// key is captured below through the base data property itself.
		Set<String> skipped = new HashSet<>();
		ISimpleProperty pk = flexEntityType.getPrimaryKey();
		if (pk != null) {
			skipped.add(pk.getName());
		}
		for (IDataEntityProperty prop : flexEntityType.getProperties()) {
			if (prop instanceof BasedataProp && ((BasedataProp) prop).getRefIdProp() != null) {
				skipped.add(((BasedataProp) prop).getRefIdProp().getName());
			}
		}
		for (IDataEntityProperty prop : flexEntityType.getProperties()) {
			if (skipped.contains(prop.getName())) {
				continue;
			}
			if (prop instanceof BasedataProp) {
				Object value = prop.getValue(flexObject);
				// Takes the key from the loaded object when there is one, otherwise from the
				// skipped ref-id property; a missing key is stored as 0L, which concatFlexData
				// treats as empty.
				Object refId = value instanceof DynamicObject ? ((DynamicObject) value).getPkValue()
						: ((BasedataProp) prop).getRefIdProp() == null ? null
								: ((BasedataProp) prop).getRefIdProp().getValue(flexObject);
				flexDatas.add(new FlexData(prop.getAlias(), refId == null ? 0L : refId, FlexFieldDataType.LONG));
			} else if (prop instanceof ISimpleProperty) {
				Object value = prop.getValue(flexObject);
				// Null becomes "" so that the blank check in concatFlexData drops it; properties
				// that are neither base data nor simple are left out entirely.
				flexDatas.add(new FlexData(prop.getAlias(), value == null ? "" : value.toString(), FlexFieldDataType.STRING));
			}
		}
	}

	public List<FlexData> getFlexDatas() {
		return flexDatas;
	}

	/** 各属性的值，按属性标识 */
	public Map<String, Object> getFlexValue() {
		Map<String, Object> values = new LinkedHashMap<>();
		for (FlexData data : flexDatas) {
			values.put(data.getPropId(), data.getValue());
		}
		return values;
	}

	/** 非空的值按属性标识排序拼成的文本（JSON）；没有值时为空串 */
	public String concatFlexData() {
		// A TreeMap sorts by property id, so equal values give equal text whatever the property
		// order; for example, {b:"x", a:5} and {a:5, b:"x"} both serialize with a first.
		Map<String, Object> values = new TreeMap<>();
		for (FlexData data : flexDatas) {
			String text = String.valueOf(data.getValue());
			// A LONG entry whose text is "0" counts as empty, and so does a blank STRING entry.
			boolean empty = data.getDbType() == FlexFieldDataType.LONG ? "0".equals(text) : StringUtils.isBlank(text);
			if (!empty) {
				values.put(data.getPropId(), data.getValue());
			}
		}
		return values.isEmpty() ? "" : SerializationUtils.toJsonString(values);
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}
}
