// Stand-in for the platform's AnchorControl: a bar of anchors that jump to the panels of a page; its items and settings are sent to the client.
package kd.bos.ext.form.control;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.AnchorItems;
import kd.bos.form.control.Control;

public class AnchorControl extends Control {

	public void setHighlight(boolean highlight) {
		clientViewProxy.setFieldProperty(getKey(), "highlight", highlight);
	}

	public void addItems(List<AnchorItems> items) {
		clientViewProxy.setFieldProperty(getKey(), "items", toClient(items));
	}

	private static List<Map<String, Object>> toClient(List<AnchorItems> items) {
		List<Map<String, Object>> list = new ArrayList<>();
		if (items != null) {
			for (AnchorItems item : items) {
				Map<String, Object> map = new LinkedHashMap<>();
				map.put("id", item.getId());
				map.put("title", item.getTitle());
				map.put("children", toClient(item.getChildren()));
				list.add(map);
			}
		}
		return list;
	}
}
