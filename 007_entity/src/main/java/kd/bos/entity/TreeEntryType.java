/*
 * Adds no members to EntryType beyond its own serialVersionUID, and exists as a distinct type
 * exposed to scripts.
 */
package kd.bos.entity;

import kd.bos.script.annotations.KSObject;

/**
 * 树形分录实体：行以pid指向父行，isGroupNode标记有下级行的行
 */
@KSObject
public class TreeEntryType extends EntryType {

	private static final long serialVersionUID = 6143825905173268417L;
}
