package kd.bos.entity.property;

/**
 * 字段默认值的取值方式
 */
public enum FieldDefValueType {
	/** 常量 */
	Const,
	/** 上下文变量 */
	Variable,
	/** 函数 */
	Function,
	/** 表达式 */
	Formula
}
