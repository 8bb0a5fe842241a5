/*
 * Holds a label's fixed text and color and turns them into a map for the front end.
 */
package kd.bos.entity.tree;

import java.util.HashMap;
import java.util.Map;

/**
 * 树节点上显示的标签：文字及颜色
 */
public class TreeNodeLabel {

	private final String text;
	private final String color;

	public TreeNodeLabel(String text, String color) {
		this.text = text;
		this.color = color;
	}

	/**
	 * 给前端的参数
	 */
	public Map<String, String> returnPara() {
		// Null text or color is put into the map as is.
		Map<String, String> para = new HashMap<>(2);
		para.put("text", text);
		para.put("color", color);
		return para;
	}
}
