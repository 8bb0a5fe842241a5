/*
 * Holds the string keys and flags used across document conversion: extension data keys on
 * converted rows, a page cache key, option names, plugin form id keys and call source types.
 */
package kd.bos.entity.botp.runtime;

import kd.bos.script.annotations.KSObject;

@KSObject
public class ConvertConst {
	/**
	 * As compile-time constants, these values are copied into every class that uses them, so
	 * changing one requires recompiling those classes.
	 */
	public static final String ConvExtDataKey_SourceRows = "ConvertSource"; //隐藏字段，存放转换关系信息
	public static final String ConvExtDataKey_IsNewEntity = "isNewEntity"; //是否新建分录行
	public static final String ConvExtDataKey_SourceRowsGroupKey = "SourceRowsGroupKey"; //源单行所在分组依据
	
	/**
	 * Key under which the conversion operation result is stored in the page cache.
	 */
	public static final String ConvPageCacheKey_ConvertOperationResult = "ConvertOperationResult";
	
	public static final String OutFormula = "botp_outformula"; //外部提供的转换公式配置参数
	public static final String PushByBill = "botp_pushByBill"; //是否单据体作为主对象
	public static final String TargetMainOrgId = "botp_targetmainorgid"; //外部提供的目标主业务组织ID
	public static final String FirstRelationOrgId = "botp_firstrelationorgid"; //外部提供的基准单据业务组织ID
	public static final String HasRight = "botp_hasright"; //是否有单据体下推权限
	public static final String RequireDataMutex = "botp_requiredatamutex"; //是否需要数据互斥机制
	public static final String DataMutex_OPKEY_CONVERT = "botp_convert"; //数据互斥机制-单据转换操作关键字
	
	public static final String Push_Target_Bills_FormId = "botp_push_target_bills_formid"; //下推多目标单据插件的formid
	public static final String Push_Target_Bill_FormId = "botp_push_target_bill_formid"; //下推单目标单据插件的formid
	public static final String Push_Target_Bills_MobFormId = "botp_push_target_bills_mobformid"; //下推多目标单据移动端插件的formid
	public static final String Push_Target_Bill_MobFormId = "botp_push_target_bill_mobformid"; //下推单目标单据移动端插件的formid
	
	/**
	 * The three call source type values, one each for push, draw and track.
	 */
	public static final String FOMR_CALL_SOURCE_TYPE_PUSH = "botp_push";
	public static final String FOMR_CALL_SOURCE_TYPE_DRAW = "botp_draw";
	public static final String FOMR_CALL_SOURCE_TYPE_TRACK = "botp_track";
	
	public static final String TRACK_SHOW_BILL_EDIT_STATUS = "botp_track_edit_status"; //追溯到单据查看是状态，使用该标记
	public static final String TRACK_SHOW_BILL_CUST_PLUGIN = "botp_track_cust_plugin"; //追溯到单据查看，自定义单据插件
}
