/*
 * Holds the switches for building an entity field tree, on top of the inherited property-tree
 * settings; the constructor keeps BasedataPropField out of the tree by adding it to the invalid
 * types.
 */
package kd.bos.metadata.treebuilder;

import kd.bos.metadata.entity.businessfield.BasedataPropField;

/**
 * 实体字段树构造参数 
 *
 */
public class EntityFieldTreeBuildOption extends PropTreeBuildOption{
	
	
	public EntityFieldTreeBuildOption(){
		super();
		this.addInvalidClassTypes(BasedataPropField.class);
	}
	/**
	 * 只绑定单据头
	 */
	private boolean onlyBillHead;
	public boolean isOnlyBillHead() {
		return onlyBillHead;
	}
	public void setOnlyBillHead(boolean onlyBillHead) {
		this.onlyBillHead = onlyBillHead;
	}
	
	/**
	 * 是否包含基础资料引用属性字段
	 */
	private boolean includeBDRefProp = true;
	public boolean isIncludeBDRefProp() {
		return includeBDRefProp;
	}
	public void setIncludeBDRefProp(boolean includeBDRefProp) {
		this.includeBDRefProp = includeBDRefProp;
	}
	
	/**
	 * Defaults to true: node ids use field keys, and plain fields expand into their own property
	 * nodes.
	 */
	private boolean outKey = true;
	public boolean isOutKey() {
		return outKey;
	}
	public void setOutKey(boolean outKey) {
		this.outKey = outKey;
	}

	/**
	 * When true, master id fields load the whole referenced entity type instead of only their
	 * runtime reference properties.
	 */
	private boolean includeAllMasterProps = false;
	public boolean isIncludeAllMasterProps() {
		return includeAllMasterProps;
	}
	public void setIncludeAllMasterProps(boolean includeAllMasterProps) {
		this.includeAllMasterProps = includeAllMasterProps;
	}
	
}
