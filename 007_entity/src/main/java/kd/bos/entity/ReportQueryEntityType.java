/*
 * Adds no members to QueryEntityType, only a distinct type exposed to scripts, with its own
 * serialVersionUID.
 */
package kd.bos.entity;

import kd.bos.script.annotations.KSObject;

/**
 * 报表查询实体：报表取数的查询
 */
@KSObject
public class ReportQueryEntityType extends QueryEntityType {

	private static final long serialVersionUID = -6637314924018527304L;
}
