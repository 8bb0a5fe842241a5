package kd.bos.metadata.form;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.ComplexPropertyAttribute;
import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.control.Control;
import kd.bos.metadata.AbstractElement;
import kd.bos.metadata.exception.ErrorInfo;

/**
 * Design-time description of one control of a form. It gives the control's map for the client
 * (createControl) and the runtime control (buildRuntimeControl); subclasses add their own settings
 * to both.
 *
 * @param <T> the runtime control
 */
public abstract class ControlAp<T extends Control> extends AbstractElement {

	private static final String DEFAULT = "default";
	private static final String LOOKUP = "lookup";
	private static final String INIT = "init";
	private static final Map<String, Integer> STATUS_BITS = new HashMap<>(8);

	static {
		STATUS_BITS.put("new", 1);
		STATUS_BITS.put("edit", 2);
		STATUS_BITS.put("view", 4);
		STATUS_BITS.put(INIT, 8);
		STATUS_BITS.put("submit", 16);
		STATUS_BITS.put("audit", 32);
	}

	/**
	 * The form this control belongs to; set when the form indexes its items.
	 */
	protected FormMetadata formMetadata;

	/**
	 * Statuses in which the control shows, comma separated, e.g. "init,new,edit".
	 */
	protected String visible = "init,new,edit,view,submit,audit";

	private int index;
	private String lock = "";
	private boolean hidden;
	private LocaleString width;
	private LocaleString height;
	private String foreColor;
	private String backColor;
	private int fontSize = 12;
	private String textAlign = DEFAULT;
	private boolean autoTextWrap;
	private Style style;
	private String radius;
	private int grow;
	private int shrink = 1;

	public void setFormMetadata(FormMetadata formMetadata) {
		this.formMetadata = formMetadata;
	}

	public FormMetadata getFormMetadata() {
		return formMetadata;
	}

	/**
	 * Position among the controls of the same container.
	 */
	@SimplePropertyAttribute
	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	@SimplePropertyAttribute
	@DefaultValueAttribute("init,new,edit,view,submit,audit")
	public String getVisible() {
		return visible;
	}

	public void setVisible(String visible) {
		this.visible = visible;
	}

	/**
	 * Statuses in which the control is locked, comma separated like Visible; none by default.
	 */
	@SimplePropertyAttribute
	@DefaultValueAttribute("")
	public String getLock() {
		return lock;
	}

	public void setLock(String lock) {
		this.lock = lock;
	}

