/*
 * Holds the outcome of converting one bill, optionally pinned to an entry row and a sub-entry row,
 * with getters marked for scripting. Callers fill the location fields, success flag, message and
 * detail list through setters; getRowInfo turns the location into localized text, getFailMessage
 * builds the error text, and toString joins the two as "location: result". No call order is
 * enforced, but the text methods read whatever has been set at the time they run.
 */
package kd.bos.entity.botp.runtime;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;

/**
 * 转换报告
 */
@Deprecated
@KSObject
public class ConvertReport {

	/**
	 * Resource project name passed to each ResManager.loadKDString call here to look up localized
	 * text templates.
	 */
	private static final String BOS_ENTITY_CORE = "bos-entity-core";

	/**
	 * Boxed Boolean, so it stays null until setBillReport is called; unboxing the getter's result
	 * into a boolean before then throws NullPointerException.
	 */
	private Boolean billReport;
	
	// 分录行错误
	private boolean linkRowReport;
	
	// 错误行单据Id
	private Object billId;
	
	//单据编号
	private String billNo;
	
	// 分录键
	private String entryKey;
	
	// 分录名称
	private String entryName;
	
	// 分录行Id
	private Object entryId;
	
	// 分录行行号
	private int entrySeq;

	// 子分录键
	private String subEntryKey;

	// 子分录名称
	private String subEntryName;

	// 子分录行Id
	private Object subEntryId;

	// 子分录行行号
	private int subEntrySeq;

	// 规则Id
	private String ruleId;
	
	// 规则名称
	private String ruleName;
	
	// 成功标志
	private boolean success;
	
	// 数据包报错信息
	private String message;
	
	// 错误明细
	private List<ConvertReportDetail> details = new ArrayList<>();

	@KSMethod
	public Boolean isBillReport() {
		return this.billReport;
	}

	public void setBillReport(Boolean billReport) {
		this.billReport = billReport;
	}

	@KSMethod
	public boolean isLinkRowReport() {
		return linkRowReport;
	}
	
	public void setLinkRowReport(boolean linkRowReport) {
		this.linkRowReport = linkRowReport;
	}
	
	@KSMethod
	public Object getBillId() {
		return billId;
	}

	public void setBillId(Object billId) {
		this.billId = billId;
	}
	
	@KSMethod
	public String getBillNo() {
		return billNo;
	}
	
	public void setBillNo(String billNo) {
		this.billNo = billNo;
	}
	
	@KSMethod
	public String getEntryKey() {
		return entryKey;
	}
	
	public void setEntryKey(String entryKey) {
		this.entryKey = entryKey;
	}

	@KSMethod
	public String getEntryName() {
		return entryName;
	}

	public void setEntryName(String entryName) {
		this.entryName = entryName;
	}

	@KSMethod
	public Object getEntryId() {
		return entryId;
	}

	public void setEntryId(Object entryId) {
		this.entryId = entryId;
	}
	
	@KSMethod
	public int getEntrySeq() {
		return entrySeq;
	}
	
	public void setEntrySeq(int entrySeq) {
		this.entrySeq = entrySeq;
	}

	@KSMethod
	public String getSubEntryKey() {
		return subEntryKey;
	}

	public void setSubEntryKey(String subEntryKey) {
		this.subEntryKey = subEntryKey;
	}

	@KSMethod
	public String getSubEntryName() {
		return subEntryName;
	}

	public void setSubEntryName(String subEntryName) {
		this.subEntryName = subEntryName;
	}

	@KSMethod
	public Object getSubEntryId() {
		return subEntryId;
	}

	public void setSubEntryId(Object subEntryId) {
		this.subEntryId = subEntryId;
	}

	@KSMethod
	public int getSubEntrySeq() {
		return subEntrySeq;
	}

	public void setSubEntrySeq(int subEntrySeq) {
		this.subEntrySeq = subEntrySeq;
	}

	@KSMethod
	public String getRuleId() {
		return ruleId;
	}

	public void setRuleId(String ruleId) {
		this.ruleId = ruleId;
	}

