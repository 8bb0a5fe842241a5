/*
 * Travels between a filter builder and a condition variable analysis. The filter and filter row
 * are fixed at construction, and the analysis reads them together with the entered day count. It
 * then writes its results back through the setters: SQL text with its parameters, a description, a
 * QFilter or a script.
 */
package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.SqlParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.service.IUserService;

/**
 * 解析一个比较方式变量时的输入（过滤、过滤行、录入的天数）与输出（SQL表达式及参数、描述、QFilter、脚本）
 */
public class ConditionVariableContext {

	private final FilterObject filterObject;
	private final FilterRow filterRow;
	/**
	 * Not set by the constructor; it stays null until setUserService is called.
	 */
	private IUserService userService;
	private boolean param;
	private int constantValue;
	/**
	 * Created once and final; analyses add to this list rather than replace it, one entry for each
	 * ? in the filter text.
	 */
	private final List<SqlParameter> params = new ArrayList<>();
	/**
	 * The text outputs start as empty strings, so an output the analysis leaves unset reads as
	 * empty text rather than null.
	 */
	private String filter = "";
	private String filterDesc = "";
	private String script = "";
	/**
	 * Stays null until an analysis sets it; the default analysis's getScriptFilter leaves it
	 * unset.
	 */
	private QFilter qFilter;

	public ConditionVariableContext(FilterObject filterObject, FilterRow filterRow) {
		this.filterObject = filterObject;
		this.filterRow = filterRow;
	}

	public FilterObject getFilterObject() {
		return filterObject;
	}

	public FilterRow getFilterRow() {
		return filterRow;
	}

	public IUserService getUserService() {
		return userService;
	}

	public void setUserService(IUserService userService) {
		this.userService = userService;
	}

	public void setParam(boolean param) {
		this.param = param;
	}

	/**
	 * SQL表达式中各?的参数
	 */
	public List<SqlParameter> getParam() {
		// Returns the live list, so entries added through it become the context's parameters.
		return params;
	}

	/**
	 * 录入的天数（N天前、N天后），未录入为0
	 */
	public int getConstantValue() {
		return constantValue;
	}

	public void setConstantValue(int constantValue) {
		this.constantValue = constantValue;
	}

	public String getFilter() {
		return filter;
	}

	public void setFilter(String filter) {
		this.filter = filter;
	}

	public String getFilterDesc() {
		return filterDesc;
	}

	public void setFilterDesc(String filterDesc) {
		this.filterDesc = filterDesc;
	}

	public String getScript() {
		return script;
	}

	public void setScript(String script) {
		this.script = script;
	}

	public QFilter getQFilter() {
		return qFilter;
	}

	public void setQFilter(QFilter qFilter) {
		this.qFilter = qFilter;
	}
}
