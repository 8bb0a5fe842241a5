/*
 * Holds one instance of each batch setter for a conversion rule run and fires them in two phases.
 * initialize creates only the setters that are still null, so calling it again keeps requests
 * already queued. batchSetBasedataValue runs the org-separated and multi-basedata setters;
 * batchAfterSetBasedataValue then runs the decimal scale, unit conversion and multilingual
 * setters, in that order. Both phase methods dereference the fields directly, so initialize, or
 * the setters, must fill them first. The setters let a caller swap in its own instance.
 */
package kd.bos.service.botp.convert.batchrequest;

import kd.bos.service.botp.convert.SingleRuleContext;
import kd.bos.service.botp.convert.SingleRuleResultManager;
import kd.bos.service.botp.convert.compiler.AbstractEntityMap;

/**
 *单据转换规则执行环节中，使用本批量请求框架，
 *批量执行字段映射规则中的转换逻辑
 */


public class BatchRequestManager
{
	private BatchDecimalFieldSetValue batchSetDecimalScale = null;
	private BatchOrgSeprFieldSetValue batchOrgSepr = null;
	private BatchUnitConvert batchUnitConvert = null;
	private BatchMultiLangFieldSetValue batchMultiLang = null;
	private BatchMulBasedataFieldSetValue batchMulBasedata = null;
			
	
	public void initialize(SingleRuleContext ruleContext, SingleRuleResultManager ruleResultManager, AbstractEntityMap entityMap)
	{
		if (batchSetDecimalScale == null)
			batchSetDecimalScale = new BatchDecimalFieldSetValue(ruleContext.getContext().getTargetMainType());
		
		if (batchOrgSepr == null)
			batchOrgSepr = new BatchOrgSeprFieldSetValue(ruleContext,ruleResultManager,entityMap);
		
		if (batchUnitConvert == null)
			batchUnitConvert = new BatchUnitConvert(ruleContext.getContext().getTargetMainType());
		
		if (batchMultiLang == null)
			batchMultiLang = new BatchMultiLangFieldSetValue(ruleContext);
		
		if (batchMulBasedata == null)
			batchMulBasedata = new BatchMulBasedataFieldSetValue(ruleContext);
	}
	
	public void batchSetBasedataValue()
	{
		batchOrgSepr.batchDo();
		batchMulBasedata.batchDo();		
	}
	
	public void batchAfterSetBasedataValue()
	{
		// Runs after the basedata phase, so these setters see basedata values already written by
		// the first phase.
		batchSetDecimalScale.batchDo();
		batchUnitConvert.batchDo();
		batchMultiLang.batchDo();
	}
	
	public BatchOrgSeprFieldSetValue getBatchOrgSepr() {
		return batchOrgSepr;
	}

	public void setBatchOrgSepr(BatchOrgSeprFieldSetValue batchOrgSepr) {
		this.batchOrgSepr = batchOrgSepr;
	}

	public BatchDecimalFieldSetValue getBatchSetDecimalScale() {
		return batchSetDecimalScale;
	}
	public void setBatchSetDecimalScale(BatchDecimalFieldSetValue batchSetDecimalScale) {
		this.batchSetDecimalScale = batchSetDecimalScale;
	}
	public BatchUnitConvert getBatchUnitConvert() {
		return batchUnitConvert;
	}
	public void setBatchUnitConvert(BatchUnitConvert batchUnitConvert) {
		this.batchUnitConvert = batchUnitConvert;
	}

	public BatchMultiLangFieldSetValue getBatchMultiLang() {
		return batchMultiLang;
	}

	public void setBatchMultiLang(BatchMultiLangFieldSetValue batchMultiLang) {
		this.batchMultiLang = batchMultiLang;
	}

	public BatchMulBasedataFieldSetValue getBatchMulBasedata() {
		return batchMulBasedata;
	}

	public void setBatchMulBasedata(BatchMulBasedataFieldSetValue batchMulBasedata) {
		this.batchMulBasedata = batchMulBasedata;
	}
	
}
