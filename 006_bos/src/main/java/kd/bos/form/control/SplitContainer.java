/*
 * A split container that sends its collapse state and minimum sub-container sizes to the client as
 * field properties, using the inherited clientViewProxy. changeFlexStatus simply forwards to
 * hidePanel.
 */
package kd.bos.form.control;

import java.util.HashMap;
import java.util.Map;

import kd.bos.form.container.Container;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;

/**
 * 拆分容器控件
 */
@KSObject
public class SplitContainer extends Container {

	/**
	 * 展开或者折叠
	 *
	 * @param direction 左、右、下、上
	 * @param flag true展开 false折叠
	 * @deprecated
	 */
	@KSMethod
	@Deprecated
	public void changeFlexStatus(SplitDirection direction, boolean flag) {
		 this.hidePanel(direction, flag);
	}
	
	@KSMethod
	public void setSubContainerMinHeight(int minHeight) {
		// Only heights from 5 to 999 are sent, and 65 is excluded. For example, 64 is applied,
		// while 4, 65 and 1000 are ignored without any signal.
		if(minHeight >= 5 && minHeight != 65 && minHeight <1000)
		{
			clientViewProxy.setFieldProperty(this.getKey(), "minHeight", minHeight);
		}
	}
	
	@KSMethod
	public void setSubContainerMinWidth(int minWidth) {
		// Same rule as for the height, except that 300 is excluded. For example, 299 is sent,
		// while 300 and 1000 are not.
		if(minWidth >= 5 && minWidth != 300 && minWidth <1000)
		{
			clientViewProxy.setFieldProperty(this.getKey(), "minWidth", minWidth);
		}
	}
	
	
	/**
	 * 展开或者折叠
	 * 
	 * @param direction 左、右、下、上
	 * @param flag true展开 false折叠
	 */
	@KSMethod
	public void hidePanel(SplitDirection direction, boolean flag) {

		// The collapse value pairs the direction code with the flag. For example, up with false
		// gives dir 3 and state false.
		Map<String, Object> val = new HashMap<String, Object>();
		val.put("dir", direction.getValue());
		val.put("state", flag);
		clientViewProxy.setFieldProperty(getKey(), "collapse", val);

	}

	/**
	 * 切换状态
	 * @param targetKey
	 * @param collapse
	 */
	public void setCollapse(String targetKey, boolean collapse) {
		clientViewProxy.invokeControlMethod(targetKey, "setCollapse", collapse);
	}
}
