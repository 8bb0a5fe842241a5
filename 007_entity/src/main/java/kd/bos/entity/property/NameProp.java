/*
 * Reuses the multilingual text handling unchanged for a basedata's name field.
 */
package kd.bos.entity.property;

import kd.bos.script.annotations.KSObject;

/**
 * 名称属性：基础资料的多语言名称
 */
@KSObject
public class NameProp extends MuliLangTextProp {

	private static final long serialVersionUID = 7674918311415852851L;
}
