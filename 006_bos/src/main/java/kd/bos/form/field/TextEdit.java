/*
 * Text field editor that masks password values and turns blank non-localized values into empty
 * strings when binding. On post it checks length against the property's maximum if
 * VerityConfiguration enables that. Button click listeners get a cancelable beforeClick followed
 * by click, and input focus listeners are notified with the latest focus state. A nonblank
 * postback may add a new row through addNewLineIfKeyField.
 */
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.config.VerityConfiguration;
import kd.bos.dataentity.entity.ILocaleValue;
import kd.bos.dataentity.entity.LocaleValue;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.entity.property.TextProp;
import kd.bos.form.BindingContext;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.control.events.ClickEvent;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.FireFocusEvent;
import kd.bos.form.control.events.ISuportClick;
import kd.bos.form.control.events.InputFocusListener;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;

@KSObject
public class TextEdit extends FieldEdit implements ISuportClick {
	/**
	 * Exposed to metadata as the "SensitiveInfo" property.
	 */
	private boolean sensitiveInfo;

	/**
	 * 点击按钮
	 */
	protected List<ClickListener> buttonClickListeners = new ArrayList<ClickListener>();

	public void addButtonClickListener(ClickListener listener) {
		buttonClickListeners.add(listener);
	}

	/**
	 * Holds the focus state last passed to inputFocus.
	 */
	private boolean fireFocus = false;

	@KSMethod
	public boolean isFireFocus() {
		return fireFocus;
	}

	public void setFireFocus(boolean isFireFocus) {
		this.fireFocus = isFireFocus;
	}

	// inputFocusListeners集合，用于输入框的获取焦点事件
	private List<InputFocusListener> inputFocusListeners = new ArrayList<>();

	@KSMethod
	public void addInputFocusListener(InputFocusListener listener) {
		// Each registration also queues an "updateControlMetadata" action with this key and
		// {"fireFocusEvent": true}, so the client starts reporting focus changes.
		IClientViewProxy proxy = this.view.getService(IClientViewProxy.class);
		List<Object> paras = new ArrayList<>(2);
		Map<String, Object> ctl = new HashMap<>();
		ctl.put("fireFocusEvent", true);
		paras.add(this.getKey());
		paras.add(ctl);
		proxy.addAction("updateControlMetadata", paras);
		this.inputFocusListeners.add(listener);
	}

	@KSMethod
	public void inputFocus(boolean isFocus) {
		// The flag is recorded first, so listeners reading isFireFocus see the new state.
		this.setFireFocus(isFocus);
		FireFocusEvent event = new FireFocusEvent(this);
		for (InputFocusListener inputFocusListener : this.inputFocusListeners) {
			inputFocusListener.inputFocus(event);
		}
	}

	/**
	 * 返回敏感字段 .
	 */
	@SimplePropertyAttribute(name = "SensitiveInfo")
	public boolean isSensitiveInfo() {
		return sensitiveInfo;
	}

	public void setSensitiveInfo(boolean sensitiveInfo) {
		this.sensitiveInfo = sensitiveInfo;
	}

	public void click() {
		BeforeClickEvent e = new BeforeClickEvent(this);
		// Cancel is checked after all listeners' beforeClick, and a cancelled event skips click
		// entirely.
		this.fireBeforeClick(e);
		if (e.isCancel()) {
			return;
		} else {
			ClickEvent clickEvent = new ClickEvent(this);
			this.fireClick(clickEvent);
		}
	}

	/**
	 * click之前的调用事件.
	 */
	protected void fireBeforeClick(BeforeClickEvent e) {
		for (ClickListener l : buttonClickListeners) {
			l.beforeClick(e);
		}

	}

	protected void fireClick(ClickEvent e) {
		if (buttonClickListeners != null) {
			for (ClickListener l : buttonClickListeners) {
				l.click(e);
			}
		}
	}

	/**
	 * 获取绑定的数据
	 *
	 * @param bctx
	 *            数据上下文
	 * @return Object
	 */
	@Override
	public Object getBindingValue(BindingContext bctx) {
		// 如果密码则为显示******
		IDataEntityProperty prop = this.getProperty();
		boolean isPassword = false;
		if (prop instanceof TextProp) {
			isPassword = ((TextProp) prop).isPassword();
		}
		Object v = super.getBindingValue(bctx);

		// Localized values pass through unchanged unless the property is a password. Other values
		// become "" when blank, null included, and "******" when they are a password.
		if (v instanceof ILocaleValue) {
			if (isPassword) {
				v = new LocaleValue("******");
			}
		} else if (StringUtils.isBlank(v)) {
			v = "";
		} else if (isPassword) {
			v = "******";
		}
		return v;
	}

	@Override
	public void addClickListener(ClickListener listener) {
		buttonClickListeners.add(listener);
	}

	@Override
	public void addItemClickListener(ItemClickListener listener) {
	}

	@Override
	protected boolean postDataCheck(Object value) {
		// With the length check disabled in configuration every value passes.
		if (!VerityConfiguration.needCheckTextLength()) {
			return true;
		}

		IDataEntityProperty prop = this.getProperty();

		// Null always passes.
		if (null == value) {
			return true;
		}

		boolean legal = true;

		if (prop instanceof TextProp) {
			legal = checkTextBounds(value);
		}
		return legal;
	}

	private boolean checkTextBounds(Object value) {
		TextProp textProp = (TextProp) this.prop;

		boolean legal = true;
		// For multilingual text, a Map of language to text fails on the first entry longer than
		// the maximum. A non-Map value for such a property passes.
		if (prop instanceof MuliLangTextProp) {
			if (value instanceof Map) {
				Map<String, String> multiLang = (Map<String, String>) value;
				for (Map.Entry<String, String> item : multiLang.entrySet()) {
					String itemValue = item.getValue();
					if (!isLegalBound(itemValue, textProp.getMaxLenth())) {
						legal = false;
						break;
					}
				}
			}
		} else {
			legal = isLegalBound(value, textProp.getMaxLenth());
		}

		if (!legal) {

			String	msg = ResManager.loadKDString("字段“%s”输入长度超出限定范围[%s,%s]", "TextProp_0", "bos-entity-core",
					new Object[] {});

			// The error message fills in the field's display name with the property's minimum and
			// maximum length.
			postErrorMessage = String.format(msg, prop.getDisplayName(), textProp.getMinLenth(), textProp.getMaxLenth());
		}
		return legal;
	}

	private boolean isLegalBound(Object value, int maxLength) {
		// Example with maxLength 5: "  abcde  " trims to 5 and passes, while "abcdef" at 6 fails;
		// a blank value or maxLength 0 always passes.
		if (StringUtils.isBlank(value)) {
			return true;// 为空不检测
		}
		if (0 == maxLength) {
			return true;// 默认最大长度为不限制
		}
		int len = value.toString().trim().length();
		return len <= maxLength;
	}

	@Override
	public void postBack(Object value, int rowIndex, int parentRowIndex) {
		super.postBack(value, rowIndex, parentRowIndex);
		// The new-row step runs after the parent postBack, and only for a nonblank value; it
		// requests one row after rowIndex.
		if (StringUtils.isNotBlank(value)) {
			// 增加一行
			addNewLineIfKeyField(1, rowIndex);
		}
	}
}
