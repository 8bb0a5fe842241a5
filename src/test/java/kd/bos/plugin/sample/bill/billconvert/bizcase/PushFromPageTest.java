package kd.bos.plugin.sample.bill.billconvert.bizcase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.form.FormFixture;
import kd.bos.form.control.Button;
import kd.bos.mservice.form.FormServiceImpl;
import kd.bos.mvc.SessionManager;
import kd.bos.servicehelper.botp.BFTrackerServiceHelper;

/**
 * A bill typed on the source sample bill's page and pushed from its toolbar gives a target linked to its rows: the
 * target audited on its page writes its quantities back to the source rows. A submitted bill's target, which its
 * submit pushes by the rule without links, shows the source fields, and its repair button links its rows to the
 * source rows, for the tracker that track-up and track-down read too, and shows the bill again with its links, so that
 * it writes back when submitted and audited on its page; the source bill's audit passes its data rule check. The
 * submit's push has built the target's link set with its indexes.
 */
public class PushFromPageTest {

	/** The page's call of a method, with the values the user typed: key, row (null for the head), value. */
	private static String post(String pageId, String key, String methodName, List<Object> args, Object... typed) {
		List<Map<String, Object>> fields = new ArrayList<>();
		for (int i = 0; i < typed.length; i += 3) {
			Map<String, Object> field = new HashMap<>();
			field.put("k", typed[i]);
			field.put("r", typed[i + 1]);
			field.put("v", typed[i + 2]);
			fields.add(field);
		}
		Map<String, Object> action = new HashMap<>();
		action.put("key", key);
		action.put("methodName", methodName);
		action.put("args", args);
		action.put("postData", Arrays.asList(new HashMap<>(), fields));
		return new FormServiceImpl().batchInvokeAction(pageId, SerializationUtils.toJsonString(Arrays.asList(action)));
	}

	/** A click on the toolbar's item of the operation. */
	private static String click(String pageId, String toolbar, String operation, Object... typed) {
		Map<String, Object> item = new HashMap<>();
		item.put("itemKey", "bar_" + operation);
		item.put("operationKey", operation);
		return post(pageId, toolbar, "itemClick", Arrays.asList(item), typed);
	}

	/** A new source bill typed on its page (qty 2 and 3) and saved; its page id. */
	private static String typedBill(String billno) {
		BillShowParameter parameter = new BillShowParameter();
		parameter.setFormId("demo_bill1");
		parameter.setStatus(OperationStatus.ADDNEW);
		String source = FormFixture.show(parameter).getPageId();
		click(source, "tbentry", "newentry", "billno", null, billno, "date", null, "2024-05-06", "amount", null, "12.5", "qty", 0,
				"2");
		assertTrue(click(source, "tbmain", "save", "qty", 1, "3").contains("保存成功"));
		return source;
	}

	private static String joinQtys(String billno) {
		return DB.query(DBRoute.basedata, "SELECT e.fjoinqty FROM t_demo_bill1 b JOIN t_demo_bill1_e e ON e.fid = b.fid"
				+ " WHERE b.fbillno = ? ORDER BY e.fseq", new Object[] { billno }, rs -> {
					List<Integer> qtys = new ArrayList<>();
					while (rs.next()) {
						qtys.add(rs.getInt(1));
					}
					return qtys;
				}).toString();
	}

	@Test
	public void theTargetOfAPushFromTheToolbarWritesBackWhenAuditedOnItsPage() {
		String pushed = click(typedBill("PW-1"), "tbmain", "push");
		Matcher shown = Pattern.compile("\"formId\":\"demo_bill2\".*\"pageId\":\"(\\w+)\"").matcher(pushed);
		assertTrue(pushed, shown.find());
		String target = shown.group(1);
		post(target, "", "loadData", new ArrayList<>());
		click(target, "tbmain", "save");
		click(target, "tbmain", "submit");
		assertTrue(click(target, "tbmain", "audit").contains("审核成功"));
		assertEquals("[2, 3]", joinQtys("PW-1"));
	}

