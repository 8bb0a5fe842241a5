/*
 * Builds the error file of an import by re-reading the imported sheet row by row. handleRow keeps
 * the non-empty rows. endDocument drops the instruction row, then writes the three header rows and
 * every row outside a saved bill's range to a new workbook. Each kept row's logged messages go in
 * a column after the widest row, and the file is uploaded as the logger's error file.
 */
package kd.bos.mvc.export;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.xml.sax.SAXException;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.fileservice.FileItem;
import kd.bos.fileservice.FileService;
import kd.bos.impt.SheetHandler;

/**
 * 引入失败数据文件：重读引入的文件，把表头和没有保存成功的单据行写入新文件，每行后附该单据的错误信息，上传后记入引入日志
 * <p>
 * Rows are counted as the import counted them: empty rows are skipped and the instruction row
 * (the second) is left out, so the saved ranges and the logged row numbers of the logger match.
 */
class ImportFailedSheetHandler extends SheetHandler {

	/**
	 * These are the entity row, field name row and title row that remain once the instruction row
	 * is removed.
	 */
	private static final int HEADER_ROWS = 3;

	private final String appId;
	private final String billFormId;
	private final String billFormName;
	private final ImportLogger logger;
	private final FileService service;
	private final List<Map<Integer, String>> rows = new ArrayList<>();

	ImportFailedSheetHandler(String appId, String billFormId, String billFormName, ImportLogger logger,
			FileService service) {
		this.appId = appId;
		this.billFormId = billFormId;
		this.billFormName = billFormName;
		this.logger = logger;
		this.service = service;
	}

	@Override
	public void handleRow(ParsedRow row) {
		if (!row.isEmpty()) {
			rows.add(row.getData());
		}
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
		if (rows.size() > 1) {
			rows.remove(1);
		}
		try (XSSFWorkbook workbook = new XSSFWorkbook(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
			XSSFSheet sheet = workbook.createSheet(billFormName == null ? billFormId : billFormName);
			int sheetRow = 0;
			int messageColumn = 0;
			// The message column lies to the right of the widest row; for example, cells in
			// columns 0 to 5 put it in column 6.
			for (Map<Integer, String> row : rows) {
				for (Integer col : row.keySet()) {
					messageColumn = Math.max(messageColumn, col + 1);
				}
			}
			for (int i = 0; i < rows.size(); i++) {
				// Header rows are always written; data rows are dropped when a saved bill's range
				// covers them.
				if (i >= HEADER_ROWS && isSaved(i)) {
					continue;
				}
				XSSFRow excelRow = sheet.createRow(sheetRow++);
				for (Map.Entry<Integer, String> cell : rows.get(i).entrySet()) {
					excelRow.createCell(cell.getKey()).setCellValue(cell.getValue());
				}
				// Of the header rows, only the title row gets the message column's caption. A data
				// row at index i takes the messages logged under row number i + 1, so index 3
				// reads row 4.
				String message = i < HEADER_ROWS
						? (i == HEADER_ROWS - 1 ? ResManager.loadKDString("错误信息", "ImportFailedSheetHandler_0", "bos-form-mvc", new Object[0]) : null)
						: messages(i + 1);
				if (message != null) {
					excelRow.createCell(messageColumn).setCellValue(message);
				}
			}
			workbook.write(out);
			// Putting the tenant, form and a random UUID in the path keeps each error file apart
			// from the others.
			String path = String.format("/%s/%s/import/%s/%s_failed.xlsx", appId, RequestContext.get().getTenantId(),
					billFormId, UUID.randomUUID());
			FileItem item = new FileItem(billFormId + "_failed.xlsx", path, new ByteArrayInputStream(out.toByteArray()));
			logger.setErrFile(service.upload(item));
		} catch (IOException e) {
			// endDocument may only throw SAXException, so I/O failures are wrapped in it.
			throw new SAXException(e);
		}
	}

	/** Whether the row lies in the range of a bill that was saved. */
	private boolean isSaved(int row) {
		for (int[] range : logger.getDelRows()) {
			// Ranges are half-open: [3, 5) covers indexes 3 and 4 but not 5.
			if (row >= range[0] && row < range[1]) {
				return true;
			}
		}
		return false;
	}

	/** The messages logged on the row (1 based), one a line. */
	private String messages(int rowNumber) {
		List<ImportLogger.ImportLog> logs = logger.getLogs().get(rowNumber);
		if (logs == null || logs.isEmpty()) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (ImportLogger.ImportLog log : logs) {
			// Messages on the same row are joined with CRLF, so each one shows on its own line
			// inside the cell.
			if (sb.length() > 0) {
				sb.append("\r\n");
			}
			sb.append(log.getMsg());
		}
		return sb.toString();
	}
}
