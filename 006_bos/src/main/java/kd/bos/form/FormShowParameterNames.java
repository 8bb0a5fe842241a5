/*
 * Holds the string keys used as form show-parameter names: entry-row copy, row merging, right
 * checks, service app, bill navigation and the call source for quick codes.
 */
package kd.bos.form;

public class FormShowParameterNames {
	
	/**
	 * 分录行复制参数-iscopy=true
	 */
	public static final String ISCOPY = "iscopy";
	
	/**
	 * 分录行复制是否含关联-isCopyRelateEntity=true
	 */
	public static final String ISCOPYRELATEENTITY = "isCopyRelateEntity";
	
	/**
	 * 合并行参数
	 */
	public static final String ISMERGEROWS = "ismergerows";
	/**
	 * 单据列表中编辑分录字段值参数-checkrightappid=<权限设置应用标识>
	 */
	public static final String CHECKRIGHTAPPID = "checkRightAppId";

	/**
	 * The key is written with capital letters, so exact-string lookups must use this same case.
	 */
	public static final String SERVICEAPPID = "ServiceAppId";
	
	public static final String NAVIGATION_BILLIDS = "navigation_billids";
	
	/**
	 * 表单获取标识快码的属性值，看为单据列表中的快码还是编辑页面上的快码
	 */
	public static final String CALL_SOURCE_TYPE = "bos_call_source_type";
	
}
