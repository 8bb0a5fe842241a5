/*
 * Immutable argument bundle for building flex-field metadata, except showFrequentIds, which can
 * still be replaced.
 */
package kd.bos.entity.flex;

import java.util.ArrayList;
import java.util.List;

/**
 * 生成弹性域元数据的参数：单据、弹性域字段、弹性域类型、所含的弹性域属性，以及常用值要显示的属性
 */
public class CreateFlexMetaArgs {

	private final String formNumber;
	private final String flexFieldKey;
	private final int flexTypeId;
	private final List<Long> propertyIds;
	/**
	 * Starts as an empty list; setShowFrequentIds can replace it with any list, including null.
	 */
	private List<Long> showFrequentIds = new ArrayList<>();

	public CreateFlexMetaArgs(String formNumber, String flexFieldKey, int flexTypeId, List<Long> propertyIds) {
		this.formNumber = formNumber;
		this.flexFieldKey = flexFieldKey;
		this.flexTypeId = flexTypeId;
		// A null id list becomes an empty list, so getPropertyIds never returns null; a non-null
		// list keeps the caller's instance, so later changes made by the caller show through.
		this.propertyIds = propertyIds == null ? new ArrayList<>() : propertyIds;
	}

	public String getFormNumber() {
		return formNumber;
	}

	public String getFlexFieldKey() {
		return flexFieldKey;
	}

	public int getFlexTypeId() {
		return flexTypeId;
	}

	public List<Long> getPropertyIds() {
		return propertyIds;
	}

	public List<Long> getShowFrequentIds() {
		return showFrequentIds;
	}

	public void setShowFrequentIds(List<Long> showFrequentIds) {
		this.showFrequentIds = showFrequentIds;
	}
}
