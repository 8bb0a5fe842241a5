/*
 * Base convert plugin that stores the context passed to setContext and returns it through the
 * getters. Subclasses only override the event hooks they need, and any hook they leave alone keeps
 * the interface's empty default.
 */
package kd.bos.entity.botp.plugin;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.botp.ConvertOpType;
import kd.bos.entity.botp.ConvertRuleElement;
import kd.bos.script.annotations.KSMethod;

public class AbstractConvertPlugIn implements IConvertPlugIn {
	private ConvertOpType opType;
	private BillEntityType srcMainType;
	private BillEntityType tgtMainType;
	private ConvertRuleElement rule;
	private OperateOption option;
	
	@Override
	@KSMethod
	public ConvertOpType getOpType() {
		return opType;
	}
	
	@Override
	@KSMethod
	public BillEntityType getSrcMainType() {
		return srcMainType;
	}
	
	@Override
	@KSMethod
	public BillEntityType getTgtMainType() {
		return tgtMainType;
	}
	
	@Override
	@KSMethod
	public ConvertRuleElement getRule() {
		return rule;
	}
	
	@Override
	@KSMethod
	public OperateOption getOption() {
		return this.option;
	}
	
	@Override
	@KSMethod
	public void setOption(OperateOption option) {
		this.option = option;
	}
	
	/**
	 * 设置插件上下文
	 * @param opType  转单操作类型
	 * @param srcMainType  源单元数据
	 * @param tgtMainType  目标单元数据
	 * @param rule 转化规则
	 */
	@Override
	public void setContext(ConvertOpType opType, BillEntityType srcMainType, BillEntityType tgtMainType,
			ConvertRuleElement rule) {
		this.opType = opType;
		this.srcMainType = srcMainType;
		this.tgtMainType = tgtMainType;
		this.rule = rule;
		// Each setContext call replaces the option with a fresh one, so an option given to
		// setOption before setContext is lost; call setOption afterwards.
		this.option = OperateOption.create();
	}
	

}
