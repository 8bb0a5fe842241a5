/*
 * Streams one worksheet's XML from an .xlsx package through SAX callbacks and turns each cell into
 * a display string keyed by its zero-based column index. Cell text, its data type and its format
 * string collect in a ParsedRow, which is handed to the subclass's handleRow when the row ends and
 * then replaced with a fresh one. The handler also records column widths, the row count from the
 * dimension element and list-type data validations in both the legacy and the x14 form. At
 * endDocument the validations and registered sheet comments go to overridable hooks. The styles
 * table, the shared strings table and setSheetName, which creates the row and column holders, must
 * be set before parsing starts.
 */
package kd.bos.impt;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.property.DecimalProp;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

import org.apache.commons.lang3.math.NumberUtils;
import org.apache.poi.hssf.usermodel.HSSFDateUtil;
import org.apache.poi.ss.SpreadsheetVersion;
import org.apache.poi.ss.usermodel.BuiltinFormats;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.util.CellReference;
import org.apache.poi.xssf.model.CommentsTable;
import org.apache.poi.xssf.model.SharedStringsTable;
import org.apache.poi.xssf.model.StylesTable;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFRichTextString;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public abstract class SheetHandler extends DefaultHandler {

	/**
	 * Built-in format index that the NUMBER branch treats as a date even when
	 * DateUtil.isADateFormat does not recognise it.
	 */
	private static final int DATE_FORMAT_INDEX28 = 28;

	private static final int DATE_FORMAT_INDEX31 = 31;

	private static Log log = LogFactory.getLog(SheetHandler.class);

	/**
	 * Default rendering for date cells; a date-only pattern replaces it when the cell format is
	 * exactly yyyy\-mm\-dd.
	 */
	private SimpleDateFormat datetimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/**
	 * 用于中断正在进行的导入
	 */
	private boolean interrupt = true;

	// 数值格式化器
	private boolean numberFormat = false;

	private SharedStringsTable sst;
	private StylesTable stylesTable;

	// ~ Constants; for cell types -----------------------------------------------

	public enum XSSFDataType {
		BOOL, ERROR, FORMULA, INLINESTR, SSTINDEX, NUMBER,
	}

	// ~ Private variables: ------------------------------------------------------

	private final DataFormatter formatter = new DataFormatter();

	/**
	 * Holds only the text seen since the latest start tag, because startElement resets it and
	 * characters appends to it.
	 */
	private String lastContents; // Value of current cell

	/**
	 * Chosen from the cell's t attribute. NUMBER, the default, also covers cells that have no t
	 * attribute.
	 */
	private XSSFDataType nextDataType = XSSFDataType.NUMBER; // Type of current cell

	/**
	 * Zero-based column of the current cell, taken from its r coordinate and used as the key in
	 * every ParsedRow map.
	 */
	private Integer index; // Column id of current cell

	// Parsed row holder.
	private ParsedRow rowHolder; // Place to put data

	private ParsedCol colHolder; // Column data

	// Used to format numeric cell values.
	private short formatIndex;
	private String formatString;

	// data validation
	private Set<CellValidation> dataValidations = new HashSet<>();
	/**
	 * Non-null only between the start of a list-type validation element and the point where it is
	 * stored or dropped.
	 */
	private CellValidation currentValidation;

	private int rowCount;

	// sheet names
	private Set<String> sheetNames = new HashSet<>();

	// current sheet name
	private String sheetName;

	// sheet comments
	private Map<String, CommentsTable> sheetComments = new HashMap<>();

	// ~ Methods -----------------------------------------------------------------

	/*
	 * (non-Javadoc)
	 *
	 * @see org.xml.sax.helpers.DefaultHandler#startElement(java.lang.String,
	 * java.lang.String, java.lang.String, org.xml.sax.Attributes)
	 */
	@Override
	public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {
		// The row count is the part of ref after the colon with its letters removed: "A1:D20"
		// gives 20. With no colon, indexOf returns -1 and the whole string is used, so "A1" gives
		// 1.
		if ("dimension".equals(name)) {
			String refdata = attributes.getValue("ref");
			String rowCountStr = refdata.substring(refdata.indexOf(":") + 1, refdata.length()).toUpperCase()
					.replaceAll("[A-Z]", "");
			this.setRowCount(Integer.parseInt(rowCountStr));
		}
		if (name.equals("row")) {
			boolean hideRow = "1".equals(attributes.getValue("hidden"));
			this.getRowHolder().setHideRow(hideRow);
			// The r attribute is 1-based and is stored zero-based, so r="1" becomes row 0.
			this.getRowHolder().setRowNum(Integer.parseInt(attributes.getValue("r")) - 1);
		} else if ("col".equalsIgnoreCase(name)) {
			String width = attributes.getValue("width");
			String colNumMinStr = attributes.getValue("min");
			String colNumMaxStr = attributes.getValue("max");
			// Widths are recorded only when width, min and max all parse. The range is clamped to
			// 1 and the Excel 2007 column limit, and every column number in it gets its own map,
			// keyed 1-based as in the XML.
			if (NumberUtils.isParsable(width) && NumberUtils.isParsable(colNumMinStr)
					&& NumberUtils.isParsable(colNumMaxStr)) {
				int colNumMin = Math.max(Integer.parseInt(colNumMinStr), 1);
				int colNumMax = Math.min(Integer.parseInt(colNumMaxStr),
						SpreadsheetVersion.EXCEL2007.getMaxColumns());
				for (int i = colNumMin; i <= colNumMax; i++) {
					Map<String, Object> colProperty = new HashMap<>();
					colProperty.put("colWidth", width);
					this.getColHolder().getColProperty().put(i, colProperty);
				}
			}
		} else if (name.equals("c")) {
			// Set up defaults.
			String coordinate = attributes.getValue("r");

			CellReference cellReference = new CellReference(coordinate);
			// For example, "C5" gives column 2.
			index = (int) cellReference.getCol();

			// Type and format are reset for each cell so that the previous cell's settings do not
			// carry over.
			this.nextDataType = XSSFDataType.NUMBER;
			this.formatIndex = -1;
			this.formatString = null;
			String cellType = attributes.getValue("t");
			String cellStyleStr = attributes.getValue("s");
			if ("b".equals(cellType)) {
				nextDataType = XSSFDataType.BOOL;
			} else if ("e".equals(cellType)) {
				nextDataType = XSSFDataType.ERROR;
			} else if ("inlineStr".equals(cellType)) {
				nextDataType = XSSFDataType.INLINESTR;
			} else if ("s".equals(cellType)) {
				nextDataType = XSSFDataType.SSTINDEX;
			} else if ("str".equals(cellType)) {
				nextDataType = XSSFDataType.FORMULA;
			} else if (cellStyleStr != null) {
				// Format
				int styleIndex = Integer.parseInt(cellStyleStr);
				// Style lookup happens only when t is absent or unrecognised, so only numeric
				// cells pick up a format index and format string.
				XSSFCellStyle style = this.stylesTable.getStyleAt(styleIndex);
				this.formatIndex = style.getDataFormat();
				this.formatString = style.getDataFormatString();

				// A style without a custom format string falls back to the built-in format table
				// entry for its index.
				if (null == this.formatString) {
					this.formatString = BuiltinFormats.getBuiltinFormat(this.formatIndex);
				}
			}
		} else if ("dataValidation".equalsIgnoreCase(name)) {
			// data validation
			if ("list".equals(attributes.getValue("type"))) {
				// Legacy form: the range comes from the sqref attribute here, and the list text
				// arrives later in formula1.
				currentValidation = new CellValidation(this.sheetName);
				currentValidation.setRange(attributes.getValue("sqref"));
			}
		} else if ("x14:dataValidation".equalsIgnoreCase(name)) {
			// data validation xlsx > 2010
			if ("list".equals(attributes.getValue("type"))) {
				// x14 form: the range has no attribute here and is read from element text when
				// this element ends.
				currentValidation = new CellValidation(this.sheetName);
			}
		}

		// The end handlers rely on this reset so that lastContents holds only the text of the
		// innermost element just closed.
		lastContents = ""; // Make sure it's reset
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see org.xml.sax.helpers.DefaultHandler#endElement(java.lang.String,
	 * java.lang.String, java.lang.String)
	 */
	@Override
	public void endElement(String uri, String localName, String name) throws SAXException {
		if ("formula1".equals(name)) {
			if (null != this.currentValidation) {
				// Quotes are removed, so "\"Yes,No\"" becomes Yes,No. If nothing is left, the
				// validation is dropped but still cleared.
				String validationStr = lastContents.replaceAll("\"", "").trim();
				if (!validationStr.isEmpty()) { // Excel 2007 Office Open XML data validation
					this.currentValidation.setValidation(validationStr);
					this.dataValidations.add(this.currentValidation);
				}
				this.currentValidation = null;
			}
		} else if ("xm:f".equalsIgnoreCase(name)) {
			if (null != this.currentValidation) {
				// The list source is stored as written. The validation is kept only when
				// x14:dataValidation ends.
				this.currentValidation.setValidation(lastContents);
			}
		} else if ("x14:dataValidation".equalsIgnoreCase(name)) {
			if (null != this.currentValidation) {
				// No start tag comes between xm:sqref's text and this end tag, so lastContents
				// still holds the sqref range.
				this.currentValidation.setRange(lastContents);
				this.dataValidations.add(this.currentValidation);
				this.currentValidation = null;
			}
		} else if (name.equals("c")) {
			// end of cell, output if needs
			switch (this.nextDataType) {
				case BOOL:
					char first = lastContents.charAt(0);
					lastContents = first == '0' ? "FALSE" : "TRUE";
					break;

				case ERROR:
					// Error text is wrapped, so #DIV/0! becomes "ERROR:#DIV/0!" inside double
					// quotes.
					lastContents = "\"ERROR:" + lastContents + '"';
					break;

				case FORMULA:
					break;

				case INLINESTR:
					XSSFRichTextString rtsi = new XSSFRichTextString(lastContents);
					lastContents = rtsi.toString();
					break;

				case SSTINDEX:
					String sstIndex = lastContents;
					try {
						// The cell text is an index into the shared strings table. If it is not a
						// number, the error is logged and the raw text is kept.
						int idx = Integer.parseInt(sstIndex);
						XSSFRichTextString rtss = new XSSFRichTextString(sst.getEntryAt(idx));
						lastContents = rtss.toString();
					} catch (NumberFormatException ex) {
						log.error("Failed to parse SST index '" + sstIndex + "': " + ex.toString());
					}
					break;

				case NUMBER:
					// Blank numeric contents stay blank and are dropped by the empty check below.
					if (StringUtils.isNotBlank(lastContents)) {
						double n = Double.parseDouble(lastContents);
						// Date cells are converted from the Excel serial number and rendered as
						// yyyy-MM-dd HH:mm:ss, not by the cell's own format.
						if (DateUtil.isADateFormat(formatIndex, formatString) || DATE_FORMAT_INDEX31 == formatIndex
								|| DATE_FORMAT_INDEX28 == formatIndex) {
							Date date = HSSFDateUtil.getJavaDate(n);
							lastContents = datetimeFormat.format(date);
							if (StringUtils.equals("yyyy\\-mm\\-dd", formatString)) {//日期格式有yyyy/mm/dd yyyy/mm yyyy-mm-dd
									lastContents = new SimpleDateFormat("yyyy-MM-dd").format(date);
							}
						} else {
							// Numbers with a format are rendered through DataFormatter, then
							// grouping, currency and other listed symbols are stripped. For
							// example, 1234.5 with #,##0.00 gives "1,234.50", then "1234.50", and
							// finally 1234.5 below.
							if (formatIndex >= 0 && StringUtils.isNotBlank(formatString)) {
								// A numeric cell with format
								lastContents = formatter.formatRawCellContents(n, formatIndex, formatString)
										.replaceAll("[\n`~!@#$^&*()+=|{}':;',\\[\\]<>/?~！@#￥……&*（）+|{}【】‘；：”“’。， 、？]", "");
								// Percent text is handed to DecimalProp.percentToDoubleString
								// before it is parsed back into a number.
								if (null != lastContents && lastContents.endsWith("%")) {
									lastContents = DecimalProp.percentToDoubleString(lastContents);
								}
								// fix the double/format issue
								boolean isNegative = n < 0;
								// If the formatted text parses, its rounding wins: 1.236 with
								// format 0.00 becomes 1.24. Otherwise the raw value is kept.
								try {
									n = Double.parseDouble(lastContents);
									if (isNegative && n >= 0) {
										n = 0 - n;
									}
								} catch (NumberFormatException ex) {
									// Formatted text that is not a plain number keeps the raw value.
									log.warn("Failed to parse formatted number '" + lastContents + "': " + ex.toString());
								}
							}
							// Going through Double.toString avoids binary noise, and
							// stripTrailingZeros with toPlainString gives 1.0E7 as 10000000 and
							// 2.50 as 2.5.
							lastContents = new BigDecimal(Double.toString(n)).stripTrailingZeros().toPlainString();
						}
					}
					break;

				default:
					lastContents = "(TODO: Unexpected type: " + this.nextDataType + ")";
					break;
			}

			// Removes Unicode control and format characters that are not whitespace, then trims.
			lastContents =
					lastContents.replaceAll("[\\p{C}&&[^\\s]&&[^\n]&&[^\r][^\t]]", "").trim();
			// Cells that end up empty are never stored, so a ParsedRow holds only non-empty
			// columns and get returns null for the rest.
			if (lastContents.isEmpty()) {
				return;
			}
			// When the SetNULL option is on, the literal text NULL is stored as a null value, but
			// its column key and type are still recorded.
			this.getRowHolder().getData().put(index, isAllowSetNULL() && "NULL".equals(lastContents) ? null : lastContents);
			this.getRowHolder().getTypes().put(index, this.nextDataType);

			// Every stored cell gets a style object; it carries fmt only when a format string was
			// found.
			JSONObject style = new JSONObject();
			if (StringUtils.isNotBlank(this.formatString)) {
				style.put("fmt", formatString);
			}
			this.getRowHolder().getStyles().put(index, style);
		} else if (name.equals("row")) {
			// The row goes to the subclass and is then replaced rather than cleared, so the
			// subclass may keep the object it received.
			this.handleRow(this.getRowHolder());
			this.setRowHolder(new ParsedRow(sheetName));
		}
	}

	/**
	 * The default empty map leaves SetNULL off. Subclasses can override this to supply options.
	 */
	protected Map<String, Object> getOption() {
		return new HashMap<>();
	}

	/**
	 * Called once for every stored cell, so getOption runs that often.
	 */
	private boolean isAllowSetNULL() {
		Map<String, Object> option = getOption();
		return null != option && Boolean.TRUE.equals(option.get("SetNULL"));
	}

	public abstract void handleRow(ParsedRow rowHolder);

	public void handleDataValidation(Set<CellValidation> dataValidations) {

	}

	public void handleSheetComments(Map<String, CommentsTable> sheetComments) {

	}

	@Override
	public void endDocument() throws SAXException {
		// Validations are cleared after the hook runs, so a handler reused for another sheet does
		// not report them twice. Sheet comments are not cleared.
		handleDataValidation(dataValidations);
		dataValidations.clear();
		handleSheetComments(this.sheetComments);
	}

	/**
	 * Comments registered here, keyed by sheet name, are passed on at every endDocument.
	 */
	public void addSheetComments(String sheetName, CommentsTable comments) {
		this.sheetComments.put(sheetName, comments);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see org.xml.sax.helpers.DefaultHandler#characters(char[], int, int)
	 */
	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		// SAX may deliver one element's text in several chunks, so the chunks are concatenated.
		lastContents += new String(ch, start, length);
	}

	// ///////////////////////////////////////////////////////////////////////////////////////

	public boolean isInterrupt() {
		return interrupt;
	}

	public void setInterrupt(boolean interrupt) {
		this.interrupt = interrupt;
	}

	// ///////////////////////////////////////////////////////////////////////////////////////
	// /
	// /
	// / Setters and Getters
	// /
	// /
	// ///////////////////////////////////////////////////////////////////////////////////////

	public void setSharedStringsTable(SharedStringsTable sst) {
		this.sst = sst;
	}

	public StylesTable getStylesTable() {
		return stylesTable;
	}

	public void setStylesTable(StylesTable stylesTable) {
		this.stylesTable = stylesTable;
	}

	public SharedStringsTable getSharedStringsTable() {
		return sst;
	}

	public ParsedRow getRowHolder() {
		return rowHolder;
	}

	public void setRowHolder(ParsedRow holder) {
		this.rowHolder = holder;
	}

	public ParsedCol getColHolder() {
		return this.colHolder;
	}

	public void setColHolder(ParsedCol colHolder) {
		this.colHolder = colHolder;
	}

	public boolean isNumberFormat() {
		return numberFormat;
	}

	public void setNumberFormat(boolean numberFormat) {
		this.numberFormat = numberFormat;
	}

	public int getRowCount() {
		return this.rowCount;

	}

	public void setRowCount(int rowCount) {
		this.rowCount = rowCount;
	}

	public Set<String> getSheetNames() {
		return this.sheetNames;
	}

	public void setSheetNames(Set<String> sheetNames) {
		this.sheetNames = sheetNames;
	}

	public String getSheetName() {
		return sheetName;
	}

	/**
	 * Starts a new sheet with fresh row and column holders. Cell parsing depends on both existing.
	 */
	public void setSheetName(String sheetName) {
		this.sheetName = sheetName;
		this.rowHolder = new ParsedRow(sheetName);
		this.colHolder = new ParsedCol();
	}

	// ///////////////////////////////////////////////////////////////////////////////////////
	// /
	// /
	// / Nestly defined types
	// /
	// /
	// ///////////////////////////////////////////////////////////////////////////////////////

	public static class ParsedRow {

		private int rowNum;

		private String sheetName;

		private boolean hideRow;

		Map<Integer, String> data = new HashMap<>();

		Map<Integer, XSSFDataType> types = new HashMap<>();

		Map<Integer, JSONObject> styles = new HashMap<>();

		public ParsedRow() {

		}

		public ParsedRow(String sheetName) {
			this.sheetName = sheetName;
		}

		public int getRowNum() {
			return rowNum;
		}

		public void setRowNum(int rowNum) {
			this.rowNum = rowNum;
		}

		public Map<Integer, String> getData() {
			return data;
		}

		public Map<Integer, XSSFDataType> getTypes() {
			return types;
		}

		public Map<Integer, JSONObject> getStyles() {
			return styles;
		}

		/**
		 * True when no stored value is non-blank, including rows whose only values were turned
		 * into null by SetNULL.
		 */
		public boolean isEmpty() {
			if (!data.isEmpty()) {
				for (String v : data.values()) {
					if (StringUtils.isNotBlank(v)) {
						return false;
					}
				}
			}
			return true;
		}

		public String get(Integer i) {
			return data.get(i);
		}

		public String getSheetName() {
			return sheetName;
		}

		public boolean isHideRow() {
			return hideRow;
		}

		public void setHideRow(boolean hideRow) {
			this.hideRow = hideRow;
		}

	}

	public static class ParsedCol {
		/**
		 * Keyed by 1-based column numbers from col min/max, unlike ParsedRow's zero-based keys.
		 */
		Map<Integer, Map<String, Object>> colProperty;

		{
			colProperty = new HashMap<>();
		}

		public Map<Integer, Map<String, Object>> getColProperty() {
			return colProperty;
		}
	}

	/**
	 * One list-type validation with its sheet, range and list text.
	 */
	public static class CellValidation {
		private String sheetName;
		private String range;
		private String validation;

		public CellValidation(String sheetName) {
			this.sheetName = sheetName;
		}

		public String getSheetName() {
			return sheetName;
		}

		public String getRange() {
			return range;
		}

		public void setRange(String range) {
			this.range = range;
		}

		public String getValidation() {
			return validation;
		}

		public void setValidation(String validation) {
			this.validation = validation;
		}

		@Override
		public int hashCode() {
			int hashcode = 1;
			hashcode = 31 * hashcode + (this.getRange() == null ? 0 : this.getRange().hashCode());
			hashcode = 31 * hashcode + (this.getValidation() == null ? 0 : this.getValidation().hashCode());
			return hashcode;
		}

		@Override
		public boolean equals(Object obj) {
			if (!(obj instanceof CellValidation) || obj == null) {
				return false;
			}
			CellValidation other = (CellValidation) obj;
			return (this.getRange() != null ? this.getRange().equals(other.getRange()) : other.getRange() == null)
					&& (this.getValidation() != null ? this.getValidation().equals(other.getValidation())
					: other.getValidation() == null);
		}
	}
}
