/*
 * Tests ReportServiceImpl.doQuery and doQueryByBatch against the shared report cache. prepare
 * stores two things under a page id and the "list" key: a task parameter that names a plugin and a
 * summed amount column, and a query parameter. doQuery runs that plugin and leaves its task
 * result, progress and any error in the same cache. The plugin's queryBatchBy decides between one
 * cached data set and a batch read. Tree report lists refuse batches, and plugin failures reach
 * the caller. Each test uses its own page id so cache entries do not collide.
 */
package kd.bos.mservice.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataType;
import kd.bos.algo.RowMetaFactory;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.DecimalReportColumn;
import kd.bos.entity.report.IReportCache;
import kd.bos.entity.report.ReportBatchQueryInfo;
import kd.bos.entity.report.ReportByBatchTaskResult;
import kd.bos.entity.report.ReportCacheManager;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.entity.report.ReportTaskParam;
import kd.bos.entity.report.ReportTaskResult;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormFixture;
import kd.bos.form.IFormView;
import kd.bos.report.ReportShowParameter;

public class ReportServiceImplTest {

	/**
	 * Builds count rows named r1..rN with BigDecimal amounts 1..N; for three rows the amounts
	 * total 1+2+3 = 6, which the totals test expects.
	 */
	static DataSet rows(int count) {
		List<Object[]> rows = new ArrayList<>();
		for (int i = 1; i <= count; i++) {
			rows.add(new Object[] { "r" + i, new BigDecimal(i) });
		}
		return Algo.create("test").createDataSet(rows.iterator(), RowMetaFactory.createRowMeta(
				new String[] { "name", "amount" }, new DataType[] { DataType.StringType, DataType.BigDecimalType }));
	}

	/** Three rows; split into batches by five rows when the parameter says "batch". */
	public static class ThreeRowsPlugin extends AbstractReportListDataPlugin {
		@Override
		public DataSet query(ReportQueryParam queryParam, Object selectedObj) {
			return rows(3);
		}

		@Override
		public DataSet queryBatchBy(ReportQueryParam queryParam) {
			// The sort info serves as a switch: only "batch" returns a five-row set, and any other
			// value returns null, which the plain query test relies on.
			return "batch".equals(queryParam.getSortInfo()) ? rows(5) : null;
		}
	}

	/** Makes the report large as ThreeRowsPlugin does, and then fails to read its rows. */
	public static class FailingPlugin extends ThreeRowsPlugin {
		@Override
		public DataSet query(ReportQueryParam queryParam, Object selectedObj) {
			// Only query throws. queryBatchBy is inherited, so with "batch" the report is still
			// handled as large before its rows fail to read.
			throw new KDBizException("no rows");
		}
	}

	private static IReportCache prepare(String pageId, ReportQueryParam queryParam) {
		DecimalReportColumn amount = new DecimalReportColumn();
		amount.setFieldKey("amount");
		// Summary 1 on the amount column yields the "amount" entry of the summary map.
		amount.setSummary(1);
		ReportTaskParam taskParam = new ReportTaskParam();
		taskParam.setPluginClassName(ThreeRowsPlugin.class.getName());
		taskParam.setColumns(new ArrayList<>(Arrays.<AbstractReportColumn>asList(amount)));
		// The cache comes from the manager's single instance, so the tests read back what doQuery
		// wrote there.
		IReportCache cache = ReportCacheManager.getInstance().getCache();
		cache.setReportTaskParam(pageId, "list", taskParam);
		cache.setReportQueryParam(pageId, queryParam);
		return cache;
	}

	@Test
	public void queryCachesRowsWithSequenceColumnAndTotals() {
		IReportCache cache = prepare("page1", new ReportQueryParam());
		new ReportServiceImpl().doQuery("page1", "list");

		ReportTaskResult result = cache.getReportTaskResult("page1", "list");
		assertEquals(3, Algo.getCacheDataSet(result.getCacheId()).getRowCount());
		// A sequence column fseq is expected ahead of the plugin's own amount column.
		assertEquals("fseq", result.getReportColumnList().get(0).getFieldKey());
		// compareTo is used instead of equals because BigDecimal equals also compares scale.
		assertEquals(0, new BigDecimal(6).compareTo((BigDecimal) result.getSummaryValueMap().get("amount")));
		assertEquals(100, cache.getProgress("page1"));
	}

