/*
 * Identifies one converted source row by its main-entry id and sequence plus sub-entry id and
 * sequence, and holds that row's failure messages. Equality and hash use only those four position
 * fields. This lets SourceBillReport use a report as a map key and merge messages for the same
 * row. getRowInfo builds location text from a bill report's number and entry names; getFailMessage
 * returns the first message or a success text.
 */
package kd.bos.entity.botp.runtime;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;

/**
 * 源单数据行在转换行存在返回报告，以及转换行内容的基础信息<br>
 * 一条源单数据行在转换时对应一条转换行，转换行对应一个转换失败的报告信息
 */
@KSObject
public class SourceRowReport implements Serializable {

	private static final long serialVersionUID = -951599353266206735L;
	private static final String BOS_ENTITY_CORE = "bos-entity-core";
	/**
	 * 转换行主单据体Id,适用于主单据体是单据头的转换
	 */
	private Object entryId;

	/**
	 * 转换行分录序号，从1开始
	 */
	private int entrySeq;
	/**
	 * 转换行主单据体分录Id
	 */
	private Object subEntryId;
	/**
	 * 转换行分录序号，从1开始
	 */
	private int subEntrySeq;

	/**
	 * 转换行的转换失败消息，包含字段校验返回的消息
	 */
	private List<String> failMessages = new ArrayList<>(1);

	@KSMethod
	public Object getEntryId() {
		return entryId;
	}

	@KSMethod
	public void setEntryId(Object entryId) {
		this.entryId = entryId;
	}

	@KSMethod
	public int getEntrySeq() {
		return entrySeq;
	}

	@KSMethod
	public void setEntrySeq(int entrySeq) {
		this.entrySeq = entrySeq;
	}

	@KSMethod
	public Object getSubEntryId() {
		return subEntryId;
	}

	@KSMethod
	public void setSubEntryId(Object subEntryId) {
		this.subEntryId = subEntryId;
	}

	@KSMethod
	public int getSubEntrySeq() {
		return subEntrySeq;
	}

	@KSMethod
	public void setSubEntrySeq(int subEntrySeq) {
		this.subEntrySeq = subEntrySeq;
	}

	@KSMethod
	public List<String> getFailMessages() {
		return failMessages;
	}

	@KSMethod
	public String getRowInfo(SourceBillReport billReport) {
		// A null bill report gives a null billId, so the bill part formats as "null" and no entry
		// parts are added.
		Object billId = billReport == null ? null : billReport.getBillId();
		String billNo = (billReport == null || StringUtils.isBlank(billReport.getBillNo())) ? String.valueOf(billId)
				: billReport.getBillNo();
		String entryName = billReport == null ? null : billReport.getEntryName();
		String subEntryName = billReport == null ? null : billReport.getSubEntryName();
		return getRowInfo(billNo, entryName, subEntryName);
	}

	@KSMethod
	public String getRowInfo(String billNo, String entryName, String subEntryName) {
		StringBuilder sBuilder = new StringBuilder();
		sBuilder.append(String.format(ResManager.loadKDString("单据(%s)", "SourceRowReport_0", BOS_ENTITY_CORE), billNo));
		if (StringUtils.isNotBlank(entryName)) {
			// A sequence of 0 means no row number is known, so the row id is shown instead. For
			// example, entrySeq 0 and entryId 88 produce the data-row text with 88.
			if (this.entrySeq != 0) {
				// , %s第 %d 行
				sBuilder.append(String.format(ResManager.loadKDString(", %s第 %d 行", "SourceRowReport_1", BOS_ENTITY_CORE),
						entryName, this.entrySeq));
			} else {
				// , %s数据行(%s)
				sBuilder.append(String.format(ResManager.loadKDString(", %s数据行(%s)", "SourceRowReport_2", BOS_ENTITY_CORE),
						entryName, String.valueOf(this.entryId)));
			}
		}
		// The sub-entry part is added independently of the entry part, so a sub-entry name is
		// printed even when the entry name is blank.
		if (StringUtils.isNotBlank(subEntryName)) {
			if (this.subEntrySeq != 0) {
				// , %s第 %d 行
				sBuilder.append(String.format(ResManager.loadKDString(", %s第 %d 行", "SourceRowReport_1", BOS_ENTITY_CORE),
						subEntryName, this.subEntrySeq));
			} else {
				// , %s数据行(%s)
				sBuilder.append(String.format(ResManager.loadKDString(", %s数据行(%s)", "SourceRowReport_2", BOS_ENTITY_CORE),
						subEntryName, String.valueOf(this.subEntryId)));
			}
		}
		return sBuilder.toString();
	}

	public String getFailMessage() {
		// An empty list yields the localized success text, which is why SourceBillReport skips
		// rows with no messages before calling this.
		if (failMessages.isEmpty()) {
			// 转换成功
			return ResManager.loadKDString("转换成功", "SourceRowReport_4", BOS_ENTITY_CORE);
		} else {
			return failMessages.get(0);
		}
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Messages are left out of the hash, so a report used as a map key keeps the same hash
		// while messages are merged into it.
		result = prime * result + ((entryId == null) ? 0 : entryId.hashCode());
		result = prime * result + entrySeq;
		result = prime * result + ((subEntryId == null) ? 0 : subEntryId.hashCode());
		result = prime * result + subEntrySeq;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof SourceRowReport)) {
			return false;
		}
		SourceRowReport other = (SourceRowReport) obj;
		// Null ids count as equal only to other null ids, and sequences must match exactly; the
		// rows (id 5, seq 0) and (id 5, seq 2) are different.
		return equalsValue(this.entryId, other.getEntryId()) && this.entrySeq == other.getEntrySeq()
				&& equalsValue(this.subEntryId, other.getSubEntryId()) && this.subEntrySeq == other.getSubEntrySeq();
	}

	private boolean equalsValue(Object v1, Object v2) {
		if (v1 == null) {
			return v2 == null;
		}
		return v1.equals(v2);
	}
}
