package kd.bos.newdevportal.entity.designer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormFixture;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;

/**
 * The entity designer opens a saved entity with its fields in the property tab's tree; a text field picked in the
 * field selector is added under the focused entity, named after its type, and saved with the entity and that name
 * once its property editor's OK gives it back.
 */
public class EntityDesignTabPluginTest {

	@Test
	public void theFieldsOfTheEntityAreInTheTreeAndANewOneIsSaved() {
		FormShowParameter parameter = new FormShowParameter();
		parameter.setFormId("bos_devp_entitydesign");
		parameter.setCustomParam("entityId", "health_svnlogin");
		IFormView view = FormFixture.show(parameter);

		assertEquals("SVN登录（健康检查）", String.valueOf(view.getModel().getValue("entityname")));
		String actions = SerializationUtils.toJsonString(view.getActionResult());
		assertTrue(actions, actions.contains("addNode") && actions.contains("记住密码"));

		// a new field under the entity, focused in the tree, picked in the selector the designer opens
		editor(view, "health_svnlogin");
		Map<String, Object> tree = Collections.singletonMap("focus", Collections.singletonMap("id", "health_svnlogin"));
		Map<String, Object> item = new HashMap<>();
		item.put("itemKey", "proptab");
		item.put("operationKey", "tab_newfield");
		FormFixture.post(view, Collections.singletonMap("treeviewap", tree), "tabap", "itemClick", item);
		IFormView selector = show("bos_devp_fieldselector", null, view, "addnewfield", "modelType", "DynamicFormModel");
		assertEquals("文本", selector.getModel().getValue("name", 0));
		actions = FormFixture.post(selector, Collections.singletonMap("showentry", Collections.singletonMap("focus", 0)), "btnok", "click");
		assertTrue(actions, actions.contains("updateNode") && actions.contains("文本"));

		// its property editor shows its name, and its OK with another property changed keeps that name
		IFormView editor = editor(view, null);
		assertEquals("文本", editor.getModel().getValue("name"));
		FormFixture.enter(editor, "", "close", "maxlength", "20");
		item.put("itemKey", "save");
		item.put("operationKey", "");
		assertTrue(FormFixture.invoke(view, "toolbarap", "itemClick", item).contains("保存成功"));
		String saved = DB.query(DBRoute.meta, "select FDATA from T_META_ENTITYDESIGN where FID = ?", new Object[] { "health_svnlogin" },
				rs -> rs.next() ? rs.getString(1) : null);
		assertTrue(saved, saved.matches("(?s).*<TextField>.*<Key>textfield\\w+</Key>\\s*<MaxLength>20</MaxLength>\\s*<Name>\\s*<zh_CN>文本</zh_CN>.*"));
	}

	/** The property editor of the item (the last one added when null), as the designer shows it in its panel. */
	@SuppressWarnings("unchecked")
	private static IFormView editor(IFormView designer, String itemId) {
		IPageCache cache = FormFixture.current(designer).getPageCache();
		Map<String, Object> items = SerializationUtils.fromJsonString(cache.get("ItemDatas"), LinkedHashMap.class);
		Map<String, Object> item = (Map<String, Object>) (itemId == null ? new ArrayList<>(items.values()).get(items.size() - 1) : items.get(itemId));
		return show("bos_devp_entitypropedit", cache.get("EntityTabSubPageId"), designer, "propeditcloseback", "modelType", "DynamicFormModel",
				"elementId", (String) item.get("_Type_"), "data", SerializationUtils.toJsonString(item), "entityMetadata", cache.get("oldmetadata"));
	}

	/** A page of the designer, as the designer shows it, with its custom parameters. */
	private static IFormView show(String formId, String pageId, IFormView designer, String action, String... params) {
		FormShowParameter parameter = new FormShowParameter();
		parameter.setFormId(formId);
		if (pageId != null) {
			parameter.setPageId(pageId);
		}
		parameter.setParentPageId(designer.getPageId());
		parameter.setCloseCallBack(new CloseCallBack(EntityDesignTabPlugin.class.getName(), action));
		for (int i = 0; i < params.length; i += 2) {
			parameter.setCustomParam(params[i], params[i + 1]);
		}
		return FormFixture.show(parameter);
	}
}
