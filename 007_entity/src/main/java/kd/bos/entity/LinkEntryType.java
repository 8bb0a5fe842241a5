/*
 * Entry type for link-relation entries; it adds no members beyond EntryType.
 */
package kd.bos.entity;

import kd.bos.script.annotations.KSObject;

/**
 * 关联关系分录实体：记录分录行的上游来源单据与行
 */
@KSObject
public class LinkEntryType extends EntryType {

	private static final long serialVersionUID = 2466416823580040185L;
}
