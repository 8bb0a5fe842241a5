/*
 * Holds one base-data reference of an entity as three values, each read and written through a
 * plain getter and setter. The annotations mark them as simple properties, with the master flag
 * under the name "Master".
 */
package kd.bos.entity;

import kd.bos.dataentity.entity.SimplePropertyAttribute;

/**
 * 实体引用的基础资料：被引用实体的编码，及需要的属性（逗号分隔）；Master表示是主数据引用
 */
public class RefPropType {

	private String id;
	private String props;
	private boolean master;

	@SimplePropertyAttribute
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@SimplePropertyAttribute
	public String getProps() {
		return props;
	}

	public void setProps(String props) {
		this.props = props;
	}

	@SimplePropertyAttribute(name = "Master")
	public boolean isMaster() {
		return master;
	}

	public void setMaster(boolean master) {
		this.master = master;
	}
}
