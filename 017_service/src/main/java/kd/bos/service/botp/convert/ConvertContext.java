/*
 * Holds the shared inputs of one conversion run: the operation type, the caller's arguments, the
 * source and target bill types, the candidate rules and an operate option. Callers fill it through
 * the setters before use. The rule list and option start non-null. The option has no setter, so
 * callers change the instance they get from getOption.
 */
package kd.bos.service.botp.convert;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.botp.ConvertOpType;
import kd.bos.entity.botp.ConvertRuleElement;
import kd.bos.entity.botp.runtime.AbstractConvertServiceArgs;

public class ConvertContext {
	private ConvertOpType convertOpType;
	private AbstractConvertServiceArgs inputArgs;
	private BillEntityType sourceMainType;
	private BillEntityType targetMainType;
	/**
	 * Starts as an empty list. setRules replaces the reference and can set it to null, so getRules
	 * returns whatever was last set.
	 */
	private List<ConvertRuleElement> rules = new ArrayList<>();
	private OperateOption option = OperateOption.create();

	public ConvertOpType getConvertOpType() {
		return convertOpType;
	}

	public void setConvertOpType(ConvertOpType convertOpType) {
		this.convertOpType = convertOpType;
	}

	public AbstractConvertServiceArgs getInputArgs() {
		return inputArgs;
	}

	public void setInputArgs(AbstractConvertServiceArgs inputArgs) {
		this.inputArgs = inputArgs;
	}

	public BillEntityType getSourceMainType() {
		return sourceMainType;
	}

	public void setSourceMainType(BillEntityType sourceMainType) {
		this.sourceMainType = sourceMainType;
	}

	public BillEntityType getTargetMainType() {
		return targetMainType;
	}

	public void setTargetMainType(BillEntityType targetMainType) {
		this.targetMainType = targetMainType;
	}

	public List<ConvertRuleElement> getRules() {
		return rules;
	}

	public void setRules(List<ConvertRuleElement> rules) {
		this.rules = rules;
	}

	public OperateOption getOption() {
		return option;
	}

}
