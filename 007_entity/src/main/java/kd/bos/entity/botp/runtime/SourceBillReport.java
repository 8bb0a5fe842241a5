/*
 * Gathers the conversion outcome of one source bill: bill-level failure messages, a count of
 * source rows, and per-row failure reports split between the link entity and other ("depend")
 * entities. Callers pass row reports to addSourceRowReport, which merges duplicate rows into
 * transient maps. They must then call copyReportToList, which sets failRowCount and moves at most
 * five sorted reports per entity into the serialized lists. isSuccess, getFailMessage and
 * buildSummary read only those lists and counters, so row failures appear there only after the
 * copy. Two bill reports are equal when their bill ids are equal.
 */
package kd.bos.entity.botp.runtime;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Objects;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;

/**
 * 源单数据基准数据类，保存一个源单的源单实体基础信息及转换主单据体的转换信息，转换消息，以及转换失败的主单据体行记录
 */
@KSObject
public class SourceBillReport implements Serializable {

	private static final long serialVersionUID = 5252102416357098493L;
	private static final String BOS_ENTITY_CORE = "bos-entity-core";
	/**
	 * 源单实体内码
	 */
	private Object billId;
	/**
	 * 源单实体编码
	 */
	private String billNo;

	/**
	 * 转换规则id
	 */
	private String ruleId;

	/**
	 * 转换规则name
	 */
	private String ruleName;

	/**
	 * 转换失败的消息，包含单据级别的转换失败消息，及规则中配置的单据体(转换到的头上挂的第一个实体)的根节点字段校验失败消息
	 */
	private List<String> failMessages = new ArrayList<>(1);

	/**
	 * 转换到的头上挂的第一个实体的标识，即主单据体标识
	 */
	private String entryKey;
	/**
	 * 转换到的头上挂的第一个实体的名称，即主单据体名称
	 */
	private String entryName;
	/**
	 * 转换到的主单据体的第一个分录标识，适用于目标实体主单据体存在分录，才存在值
	 */
	private String subEntryKey;
	/**
	 * 转换到的主单据体的第一个分录名称，适用于目标实体主单据体存在分录，才存在值
	 */
	private String subEntryName;

	/**
	 * 关联目标实体Key，包含头关联的字段及单据体上的字段
	 */
	private String linkEntityKey;
	/**
	 * 关联目标实体Name
	 */
	private String linkEntityName;
	/**
	 * 源单数据行数
	 */
	private int rowCount;
	/**
	 * 转换失败的主实体数据行数
	 */
	private int failRowCount;

	/**
	 * Caps the reports kept per entity in copyReportToList. For example, with 8 failing link rows
	 * the first 5 after sorting are kept, while failRowCount stays 8.
	 */
	private static final int KEEPENTRYREPORTCOUNT = 5;
	/**
	 * 字段转换失败的关联主实体的数据行报告，最多保存5个
	 */
	private List<SourceRowReport> linkEntityRowReports = new ArrayList<>(1);

	/**
	 * 字段转换失败的非关联主实体数据行报告，key为实体标识，最多保存5个
	 */
	private Map<String, List<SourceRowReport>> dependEntityRowReports = new HashMap<>(0);

	/**
	 * 字段转换失败的关联主实体的数据行报告，重复报告将进行消息合并
	 */
	private transient Map<SourceRowReport, SourceRowReport> linkRowsMap = new HashMap<>(1);

	/**
	 * 字段转换失败的非关联主实体的数据行报告，key为实体标识，value由数据行报告构成，重复报告将进行消息合并
	 */
	private transient Map<String, Map<SourceRowReport, SourceRowReport>> dependRowsMap = new HashMap<>(0);

	@KSMethod
	public Object getBillId() {
		return billId;
	}

	@KSMethod
	public void setBillId(Object billId) {
		this.billId = billId;
	}

	@KSMethod
	public String getBillNo() {
		return billNo;
	}

	@KSMethod
	public void setBillNo(String billNo) {
		this.billNo = billNo;
	}

	/**
	 * 转换是否成功：无单据级别失败消息，存在转换成功的主实体数据行，且其他实体无异常
	 */
	@KSMethod
	public boolean isSuccess() {
		// failRowCount < rowCount means at least one main row converted. With rowCount 0 this is
		// false even when nothing failed. Depend-entity failures alone make the bill unsuccessful.
		return failMessages.isEmpty() && failRowCount < rowCount && dependEntityRowReports.isEmpty();
	}

