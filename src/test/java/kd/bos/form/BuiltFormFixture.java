package kd.bos.form;

import java.util.function.Supplier;

import kd.bos.db.DBRoute;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityTypeFixture;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.operate.listop.ListOperationTest;
import kd.bos.mvc.form.IFormController;

/**
 * Base data, entries and dialogs that a test builds itself, for the tests whose screens the project does not ship
 * yet (the product-model tests gave them their first home).
 */
public class BuiltFormFixture {

	private BuiltFormFixture() {
	}

	public static BasedataEntityType baseType(String number, String table, String... fields) {
		BasedataEntityType type = new BasedataEntityType(number);
		type.setAlias(table);
		type.setDBRouteKey(DBRoute.meta.getRouteKey());
		type.registerProperty("id", String.class, null, true).setAlias("fid");
		for (String field : fields) {
			type.registerProperty(field, String.class, null, false).setAlias("f" + field);
		}
		type.setNumberProperty("number");
		EntityTypeFixture.register(type);
		return type;
	}

	/** An entry "entryentity" whose fields are text, but for the given references. */
	public static EntryType entry(String[] fields, BasedataProp... refs) {
		EntryType entry = new EntryType();
		entry.setName("entryentity");
		entry.registerProperty("pkid", Long.class, 0L, true);
		entry.registerProperty("seq", Integer.class, 0, false);
		for (String field : fields) {
			FieldProp prop = new FieldProp();
			prop.setName(field);
			entry.registerSimpleProperty(prop);
		}
		for (BasedataProp ref : refs) {
			entry.registerComplexProperty(ref);
		}
		return entry;
	}

	public static EntryGrid grid() {
		EntryGrid grid = FormFixture.keyed(new EntryGrid(), "entryentity");
		grid.setEntryKey("entryentity");
		return grid;
	}

	/**
	 * Serves the form with its entity, controls and plug-in (if any), then opens it from a page, whose
	 * receiver hears its return.
	 */
	public static IFormView open(MainEntityType type, Supplier<Control[]> controls, Class<?> plugin,
			java.util.Map<String, Object> params) {
		FormFixture.form("pm_page", new String[0], () -> new Control[0]);
		FormFixture.form(type.getName(), new String[0], controls,
				plugin == null ? new String[0] : new String[] { plugin.getName() });
		type.registerProperty("id", Long.class, 0L, true);
		EntityTypeFixture.register(type);
		FormShowParameter page = new FormShowParameter();
		page.setFormId("pm_page");
		IFormView opener = ListOperationTest.open(page);
		FormShowParameter parameter = new FormShowParameter();
		parameter.setFormId(type.getName());
		parameter.setParentPageId(opener.getPageId());
		parameter.setCloseCallBack(new CloseCallBack(ListOperationTest.Receiver.class.getName(), "pm"));
		parameter.getCustomParams().putAll(params);
		IFormView view = FormFixture.show(parameter);
		view.getService(IFormController.class).registerListener();
		return view;
	}
}
