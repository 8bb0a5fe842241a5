/*
 * Carries what a conversion plugin may change before one row's push-down condition is built: the
 * rows taking part, extra filters as QFilters or an SQL expression with a description, and a flag
 * to skip the rule's filter policy. Custom QFilters are added to the list the getter returns,
 * since there is no setter.
 */
package kd.bos.entity.botp.plugin.args;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.orm.query.QFilter;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;

/**
 * 生成单行下推条件前事件Args
 */
@KSObject
public class BeforeBuildRowConditionEventArgs extends ConvertPluginEventArgs {

	/**
	 * Starts false, so the rule's filter policy applies unless a handler turns it off.
	 */
	private boolean ignoreRuleFilterPolicy = false;
	private List<QFilter> custQFilters = new ArrayList<QFilter>();
	private String custFilterExpression;
	private String custFilterDesc;
	private List<ListSelectedRow> selectedRows = new ArrayList<ListSelectedRow>();

	/**
	 * 获取参与下推的行集合
	 */
	@KSMethod
	public List<ListSelectedRow> getSelectedRows(){
		return this.selectedRows;
	}

	/**
	 * 设置参与下推的行集合
	 */
	@KSMethod
	public void setSelectedRows(List<ListSelectedRow> selectedRows){
		// Without this guard, passing the held list would clear it before copying, leaving it
		// empty.
		if (selectedRows == this.selectedRows)
			return;
		// Fills the held list instead of replacing it, so lists obtained earlier from
		// getSelectedRows stay current; null just empties it.
		this.selectedRows.clear();
		if (selectedRows != null)
			this.selectedRows.addAll(selectedRows);
	}

	/**
	 * 获取是否忽略转换规则过滤策略
	 */
	@KSMethod
	public boolean isIgnoreRuleFilterPolicy(){
		return ignoreRuleFilterPolicy;
	}

	/**
	 * 忽略/不忽略转换过滤策略
	 */
	@KSMethod
	public void setIgnoreRuleFilterPolicy(boolean ignoreRuleFilterPolicy){
		this.ignoreRuleFilterPolicy = ignoreRuleFilterPolicy;
	}

	/**
	 * 获取自定义过滤条件QFilter集合
	 */
	@KSMethod
	public List<QFilter> getCustQFilters(){
		return custQFilters;
	}

	/**
	 * 获取自定义过滤条件sql表达式
	 */
	@KSMethod
	public String getCustFilterExpression(){
		return custFilterExpression;
	}

	/**
	 * 设置自定义过滤条件sql表达式
	 */
	@KSMethod
	public void setCustFilterExpression(String custFilterExpression){
		this.custFilterExpression = custFilterExpression;
	}

	/**
	 * 获取自定义过滤条件备注描述
	 */
	@KSMethod
	public String getCustFilterDesc(){
		return custFilterDesc;
	}

	/**
	 * 设置自定义过滤条件备注描述
	 */
	@KSMethod
	public void setCustFilterDesc(String custFilterDesc){
		this.custFilterDesc = custFilterDesc;
	}

}
