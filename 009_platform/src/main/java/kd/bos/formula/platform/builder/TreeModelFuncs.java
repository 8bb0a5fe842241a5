/*
 * Collects the functions the designer offers and shapes them into a tree grouped by category.
 * initFormulaFuncs must run first: it clears the list, loads every function of
 * BaseFormulaFunctions and then appends the caller's FuncInfo list. buildFuncTree and findFunc
 * then read that list, which is the only state and is serialized with the object.
 */
package kd.bos.formula.platform.builder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.tree.TreeNode;
import kd.bos.formula.platform.api.BaseFormulaFunctions;
import kd.bos.formula.platform.api.FuncInfo;
import kd.bos.formula.platform.api.IFormulaFunctions;

/**
 * 公式设计器的函数树：内置函数库的函数加上调用方传入的函数，按类别分组，节点标识为函数名
 */
public class TreeModelFuncs implements Serializable {

	private static final long serialVersionUID = 1L;

	private static final String ROOT_ID = "funcroot";
	private static final String CATEGORY_PREFIX = "category_";

	private List<FuncInfo> funcs = new ArrayList<>();

	public void initFormulaFuncs(List<FuncInfo> funcInfos) {
		funcs.clear();
		IFormulaFunctions library = new BaseFormulaFunctions();
		for (String name : library.getAllFuncNames()) {
			FuncInfo funcInfo = new FuncInfo(name, library.getFuncCaption(name), library.getFuncFormula(name),
					library.getFuncCategory(name), library.getFuncDesc(name));
			funcInfo.setParaFormId(library.getParaFormId(name));
			funcs.add(funcInfo);
		}
		// A null list from the caller just means no extra functions. Appended entries follow the
		// built-in ones, so findFunc returns the built-in one when names clash.
		if (funcInfos != null) {
			funcs.addAll(funcInfos);
		}
	}

	public TreeNode buildFuncTree() {
		TreeNode root = new TreeNode("", ROOT_ID, "函数", true);
		root.setIsOpened(true);
		Map<String, TreeNode> categories = new LinkedHashMap<>();
		for (FuncInfo funcInfo : funcs) {
			// Blank categories are grouped under OTHER. The map creates each category node once,
			// in the order its first function appears.
			String category = StringUtils.isBlank(funcInfo.getFuncCatetory()) ? "OTHER" : funcInfo.getFuncCatetory();
			TreeNode categoryNode = categories.get(category);
			if (categoryNode == null) {
				categoryNode = new TreeNode(ROOT_ID, CATEGORY_PREFIX + category, category, true);
				categories.put(category, categoryNode);
				root.addChild(categoryNode);
			}
			// Falls back to the function name when the caption is blank. The name stays the node
			// id, which is what findFunc takes.
			String text = StringUtils.isBlank(funcInfo.getFuncCaption()) ? funcInfo.getFuncName() : funcInfo.getFuncCaption();
			categoryNode.addChild(new TreeNode(categoryNode.getId(), funcInfo.getFuncName(), text));
		}
		return root;
	}

	public FuncInfo findFunc(String funcName) {
		for (FuncInfo funcInfo : funcs) {
			if (StringUtils.equals(funcInfo.getFuncName(), funcName)) {
				return funcInfo;
			}
		}
		return null;
	}

	public List<FuncInfo> getFuncs() {
		return funcs;
	}

	public void setFuncs(List<FuncInfo> funcs) {
		this.funcs = funcs;
	}
}
