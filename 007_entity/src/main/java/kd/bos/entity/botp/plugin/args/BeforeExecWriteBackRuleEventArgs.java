/*
 * Carries a write-back rule and one of its formulas to a plugin before the rule runs, with a
 * cancel flag; rule and formula stay null until setContext is called.
 */
package kd.bos.entity.botp.plugin.args;

import kd.bos.entity.botp.WriteBackFormula;
import kd.bos.entity.botp.WriteBackRuleElement;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;

/**
 * 执行回写规则前事件Args
 */
@KSObject
public class BeforeExecWriteBackRuleEventArgs extends WriteBackEventArgs {

	private WriteBackRuleElement rule;
	private WriteBackFormula ruleItem;
	private boolean cancel;

	public @KSMethod void setContext(WriteBackRuleElement rule, WriteBackFormula ruleItem) {
		this.rule = rule;
		this.ruleItem = ruleItem;
		// Clears cancel with each new context, so a cancel set for an earlier rule does not carry
		// over.
		this.cancel = false;
	}

	public @KSMethod WriteBackRuleElement getRule() {
		return rule;
	}

	public @KSMethod WriteBackFormula getRuleItem() {
		return ruleItem;
	}

	public @KSMethod boolean isCancel() {
		return cancel;
	}

	public  @KSMethod void setCancel(boolean cancel) {
		this.cancel = cancel;
	}
}
