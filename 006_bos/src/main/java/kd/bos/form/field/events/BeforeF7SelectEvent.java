package kd.bos.form.field.events;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.form.FormShowParameter;
import kd.bos.form.field.FieldEdit;
import kd.bos.orm.query.QFilter;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;

/**
 * F7选择前的事件
 */
@KSObject
public class BeforeF7SelectEvent extends EventObject {

	/**
	 * This value is shared with BasedataFuzzySearchEvent.
	 */
	private static final long serialVersionUID = 5383444459953635674L;
	private boolean cancel = false;
	private IDataEntityProperty property;
	private Object originalValue;
	private int row;
	private FormShowParameter param;
	private String sourceMethod;

	/**
	 * 初始化事件
	 * 
	 * @param source  事件源
	 * @param row        分录行号，如果为单据头的F7控件，则此 值为-1
	 * @param originalValue
	 */
	public BeforeF7SelectEvent(FieldEdit source, int row, Object originalValue) {
		super(source);
		// Always true for a FieldEdit argument. A null source fails earlier in the EventObject
		// constructor.
		if (source instanceof FieldEdit) {
			this.property = source.getProperty();
		}
		this.row = row;
		this.originalValue = originalValue;
	}
	
	/**
	 * 初始化事件
	 * 
	 * @param source  事件源
	 * @param row        分录行号，如果为单据头的F7控件，则此 值为-1
	 * @param originalValue
	 * @param sourceMethod
	 */
	public BeforeF7SelectEvent(FieldEdit source, int row, Object originalValue, String sourceMethod) {
		super(source);
		if (source instanceof FieldEdit) {
			this.property = source.getProperty();
		}
		this.row = row;
		this.originalValue = originalValue;
		this.sourceMethod = sourceMethod;
	}
	
	/**
	 * 原方法
	 * 
	 * @return
	 */
	public String getSourceMethod() {
		return sourceMethod;
	}

	private List<QFilter> customQFilters = new ArrayList<QFilter>();

	/**
	 * 自定义过滤条件,通过平台的QFilter，将这些条件拼接成过滤sql
	 * 
	 * @return
	 */
	@KSMethod
	public List<QFilter> getCustomQFilters() {
		return customQFilters;
	}

	/**
	 * 设置过滤条件
	 * 
	 * @param customQFilters
	 */
	@KSMethod
	public void setCustomQFilters(List<QFilter> customQFilters) {
		// Clears the old list before replacing it with a different list, so anyone still holding the previous list
		// reference sees it emptied. Passing null leaves the field null.
		if (this.customQFilters != customQFilters) {
			this.customQFilters.clear();
		}
		this.customQFilters = customQFilters;
	}

	/**
	 * 添加过滤条件
	 * 
	 * @param customQFilter
	 */
	@KSMethod
	public void addCustomQFilter(QFilter customQFilter) {
		// Nulls are skipped so the filter list holds only real conditions.
		if (customQFilter != null) {
			this.customQFilters.add(customQFilter);
		}
	}

	@Override
	@KSMethod
	public Object getSource() {
		return super.getSource();
	}

	
	
	/**
	 * 判断是取消选择
	 * @return
	 */
	@KSMethod
	public boolean isCancel() {
		return cancel;
	}

	/**
	 * 取消后F7列表不弹出，也不会执行其他过滤设置
	 * 
	 * @param cancel
	 */
	@KSMethod
	public void setCancel(boolean cancel) {
		this.cancel = cancel;
	}

	/**
	 * 获取表单中本基础资料控件的字段属性
	 * @return
	 */
	public IDataEntityProperty getProperty() {
		return property;
	}

	/**
	 * 获取行号
	 * @return
	 */
	@KSMethod
	public int getRow() {
		return row;
	}

	/**
	 * 获取F7打开列表的参数对象
	 * @return
	 */
	@KSMethod
	public FormShowParameter getFormShowParameter() {
		return param;
	}

	/**
	 * 设置F7打开列表的参数对象
	 */
	public void setFormShowParameter(FormShowParameter param) {
		this.param = param;
	}

	/**
	 * 原始值
	 * @return
	 */
	@KSMethod
	public Object getOriginalValue() {
		return originalValue;
	}

	

}