	/**
	 * 转换是否全部成功，即不存在校验规则问题，且不存在单行转换失败
	 */
	public boolean isFullSuccess() {
		// Unlike isSuccess, this also checks the live linkRowsMap, so rows added but not yet
		// copied already make it false. The null check covers a deserialized instance, whose
		// transient maps are null.
		return failMessages.isEmpty() && rowCount > 0 && failRowCount == 0 && linkEntityRowReports.isEmpty()
				&& (linkRowsMap == null || linkRowsMap.isEmpty()) && dependEntityRowReports.isEmpty();
	}

	@KSMethod
	public String getRuleId() {
		return ruleId;
	}

	@KSMethod
	public void setRuleId(String ruleId) {
		this.ruleId = ruleId;
	}

	@KSMethod
	public String getRuleName() {
		return ruleName;
	}

	@KSMethod
	public void setRuleName(String ruleName) {
		this.ruleName = ruleName;
	}

	@KSMethod
	public List<String> getFailMessages() {
		return failMessages;
	}

	@KSMethod
	public void addFailMessage(String failMessage) {
		this.failMessages.add(failMessage);
	}

	@KSMethod
	public String getEntryKey() {
		return entryKey;
	}

	@KSMethod
	public void setEntryKey(String entryKey) {
		this.entryKey = entryKey;
	}

	@KSMethod
	public String getEntryName() {
		return entryName;
	}

	@KSMethod
	public void setEntryName(String entryName) {
		this.entryName = entryName;
	}

	@KSMethod
	public String getSubEntryKey() {
		return subEntryKey;
	}

	@KSMethod
	public void setSubEntryKey(String subEntryKey) {
		this.subEntryKey = subEntryKey;
	}

	@KSMethod
	public String getSubEntryName() {
		return subEntryName;
	}

	@KSMethod
	public void setSubEntryName(String subEntryName) {
		this.subEntryName = subEntryName;
	}

	@KSMethod
	public String getLinkEntityKey() {
		return linkEntityKey;
	}

	@KSMethod
	public void setLinkEntityKey(String linkEntityKey) {
		this.linkEntityKey = linkEntityKey;
	}

	@KSMethod
	public String getLinkEntityName() {
		return linkEntityName;
	}

	@KSMethod
	public void setLinkEntityName(String linkEntityName) {
		this.linkEntityName = linkEntityName;
	}

	@KSMethod
	public int getRowCount() {
		return rowCount;
	}

	@KSMethod
	public void addRowCount(int count) {
		// A count of zero or less still adds one row: addRowCount(0) and addRowCount(1) both raise
		// rowCount by 1, while addRowCount(3) raises it by 3.
		if (count <= 0) {
			this.rowCount++;
		} else {
			this.rowCount += count;
		}
	}

	@KSMethod
	public int getFailRowCount() {
		return failRowCount;
	}

	public void addSourceRowReport(String entityKey, SourceRowReport rowReport) {
		Map<SourceRowReport, SourceRowReport> rows = null;
		// The entity key is matched case-insensitively. Only the link entity's rows feed
		// failRowCount; every other key gets its own merge map.
		if (StringUtils.equalsIgnoreCase(entityKey, linkEntityKey)) {
			// With no main entry key, a link-entity row failure is treated as bill-level: its
			// messages join failMessages and the row itself is not kept or counted.
			if (StringUtils.isBlank(this.entryKey)) {
				getFailMessages().addAll(rowReport.getFailMessages());
				return;
			}
			rows = this.linkRowsMap;
		} else {
			if (!this.dependRowsMap.containsKey(entityKey)) {
				this.dependRowsMap.put(entityKey, new HashMap<>());
			}
			rows = dependRowsMap.get(entityKey);
		}
		// Duplicates are found by SourceRowReport equality on entry and sub-entry id and sequence.
		// Their messages merge into the first stored instance, so two reports for entrySeq 3 with
		// messages A and B leave one report holding [A, B].
		if (rows.containsKey(rowReport) && Objects.nonNull(rows.get(rowReport))) {
			rows.get(rowReport).getFailMessages().addAll(rowReport.getFailMessages());
		} else {
			rows.put(rowReport, rowReport);
		}
	}

