package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.form.container.Container;

/**
 * 列表插件在列表旁显示的自定义视图：一个容纳插件控件的面板
 */
public class CustomView extends Container {

	/** The client metadata of the view with the metadata of each of its controls. */
	public Map<String, Object> getSerCustomView() {
		Map<String, Object> config = createClientConfig();
		List<Map<String, Object>> itemConfigs = new ArrayList<>();
		for (Control item : getItems()) {
			itemConfigs.add(item.createClientConfig());
		}
		config.put("items", itemConfigs);
		return config;
	}
}
