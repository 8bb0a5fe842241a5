package kd.bos.newdevportal.entity.designer.permission;

import static org.junit.Assert.assertEquals;

import java.util.List;
import java.util.Map;

import org.junit.Test;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.designer.productmodel.BlackListPluginsTest;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.form.FormFixture;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.operate.listop.ListOperationTest;

/**
 * The permission items of an entity are listed by name from its metadata and go back to the
 * designer when the page closes.
 */
public class PermissionPagePluginTest {

	@SuppressWarnings("unchecked")
	@Test
	public void thePermissionItemsGoBackToTheDesigner() {
		DB.execute(DBRoute.meta, "CREATE TABLE IF NOT EXISTS t_ppp_item (fid VARCHAR PRIMARY KEY, fnumber VARCHAR, fname VARCHAR)");
		DB.execute(DBRoute.meta, "MERGE INTO t_ppp_item (fid, fnumber, fname) KEY (fid) VALUES ('ppp_view', 'view', 'View')");
		DB.execute(DBRoute.meta, "CREATE TABLE IF NOT EXISTS t_ppp_ctrl (fid VARCHAR PRIMARY KEY, fnumber VARCHAR, fname VARCHAR)");
		BlackListPluginsTest.baseType("perm_permitem", "t_ppp_item", "number", "name");
		BlackListPluginsTest.baseType("perm_ctrltype", "t_ppp_ctrl", "number", "name");
		FormFixture.form("ppp_designer", new String[0], () -> new Control[0]);
		FormShowParameter designer = new FormShowParameter();
		designer.setFormId("ppp_designer");
		String designerPageId = FormFixture.show(designer).getPageId();
		MainEntityType type = new MainEntityType("ppp_perm");
		for (String check : new String[] { "controlfunction", "anonymoususercontrol" }) {
			BooleanProp prop = new BooleanProp();
			prop.setName(check);
			type.registerSimpleProperty(prop);
		}
		for (String field : new String[] { "controltype", "combofield", "permcontrolassistfield" }) {
			FieldProp prop = new FieldProp();
			prop.setName(field);
			type.registerSimpleProperty(prop);
		}
		type.registerCollectionProperty(new EntryProp("entryentity",
				BlackListPluginsTest.entry(new String[] { "number", "name", "id", "itemid" })));
		IFormView view = BlackListPluginsTest.open(type, () -> new Control[] { BlackListPluginsTest.grid(),
				FormFixture.keyed(new ComboEdit(), "controltype"), FormFixture.keyed(new ComboEdit(), "combofield"),
				FormFixture.keyed(new ComboEdit(), "permcontrolassistfield") }, PermissionPagePlugin.class,
				BlackListPluginsTest.params("designerPageId", designerPageId, "entityMetaJson",
						"{\"Id\":\"ppp_entity\",\"Items\":[{\"PermissionItems\":[{\"ItemId\":\"ppp_view\"}]}]}"));
		assertEquals("View", view.getModel().getValue("name", 0));

		ListOperationTest.returned.clear();
		FormFixture.invoke(view, "", "close");
		Map<String, Object> returned = (Map<String, Object>) ListOperationTest.returned.get(1);
		assertEquals("ppp_view", ((List<Map<String, Object>>) returned.get("value")).get(0).get("ItemId"));
	}
}
