/*
 * Gathers per-source-bill conversion results, keyed by bill id. initBillAndRules must run first.
 * It registers each selected bill once and opens its report. updateRuleId then records the chosen
 * rule, and updateRuleId needs that earlier registration. addLinkRow counts linked rows. failBill
 * and addErrorReport attach failures only to bills that already have a report. Rule-level break
 * messages are kept separately.
 */
package kd.bos.service.botp.convert;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.botp.ConvertRuleElement;
import kd.bos.entity.botp.runtime.SourceBillReport;
import kd.bos.entity.botp.runtime.SourceRowReport;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.service.botp.convert.group.SourceRowId;
import kd.bos.service.botp.convert.sort.ListSelectedRowComparator;

/**
 * <pre>
 * 单据转换引擎源单报告管理
 *  主要包含层级：
 *  1、BillReport，对应源单的报告信息
 *  2、EntryReport，对应源单分录的报告信息
 *  3、RowReport，对应源单分录行的报告信息
 * </pre>
 */
public class ConvertReportManager {

	/**
	 * One entry per distinct bill id. Its rule id stays empty until updateRuleId sets it.
	 */
	private Map<Object, BillAndRule> billAndRules = new HashMap<>();
	/**
	 * A LinkedHashMap, so getBillReports returns reports in the order bills were first added.
	 * initBillAndRules controls that order by sorting first.
	 */
	private Map<Object, SourceBillReport> billReports = new LinkedHashMap<>();
	/**
	 * Remembers the source rows already counted, so a row reported twice adds to a bill's row
	 * count only once.
	 */
	private Set<SourceRowId> linkSourceRowIds = new HashSet<>();
	private Map<ConvertRuleElement, String> breakMessages = new HashMap<>();

	public ConvertReportManager() {
	}

	public Collection<BillAndRule> getBillAndRules() {
		return billAndRules.values();
	}

	/**
	 * Collects the ids of bills whose rule id is blank, meaning no rule was assigned. The order
	 * follows a HashMap, so it is unspecified.
	 */
	public List<Object> getNoRuleBillIds() {
		List<Object> billIds = new ArrayList<>();
		for (BillAndRule bill : billAndRules.values()) {
			if (StringUtils.isBlank(bill.getRuleId())) {
				billIds.add(bill.getBillId());
			}
		}
		return billIds;
	}

	public Collection<SourceBillReport> getBillReports() {
		return billReports.values();
	}

	public Map<ConvertRuleElement, String> getBreakMessages() {
		return breakMessages;
	}

	/**
	 * 添加规则转换中断信息
	 * 
	 * @param rule
	 * @param failMessage
	 */
	public void addBreakMessage(ConvertRuleElement rule, String failMessage) {
		// A second message for the same rule replaces the first.
		breakMessages.put(rule, failMessage);
	}

	public void initBillAndRules(List<ListSelectedRow> selectedRows) {
		// Sorts a copy, so the caller's list is left in its order.
		List<ListSelectedRow> sortRows = new ArrayList<>(selectedRows.size());
		sortRows.addAll(selectedRows);
		ListSelectedRowComparator comparator = new ListSelectedRowComparator();
		sortRows.sort(comparator);

		for (ListSelectedRow row : sortRows) {
			Object billId = row.getPrimaryKeyValue();
			// Several selected rows can share a bill id, for example rows of one bill's entries.
			// Only the first row, after sorting, creates the entry, and its bill number is the one
			// kept.
			if (!billAndRules.containsKey(billId)) {
				BillAndRule billAndRule = new BillAndRule(billId, row.getBillNo());
				billAndRules.put(billId, billAndRule);
				createBillReport(billId, row.getBillNo());
			}
		}
	}

