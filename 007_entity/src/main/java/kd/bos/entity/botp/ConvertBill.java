/*
 * Holds one bill that a conversion can reach: its entity number, its name, and the conversion
 * rules available to it, as a mutable list.
 */
package kd.bos.entity.botp;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.botp.runtime.ConvertOpRule;

/**
 * 可转换的一张单据（下推的目标单或选单的源单）：单据标识、名称及可用的转换规则
 */
public class ConvertBill {

	private String entityNumber;
	private String entityName;
	/**
	 * Starts as an empty list, not null. setRules stores the given list itself, and getRules then
	 * returns that list.
	 */
	private List<ConvertOpRule> rules = new ArrayList<>();

	public String getEntityNumber() {
		return entityNumber;
	}

	public void setEntityNumber(String entityNumber) {
		this.entityNumber = entityNumber;
	}

	public String getEntityName() {
		return entityName;
	}

	public void setEntityName(String entityName) {
		this.entityName = entityName;
	}

	public List<ConvertOpRule> getRules() {
		return rules;
	}

	public void setRules(List<ConvertOpRule> rules) {
		this.rules = rules;
	}
}
