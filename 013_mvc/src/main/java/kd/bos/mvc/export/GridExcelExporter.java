/*
 * Writes a report grid into the sheet named "sheet1" of a streaming Excel workbook, and can do so
 * over several export calls that each pass one batch of rows. On the first batch (loopTimes 0) it
 * writes a merged caption row and an optional search-condition row. It then builds a multi-level
 * header from column groups, using field keys as temporary cell text. After the body rows, it
 * merges header cells with equal keys and swaps the keys for captions. Body rows go below the
 * header at an offset computed from headRows, filterRows, loopTimes and size. The caller must set
 * wb, loopTimes and size before each call, and the header state kept on the instance is reused by
 * later batches.
 */
package kd.bos.mvc.export;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.exception.OrmException;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntryType;
import kd.bos.entity.IBaseColumn;
import kd.bos.entity.IColumn;
import kd.bos.entity.IColumnGroup;
import kd.bos.entity.NumberFormatProvider;
import kd.bos.entity.SubEntryType;
import kd.bos.entity.datamodel.FmtInfoUtils;
import kd.bos.entity.datamodel.NumberPrecision;
import kd.bos.entity.flex.FlexEntityMetaUtils;
import kd.bos.entity.flex.FlexProperty;
import kd.bos.entity.property.AmountProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.FlexProp;
import kd.bos.entity.property.FormulaProp;
import kd.bos.entity.property.PriceProp;
import kd.bos.entity.property.QtyProp;
import kd.bos.entity.property.TimeProp;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportColumnGroup;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.export.IExporter;
import kd.bos.form.flex.FlexValueFormatUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.streaming.SXSSFCell;
import org.apache.poi.xssf.streaming.SXSSFRow;
import org.apache.poi.xssf.streaming.SXSSFSheet;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFRichTextString;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class GridExcelExporter<T extends IBaseColumn>
implements IExporter<T>{

	private static final Log log = LogFactory.getLog(GridExcelExporter.class);
	private static final String CELLSTYLE_ALIGN_DEFAULT = "default";
	/**
	 * Created lazily on first use and shared by every header cell.
	 */
	private CellStyle headColumnStyle = null;
	/**
	 * Header rows from top to bottom; list index i is sheet row i + filterRows.
	 */
	private List<SXSSFRow> headRows = new ArrayList();

	/**
	 * Next free leaf column while the header is built; afterwards it equals the header width,
	 * which sizes the merge grid and the rename loop.
	 */
	private int colIndex = 0;
	
	private String caption;
	
	private String searchCondition;
	
	/**
	 * Field keys mapped to true are left out of the header and body; keys that are absent or
	 * mapped to false are kept.
	 */
	private Map<String,Boolean> map = new HashMap<String, Boolean>();
	
	private SXSSFWorkbook wb;
	
	/**
	 * Zero-based batch number; only batch 0 writes the title, header, widths and merges.
	 */
	private int loopTimes;
	
	/**
	 * Rows per batch, used to offset body rows; rows stay contiguous only if every earlier batch
	 * held exactly this many rows.
	 */
	private int size;

	public Map<String,Boolean> getMap(){
		return this.map;
	}
	
	public void setMap(Map<String,Boolean> map){
		this.map = map;
	}
	
	public String getSearchCondition() {
		return searchCondition;
	}

	public void setSearchCondition(String searchCondition) {
		this.searchCondition = searchCondition;
	}

	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}
	/**
	 * Rows above the header, 1 with only the caption and 2 with a search condition; it is set only
	 * on the first batch and reused by later batches.
	 */
	private int filterRows = 0;
	

	/**
	 * Always returns null; null data or an empty column list writes nothing. The header must be
	 * built before the body so that headRows and filterRows give the body offset. Merging must run
	 * before renaming because it compares field keys, not captions.
	 */
	public String export(List<T> columns, DynamicObjectCollection data, NumberFormatProvider numberFormatProvider) {
		if (data == null) {
			return null;
		}

		if ((columns == null) || (columns.isEmpty())) {
			return null;
		}

		// The workbook must be set with setWb and must already hold a sheet named "sheet1".
		SXSSFSheet sheet = 
		wb.getSheet("sheet1");

		if(this.getLoopTimes() == 0){
			createSearchCondition(wb, sheet, columns);
			createHeadColumn(wb, sheet, columns, 0);
		}
		// Flattens groups into the leaf columns in display order, dropping the same columns the
		// header skipped, so body cells line up under header columns.
		List<IColumn> cols = new ArrayList<IColumn>();
		toReportColumns(columns, cols);

		createBodyColumn(wb, sheet, cols, data, numberFormatProvider);

		if(this.getLoopTimes() == 0){
			adjustColumnWidth(sheet, cols);
			mergeTableHead(sheet);
			renameTableHeadCells(sheet);
		}
		return null;
	}

	/**
	 * Returns 0 without touching the sheet; export does not call it.
	 */
	protected int createRptHead(XSSFWorkbook wb, XSSFSheet sheet) {
		return 0;
	}

	/**
	 * Returns the index one past the last row written. Example: 2 header rows, filterRows 2,
	 * loopTimes 1 and size 1000 put the first row of this batch at sheet row 1004.
	 */
	protected int createBodyColumn(SXSSFWorkbook wb, SXSSFSheet sheet, List<IColumn> cols, DynamicObjectCollection data, NumberFormatProvider numberFormatProvider)
	{
		SXSSFRow row = null;

		int rowIndex = headRows.size() + (getLoopTimes() * getSize()) + filterRows;
		for (DynamicObject rowData : data) {
			row = sheet.createRow(rowIndex++);
			setRowData(wb, row, rowData, cols, numberFormatProvider);
		}
		return rowIndex;
	}

	/**
	 * Depth-first flattening; a group that fails isValidColumn is skipped together with all its
	 * children.
	 */
	private void toReportColumns(List<T> acols, List<IColumn> cols) {
		for (T acol : acols) {
			if(!isValidColumn(acol))
				continue;
			if ((acol instanceof IColumn)) {
				cols.add((IColumn)acol);
			}
			else if ((acol instanceof IColumnGroup)) {
				List<T> children = ((IColumnGroup)acol).getChildren();
				toReportColumns(children, cols);
			}
		}
	}

	Map<String, CellStyle> mapCellStyle = new HashMap<String, CellStyle>();
	/**
	 * The skip test matches isValidColumn for report columns, and cellIndex advances only for
	 * cells written, so the columns stay packed with no gaps.
	 */
	protected void setRowData(SXSSFWorkbook wb, SXSSFRow row, DynamicObject rowData, List<IColumn> columns,
			NumberFormatProvider numberFormatProvider) {
		SXSSFCell cell = null;

		int cellIndex = 0;
		int size = columns.size();
		for (int i = 0; i < size; i++) {
			IColumn col = columns.get(i);
			if ((col.isHide()) || (col.isPicture()) || isSeqColumn(col) || (map.containsKey(col.getFieldKey()) && map.get(col.getFieldKey())) )
				continue;

			cell = row.createCell(cellIndex);
			setCellValueAndStyle(wb, col, cell, rowData, numberFormatProvider);
			cellIndex++;
		}
	}

	/**
	 * Columns keyed "fseq" are left out of the header, the body and the width setting.
	 */
	private boolean isSeqColumn(IColumn col)
	{
		return "fseq".equals(col.getFieldKey());
	}

	/**
	 * Caches flex property metadata by key for the whole instance, so each key is resolved once
	 * across all rows and batches.
	 */
	private Map<String, FlexProperty> flexPropertyMap = new HashMap<String, FlexProperty>();

	/**
	 * Caches the entity property built for each flex property, again once per instance.
	 */
	private Map<FlexProperty, IDataEntityProperty> dataEntityPropertyMap = new HashMap<FlexProperty, IDataEntityProperty>();

	/**
	 * Reads the flex sub-object's "value" property and parses it as JSON into a map; returns null
	 * when the sub-object or its value is null.
	 */
	private Map<String, String> getFlexValueMap(FlexProp flexProp, DynamicObject dataEntity) {
		DynamicObject flexObject = (DynamicObject)flexProp.getValue(dataEntity);

		IDataEntityProperty valueProperty = (IDataEntityProperty)flexProp.getDynamicComplexPropertyType().getProperty("value");
		Object flexValue = null;
		if (flexObject != null) {
			flexValue = valueProperty.getValue(flexObject);
		}
		if (flexValue != null) {
			return SerializationUtils.fromJsonString(flexValue.toString(), Map.class);
		}
		return null;
	}

	protected void setCellValueAndStyle(SXSSFWorkbook wb, IColumn col, SXSSFCell cell, DynamicObject rowData, NumberFormatProvider numberFormatProvider) {
		Object value = col.getValue(rowData, numberFormatProvider);
		
		// For combo fields, the formatted value is replaced by the combo item looked up by that
		// name.
		if(col instanceof kd.bos.entity.report.ReportColumn){
			if (((ReportColumn)col).getFieldProperty() instanceof ComboProp && value != null){
				ComboProp combo = (ComboProp) ((ReportColumn)col).getFieldProperty();
				value = (combo.getItemByName((String)value));
			}
		}

		if(col instanceof kd.bos.entity.report.ReportColumn){
			// A flex value is shown as text built from each key in its JSON map. An unknown key
			// throws KDBizException naming the field and the key. A missing or non-object raw
			// value gives an empty cell.
			if (((ReportColumn)col).getFieldProperty() instanceof FlexProp) {
				FlexProp flexProp = (FlexProp) ((ReportColumn)col).getFieldProperty();
				Object val = flexProp.getValue(rowData);
				if(val == null){
					value = "";
				}else if(!(val instanceof DynamicObject)){
					value = "";
				}else{
					Map<String, String> valueMap = getFlexValueMap(flexProp, rowData);
					if (valueMap == null) {
						valueMap = new HashMap<String, String>();
					}

					List<IDataEntityProperty> properties = new ArrayList<IDataEntityProperty>(20);

					for (Map.Entry entry : valueMap.entrySet()) {
						String key = (String)entry.getKey();
						FlexProperty fp = this.flexPropertyMap.get(key);
						if (fp == null) {
							fp = FlexEntityMetaUtils.getFlexProperty(key);
							if (fp == null) {
								throw new KDBizException(String.format(ResManager.loadKDString("%s的属性%s不存在。", "FlexProp_3", "bos-entity-core", new Object[0]), new Object[] { flexProp.getDisplayName(), key }));
							}
							this.flexPropertyMap.put(key, fp);
						}
						IDataEntityProperty prop = this.dataEntityPropertyMap.get(fp);
						if (prop == null) {
							prop = FlexEntityMetaUtils.createProperty("", fp);
							this.dataEntityPropertyMap.put(fp, prop);
						}
						properties.add(prop);
					}
					value = FlexValueFormatUtils.getReportDisplayValue(rowData, flexProp, properties, valueMap);
				}
				cell.setCellValue(value == null ? "" : value.toString());
				cell.setCellStyle(getTextStyle(wb, CELLSTYLE_ALIGN_DEFAULT));
			} else if (((ReportColumn) col).getFieldProperty() instanceof DecimalProp) {
				boolean noDisplayScaleZero = ((ReportColumn) col).isNoDisplayScaleZero();
				NumberPrecision numberPrecision = null;
				if (numberFormatProvider != null){
					 // A failing format provider is ignored; a NumberPrecision built from the
					 // value itself is used further down instead.
					 try {
						numberPrecision = numberFormatProvider.getFormatPrecision(((ReportColumn) col).getFieldProperty().getName(), rowData);
					} catch (Exception e) {
					}
				}
				Object srcValue = rowData.get(col.getFieldKey());
				DynamicProperty fieldProperty = ((ReportColumn) col).getFieldProperty();
				int precision = 0;
				if (fieldProperty instanceof AmountProp) {
					AmountProp amountProp = (AmountProp) ((ReportColumn) col).getFieldProperty();
					precision = getAmountPrecision(rowData, amountProp);
				} else if (fieldProperty instanceof QtyProp || rowData.get(((ReportColumn) col).getFieldKey()) instanceof BigDecimal) {
					DecimalProp decimalProp = (DecimalProp) ((ReportColumn) col).getFieldProperty();
					precision = getDecimalPrecision(rowData, decimalProp);
				}
				if (value != null) {
					// An array value carries the numeric source in slot 1; a formula field uses
					// the computed value; otherwise the raw field value is used.
					if(value instanceof Object[]){
						Object[] val = (Object[])value;
						srcValue = val[1];
					}else if(fieldProperty instanceof FormulaProp){
						srcValue = value;
					}
					
					// Zeros printed in scientific form, such as 0E-8, become plain zero.
					if (srcValue == null || srcValue.toString().startsWith("0E-")) {
						srcValue = new BigDecimal(0);
					}

					try {
						if(numberPrecision == null){
							BigDecimal bd = new BigDecimal(srcValue.toString());
							numberPrecision = new NumberPrecision(bd);
						}
						numberPrecision.setPrecision(precision);

						// A value is written as a number only if it looks numeric and, once
						// rounded half-up (mode 4), fits Excel's 15-digit limit. Otherwise it is
						// written as text so that no digits are lost.
						if (checkIsNumric(srcValue.toString()) && !isDecimalTooBig(numberPrecision.getResult().setScale(precision, 4).toString())) {
							cell.setCellValue(numberPrecision.getResult().doubleValue());

							// Trims the shown decimals to the significant ones. Example: 12.500 at
							// precision 3 gives scale 1, so the format becomes #,##0.0. For 100,
							// stripTrailingZeros gives 1E+2 with scale -2, which getDecimalStyle
							// treats as no decimals.
							if(noDisplayScaleZero){
								int scale = numberPrecision.getResult().setScale(numberPrecision.getPrecision(), RoundingMode.HALF_UP).stripTrailingZeros().scale();
								numberPrecision.setPrecision(scale);
							}
							cell.setCellStyle(getDecimalStyle(wb, numberPrecision.getPrecision(), CELLSTYLE_ALIGN_DEFAULT));
						} else {
							// Non-numeric text is written as it stands, and numbers that are too
							// long are written as rounded plain text.
							if(!checkIsNumric(srcValue.toString())){
								cell.setCellValue(srcValue.toString());
							}else{
								cell.setCellValue(numberPrecision.getResult().setScale(precision, 4).toString());
							}
							cell.setCellStyle(getTextStyle(wb, CELLSTYLE_ALIGN_DEFAULT));
						}
						
					} catch (Exception e) {
						cell.setCellValue(srcValue.toString());
						cell.setCellStyle(getTextStyle(wb, CELLSTYLE_ALIGN_DEFAULT));
					}
					
				}
			}
			
			else if (((ReportColumn) col).getFieldProperty() instanceof DateTimeProp) {
				// An array value shows its slot 0 as text. Otherwise the string is written without
				// setting a style, so the cell keeps its default.
				if(value instanceof Object[]){
					Object[] val = (Object[])value;
					cell.setCellValue(val[0].toString());
					cell.setCellStyle(getTextStyle(wb, CELLSTYLE_ALIGN_DEFAULT));
				}else{
					cell.setCellValue(value == null ? "" : value.toString());
				}
			}
			else if(((ReportColumn) col).getFieldProperty() instanceof TimeProp){
				// Writes the base property's display text, but blank when the column value is
				// null.
				TimeProp fp = (TimeProp) ((ReportColumn) col).getFieldProperty();
				Object basePropDisplayValue = fp.getBasePropDisplayValue(rowData);
				String timeStr = basePropDisplayValue==null ? "" : basePropDisplayValue.toString();
				cell.setCellValue(value == null ? "" : timeStr);
				cell.setCellStyle(getTextStyle(wb, CELLSTYLE_ALIGN_DEFAULT));
			} else {
				cell.setCellValue(value == null ? "" : value.toString());
				cell.setCellStyle(getTextStyle(wb, CELLSTYLE_ALIGN_DEFAULT));
			}
		}else{
			cell.setCellValue(value == null ? "" : value.toString());
			cell.setCellStyle(getTextStyle(wb, CELLSTYLE_ALIGN_DEFAULT));
		}
	}
	/*
     * excel中保存数值的长度为15，超出的用科学计数，15位以内的全部替换为全零
     */
    private boolean isDecimalTooBig(String decimalStr){
        int i = decimalStr.lastIndexOf('.');
        int j = decimalStr.length() - 1;
        if (i >= 0){
            while (j > i && decimalStr.charAt(j) == '0'){
                j --;
            }
        } else {
            j++;
        }
        if (decimalStr.startsWith("-")) {
            j--;
        }
        
        return j > 15;
    }
	/**
	 * Starts from the field's scale. For a quantity with a unit field, it looks the unit up on the
	 * row, trying the sub-entry path, then the entry path, then the bare name. The unit's
	 * "precision" overrides the scale; if that read fails, the error is logged and the scale is
	 * kept.
	 */
	private int getDecimalPrecision(DynamicObject dr, DecimalProp prop) {
		String precisionField = "precision";

		int minimumFractionDigits = prop.getScale();
		if (prop.getControlPropName() != null && (prop instanceof QtyProp)) {

			IDataEntityType dt = prop.getParent();
			DynamicObject unit = null;

			if ((dt instanceof SubEntryType)){
				try {
					unit = (DynamicObject) dr.get(dt.getParent().getName() + "." + dt.getName() + "." + prop.getControlPropName());
				} catch (OrmException e) {
					try {
						unit = (DynamicObject) dr.get(dt.getParent().getName() + "." + prop.getControlPropName());
					} catch (OrmException e1) {
						unit = (DynamicObject)dr.get(prop.getControlPropName());
					}
				}
			} else if ((dt instanceof EntryType)){
				try {
					unit = (DynamicObject) dr.get(dt.getName() + "." + prop.getControlPropName());
				} catch (OrmException e) {
					unit = (DynamicObject)dr.get(prop.getControlPropName());
				}
			} else {
				try {
					unit = (DynamicObject) dr.get(prop.getControlPropName());
				} catch (KDException e) {
					unit = null;
				}
			}

			if ((unit != null)) {
				try {
					minimumFractionDigits = unit.getInt(precisionField);
				} catch (KDException e) {
					log.error(e);
				}
			}
		}
		return minimumFractionDigits;
	}

	/**
	 * The main currency format's "pp" for prices or "ap" for amounts replaces the field scale. A
	 * currency found on the row by the same path fallback as getDecimalPrecision then overrides it
	 * with its priceprecision or amtprecision.
	 */
	private int getAmountPrecision(DynamicObject dr, AmountProp prop) {
		String precisionField = "amtprecision";
		if (prop instanceof PriceProp) {
			precisionField = "priceprecision";
		}
		int minimumFractionDigits = prop.getScale();
		if ((prop instanceof PriceProp))
			minimumFractionDigits = Integer.parseInt(String.valueOf(FmtInfoUtils.getMainCurrencyFmt().get("pp")));
		else  {
			minimumFractionDigits = Integer.parseInt(String.valueOf(FmtInfoUtils.getMainCurrencyFmt().get("ap")));
		}

		if (prop.getControlPropName() != null) {
			IDataEntityType dt = prop.getParent();
			DynamicObject currency = null;

			if ((dt instanceof SubEntryType)){
				try {
					currency = (DynamicObject) dr.get(dt.getParent().getName() + "." + dt.getName() + "." + prop.getControlPropName());
				} catch (OrmException e) {
					try {
						currency = (DynamicObject) dr.get(dt.getParent().getName() + "." + prop.getControlPropName());
					} catch (OrmException e1) {
						currency = (DynamicObject)dr.get(prop.getControlPropName());
					}
				}
			} else if ((dt instanceof EntryType)){
				try {
					currency = (DynamicObject) dr.get(dt.getName() + "." + prop.getControlPropName());
				} catch (OrmException e) {
					currency = (DynamicObject)dr.get(prop.getControlPropName());
				}
			} else {
				try {
					currency = (DynamicObject) dr.get(prop.getControlPropName());
				} catch (KDException e) {
					currency = null;
				}
			}

			if ((currency != null)) {
				try {
					minimumFractionDigits = currency.getInt(precisionField);
				} catch (KDException e) {
					log.error(e);
				}
			}
		}
		return minimumFractionDigits;
	}

	/**
	 * Needs leading digits, so ".5" or "+1" returns false and takes the text path.
	 */
	private boolean checkIsNumric(String str) {
		return str.matches("-?[0-9]+.?[0-9]*");
	}

	/**
	 * Cached by alignment; format "@" makes Excel treat the cell as text.
	 */
	private CellStyle getTextStyle(SXSSFWorkbook wb, String align) {
		String style = "TEXT_" + align;
		CellStyle cs = textStyles.get(style);
		if (cs == null) {
			cs = wb.createCellStyle();
			cs.setDataFormat(wb.createDataFormat().getFormat("@"));

			cs.setAlignment(getAlignment(align));
			textStyles.put(style, cs);
		}
		return cs;
	}

	/**
	 * Styles are created on the workbook in use and cached for the instance's lifetime, so one
	 * instance serves one workbook.
	 */
	private Map<String, CellStyle> decimalStyles = new HashMap();
	private Map<String, CellStyle> textStyles = new HashMap();

	/**
	 * Precision 3 turns ".00" into ".000", giving "_(#,##0.000_);_(-#,##0.000_)". A precision of 0
	 * or less removes the decimals.
	 */
	private CellStyle getDecimalStyle(SXSSFWorkbook wb, int precision, String align) {
		CellStyle style = null;
		//让精度用中间空格隔开放置在Map中，防止Map中有相同的值，其实一个精度，一个Align就能保证style唯一
		style = decimalStyles.get(precision + " " + align);

		if (style == null) {
			String format = "_(#,##0.00_);_(-#,##0.00_)";
			format = format.replaceAll("\\.00", precision > 0 ? String.format(".%0" + precision + "d", 0) : "");
			style = wb.createCellStyle();

			style.setDataFormat(wb.createDataFormat().getFormat(format));

			style.setAlignment(getAlignment(align));

			decimalStyles.put(precision + " " + align, style);
		}
		return style;
	}
	/**
	 * HorizontalAlignment has no DEFAULT constant, so "default" throws inside valueOf and ends up
	 * as GENERAL.
	 */
	private HorizontalAlignment getAlignment(String align)
  {
    try
    {
      return HorizontalAlignment.valueOf(align.toUpperCase());
    } catch (Throwable e) { }
    return HorizontalAlignment.GENERAL; 
  }
	/**
	 * Zero and null are both written as an empty string instead of a number.
	 */
	protected void setCellNumberValue(XSSFCell cell, Number value) {
		if ((value == null) || (value.doubleValue() == 0.0D))
			cell.setCellValue(new XSSFRichTextString(""));
		else
			cell.setCellValue(value.doubleValue());
	}

	/**
	 * The caption fills row 0 and the search condition fills row 1 when it is not blank, each
	 * merged across the leaf-column count. addReportColumn uses the same filter as the header, so
	 * these rows match the header width. A merged region needs at least two cells, so a single
	 * column is not merged.
	 */
	private void createSearchCondition(SXSSFWorkbook wb, SXSSFSheet sheet, List<T> columns) {
		List<T> cols = new ArrayList<T>();
		addReportColumn(columns, cols);
		SXSSFRow row = sheet.createRow(0);
		row.setHeightInPoints(30);
		for (int i = 0; i < cols.size(); i++) {
			SXSSFCell cell = row.createCell(i);
			cell.setCellValue(getCaption());
			cell.setCellStyle(createTitleCellStyle(wb));
		}
		if (cols.size() > 1) {
			sheet.addMergedRegion(new CellRangeAddress(0, 0, 0, cols.size() - 1));
		}
		
		if (!StringUtils.isBlank(getSearchCondition())) {
			SXSSFRow row1 = sheet.createRow(1);
			for (int i = 0; i < cols.size(); i++) {
				SXSSFCell cell = row1.createCell(i);
				cell.setCellValue(getSearchCondition());
				cell.setCellStyle(createConditionCellStyle(wb));
			}
			if (cols.size() > 1) {
				sheet.addMergedRegion(new CellRangeAddress(1, 1, 0, cols.size() - 1));
			}
			filterRows = 2;
		}else{
			filterRows = 1;
		}
	}

	/**
	 * Creates a new bold, centered, bordered, wrapping style and font on every call.
	 */
	private static CellStyle createTitleCellStyle(SXSSFWorkbook wb) {
		CellStyle cellStyle = wb.createCellStyle();
		cellStyle.setAlignment(HorizontalAlignment.CENTER);
		cellStyle.setVerticalAlignment(VerticalAlignment.CENTER);
		cellStyle.setBorderBottom(BorderStyle.THIN);
		cellStyle.setBorderTop(BorderStyle.THIN);
		cellStyle.setBorderLeft(BorderStyle.THIN);
		cellStyle.setBorderRight(BorderStyle.THIN);
		cellStyle.setFillForegroundColor(IndexedColors.WHITE.getIndex());
		cellStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);
		cellStyle.setWrapText(true);

		Font headerFont = wb.createFont();
		headerFont.setBold(true);
		cellStyle.setFont(headerFont);
		return cellStyle;
	}
	
	/**
	 * Creates a new bordered, wrapping style with a blue font on every call.
	 */
	private static CellStyle createConditionCellStyle(SXSSFWorkbook wb) {
		CellStyle cellStyle = wb.createCellStyle();
		cellStyle.setBorderBottom(BorderStyle.THIN);
		cellStyle.setBorderTop(BorderStyle.THIN);
		cellStyle.setBorderLeft(BorderStyle.THIN);
		cellStyle.setBorderRight(BorderStyle.THIN);
		cellStyle.setFillForegroundColor(IndexedColors.WHITE.getIndex());
		cellStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);
		cellStyle.setWrapText(true);

		Font headerFont = wb.createFont();
		headerFont.setColor(IndexedColors.BLUE.index);
		cellStyle.setFont(headerFont);
		return cellStyle;
	}

	/**
	 * Same flattening as toReportColumns, but it keeps the generic type for the caption row.
	 */
	private void addReportColumn(List<T> columns, List<T> cols) {
		for (T col : columns) {
			if(!isValidColumn(col))
				continue;
			if (isColumnGroup(col)) {
				List<T> children = ((IColumnGroup)col).getChildren();

				addReportColumn(children, cols);
			} else {
				cols.add(col);
			}
		}
	}

	/**
	 * A report column is dropped when it is hidden, a picture, the "fseq" column or mapped to
	 * true. A group is dropped only when mapped to true. Any other type is kept.
	 */
	@SuppressWarnings({ "rawtypes"})
	private boolean isValidColumn(T col) {
		boolean validColumn = true;
		if (col instanceof ReportColumn){
			ReportColumn rc = (ReportColumn) col;
			if(rc.isHide())
				validColumn = false;
			else if (rc.isPicture() || (map.containsKey(rc.getFieldKey()) && map.get(rc.getFieldKey()))
					|| isSeqColumn((IColumn) col
					))
				validColumn = false;
		}else if(col instanceof ReportColumnGroup){
			ReportColumnGroup rc = (ReportColumnGroup) col;
			if(map.containsKey(rc.getFieldKey()) && map.get(rc.getFieldKey()))
				validColumn = false;
		}
	
		return validColumn;
	}

	/**
	 * Maps each field key to its caption for the final rename; for a duplicate key, the last
	 * caption wins.
	 */
	private Map<String, String> keyCaptionMap = new HashMap();

	/**
	 * A group writes its key on this row and recurses one row lower for its children without
	 * advancing colIndex. A leaf copies its key down into every deeper header row and then
	 * advances. Example: A, G(B, C) gives row 0 "A G G" and row 1 "A B C".
	 */
	private void createHeadColumn(SXSSFWorkbook wb, SXSSFSheet sheet, List<T> columns, int rowIndex) {
		for (T col : columns) {
			if(!isValidColumn(col))
				continue;
			SXSSFRow row;
			// A deeper header row is created the first time a group reaches that depth.
			if (rowIndex >= headRows.size()) {
				row = sheet.createRow(rowIndex + filterRows);
				headRows.add(row);
			} else {
				row = headRows.get(rowIndex);
			}
			setTempCell(sheet, rowIndex);//为单元格加边框
			SXSSFCell cell = row.createCell(colIndex);
			LocaleString caption = col.getCaption();
			String fieldKey = "";
			if(col instanceof kd.bos.entity.report.ReportColumnGroup)
				fieldKey = ((ReportColumnGroup)col).getFieldKey();
			else if(col instanceof kd.bos.entity.report.ReportColumn)
				fieldKey = ((ReportColumn)col).getFieldKey();
			
			keyCaptionMap.put(fieldKey, caption == null ? "" : caption.toString());

			cell.setCellValue(new XSSFRichTextString(fieldKey));
			cell.setCellType(CellType.STRING);
			cell.setCellStyle(getHeadColumnStyle(wb));
			
			if (isColumnGroup(col)) {
				List<T> children = ((IColumnGroup)col).getChildren();

				createHeadColumn(wb, sheet, children, rowIndex + 1);

				continue;
			}

			// Copies a leaf down into header rows that already exist below it, so that it later
			// merges vertically. Example: in G(B), D, the column D fills rows 0 and 1.
			int r = rowIndex;
			while(r < headRows.size() - 1){
				row = headRows.get(++r);
				copyCell(sheet.getRow(r - 1 + filterRows).getCell(colIndex), row.createCell(colIndex));
			}
			
			colIndex += 1;
		}
	}

	/**
	 * Fills gaps before a cell is written. In this row, missing cells to the left copy the cell
	 * above them. In the rows above, a missing cell at colIndex copies its left neighbour, so a
	 * group label spans its children.
	 */
	private void setTempCell(SXSSFSheet sheet, int rowIndex) {
		SXSSFRow row = sheet.getRow(rowIndex + filterRows);
		setTempCell(sheet, row, rowIndex, colIndex-1);

		for (int i = 0; i < rowIndex; i++) {
			SXSSFRow r = headRows.get(i);
			SXSSFCell cell = r.getCell(colIndex);
			if (cell == null)
				copyCell(r.getCell(colIndex-1), r.createCell(colIndex));
		}
	}

	/**
	 * Walks left, copying from the row above until it meets an existing cell; it does nothing on
	 * the top header row.
	 */
	private void setTempCell(SXSSFSheet sheet, SXSSFRow row, int rowIndex, int colIndex){
		if((rowIndex == 0) || (colIndex < 0))
			return;
		SXSSFCell cell = row.getCell(colIndex);
		if((cell == null) && (colIndex >= 0)){
			copyCell(sheet.getRow(filterRows + rowIndex - 1).getCell(colIndex), row.createCell(colIndex));
			if(colIndex > 0)
				setTempCell(sheet, row, rowIndex, colIndex - 1);
		}
	}

	private boolean isColumnGroup(T col) {
		return ((col instanceof IColumnGroup));
	}

	/**
	 * The source must hold a string, since its string value is read; its type and style are copied
	 * along with it.
	 */
	private void copyCell(SXSSFCell cell, SXSSFCell newCell) {
		newCell.setCellValue(cell.getStringCellValue());
		newCell.setCellType(cell.getCellTypeEnum());
		newCell.setCellStyle(cell.getCellStyle());
	}

	private CellStyle getHeadColumnStyle(SXSSFWorkbook wb) {
		if (this.headColumnStyle == null) {
			this.headColumnStyle = wb.createCellStyle();
			this.headColumnStyle.setBorderBottom(BorderStyle.THIN);
			this.headColumnStyle.setBorderTop(BorderStyle.THIN);
			this.headColumnStyle.setBorderLeft(BorderStyle.THIN);
			this.headColumnStyle.setBorderRight(BorderStyle.THIN);
			this.headColumnStyle.setFillForegroundColor(IndexedColors.GREY_40_PERCENT.getIndex());
			this.headColumnStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);
			this.headColumnStyle.setAlignment(HorizontalAlignment.CENTER);
			headColumnStyle.setVerticalAlignment(VerticalAlignment.CENTER);

			this.headColumnStyle.setHidden(false);
		}
		return this.headColumnStyle;
	}

	/**
	 * Widths are in 1/256 of a character and are capped at 255*256 = 65280, above which 6000 is
	 * used. "120px" becomes 4800. Without a width, the caption's byte count times 320 is used, so
	 * "Amount" becomes 1920. Otherwise the width is 1600. Widths that are neither px nor integers
	 * set nothing but still use up an index.
	 */
	private void adjustColumnWidth(SXSSFSheet sheet, List<IColumn> cols) {
		int index = 0;
		String width;
		for (IColumn col : cols) {
			if ((col.isHide()) || (col.isPicture()) || isSeqColumn(col))
				continue;
			if (col.getWidth() != null) {
				width = col.getWidth().getDefaultItem();
				if(!StringUtils.isEmpty(width)){
					if(width.endsWith("px")){
						width = width.substring(0, width.length() - 2);
						if(!StringUtils.isEmpty(width)){
							int w = Integer.parseInt(width.trim());
							if(w*40>65280)
								sheet.setColumnWidth(index, 6000);
							else 
							sheet.setColumnWidth(index, w*40);
						}
					}else if(IsIntNumber(width)){
						int w = Integer.parseInt(width.trim());
						if(w*40>65280)
							sheet.setColumnWidth(index, 6000);
						else 
						sheet.setColumnWidth(index, w*40);
					}
				}
			}else if(col.getCaption() != null && col.getCaption().getLocaleValue() != null){
				int w = col.getCaption().getLocaleValue().getBytes().length;
				if(w*2*160>65280)
					sheet.setColumnWidth(index, 6000);
				else 
				sheet.setColumnWidth(index, w*2*160);
			}else{
				sheet.setColumnWidth(index, 1600);
			}
			index++;
		}
	}
	
	private boolean match(String regex, String str) {
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(str);
		return matcher.matches();
	}
	
	/**
	 * Accepts a positive integer with no leading zero and an optional plus sign, so "0" and "012"
	 * are rejected.
	 */
	private boolean IsIntNumber(String str) {
		String regex = "^\\+?[1-9][0-9]*$";
		return match(regex, str);
	}

	/**
	 * For each cell, extends right over unmerged cells with the same key. On rows below the first,
	 * a cell is merged only when the cells above were also merged and equal, so one key under
	 * different parents stays split. It then extends down over equal keys. For "A G G / A B C", A
	 * spans rows 0–1 and G spans columns 1–2 of row 0.
	 */
	private void mergeTableHead(SXSSFSheet sheet) {
		MergeExcelCell[][] cells = getTableHeadCells(sheet);

		int rowCount = cells.length;
		if (rowCount == 0) {
			// An empty header grid raises the report-head-empty error.
			throw new KDException(BosErrorCode.reportHeadEmpty, new Object[0]);
		}
		int colCount = cells[0].length;

		for (int i = 0; i < rowCount; i++) {
			for (int j = 0; j < colCount; j++) {
				int col = j + 1;
				int row = i + 1;
				MergeExcelCell firstCell = cells[i][j];
				firstCell.setMerged(true);

				boolean colMerge = false;
				while (col < colCount) {
					MergeExcelCell colCell = cells[i][col];
					if ((colCell.isMerged()) || (!firstCell.getValue().equals(colCell.getValue()))) {
						break;
					}
					if (i == 0) {
						colCell.setMerged(true);
						colMerge = true;
					}
					if (i > 0 && cells[(i - 1)][j].getValue().equals(cells[(i - 1)][col].getValue())
							&& cells[(i - 1)][j].isMerged() && cells[(i - 1)][col].isMerged()) {
						colCell.setMerged(true);
						colMerge = true;
					}

					col++;
				}

				boolean rowMerge = false;
				while (row < rowCount) {
					MergeExcelCell rowCell = cells[row][j];
					if ((rowCell.isMerged()) || (!firstCell.getValue().equals(rowCell.getValue())))
						break;
					rowCell.setMerged(true);
					rowMerge = true;

					row++;
				}

				if ((colMerge) || (rowMerge)) {
					CellRangeAddress rang = new CellRangeAddress(i + filterRows, row + filterRows - 1, j, col - 1);
					sheet.addMergedRegion(rang);
				}
			}
		}
	}

	/**
	 * Builds a headRows by colIndex grid of key strings; every cell must exist, which the
	 * copy-down and gap filling ensure.
	 */
	private MergeExcelCell[][] getTableHeadCells(SXSSFSheet sheet) {
		int headRowSize = headRows.size();
		MergeExcelCell[][] cells = new MergeExcelCell[headRowSize][colIndex];

		for (int i = 0; i < headRowSize; i++) {
			SXSSFRow row = sheet.getRow(i + filterRows);
			for (int j = 0; j < colIndex; j++) {
				cells[i][j] = new MergeExcelCell(row.getCell(j).getStringCellValue());
			}
		}
		return cells;
	}

	/**
	 * Swaps each key for its caption; merged regions stay as they are.
	 */
	private void renameTableHeadCells(SXSSFSheet sheet) {
		int headRowSize = headRows.size();
		for (int i = 0; i < headRowSize; i++) {
			SXSSFRow row = sheet.getRow(i + filterRows);
			for (int j = 0; j < colIndex; j++)
				row.getCell(j).setCellValue(this.keyCaptionMap.get(row.getCell(j).getStringCellValue()));
		}
	}

	/**
	 * Builds formName-stamp-user.xlsx with a millisecond stamp; "hh" is the 12-hour field, so the
	 * stamp carries no AM/PM marker.
	 */
	protected String getTempFilename(String formName) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddhhmmssSSS");
		String currDateTime = dateFormat.format(new Date());
		String userName = RequestContext.get().getUserName();
		return formName + "-" + currDateTime + "-" + userName + ".xlsx";
	}

	public SXSSFWorkbook getWb() {
		return wb;
	}

	public void setWb(SXSSFWorkbook wb) {
		this.wb = wb;
	}

	public int getLoopTimes() {
		return loopTimes;
	}

	/**
	 * Must be set before each export call; 0 marks the first batch.
	 */
	public void setLoopTimes(int loopTimes) {
		this.loopTimes = loopTimes;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}
	
	/**
	 * Keeps only digits and dots, so "$1,234.50" becomes "1234.50".
	 */
	private String getNumber(String str)
	{
		return str.replaceAll("[^0-9\\.]", "");
	}
}
