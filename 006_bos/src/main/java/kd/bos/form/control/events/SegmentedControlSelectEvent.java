/*
 * Carries the key of the segment chosen in a segmented control to its select listeners;
 * setSegmentKey allows the key to be replaced after construction.
 */
package kd.bos.form.control.events;

import java.util.EventObject;

/**
 * 分段控制器分段选择事件
 * 
 * @see kd.bos.form.control.SegmentedControl
 * @see kd.bos.form.control.events.SegmentedControlSelectListener
 * 
 */
public class SegmentedControlSelectEvent extends EventObject {

	private static final long serialVersionUID = -7685069251772954669L;

	public SegmentedControlSelectEvent(Object source, String segmentKey) {
		super(source);
		this.segmentKey = segmentKey;
	}

	/**
	 * 选中的分段按键值
	 */
	private String segmentKey;

	/**
	 * 获取选中的分段按键值
	 */
	public String getSegmentKey() {
		return segmentKey;
	}

	public void setSegmentKey(String segmentKey) {
		this.segmentKey = segmentKey;
	}
}
