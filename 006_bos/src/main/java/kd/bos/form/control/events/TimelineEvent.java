package kd.bos.form.control.events;

import java.util.EventObject;

import kd.bos.form.control.TimelineClickArgs;

/***
 * Timeline 点击事件
 * 
 * @see kd.bos.form.control.events.TimelineListener
 * @see kd.bos.form.control.Timeline
 * 
 */
public class TimelineEvent extends EventObject {

	/**
	 * 点击参数
	 */
	private TimelineClickArgs args;
	
	public TimelineEvent(Object source) {
		super(source);
	}

	/**
	 * @return 返回选中的时间节点的值
	 */
	public TimelineClickArgs getArgs() {
		// Null until setArgs is called after construction.
		return args;
	}

	/**
	 * @param args 选中的时间节点
	 */
	public void setArgs(TimelineClickArgs args) {
		this.args = args;
	}
	
}
