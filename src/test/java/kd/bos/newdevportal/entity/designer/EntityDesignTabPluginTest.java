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
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormFixture;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.MainEntity;
import kd.bos.metadata.entity.commonfield.TextField;

/**
 * The entity designer opens a saved entity with its fields in the property tab's tree; a text field picked in the
 * field selector is added under the focused entity, named after its type, and saved with the entity; its property
 * editor renames it and keeps its default max length, and the editors of an integer field, of an entry and of the entity
 * rename them. An entity with a parent is saved, again and again, as a difference on its parent and read again on its
 * parent's root.
 */
public class EntityDesignTabPluginTest {

	@Test
	public void theFieldsOfTheEntityAreInTheTreeAndANewOneIsSaved() {
		IFormView view = designer("health_svnlogin");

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

		// its property editor shows its name and its default max length, which a rename keeps
		IFormView editor = editor(view, null);
		assertEquals("文本 50", editor.getModel().getValue("name") + " " + editor.getModel().getValue("maxlength"));
		FormFixture.enter(editor, "", "close", "name", "编号");

		// an integer field picked in the selector and an entry added from the toolbar are renamed in their editors
		FormFixture.post(view, Collections.singletonMap("treeviewap", tree), "tabap", "itemClick", item);
		selector = show("bos_devp_fieldselector", null, view, "addnewfield", "modelType", "DynamicFormModel");
		assertEquals("整数", selector.getModel().getValue("name", 3));
		FormFixture.post(selector, Collections.singletonMap("showentry", Collections.singletonMap("focus", 3)), "btnok", "click");
		FormFixture.enter(editor(view, null), "", "close", "name", "次数");
		item.put("operationKey", "tab_newentry");
		FormFixture.invoke(view, "tabap", "itemClick", item);
		FormFixture.enter(editor(view, null), "", "close", "name", "明细");
		FormFixture.enter(editor(view, "health_svnlogin"), "", "close", "name", "SVN登录");

		item.put("itemKey", "save");
		item.put("operationKey", "");
		assertTrue(FormFixture.invoke(view, "toolbarap", "itemClick", item).contains("保存成功"));
		EntityMetadata saved = (EntityMetadata) MetadataDao.readMeta("health_svnlogin", MetaCategory.Entity);
		assertEquals("SVN登录", saved.getName().toString());
		StringBuilder added = new StringBuilder();
		for (EntityItem<?> it : saved.getItems()) {
			if (it.getKey().matches("(textfield|integerfield|entryentity)\\w+")) {
				added.append(it.getClass().getSimpleName()).append(' ').append(it.getName()).append(it instanceof TextField ? " " + ((TextField) it).getMaxLength() : "").append("; ");
			}
		}
		assertEquals("TextField 编号 50; IntegerField 次数; EntryEntity 明细; ", added.toString());
	}

	@Test
	public void anEntityWithAParentIsSavedOnItsParentAndReadAgain() {
		Map<String, Object> item = new HashMap<>();
		item.put("itemKey", "save");
		item.put("operationKey", "");
		for (int i = 0; i < 2; i++) {
			IFormView view = designer("ide_serviceedit");
			editor(view, "ide_serviceedit");
			assertTrue(FormFixture.invoke(view, "toolbarap", "itemClick", item).contains("保存成功"));
		}
		EntityMetadata saved = (EntityMetadata) MetadataDao.readMeta("ide_serviceedit", MetaCategory.Entity);
		assertEquals("bos_devpn_serviceedit bos_devpn_serviceedit", saved.getParentId() + " " + saved.getInheritPath());
		// its root is its parent's, once
		assertEquals(1, saved.getItems().stream().filter(it -> it instanceof MainEntity).count());
	}

	/** The entity designer of the entity. */
	private static IFormView designer(String entityId) {
		FormShowParameter parameter = new FormShowParameter();
		parameter.setFormId("bos_devp_entitydesign");
		parameter.setCustomParam("entityId", entityId);
		return FormFixture.show(parameter);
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
