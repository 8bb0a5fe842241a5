/*
 * Each constant carries the int used by the rule designer's value-source dropdown, which getValue
 * returns; for example, Formula gives 1.
 */
package kd.bos.entity.botp;

import kd.bos.script.annotations.KSObject;

/**
 * 字段映射的取值方式，数值为规则设计器中取值方式下拉的值
 */
@KSObject
public enum FieldConvertType {
	/**
	 * 取源单字段
	 */
	SourceField(0),
	/**
	 * 按公式取值
	 */
	Formula(1),
	/**
	 * 按条件取值
	 */
	ByCondition(2),
	/**
	 * 取常量
	 */
	CONSTANT(3);

	int value;

	FieldConvertType(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
