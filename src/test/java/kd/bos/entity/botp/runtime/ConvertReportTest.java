/*
 * Checks two runtime structures of a conversion. One is a source bill report that merges, sorts
 * and counts failed rows. The other is a tree of link-up nodes that is searched for the source
 * rows behind a target row.
 */
package kd.bos.entity.botp.runtime;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class ConvertReportTest {

	/**
	 * One failed row report: its entry id and sequence are equal, and it carries a sub-entry
	 * sequence and one message.
	 */
	private static SourceRowReport row(long entryId, int seq, int subSeq, String message) {
		SourceRowReport report = new SourceRowReport();
		report.setEntryId(entryId);
		report.setEntrySeq(seq);
		report.setSubEntrySeq(subSeq);
		report.getFailMessages().add(message);
		return report;
	}

	@Test
	public void failedRowsAreMergedSortedAndCapped() {
		SourceBillReport bill = new SourceBillReport();
		bill.setLinkEntityKey("entry");
		bill.setEntryKey("entry");
		// Each pair is an entry seq and a sub-entry seq, giving six distinct rows. After
		// copyReportToList the fail count stays 6, but the list holds five rows sorted by seq and
		// then sub-seq, from 1.3 to 7.1, with 9.1 left out.
		int[][] seqs = { { 7, 1 }, { 2, 2 }, { 2, 1 }, { 9, 1 }, { 1, 3 }, { 4, 1 } };
		for (int[] seq : seqs) {
			bill.addSourceRowReport("entry", row(seq[0], seq[0], seq[1], "row " + seq[0] + "." + seq[1]));
		}
		// the same row reported twice keeps one report with both messages
		bill.addSourceRowReport("entry", row(4, 4, 1, "again"));
		bill.copyReportToList();

		assertEquals(6, bill.getFailRowCount());
		List<String> order = new ArrayList<>();
		for (SourceRowReport report : bill.getLinkEntityRowReports()) {
			order.add(report.getEntrySeq() + "." + report.getSubEntrySeq());
		}
		assertEquals("[1.3, 2.1, 2.2, 4.1, 7.1]", order.toString());
		// Index 3 is row 4.1, which holds its own message plus again.
		assertEquals(2, bill.getLinkEntityRowReports().get(3).getFailMessages().size());
	}

	@Test
	public void linkNodesFindSourcesOfAMainTable() {
		BFRowLinkUpNode target = new BFRowLinkUpNode(new BFRowId(3L, 300L, 31L, 3001L));
		BFRowLinkUpNode middle = new BFRowLinkUpNode(new BFRowId(2L, 200L, 21L, 2001L));
		BFRowLinkUpNode first = new BFRowLinkUpNode(new BFRowId(1L, 100L, 11L, 1001L));
		BFRowLinkUpNode second = new BFRowLinkUpNode(new BFRowId(1L, 101L, 11L, 1002L));
		target.getSNodes().put(middle.getRowId(), middle);
		middle.getSNodes().put(first.getRowId(), first);
		middle.getSNodes().put(second.getRowId(), second);

		// The target reaches middle directly and reaches first and second through it, so it has
		// three sources. Filtering by the first BFRowId value, 1 finds first and second, and 2
		// finds middle.
		assertEquals(3, target.findAllSourceNodes().size());
		assertEquals(2, target.findSourceNodes(1L).size());
		assertEquals(middle, target.findSourceNodes(2L).get(0));
		// row ids are equal by table and entry alone
		assertEquals(new BFRowId(9L, 999L, 11L, 1001L), first.getRowId());
	}
}
