/*
 * Reads the first sheet of a workbook, fetched by path from the attachment file service, into a
 * JSON array of rows, each row being a JSON array of cell values. read walks every row index up to
 * the last row number and passes each cell to getCellValue, which turns the cell into a string,
 * number, boolean, formatted date text or formula text by its type. Any failure while fetching,
 * parsing or walking the sheet is rethrown as a business exception carrying a localized message.
 */
package kd.bos.mvc.export;

import com.alibaba.fastjson.JSONArray;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.fileservice.FileService;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.servicehelper.util.ExcelHelper;

import org.apache.poi.hssf.usermodel.HSSFDateUtil;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

public class POIUserModel implements KDExcelReader {

	@Override
	public JSONArray read(String filePath) {
		JSONArray jsonSheet = new JSONArray();
		FileService service = FileServiceFactory.getAttachmentFileService(); 
		try (InputStream in = service.getInputStream(filePath)) {
			try (Workbook book = WorkbookFactory.create(in)) {
				Sheet sheet = book.getSheetAt(0);
				int lastRow = sheet.getPhysicalNumberOfRows();
				// Only rows that really exist are counted, so a sheet holding a single row, such
				// as just a header, gives an empty result.
				if (lastRow < 2)
					return jsonSheet;
				for (int i = 0; i <= sheet.getLastRowNum(); i++) {
					Row row = sheet.getRow(i);
					// Missing rows are skipped, so rows after a gap are still returned.
					if (null == row) {
						continue;
					}
					JSONArray jsonRow = new JSONArray();
					// The bound is inclusive of the last cell number, so each row gets one
					// extra trailing entry; sparse rows keep all later columns.
					for (int j = 0; j <= row.getLastCellNum(); j++) {
						Object cellValue = getCellValue(row, j);
						jsonRow.add(cellValue);
					}
					jsonSheet.add(jsonRow);
				}
			}
		} catch (Exception e) {
			// Stream, parse and loop errors all end up here as the same exception, with the
			// original kept as its cause.
			throw new KDBizException(e,BosErrorCode.bOS,ResManager.loadKDString("数据模板格式错误，引入失败！", "POIUserModel_0", "bos-form-mvc", new Object[0]));
		}

		return jsonSheet;

	}
	
	/**
	 * An absent cell gives null, while blank and error cells give an empty string, so a caller can
	 * tell the two cases apart.
	 */
	private Object getCellValue(Row row, int column) {
		Cell cell = row.getCell(column);
		if(cell == null) {
			return null;
		}
		SimpleDateFormat sFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Object cellValue = null;
		if (ExcelHelper.cellEqual(cell.getCellType(), CellType.STRING)) {
			cellValue = cell.getStringCellValue();
		} else if (ExcelHelper.cellEqual(cell.getCellType(), CellType.NUMERIC)) {
			cellValue = cell.getNumericCellValue();
			// The numeric value stays a Double unless the cell's format is a date format; then the
			// Excel serial number becomes a Date and is formatted with the pattern above.
			if (HSSFDateUtil.isCellDateFormatted(cell)) {
				Date dt = HSSFDateUtil.getJavaDate((double) cellValue);
				cellValue = sFormat.format(dt);
			} 
		} else if (ExcelHelper.cellEqual(cell.getCellType(), CellType.BLANK)) {
			cellValue = "";
		} else if (ExcelHelper.cellEqual(cell.getCellType(), CellType.BOOLEAN)) {
			cellValue = cell.getBooleanCellValue();
		} else if (ExcelHelper.cellEqual(cell.getCellType(), CellType.ERROR)) {
			cellValue = "";
		} else if (ExcelHelper.cellEqual(cell.getCellType(), CellType.FORMULA)) {
			// The formula text is returned, not its computed result.
			cellValue = cell.getCellFormula();
		}		
		return cellValue;
	}	

}
