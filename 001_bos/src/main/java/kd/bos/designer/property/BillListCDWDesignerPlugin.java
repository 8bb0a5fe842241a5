package kd.bos.designer.property;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.designer.AbstractFormDesignerPlugin;
import kd.bos.designer.FormDesignerPlugin;
import kd.bos.designer.ISubDesginer;
import kd.bos.form.control.FormDesigner;

/**
 * The sub-designer of a bill's PC and mobile lists (the ListMeta and MobListMeta properties): the
 * list layout is edited with the entity's fields at hand, and handed back as the property's value.
 */
public class BillListCDWDesignerPlugin extends AbstractFormDesignerPlugin implements ISubDesginer {
	private static final String FORM_META = "formmeta";
	private static final String ENTITY_META = "entitymeta";
	private static final String ITEMS = "Items";

	@Override
	protected String getDesignerKey() {
		return FormDesignerPlugin.SUB_FORM_DESIGNER;
	}

	/** The model the list layout of the property is designed in. */
	protected String getModelType(String propertyName) {
		return FormDesignerPlugin.MOB_LIST_META.equals(propertyName) ? "MobileListModel" : "BillListCardViewModel";
	}

	@SuppressWarnings("unchecked")
	@Override
	public Map<String, Object> loadData(FormDesigner designer, Object context, String propertyName, Object value, String language) {
		String modelType = this.getModelType(propertyName);
		Map<String, Object> formMeta;
		if (value instanceof Map) {
			formMeta = (Map<String, Object>) value;
		} else {
			formMeta = new HashMap<>(4);
			formMeta.put("ModelType", modelType);
			formMeta.put(ITEMS, new ArrayList<>());
		}
		Map<String, Object> entityMeta = new HashMap<>(2);
		entityMeta.put(ITEMS, this.getEntityItems(context));
		Map<String, Object> content = new HashMap<>(8);
		content.put("modelType", modelType);
		content.put("language", language);
		content.put(FORM_META, formMeta);
		content.put(ENTITY_META, entityMeta);
		designer.open(modelType, content);
		return content;
	}

	/** The entity items the context holds (the list designers get only those). */
	@SuppressWarnings("unchecked")
	protected List<Object> getEntityItems(Object context) {
		return context instanceof List ? (List<Object>) context : new ArrayList<>();
	}

	@Override
	public Object getReturnData(FormDesigner designer, Map<String, Object> params) {
		Map<String, Object> content = designer.getContent();
		if (content == null || !(content.get(FORM_META) instanceof Map)) {
			return Boolean.FALSE;
		}
		Map<String, Object> result = new HashMap<>(params);
		result.put("value", content.get(FORM_META));
		return result;
	}
}
