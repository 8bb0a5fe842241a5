/*
 * Saves a base data tree whose parent field refers to the tree itself, and a bill whose unit field
 * looks up that tree through a filter on the unit's name. It then saves two units, opens the bill
 * with FormFixture and sets the unit by number. The actions sent back show the value the page
 * displays for each unit.
 */
package kd.bos.metadata.entity.businessfield;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.filter.FilterValue;
import kd.bos.entity.filter.SimpleFilterRow;
import kd.bos.entity.property.ParentBasedataProp;
import kd.bos.form.FormFixture;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.dao.MetadataDaoTest;
import kd.bos.metadata.dao.MetadataWriter;
import kd.bos.metadata.entity.MainEntity;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.control.FieldAp;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/** Base data fields of a form run with what their design sets. */
public class BasedataFieldTest {

	/** A tree of units (its parent a parent prop); a bill's unit field takes only units whose name has "piece". */
	@Test
	public void aFieldFilterNarrowsTheLookup() {
		RequestContext.getOrCreate().setUserId("1");
		// The form view is opened under this global session id together with user 1.
		RequestContext.get().setGlobalSessionId("kdtest-bd");
		AbstractMetadata[] tree = MetadataDaoTest.baseData("kdtest_bdtree");
		// The parent field's base entity is the tree itself; the runtime property is checked to be
		// a ParentBasedataProp further down.
		AmountFieldTest.add(tree, new ParentBasedataField(), "parent").setBaseEntityId("kdtest_bdtree");
		new MetadataWriter("BaseFormModel").save(tree);
		AbstractMetadata[] bill = MetadataDaoTest.bill("kdtest_bdbill");
		// The filter row applies to the unit's name field with value piece; the compare type is
		// the code the design stores, used as given.
		SimpleFilterRow row = new SimpleFilterRow();
		row.setFieldName("name");
		row.setCompareType("59");
		row.getValue().add(new FilterValue("piece"));
		FilterCondition filter = new FilterCondition();
		filter.getFilterRow().add(row);
		BasedataField unitField = AmountFieldTest.add(bill, new BasedataField(), "unit");
		unitField.setBaseEntityId("kdtest_bdtree");
		unitField.setFilter(filter);
		// The layout control's id and field id both equal kdtest_bdbill_unit, the id that add gave
		// the unit field, and the key unit is the name used when invoking the control.
		FieldAp unitAp = new FieldAp();
		unitAp.setId("kdtest_bdbill_unit");
		unitAp.setKey("unit");
		unitAp.setFieldId("kdtest_bdbill_unit");
		((FormMetadata) bill[0]).getItems().add(unitAp);
		new MetadataWriter("BillFormModel").save(bill);
		// The bill's runtime metadata is rebuilt by id after the save and before any unit is
		// stored or the form is opened.
		MetadataDao.rebuildRuntimeMetaById("kdtest_bdbill");
		// Saves two units, BD-PCS with name piece and BD-KG with name kilogram; only piece matches
		// the filter value.
		for (String[] unit : new String[][] { { "BD-PCS", "piece" }, { "BD-KG", "kilogram" } }) {
			DynamicObject obj = new DynamicObject(EntityMetadataCache.getDataEntityType("kdtest_bdtree"));
			obj.set("number", unit[0]);
			obj.set("name", unit[1]);
			SaveServiceHelper.save(new DynamicObject[] { obj });
		}
		assertTrue(EntityMetadataCache.getDataEntityType("kdtest_bdtree").getProperty("parent") instanceof ParentBasedataProp);
		FormShowParameter parameter = new FormShowParameter();
		parameter.setFormId("kdtest_bdbill");
		IFormView view = FormFixture.show(parameter);

		// the page is told the value it shows: none for a unit the filter leaves out
		assertTrue(FormFixture.invoke(view, "unit", "setItemByNumber", "BD-KG").contains("{\"v\":null,\"k\":\"unit\"}"));
		// Setting BD-PCS is answered with the unit's name and number, piece and BD-PCS, at the end
		// of the reply.
		assertTrue(FormFixture.invoke(view, "unit", "setItemByNumber", "BD-PCS").contains("\"piece\",\"BD-PCS\"]"));
	}
}
