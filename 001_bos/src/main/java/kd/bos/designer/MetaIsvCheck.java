package kd.bos.designer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.IFormView;
import kd.bos.isv.ISVService;

/**
 * After a save, tells a developer other than the platform's own which of the items added since
 * the form was opened have keys without the developer's prefix, so that they cannot clash with the
 * platform's.
 */
public class MetaIsvCheck {
	private static final String BOS_DESIGNER_PLUGIN = "bos-designer-plugin";
	private static final String[] METAS = { "formmeta", "entitymeta" };

	private MetaIsvCheck() {
	}

	@SuppressWarnings("unchecked")
	public static void check(IFormView view, Map<String, Object> content, String originMetaCache) {
		String isv = ISVService.getISVInfo().getId();
		if (StringUtils.isBlank(isv) || FormDesignerPlugin.ISV_KINGDEE.equalsIgnoreCase(isv)) {
			return;
		}
		Map<String, Object> origin = StringUtils.isBlank(originMetaCache) ? null
				: SerializationUtils.fromJsonString(originMetaCache, Map.class);
		Set<String> originIds = new HashSet<>();
		for (Map<String, Object> item : getItems(origin)) {
			originIds.add((String) item.get("Id"));
		}
		String prefix = isv.toLowerCase() + "_";
		List<String> keys = new ArrayList<>();
		for (Map<String, Object> item : getItems(content)) {
			String key = (String) item.get("Key");
			if (!originIds.contains(item.get("Id")) && StringUtils.isNotBlank(key) && !key.toLowerCase().startsWith(prefix)) {
				keys.add(key);
			}
		}
		if (!keys.isEmpty()) {
			view.showTipNotification(String.format(ResManager.loadKDString("以下新增项的标识未以开发商标识%s开头：%s", "MetaIsvCheck_1",
					BOS_DESIGNER_PLUGIN), prefix, String.join(",", keys)));
		}
	}

	/** The items of the form and entity metadata of a design; none for null. */
	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> getItems(Map<String, Object> design) {
		List<Map<String, Object>> items = new ArrayList<>();
		if (design == null) {
			return items;
		}
		for (String meta : METAS) {
			Object metaMap = design.get(meta);
			if (metaMap instanceof Map && ((Map<String, Object>) metaMap).get("Items") instanceof List) {
				items.addAll((List<Map<String, Object>>) ((Map<String, Object>) metaMap).get("Items"));
			}
		}
		return items;
	}
}