	@Test
	public void largeReportIsReadInBatches() {
		ReportQueryParam queryParam = new ReportQueryParam();
		queryParam.setSortInfo("batch");
		IReportCache cache = prepare("page2", queryParam);
		ReportServiceImpl service = new ReportServiceImpl();
		service.doQuery("page2", "list");

		ReportTaskResult result = cache.getReportTaskResult("page2", "list");
		assertTrue(result instanceof ReportByBatchTaskResult);
		ReportBatchQueryInfo info = (ReportBatchQueryInfo) cache.getReportQueryParam("page2").byBatchInfo();
		assertTrue(info.isLargeData());
		// The expected batch size, 10, differs from the five rows queryBatchBy returns.
		assertEquals(10, info.getCountPerBatch());
		// A batched result carries no totals, so its summary map is empty.
		assertTrue(result.getSummaryValueMap().isEmpty());

		assertNotNull(service.doQueryByBatch("page2", "list", 1));
		// Reading batch 1 records it as the current batch index in the cached query parameter.
		assertEquals(1, ((ReportBatchQueryInfo) cache.getReportQueryParam("page2").byBatchInfo()).getCurrentBatchIndex());
	}

	@Test
	public void aFailedLargeReportEndsItsProgressWithTheError() {
		ReportQueryParam queryParam = new ReportQueryParam();
		queryParam.setSortInfo("batch");
		IReportCache cache = prepare("page4", queryParam);
		// The plugin is swapped on the task parameter already stored in the cache.
		cache.getReportTaskParam("page4", "list").setPluginClassName(FailingPlugin.class.getName());
		try {
			new ReportServiceImpl().doQuery("page4", "list");
			// assertFalse with true always fails, so reaching it means doQuery did not throw.
			assertFalse("the plugin's failure must reach the caller", true);
		} catch (KDBizException expected) {
			// Even on failure, progress ends at 100 and an error message is kept for the page.
			assertEquals(100, cache.getProgress("page4"));
			assertNotNull(cache.getExcptionMsg("page4"));
		}
	}

	@Test
	public void treeReportListRejectsBatches() {
		ReportQueryParam queryParam = new ReportQueryParam();
		queryParam.setSortInfo("batch");
		queryParam.setTreeReportList(true);
		prepare("page3", queryParam);
		try {
			new ReportServiceImpl().doQuery("page3", "list");
			assertFalse("a tree report list must not be read in batches", true);
		} catch (RuntimeException expected) {
			// When batches are refused, no task result is stored for the page.
			assertNull(ReportCacheManager.getInstance().getCache().getReportTaskResult("page3", "list"));
		}
	}

	@Test
	public void theShippedReportsSearchIsQueriedByTheService() {
		// Two target rows with ids 3631 and 3632 are merged by fid, so reruns do not duplicate
		// them.
		DB.execute(DBRoute.basedata, "MERGE INTO t_opf_target (fid, fbillno, fcontent) KEY (fid) VALUES (?, ?, ?), (?, ?, ?)",
				new Object[] { 3631, "OPR-1", "b", 3632, "OPR-2", "a" });
		ReportShowParameter parameter = new ReportShowParameter();
		parameter.setFormId("opf_report");
		IFormView report = FormFixture.show(parameter);

		String rows = search(report, "OPR-2");
		assertTrue(rows, rows.contains("OPR-2") && !rows.contains("OPR-1"));
		ReportTaskResult result = ReportCacheManager.getInstance().getCache().getReportTaskResult(report.getPageId(), "reportlistap");
		assertEquals("fseq", result.getReportColumnList().get(0).getFieldKey());
		// A search for a number with no row draws the grid with an empty row list, the "[]" after
		// the columns.
		assertTrue(search(report, "OPR-0").contains("}]\",[],"));
	}

	/** The rows that the grid is drawn with after a search for the bill number. */
	private static String search(IFormView report, String billNo) {
		// One filter row on billno with the searched value and compare type "67", each wrapped in
		// a list as the filter container sends it.
		Map<String, List<Object>> row = new HashMap<>();
		row.put("FieldName", Arrays.<Object>asList("billno"));
		row.put("Value", Arrays.<Object>asList(billNo));
		row.put("CompareType", Arrays.<Object>asList("67"));
		String actions = FormFixture.invoke(report, "filtercontainerap", "commonSearch", new ArrayList<>(), Arrays.asList(row), "");
		// Returns only the text from the last initGrid action onward, which is the grid drawn
		// after the search.
		return actions.substring(actions.lastIndexOf("initGrid"));
	}
}
