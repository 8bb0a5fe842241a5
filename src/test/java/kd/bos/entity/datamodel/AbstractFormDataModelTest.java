package kd.bos.entity.datamodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntryType;
import kd.bos.entity.IEntityMetaDataProvider;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.IntegerProp;
import kd.bos.entity.property.TextProp;

public class AbstractFormDataModelTest {

	private static MainEntityType bill() {
		MainEntityType type = new MainEntityType("dm_bill");
		TextProp billno = new TextProp();
		billno.setName("billno");
		billno.setDefValue("NEW");
		type.registerSimpleProperty(billno);
		EntryType entry = new EntryType();
		entry.setName("entry");
		IntegerProp seq = new IntegerProp();
		seq.setName("seq");
		entry.registerSimpleProperty(seq);
		DecimalProp qty = new DecimalProp();
		qty.setName("qty");
		qty.setDisplayName(new LocaleString("数量"));
		entry.registerSimpleProperty(qty);
		EntryProp entryProp = new EntryProp("entry", entry);
		entryProp.setDefaultRows(2);
		type.registerCollectionProperty(entryProp);
		return type;
	}

	/** The runtime metadata store knows the test bill only. */
	@Before
	public void metadata() {
		MainEntityType bill = bill();
		EntityMetadataCache.setProvider((IEntityMetaDataProvider) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IEntityMetaDataProvider.class },
				(proxy, method, args) -> "getDataEntityType".equals(method.getName()) ? bill : null));
	}

	@After
	public void defaultProvider() {
		EntityMetadataCache.setProvider(null);
	}

	/** The test bill refers to no base data, so there is no reference data to fill; entries are not paged. */
	private static AbstractFormDataModel model(String pageId) {
		return new AbstractFormDataModel("dm_bill", pageId, new HashMap<>()) {
			@Override
			public void fillReferenceData(Object[] dataEntities, IDataEntityType dt) {
			}

			@Override
			public int getEntryPageSize() {
				return Integer.MAX_VALUE;
			}
		};
	}

	@Test
	public void newDataGetsDefaultsAndEntryRowsThatCanBeEdited() {
		AbstractFormDataModel model = model("page1");
		model.createNewData();
		assertEquals("NEW", model.getValue("billno"));
		assertEquals(2, model.getEntryRowCount("entry"));
		assertFalse(model.getDataChanged());

		model.setValue("qty", new BigDecimal("5"), 1);
		assertEquals(new BigDecimal("5"), model.getValue("qty", 1));
		assertTrue(model.getDataChanged());
		assertEquals("数量", model.getChangeDesc());

		// a row inserted in front moves the others down and renumbers them
		model.insertEntryRow("entry", 0);
		assertEquals(3, model.getEntryRowCount("entry"));
		DynamicObject moved = model.getEntryRowEntity("entry", 2);
		assertEquals(new BigDecimal("5"), moved.get("qty"));
		assertEquals(3, moved.get("seq"));

		model.deleteEntryRows("entry", new int[] { 0, 1 });
		assertEquals(1, model.getEntryRowCount("entry"));
		assertEquals(1, model.getEntryRowEntity("entry", 0).get("seq"));
	}

	@Test
	public void pageDataLivesOnInThePageCache() {
		AbstractFormDataModel model = model("page2");
		model.createNewData();
		model.setValue("billno", "B-1");
		model.setValue("qty", new BigDecimal("7"), 1);
		model.updateCache();

		AbstractFormDataModel reopened = model("page2");
		assertTrue(reopened.isDataLoaded());
		assertEquals("B-1", reopened.getValue("billno"));
		assertEquals(2, reopened.getEntryRowCount("entry"));
		assertEquals(new BigDecimal("7"), reopened.getValue("qty", 1));
	}
}
