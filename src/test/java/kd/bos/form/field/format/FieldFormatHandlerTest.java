/*
 * Checks FieldFormatHandler.formatRow one cell at a time on demo_bill2. Each call writes the
 * cell's display value into the row list it is given, after the context's package-data listeners
 * and the field control rule have had their say. A listener may rewrite the value, mark keys as
 * not linked, or cancel the cell, in which case nothing is written. A template text column puts
 * its item object itself into the row, and in export mode its text is filled from the item's
 * placeholders.
 */
package kd.bos.form.field.format;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.entity.list.column.ColumnDesc;
import kd.bos.list.column.ListTemplateTextColumnDesc;
import kd.bos.list.column.TemplateTextItem;
import kd.bos.permission.api.FieldControlRule;

public class FieldFormatHandlerTest {

	/**
	 * JUnit makes a new instance for each test, so every test sets the user id and reads the
	 * metadata again.
	 */
	private final MainEntityType type = targetBill();

	/** The target sample bill, its number and summary, as the signed-in user reads it. */
	private static MainEntityType targetBill() {
		RequestContext.getOrCreate().setUserId("1");
		return EntityMetadataCache.getDataEntityType("demo_bill2");
	}

	/**
	 * forExport decides whether export field data comes back: the tests see getFormatFieldData
	 * null with false and filled with true.
	 */
	private FieldFormatHandler handler(boolean forExport, List<Consumer<PackageDataEvent>> listeners) {
		FieldFormatContext context = new FieldFormatContext("demo_bill2", new ArrayList<>(), new DynamicObjectCollection());
		context.setForExport(forExport);
		context.setPackageDataListeners(listeners);
		context.keyFieldMap = new HashMap<>();
		return new FieldFormatHandler(context);
	}

	/**
	 * content is always 9000, so a masked content cell can only show as asterisks if the rule was
	 * applied.
	 */
	private DynamicObject row(String billno) {
		DynamicObject row = (DynamicObject) type.createInstance();
		row.set("billno", billno);
		row.set("content", "9000");
		return row;
	}

	private AbstractColumnDesc col(String key) {
		return new ColumnDesc(key, type.getProperty(key), null);
	}

	@Test
	public void aRowIsFormattedCellByCellWithListenersAndReadRulesApplied() {
		Consumer<PackageDataEvent> upper = e -> {
			e.setFormatValue(String.valueOf(e.getFormatValue()).toUpperCase());
			e.getNoLinkKey().add("billno");
		};
		FieldFormatHandler handler = handler(false, Collections.singletonList(upper));
		FieldControlRule rule = new FieldControlRule();
		// The rule names CONTENT in upper case while the column key is content, and the cell is
		// still masked, so the match ignores case.
		rule.setCanNotReadFields(new HashSet<>(Collections.singletonList("CONTENT")));
		List<Object> row = new ArrayList<>();

		// Both calls write into the same row list: billno gives B-1 after the listener upper-cases
		// b-1, and content gives six asterisks because the rule forbids reading it.
		FieldFormatResult billno = handler.formatRow(row("b-1"), col("billno"), rule, row);
		handler.formatRow(row("b-1"), col("content"), rule, row);

		assertEquals(Arrays.asList("B-1", "******"), row);
		assertEquals(Collections.singletonList("billno"), billno.getNoLinkKey());
		// With forExport false, no export field data is attached.
		assertNull(billno.getFormatFieldData());
	}

	@Test
	public void aListenerMayCancelTheRow() {
		FieldFormatHandler handler = handler(false, Collections.singletonList(e -> e.setCancel(true)));
		List<Object> row = new ArrayList<>();

		// A null rule is accepted, and a cancelled cell is reported on the result and leaves the
		// row empty.
		assertTrue(handler.formatRow(row("b-2"), col("billno"), null, row).isCancelRender());
		assertTrue(row.isEmpty());
	}

	@Test
	public void aTemplateColumnKeepsItsItemAndExportsItsText() {
		Map<String, Object> a = new HashMap<>();
		a.put("key", "a");
		a.put("text", "$1");
		// Template #{a}-#{b} has one item, a with text $1, and none for b.
		TemplateTextItem item = new TemplateTextItem("#{a}-#{b}", Collections.singletonList(a));
		List<Object> row = new ArrayList<>();

		FieldFormatResult result = handler(true, new ArrayList<>()).formatRow(row("b-3"),
				new ListTemplateTextColumnDesc("tpl", item), null, row);

		assertSame(item, row.get(0));
		// #{a} becomes $1, with the dollar sign kept as written, and #{b} stays untouched, giving
		// $1-#{b}.
		assertEquals("$1-#{b}", result.getFormatFieldData().getFieldValue());
	}
}
