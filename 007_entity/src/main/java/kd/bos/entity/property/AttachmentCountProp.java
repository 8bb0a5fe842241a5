/*
 * An IntegerProp subtype with no members besides its serialVersionUID.
 */
package kd.bos.entity.property;

import kd.bos.script.annotations.KSObject;

/**
 * 附件数属性
 */
@KSObject
public class AttachmentCountProp extends IntegerProp {

	private static final long serialVersionUID = 645198181100374566L;
}
