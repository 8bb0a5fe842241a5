package kd.bos.newdevportal.entity.designer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Test;

import kd.bos.cache.CacheFactory;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.form.IFormView;
import kd.bos.metadata.entity.BillEntity;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.SplitTable;

public class DataExportUtilTest {

	@Test
	public void exportsEachTableAsANameRowAHeaderRowAndOneRowPerColumn() throws Exception {
		EntityTableDictUtil.EntityTableData bill = new EntityTableDictUtil.EntityTableData("T_DEMO_BILL", "1");
		bill.cols.add(new EntityTableDictUtil.ColumnDesc("id", "FID", "主键", "BIGINT", true, "", true));
		bill.cols.add(new EntityTableDictUtil.ColumnDesc("billno", "FBILLNO", "单据编号", "NVARCHAR", false, "50", false));
		EntityTableDictUtil.EntityTableData entry = new EntityTableDictUtil.EntityTableData("T_DEMO_ENTRY", "1");
		entry.cols.add(new EntityTableDictUtil.ColumnDesc("seq", "FSEQ", "序号", "INTEGER", true, "", false));
		String[] opened = new String[1];
		IFormView view = (IFormView) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { IFormView.class },
				(proxy, method, args) -> {
					if ("openUrl".equals(method.getName())) {
						opened[0] = (String) args[0];
					}
					return null;
				});

		DataExportUtil.exportExcelByTable(view, Arrays.asList(bill, entry), "dict");

		try (InputStream in = CacheFactory.getCommonCacheFactory().getTempFileCache().getInputStream(opened[0]);
				XSSFWorkbook workbook = new XSSFWorkbook(in)) {
			XSSFSheet sheet = workbook.getSheetAt(0);
			assertEquals("T_DEMO_BILL", text(sheet.getRow(0)).get(0));
			assertEquals(Arrays.asList("实体字段名称", "字段编码", "字段类型", "必填", "字段长度", "是否主键"), text(sheet.getRow(1)));
			assertEquals(Arrays.asList("主键", "FID", "BIGINT", "true", "", "true"), text(sheet.getRow(2)));
			assertEquals(Arrays.asList("单据编号", "FBILLNO", "NVARCHAR", "false", "50", "false"), text(sheet.getRow(3)));
			assertNull(sheet.getRow(4));
			assertNull(sheet.getRow(5));
			assertEquals("T_DEMO_ENTRY", text(sheet.getRow(6)).get(0));
			assertEquals(Arrays.asList("序号", "FSEQ", "INTEGER", "true", "", "false"), text(sheet.getRow(8)));
		}
	}

	@Test
	public void aBillIsDescribedByItsTableAndEachSplitTableWithTheKeyOnlyOnTheBaseTable() {
		EntityMetadata meta = demoBill("bill1", "T_DEMO");
		BillEntity bill = (BillEntity) meta.getItems().get(0);
		SplitTable split = new SplitTable();
		split.setSuffix("A");
		bill.getSplitTables().add(split);
		bill.getSplitTables().add(new SplitTable());

		List<EntityTableDictUtil.EntityTableData> tables = EntityTableDictUtil.getTableInfo(meta, bill, false);

		assertEquals(Arrays.asList("T_DEMO", "T_DEMO_A"), tables.stream().map(t -> t.tableName).collect(Collectors.toList()));
		assertEquals("id", tables.get(0).cols.get(0).key);
		assertEquals("", tables.get(1).cols.get(0).key);
		assertEquals("FID", tables.get(1).cols.get(0).fieldName);
	}

	@Test
	public void savingABillTwiceKeepsOneDictionaryRowAndOneReferenceForEachOfItsTables() {
		EntityMetadata meta = demoBill("sync1", "T_SYNC_DEMO");

		EntityTableDictUtil.updateEntityTableDict(meta);
		EntityTableDictUtil.updateEntityTableDict(meta);

		assertEquals(Integer.valueOf(1), count("select count(1) from t_meta_tabledict where ftablename = ?", "T_SYNC_DEMO"));
		assertEquals(Integer.valueOf(1), count("select count(1) from t_meta_tableref r inner join t_meta_tabledict d on r.fid = d.fid"
				+ " where d.ftablename = ? and r.fmainentityid = 'sync1'", "T_SYNC_DEMO"));
	}

	private static EntityMetadata demoBill(String id, String tableName) {
		BillEntity bill = new BillEntity();
		bill.setId(id);
		bill.setKey("demo_bill");
		bill.setName(new LocaleString("示例单据"));
		bill.setTableName(tableName);
		bill.setPkFieldName("FID");
		EntityMetadata meta = new EntityMetadata();
		meta.getItems().add(bill);
		meta.setId(id);
		return meta;
	}

	private static Integer count(String sql, String tableName) {
		return DB.query(DBRoute.meta, sql, new Object[] { tableName }, rs -> rs.next() ? rs.getInt(1) : null);
	}

	private static List<String> text(Row row) {
		List<String> cells = new java.util.ArrayList<>();
		row.forEach(cell -> cells.add(cell.getCellType() == org.apache.poi.ss.usermodel.CellType.BOOLEAN
				? String.valueOf(cell.getBooleanCellValue()) : cell.getStringCellValue()));
		return cells;
	}
}
