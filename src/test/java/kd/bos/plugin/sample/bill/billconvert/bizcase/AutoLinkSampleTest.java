/*
 * Tests a sample that links rows of target bill demo_bill2 to rows of source bill demo_bill1. Each
 * target row's srcrowseq picks the source row with that seq, inside the source bill named by the
 * header's srcbilltype, srcbillno and srcentrykey. The class setup writes source bill AL-1 once
 * for both tests. One test runs the repair button on a saved bill with wrong links; the other
 * saves a new bill through the web API Save operation. Both tests read the resulting links back
 * through links().
 */
package kd.bos.plugin.sample.bill.billconvert.bizcase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.api.ApiResult;
import kd.bos.entity.operate.webapi.Save;
import kd.bos.form.FormFixture;
import kd.bos.form.IFormView;
import kd.bos.form.control.Button;

/** Target rows linked to the source rows that their source fields name: after import, and by the repair button. */
public class AutoLinkSampleTest {

	/** Source bill AL-1 (rows of seq 1 and 2) of the shipped sample bills. */
	@BeforeClass
	public static void sourceBill() {
		RequestContext.getOrCreate().setUserId("1");
		RequestContext.get().setGlobalSessionId("al");
		// The MERGE statements are keyed on the ids, so rerunning the setup overwrites the rows
		// instead of failing on duplicates.
		DB.execute(DBRoute.basedata, "MERGE INTO t_demo_bill1 (fid, fbillno) KEY (fid) VALUES (?, ?)", new Object[] { 16201, "AL-1" });
		// Source rows 162011 and 162012 carry seq 1 and seq 2, and the tests expect links to them
		// by those seqs.
		DB.execute(DBRoute.basedata, "MERGE INTO t_demo_bill1_e (fentryid, fid, fseq, fqty) KEY (fentryid)"
				+ " VALUES (?, ?, ?, ?), (?, ?, ?, ?)", new Object[] { 162011, 16201, 1, 2, 162012, 16201, 2, 3 });
	}

	/**
	 * Links whose source table id equals this one are printed by links() as "source".
	 */
	private static long sourceTableId() {
		return EntityMetadataCache.loadTableDefine("demo_bill1", "entryentity").getTableId();
	}

	/**
	 * Produces one entry per link, ordered by target row seq, as "source <bill id> <row id>". For
	 * example, a link to AL-1's second row prints as "source 16201 162012". Rows with no link add
	 * nothing.
	 */
	private static String links(String billNo) {
		return DB.query(DBRoute.basedata, "SELECT l.fstableid, l.fsbillid, l.fsid FROM t_demo_bill2_lk l JOIN t_demo_bill2_e e"
				+ " ON e.fentryid = l.fentryid JOIN t_demo_bill2 t ON t.fid = e.fid WHERE t.fbillno = ? ORDER BY e.fseq", new Object[] { billNo }, rs -> {
					List<String> links = new ArrayList<>();
					while (rs.next()) {
						links.add((rs.getLong(1) == sourceTableId() ? "source " : rs.getLong(1) + " ") + rs.getLong(2) + " "
								+ rs.getLong(3));
					}
					return links;
				}).toString();
	}

	@Test
	public void repairButtonRelinksEachRowToTheSourceRowOfItsSeq() {
		// Saved target AL-T5 names AL-1's entryentity as its source.
		DB.execute(DBRoute.basedata, "MERGE INTO t_demo_bill2 (fid, fbillno, fsrcbilltype, fsrcbillno, fsrcentrykey) KEY (fid)"
				+ " VALUES (?, ?, ?, ?, ?)", new Object[] { 16205, "AL-T5", "demo_bill1", "AL-1", "entryentity" });
		// Row 162051 points at seq 2; row 162052 points at seq 9, which AL-1 does not have.
		DB.execute(DBRoute.basedata, "MERGE INTO t_demo_bill2_e (fentryid, fid, fseq, fqty, fsrcrowseq) KEY (fentryid)"
				+ " VALUES (?, ?, ?, ?, ?), (?, ?, ?, ?, ?)", new Object[] { 162051, 16205, 1, 1, 2, 162052, 16205, 2, 1, 9 });
		// A stale link on the first row, to table 1, bill 1, row 99.
		DB.execute(DBRoute.basedata, "MERGE INTO t_demo_bill2_lk (flinkid, fentryid, fstableid, fsbillid, fsid) KEY (flinkid)"
				+ " VALUES (?, ?, ?, ?, ?)", new Object[] { 162501, 162051, 1, 1, 99 });
		BillShowParameter parameter = new BillShowParameter();
		parameter.setFormId("demo_bill2");
		parameter.setPkId(16205L);
		parameter.setStatus(OperationStatus.EDIT);
		IFormView bill = FormFixture.show(parameter);

		Map<String, Object> repair = new HashMap<>();
		repair.put("itemKey", "btnfixlink");
		// and the operation of the shipped item, as the page sends it
		repair.put("operationKey", ((Button) bill.getControl("btnfixlink")).getOperationKey());
		// After the repair, the stale link is gone and the first row links to seq 2's row 162012.
		// The second row, whose seq 9 has no source row, ends up with no link.
		FormFixture.invoke(bill, "tbmain", "itemClick", repair);
		assertEquals("[source 16201 162012]", links("AL-T5"));

		// a new bill, not saved, has nothing to repair
		parameter = new BillShowParameter();
		parameter.setFormId("demo_bill2");
		parameter.setStatus(OperationStatus.ADDNEW);
		// The same click on a new, unsaved bill must return no action of type error.
		String repaired = FormFixture.invoke(FormFixture.show(parameter), "tbmain", "itemClick", repair);
		assertFalse(repaired, repaired.contains("\"type\":\"error\""));
	}

	@Test
	public void importedRowsAreLinkedToTheSourceRowsOfTheirSeq() {
		JSONObject data = new JSONObject();
		data.put("billno", "AL-T6");
		data.put("srcbilltype", "demo_bill1");
		data.put("srcbillno", "AL-1");
		data.put("srcentrykey", "entryentity");
		JSONArray rows = new JSONArray();
		// Two rows that set nothing but srcrowseq, 1 and 2.
		for (int seq = 1; seq <= 2; seq++) {
			JSONObject row = new JSONObject();
			row.put("srcrowseq", seq);
			rows.add(row);
		}
		data.put("entryentity", rows);
		Save save = new Save();
		Map<String, Object> request = new HashMap<>();
		request.put("data", data);
		// The operation number is set after initialize and before execute.
		save.initialize("demo_bill2", request);
		save.setOperationNumber("save");
		ApiResult result = save.execute();

		assertTrue(result.getMessage(), result.getSuccess());
		// Each imported row is linked to the AL-1 row with its own seq: 1 to 162011 and 2 to
		// 162012.
		assertEquals("[source 16201 162011, source 16201 162012]", links("AL-T6"));
	}
}
