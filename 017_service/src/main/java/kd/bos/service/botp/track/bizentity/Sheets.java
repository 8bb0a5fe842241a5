/*
 * Keeps Sheet objects keyed by a Long id and records two entity keys for the whole group: the
 * target entry key and the link entry key. Each Sheet stored through put is linked back to this
 * map as its parent.
 */
package kd.bos.service.botp.track.bizentity;

import java.util.HashMap;

/**
 * Sheet集合，放入时自动设置Sheet的父级
 */
public class Sheets extends HashMap<Long, Sheet> {

	private static final long serialVersionUID = -5884334023311641698L;
	
	//目标单分录标识
	private String parentEntityKey;
	//关联分录标识
	private String linkEntityKey;
	
	public Sheets(String parentEntityKey, String linkEntityKey) {
		this.parentEntityKey = parentEntityKey;
		this.linkEntityKey = linkEntityKey;
	}
	
	public String getParentEntityKey() {
		return parentEntityKey;
	}
	
	public void setParentEntityKey(String parentEntityKey) {
		this.parentEntityKey = parentEntityKey;
	}
	
	public String getLinkEntityKey() {
		return linkEntityKey;
	}
	
	public void setLinkEntityKey(String linkEntityKey) {
		this.linkEntityKey = linkEntityKey;
	}
	
	@Override
	public Sheet put(Long key, Sheet value) {
		// Sets the parent before storing, so a null value throws NullPointerException and nothing
		// is added.
		value.setParent(this);
		return super.put(key, value);
	}
}
