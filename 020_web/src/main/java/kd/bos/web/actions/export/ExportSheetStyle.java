/*
 * Gives out POI CellStyles for an SXSSF export and stores each one in a map. The key is the
 * style's kind plus its alignment, and for decimals also the built number pattern. A second
 * request with the same key gets the same CellStyle object back. Every style starts from create,
 * which sets the alignment; title, format and font then add fill, borders, data format and font.
 * The two header rows are held for callers and are only set through reference.
 */
package kd.bos.web.actions.export;

import java.util.HashMap;
import java.util.Map;

import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.xssf.streaming.SXSSFRow;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;

/**
 * 导出工作表的单元格样式：每种样式（按对齐方式区分）在一个工作簿中只创建一次；并记录表头的实体行与字段名行
 */
public class ExportSheetStyle {

	/**
	 * No case in alignment matches this value, so it gives HorizontalAlignment.GENERAL.
	 */
	private static final String DEFAULT_ALIGN = "default";

	private final SXSSFWorkbook wb;
	/**
	 * Cache of built styles by key, such as "text_center", "title_default" or
	 * "decimal_#,##0.00_right".
	 */
	private final Map<String, CellStyle> styles = new HashMap<>();
	private SXSSFRow entityRow;
	private SXSSFRow nameRow;

	public ExportSheetStyle(SXSSFWorkbook wb) {
		this.wb = wb;
	}

	/** Records the header's entity row and field name row, which the data rows are matched to. */
	public void reference(SXSSFRow entityRow, SXSSFRow nameRow) {
		this.entityRow = entityRow;
		this.nameRow = nameRow;
	}

	public SXSSFRow getEntityRow() {
		return entityRow;
	}

	public SXSSFRow getNameRow() {
		return nameRow;
	}

	public CellStyle getTextStyle() {
		return getTextStyle(DEFAULT_ALIGN);
	}

	public CellStyle getTextStyle(String align) {
		// "@" is Excel's text format, so values in the cell are kept as text. A null align gives
		// the key "text_null" and the general alignment.
		return styles.computeIfAbsent("text_" + align, k -> {
			CellStyle style = create(align);
			style.setDataFormat(wb.createDataFormat().getFormat("@"));
			return style;
		});
	}

	/** Text in red, for starred (must input) entities and the input hints. */
	public CellStyle getTextHighLightStyle() {
		// A single cached style used for every alignment: text format, default alignment and a
		// red, non-bold font.
		return styles.computeIfAbsent("texthighlight", k -> {
			CellStyle style = create(DEFAULT_ALIGN);
			style.setDataFormat(wb.createDataFormat().getFormat("@"));
			style.setFont(font(IndexedColors.RED, false, false));
			return style;
		});
	}

	public CellStyle getTitleStyle() {
		return getTitleStyle(DEFAULT_ALIGN);
	}

	/** Bold text on grey, with borders. */
	public CellStyle getTitleStyle(String align) {
		// One style per alignment and colour key, built by title with a black font.
		return styles.computeIfAbsent("title_" + align, k -> title(align, IndexedColors.BLACK));
	}

	/** The title of a field that must be entered: red on grey. */
	public CellStyle getTitleMustInputStyle() {
		return styles.computeIfAbsent("titlemustinput", k -> title(DEFAULT_ALIGN, IndexedColors.RED));
	}

	public CellStyle getDateStyle() {
		return getDateStyle(DEFAULT_ALIGN);
	}

	public CellStyle getDateStyle(String align) {
		return styles.computeIfAbsent("date_" + align, k -> format(align, "yyyy-mm-dd"));
	}

	public CellStyle getDatetimeStyle() {
		return getDatetimeStyle(DEFAULT_ALIGN);
	}

	public CellStyle getDatetimeStyle(String align) {
		return styles.computeIfAbsent("datetime_" + align, k -> format(align, "yyyy-mm-dd hh:mm:ss"));
	}

	public CellStyle getDecimalStyle(SXSSFWorkbook wb, Map<String, Object> decimalFormat) {
		return getDecimalStyle(wb, decimalFormat, DEFAULT_ALIGN);
	}

