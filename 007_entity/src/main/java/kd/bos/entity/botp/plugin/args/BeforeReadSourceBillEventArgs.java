/*
 * Holds, before source bills are loaded, the source main bill type and the write-back rules, plus
 * a list of extra field keys to query and a set of source bill IDs to write back, both of which a
 * plugin may fill.
 */
package kd.bos.entity.botp.plugin.args;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.entity.BillEntityType;
import kd.bos.entity.botp.WriteBackRuleElement;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;

/**
 * 加载源单前事件Args
 */
@KSObject
public class BeforeReadSourceBillEventArgs extends WriteBackEventArgs {

	private BillEntityType srcMainType;
	private List<WriteBackRuleElement> rules = new ArrayList<WriteBackRuleElement>();
	private List<String> fieldKeys = new ArrayList<String>();
	private Set<Long> srcBillIds = new HashSet<Long>();

	public BeforeReadSourceBillEventArgs(BillEntityType srcMainType, List<WriteBackRuleElement> rules) {
		this.srcMainType = srcMainType;
		// Copies the rules into this object's own list; a null list throws NullPointerException.
		this.rules.addAll(rules);
	}

	public @KSMethod
	BillEntityType getSrcMainType() {
		return srcMainType;
	}

	public @KSMethod
	List<WriteBackRuleElement> getRules() {
		return rules;
	}

	// 可向返回的集合中新增查询字段
	public @KSMethod
	List<String> getFieldKeys() {
		return fieldKeys;
	}

	public Set<Long> getSrcBillIds() {
		return srcBillIds;
	}

	/**
	 * 设置需要回写的源单ID
	 */
	public void setSrcBillIds(Set<Long> srcBillIds) {
		// Clears then copies, so the call replaces rather than adds to the IDs; null leaves the
		// set empty.
		this.srcBillIds.clear();
		if (srcBillIds != null)
			this.srcBillIds.addAll(srcBillIds);
	}
}
