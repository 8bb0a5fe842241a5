/*
 * An entry property for nested entry rows; everything is inherited from EntryProp.
 */
package kd.bos.entity.property;

import kd.bos.script.annotations.KSObject;

/**
 * 子分录属性：分录行下的分录行集合
 */
@KSObject
public class SubEntryProp extends EntryProp {

	private static final long serialVersionUID = 2571904428315963210L;
}
