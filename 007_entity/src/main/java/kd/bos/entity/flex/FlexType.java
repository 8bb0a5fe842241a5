/*
 * ORM-mapped bean for one T_BAS_FLEX row, routed by the basedata key. It holds an int FID key and,
 * as text, the number, form number, data table and service class name. name is the only property
 * without a column annotation.
 */
package kd.bos.entity.flex;

import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;

/**
 * 弹性域类型，一行T_BAS_FLEX：弹性域数据的表单及数据表，以及维度可选数据的服务类
 */
@DataEntityTypeAttribute(tableName = "T_BAS_FLEX", dbRouteKey = "basedata")
public class FlexType {

	/**
	 * An int key, unlike the Long ids in FlexProperty; CreateFlexMetaArgs also takes the flex type
	 * id as an int.
	 */
	private int id;
	private String number;
	private String name;
	private String formNumber;
	private String flexDataTable;
	private String basedataService;

	@SimplePropertyAttribute(alias = "FID", isPrimaryKey = true)
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	@SimplePropertyAttribute(alias = "FNUMBER")
	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	/**
	 * 当前语言的名称，来自T_BAS_FLEX_L
	 */
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * 弹性域数据的表单编码
	 */
	@SimplePropertyAttribute(alias = "FFORMNUMBER")
	public String getFormNumber() {
		return formNumber;
	}

	public void setFormNumber(String formNumber) {
		this.formNumber = formNumber;
	}

	/**
	 * 弹性域数据表
	 */
	@SimplePropertyAttribute(alias = "FFLEXDATATABLE")
	public String getFlexDataTable() {
		return flexDataTable;
	}

	public void setFlexDataTable(String flexDataTable) {
		this.flexDataTable = flexDataTable;
	}

	/**
	 * 维度可选数据的服务类，空时用默认实现
	 */
	@SimplePropertyAttribute(alias = "FBASEDATASERVICE")
	public String getBasedataService() {
		return basedataService;
	}

	public void setBasedataService(String basedataService) {
		this.basedataService = basedataService;
	}
}
