/*
 * Checks the entity table dictionary in three ways: the designer's spreadsheet export, the table
 * list built from a bill's metadata and split tables, and the dictionary rows written when an
 * entity is saved. The export test finds the file's URL in the action JSON and reads the workbook
 * from the temp file cache with Apache POI. The other tests call EntityTableDictUtil directly and
 * count rows in t_meta_tabledict and t_meta_tableref through the count helper, expecting exactly
 * one row per table after repeated saves.
 */
package kd.bos.newdevportal.entity.designer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Test;

import kd.bos.cache.CacheFactory;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.form.FormFixture;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.list.ListShowParameter;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.BillEntity;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.SplitTable;

public class DataExportUtilTest {

	@Test
	public void theDesignerExportsEachTableOfTheEntityAsANameRowAHeaderRowAndOneRowPerColumn() throws Exception {
		FormShowParameter parameter = new FormShowParameter();
		parameter.setFormId("bos_devp_entitydesign");
		parameter.setCustomParam("entityId", "bos_devp_tabledict");
		IFormView view = FormFixture.show(parameter);
		Map<String, Object> item = new HashMap<>();
		item.put("itemKey", "tabletap");
		item.put("operationKey", "export");

		// The click returns the page's actions as JSON, and the download link is the first quoted
		// string that starts with http.
		String actions = FormFixture.invoke(view, "tabap", "itemClick", item);

		Matcher url = Pattern.compile("\"(http[^\"]*)\"").matcher(actions);
		assertTrue(actions, url.find());
		// The URL is also the key into the temp file cache, so the workbook is read from the cache
		// and not fetched over HTTP.
		try (InputStream in = CacheFactory.getCommonCacheFactory().getTempFileCache().getInputStream(url.group(1));
				XSSFWorkbook workbook = new XSSFWorkbook(in)) {
			XSSFSheet sheet = workbook.getSheetAt(0);
			// A table block is a row whose first cell is the table name, then the header row, then
			// one row per column; for example, row 2 is the key column FID, VARCHAR of length 50,
			// with the required flag true.
			assertEquals("t_meta_tabledict", text(sheet.getRow(0)).get(0));
			assertEquals(Arrays.asList("实体字段名称", "字段编码", "字段类型", "必填", "字段长度", "是否主键"), text(sheet.getRow(1)));
			assertEquals(Arrays.asList("主键", "FID", "VARCHAR", "true", "50", "false"), text(sheet.getRow(2)));
			assertEquals(Arrays.asList("数据表", "ftablename", "NVARCHAR", "false", "50", "false"), text(sheet.getRow(3)));
			// Rows 6 and 7 must not exist, and the next table, t_meta_tableref, starts at row 8.
			assertNull(sheet.getRow(6));
			assertNull(sheet.getRow(7));
			assertEquals("t_meta_tableref", text(sheet.getRow(8)).get(0));
		}
	}

	@Test
	public void aBillIsDescribedByItsTableAndEachSplitTableWithTheKeyOnlyOnTheBaseTable() {
		EntityMetadata meta = (EntityMetadata) MetadataDao.readRuntimeMeta("bos_devp_tabledict", MetaCategory.Entity);
		BillEntity bill = (BillEntity) meta.getRootEntity();
		// One split table gets the suffix "A" and the other none, yet only t_meta_tabledict_A is
		// expected, so a split table with no suffix adds no table.
		SplitTable split = new SplitTable();
		split.setSuffix("A");
		bill.getSplitTables().add(split);
		bill.getSplitTables().add(new SplitTable());

		List<EntityTableDictUtil.EntityTableData> tables = EntityTableDictUtil.getTableInfo(meta, bill, false);

		assertEquals(Arrays.asList("t_meta_tabledict", "t_meta_tabledict_A"), tables.stream().map(t -> t.tableName).collect(Collectors.toList()));
		// The key column keeps the property key "id" only on the base table; on the split table
		// the same FID column has an empty key.
		assertEquals("id", tables.get(0).cols.get(0).key);
		assertEquals("", tables.get(1).cols.get(0).key);
		assertEquals("FID", tables.get(1).cols.get(0).fieldName);
	}