	public void updateRuleId(Object billId, String ruleId, String ruleName) {
		// The bill must already be registered through initBillAndRules. Otherwise get returns null
		// and the next line throws.
		BillAndRule billAndRule = billAndRules.get(billId);
		billAndRule.setRuleId(ruleId);
		billAndRule.setRuleName(ruleName);

		// The report is created here if missing, but in that case no bill number is set.
		SourceBillReport billReport = billReports.get(billId);
		if (billReport == null) {
			billReport = new SourceBillReport();
			billReport.setBillId(billId);
			billReports.put(billId, billReport);
		}

		billReport.setRuleId(ruleId);
		billReport.setRuleName(ruleName);
	}

	private void createBillReport(Object billId, String billNo) {
		if (!billReports.containsKey(billId)) {
			SourceBillReport billReport = new SourceBillReport();
			billReport.setBillId(billId);
			billReport.setBillNo(billNo);
			billReports.put(billId, billReport);
		}
	}

	/**
	 * 设置源单失败
	 * 
	 * @param billId      源单id
	 * @param failMessage 失败原因
	 */
	public void failBill(Object billId, String failMessage) {
		// Bills with no report are skipped silently.
		SourceBillReport billReport = billReports.get(billId);
		if (billReport != null) {
			billReport.addFailMessage(failMessage);
		}
	}

	/**
	 * 添加连接规则信息。
	 * 
	 * @param billId
	 * @param billNo
	 * @param linkEntityKey
	 * @param linkEntityName
	 * @param entryKey
	 * @param entryName
	 * @param subEntryKey
	 * @param subEntryName
	 * @param sourceRowId
	 */
	public void addLinkRow(Object billId, String billNo, String linkEntityKey, String linkEntityName, String entryKey,
			String entryName, String subEntryKey, String subEntryName, SourceRowId sourceRowId) {
		// Set.add returns false for a row already seen. For example, adding the same SourceRowId
		// twice raises rowCount by 1, not 2.
		if (linkSourceRowIds.add(sourceRowId)) {
			addLinkRow(billId, billNo, linkEntityKey, linkEntityName, entryKey, entryName, subEntryKey, subEntryName);
		}
	}

	/**
	 * Each call adds 1 to the row count. It also overwrites the bill number and the link, entry
	 * and sub-entry keys and names with this call's values, so the last call wins.
	 */
	public void addLinkRow(Object billId, String billNo, String linkEntityKey, String linkEntityName, String entryKey,
			String entryName, String subEntryKey, String subEntryName) {
		SourceBillReport billReport = billReports.get(billId);
		if (billReport == null) {
			billReport = new SourceBillReport();
			billReport.setBillId(billId);
			billReports.put(billId, billReport);
		}
		// 主单号
		billReport.setBillNo(billNo);

		// 设置主表、分录、子分录
		billReport.setLinkEntityKey(linkEntityKey);
		billReport.setLinkEntityName(linkEntityName);
		// 添加主表的行数。
		billReport.addRowCount(1);

		billReport.setEntryKey(entryKey);
		billReport.setEntryName(entryName);
		billReport.setSubEntryKey(subEntryKey);
		billReport.setSubEntryName(subEntryName);
	}

	/**
	 * 添加错误报告
	 * 
	 * @param entityKey   分录标示
	 * @param rowInfo     源单行标示
	 * @param failMessage 错误信息
	 */
	public void addErrorReport(String entityKey, SourceRowId rowInfo, String failMessage) {
		// Rows of bills that have no report are dropped without error.
		SourceBillReport billReport = billReports.get(rowInfo.getBillId());
		if (billReport == null) {
			return;
		}

		SourceRowReport rowReport = new SourceRowReport();
		rowReport.setEntryId(rowInfo.getEntryId());
		rowReport.setEntrySeq(rowInfo.getEntrySeq());
		rowReport.setSubEntryId(rowInfo.getSubEntryId());
		rowReport.setSubEntrySeq(rowInfo.getSubEntrySeq());
		rowReport.getFailMessages().add(failMessage);
		billReport.addSourceRowReport(entityKey, rowReport);
	}

}
