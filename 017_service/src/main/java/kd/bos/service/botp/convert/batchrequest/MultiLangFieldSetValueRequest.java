/*
 * Describes where a multilingual target value comes from. It is either a source multilingual
 * property with its row id and bill id, or a basedata property with a basedata id and a path of
 * property names. BatchMultiLangFieldSetValue uses the first form whenever srcMuliLangTextProp is
 * non-null, sets the value it finds with setNewValue, and then calls setValue.
 */
package kd.bos.service.botp.convert.batchrequest;

import kd.bos.entity.botp.FieldMapItem;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.MuliLangTextProp;

public class MultiLangFieldSetValueRequest extends SetValueRequest{
	private FieldMapItem fieldMapItem;
	
	/**
	 * Read only when the source bill uses sharding, to build the hint for loading the row.
	 */
	private Object srcBillId;
	
	private Object srcRowId;
	
	private MuliLangTextProp srcMuliLangTextProp;//源字段多语言属性
	
	private Object srcBDId;
	
	private BasedataProp srcBDProp;//基础资料
	
	/**
	 * Property names walked from the loaded basedata object; a collection along the path yields
	 * its first row.
	 */
	private String[] srcRefBDProps;
	
	public FieldMapItem getFieldMapItem() {
		return fieldMapItem;
	}

	public void setFieldMapItem(FieldMapItem fieldMapItem) {
		this.fieldMapItem = fieldMapItem;
	}

	public MuliLangTextProp getSrcMuliLangTextProp() {
		return srcMuliLangTextProp;
	}

	public void setSrcMuliLangTextProp(MuliLangTextProp srcMuliLangTextProp) {
		this.srcMuliLangTextProp = srcMuliLangTextProp;
	}	
	
	public BasedataProp getSrcBDProp() {
		return srcBDProp;
	}

	public void setSrcBDProp(BasedataProp srcBDProp) {
		this.srcBDProp = srcBDProp;
	}

	public String[] getSrcRefBDProps() {
		return srcRefBDProps;
	}

	public void setSrcRefBDProps(String[] srcRefBDProps) {
		this.srcRefBDProps = srcRefBDProps;
	}

	@Override
	public MuliLangTextProp getTargetFieldProp()
	{
		return (MuliLangTextProp) super.getTargetFieldProp();		
	}
	
	public Object getSrcBillId() {
		return srcBillId;
	}

	public void setSrcBillId(Object srcBillId) {
		this.srcBillId = srcBillId;
	}

	public Object getSrcRowId() {
		return srcRowId;
	}

	public void setSrcRowId(Object srcRowId) {
		this.srcRowId = srcRowId;
	}

	public Object getSrcBDId() {
		return srcBDId;
	}

	public void setSrcBDId(Object srcBDId) {
		this.srcBDId = srcBDId;
	}

	@Override
	public void setValue()
	{
		super.setValue();		
	}
}
