/*
 * Base data property fixed at construction to the assistant data entity and narrowed to one
 * category by asstTypeId through getGroupQFilter.
 */
package kd.bos.entity.property;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.script.annotations.KSObject;

/**
 * 辅助资料属性：引用辅助资料（bos_assistantdata_detail）中某一类别的数据
 */
@KSObject
public class AssistantProp extends BasedataProp {

	private static final long serialVersionUID = -6079541466633640353L;

	private String asstTypeId;

	public AssistantProp() {
		super();
		// Set in the constructor, so every instance points at this entity until setBaseEntityId
		// changes it.
		this.setBaseEntityId("bos_assistantdata_detail");
	}

	/**
	 * 辅助资料类别ID
	 */
	@SimplePropertyAttribute
	public String getAsstTypeId() {
		return asstTypeId;
	}

	public void setAsstTypeId(String asstTypeId) {
		this.asstTypeId = asstTypeId;
	}

	/**
	 * 只取本类别辅助资料的条件，未设置类别时返回null
	 */
	public QFilter getGroupQFilter() {
		if (StringUtils.isBlank(asstTypeId)) {
			return null;
		}
		// asstTypeId must be decimal long text: "1001" gives group = 1001L, while non-numeric text
		// makes parseLong throw NumberFormatException.
		return new QFilter("group", "=", Long.parseLong(asstTypeId));
	}
}
