package kd.bos.designer;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;

/**
 * What a property editor opened from a designer reads of that designer: the designer's view, the
 * item whose property is edited, and the items of the metadata the designer holds.
 */
public class PropertyEditHelper {

	/**
	 * The designer page that opened the editor (custom parameter "designerPageId"); null when the
	 * editor was not opened from a designer.
	 */
	public IFormView getDesignFormView(IFormView view) {
		String pageId = (String) view.getFormShowParameter().getCustomParam("designerPageId");
		return StringUtils.isBlank(pageId) ? null : view.getView(pageId);
	}

	/**
	 * The id of the designer item whose property is edited (custom parameter "itemId").
	 */
	public String getItemId(IFormView view) {
		return (String) view.getFormShowParameter().getCustomParam("itemId");
	}

	/**
	 * The items of the form metadata the designer holds; null without a designer.
	 */
	public List<Map<String, Object>> getFormMeta(IFormView view) {
		return getMetaItems(view, "formmeta");
	}

	/**
	 * The items of the entity metadata the designer holds; null without a designer.
	 */
	public List<Map<String, Object>> getEntityMeta(IFormView view) {
		return getMetaItems(view, "entitymeta");
	}

	/**
	 * The designer keeps its metadata as JSON under "oldmetadata" in its page cache: a form designer
	 * holds the form and entity metadata by kind, an entity designer the entity metadata itself.
	 */
	@SuppressWarnings("unchecked")
	private List<Map<String, Object>> getMetaItems(IFormView view, String kind) {
		IFormView designView = getDesignFormView(view);
		if (designView == null) {
			return null;
		}
		String json = designView.getService(IPageCache.class).get("oldmetadata");
		if (StringUtils.isBlank(json)) {
			return null;
		}
		Map<String, Object> meta = SerializationUtils.fromJsonString(json, Map.class);
		Object part = meta.get(kind);
		if (part == null && "entitymeta".equals(kind) && !meta.containsKey("formmeta")) {
			part = meta;
		}
		return part instanceof Map ? (List<Map<String, Object>>) ((Map<String, Object>) part).get("Items") : null;
	}
}
