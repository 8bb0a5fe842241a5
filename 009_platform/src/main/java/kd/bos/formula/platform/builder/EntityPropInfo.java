/*
 * A serializable value object that pairs a property's full script name with its full caption. The
 * designer's text conversion maps each one to the other and leaves out the entries marked virtual.
 */
package kd.bos.formula.platform.builder;

import java.io.Serializable;

/**
 * 实体属性树上的一个节点：属性全名（脚本中使用）、全标题（别名文本中使用），实体节点本身为虚属性
 */
public class EntityPropInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String fullPropName;
	private String fullPropCaption;
	/**
	 * When true, the designer's conversion does not add this node's name or caption to its
	 * replacement maps.
	 */
	private boolean virtualProp;

	public EntityPropInfo() {
	}

	public EntityPropInfo(String fullPropName, String fullPropCaption, boolean virtualProp) {
		this.fullPropName = fullPropName;
		this.fullPropCaption = fullPropCaption;
		this.virtualProp = virtualProp;
	}

	public String getFullPropName() {
		return fullPropName;
	}

	public void setFullPropName(String fullPropName) {
		this.fullPropName = fullPropName;
	}

	public String getFullPropCaption() {
		return fullPropCaption;
	}

	public void setFullPropCaption(String fullPropCaption) {
		this.fullPropCaption = fullPropCaption;
	}

	public boolean isVirtualProp() {
		return virtualProp;
	}

	public void setVirtualProp(boolean virtualProp) {
		this.virtualProp = virtualProp;
	}
}
