/*
 * Holds the runtime state of one conversion rule. That state is its compiler, plug-in proxy,
 * target data model proxy, selected source rows and expression cache, plus a link back to the
 * run-wide ConvertContext. Two members build their values lazily on first read. Row report
 * builders are built per source entity, and the function library falls back to the common
 * functions when none was set. Both are then reused for the rest of the rule.
 */
package kd.bos.service.botp.convert;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.EntityType;
import kd.bos.entity.botp.ConvertRuleElement;
import kd.bos.entity.botp.plugin.ConvertPlugInProxy;
import kd.bos.entity.botp.runtime.CRExpressionLocalCache;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.function.FunctionManage;
import kd.bos.entity.function.FunctionTypes;
import kd.bos.service.botp.convert.compiler.ConvertRuleCompiler;
import kd.bos.service.botp.convert.report.IBuildDetailReport;
import kd.bos.service.business.datamodel.DrawDataModel;

/**
 * 规则运行时缓存
 *
 */
public class SingleRuleContext {

	/**
	 * Shared with other rules of the same run. This object only points to it.
	 */
	private ConvertContext context;

	/**
	 * 当前转换规则
	 */
	private ConvertRuleElement rule;
	/**
	 * Plain flag with default false. It is only stored and returned here.
	 */
	private boolean autoSave;
	/**
	 * 规则的脚本运行器
	 */
	private ConvertRuleCompiler ruleCompiler;

	/**
	 * 规则插件代理
	 */
	private ConvertPlugInProxy plugInProxy;

	/**
	 * 目标单的模型服务代理
	 */
	private DrawDataModel modelProxy;

	/**
	 * 源单选中行数据
	 */
	private List<ListSelectedRow> selectedRows = new ArrayList<>();

	/**
	 * 报告构造器
	 */
	private Map<String, IBuildDetailReport> srcRowReportBuilders = new HashMap<>();

	/**
	 * 规则内部的自定义函数库
	 */
	private FunctionManage funcLib;

	/**
	 * 运行时的局部变量，属于存储表达式的一些中间数据
	 */
	private CRExpressionLocalCache expLocalCache = new CRExpressionLocalCache();

	public ConvertContext getContext() {
		return context;
	}

	public void setContext(ConvertContext context) {
		this.context = context;
	}

	public boolean isAutoSave() {
		return autoSave;
	}

	public void setAutoSave(boolean autoSave) {
		this.autoSave = autoSave;
	}

	public ConvertRuleElement getRule() {
		return rule;
	}

	public void setRule(ConvertRuleElement rule) {
		this.rule = rule;
	}

	public ConvertRuleCompiler getRuleCompiler() {
		return ruleCompiler;
	}

	public void setRuleCompiler(ConvertRuleCompiler ruleCompiler) {
		this.ruleCompiler = ruleCompiler;
	}

	public ConvertPlugInProxy getPlugInProxy() {
		return plugInProxy;
	}

	public void setPlugInProxy(ConvertPlugInProxy plugInProxy) {
		this.plugInProxy = plugInProxy;
	}

	public DrawDataModel getModelProxy() {
		return modelProxy;
	}

	public void setModelProxy(DrawDataModel modelProxy) {
		this.modelProxy = modelProxy;
	}

	/**
	 * On a miss, it creates a builder with this context and the entity, caches it and returns it.
	 * Later calls for the same entity name return the cached builder, so builder state lasts for
	 * the whole rule.
	 */
	public IBuildDetailReport getSrcRowReportBuilder(EntityType srcLinkEntity) {
		IBuildDetailReport srcRowReportBuilder = this.srcRowReportBuilders.get(srcLinkEntity.getName());
		if (srcRowReportBuilder == null) {
			srcRowReportBuilder = IBuildDetailReport.create(this, srcLinkEntity);
			this.srcRowReportBuilders.put(srcLinkEntity.getName(), srcRowReportBuilder);
		}
		return srcRowReportBuilder;
	}

	public List<ListSelectedRow> getSelectedRows() {
		return this.selectedRows;
	}

	/**
	 * 获取规则的自定义函数库。默认获取公共自定义函数库。
	 */
	public FunctionManage getFuncLib() {
		// If setFuncLib was given null, the next call falls back to the common library again.
		if (funcLib == null) {
			FunctionTypes functionTypes = FunctionTypes.getCommonFuncs();
			funcLib = FunctionManage.get(functionTypes);
		}
		return funcLib;
	}

	public void setFuncLib(FunctionManage funcLib) {
		this.funcLib = funcLib;
	}

	public CRExpressionLocalCache getExpLocalCache() {
		return expLocalCache;
	}

	public void setExpLocalCache(CRExpressionLocalCache expLocalCache) {
		this.expLocalCache = expLocalCache;
	}

}
