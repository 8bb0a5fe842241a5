/*
 * Forms an immutable chain of named check points, each holding its parent, and builds the full
 * name recursively from the root.
 */
package kd.bos.entity.botp;

import kd.bos.dataentity.utils.StringUtils;

/**
 * 规则检查的位置：名称及其上级位置，全名为各级名称以"/"相连
 */
public class CheckPoint {

	private final CheckPoint parent;
	private final String name;

	public CheckPoint(CheckPoint parent, String name) {
		this.parent = parent;
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/**
	 * 从最上级到本级的名称，略过空名称，例如"规则A/字段映射/数量"
	 */
	public String getFullName() {
		String parentName = parent == null ? "" : parent.getFullName();
		// A blank name adds no segment, so such a point reports its parent's full name.
		if (StringUtils.isBlank(name)) {
			return parentName;
		}
		// Avoids a leading slash when every ancestor is blank or absent.
		return parentName.isEmpty() ? name : parentName + "/" + name;
	}

	@Override
	public String toString() {
		return getFullName();
	}
}
