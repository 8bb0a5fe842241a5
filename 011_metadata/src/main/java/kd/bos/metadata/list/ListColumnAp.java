/*
 * Design-time description of a list column that feeds both a ListColumn runtime object and the
 * client column map. Stored strings fall back to defaults when read: a blank order reads as
 * NotOrder, a blank sequence type as NotSeq, and a null visibility as the full state list.
 * setRuntimeSimpleProperties copies these onto the runtime column and records a build error when
 * no field is bound. setProperties fills the field binding from a plain map and turns column
 * ordering and filtering off.
 */
package kd.bos.metadata.list;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.ComplexPropertyAttribute;
import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.Tips;
import kd.bos.entity.filter.SortType;
import kd.bos.list.ListColumn;
import kd.bos.list.SeqColumnType;
import kd.bos.metadata.form.ControlAp;

public class ListColumnAp extends ControlAp<ListColumn> {

	/**
	 * 字段名称
	 */
	private String listFieldId;
	/**
	 * 是否有超链接
	 */
	private boolean hyperlink;

	/** 是否排序 **/
	private String order;
	/** 显示抬头 **/
	private boolean showTitle = true;

	private String seqColumnType;

	private Tips ctlTips;
	/** 自动换行 **/
	private boolean autoTextWrap;

	public ListColumnAp() {
		this.visible = "default,lookup,init,new,edit,view,submit,audit";
	}

	@ComplexPropertyAttribute
	public Tips getCtlTips() {
		return ctlTips;
	}

	/**
	 * A null argument is ignored, so existing tips are kept rather than cleared.
	 */
	public void setCtlTips(Tips ctlTips) {
		if (ctlTips != null) {
			this.ctlTips = ctlTips;
		}
	}

	/**
	 * 自动换行
	 *
	 * @return 是否自动换行
	 */
	@Override
	@SimplePropertyAttribute(name = "AutoTextWrap")
	public boolean isAutoTextWrap(){
		return autoTextWrap;
	}

	/**
	 * 是否自动换行
	 *
	 * @param autoTextWrap 是否自动换行
	 */
	@Override
	public void setAutoTextWrap(boolean autoTextWrap){
		this.autoTextWrap=autoTextWrap;
	}


	@SimplePropertyAttribute
	public String getOrder() {
		// Returns the stored order, or the NotOrder name when it is null or blank, so callers
		// never receive a blank value.
		return StringUtils.isBlank(this.order) ? SortType.NotOrder.name() : this.order;
	}

	public void setOrder(String order) {
		this.order = order;
	}

	@SimplePropertyAttribute
	public String getSeqColumnType() {
		// A null or blank sequence type reads as the NotSeq name.
		return StringUtils.isBlank(this.seqColumnType) ? SeqColumnType.NotSeq.name() : this.seqColumnType;
	}

	public void setSeqColumnType(String seqColumnType) {
		this.seqColumnType = seqColumnType;
	}

	@SimplePropertyAttribute(name = "ShowTitle")
	@DefaultValueAttribute("true")
	public boolean isShowTitle() {
		return showTitle;
	}

	public void setShowTitle(boolean showLabel) {
		this.showTitle = showLabel;
	}

	/**
	 * 字段名称
	 *
	 * @return 字段名称
	 */
	@SimplePropertyAttribute
	public String getListFieldId() {
		return listFieldId;
	}

	/**
	 * 字段名称
	 *
	 * @param listFieldId 字段名称
	 */
	public void setListFieldId(String listFieldId) {
		this.listFieldId = listFieldId;
	}

	/**
	 * 是否有超链接
	 */
	@SimplePropertyAttribute(name = "Hyperlink")
	public boolean isHyperlink() {
		return hyperlink;
	}

	/**
	 * 是否有超链接
	 */
	public void setHyperlink(boolean hyperlink) {
		this.hyperlink = hyperlink;
	}

	/**
	 * 是否显示
	 */
	@Override
	@SimplePropertyAttribute
	@DefaultValueAttribute("default,lookup,init,new,edit,view,submit,audit")
	public String getVisible() {
		return this.visible;
	}

	/**
	 * 是否显示
	 */
	@Override
	public void setVisible(String visible) {
		this.visible = visible == null ? "default,lookup,init,new,edit,view,submit,audit" : visible;
	}

	@SimplePropertyAttribute
	public String getFieldForeColor() {
		return this.fieldForeColor;
	}

	public void setFieldForeColor(String fieldForeColor) {
		this.fieldForeColor = fieldForeColor;
	}

	@SimplePropertyAttribute
	public String getFieldBackColor() {
		return this.fieldBackColor;
	}

	public void setFieldBackColor(String fieldBackColor) {
		this.fieldBackColor = fieldBackColor;
	}

	@SimplePropertyAttribute
	public String getFieldTextAlign() {
		return this.fieldTextAlign;
	}

