/*
 * Drives an anonymous subclass of AbstractFormDataModel for the sample bill through creating new
 * data, editing, inserting and deleting entry rows, refusing an unconvertible value, and reloading
 * from the page cache. Each test builds its own model through model(pageId). The page id keys the
 * cached data, so the third test can reopen what it stored under page2, while the other tests use
 * ids of their own.
 */
package kd.bos.entity.datamodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.math.BigDecimal;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityType;

public class AbstractFormDataModelTest {

	@Before
	public void signedIn() {
		RequestContext.getOrCreate().setUserId("1");
	}

	/** The source sample bill, with no reference data filled and its entries not paged. */
	private static AbstractFormDataModel model(String pageId) {
		// The empty fillReferenceData leaves references unfilled, and an entry page size of
		// Integer.MAX_VALUE keeps every entry row on one page, so the row indexes in the tests
		// address rows directly.
		return new AbstractFormDataModel("demo_bill1", pageId, new HashMap<>()) {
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
		assertEquals("A", model.getValue("billstatus"));
		assertEquals(1, model.getEntryRowCount("entryentity"));
		assertFalse(model.getDataChanged());

		model.setValue("qty", new BigDecimal("5"), 0);
		assertEquals(new BigDecimal("5"), model.getValue("qty", 0));
		assertTrue(model.getDataChanged());
		assertEquals("数量", model.getChangeDesc());

		// a row inserted in front moves the others down and renumbers them
		model.insertEntryRow("entryentity", 0);
		assertEquals(2, model.getEntryRowCount("entryentity"));
		DynamicObject moved = model.getEntryRowEntity("entryentity", 1);
		assertEquals(new BigDecimal("5"), moved.get("qty"));
		// The edited row was at index 0 with seq 1; after the insert it sits at index 1 with seq
		// 2.
		assertEquals(2, moved.get("seq"));

		model.deleteEntryRows("entryentity", new int[] { 0 });
		assertEquals(1, model.getEntryRowCount("entryentity"));
		// Deleting index 0 removes the inserted row, and the row that remains gets seq 1 back.
		assertEquals(1, model.getEntryRowEntity("entryentity", 0).get("seq"));
	}

	@Test
	public void aFieldTakesAValueAfterOneItCouldNotTake() {
		AbstractFormDataModel model = model("page3");
		model.createNewData();
		try {
			model.setValue("qty", "5x", 0);
			fail("5x is no number");
		} catch (NumberFormatException e) {
			// refused
		}
		// After the NumberFormatException, the same row still accepts a BigDecimal, so the refused
		// conversion did not leave the field stuck.
		model.setValue("qty", new BigDecimal("5"), 0);
		assertEquals(new BigDecimal("5"), model.getValue("qty", 0));
	}

	@Test
	public void pageDataLivesOnInThePageCache() {
		AbstractFormDataModel model = model("page2");
		model.createNewData();
		model.setValue("billno", "B-1");
		model.setValue("qty", new BigDecimal("7"), 0);
		model.updateCache();

		// A fresh model with the same page id, without createNewData, already holds the bill
		// number and entry row that updateCache stored.
		AbstractFormDataModel reopened = model("page2");
		assertTrue(reopened.isDataLoaded());
		assertEquals("B-1", reopened.getValue("billno"));
		assertEquals(1, reopened.getEntryRowCount("entryentity"));
		assertEquals(new BigDecimal("7"), reopened.getValue("qty", 0));
	}
}
