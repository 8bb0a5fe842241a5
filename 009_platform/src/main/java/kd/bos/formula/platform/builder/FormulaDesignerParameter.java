/*
 * Carries the settings a caller hands to the formula designer when it opens, as one Serializable
 * object that can travel with the page. The lists and the map start empty rather than null, so a
 * caller may fill them through the getters without calling a setter. Any setter replaces the whole
 * collection, and it may store null.
 */
package kd.bos.formula.platform.builder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.formula.platform.api.FuncInfo;
import kd.bos.formula.platform.api.VarInfo;
import kd.bos.metadata.treebuilder.PropTreeBuildOption;

/**
 * 公式设计器的打开参数：公式脚本、变量、可选的实体（实体编码 -> 属性树选项）、调用方附加的函数、是否可编辑
 */
public class FormulaDesignerParameter implements Serializable {

	private static final long serialVersionUID = 1L;

	private String formulaStr;
	private List<VarInfo> varInfos = new ArrayList<>();
	/**
	 * LinkedHashMap keeps the entities in the order they were put.
	 */
	private Map<String, PropTreeBuildOption> entities = new LinkedHashMap<>();
	private List<FuncInfo> funcInfos = new ArrayList<>();
	/**
	 * Defaults to true, so the designer opens editable unless a caller turns this off.
	 */
	private boolean editable = true;

	public String getFormulaStr() {
		return formulaStr;
	}

	public void setFormulaStr(String formulaStr) {
		this.formulaStr = formulaStr;
	}

	public List<VarInfo> getVarInfos() {
		return varInfos;
	}

	public void setVarInfos(List<VarInfo> varInfos) {
		this.varInfos = varInfos;
	}

	public Map<String, PropTreeBuildOption> getEntities() {
		return entities;
	}

	public void setEntities(Map<String, PropTreeBuildOption> entities) {
		this.entities = entities;
	}

	public List<FuncInfo> getFuncInfos() {
		return funcInfos;
	}

	public void setFuncInfos(List<FuncInfo> funcInfos) {
		this.funcInfos = funcInfos;
	}

	public boolean isEditable() {
		return editable;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}
}