	@SimplePropertyAttribute(name = "Hidden")
	public boolean isHidden() {
		return hidden;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	@SimplePropertyAttribute
	public LocaleString getWidth() {
		return width;
	}

	public void setWidth(LocaleString width) {
		this.width = width;
	}

	@SimplePropertyAttribute
	public LocaleString getHeight() {
		return height;
	}

	public void setHeight(LocaleString height) {
		this.height = height;
	}

	@SimplePropertyAttribute
	public String getForeColor() {
		return foreColor;
	}

	public void setForeColor(String foreColor) {
		this.foreColor = foreColor;
	}

	@SimplePropertyAttribute
	public String getBackColor() {
		return backColor;
	}

	public void setBackColor(String backColor) {
		this.backColor = backColor;
	}

	@SimplePropertyAttribute
	@DefaultValueAttribute("12")
	public int getFontSize() {
		return fontSize;
	}

	public void setFontSize(int fontSize) {
		this.fontSize = fontSize;
	}

	@SimplePropertyAttribute
	@DefaultValueAttribute(DEFAULT)
	public String getTextAlign() {
		return textAlign;
	}

	public void setTextAlign(String textAlign) {
		this.textAlign = textAlign;
	}

	@SimplePropertyAttribute(name = "AutoTextWrap")
	public boolean isAutoTextWrap() {
		return autoTextWrap;
	}

	public void setAutoTextWrap(boolean autoTextWrap) {
		this.autoTextWrap = autoTextWrap;
	}

	@ComplexPropertyAttribute
	public Style getStyle() {
		return style;
	}

	public void setStyle(Style style) {
		this.style = style;
	}

	/**
	 * Corner radius, a CSS length such as "4px".
	 */
	@SimplePropertyAttribute
	public String getRadius() {
		return radius;
	}

	public void setRadius(String radius) {
		this.radius = radius;
	}

	/**
	 * How much of the free room of a flex container the control takes, as CSS flex-grow.
	 */
	@SimplePropertyAttribute
	public int getGrow() {
		return grow;
	}

	public void setGrow(int grow) {
		this.grow = grow;
	}

	/**
	 * How much the control gives way when a flex container is short of room, as CSS flex-shrink.
	 */
	@SimplePropertyAttribute
	@DefaultValueAttribute("1")
	public int getShrink() {
		return shrink;
	}

	public void setShrink(int shrink) {
		this.shrink = shrink;
	}

	/**
	 * Visible as a bit set of statuses: new 1, edit 2, view 4, init 8, submit 16, audit 32. Unset
	 * means every status (63); "default" and "lookup" carry init with them.
	 */
	public int getVisibleValue() {
		return getStatusValue(getVisible());
	}

	/**
	 * Lock as a bit set of statuses, like getVisibleValue; unset means never locked.
	 */
	public int getLockValue() {
		return StringUtils.isBlank(getLock()) ? 0 : getStatusValue(getLock());
	}

	private static int getStatusValue(String statuses) {
		if (statuses == null) {
			return 63;
		}
		String value = statuses;
		if ((value.contains(DEFAULT) || value.contains(LOOKUP)) && !value.contains(INIT)) {
			value = value + "," + INIT;
		}
		int bits = 0;
		for (String status : value.split(",")) {
			Integer bit = STATUS_BITS.get(status.trim());
			if (bit != null) {
				bits |= bit;
			}
		}
		return bits;
	}

	/**
	 * The control's map for the client.
	 */
	public Map<String, Object> createControl() {
		Map<String, Object> ctl = new HashMap<>();
		ctl.put("id", getKey());
		ctl.put("vi", getVisibleValue());
		int lockValue = getLockValue();
		if (lockValue != 0) {
			ctl.put("l", lockValue);
		}
		if (getWidth() != null) {
			ctl.put("w", getWidth());
		}
		if (getHeight() != null) {
			ctl.put("h", getHeight());
		}
		if (StringUtils.isNotBlank(getForeColor())) {
			ctl.put("fc", getForeColor());
		}
		if (StringUtils.isNotBlank(getBackColor())) {
			ctl.put("bc", getBackColor());
		}
		if (getFontSize() != 12) {
			ctl.put("fs", getFontSize());
		}
		if (StringUtils.isNotBlank(getTextAlign()) && !DEFAULT.equals(getTextAlign())) {
			ctl.put("text-align", getTextAlign());
		}
		if (StringUtils.isNotBlank(getRadius())) {
			ctl.put("rd", getRadius());
		}
		if (getGrow() != 0) {
			ctl.put("grow", getGrow());
		}
		if (getShrink() != 1) {
			ctl.put("shrink", getShrink());
		}
		if (getStyle() != null && !getStyle().getStyle().isEmpty()) {
			ctl.put("s", getStyle().getStyle());
		}
		return ctl;
	}

	/**
	 * The control's map for the form designer; the same as for the client unless a subclass adds to
	 * it.
	 */
	public Map<String, Object> createDesignerControl() {
		return createControl();
	}

	/**
	 * A new, empty runtime control of this kind.
	 */
	protected abstract T createRuntimeControl();

	protected void setRuntimeSimpleProperties(T ctl) {
		ctl.setKey(getKey());
	}

	/**
	 * The runtime control with this design's settings.
	 */
	public T buildRuntimeControl() {
		T ctl = createRuntimeControl();
		setRuntimeSimpleProperties(ctl);
		return ctl;
	}

	/**
	 * Records an error in the form being built; level 2 stops the build.
	 */
	protected void addBuildError(int level, String propertyName, String error) {
		ErrorInfo info = new ErrorInfo();
		info.setItemId(getId());
		info.setPropertyName(propertyName);
		info.setType("form");
		info.setLevel(level);
		info.setError(error);
		if (formMetadata != null && !formMetadata.getBuildErrors().contains(info)) {
			formMetadata.addError(info);
		}
	}

	/**
	 * Replaces the ids of entity items this control is bound to by the ones mapped in idMap; a
	 * plain control is bound to none.
	 */
	public void resetEntityItemId(Map<String, String> idMap) {
	}
}