	@Test
	public void savingABillTwiceKeepsOneDictionaryRowAndOneReferenceForEachOfItsTablesWhichTheDictionaryListsUnderItsCloudAndApp() {
		EntityMetadata meta = (EntityMetadata) MetadataDao.readRuntimeMeta("bos_devp_tabledict", MetaCategory.Entity);

		// Runs twice on the same entity and once on demo_bill1, so the counts below show that the
		// second save adds no dictionary row or reference, and the tree list holds the tables of
		// both bills.
		EntityTableDictUtil.updateEntityTableDict(meta);
		EntityTableDictUtil.updateEntityTableDict(meta);
		EntityTableDictUtil.updateEntityTableDict((EntityMetadata) MetadataDao.readRuntimeMeta("demo_bill1", MetaCategory.Entity));

		assertEquals(Integer.valueOf(1), count("select count(1) from t_meta_tabledict where ftablename = ?", "t_meta_tabledict"));
		assertEquals(Integer.valueOf(1), count("select count(1) from t_meta_tableref r inner join t_meta_tabledict d on r.fid = d.fid"
				+ " where d.ftablename = ? and r.fmainentityid = ?", "t_meta_tabledict", "bos_devp_tabledict"));

		ListShowParameter list = new ListShowParameter();
		list.setFormId("bos_treelist");
		list.setBillFormId("bos_devp_tabledict");
		IFormView view = FormFixture.show(list);
		String rows = SerializationUtils.toJsonString(view.getActionResult());
		assertTrue(rows, rows.contains("\"t_meta_tabledict\",") && rows.contains("\"t_demo_bill1\","));
		// the sample cloud's node lists the sample bill's tables, the portal app's node the portal's
		rows = FormFixture.invoke(view, "treeview", "treeNodeClick", "", "samplecloud");
		assertTrue(rows, rows.contains("\"t_demo_bill1\",") && !rows.contains("\"t_meta_tabledict\","));
		rows = FormFixture.invoke(view, "treeview", "treeNodeClick", "", "83bfebc8000017ac");
		assertTrue(rows, rows.contains("\"t_meta_tabledict\",") && !rows.contains("\"t_demo_bill1\","));
	}

	@Test
	public void aTableNewToTheDictionaryIsAddedBesideTheTablesItAlreadyHolds() {
		EntityMetadata meta = (EntityMetadata) MetadataDao.readRuntimeMeta("bos_devp_tabledict", MetaCategory.Entity);
		EntityTableDictUtil.updateEntityTableDict(meta);
		// the bill's t_meta_tableref is new to the dictionary, its t_meta_tabledict is there already
		DB.execute(DBRoute.meta, "delete from t_meta_tabledict where ftablename = ?", new Object[] { "t_meta_tableref" });

		EntityTableDictUtil.updateEntityTableDict(meta);

		assertEquals(Integer.valueOf(1), count("select count(1) from t_meta_tabledict where ftablename = ?", "t_meta_tabledict"));
		assertEquals(Integer.valueOf(1), count("select count(1) from t_meta_tabledict where ftablename = ?", "t_meta_tableref"));
	}

	/**
	 * Returns the first column of the first row, or null when the query yields no row.
	 */
	private static Integer count(String sql, Object... params) {
		return DB.query(DBRoute.meta, sql, params, rs -> rs.next() ? rs.getInt(1) : null);
	}

	private static List<String> text(Row row) {
		List<String> cells = new java.util.ArrayList<>();
		// getStringCellValue throws on numeric cells in POI, so every value other than the boolean
		// flags, "50" included, must be stored as text; forEach visits only the cells that exist
		// in the row.
		row.forEach(cell -> cells.add(cell.getCellType() == org.apache.poi.ss.usermodel.CellType.BOOLEAN
				? String.valueOf(cell.getBooleanCellValue()) : cell.getStringCellValue()));
		return cells;
	}
}
