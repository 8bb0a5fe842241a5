/*
 * Tests the export writer against a streaming POI workbook held in memory. Formats parsed from
 * JSON give each group's fields and start column; writeHeader lays out the title rows, drop-down
 * validations and a hidden items sheet; writeData then fills bill rows below them from a bill's
 * JSON. writeLine writes list titles and rows without a format, and ExportSheetStyle builds the
 * decimal cell formats. Every test writes its header before any data row, and data starts at row
 * 4, under header rows 0 to 3.
 */
package kd.bos.web.actions.export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.streaming.SXSSFSheet;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;
import org.junit.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class ExportWriterTest {

	/** A bill head with a text, a must-input combo and a base data field, and one entry with a decimal. */
	private static final String FORMAT = "[{\"name\":\"bill\",\"displayName\":\"单据\",\"col\":0,"
			+ "\"fields\":[\"billno\",\"status\",\"org\"],"
			+ "\"properties\":{\"billno\":{\"DisplayName\":\"单据编号\",\"InputType\":\"varchar\"},"
			+ "\"status\":{\"DisplayName\":\"状态\",\"MustInput\":true,\"InputType\":[\"暂存 # A\",\"审核 # C\"]},"
			+ "\"org\":{\"DisplayName\":\"组织\",\"InputType\":\"basedata\",\"DataKey\":[\"number\",\"name\"]}},"
			+ "\"flexColumn\":{\"org\":[\"org.number\",\"org.name\"]},"
			+ "\"flexColumnDisplay\":{\"org\":[\"组织.编码\",\"组织.名称\"]},\"flexColumnDesc\":{\"org\":[\"编码\"]},"
			+ "\"next\":[{\"name\":\"entry\",\"displayName\":\"分录\",\"col\":5,\"fields\":[\"qty\"],"
			+ "\"properties\":{\"qty\":{\"DisplayName\":\"数量\",\"InputType\":\"decimal\",\"DecimalFormat\":{\"precision\":2}}}}]}]";

	@Test
	public void writesTemplateHeaderAndBillRows() {
		List<ExportWriterFormat> formats = JSON.parseArray(FORMAT, ExportWriterFormat.class);
		// listFields walks the head's fields first and then each "next" entry group, so the
		// entry's qty comes last; org counts once here though it fills two columns.
		assertEquals("billno,status,org,qty", String.join(",", formats.get(0).listFields(new java.util.ArrayList<>())));
		// The streaming workbook keeps a window of 100 rows in memory, and every row read back
		// here lies inside it.
		try (SXSSFWorkbook wb = new SXSSFWorkbook(100)) {
			SXSSFSheet sheet = wb.createSheet("sheet1");
			ExportSheetStyle styles = new ExportSheetStyle(wb);
			// Row 0 holds each group's "displayName # name" at its col, row 2 the field keys and
			// row 3 the display names. The org field spreads over its two flexColumn keys, so
			// org.number is at col 2 and org.name at col 3, and the entry starts at its own col 5.
			ExportWriter.writeHeader(wb, sheet, styles, formats);

			assertEquals("单据 # bill", text(sheet, 0, 0));
			assertEquals("分录 # entry", text(sheet, 0, 5));
			assertEquals("billno", text(sheet, 2, 0));
			assertEquals("org.name", text(sheet, 2, 3));
			assertEquals("*状态", text(sheet, 3, 1));
			assertEquals("组织.名称", text(sheet, 3, 3));
			assertEquals("qty", text(sheet, 2, 5));
			// Only the combo field "status" gets a drop-down list; its items go to the hidden
			// sheet rather than into the visible one.
			assertEquals(1, sheet.getDataValidations().size());
			assertTrue(wb.isSheetHidden(wb.getSheetIndex("dropdown_items_sheet")));

			JSONObject bill = JSON.parseObject("{\"billno\":\"B001\",\"status\":\"C\","
					+ "\"org\":{\"number\":\"100\",\"name\":\"总部\"},"
					+ "\"entry\":[{\"qty\":{\"result\":1.5,\"precision\":2}},{\"qty\":\"12345678901234567.5\"}]}");
			// Data starts at row 4, right under the header. The result is the number of rows used,
			// here one for each of the two entry rows.
			int rows = ExportWriter.writeData(wb, sheet, styles, bill, 4, formats.get(0), false, null, true);

			assertEquals(2, rows);
			assertEquals("B001", text(sheet, 4, 0));
			// The stored value "C" is written as the caption of its "caption # value" item.
			assertEquals("审核", text(sheet, 4, 1));
			assertEquals("100", text(sheet, 4, 2));
			assertEquals("总部", text(sheet, 4, 3));
			// An entry value given as an object with "result" and "precision" is written as a
			// number cell.
			assertEquals(1.5, sheet.getRow(4).getCell(5).getNumericCellValue(), 0);
			// More than 15 digits go out as text, and the parent row is repeated for the second entry row.
			assertEquals("12345678901234567.5", text(sheet, 5, 5));
			assertEquals("B001", text(sheet, 5, 0));
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
	}

	@Test
	public void writesAnEmptyTimeAsAnEmptyCell() throws java.io.IOException {
		List<ExportWriterFormat> formats = JSON.parseArray("[{\"name\":\"bill\",\"displayName\":\"单据\",\"col\":0,"
				+ "\"fields\":[\"billno\",\"starttime\"],\"properties\":{\"billno\":{\"DisplayName\":\"单据编号\"},"
				+ "\"starttime\":{\"DisplayName\":\"开始时间\",\"InputType\":\"time\"}}}]", ExportWriterFormat.class);
		try (SXSSFWorkbook wb = new SXSSFWorkbook(100)) {
			SXSSFSheet sheet = wb.createSheet("sheet1");
			ExportSheetStyle styles = new ExportSheetStyle(wb);
			ExportWriter.writeHeader(wb, sheet, styles, formats);
			ExportWriter.writeData(wb, sheet, styles, JSON.parseObject("{\"billno\":\"B001\",\"starttime\":3725}"), 4,
					formats.get(0), false, null, true);
			ExportWriter.writeData(wb, sheet, styles, JSON.parseObject("{\"billno\":\"B002\"}"), 5, formats.get(0), false,
					null, true);

			// A time value counts seconds: 3725 = 1*3600 + 2*60 + 5, so it reads 01:02:05.
			assertEquals("01:02:05", text(sheet, 4, 1));
			assertEquals("B002", text(sheet, 5, 0));
			// A bill without the time field still gets a cell there, holding an empty string; text
			// would give null if the cell were absent.
			assertEquals("", text(sheet, 5, 1));
		}
	}

	@Test
	public void writesListTitlesAndRows() throws java.io.IOException {
		try (SXSSFWorkbook wb = new SXSSFWorkbook(100)) {
			SXSSFSheet sheet = wb.createSheet("sheet1");
			ExportSheetStyle styles = new ExportSheetStyle(wb);
			JSONArray titles = JSON.parseArray("[{\"value\":\"{\\\"key\\\":\\\"编号\\\"}\"},"
					+ "{\"value\":\"金额\",\"extend\":[2,80,\"right\"]},{\"value\":\"日期\",\"extend\":[3,80,\"left\"]}]");
			ExportWriter.writeLine(wb, sheet, styles, titles, 0);
			// Every value in the row is text, yet the writer turns "3.25" into a number cell and
			// the date text into a date cell, column by column.
			ExportWriter.writeLine(wb, sheet, styles, titles, JSON.parseArray("[\"A1\",\"3.25\",\"2020-01-02 3:04:05\"]"), 1);

			assertEquals("编号", text(sheet, 0, 0));
			assertEquals("金额", text(sheet, 0, 1));
			assertEquals("A1", text(sheet, 1, 0));
			assertEquals(3.25, sheet.getRow(1).getCell(1).getNumericCellValue(), 0);
			// Date.getYear counts from 1900, so the year 2020 reads as 120.
			assertEquals(2020 - 1900, sheet.getRow(1).getCell(2).getDateCellValue().getYear());
		}
	}

	@Test
	public void decimalFormatsFollowPrecisionGroupingAndSign() throws java.io.IOException {
		try (SXSSFWorkbook wb = new SXSSFWorkbook(100)) {
			ExportSheetStyle styles = new ExportSheetStyle(wb);
			// With no settings the format is General; a sign alone is prefixed in quotes to
			// General; a precision adds grouping and that many decimals unless groupingUsed is
			// false.
			assertEquals("General", styles.getDecimalStyle(wb, null).getDataFormatString());
			assertEquals("\"$\"General", styles.getDecimalStyle(wb, JSON.parseObject("{\"sign\":\"$\"}")).getDataFormatString());
			assertEquals("\"$\"#,##0.00", styles.getDecimalStyle(wb, JSON.parseObject("{\"precision\":2,\"sign\":\"$\"}")).getDataFormatString());
			assertEquals("0", styles.getDecimalStyle(wb, JSON.parseObject("{\"precision\":0,\"groupingUsed\":false}")).getDataFormatString());
		}
	}

	/**
	 * Gives null for a missing row or cell, so an absent cell can be told apart from an empty one.
	 */
	private static String text(Sheet sheet, int row, int col) {
		Row r = sheet.getRow(row);
		return r == null || r.getCell(col) == null ? null : r.getCell(col).getStringCellValue();
	}
}
