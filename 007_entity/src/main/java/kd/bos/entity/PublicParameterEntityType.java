/*
 * Subtype of ParameterEntityType for shared parameters, adding no members of its own.
 */
package kd.bos.entity;

import kd.bos.script.annotations.KSObject;

/**
 * 公共参数实体：各应用共用的参数设置
 */
@KSObject
public class PublicParameterEntityType extends ParameterEntityType {

	private static final long serialVersionUID = 4720958263147745107L;
}
