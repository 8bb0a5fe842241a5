package kd.bos.form;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import kd.bos.dataentity.entity.ComplexPropertyAttribute;
import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;

/**
 * The type Open style.
 */
@KSObject
public class OpenStyle implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Starts as Default, since forValue(0) maps to Default; the constructor then sets it again
	 * through setShowType.
	 */
	private ShowType showType = ShowType.forValue(0);
	private String targetKey;
	private String cacheId;
	// 用于定义特殊页面样式
	private StyleCss inlineStyleCss;
    //浮窗位置
    private FloatingDirection floatingDirection;

	/**
	 * Gets floating direction.
	 *
	 * @return the floating direction
	 */
	@KSMethod
	@SimplePropertyAttribute
    public FloatingDirection getFloatingDirection() {
        return floatingDirection;
    }

	/**
	 * Sets floating direction.
	 *
	 * @param floatingDirection the floating direction
	 */
	public void setFloatingDirection(FloatingDirection floatingDirection) {
        this.floatingDirection = floatingDirection;
    }

    //悬浮窗界面在新构造后是否不切换焦点
    private boolean noSwitchFocus = false;

	/**
	 * Is no switch focus boolean.
	 *
	 * @return the boolean
	 */
	@SimplePropertyAttribute(name = "NoSwitchFocus")
	@DefaultValueAttribute("false")
	public boolean isNoSwitchFocus() {
		return noSwitchFocus;
	}

	/**
	 * Sets no switch focus.
	 *
	 * @param noSwitchFocus the no switch focus
	 */
	@SimplePropertyAttribute
	public void setNoSwitchFocus(boolean noSwitchFocus) {
		this.noSwitchFocus = noSwitchFocus;
	}


    private Map<String, String> custParam;

	/**
	 * Gets cust param.
	 *
	 * @return the cust param
	 */
	@KSMethod
    @SimplePropertyAttribute
    public Map<String, String> getCustParam() {
        return custParam;
    }

	/**
	 * Sets cust param.
	 *
	 * @param custParam the cust param
	 */
	@KSMethod
    public void setCustParam(Map<String, String> custParam) {
        this.custParam = custParam;
    }

	/**
	 * Instantiates a new Open style.
	 */
	public OpenStyle() {
		setShowType(ShowType.Default);
	}

	/**
	 * Gets show type.
	 *
	 * @return the show type
	 */
	@SimplePropertyAttribute
	@KSMethod
	public ShowType getShowType() {
		return showType;
	}

	/**
	 * Sets show type.
	 *
	 * @param value the value
	 */
	@KSMethod
	public void setShowType(ShowType value) {
		// The client value always takes the requested type, but showType keeps its previous value
		// when InCurrentForm is asked for, so the two can differ.
		clientShowType = value;
		if (value != ShowType.InCurrentForm) {
			showType = value;
		}
	}

	/**
	 * Gets client show type.
	 *
	 * @return the client show type
	 */
	@SimplePropertyAttribute
	@KSMethod
	public ShowType getClientShowType() {
		// Falls back to showType only when clientShowType was explicitly set to null, because the
		// field starts as Default.
		if (clientShowType == null) {
			clientShowType = showType;
		}
		return clientShowType;
	}

	/**
	 * Sets client show type.
	 *
	 * @param value the value
	 */
	public void setClientShowType(ShowType value) {
		clientShowType = value;
	}

	/**
	 * Declared after the getters but still initialised before the constructor body runs, so
	 * setShowType in the constructor overwrites this value.
	 */
	private ShowType clientShowType = ShowType.forValue(0);

	/**
	 * Gets target key.
	 *
	 * @return the target key
	 */
	@KSMethod
	@SimplePropertyAttribute
	public String getTargetKey() {
		if (!StringUtils.isEmpty(targetKey)) {
			// Callers get the key lowercased, while getConfig sends the raw stored value, so for
			// "MyPanel" the getter returns "mypanel" and the config holds "MyPanel".
			return targetKey.toLowerCase();
		}
		return targetKey;
	}

	/**
	 * Sets target key.
	 *
	 * @param value the value
	 */
	@KSMethod
	public void setTargetKey(String value) {
		targetKey = value;
	}

	/**
	 * Gets cache id.
	 *
	 * @return the cache id
	 */
	@KSMethod
	@SimplePropertyAttribute
	public String getCacheId() {
		return cacheId;
	}

	/**
	 * Sets cache id.
	 *
	 * @param value the value
	 */
	@KSMethod
	public void setCacheId(String value) {
		cacheId = value;
	}

	/**
	 * Gets inline style css.
	 *
	 * @return the inline style css
	 */
	@ComplexPropertyAttribute
	public StyleCss getInlineStyleCss() {
		return inlineStyleCss;
	}

	/**
	 * Sets inline style css.
	 *
	 * @param value the value
	 */
	public void setInlineStyleCss(StyleCss value) {
		inlineStyleCss = value;
	}

	/**
	 * Gets config.
	 *
	 * @return the config
	 */
	public Map<String, Object> getConfig() {
		Map<String, Object> config = new HashMap<>();
		// The client show type, not showType, is what reaches the config, so InCurrentForm is sent
		// as 8 even though showType stays unchanged.
		config.put("showType", getClientShowType().getValue());
		// Blank keys and ids are left out of the map entirely, so the receiver sees no entry
		// rather than an empty string.
		if (StringUtils.isNotBlank(targetKey)) {
			config.put("targetKey", targetKey);
		}
		if (StringUtils.isNotBlank(cacheId)) {
			config.put("cacheId", cacheId);
		}
		if (custParam != null) {
			Iterator<Map.Entry<String, String>> it = custParam.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, String> entry = it.next();
				String key = entry.getKey();
				String value = entry.getValue();
				// Custom parameters are copied after targetKey and cacheId, so an entry with a key
				// such as "showType" or "cacheId" replaces the value written earlier.
				config.put(key, value);
			}
		}
		if (floatingDirection != null) {
			config.put("direction", floatingDirection.getValue());
		}
		// The flag is written only when true, so false leaves no "noSwitchFocus" entry.
		if (this.isNoSwitchFocus()) {
			config.put("noSwitchFocus", this.noSwitchFocus);
		}
		return config;
	}
}
