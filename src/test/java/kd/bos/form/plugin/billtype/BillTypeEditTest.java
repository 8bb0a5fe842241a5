package kd.bos.form.plugin.billtype;

import static kd.bos.form.FormFixture.keyed;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import kd.bos.base.BaseShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.designer.assistant.OrgPermChangePluginTest;
import kd.bos.entity.EntityTypeFixture;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.RefEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.form.FormFixture;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.dao.MetadataDaoTest;
import kd.bos.metadata.dao.MetadataWriter;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.control.FieldAp;

/**
 * A bill type lists the fields of its bill, each with the locks and visibility its control has on the
 * bill's form, for the type to override.
 */
public class BillTypeEditTest {

	private static final String[] CELLS = { "mustinput", "enabled", "editenabled", "submitenabled", "auditenabled",
			"vinit", "vnew", "vedit", "vview", "vsubmit", "vaudit" };

	/** A column of the entry of fields. */
	private static FieldEdit cell(String key) {
		FieldEdit edit = keyed(new FieldEdit(), key);
		edit.setEntryKey("fieldcontrolentry");
		return edit;
	}

	@Test
	public void theFieldsOfTheChosenBillAreListedWithTheirLocks() {
		RequestContext.getOrCreate().setUserId("1");
		AbstractMetadata[] bill = MetadataDaoTest.bill("bte_bill", "fno");
		FieldAp no = new FieldAp();
		no.setId("bte_bill_t0");
		no.setKey("bte_bill_text0");
		no.setLock("edit,submit,audit");
		no.setVisible("init,new,edit,view,submit,audit");
		((FormMetadata) bill[0]).getItems().add(no);
		new MetadataWriter("BillFormModel").save(bill);
		// the bills' forms and their print templates (none here)
		RefEntityType objects = new RefEntityType("bte_object");
		objects.setAlias("t_bte_object");
		objects.setDBRouteKey(DBRoute.meta.getRouteKey());
		objects.registerProperty("id", String.class, null, true).setAlias("fid");
		objects.registerProperty("number", String.class, null, false).setAlias("fnumber");
		objects.setNumberProperty("number");
		MainEntityType formMeta = new MainEntityType("bos_formmeta");
		formMeta.setAlias("t_bte_formmeta");
		formMeta.setDBRouteKey(DBRoute.meta.getRouteKey());
		formMeta.registerProperty("id", String.class, null, true).setAlias("fid");
		formMeta.registerProperty("number", String.class, null, false).setAlias("fnumber");
		formMeta.registerProperty("modeltype", String.class, null, false).setAlias("fmodeltype");
		OrgPermChangePluginTest.ref(formMeta, "basedatafield", objects, new BasedataProp());
		EntityTypeFixture.register(formMeta);
		DB.execute(DBRoute.meta, "CREATE TABLE IF NOT EXISTS t_bte_object (fid VARCHAR PRIMARY KEY, fnumber VARCHAR)");
		DB.execute(DBRoute.meta, "CREATE TABLE IF NOT EXISTS t_bte_formmeta (fid VARCHAR PRIMARY KEY, fnumber VARCHAR,"
				+ " fmodeltype VARCHAR, fbasedatafieldid BIGINT)");
		List<String> fields = new ArrayList<>();
		fields.add("billinitsetting");
		fields.add("defprinttemplate");
		for (String cell : CELLS) {
			fields.add("fieldcontrolentry." + cell + "?");
		}
		fields.add("fieldcontrolentry.isdeleted?");
		fields.add("fieldcontrolentry.fieldkey");
		fields.add("fieldcontrolentry.fieldname");
		fields.add("fieldcontrolentry.defaultfuncparam");
		fields.add("fieldcontrolentry.sysmustinput?");
		fields.add("fieldcontrolentry.defaultvalue");
		MainEntityType type = FormFixture.form("bte_type", fields.toArray(new String[0]), () -> {
			EntryGrid grid = keyed(new EntryGrid(), "fieldcontrolentry");
			grid.setEntryKey("fieldcontrolentry");
			for (String cell : CELLS) {
				grid.getItems().add(cell(cell));
			}
			grid.getItems().add(cell("defaultvalue"));
			return new Control[] { grid, keyed(new ComboEdit(), "defprinttemplate") };
		}, BillTypeEdit.class.getName());
		BasedataProp billformid = new BasedataProp();
		billformid.setName("billformid");
		billformid.setComplexType(objects);
		type.registerComplexProperty(billformid);
		BaseShowParameter parameter = new BaseShowParameter();
		parameter.setFormId("bte_type");
		IFormView view = FormFixture.show(parameter);
		DynamicObject object = new DynamicObject(objects);
		object.set("id", "bte_bill");
		object.set("number", "bte_bill");

		view.getModel().setValue("billformid", object);

		assertEquals(1, view.getModel().getEntryRowCount("fieldcontrolentry"));
		assertEquals("bte_bill_text0", view.getModel().getValue("fieldkey", 0));
		assertEquals(Boolean.FALSE, view.getModel().getValue("enabled", 0));
		assertEquals(Boolean.TRUE, view.getModel().getValue("editenabled", 0));
		assertEquals(Boolean.TRUE, view.getModel().getValue("vview", 0));
	}
}