	public void setFieldTextAlign(String fieldTextAlign) {
		this.fieldTextAlign = fieldTextAlign;
	}

	@SimplePropertyAttribute
	@DefaultValueAttribute("12")
	public int getFieldFontSize() {
		return this.fieldFontSize;
	}

	public void setFieldFontSize(int fieldFontsize) {
		this.fieldFontSize = fieldFontsize;
	}

	private String fieldForeColor;
	private String fieldBackColor;
	private String fieldTextAlign;
	private int fieldFontSize = 12;

	/**
	 * Collects only the field styling that differs from the defaults. A font size of 12 and empty
	 * colors or alignment are left out, so an unstyled column yields an empty map, while a size of
	 * 14 alone yields {fs=14}.
	 */
	protected Map<String, Object> createEditor() {
		Map<String, Object> editor = new HashMap<>();
		if (this.getFieldFontSize() != 12) {
			editor.put("fs", this.getFieldFontSize());
		}
		if (StringUtils.isNotEmpty(this.getFieldForeColor())) {
			editor.put("fc", this.getFieldForeColor());
		}
		if (StringUtils.isNotEmpty(this.getFieldBackColor())) {
			editor.put("bc", this.getFieldBackColor());
		}
		if (StringUtils.isNotEmpty(this.getFieldTextAlign())) {
			editor.put("text-align", this.getFieldTextAlign());
		}

		return editor;
	}

	@Override
	public Map<String, Object> createControl() {
		Map<String, Object> ctl = super.createControl();
		// With the title hidden, the header is an empty LocaleString instead of the column name,
		// and sti tells the client which case applies.
		if (isShowTitle()) {
			ctl.put("sti", true);
			ctl.put("header", this.getName());
		} else {
			ctl.put("sti", false);
			ctl.put("header", new LocaleString(""));
		}
		ctl.put("ln", isHyperlink());
		// atw is sent only when wrapping is on, so its absence means no wrap.
		if (isAutoTextWrap()) {
			ctl.put("atw", isAutoTextWrap());
		}
		return ctl;
	}

	@Override
	protected ListColumn createRuntimeControl() {
		return new ListColumn();
	}

	@Override
	protected void setRuntimeSimpleProperties(ListColumn ctl) {
		// A missing field binding is recorded as a build error with the column's key and name, but
		// the remaining properties are still applied.
		if (StringUtils.isBlank(getListFieldId())) {
			addBuildError(2, getKey(),
					String.format(ResManager.loadKDString("%s-%s需要绑定字段映射", "ListColumnAp_0", "bos-metadata", new Object[0]),
							getKey(), getName()));
		}
		super.setRuntimeSimpleProperties(ctl);
		if (StringUtils.isNotBlank(getListFieldId())) {
			// The field key is stored lower-cased, so a binding of "BillNo" becomes "billno".
			ctl.setListFieldKey(getListFieldId().toLowerCase());
		}
		ctl.setCaption(getName());
		ctl.setTextAlign(getTextAlign());
		ctl.setWidth(getWidth());
		ctl.setHyperlink(hyperlink);
		ctl.setForeColor(getForeColor());
		ctl.setBackColor(getBackColor());
		ctl.setFontSize(getFontSize());
		ctl.setVisible(getVisibleValue());
		ctl.setSeqColumnType(getSeqColumnType());
		ctl.setOrder(getOrder());
		ctl.setCtlTips(getCtlTips());
		ctl.setAutoTextWrap(isAutoTextWrap());
		// This must come after setOrder(getOrder()) above: when column ordering and filtering is
		// off, the column is forced to NotOrder whatever order was configured.
		if (!this.isColumnOrderAndFilter()) {
			ctl.setOrder(SortType.NotOrder.name());
		}
		ctl.setColumnOrderAndFilter(isColumnOrderAndFilter());
	}

	/**
	 * Expects an Id entry for the field binding and a non-null SeqType entry, because toString is
	 * called on it. Columns built this way have column ordering and filtering disabled.
	 */
	public void setProperties(Map<String, Object> props) {
		setListFieldId((String) props.get("Id"));
		setSeqColumnType(props.get("SeqType").toString());
		setColumnOrderAndFilter(false);
	}

	/**
	 * Defaults to true, matching its DefaultValueAttribute; setRuntimeSimpleProperties uses it to
	 * decide whether the configured order survives.
	 */
	private boolean columnOrderAndFilter = true;

	@SimplePropertyAttribute(name = "ColumnOrderAndFilter")
	@DefaultValueAttribute("true")
	public boolean isColumnOrderAndFilter() {
		return columnOrderAndFilter;
	}

	public void setColumnOrderAndFilter(boolean columnOrderAndFilter) {
		this.columnOrderAndFilter = columnOrderAndFilter;
	}
}
