/*
 * Holds a combo field's list of per-status settings and finds the setting for a given status
 * value. Each StatusItemPro names the field that records the operator and the field that records
 * the date when a bill takes that status, plus a flag for clearing them. getStatusItem walks the
 * list in order and returns the first item whose status equals the given value, or null when none
 * does.
 */
package kd.bos.entity.property;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.script.annotations.KSObject;

/**
 * 单据状态属性：下拉项为各状态；状态可指定变为该状态时记录操作人、操作日期的字段
 */
@KSObject
public class BillStatusProp extends ComboProp {

	private static final long serialVersionUID = 1966618264932367702L;

	/**
	 * Starts as an empty list, so getStatusItem can run before any items are set. setStatusItems
	 * replaces the list reference itself, and a null list would make the loop in getStatusItem
	 * throw.
	 */
	private List<StatusItemPro> statusItems = new ArrayList<>();

	@CollectionPropertyAttribute(name = "StatusItems", collectionItemPropertyType = StatusItemPro.class)
	public List<StatusItemPro> getStatusItems() {
		return statusItems;
	}

	public void setStatusItems(List<StatusItemPro> statusItems) {
		this.statusItems = statusItems;
	}

	/**
	 * 状态值对应的设置，没有时返回null
	 */
	public StatusItemPro getStatusItem(String status) {
		// Linear scan in list order, so when two items share a status value, only the first is
		// ever returned.
		for (StatusItemPro item : statusItems) {
			if (StringUtils.equals(item.getStatus(), status)) {
				return item;
			}
		}
		return null;
	}

	/**
	 * 状态的设置：状态值，记录操作人、操作日期的字段，以及是否清空这两个字段
	 */
	public static class StatusItemPro {
		private String status;
		private String operationerKey;
		private String operationDateKey;
		private boolean clearOperationKey;

		@SimplePropertyAttribute
		public String getStatus() {
			return status;
		}

		public void setStatus(String status) {
			this.status = status;
		}

		@SimplePropertyAttribute
		public String getOperationerKey() {
			return operationerKey;
		}

		public void setOperationerKey(String operationerKey) {
			this.operationerKey = operationerKey;
		}

		@SimplePropertyAttribute
		public String getOperationDateKey() {
			return operationDateKey;
		}

		public void setOperationDateKey(String operationDateKey) {
			this.operationDateKey = operationDateKey;
		}

		@SimplePropertyAttribute
		public boolean getClearOperationKey() {
			return clearOperationKey;
		}

		public void setClearOperationKey(boolean clearOperationKey) {
			this.clearOperationKey = clearOperationKey;
		}
	}
}
