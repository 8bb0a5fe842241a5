package kd.bos.plugin.sample.bill.billconvert.bizcase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityTypeFixture;
import kd.bos.entity.EntryType;
import kd.bos.entity.LinkEntryType;
import kd.bos.entity.api.ApiResult;
import kd.bos.entity.operate.webapi.Save;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.LinkEntryProp;
import kd.bos.form.FormFixture;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.control.Toolbar;
import kd.bos.service.botp.ConvertServiceImplTest;
import kd.bos.service.operation.OperationServiceImplTest;

/** Target rows linked to the source rows that their source fields name: after import, and by the repair button. */
public class AutoLinkSampleTest {

	/** Source bill S-1 (rows of seq 1 and 2) and the target bill whose rows link to source rows. */
	@BeforeClass
	public static void bills() {
		EntityTypeFixture.register(ConvertServiceImplTest.bill("al_src"));
		EntityTypeFixture.registerTable("al_src", "entryentity", 931L);
		BillEntityType tgt = ConvertServiceImplTest.bill("al_tgt");
		for (String field : new String[] { "srcbilltype", "srcbillno", "srcentrykey" }) {
			tgt.registerProperty(field, String.class, null, false).setAlias("f" + field);
		}
		EntryType rows = (EntryType) ((EntryProp) tgt.getProperties().get("entryentity")).getItemType();
		rows.registerProperty("srcrowseq", Integer.class, 0, false).setAlias("fsrcrowseq");
		LinkEntryType links = new LinkEntryType();
		links.setName("entryentity_lk");
		links.setAlias("t_al_tgt_lk");
		links.registerProperty("id", Long.class, 0L, true).setAlias("flinkid");
		for (String field : new String[] { "stableid", "sbillid", "sid" }) {
			links.registerProperty("entryentity_lk_" + field, Long.class, 0L, false).setAlias("f" + field);
		}
		rows.registerCollectionProperty(new LinkEntryProp("entryentity_lk", links));
		EntityTypeFixture.register(tgt);
		DB.execute(DBRoute.basedata, "CREATE TABLE IF NOT EXISTS t_al_src (fid BIGINT PRIMARY KEY, fbillno VARCHAR(30))");
		DB.execute(DBRoute.basedata, "CREATE TABLE IF NOT EXISTS t_al_src_e (fentryid BIGINT PRIMARY KEY, fid BIGINT, fseq INT, fqty DECIMAL(19,6))");
		DB.execute(DBRoute.basedata, "CREATE TABLE IF NOT EXISTS t_al_tgt (fid BIGINT PRIMARY KEY, fbillno VARCHAR(30),"
				+ " fsrcbilltype VARCHAR(30), fsrcbillno VARCHAR(30), fsrcentrykey VARCHAR(30))");
		DB.execute(DBRoute.basedata, "CREATE TABLE IF NOT EXISTS t_al_tgt_e (fentryid BIGINT PRIMARY KEY, fid BIGINT, fseq INT,"
				+ " fqty DECIMAL(19,6), fsrcrowseq INT)");
		DB.execute(DBRoute.basedata, "CREATE TABLE IF NOT EXISTS t_al_tgt_lk (flinkid BIGINT PRIMARY KEY, fentryid BIGINT,"
				+ " fstableid BIGINT, fsbillid BIGINT, fsid BIGINT)");
		DB.execute(DBRoute.basedata, "MERGE INTO t_al_src KEY (fid) VALUES (1, 'S-1')");
		DB.execute(DBRoute.basedata, "MERGE INTO t_al_src_e KEY (fentryid) VALUES (11, 1, 1, 2), (12, 1, 2, 3)");
	}

	@Test
	public void repairButtonRelinksEachRowToTheSourceRowOfItsSeq() {
		DB.execute(DBRoute.basedata, "INSERT INTO t_al_tgt VALUES (5, 'T-5', 'al_src', 'S-1', 'entryentity')");
		DB.execute(DBRoute.basedata, "INSERT INTO t_al_tgt_e VALUES (51, 5, 1, 1, 2), (52, 5, 2, 1, 9)");
		DB.execute(DBRoute.basedata, "INSERT INTO t_al_tgt_lk VALUES (501, 51, 931, 1, 99)");
		FormFixture.page("al_tgt", "al_tgt", () -> new Control[] { FormFixture.keyed(new Toolbar(), "tbmain") },
				AutoFixLinkFormPlugin.class.getName());
		BillShowParameter parameter = new BillShowParameter();
		parameter.setFormId("al_tgt");
		parameter.setPkId(5L);
		parameter.setStatus(OperationStatus.EDIT);
		IFormView bill = FormFixture.show(parameter);

		FormFixture.invoke(bill, "tbmain", "itemClick", Collections.singletonMap("itemKey", "btnfixlink"));
		assertEquals("[51 931 1 12]", links());
	}

	@Test
	public void importedRowsAreLinkedToTheSourceRowsOfTheirSeq() {
		FormFixture.page("al_tgt", "al_tgt", () -> new Control[0], AutoLinkSample.class.getName());
		FormFixture.operations("al_tgt", "save");
		EntityTypeFixture.register(OperationServiceImplTest.signScheme());
		DB.execute(DBRoute.basedata, "CREATE TABLE IF NOT EXISTS t_op_signscheme (fid BIGINT PRIMARY KEY, fformnumber VARCHAR(30))");
		JSONObject data = new JSONObject();
		data.put("billno", "T-6");
		data.put("srcbilltype", "al_src");
		data.put("srcbillno", "S-1");
		data.put("srcentrykey", "entryentity");
		JSONArray rows = new JSONArray();
		for (int seq = 1; seq <= 2; seq++) {
			JSONObject row = new JSONObject();
			row.put("srcrowseq", seq);
			rows.add(row);
		}
		data.put("entryentity", rows);
		Save save = new Save();
		Map<String, Object> request = new HashMap<>();
		request.put("data", data);
		save.initialize("al_tgt", request);
		save.setOperationNumber("save");
		ApiResult result = save.execute();

		assertTrue(result.getMessage(), result.getSuccess());
		assertEquals("[931 1 11, 931 1 12]", DB.query(DBRoute.basedata, "SELECT l.fstableid, l.fsbillid, l.fsid FROM t_al_tgt_lk l"
				+ " JOIN t_al_tgt_e e ON e.fentryid = l.fentryid JOIN t_al_tgt t ON t.fid = e.fid WHERE t.fbillno = 'T-6' ORDER BY e.fseq",
				rs -> {
					List<String> links = new ArrayList<>();
					while (rs.next()) {
						links.add(rs.getLong(1) + " " + rs.getLong(2) + " " + rs.getLong(3));
					}
					return links;
				}).toString());
	}

	private static String links() {
		return DB.query(DBRoute.basedata, "SELECT fentryid, fstableid, fsbillid, fsid FROM t_al_tgt_lk WHERE fentryid IN (51, 52) ORDER BY fentryid", rs -> {
			List<String> rows = new ArrayList<>();
			while (rs.next()) {
				rows.add(rs.getLong(1) + " " + rs.getLong(2) + " " + rs.getLong(3) + " " + rs.getLong(4));
			}
			return rows;
		}).toString();
	}
}
