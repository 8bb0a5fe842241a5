/*
 * Writes spreadsheet headers and record data into streaming POI workbooks. writeHeader lays out
 * four header rows: entity marker, comments, field names and titles. It adds column styles,
 * widths, tooltips and dropdown validation backed by a hidden sheet, and recurses into child
 * formats while returning the running column offset. writeData reads the entity and field-name
 * rows recorded in the shared ExportSheetStyle to map each column to a record field, converts each
 * value by its input type, writes child collections on the rows below the parent, and can repeat
 * parent cells on those rows. The writeLine overloads write flat lists: one title row, then data
 * rows whose numeric and date-time columns are chosen by a type code.
 */
package kd.bos.web.actions.export;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.util.ExcelHelper;

import org.apache.poi.common.usermodel.HyperlinkType;
import org.apache.poi.hssf.usermodel.HSSFDateUtil;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.Comment;
import org.apache.poi.ss.usermodel.DataValidation;
import org.apache.poi.ss.usermodel.DataValidationConstraint;
import org.apache.poi.ss.usermodel.DataValidationHelper;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.ss.util.CellRangeAddressList;
import org.apache.poi.xssf.streaming.SXSSFCell;
import org.apache.poi.xssf.streaming.SXSSFDrawing;
import org.apache.poi.xssf.streaming.SXSSFRow;
import org.apache.poi.xssf.streaming.SXSSFSheet;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;
import org.apache.poi.xssf.usermodel.XSSFClientAnchor;
import org.apache.poi.xssf.usermodel.XSSFDataValidation;
import org.apache.poi.xssf.usermodel.XSSFHyperlink;
import org.apache.poi.xssf.usermodel.XSSFRichTextString;

