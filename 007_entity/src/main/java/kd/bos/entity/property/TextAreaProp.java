/*
 * A text property for multi-line text; the length check and column type come from TextProp.
 */
package kd.bos.entity.property;

import kd.bos.script.annotations.KSObject;

/**
 * 多行文本属性
 */
@KSObject
public class TextAreaProp extends TextProp {

	private static final long serialVersionUID = 3741603982383516983L;
}
