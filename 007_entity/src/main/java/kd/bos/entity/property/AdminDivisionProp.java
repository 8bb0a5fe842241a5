/*
 * Adds nothing to TextProp apart from a distinct type and serialVersionUID.
 */
package kd.bos.entity.property;

import kd.bos.script.annotations.KSObject;

/**
 * 行政区划属性：所选行政区划的文本
 */
@KSObject
public class AdminDivisionProp extends TextProp {

	private static final long serialVersionUID = 5390264918730362170L;
}