	/**
	 * 将缓存的数据行报告按行序排序后拷贝到list，每个实体最多保留KEEPENTRYREPORTCOUNT个，并清空缓存
	 */
	@KSMethod
	public void copyReportToList() {
		// Counts distinct link rows before the cap, so failRowCount can exceed the kept list size.
		// A second call without new rows resets it to 0 and empties both lists, because the maps
		// are cleared below.
		this.failRowCount = linkRowsMap.size();

		SourceRowComparator rowComparator = new SourceRowComparator();
		this.linkEntityRowReports.clear();
		List<SourceRowReport> linkRows = new ArrayList<>(linkRowsMap.values());
		linkRows.sort(rowComparator);
		if (linkRows.size() <= KEEPENTRYREPORTCOUNT) {
			this.linkEntityRowReports.addAll(linkRows);
		} else {
			// addAll copies the elements out of the subList view, so the kept list does not depend
			// on linkRows.
			this.linkEntityRowReports.addAll(linkRows.subList(0, KEEPENTRYREPORTCOUNT));
		}
		// Clearing the cache means later addSourceRowReport calls start from an empty set instead
		// of merging into rows already copied.
		linkRowsMap.clear();

		dependEntityRowReports.clear();
		// Each depend entity is sorted and capped on its own, so three entities can keep up to 15
		// reports in total.
		for (Entry<String, Map<SourceRowReport, SourceRowReport>> entry : dependRowsMap.entrySet()) {

			List<SourceRowReport> list = new ArrayList<>(entry.getValue().values());
			list.sort(rowComparator);
			if (list.size() <= KEEPENTRYREPORTCOUNT) {
				dependEntityRowReports.put(entry.getKey(), list);
			} else {
				// subList is a view of the sorted list; the map keeps a copy of that view.
				dependEntityRowReports.put(entry.getKey(), new ArrayList<>(list.subList(0, KEEPENTRYREPORTCOUNT)));
			}
		}
		dependRowsMap.clear();
	}

	@KSMethod
	public List<SourceRowReport> getLinkEntityRowReports() {
		return linkEntityRowReports;
	}

	@KSMethod
	public Map<String, List<SourceRowReport>> getDependEntityRowReports() {
		return dependEntityRowReports;
	}

	@KSMethod
	public String getRowInfo() {
		StringBuilder sBuilder = new StringBuilder();
		if (StringUtils.isNotBlank(billNo)) {
			// A blank bill number falls back to billId; for example, billNo null and billId 1001
			// formats the bill text with 1001.
			sBuilder.append(String.format(ResManager.loadKDString("单据(%s)", "SourceBillReport_0", BOS_ENTITY_CORE), billNo));
		} else {
			sBuilder.append(String.format(ResManager.loadKDString("单据(%s)", "SourceBillReport_0", BOS_ENTITY_CORE),billId));
		}
		return sBuilder.toString();
	}

	/**
	 * 直接返回消息，不包含行标识信息，行标识信息需要通过[getRowInfo]方法获得
	 */
	@KSMethod
	public String getFailMessage() {
		String failMessage = "";
		// The first bill-level message takes precedence. Otherwise the result is the first
		// non-blank message among the kept link rows in sorted order, then among depend entities
		// in HashMap iteration order. If none is found, the empty string is returned.
		if (failMessages.isEmpty()) {
			for (SourceRowReport rowReport : linkEntityRowReports) {
				if (rowReport.getFailMessages().isEmpty()) {
					continue;
				}
				String rowMessage = rowReport.getFailMessage();
				if (!StringUtils.isBlank(rowMessage)) {
					failMessage = rowMessage;
					break;
				}
			}
			if (StringUtils.isBlank(failMessage) && !dependEntityRowReports.isEmpty()) {
				for (Entry<String, List<SourceRowReport>> entry : dependEntityRowReports.entrySet()) {
					if(entry.getValue()== null) {
						continue;
					}
					for (SourceRowReport rowReport : entry.getValue()) {
						// Rows with no messages would return the success text, so they are skipped.
						if (rowReport.getFailMessages().isEmpty()) {
							continue;
						}
						String rowMessage = rowReport.getFailMessage();
						if (!StringUtils.isBlank(rowMessage)) {
							failMessage = rowMessage;
							break;
						}
					}
					if (StringUtils.isNotBlank(failMessage)) {
						break;
					}
				}
			}
			return failMessage;
		} else {
			failMessage = failMessages.get(0);

			return failMessage;
		}
		
	}
	
	/**
	 * Without a main entity type, any depend-entity failure is summarized with the generic "other
	 * entries have errors" text instead of entry names.
	 */
	public String buildSummary() {
		return buildSummary(null);
	}
	