	@KSMethod
	public String getRuleName() {
		return ruleName;
	}

	public void setRuleName(String ruleName) {
		this.ruleName = ruleName;
	}

	@KSMethod
	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	@KSMethod
	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	@KSMethod
	public List<ConvertReportDetail> getDetails() {
		return details;
	}

	/**
	 * Stores the given list reference itself; getFailMessage reads it whenever success is false,
	 * so it must not be null in that state.
	 */
	public void setDetails(List<ConvertReportDetail> details) {
		this.details = details;
	}
	
	@KSMethod
	public String getRowInfo() {
		
		StringBuilder sBuilder = new StringBuilder();
		// The bill number is preferred; when it is blank, billId fills the same template instead,
		// e.g. a blank billNo with billId 100 formats 100 into the text.
		if (StringUtils.isNotBlank(billNo)) {
			sBuilder.append(String.format(ResManager.loadKDString("单据(%s)","ConvertReport_0",BOS_ENTITY_CORE,/*-ID-*/new Object[0]), billNo));
		}
		else {
			sBuilder.append(String.format(ResManager.loadKDString("单据(%s)","ConvertReport_0",BOS_ENTITY_CORE,/*-ID-*/new Object[0]), billId));
		}
		if (StringUtils.isNotBlank(entryName)) {
			// A sequence of 0 is treated as no row number, so the row is named by entryId with the
			// data-row template; seq 3 uses the row-number template with 3.
			if (entrySeq != 0) {
				sBuilder.append(String.format(ResManager.loadKDString(", %s第 %d 行","ConvertReport_1",BOS_ENTITY_CORE,/*-ID-*/new Object[0]), entryName, entrySeq));
			}
			else {
				sBuilder.append(String.format(ResManager.loadKDString(", %s数据行(%s)","ConvertReport_2",BOS_ENTITY_CORE,/*-ID-*/new Object[0]), entryName, entryId));
			}
		}
		// The sub-entry part follows the same seq-or-id rule and comes after the entry part; it is
		// skipped entirely when subEntryName is blank, even if its id or seq is set.
		if (StringUtils.isNotBlank(subEntryName)) {
			if (subEntrySeq != 0) {
				sBuilder.append(String.format(ResManager.loadKDString(", %s第 %d 行","ConvertReport_1",BOS_ENTITY_CORE,/*-ID-*/new Object[0]), subEntryName, subEntrySeq));
			}
			else {
				sBuilder.append(String.format(ResManager.loadKDString(", %s数据行(%s)","ConvertReport_2",BOS_ENTITY_CORE,/*-ID-*/new Object[0]), subEntryName, subEntryId));
			}
		}
		return sBuilder.toString();
	}
	
	@KSMethod
	public String getFailMessage() {
		
		StringBuilder sBuilder = new StringBuilder();
		// A successful report has no failure text, so the result is the empty string.
		if (success) {
			sBuilder.append("");
		}
		else {
			if (details.isEmpty()) {
				// With no details, message is used as is; a null message is appended by
				// StringBuilder as the text "null".
				sBuilder.append(message);
			}
			else {
				// The counter puts "; " before every detail except the first, so three details
				// with messages a, b and c give "a; b; c".
				int i = 0;
				for (ConvertReportDetail detail : details) {
					if (i > 0) {
						sBuilder.append("; ");
					}
					i++;
					sBuilder.append(detail.getFailMessage());
				}
			}
		}
		return sBuilder.toString();
	}
	
	@KSMethod
	@Override
	public String toString() {
		
		StringBuilder sBuilder = new StringBuilder();
		sBuilder.append(getRowInfo());
		sBuilder.append(": ");
		// Success shows the localized success text rather than getFailMessage, which would be
		// empty here.
		if (success) {
			sBuilder.append(ResManager.loadKDString("转换成功","ConvertReport_4",BOS_ENTITY_CORE,/*-ID-*/new Object[0]));
		}
		else {
			sBuilder.append(getFailMessage());
		}
		return sBuilder.toString();
	}
}
