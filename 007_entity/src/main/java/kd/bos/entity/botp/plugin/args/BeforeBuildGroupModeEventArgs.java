/*
 * Holds the grouping field keys for the head, entry and sub-entry levels before the group mode is
 * built, letting a plugin read and replace each one.
 */
package kd.bos.entity.botp.plugin.args;

import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;

/**
 * 生成分组方式前事件Args
 */
@KSObject
public class BeforeBuildGroupModeEventArgs extends ConvertPluginEventArgs {

	private String headGroupKey;
	private String entryGroupKey;
	private String subEntryGroupKey;
	
	public BeforeBuildGroupModeEventArgs(String headGroupKey, String entryGroupKey, String subEntryGroupKey) {
		// The keys are kept as plain strings; nothing here splits, trims or checks them, so a null
		// or empty value passes through unchanged.
		this.headGroupKey = headGroupKey;
		this.entryGroupKey = entryGroupKey;
		this.subEntryGroupKey = subEntryGroupKey;
	}

	/**
	 * 表头分组字段key集合，逗号分割。
	 */
	@KSMethod
	public String getHeadGroupKey(){
		return headGroupKey;
	}

	/**
	 * 设置表头分组字段（多个逗号分割）
	 */
	@KSMethod
	public void setHeadGroupKey(String headGroupKey){
		// Replaces the whole value, e.g. passing "a,b" drops any keys set before.
		this.headGroupKey = headGroupKey;
	}

	/**
	 * 表体分录分组字段key集合，逗号分割。
	 */
	@KSMethod
	public String getEntryGroupKey(){
		return entryGroupKey;
	}

	/**
	 * 设置表体分组字段（多个逗号分割）
	 */
	@KSMethod
	public void setEntryGroupKey(String entryGroupKey) {
		this.entryGroupKey = entryGroupKey;
	}

	/**
	 * 子表体分录分组字段key集合，逗号分割。
	 */
	@KSMethod
	public String getSubEntryGroupKey(){
		return subEntryGroupKey;
	}

	/**
	 * 设置子表体分组字段（多个逗号分割）
	 */
	@KSMethod
	public void setSubEntryGroupKey(String subEntryGroupKey) {
		this.subEntryGroupKey = subEntryGroupKey;
	}
}