	/**
	 * The number format follows the value's format: "precision" decimals (the general format,
	 * without thousands separators, when missing or negative), "groupingUsed" thousands separators
	 * (on when missing) and the currency "sign" in front when "showSign" is not false.
	 */
	public CellStyle getDecimalStyle(SXSSFWorkbook wb, Map<String, Object> decimalFormat, String align) {
		// Defaults when the map or an entry is missing: General format, grouping on and no sign.
		int precision = -1;
		boolean grouping = true;
		String sign = "";
		if (decimalFormat != null) {
			Object value = decimalFormat.get("precision");
			// Only a Number is read as the precision; a String such as "2" leaves it at -1, and
			// 2.7 becomes 2.
			if (value instanceof Number) {
				precision = ((Number) value).intValue();
			}
			// Grouping is off only for Boolean.FALSE; a missing entry or the string "false" keeps
			// it on.
			grouping = !Boolean.FALSE.equals(decimalFormat.get("groupingUsed"));
			Object signValue = decimalFormat.get("sign");
			if (signValue != null && !Boolean.FALSE.equals(decimalFormat.get("showSign"))) {
				// Quotes are removed from the sign and the sign is wrapped in quotes, so Excel
				// shows it as literal text in front of the number.
				sign = "\"" + signValue.toString().replace("\"", "") + "\"";
			}
		}
		StringBuilder pattern = new StringBuilder(sign);
		// For example, sign "$", grouping on and precision 2 build "$"#,##0.00; precision 0 gives
		// "$"#,##0; a negative precision gives "$"General.
		if (precision < 0) {
			pattern.append("General");
		} else {
			pattern.append(grouping ? "#,##0" : "0");
			if (precision > 0) {
				pattern.append('.');
				for (int i = 0; i < precision; i++) {
					pattern.append('0');
				}
			}
		}
		// The pattern is part of the key, so different precisions or signs never share a style.
		return styles.computeIfAbsent("decimal_" + pattern + "_" + align, k -> format(align, pattern.toString()));
	}

	/** Blue underlined text for hyperlinks. */
	public CellStyle getHlinkStyle() {
		return styles.computeIfAbsent("hlink", k -> {
			CellStyle style = create(DEFAULT_ALIGN);
			style.setFont(font(IndexedColors.BLUE, false, true));
			return style;
		});
	}

	/**
	 * Text format, solid 25% grey fill, thin borders on all four sides and a bold font in the
	 * given colour.
	 */
	private CellStyle title(String align, IndexedColors color) {
		CellStyle style = create(align);
		style.setDataFormat(wb.createDataFormat().getFormat("@"));
		style.setFillForegroundColor(IndexedColors.GREY_25_PERCENT.getIndex());
		style.setFillPattern(FillPatternType.SOLID_FOREGROUND);
		style.setBorderBottom(BorderStyle.THIN);
		style.setBorderTop(BorderStyle.THIN);
		style.setBorderLeft(BorderStyle.THIN);
		style.setBorderRight(BorderStyle.THIN);
		style.setFont(font(color, true, false));
		return style;
	}

	private CellStyle format(String align, String format) {
		CellStyle style = create(align);
		style.setDataFormat(wb.createDataFormat().getFormat(format));
		return style;
	}

	/**
	 * Every style starts as a new workbook style with the mapped alignment; the other settings are
	 * added by the callers.
	 */
	private CellStyle create(String align) {
		CellStyle style = wb.createCellStyle();
		style.setAlignment(alignment(align));
		return style;
	}

	/**
	 * Each call creates a new workbook font. Fonts are reused only through the cached style they
	 * are set on.
	 */
	private Font font(IndexedColors color, boolean bold, boolean underline) {
		Font font = wb.createFont();
		font.setColor(color.getIndex());
		font.setBold(bold);
		if (underline) {
			font.setUnderline(Font.U_SINGLE);
		}
		return font;
	}

	/** "default" and unknown names give the general alignment; center, right and left their own. */
	private static HorizontalAlignment alignment(String align) {
		if (align != null) {
			// Matching ignores case, so "Center" and "RIGHT" are recognised.
			switch (align.toLowerCase()) {
			case "center":
				return HorizontalAlignment.CENTER;
			case "right":
				return HorizontalAlignment.RIGHT;
			case "left":
				return HorizontalAlignment.LEFT;
			default:
				break;
			}
		}
		return HorizontalAlignment.GENERAL;
	}
}
