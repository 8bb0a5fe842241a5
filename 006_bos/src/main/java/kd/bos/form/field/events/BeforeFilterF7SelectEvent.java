/*
 * Carries the context of a simple F7 filter panel to its handlers: the referenced entity, the
 * property key, the multi flag, the field name, the selected IDs and the filters the control
 * already has. Handlers can add custom filters and custom params, set a use-org ID, or cancel.
 * getMergeQFilters joins the custom filters and the control's filters into a new list.
 */
package kd.bos.form.field.events;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.orm.query.QFilter;
import kd.bos.script.annotations.KSMethod;

/**
 * <b>简介：默认过滤面板参数</b>
 * <p>
 * 适用于简单F7过滤面板
 * 
 * 默认过滤面板组合过滤事件参数，框架中先执行此方法，然后执行过滤面板的参数组合过滤
 * 
 *
 */
public class BeforeFilterF7SelectEvent {

	private static final long serialVersionUID = 1L;

	private boolean cancel = false;

	// 过滤的子实体id
	String refEntityId;

	// 过滤属性名称
	String refPropKey;

	/**
	 * Set only by the constructor and read through isMulti(); there is no setter.
	 */
	boolean is_Multi;

	// 基础资料字段名
	String fieldName;

	/**
	 * The constructor does not set this, so it stays 0 until setRowIndex is called.
	 */
	private int rowIndex;

	// 选择的ids
	Object[] selectedIds;

	// 基础资料控件属性已经添加的控件
	List<QFilter> qfilters;

	/**
	 * 用户增加的额外的过滤条件
	 */
	private List<QFilter> customQFilters = new ArrayList<QFilter>();

	/**
	 * 自定义参数，方便获取表单过滤面板与被设置属性所处的关系情况，使过滤事件更具灵活性
	 * <p>
	 * key：databinttingId；每一个自定义的编辑控件都会在生成绑定时候被自动记录上databinttingId
	 * <p>
	 * value：自定义参数
	 */
	private Map<String, Object> customParams = new HashMap<String, Object>();

	/**
	 * Stays 0 until a handler calls setUseOrgId.
	 */
	private long useOrgId;

	@KSMethod
	public long getUseOrgId() {
		return useOrgId;
	}

	@KSMethod
	public void setUseOrgId(long useOrgId) {
		this.useOrgId = useOrgId;
	}

	/**
	 * put replaces any earlier value under the same key. Writes go to whatever map is current,
	 * including one supplied through setCustomParams.
	 */
	public void addCustomParam(String key, Object value) {
		customParams.put(key, value);
	}

	public Map<String, Object> getCustomParams() {
		return customParams;
	}

	/**
	 * Stores the caller's map itself, so later addCustomParam calls change that map.
	 */
	public void setCustomParams(Map<String, Object> customParams) {
		this.customParams = customParams;
	}

	@KSMethod
	public List<QFilter> getCustomQFilters() {
		return customQFilters;
	}

	@KSMethod
	public void setCustomQFilters(List<QFilter> customQFilters) {
		// Same semantics as BeforeF7SelectEvent: a previous, different list is emptied and then replaced,
		// and null is accepted.
		if (this.customQFilters != customQFilters) {
			this.customQFilters.clear();
		}
		this.customQFilters = customQFilters;
	}

	@KSMethod
	public void addCustomQFilter(QFilter customQFilter) {
		// Null filters are dropped here, so this path never adds a null to the merged list.
		if (customQFilter != null) {
			this.customQFilters.add(customQFilter);
		}
	}

	@KSMethod
	public String getRefEntityId() {
		return refEntityId;
	}

	@KSMethod
	public void setRefEntityId(String refEntityId) {
		this.refEntityId = refEntityId;
	}

	/**
	 * 判断是取消选择
	 * 
	 * @return
	 */
	@KSMethod
	public boolean isCancel() {
		return cancel;
	}

	/**
	 * 取消后F7列表不弹出，也不会执行其他过滤设置
	 * 
	 * @param cancel
	 */
	@KSMethod
	public void setCancel(boolean cancel) {
		this.cancel = cancel;
	}

	@KSMethod
	public Object[] getSelectedIds() {
		return selectedIds;
	}

	public void setSelectedIds(Object[] selectedIds) {
		this.selectedIds = selectedIds;
	}

	@KSMethod
	public boolean isMulti() {
		return is_Multi;
	}

	@KSMethod
	public String getFieldName() {
		return fieldName;
	}

	public int getRowIndex() {
		return rowIndex;
	}

	public void setRowIndex(int rowIndex) {
		this.rowIndex = rowIndex;
	}

	@KSMethod
	public String getRefPropKey() {
		return refPropKey;
	}

	@KSMethod
	public void setRefPropKey(String refPropKey) {
		this.refPropKey = refPropKey;
	}

	@KSMethod
	public List<QFilter> getQfilters() {
		return qfilters;
	}

	@KSMethod
	public void setQfilters(List<QFilter> qfilters) {
		this.qfilters = qfilters;
	}

	/**
	 * Each argument is stored as given; the selectedIds array and the qfilters list are held by
	 * reference, not copied.
	 */
	public BeforeFilterF7SelectEvent(String refEntityId, String refPropKey, boolean isMulti, String fieldName,
			Object[] selectedIds, List<QFilter> qfilters) {
		this.refEntityId = refEntityId;
		this.refPropKey = refPropKey;
		this.is_Multi = isMulti;
		this.fieldName = fieldName;
		this.selectedIds = selectedIds;
		this.qfilters = qfilters;

	}

	@KSMethod
	public List<QFilter> getMergeQFilters() {
		// A new list is built on every call, with custom filters first and then the control's
		// filters. For example, 2 custom and 3 control filters give 5 entries, with the custom
		// ones at indexes 0 and 1. Both source lists must be non-null here, and changing the
		// result does not change either of them.
		List<QFilter> mergeQFilters = new ArrayList<>();
		mergeQFilters.addAll(this.getCustomQFilters());
		mergeQFilters.addAll(this.getQfilters());
		return mergeQFilters;

	}

}