	/**
	 * 返回汇总消息，简单的概述消息
	 */
	public String buildSummary(MainEntityType mainType) {
		
		String dependEntitySummary = "";
		
		// The depend summary is built first so it can be appended after the main-entry summaries
		// below.
		if(!dependEntityRowReports.isEmpty()) {
			if(mainType == null) {
				dependEntitySummary = ResManager.loadKDString("其他单据体有异常", "SourceBillReport_6", BOS_ENTITY_CORE);
			} else {
				List<String> otherEntryNames = new ArrayList<>(dependEntityRowReports.size());
				for (Entry<String, List<SourceRowReport>> entry : dependEntityRowReports.entrySet()) {
					// Keys missing from mainType, or entities without a display name, are skipped.
					// If none resolve, the depend summary stays empty even though depend reports
					// exist.
					EntityType entityType = mainType.getAllEntities().get(entry.getKey());
					if(entityType != null && entityType.getDisplayName() != null) {
						otherEntryNames.add(entityType.getDisplayName().toString());
					}
				}
				if(!otherEntryNames.isEmpty()) {
					// 【%s】有异常
					dependEntitySummary = String.format(ResManager.loadKDString("【%s】有异常", "SourceBillReport_12", BOS_ENTITY_CORE), StringUtils.join(otherEntryNames.toArray(),","));
				}
			}
			
		}
		
		// The checks run in order: bill-level message, no source rows, first link row message when
		// there is no entry name, then row counts. For example, rowCount 10 and failRowCount 3
		// give "10 rows, 7 without error, 3 with error", followed by "; " and the depend summary
		// if there is one.
		if (!failMessages.isEmpty()) {
			return failMessages.get(0);
		} else if (rowCount <= 0) {
			// 未取到源单关联主实体数据行
			return ResManager.loadKDString("未取到源单关联主实体数据行", "SourceBillReport_7", BOS_ENTITY_CORE);
		} else if (StringUtils.isBlank(entryName) && !linkEntityRowReports.isEmpty()) {
			return linkEntityRowReports.get(0).getFailMessage();
		} else if (failRowCount == 0) {
			// When no row failed but there is no entry name, only the depend summary or the plain
			// "no errors" text can be returned.
			if(StringUtils.isNotBlank(entryName)) {
				// 【%s】共%d行，无异常
				return String.format(ResManager.loadKDString("【%s】共%d行，无异常", "SourceBillReport_13", BOS_ENTITY_CORE), entryName,
						rowCount)+ (StringUtils.isBlank(dependEntitySummary)?"":"; ")+dependEntitySummary;
			} else {
				if(StringUtils.isBlank(dependEntitySummary)) {
					// 无异常
					return ResManager.loadKDString("无异常", "SourceBillReport_11", BOS_ENTITY_CORE);	
				} else {
					return dependEntitySummary;
				}
			}
		} else if (rowCount > failRowCount) {
			// 【%s】共%d行，%d行无异常，%d行有异常
			return String.format(ResManager.loadKDString("【%s】共%d行，%d行无异常，%d行有异常", "SourceBillReport_14", BOS_ENTITY_CORE),
					entryName, rowCount, rowCount - failRowCount, failRowCount)+ (StringUtils.isBlank(dependEntitySummary)?"":"; ")+dependEntitySummary;
		} else {
			// 【%s】共%d行，全部有异常
			return String.format(ResManager.loadKDString("【%s】共%d行，全部有异常", "SourceBillReport_15", BOS_ENTITY_CORE),
					entryName, failRowCount)+ (StringUtils.isBlank(dependEntitySummary)?"":"; ")+dependEntitySummary;
		}
	}
	
	@Override
	public int hashCode() {
		// The hash uses only billId, matching equals, and a null id hashes to 0.
		if (billId == null) {
			return 0;
		}
		return billId.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof SourceBillReport)) {
			return false;
		}
		// Equality ignores the rule and all messages, so two reports for the same bill under
		// different rules are equal.
		return equalsValue(this.billId, ((SourceBillReport) obj).getBillId());
	}

	private boolean equalsValue(Object v1, Object v2) {
		if (v1 == null) {
			return v2 == null;
		}
		return v1.equals(v2);
	}

	@Override
	public String toString() {
		StringBuilder sBuilder = new StringBuilder();
		sBuilder.append(getRowInfo());
		sBuilder.append(": ");
		// Uses isFullSuccess rather than isSuccess, so a partly successful bill prints its first
		// failure message.
		if (this.isFullSuccess()) {
			//无异常
			sBuilder.append(ResManager.loadKDString("无异常", "SourceBillReport_11", BOS_ENTITY_CORE));
		} else {
			sBuilder.append(getFailMessage());
		}
		return sBuilder.toString();
	}
}
