/*
 * Adds no members to EntryType beyond its own serialVersionUID, and is exposed to scripts as a
 * type of its own.
 */
package kd.bos.entity;

import kd.bos.script.annotations.KSObject;

/**
 * 子分录实体：挂在分录行下的分录，其父实体是分录
 */
@KSObject
public class SubEntryType extends EntryType {

	private static final long serialVersionUID = -3327434734069584424L;
}
