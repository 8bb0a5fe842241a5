/*
 * Holds one base-data record's id, number and name, built by BaseDataQuery and exposed only
 * through getters.
 */
package kd.bos.list.query.impl;

/**
 * 基础资料的ID、编码和名称信息
 *
 */
public class BaseData {

	private Object id;

	private String name;
	
	private String number;

	public Object getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getNumber() {
		return number;
	}

	/**
	 * Takes number before name, unlike the field order.
	 */
	public BaseData(Object id, String number, String name) {
		super();
		this.id = id;
		this.name = name;
		this.number = number;
	}

}
