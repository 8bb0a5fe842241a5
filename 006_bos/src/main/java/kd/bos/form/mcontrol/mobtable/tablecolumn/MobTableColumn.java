/*
 * Base column control that turns its properties into the map describing one table column.
 * createColumn starts from a copy of the column metadata and adds key, caption, editor, width,
 * visibility bits, alignment, colour and font size. It takes the editor from the custom editor
 * once setCustomEditor has been called, and otherwise from createEditor, which subclasses extend
 * by adding entries to the metadata's editor map. Visibility is kept as a comma-separated list of
 * form states and sent as a bit mask.
 */
package kd.bos.form.mcontrol.mobtable.tablecolumn;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.control.Control;

public class MobTableColumn extends Control implements IMobTableColumn{
	
	/**
	 * setVisible stores this when given null. It lists all six states, whose bits sum to 63.
	 */
	private static final String VISIBLE_DEFAULT_VALUE="init,new,edit,view,submit,audit";
	
	private static final String DEFAULT="default";
	private static final String LOOKUP="lookup";
	private static final String INIT="init";
	
	/**
	 * One bit per form state; getVisibleValue ORs together the bits of the listed states and
	 * ignores any name missing here.
	 */
	private static Map<String,Integer> mapVis=new HashMap<>(11);
	static{
		mapVis.put("new", 1);
		mapVis.put("edit", 2);
		mapVis.put("view", 4);
		mapVis.put("init", 8);
		mapVis.put("submit", 16);
		mapVis.put("audit", 32);	
	}
       
	/**
	 *实际字段key 
	 */
	private String fieldKey;
	/**
	 * 显示标题
	 */
	private LocaleString caption;
	/**
	 * 宽度
	 */
	private LocaleString width;
	
	/**
	 * 显示,值为:new,edit,view,init,submit,audit的逗号分割
	 */
	private String visible;
	
	/**
	 * 移动端列表字段
	 */
	private String mobTableField;
	
	/**
	 * 文本对齐方式
	 */
	private String textAlign;
	
	/**
	 * 前文字体颜色
	 */
	private String foreColor;
	
	/**
	 * 文本字体大小
	 */
	private int fontsize;
	
	/**
	 * Base entries copied into every column map; if its editor entry is a map, that map becomes
	 * the starting point of the generated editor.
	 */
	private Map<String,Object> columnMeta=new LinkedHashMap<>();

	private Map<String,Object> customEditor = new LinkedHashMap<>();
	
	/**
	 * Set by setCustomEditor. Once true, createColumn uses the custom editor and leaves out the
	 * font size.
	 */
	private boolean forceUseCustomEditor = false;

	@SimplePropertyAttribute
	public String getFieldKey() {
		return fieldKey;
	}

	public void setFieldKey(String fieldKey) {
		this.fieldKey = fieldKey;
	}

	@SimplePropertyAttribute
	public LocaleString getCaption() {
		return caption;
	}

	public void setCaption(LocaleString caption) {
		this.caption = caption;
	}

	@SimplePropertyAttribute
	public LocaleString getWidth() {
		return width;
	}

	public void setWidth(LocaleString width) {
		this.width = width;
	}

	@SimplePropertyAttribute
	public String getMobTableField() {
		return mobTableField;
	}

	public void setMobTableField(String mobTableField) {
		this.mobTableField = mobTableField;
	}

	@SimplePropertyAttribute
	public String getVisible() {
		return visible;
	}

	public void setVisible(String visible) {
		// Null is replaced by the full default list; any other value, including an empty string,
		// is stored as given.
		this.visible = visible==null?VISIBLE_DEFAULT_VALUE:visible;;
	}
	
	@SimplePropertyAttribute
	public String getTextAlign() {
		return textAlign;
	}

	public void setTextAlign(String textAlign) {
		this.textAlign = textAlign;
	}

	@SimplePropertyAttribute
	public String getForeColor() {
		return foreColor;
	}

	public void setForeColor(String foreColor) {
		this.foreColor = foreColor;
	}

	@SimplePropertyAttribute
	public int getFontSize() {
		return fontsize;
	}

	public void setFontSize(int fontSize) {
		this.fontsize = fontSize;
	}

	public Map<String, Object> getColumnMeta() {
		return columnMeta;
	}

	public void setColumnMeta(Map<String, Object> columnMeta) {
		// A null argument is ignored, so this setter never leaves the metadata map null.
		if(columnMeta!=null)
			this.columnMeta=columnMeta;
	}
	
	@Override
	public Map<String, Object> getCustomEditor() {
		return customEditor;
	}

	@Override
	public void setCustomEditor(Map<String, Object> customEditor) {
		this.customEditor = customEditor;
		// createColumn switches to this map from now on, even when null was passed.
		forceUseCustomEditor = true;
	}

	/**
	 * 创建一个列的默认数据
	 * @return
	 */
	public Map<String,Object> createColumn(){
		// The copy keeps the metadata entries, and the keys put below override any with the same
		// name. The copy is shallow, so a nested editor map is shared with the metadata.
		Map<String,Object> column=new LinkedHashMap<>(getColumnMeta());
		// The field key must be set before this call. Dots become underscores, so entry.name gives
		// entry_name.
		column.put("dataIndex", this.getFieldKey().replace(".", "_"));
		column.put("header", this.getCaption());
		column.put("editor", forceUseCustomEditor ? this.getCustomEditor(): createEditor());
		column.put("w", this.getWidth());
		column.put("vi", this.getVisibleValue());
		column.put("text-align", this.getTextAlign());
		column.put("fc", this.getForeColor());
		if (!forceUseCustomEditor) {
			column.put("fs", this.getFontSize());
		}
		return column;
	}


	protected Map<String,Object> createEditor(){
		Map<String,Object> colMeta=getColumnMeta();
		// Returns the metadata's own editor map, not a copy, so entries that subclasses put also
		// land in columnMeta and remain on later calls. Without a map entry, a fresh empty map is
		// returned.
		if(colMeta.get("editor") instanceof Map) {
			return  (Map<String,Object>) colMeta.get("editor");
		}else {
			return  new LinkedHashMap<String,Object>();
		}
	}
	
	public int getVisibleValue(){

		String visible=this.getVisible();
		// A visibility that was never set counts as all six states.
		if(visible==null) return 63;
		/**
		 * default或lookup的visible必需包含init
		 */
		if(visible.contains(DEFAULT) || visible.contains(LOOKUP)) {
			// A list naming default or lookup gains init if it lacks it. Because contains matches
			// substrings, "lookup,view" becomes "lookup,view,init", which gives 4|8=12.
			visible=StringUtils.isNotBlank(visible) && !visible.contains(INIT)
					? String.format("%s,%s",visible,INIT):visible;
		}
		
		// Only an empty string reaches this line, and it yields no bits.
		if(StringUtils.isEmpty(visible)) return 0;
		String[] vs= visible.split(",");
		int ret=0;
		// Entries are matched exactly, so a space around a comma leaves that state unmatched. For
		// example, "new,view" gives 1|4=5.
		for(String v:vs) {
			// default、lookup等没有对应位值的项忽略
			Integer bit=mapVis.get(v);
			if(bit!=null) {
				ret|=bit;
			}
		}
		
		return  ret;
	}
}
