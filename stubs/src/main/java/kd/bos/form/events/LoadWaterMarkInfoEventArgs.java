// Stand-in for the platform's LoadWaterMarkInfoEventArgs: lets plug-ins give the watermark of a form being opened; without one the configured watermark is used.
package kd.bos.form.events;

import java.util.EventObject;

import kd.bos.form.watermark.WaterMark;

public class LoadWaterMarkInfoEventArgs extends EventObject {

	private static final long serialVersionUID = 1L;

	private transient WaterMark waterMark;

	public LoadWaterMarkInfoEventArgs(Object source) {
		super(source);
	}

	public WaterMark getWaterMark() {
		return waterMark;
	}

	public void setWaterMark(WaterMark waterMark) {
		this.waterMark = waterMark;
	}
}
