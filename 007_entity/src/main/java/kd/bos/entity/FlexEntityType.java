/*
 * Holds flex-field entity metadata: the form number of its flex data and the ordered dimension
 * properties. getOrderProperties maps each dimension to this entity's own field whose alias equals
 * the dimension's flex field.
 */
package kd.bos.entity;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.flex.FlexProperty;
import kd.bos.script.annotations.KSObject;

/**
 * 弹性域（辅助属性）实体：每个维度属性对应一个字段，字段别名即维度的弹性域字段
 */
@KSObject
public class FlexEntityType extends MainEntityType {

	private static final long serialVersionUID = -6281744270853913215L;

	private String flexDataFormNumber;
	private List<FlexProperty> flexProperties = new ArrayList<>();

	/**
	 * 弹性域数据表单标识
	 */
	public String getFlexDataFormNumber() {
		return flexDataFormNumber;
	}

	public void setFlexDataFormNumber(String flexDataFormNumber) {
		this.flexDataFormNumber = flexDataFormNumber;
	}

	/**
	 * 页面上显示的维度属性，按显示顺序
	 */
	public List<FlexProperty> getFlexProperties() {
		return flexProperties;
	}

	public void setFlexProperties(List<FlexProperty> flexProperties) {
		this.flexProperties = flexProperties;
	}

	/**
	 * 按维度属性的显示顺序排列的字段；没有对应字段的维度属性跳过
	 */
	public List<IDataEntityProperty> getOrderProperties() {
		// Sized to the dimension count, which is the most the list can hold because each dimension
		// adds at most one field.
		List<IDataEntityProperty> props = new ArrayList<>(flexProperties.size());
		for (FlexProperty flexProperty : flexProperties) {
			for (IDataEntityProperty prop : this.getProperties()) {
				// The primary key is excluded even if its alias matches, and the break keeps only
				// the first matching field per dimension.
				if (prop != this.getPrimaryKey() && StringUtils.equals(prop.getAlias(), flexProperty.getFlexField())) {
					props.add(prop);
					break;
				}
			}
		}
		return props;
	}
}
