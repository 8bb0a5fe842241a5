/*
 * A basedata reference bound to the bos_org entity, with a selector style and a list of org
 * relations added. getShowFormCustomParams packs the org function and those relations into the
 * parameters used to open the org selector, putting in only what is set.
 */
package kd.bos.entity.property;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.property.org.OrgRelationItem;
import kd.bos.script.annotations.KSObject;

/**
 * 组织属性：引用组织（bos_org），可要求组织具有某个组织职能
 */
@KSObject
public class OrgProp extends BasedataProp {

	private static final long serialVersionUID = 2905567620305768473L;

	private int f7Style;
	private List<OrgRelationItem> orgRelation;

	public OrgProp() {
		super();
		// The constructor binds the referenced entity, so each instance refers to bos_org unless
		// setBaseEntityId is called later.
		this.setBaseEntityId("bos_org");
		this.filterControlType = "org";
	}

	/**
	 * 选择组织的界面风格
	 */
	@SimplePropertyAttribute
	public int getF7Style() {
		return f7Style;
	}

	public void setF7Style(int f7Style) {
		this.f7Style = f7Style;
	}

	/**
	 * 可选组织与关联组织的关系（如委托关系）
	 */
	@CollectionPropertyAttribute(collectionItemPropertyType = OrgRelationItem.class)
	public List<OrgRelationItem> getOrgRelation() {
		return orgRelation;
	}

	public void setOrgRelation(List<OrgRelationItem> orgRelation) {
		this.orgRelation = orgRelation;
	}

	/**
	 * 打开组织选择界面时传入的参数：组织职能与组织关系
	 */
	public Map<String, Object> getShowFormCustomParams() {
		Map<String, Object> params = new HashMap<>(4);
		// A blank org function and null or empty relations leave their keys out, so with neither
		// set the map is empty.
		if (StringUtils.isNotBlank(getOrgFunc())) {
			params.put("orgFuncId", getOrgFunc());
		}
		if (orgRelation != null && !orgRelation.isEmpty()) {
			// The map holds this property's own list object, not a copy of it.
			params.put("orgRelation", orgRelation);
		}
		return params;
	}
}
