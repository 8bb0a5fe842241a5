/*
 * Builds a minimal base-data form and entity by hand, applies DynamicComponentAssemble's base
 * template, and checks what the template sets: colors, panel padding and the name field's
 * multi-language flag. It also checks that the name field is not added a second time. A second
 * test passes an unknown template id to the bill template and expects the form to stay as it was.
 */
package kd.bos.designer.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.metadata.entity.BaseEntity;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.commonfield.MuliLangTextField;
import kd.bos.metadata.form.BillFormAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.Padding;
import kd.bos.metadata.form.Style;
import kd.bos.metadata.form.container.FlexPanelAp;

public class DynamicComponentAssembleTest {
	/**
	 * Template id passed to genNewBaseTemplate in the base-data test.
	 */
	private static final String BASE_TEMPLATE = "1942c188000065ac";

	/**
	 * Makes a flex panel whose key is the id in lower case and whose name is the id itself.
	 */
	private static FlexPanelAp panel(String id) {
		FlexPanelAp panel = new FlexPanelAp();
		panel.setId(id);
		panel.setKey(id.toLowerCase());
		panel.setName(new LocaleString(id));
		return panel;
	}

	@Test
	public void newBaseDataFormGetsTheBaseTemplateLayout() {
		FormMetadata form = new FormMetadata();
		BillFormAp root = new BillFormAp();
		root.setId("kdtest_base");
		form.getItems().add(root);
		form.setRootAp(root);
		// The two panel ids are the ones whose color and padding the assertions read after the
		// template runs.
		form.getItems().add(panel("LL4BVAnADa"));
		FlexPanelAp content = panel("PxNfkkak4s");
		Style style = new Style();
		Padding padding = new Padding();
		padding.setRight("10px");
		style.setPadding(padding);
		content.setStyle(style);
		form.getItems().add(content);
		EntityMetadata entity = new EntityMetadata();
		BaseEntity rootEntity = new BaseEntity();
		rootEntity.setId("kdtest_base");
		entity.getItems().add(rootEntity);
		MuliLangTextField name = new MuliLangTextField();
		name.setId("8oq6R4m9CF");
		name.setKey("name");
		entity.getItems().add(name);
		form.setId("kdtest_base");
		entity.setId("kdtest_base");

		DynamicComponentAssemble.genNewBaseTemplate(form, entity, "BaseFormModel", BASE_TEMPLATE);

		assertEquals("#E2E7EF", root.getBackColor());
		assertEquals("#ffffff", form.getItem("LL4BVAnADa").getBackColor());
		// The template changes the content panel's own padding object: left becomes 2px, and the
		// right 10px set above is cleared to "".
		assertEquals("2px", padding.getLeft());
		assertEquals("", padding.getRight());
		assertTrue(name.isGL());
		int names = 0;
		// Counts entries that are this very field object; exactly one must remain.
		for (EntityItem<?> item : entity.getItems()) {
			names += item == name ? 1 : 0;
		}
		assertEquals("the name field is kept once", 1, names);
	}

	@Test
	public void formsOfOtherTemplatesKeepTheirLayout() {
		FormMetadata form = new FormMetadata();
		BillFormAp root = new BillFormAp();
		form.getItems().add(root);
		form.setRootAp(root);

		DynamicComponentAssemble.genNewBillTemplate(form, new EntityMetadata(), "BillFormModel", "kdtest_nottemplate");

		// With an unknown template id the form keeps only its root.
		assertEquals(1, form.getItems().size());
	}
}
