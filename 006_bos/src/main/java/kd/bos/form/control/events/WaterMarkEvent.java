package kd.bos.form.control.events;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

/**
 * Asks for the watermark of a picture: the listeners put its settings in the map, which is sent to
 * the client.
 */
public class WaterMarkEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private Map<String, Object> map = new HashMap<>();

	public WaterMarkEvent(Object source) {
		super(source);
	}

	public Map<String, Object> getMap() {
		return map;
	}

	public void setMap(Map<String, Object> map) {
		this.map = map;
	}
}
