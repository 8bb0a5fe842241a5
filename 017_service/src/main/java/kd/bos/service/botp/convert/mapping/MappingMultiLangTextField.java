/*
 * Fills a multi-language text field on a target row during a conversion rule. initialize must run
 * first: it checks whether the mapping takes a source multi-language text field or basedata field
 * and, if so, builds handlers that read the source bill id, the id of the source row holding that
 * field and, for basedata, the basedata id. calcAndMappingValue then either wraps the computed
 * value in a LocaleString at once or queues a request on the batch manager, so that every language
 * is filled later in one bulk pass.
 */
package kd.bos.service.botp.convert.mapping;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntryType;
import kd.bos.entity.SubEntryType;
import kd.bos.entity.botp.FieldConvertType;
import kd.bos.entity.botp.FieldMapItem;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.service.botp.convert.SingleRuleContext;
import kd.bos.service.botp.convert.batchrequest.BatchRequestManager;
import kd.bos.service.botp.convert.batchrequest.MultiLangFieldSetValueRequest;
import kd.bos.service.botp.convert.getvaluemode.GetSourceFieldValue;
import kd.bos.service.botp.convert.getvaluemode.IGetValueMode;
import kd.bos.service.botp.convert.var.IVariableMode;
import kd.bos.service.botp.convert.var.SourceFieldVariable;

/**
 * Handlers and source properties are set once in initialize and read in calcAndMappingValue.
 */
public class MappingMultiLangTextField extends MappingField {
	/**
	 * 来源单单据标识取值定义
	 */
	private IGetValueMode getSrcBillIdHandler;
	/**
	 * 来源字段所在行标识取值定义
	 */
	private IGetValueMode getSrcRowIdHandler;
	/**
	 * 来源字段多语言字段
	 */
	private MuliLangTextProp srcMulLangTextProp;
	/**
	 * 来源字段基础资料字段
	 */
	private BasedataProp srcBasedataProp;
	/**
	 * 来源字段引用基础资料属性列表
	 */
	private String[] srcRefBDProps;
	/**
	 * 来源基础资料字段ID取值定义
	 */
	private IGetValueMode getSrcBDFieldIdHandler;

	@Override
	public void initialize(SingleRuleContext ruleContext, FieldMapItem fieldMapItem, DynamicProperty fieldProp) {
		super.initialize(ruleContext, fieldMapItem, fieldProp);
		//查找来源单据多语言字段，例如：[公式] 取自$Source:BOS1522245462725$
		if (this.fieldMapItem.getFieldConvertType() == FieldConvertType.SourceField && !this.vars.isEmpty()) {
			// Only the first variable is checked, so a formula that names a source field only
			// after some other term gets no batch handling.
			IVariableMode var = this.vars.get(0);
			IDataEntityProperty srcProp = null;
			if (var instanceof SourceFieldVariable) {
				srcProp = ((SourceFieldVariable) var).getSourceField();
			}
			//来源字段是多语种文本字段时，直接记录来源字段
			if (srcProp instanceof MuliLangTextProp) {
				this.srcMulLangTextProp = (MuliLangTextProp) srcProp;
			} 
			//来源字段是基础资料字段时，记录引用属性及基础资料ID取值定义
			else if (srcProp instanceof BasedataProp) {
				this.srcBasedataProp = (BasedataProp) srcProp;
			    this.srcRefBDProps = ((SourceFieldVariable) var).getRefProps();
			    //创建使用来源字段ID取值定义
			    this.getSrcBDFieldIdHandler = new GetSourceFieldValue(ruleContext, this.srcBasedataProp.getName());
			    // The basedata id handler's variables are added to this mapping's variable list,
			    // next to the formula's own variables.
			    this.getVars().addAll(this.getSrcBDFieldIdHandler.getVars());
			}
			// Either special source type reaches here; any other source field leaves the row id
			// handler null, which is fine because the direct branch never reads it.
			if (srcProp != null) {
			    //默认为表头字段
			    String srcRowIdPropName = "id";
			    IDataEntityType srcEntityType = srcProp.getParent();
			    // For a sub-entry named subentry under an entry named entry, the path becomes
			    // entry.subentry.id.
			    if (srcEntityType instanceof SubEntryType) {
					//从子分录出发，至少包含三层数据
					srcRowIdPropName = String.format("%s.%s.id", srcEntityType.getParent().getName(), srcEntityType.getName());
				} else if (srcEntityType instanceof EntryType) {
					//从分录出发，至少包含二层数据
					srcRowIdPropName = String.format("%s.id", srcEntityType.getName());
				}
			    this.getSrcRowIdHandler = new GetSourceFieldValue(ruleContext, srcRowIdPropName);
			}
		}
		// The bill id handler is built for every mapping type, while the row id handler is built
		// only when a source field was found.
		this.getSrcBillIdHandler = new GetSourceFieldValue(ruleContext, "id");
	}

	@Override
	public synchronized void calcAndMappingValue(Map<String, DynamicProperty> fldProperties, List<DynamicObject> sourceRows, DynamicObject activeRow, BatchRequestManager batchRequestManager) {
		//来源字段既不是多语言字段也不是基础资料字段
		if (this.srcMulLangTextProp == null && this.srcBasedataProp == null) {
			Object mapValue = this.calcMapValue(fldProperties, sourceRows);
			// The computed value is cast to String, so a non-string result throws
			// ClassCastException here.
			LocaleString localeValue = new LocaleString((String) mapValue);
			this.targetFieldProp.setValueFast(activeRow, localeValue);
		} 
		//需要获得来源单据的ID和来源字段所在行的ID，批量取值
		else {
			//取第一行数据
			Object srcBillId = this.getSrcBillIdHandler.getValue(fldProperties, sourceRows.get(0));
			Object srcRowId = this.getSrcRowIdHandler.getValue(fldProperties, sourceRows.get(0));
			//创建多语种文本批量实现类
			MultiLangFieldSetValueRequest setValueRequest = new MultiLangFieldSetValueRequest();
			setValueRequest.setFieldMapItem(this.getFieldMap());
			setValueRequest.setTargetFieldProp(this.getTargetFieldProp());
			setValueRequest.setActiveRow(activeRow);
			setValueRequest.setSrcBillId(srcBillId);
			setValueRequest.setSrcRowId(srcRowId);
			setValueRequest.setSrcMuliLangTextProp(this.srcMulLangTextProp);
			//以下参数仅当来源字段为基础资料时设置
			if (this.srcBasedataProp != null) {
				setValueRequest.setSrcBDProp(this.srcBasedataProp);
				setValueRequest.setSrcRefBDProps(this.srcRefBDProps);
				Object srcBDId = this.getSrcBDFieldIdHandler.getValue(fldProperties, sourceRows.get(0));
				setValueRequest.setSrcBDId(srcBDId);
			}
			// The target value is not set yet; the queued request fills activeRow when the batch
			// manager runs its multi-language requests.
			batchRequestManager.getBatchMultiLang().getRequests().add(setValueRequest);
		}
	}
}
