/*
 * Main entity type for parameter settings; it adds no members beyond MainEntityType.
 */
package kd.bos.entity;

import kd.bos.script.annotations.KSObject;

/**
 * 参数实体：应用或单据的参数设置
 */
@KSObject
public class ParameterEntityType extends MainEntityType {

	private static final long serialVersionUID = -2957036441932386526L;
}
