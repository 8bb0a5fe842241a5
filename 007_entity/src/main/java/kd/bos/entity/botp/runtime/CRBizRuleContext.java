package kd.bos.entity.botp.runtime;

import kd.bos.entity.BillEntityType;
import kd.bos.entity.botp.ConvertRuleElement;
import kd.bos.entity.botp.CRBizRuleElement;
import kd.bos.entity.botp.WriteBackRuleElement;
import kd.bos.entity.function.FunctionManage;

/**
 * What a business rule of a conversion or write-back rule runs with: the bill it works on, the
 * rule it belongs to, its own element and the functions its formulas may call.
 */
public class CRBizRuleContext {

	private BillEntityType mainType;
	private ConvertRuleElement convertRule;
	private WriteBackRuleElement writebackRule;
	private CRBizRuleElement bizRule;
	private FunctionManage funcLib;

	public BillEntityType getMainType() {
		return mainType;
	}

	public void setMainType(BillEntityType mainType) {
		this.mainType = mainType;
	}

	public ConvertRuleElement getConvertRule() {
		return convertRule;
	}

	public void setConvertRule(ConvertRuleElement convertRule) {
		this.convertRule = convertRule;
	}

	public WriteBackRuleElement getWritebackRule() {
		return writebackRule;
	}

	public void setWritebackRule(WriteBackRuleElement writebackRule) {
		this.writebackRule = writebackRule;
	}

	public CRBizRuleElement getBizRule() {
		return bizRule;
	}

	public void setBizRule(CRBizRuleElement bizRule) {
		this.bizRule = bizRule;
	}

	public FunctionManage getFuncLib() {
		return funcLib;
	}

	public void setFuncLib(FunctionManage funcLib) {
		this.funcLib = funcLib;
	}
}