// 导出信息输出
public class ExportWriter {
	/**
	 * Key of the numeric value inside map-shaped decimal data; writeData and the last writeLine
	 * fall back to 0 when it is missing.
	 */
	private static final String RESULT = "result";
	/**
	 * Key of the per-column array in list titles: index 0 is a type code (2 numeric, 3 date-time),
	 * index 1 a width that is divided by 8, and index 2 the alignment.
	 */
	private static final String EXTEND = "extend";
	private static final String BOS_WEBACTIONS = "bos-webactions";
	private static Log log = LogFactory.getLog(ExportWriter.class);
	/**
	 * Column letters used by getColumnLabel; index 0 is A.
	 */
	private static final String[] sources = new String[] { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
			"M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };
	/**
	 * Property key for an explicit column width; only Integer values are used, and any other value
	 * means the width comes from the caption.
	 */
	private static final String COLWIDTH_KEY = "ColWidth";
	
	/**
	 * 写入excel表头
	 * 
	 * @deprecated
	 */
	@Deprecated
	public static void writeHeader(SXSSFWorkbook wb, SXSSFSheet sheet, ExportWriterFormat format) {
		// Builds a new style set for this workbook and delegates with a single format.
		writeHeader(wb, sheet, new ExportSheetStyle(wb), format);
	}
	
	@Deprecated
	public static void writeHeader(SXSSFWorkbook wb, SXSSFSheet sheet, ExportSheetStyle styles,
			ExportWriterFormat format) {
		writeHeader(wb, sheet, styles, Collections.singletonList(format));
	}
	
	public static void writeHeader(SXSSFWorkbook wb, SXSSFSheet sheet, ExportSheetStyle styles,
			List<ExportWriterFormat> formats) {
		// Dropdown labels for every list column go into this one sheet, each in the same column
		// index as its target column, so each validation formula points at a fixed range; the
		// sheet is hidden once all formats are written.
		SXSSFSheet dropdownSheet = wb.createSheet("dropdown_items_sheet");
		int offset = 0;
		for (ExportWriterFormat format : formats) {
			// The returned offset includes every column written so far, so the next format is
			// placed after the previous format and its nested children.
			offset = writeHeader(wb, sheet, dropdownSheet, styles, format, offset);
		}
		wb.setSheetHidden(wb.getSheetIndex("dropdown_items_sheet"), true);

	}

	/**
	 * 写入excel表头
	 * 
	 * @return 写入后的列偏移
	 */
	private static int writeHeader(SXSSFWorkbook wb, SXSSFSheet sheet, SXSSFSheet dropdownSheet, ExportSheetStyle styles,
			ExportWriterFormat format, int preOffset) {

		// Header layout shared with writeData: row 0 holds entity markers, row 1 comment text, row
		// 2 field names and row 3 visible titles; data starts at row 4.
		SXSSFRow entityRow = getRow(sheet, 0);
		SXSSFRow commentRow = getRow(sheet, 1);
		SXSSFRow nameRow = getRow(sheet, 2);
		SXSSFRow titleRow = getRow(sheet, 3);

		if (format.getHideFieldRow()) {
			entityRow.setHidden(true);
			commentRow.setHidden(true);
			nameRow.setHidden(true);
		}

		// Only the first format's rows are recorded; writeData later reads entity and field names
		// from these rows, so writeHeader must run before writeData with the same styles object.
		if (styles.getEntityRow() == null || styles.getNameRow() == null)
			styles.reference(entityRow, nameRow); // 记录实体行与字段名行

		// 写入实体行
		createCell(wb, entityRow, format.col + preOffset,
				(format.displayName != null && format.displayName.startsWith("*")) ? styles.getTextHighLightStyle()
						: styles.getTextStyle())
								.setCellValue(format.displayName + " # " + format.name);

		// The entity cell is written as "displayName # name" at the format's first column;
		// writeData takes the part after " # " as the key of child records, and getLastCellNum
		// treats any non-blank cell in that row as the start of the next entity block.
		int offset = preOffset;
		boolean mustInput;
		Object inputType;
		String caption = "";
		int designatedColWidth;
		for (int i = 0; i < format.fields.size(); i++) {
			String fieldName = format.fields.get(i);

			// 写入标题行
			Map<String, Object> property = format.properties.get(fieldName);
			mustInput = false;
			inputType = null;
			// Without a property, no per-type styling, comment or tooltip is written for the
			// field, only its name and title cells.
			if (null != property) {
				//列标题描述
				mustInput = Boolean.TRUE.equals(property.get("MustInput"));
				inputType = property.get("InputType");
				if ("id".equals(inputType)) {
					// id字段名中的.替换为_
					fieldName = fieldName.replace('.', '_');
					sheet.setDefaultColumnStyle(format.col + offset, styles.getTextStyle());
				} else if (inputType instanceof JSONArray) {
					// 下拉项，设置校验项，并添加下拉项数据在隐藏sheet中
					List<String> items = new ArrayList<>();

					((JSONArray) inputType).forEach(obj -> {
						// Each option has the form "label # value", and only the label before " #
						// " is offered in the list.
						String txt = obj.toString().split(" # ", -1)[0];
						items.add(txt);
					});

					// Multi-select combo columns get no list validation, since writeData puts
					// several comma-joined labels in one such cell.
					if (!items.isEmpty() && !"MulComboProp".equals(property.get("PropType"))) {
						int currCol = format.col + offset;
						for (int j = 0; j < items.size(); j++) {
							// Labels go down rows 0 to n-1 of the hidden sheet, in the same column
							// index as the target column.
							getRow(dropdownSheet, j).createCell(currCol).setCellValue(items.get(j));
						}

						// getColumnLabel is 1-based, so column index 27 is passed as 28 and gives
						// "AB".
						String currColLabel = getColumnLabel(currCol + 1);

						DataValidationHelper helper = sheet.getDataValidationHelper();
						// Rows 3 through 10000 (0-based) of this one column get the list.
						CellRangeAddressList addressList = new CellRangeAddressList(3, 10000, currCol, currCol);

						// Example: three labels in column AB give
						// dropdown_items_sheet!$AB$1:$AB$3.
						String strFormula = String.format("dropdown_items_sheet!$%s$%d:$%s$%d", currColLabel, 1,
								currColLabel, items.size());

						DataValidationConstraint constraint = helper.createFormulaListConstraint(strFormula);
						DataValidation dataValidation = helper.createValidation(constraint, addressList);

						// The two implementations get opposite suppress flags; only the XSSF
						// branch also turns on the error box for values outside the list.
						if (dataValidation instanceof XSSFDataValidation) {
							dataValidation.setSuppressDropDownArrow(true);
							dataValidation.setShowErrorBox(true);
						} else {
							dataValidation.setSuppressDropDownArrow(false);
						}

						sheet.addValidationData(dataValidation);

					}
				} else if ("date" .equals(inputType)) {
					sheet.setDefaultColumnStyle(format.col + offset, styles.getDateStyle());// 写入日期列格式
				} else if ("datetime" .equals(inputType)) {
					sheet.setDefaultColumnStyle(format.col + offset, styles.getDatetimeStyle()); // 写入日期时间列格式
				} else if ("decimal" .equals(inputType)) {
					sheet.setDefaultColumnStyle(format.col + offset,
							styles.getDecimalStyle(wb, (Map<String, Object>)property.get("DecimalFormat"))); // 写入数值列格式
				} else if ("basedata" .equals(inputType) || "flex" .equals(inputType) || "multilang" .equals(inputType)
						|| "largetext" .equals(inputType)) // 拆分列字段

				{
					// basedata, flex, multilang and largetext fields expand into several
					// sub-columns; their names, titles and tooltips come from the flexColumn maps
					// and are matched by position.
					List<String> splitCols = format.flexColumn.get(fieldName);
					List<String> splitColDisplayNames = format.flexColumnDisplay.get(fieldName);
					List<String> splitColDesc = format.flexColumnDesc.get(fieldName);
					// 遍历拆分列，写入字段名与标题
					if (splitCols != null) {
						for (int j = 0; j < splitCols.size(); j++) {
							String displayName = splitColDisplayNames.get(j);
							// 允许交换名称与描述时，第一列显示实体描述
							if (j == 0 && format.getExchangeNameAndMark()
									&& StringUtils.isNotBlank(property.get("EntityDescription"))) {
								property.put("splitColumnName", displayName);
								displayName = (String) property.get("EntityDescription");
							}
							// Only the first sub-column gets the leading "*" and the must-input
							// style.
							caption = (j == 0 && mustInput ? "*" : "") + displayName;
							// 设置样式
							sheet.setDefaultColumnStyle(format.col + offset, styles.getTextStyle());
							// 拆分列字段名写入字段名行
							createCell(wb, nameRow, format.col + offset, styles.getTextStyle())
									.setCellValue(splitCols.get(j));
							// 设置标题行显示名
							SXSSFCell cell = createCell(wb, titleRow, format.col + offset,
									j == 0 && mustInput ? styles.getTitleMustInputStyle() : styles.getTitleStyle());
							cell.setCellValue(caption);
							//填写列提示
							if (j < splitColDesc.size())
								bindCellTip(sheet, cell, format.col + offset, 3, splitColDesc.get(j));
							Object colWidth = property.get(COLWIDTH_KEY);
							designatedColWidth = colWidth instanceof Integer ? (int) colWidth : 0;
							//自动设置列宽
							sheet.setColumnWidth(format.col + offset, calcColumnWidth(caption, designatedColWidth));
							if (j == 0)//其他列，不需要写批注内容
								writeComment(wb, commentRow, format, styles, property, offset);
							offset++;
						}
					}
					// These columns were fully written in the inner loop, offset steps included,
					// so the shared name/title code below is skipped; with no flexColumn entry the
					// field gets no columns at all.
					continue;
				} else {
					sheet.setDefaultColumnStyle(format.col + offset, styles.getTextStyle()); // 设置默认文本列格式
				}

				// The title shows DisplayName, or the entity description when exchange is on and a
				// description exists.
				String displayName = (String) property.get("DisplayName");
				// 允许交换名称与描述 并且有实体描述才启用
				if (format.getExchangeNameAndMark() && StringUtils.isNotBlank(property.get("EntityDescription"))) {
					displayName = (String) property.get("EntityDescription");
				}
				caption = (mustInput ? "*" : "") + displayName;
				writeComment(wb, commentRow, format, styles, property, offset);
			}

			// The name row holds the field name ('_' form for id fields) that writeData reads back
			// to find the property.
			createCell(wb, nameRow, format.col + offset, styles.getTextStyle()).setCellValue(fieldName);
			SXSSFCell cell = createCell(wb, titleRow, format.col + offset,
					mustInput ? styles.getTitleMustInputStyle() : styles.getTitleStyle());
			cell.setCellValue(caption);

			// 第一列为批注列，批注内容已经含有字段名称，列宽中不需要计算文本
			if (format.col + offset != 0) {
				// A field without properties gets a width from its caption.
				Object colWidth = property == null ? null : property.get(COLWIDTH_KEY);
				designatedColWidth = colWidth instanceof Integer ? (int) colWidth : 0;
				sheet.setColumnWidth(format.col + offset, calcColumnWidth(caption, designatedColWidth));
			}

			// 列提示
			if (null != property && property.containsKey("InputDesc")) {
				// InputDesc becomes a hover tooltip on the title cell in row 3.
				String tip = (String) property.getOrDefault("InputDesc", "");
				bindCellTip(sheet, cell, format.col + offset, 3, tip);
			}

			offset++;
		}

		// 处理具有下一级的子表头单
		for (ExportWriterFormat wr : format.next) {
			// Child formats start from this format's preOffset and are placed by their own col;
			// their column count (returned offset minus preOffset) is added, so from preOffset 0 a
			// parent with 3 fields and a child with 2 returns 5.
			offset += writeHeader(wb, sheet, dropdownSheet, styles, wr, preOffset) - preOffset;
		}

		return offset;
	}

	/**
	 * Attaches the tip as a cell comment whose box spans from the cell's column to two columns
	 * right and three rows down; a blank tip adds nothing.
	 */
	private static void bindCellTip(SXSSFSheet sheet, SXSSFCell cell, int colSeq, int rowSeq, String tip) {
		if (StringUtils.isBlank(tip)) {
			return;
		}
		SXSSFDrawing p = sheet.createDrawingPatriarch();
		Comment comment = p.createCellComment(new XSSFClientAnchor(0, 0, 0, 0, (short) colSeq, rowSeq,
				(short) colSeq + 2, rowSeq + 3));
		comment.setString(new XSSFRichTextString(tip));
		// 把批注赋值给单元格
		cell.setCellComment(comment);
	}

	/**
	 * 写入批注行：第一列写入录入提示，其余列写入实体描述
	 */
	private static void writeComment(SXSSFWorkbook wb, SXSSFRow commentRow, ExportWriterFormat format,
			ExportSheetStyle styles, Map<String, Object> property, int offset) {
		// When names and descriptions are exchanged, the title row shows the description, so the
		// comment row shows the name instead: splitColumnName if a split column set it, otherwise
		// DisplayName.
		String entityDesc = (String) property.get("EntityDescription");
		if (format.getExchangeNameAndMark() && StringUtils.isNotBlank(entityDesc)) {
			entityDesc = (StringUtils.isNotBlank(property.get("splitColumnName"))
					? (String) property.get("splitColumnName")
					: (String) property.get("DisplayName"));
		}
		// Absolute column 0 carries the fill-in instructions for the whole sheet instead of one
		// field's description; other columns get the description only when it is non-blank.
		if (format.col + offset == 0) {
			StringBuilder tips = buildTips(format, commentRow, entityDesc, property);
			CellStyle textHighLightStyle = styles.getTextHighLightStyle();
			// These settings change the shared highlight style object, so they also apply to every
			// other cell that uses it, such as entity cells whose display name starts with "*".
			textHighLightStyle.setVerticalAlignment(VerticalAlignment.TOP);
			textHighLightStyle.setWrapText(true);
			createCell(wb, commentRow, 0, textHighLightStyle).setCellValue(tips.toString());
		} else {
			if (StringUtils.isNotBlank(entityDesc))
				createCell(wb, commentRow, format.col + offset, styles.getTextStyle()).setCellValue(entityDesc);
		}
	}

	/**
	 * 构建录入提示，并调整批注行的行高与第一列的列宽
	 */
	private static StringBuilder buildTips(ExportWriterFormat format, SXSSFRow commentRow, String entityDesc,
			Map<String, Object> property) {
		StringBuilder strb = new StringBuilder();
		List<String> tips = new ArrayList<>(8);
		// Tip lines are two fixed instructions, a #SetNULL line when enabled, then a separator and
		// the field's description when one exists.
		tips.add(ResManager.loadKDString("1、请将鼠标移到灰色标题行查看字段录入要求", "ExportWriter_0", BOS_WEBACTIONS));
		tips.add(ResManager.loadKDString("2、红色带星号（*）的字段为必录字段", "ExportWriter_5", BOS_WEBACTIONS));
		if (format.getEnableSetNull())
			tips.add("#SetNULL（启用单元格输入NULL清空字段）");

		if (StringUtils.isNotBlank(entityDesc)) {
			tips.add("-----------");
			tips.add(entityDesc);
		}
		// The line count sets the comment row height: four lines give four times the sheet's
		// default row height.
		int radit = addTips(strb, tips);

		// The comparator never returns 0, so among equal lengths any one may win; only the length
		// matters for the width.
		Optional<String> maxLengthStr = tips.stream().max((o1, o2) -> {
			if (o1.length() > o2.length())
				return 1;
			return -1;
		});

		commentRow.setHeightInPoints(radit * commentRow.getSheet().getDefaultRowHeightInPoints());
		Object colWidth = property.get(COLWIDTH_KEY);
		int designatedColWidth = colWidth instanceof Integer ? (int) colWidth : 0;
		// The width of column 0 follows the longest tip line, unless the field has an explicit
		// ColWidth.
		commentRow.getSheet().setColumnWidth(0, calcColumnWidth(maxLengthStr.orElse(""), designatedColWidth));
		return strb;
	}

	/**
	 * 按行拼接提示
	 * 
	 * @return 提示行数
	 */
	private static int addTips(StringBuilder strb, List<String> tips) {
		for (String tip : tips) {
			strb.append(tip).append("\r\n");
		}
		// Removes the trailing CRLF; buildTips always passes at least two lines, so the buffer is
		// never empty here.
		strb.delete(strb.length() - "\r\n".length(), strb.length());
		return tips.size();
	}

	/**
	 * Converts a 1-based column number to spreadsheet letters; numbers below 1 are rejected.
	 */
	private static String getColumnLabel(int columnNo) {
		if (columnNo < 1) {
			throw new IllegalArgumentException();
		}
		StringBuilder sb = new StringBuilder(5);
		// A remainder of 0 means the last letter is Z, and remainder becomes 26 so the subtraction
		// below divides evenly: 52 gives Z, then (52-26)/26-1 = 0 gives A, reversed to "AZ".
		int remainder = columnNo % 26;
		// remainder == 0 说明是Z
		if (remainder == 0) {
			sb.append('Z');
			remainder = 26;
		} else {
			sb.append(sources[remainder - 1]);
		}
		// Each step drops the letter just taken and moves one place left; the -1 turns the 1-based
		// place value into an index into sources.
		while ((columnNo = (columnNo - remainder) / 26 - 1) > -1) {
			remainder = columnNo % 26;
			sb.append(sources[remainder]);
		}
		return sb.reverse().toString();
	}

	/**
	 * Widths are in units of 1/256 of a character, as setColumnWidth expects.
	 */
	private static int calcColumnWidth(String caption, int designatedColWidth) {
		// An explicit width is multiplied by 32, so 100 gives 3200.
		if (designatedColWidth > 0) {
			// 指定列宽
			return designatedColWidth * 32;
		} else {
			// 表头：宽度 = 256 * (字节数 + 8)
			int colWidth = 0;
			try {
				// The automatic width counts GBK bytes, where CJK characters take two bytes, plus
				// eight characters of margin: "*名称" has 5 bytes and gives 256 * 13 = 3328. UTF-8
				// is used only when GBK is unavailable.
				colWidth = 256 * (caption.getBytes("GBK").length + 8);
			} catch (UnsupportedEncodingException e) {
				colWidth = 256 * (caption.getBytes(StandardCharsets.UTF_8).length + 8);
			}
			// The cap is 51200, which is 200 characters.
			return Math.min(colWidth, 51200);
		}
	}

	/**
	 * 写入excel主体数据
	 * 
	 * @return 返回父行所占的行数
	 * @deprecated
	 */
	@Deprecated
	public static int writeData(SXSSFWorkbook wb, SXSSFSheet sheet, JSONObject data, int rowIndex, ExportWriterFormat format,
			boolean existAttachments, String attachment) {

		return writeData(wb, sheet, new ExportSheetStyle(wb), data, rowIndex, format, existAttachments, attachment,
				false);
	}

	/**
	 * 写入excel主体数据
	 * 
	 * @return 返回父行所占的行数
	 * @deprecated
	 */
	@Deprecated
	public static int writeData(SXSSFWorkbook wb, SXSSFSheet sheet, ExportSheetStyle styles, JSONObject data, int rowIndex, ExportWriterFormat format,
			boolean existAttachments, String attachment, boolean fillParent) {

		// Field names and entity markers come from the rows recorded by writeHeader, so the styles
		// object must be the one passed there.
		SXSSFRow entityRow = styles.getEntityRow();
		SXSSFRow nameRow = styles.getNameRow();

		if (!fillParent && rowIndex < 4)
			rowIndex = 4; // 数据从第5行开始记录（引出到父页时紧接其标题行）

		SXSSFRow row = getRow(sheet, rowIndex);

		int flexRowCount = 0; // 辅助资料行数
		int flexColCount = 0;
		String lastFieldName = null;
		int startCol = format.col;
		// This format's columns run from format.col to the next non-blank entity-row cell, or to
		// the end of the name row.
		int last = getLastCellNum(sheet, entityRow, startCol + 1, nameRow.getLastCellNum());
		while (startCol < last) {
			// A missing name cell ends the walk, so a gap in the name row cuts off the columns
			// after it.
			if (nameRow.getCell(startCol) == null)
				break;

			// 获取到字段名
			String fullName = nameRow.getCell(startCol).getStringCellValue();
			String fieldName = fullName;

			if (StringUtils.isNotBlank(fullName)) {
				// Sub-column suffixes are dropped and "_id" is restored: "material.number" looks
				// up "material", and "org_id" looks up "org.id".
				fieldName = fullName.split("\\.")[0];
				if (fieldName.endsWith("_id"))
					// _id结尾的字段名还原为.id
					fieldName = fieldName.substring(0, fieldName.length() - 3) + ".id";
			}

			// flexColCount numbers consecutive columns of the same field from 0 and selects the
			// matching entry of an array DataKey.
			if (fieldName.equals(lastFieldName))
				flexColCount++;
			else {
				lastFieldName = fieldName;
				flexColCount = 0;
			}

			// Every name in the name row must have an entry in format.properties, because the next
			// line reads from it.
			Map<String, Object> property = format.properties.get(fieldName);
			Object dataKeyObj = property.get("DataKey");
			Object inputType = property.get("InputType");
			// id columns read the record's own id instead of a field value.
			Object dataObj = "id".equals(inputType) ? data.get("id") : data.get(fieldName); // 实体字段数据

			String val = "";
			if (dataObj == null)// 空值
				val = "";
			else if (dataObj instanceof Boolean) {
				val = Boolean.TRUE.equals(dataObj) ? ResManager.loadKDString("是", "ExportWriter_1", BOS_WEBACTIONS)
						: ResManager.loadKDString("否", "ExportWriter_2", BOS_WEBACTIONS);
			} else if (dataObj instanceof BigDecimal)
				val = ((BigDecimal) dataObj).toPlainString();
			else if (StringUtils.isBlank(dataKeyObj)) {
				val = dataObj.toString();

				// Stored values are turned back into labels: with the options "Red # 1" and "Blue
				// # 2", "2" becomes "Blue", and in a multi-select "1,2" becomes "Red,Blue"; values
				// with no match stay as stored.
				if (inputType instanceof JSONArray) { // 下拉项：将值转换为描述
					JSONArray inputArrType = (JSONArray) inputType;
					List<String> valDesc = new ArrayList<>();
					List<String> valSplit = Arrays.asList(val.split(","));
					String propType = (String) property.get("PropType");
					for (int i = 0; i < inputArrType.size(); i++) {
						String[] item = inputArrType.getString(i).split(" # ", -1);
						if (item.length > 1) {
							if ("MulComboProp".equals(propType) ? valSplit.contains(item[1]) : item[1].equals(val))
								valDesc.add(item[0]);
						}
					}
					if (!valDesc.isEmpty())
						val = String.join(",", valDesc);
				}

			} else if (dataObj instanceof Map) {
				String dataKey = "";
				if (dataKeyObj instanceof String)
					dataKey = (String) dataKeyObj;
				else if (dataKeyObj instanceof JSONArray && ((JSONArray) dataKeyObj).size() > 0) {
					// With an array DataKey, the second column of the same field (flexColCount 1)
					// reads the key at index 1.
					dataKey = (String) ((JSONArray) dataKeyObj).get(flexColCount);
				}

				Object dataVal;
				// A dotted key walks nested maps, e.g. "unit.name" reads get("unit") and then
				// get("name"); the walk stops at the first non-map value, and the result must be a
				// String.
				if (dataKey.indexOf(".") >= 0) {
					String[] dkeys = dataKey.split("\\.");
					Object tempVal = ((Map<?, ?>) dataObj).get(dkeys[0]);

					int i = 1;
					while (i < dkeys.length && tempVal instanceof Map) {
						tempVal = ((Map<?, ?>) tempVal).get(dkeys[i]);
						i++;
					}

					val = (String) tempVal;
				} else {
					dataVal = ((Map<?, ?>) dataObj).get(dataKey);

					// Flex data is spread along the row by entry: key, number, name for map
					// values, and key, empty column, value otherwise. Each entry takes three
					// columns, and the field reserves 24, room for eight entries.
					if ("flex".equals(inputType)) {
						HashMap<String, Object> flexData = (HashMap<String, Object>) dataObj;
						int flexStartCol = startCol;
						for (Map.Entry<String, Object> entry : flexData.entrySet()) {
							createCell(wb, row, flexStartCol, styles.getTextStyle()).setCellValue(entry.getKey()); 
							flexStartCol++;
							
							Object flexValue = entry.getValue();
							if(flexValue instanceof Map) {
								Map flexMap = (Map)flexValue;
								createCell(wb, row, flexStartCol, styles.getTextStyle()).setCellValue((flexMap.get("number") == null ? "" : flexMap.get("number").toString())); 
								flexStartCol++;
								
								createCell(wb, row, flexStartCol, styles.getTextStyle()).setCellValue((flexMap.get("name") == null ? "" : flexMap.get("name").toString())); 
								flexStartCol++;
							}else {
								flexStartCol++;
								createCell(wb, row, flexStartCol, styles.getTextStyle()).setCellValue((flexValue == null ? "" : flexValue.toString())); 
								flexStartCol++;
							}
						}
						startCol = startCol + 6*4; // 弹性域固定占用24列
						// This skips both the shared write and startCol++ below, since the jump
						// already covers all flex columns.
						continue;
					} else if ("multilang".equals(inputType)) {
						// Multi-language columns are named field.language, and the part after the
						// dot picks the entry, e.g. "name.zh_CN" reads get("zh_CN").
						dataVal = ((Map<?, ?>) dataObj).get(fullName.split("\\.")[1]);
					}

					val = dataVal == null ? "" : "" + dataVal;
				}
			} else if (dataObj instanceof List) {
				// 获取到子数据, 并且遍历
				if (dataObj != null && !((List<?>) dataObj).isEmpty()) {
					// A collection is joined into one comma-separated cell; an array DataKey gives
					// index 1 for a ".name" column and index 0 otherwise.
					String dataKey = "";
					if (dataKeyObj instanceof String)
						dataKey = (String) dataKeyObj;
					else if (dataKeyObj instanceof JSONArray && ((JSONArray) dataKeyObj).size() > 1) {
						dataKey = fullName.endsWith(".name") ? ((JSONArray) dataKeyObj).getString(1)
								: ((JSONArray) dataKeyObj).getString(0);
					}
					List<Object> listData = (List<Object>) dataObj;
					String[] subKeys = dataKey.split("\\.");
					StringBuilder buf = new StringBuilder(StringUtils.isEmpty(val) ? "" : val);
					for (Object item : listData) {
						buf.append(',');
						// Map items are read through get() with the dotted key parts; other items
						// are appended as they are.
						buf.append(item instanceof Map ? get((Map<String, Object>) item, subKeys) : item);
					}
					val = buf.toString();
					// The first appended comma is dropped, so items 01 and 02 give "01,02".
					if (val.startsWith(","))
						val = val.substring(1);
				}
			}

			// 写入当前行
			if ("time".equals(inputType)) {
				// time values are seconds of the day held as Integer, e.g. 3725 becomes 01:02:05.
				createCell(wb, row, startCol, styles.getTextStyle()).setCellValue(dataObj == null ? "" : formatTimeStr((int) dataObj));
			} else if ("date".equals(inputType)) {
				// Dates are written as the incoming string and only styled as dates.
				createCell(wb, row, startCol, styles.getDateStyle()).setCellValue((String) dataObj);
			} else if ("datetime".equals(inputType)) {
				createCell(wb, row, startCol, styles.getDatetimeStyle()).setCellValue((String) dataObj);
			} else if ("decimal".equals(inputType)) {
				log.info("--------dataObj:" + JSON.toJSONString(dataObj));
				BigDecimal decimal = null;
				JSONObject dataMap = null;
				// Map data carries the number under result, and the map also goes to
				// getDecimalStyle; a scalar is parsed from its text, and a blank value writes no
				// cell.
				if (dataObj instanceof Map) {
					dataMap = (JSONObject) JSONObject.toJSON(dataObj);
					decimal = new BigDecimal(dataMap.getOrDefault(RESULT, 0).toString());
				} else if (StringUtils.isNotBlank(dataObj)) {
					decimal = new BigDecimal(dataObj.toString());
				}
				// Values with more than 15 significant digits are written as text so they keep
				// every digit instead of being rounded as a double.
				if (decimal != null && isBigDecimal(decimal.toPlainString())) {
					createCell(wb, row, startCol, styles.getTextStyle()).setCellValue(decimal.toPlainString());
				} else if (decimal != null) {
					createCell(wb, row, startCol, styles.getDecimalStyle(wb, dataMap)).setCellValue(decimal.doubleValue());// 写入到单元格
				}

			} else {
				createCell(wb, row, startCol, styles.getTextStyle()).setCellValue(val);
			}

			startCol++;
		}

		// 写入附件
		if (existAttachments && StringUtils.isNotBlank(attachment)) {
			// getLastCellNum is already one past the last header column, so the link cell leaves
			// one empty column between.
			SXSSFCell cell = createCell(wb, row, nameRow.getLastCellNum() + 1, styles.getTextStyle());

			// The link path is the attachment folder, a localized suffix and the record id.
			String zip_attach_url = attachment
					+ ResManager.loadKDString("_附件/pk-", "ExportWriter_5", "bos-form-mvc", new Object[0])
					+ data.getString("id");
			cell.setCellValue(zip_attach_url);

			XSSFHyperlink link = (XSSFHyperlink) wb.getCreationHelper().createHyperlink(HyperlinkType.FILE);
			link.setAddress(zip_attach_url);
			cell.setHyperlink(link);

			bindCellTip(sheet, cell, nameRow.getLastCellNum() + 1, rowIndex, ResManager.loadKDString(
					"预览时请将附件压缩包解压为当前目录下的同名文件夹",
					"ExportWriter_4", BOS_WEBACTIONS, new Object[0]));
			cell.setCellStyle(styles.getHlinkStyle());
		}

		// Sibling child collections are written side by side from the same row, so the parent
		// takes as many rows as its longest child.
		int maxOffset = 0;
		for (ExportWriterFormat wr : format.next) {
			// The child's data key is the part after " # " in the entity marker that writeHeader
			// wrote at the child's column.
			String entityName = entityRow.getCell(wr.col).getStringCellValue();
			if (entityName != null)
				entityName = entityName.split(" # ")[1];

			if (!data.containsKey(entityName))
				continue; // 集合数据不存在，则跳过后续步骤

			JSONArray subData = data.getJSONArray(entityName);
			int offset = 0;
			for (int i = 0; i < subData.size(); i++) {
				// Each child record starts below the rows used by the one before it; a result of 0
				// counts as one row, so two child records without grandchildren advance offset to
				// 2.
				int subOffset = writeData(wb, sheet, styles, subData.getJSONObject(i), rowIndex + offset, wr, false, null, fillParent);

				if (subOffset == 0) // 返回0，表示仍然是一行
					offset++;
				else
					offset += subOffset;
			}

			// 记录最大行数
			if (maxOffset < offset)
				maxOffset = offset;
		}

		// flexRowCount stays 0, so the result is the number of rows used by child records, or 0
		// when there are none.
		int rowCount = Math.max(flexRowCount, maxOffset);
		// With fillParent, the parent's cells are copied into every further row its children take,
		// so each child row repeats the parent values.
		if (fillParent) {
			for (int i = 1; i < rowCount; i++) {
				SXSSFRow nextRow = getRow(sheet, rowIndex + i);
				fillRow(wb, sheet, styles, format, nameRow, row, nextRow);
			}
		}

		return rowCount;
	}

	/**
	 * Hours wrap at 24, so 90000 seconds gives 01:00:00; a negative input returns null.
	 */
	private static String formatTimeStr(int time) {
		if (time < 0)
			return null;

		String formatTime = "";

		int second = time % 60;
		time = time / 60;

		int minute = time % 60;
		time = time / 60;

		int hour = time % 24;
		formatTime = String.format("%02d:%02d:%02d", hour, minute, second);
		return formatTime;
	}

	/**
	 * 将父行数据复制到下一行
	 */
	private static void fillRow(SXSSFWorkbook wb, SXSSFSheet sheet, ExportSheetStyle styles, ExportWriterFormat format,
			SXSSFRow nameRow, SXSSFRow row, SXSSFRow nextRow) {
		// Date-formatted numbers are copied as text in this pattern rather than as numbers, while
		// the source style is kept.
		SimpleDateFormat sFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		int startCol = format.col;
		int last = getLastCellNum(sheet, styles.getEntityRow(), startCol + 1, nameRow.getLastCellNum());
		// Walks the same column span as writeData; a column with no source cell is skipped.
		while (startCol < last) {
			Cell oldCell = row.getCell(startCol);
			if (oldCell == null) {
				startCol++;
				continue;
			}
			Cell newCell = createCell(wb, nextRow, startCol, oldCell.getCellStyle());
			if (ExcelHelper.cellEqual(oldCell.getCellType(), CellType.STRING)) {
				newCell.setCellValue(oldCell.getStringCellValue());
			} else if (ExcelHelper.cellEqual(oldCell.getCellType(), CellType.NUMERIC)) {
				if (HSSFDateUtil.isCellDateFormatted(oldCell)) {
					Date dt = HSSFDateUtil.getJavaDate(oldCell.getNumericCellValue());
					newCell.setCellValue(sFormat.format(dt));
				} else {
					newCell.setCellValue(oldCell.getNumericCellValue());
				}
			} else if (ExcelHelper.cellEqual(oldCell.getCellType(), CellType.BOOLEAN)) {
				newCell.setCellValue(oldCell.getBooleanCellValue());
			} else if (ExcelHelper.cellEqual(oldCell.getCellType(), CellType.FORMULA)) {
				// Formula cells are copied as their formula text, stored as a plain string value.
				newCell.setCellValue(oldCell.getCellFormula());
			}
			startCol++;
		}
	}

	/**
	 * Follows every key except the last through nested maps and returns the last key's value; each
	 * value along the way must be a Map.
	 */
	private static Object get(Map<String, Object> map, String[] keys) {
		Map<String, Object> tempMap = map;
		for (int i = 0;i < keys.length - 1;i++) {
			tempMap = (Map<String, Object>) tempMap.get(keys[i]);
		}

		return tempMap.get(keys[keys.length - 1]);
	}

	/**
	 * 匹配右侧不为空的单元格的位置
	 */
	private static int getLastCellNum(SXSSFSheet sheet, SXSSFRow entityRow, int col, short last) {
		// Example: with entity markers at columns 0 and 5 and a start of 1, the result is 5, so
		// the first entity owns columns 0 to 4.
		while (col < last) {
			SXSSFCell cell = entityRow.getCell(col);
			String nextEntityName = (cell == null ? null : cell.getStringCellValue());
			if (StringUtils.isNotBlank(nextEntityName))
				return col;

			col++;
		}

		return last;
	}

	/**
	 * 获取row行属性
	 */
	public static SXSSFRow getRow(SXSSFSheet sheet, int r) {
		// Returns the existing row or creates it, so the header and data writers can come back to
		// a row without replacing it.
		SXSSFRow row = sheet.getRow(r);
		if (row == null) {
			row = sheet.createRow(r);
		}

		return row;
	}

	/**
	 * 指定单元格创建样式
	 */
	private static SXSSFCell createCell(SXSSFWorkbook wb, SXSSFRow row, int column, CellStyle style) {
		// Creates a cell at the column and sets its style before any value is written.
		SXSSFCell cell = row.createCell(column);
		cell.setCellStyle(style);
		return cell;
	}

	/**
	 * 写入一行数据
	 * 
	 * @deprecated
	 */
	@Deprecated
	public static void writeLine(SXSSFWorkbook wb, SXSSFSheet sheet, TreeMap<Integer, String> title, int r) {
		int col = 0;
		ExportSheetStyle styles = new ExportSheetStyle(wb);
		for (String caption : title.values()) {
			SXSSFCell cell = createCell(wb, getRow(sheet, r), col, styles.getTextStyle());

			cell.setCellStyle(styles.getTitleStyle());
			cell.setCellValue(caption);

			// The width is twice the UTF-8 byte count times 160, capped at 51200; "Name" gives 4 *
			// 2 * 160 = 1280.
			sheet.setColumnWidth(col, Math.min((caption.getBytes(StandardCharsets.UTF_8).length * 2) * 160, 51200));

			col++;
		}
	}

	/**
	 * 写入一行数据
	 * 
	 * @deprecated
	 */
	@Deprecated
	public static void writeLine(SXSSFWorkbook wb, SXSSFSheet sheet, ExportSheetStyle styles, TreeMap<Integer, Object[]> title,
			int r) {
		int col = 0;
		for (Object[] caption : title.values()) {
			SXSSFCell cell = createCell(wb, getRow(sheet, r), col, styles.getTextStyle());

			cell.setCellStyle(styles.getTitleStyle());
			cell.setCellValue((String) caption[0]);

			// 设置列宽、采用标题字符宽度，留左右余量
			int colWidth = Math.min(256 * Math.max(
					(caption[1] == null ? 0 : (((JSONArray) caption[1]).getIntValue(1)) / 8),
					((String) caption[0]).length() * 2 + 4) + 256 * 184 / 256, 51200);
			sheet.setColumnWidth(col, colWidth);

			col++;
		}
	}

	/**
	 * 写入列表标题行
	 */
	public static void writeLine(SXSSFWorkbook wb, SXSSFSheet sheet, ExportSheetStyle styles, JSONArray titles, int r) {
		int col = 0;
		for (int i = 0; i < titles.size(); i++) {
			JSONObject colInfo = titles.getJSONObject(i);
			int colWidth = 0;
			String align = "default";
			String value = colInfo.getString("value");

			// Titles with extend carry a width and an alignment; otherwise value is a JSON object,
			// and its key field becomes the title text.
			if (colInfo.containsKey(EXTEND)) {
				colWidth = colInfo.getJSONArray(EXTEND).getIntValue(1);
				align = colInfo.getJSONArray(EXTEND).getString(2); // default、center、right、left
			} else
				value = JSON.parseObject(value).getString("key");

			SXSSFCell cell = createCell(wb, getRow(sheet, r), col, styles.getTitleStyle(align));
			cell.setCellValue(value);

			// 设置列宽、采用标题字符宽度
			sheet.setColumnWidth(col, Math.min(256 * Math.max(colWidth / 8, Math.max(value.length(), 8)) * 2, 51200)); // 单位1/256个字符

			col++;
		}
	}

	/**
	 * 写入一行数据
	 * 
	 * @deprecated
	 */
	@Deprecated
	public static void writeLine(SXSSFWorkbook wb, SXSSFSheet sheet, TreeMap<Integer, String> title, JSONArray data, int r) {
		ExportSheetStyle styles;
		int col = 0;
		for (Integer index : title.keySet()) {
			// Title keys are positions in the data array, but columns are written one after
			// another, so gaps between keys leave no gaps in the sheet.
			Object value = data.get(index);
			// A new style set is built for every cell.
			styles = new ExportSheetStyle(wb);

			createCell(wb, getRow(sheet, r), col++, styles.getTextStyle())
					.setCellValue((value instanceof BigDecimal) ? ((BigDecimal) value).toPlainString()
							: value == null ? "" : value.toString());
		}
	}

	/**
	 * 写入一行数据
	 * 
	 * @deprecated
	 */
	@Deprecated
	public static void writeLine(SXSSFWorkbook wb, SXSSFSheet sheet, ExportSheetStyle styles, TreeMap<Integer, Object[]> title,
			JSONArray data, int r) {
		int col = 0;
		for (Map.Entry<Integer, Object[]> kv : title.entrySet()) {
			// Title positions past the end of the data array, and null values, leave an empty
			// column.
			if (kv.getKey() >= data.size())
				col++;
			else {
				Object value = data.get(kv.getKey()); // 获取数据
				if (null != value) {
					JSONArray colExtend = (JSONArray)kv.getValue()[1];
					// Type code 2 means numeric: map values use result and the map's formatting,
					// other values are parsed, and blank values get a styled empty cell.
					if (colExtend != null && colExtend.getInteger(0).equals(2)) {
						// 说明是数值，需要处理预定义
						if (value instanceof Map) {
							JSONObject dataMap = (JSONObject) value;
							createCell(wb, getRow(sheet, r), col++, styles.getDecimalStyle(wb, dataMap))
									.setCellValue(dataMap.getDoubleValue(RESULT));
						} else {
							Cell cell = createCell(wb, getRow(sheet, r), col++, styles.getDecimalStyle(wb, null));
							if (StringUtils.isNotBlank(value)) {
								cell.setCellValue(new BigDecimal(value.toString()).doubleValue());
							}
						}
					} else if (colExtend != null && colExtend.getInteger(0).equals(3)) {
						// Type code 3 values are parsed as date-time strings; when parsing fails,
						// the text is written with the date style.
						try {
							Date datetime = new SimpleDateFormat("yyyy-MM-dd H:m:s").parse((String)value);
							createCell(wb, getRow(sheet, r), col++, styles.getDatetimeStyle()).setCellValue(datetime);
						} catch (ParseException e) {
							createCell(wb, getRow(sheet, r), col++, styles.getDateStyle()).setCellValue((String)value);
						}
					} else {
						createCell(wb, getRow(sheet, r), col++, styles.getTextStyle())
								.setCellValue((value instanceof BigDecimal) ? ((BigDecimal) value).toPlainString()
										: value == null ? "" : value.toString());
					}
					
				} else
					col++;
			}
		}
	}

	/**
	 * 写入一行数据
	 */
	public static void writeLine(SXSSFWorkbook wb, SXSSFSheet sheet, ExportSheetStyle styles, JSONArray titles, JSONArray row,
			int r) {
		int col = 0;
		for (int i = 0; i < titles.size(); i++) {
			Object value = row.get(i); // 获取数据
			// A blank value leaves its column empty and skips type handling.
			if (StringUtils.isBlank(value)) {
				col++;
				continue;
			}

			JSONArray colExtend = titles.getJSONObject(i).getJSONArray(EXTEND);
			String align = "default";
			if (colExtend != null) {
				align = colExtend.getString(2); // default、center、right、left
				// Numeric columns follow the same rule as writeData: more than 15 significant
				// digits are written as text, anything else as a styled number.
				if (colExtend.getInteger(0).equals(2)) {
					BigDecimal decimal = null;
					JSONObject dataMap = null;
					if (value instanceof Map) {
						dataMap = (JSONObject) JSONObject.toJSON(value);
						decimal = new BigDecimal(dataMap.getOrDefault(RESULT, 0).toString());
					} else if (StringUtils.isNotBlank(value)) {
						decimal = new BigDecimal(value.toString());
					} else {
						continue;
					}
					if (isBigDecimal(decimal.toPlainString())) {
						createCell(wb, getRow(sheet, r), col++, styles.getTextStyle(align)).setCellValue(decimal.toPlainString());
						continue;
					}
					createCell(wb, getRow(sheet, r), col++, styles.getDecimalStyle(wb, dataMap, align)).setCellValue(decimal.doubleValue());// 写入到单元格
				} else if (colExtend.getInteger(0).equals(3)) {
					try {
						// 此处需要处理2种情况 1时间戳情况 2字符串
						Date datetime = value instanceof java.lang.Long ? new Date((Long)value) : new SimpleDateFormat("yyyy-MM-dd H:m:s").parse(value.toString());
						createCell(wb, getRow(sheet, r), col++, styles.getDatetimeStyle(align)).setCellValue(datetime);
					} catch (ParseException e) {
						createCell(wb, getRow(sheet, r), col++, styles.getDateStyle(align)).setCellValue(value.toString());
					}
				} else
					createCell(wb, getRow(sheet, r), col++, styles.getTextStyle(align)).setCellValue(
							(value instanceof BigDecimal) ? ((BigDecimal) value).toPlainString() : value.toString());
			} else
				createCell(wb, getRow(sheet, r), col++, styles.getTextStyle(align)).setCellValue(
						(value instanceof BigDecimal) ? ((BigDecimal) value).toPlainString() : value.toString());
		}
	}

	// 判断有效数字位数是否超过15位
	private static boolean isBigDecimal(String decimalStr) {
		// j ends as the digit count up to the last non-zero fractional digit: "123.4500" stops at
		// the index of 5, giving 5, and "12.00" gives 2. A leading minus sign is then subtracted.
		int i = decimalStr.lastIndexOf('.');
		int j = decimalStr.length();

		if (i >= 0) {
			j--;
			while (j > i && decimalStr.charAt(j) == '0')
				j--;
		}

		if (decimalStr.startsWith("-")) {
			j--;
		}

		// 大于15位都不再是普通数值了
		return j > 15;
	}
}
