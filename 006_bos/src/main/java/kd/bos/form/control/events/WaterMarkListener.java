package kd.bos.form.control.events;

/**
 * Gives the watermark shown on a picture.
 */
public interface WaterMarkListener {

	void getWaterMarkInfos(WaterMarkEvent evt);
}
