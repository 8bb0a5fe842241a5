/*
 * Builds a small two-sheet xlsx in memory and reads it with ExcelReader into a handler that keeps
 * each parsed row, checking how each kind of cell turns into text. By default reading stops after
 * the first sheet, although both sheet names are still reported. With interruption off the second
 * sheet is read too, and an option makes the text NULL come back as null.
 */
package kd.bos.impt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Test;

public class ExcelReaderTest {

	/**
	 * Sheet items gets a header row with cells 0 and 2 only, a data row of text, number, boolean,
	 * date and kg-formatted cells, and a lone row 4; rows 2 and 3 are never created, so the sheet
	 * yields three rows.
	 */
	private static byte[] workbook() throws Exception {
		try (XSSFWorkbook wb = new XSSFWorkbook(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
			Sheet items = wb.createSheet("items");
			Row head = items.createRow(0);
			head.createCell(0).setCellValue("number");
			head.createCell(2).setCellValue("ok");
			Row data = items.createRow(1);
			data.createCell(0).setCellValue("  A01 ");
			data.createCell(1).setCellValue(1200.0);
			data.createCell(2).setCellValue(true);
			CellStyle dateStyle = wb.createCellStyle();
			// Format 14 is one of Excel's built-in date formats, so the cell is read as a date and
			// not as its serial number.
			dateStyle.setDataFormat((short) 14);
			data.createCell(3).setCellValue(new java.text.SimpleDateFormat("yyyy-MM-dd").parse("2024-03-05"));
			data.getCell(3).setCellStyle(dateStyle);
			CellStyle kg = wb.createCellStyle();
			// A custom number format with a kg suffix, which the reader leaves out, giving the
			// bare 2.5.
			kg.setDataFormat(wb.createDataFormat().getFormat("0.0\"kg\""));
			data.createCell(4).setCellValue(2.5);
			data.getCell(4).setCellStyle(kg);
			items.createRow(4).createCell(0).setCellValue("NULL");
			wb.createSheet("more").createRow(0).createCell(0).setCellValue("x");
			wb.write(out);
			return out.toByteArray();
		}
	}

	private static class Collector extends SheetHandler {
		/**
		 * Rows are kept in the order handleRow receives them, so index 1 is the data row and index
		 * 2 is row 4.
		 */
		final List<ParsedRow> rows = new ArrayList<>();

		@Override
		public void handleRow(ParsedRow rowHolder) {
			rows.add(rowHolder);
		}
	}

	@Test
	public void readsTheCellsOfTheFirstSheetAsTextAndStopsThere() throws Exception {
		Collector handler = new Collector();
		new ExcelReader().read(new ByteArrayInputStream(workbook()), handler);

		assertEquals(new HashSet<>(Arrays.asList("items", "more")), handler.getSheetNames());
		assertEquals(3, handler.rows.size());
		SheetHandler.ParsedRow data = handler.rows.get(1);
		assertEquals("items", data.getSheetName());
		assertEquals(1, data.getRowNum());
		// Text cells are trimmed, and the number 1200.0 comes back as 1200 without its fraction.
		assertEquals("A01", data.get(0));
		assertEquals("1200", data.get(1));
		assertEquals("TRUE", data.get(2));
		assertEquals("2024-03-05 00:00:00", data.get(3));
		assertEquals("2.5", data.get(4));
		// Column 1 of the header row was never created, so the row's map has no key 1 at all
		// rather than an empty value.
		assertFalse(handler.rows.get(0).getData().containsKey(1));
		SheetHandler.ParsedRow last = handler.rows.get(2);
		assertEquals(4, last.getRowNum());
		assertEquals("NULL", last.get(0));
	}

	@Test
	public void goesOnToTheNextSheetsWhenNotInterruptedAndMayTakeNullText() throws Exception {
		Collector handler = new Collector() {
			@Override
			protected java.util.Map<String, Object> getOption() {
				return java.util.Collections.singletonMap("SetNULL", Boolean.TRUE);
			}
		};
		// With interruption off, the reader goes on past the first sheet and adds the single row
		// of more as the fourth.
		handler.setInterrupt(false);
		new ExcelReader().read(new ByteArrayInputStream(workbook()), handler);

		assertEquals(4, handler.rows.size());
		assertEquals("more", handler.rows.get(3).getSheetName());
		assertEquals("x", handler.rows.get(3).get(0));
		// With the SetNULL option the NULL text keeps its column key but is read as null.
		assertTrue(handler.rows.get(2).getData().containsKey(0));
		assertEquals(null, handler.rows.get(2).get(0));
	}
}