	@Test
	public void theTargetOfASubmitIsLinkedByTheRepairButton() throws InterruptedException {
		String source = typedBill("PP-1");
		click(source, "tbmain", "submit");
		assertEquals("B 2024-05-06 12.5000000000 2", DB.query(DBRoute.basedata, "SELECT fbillstatus, fdate, famount,"
				+ " (SELECT COUNT(*) FROM t_demo_bill1_e e WHERE e.fid = b.fid) FROM t_demo_bill1 b WHERE fbillno = ?",
				new Object[] { "PP-1" },
				rs -> rs.next() ? rs.getString(1) + " " + rs.getString(2) + " " + rs.getString(3) + " " + rs.getInt(4) : null));

		assertTrue(DB.exitsIndex(DBRoute.basedata, "T_DEMO_BILL2_TC", "IDX_DEMO_BILL2_TC_TBILL"));

		BillShowParameter parameter = new BillShowParameter();
		parameter.setFormId("demo_bill2");
		parameter.setPkId(DB.query(DBRoute.basedata, "SELECT fid FROM t_demo_bill2 WHERE fsrcbillno = ?",
				new Object[] { "PP-1" }, rs -> rs.next() ? rs.getLong(1) : 0L));
		String target = FormFixture.show(parameter).getPageId();
		String data = post(target, "", "loadData", new ArrayList<>());
		assertTrue(data, data.contains("{\"v\":\"demo_bill1\",\"k\":\"srcbilltype\"},{\"v\":\"PP-1\",\"k\":\"srcbillno\"},"
				+ "{\"v\":\"entryentity\",\"k\":\"srcentrykey\"}") && data.contains("\"3.0000000000\",2,"));
		Map<String, Object> repair = new HashMap<>();
		repair.put("itemKey", "btnfixlink");
		// and the operation of the shipped item, as the page sends it
		repair.put("operationKey", ((Button) SessionManager.getCurrent().getView(target).getControl("btnfixlink")).getOperationKey());
		post(target, "tbmain", "itemClick", Arrays.asList(repair));

		assertEquals("[1, 2]", DB.query(DBRoute.basedata, "SELECT s.fseq FROM t_demo_bill2 t JOIN t_demo_bill2_e e ON e.fid = t.fid"
				+ " JOIN t_demo_bill2_lk l ON l.fentryid = e.fentryid JOIN t_demo_bill1_e s ON s.fentryid = l.fsid"
				+ " AND s.fseq = e.fsrcrowseq WHERE t.fsrcbillno = ? ORDER BY e.fseq", new Object[] { "PP-1" }, rs -> {
					List<Integer> seqs = new ArrayList<>();
					while (rs.next()) {
						seqs.add(rs.getInt(1));
					}
					return seqs;
				}).toString());

		// the repair reaches the tracker, whose bill links a worker thread writes after the save: track-up and
		// track-down find them and open the tracker's page, which the licence stand-in refuses
		long targetId = DB.query(DBRoute.basedata, "SELECT e.fid FROM t_demo_bill2_e e JOIN t_demo_bill2_lk l"
				+ " ON l.fentryid = e.fentryid JOIN t_demo_bill2 t ON t.fid = e.fid WHERE t.fsrcbillno = ?", new Object[] { "PP-1" },
				rs -> rs.next() ? rs.getLong(1) : 0L);
		String sources = "";
		for (int wait = 0; wait < 50 && sources.length() < 3; wait++) {
			Thread.sleep(100);
			sources = BFTrackerServiceHelper.findSourceBills("demo_bill2", new Long[] { targetId }).toString();
		}
		assertTrue(sources, sources.startsWith("{demo_bill1=["));
		assertTrue(click(target, "tbmain", "trackup").contains("没有可用的许可"));
		assertTrue(click(source, "tbmain", "trackdown").contains("没有可用的许可"));
		RequestContext.get().setUserId("100"); // the administrator, who may audit
		String audited = click(source, "tbmain", "audit");
		RequestContext.get().setUserId("1");
		assertTrue(audited, audited.contains("审核成功"));

		// the repair has shown the bill again with its links: submitted and audited on the same page, it writes back
		click(target, "tbmain", "submit");
		assertTrue(click(target, "tbmain", "audit").contains("审核成功"));
		assertEquals("[2, 3]", joinQtys("PP-1"));
	}
}
