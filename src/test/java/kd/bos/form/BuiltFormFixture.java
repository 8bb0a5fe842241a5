package kd.bos.form;

import java.util.function.Supplier;

import kd.bos.entity.EntityTypeFixture;
import kd.bos.entity.MainEntityType;
import kd.bos.form.control.Control;
import kd.bos.form.operate.listop.ListOperationTest;
import kd.bos.mvc.form.IFormController;

/** A dialog that a test builds itself, for the library tests whose screens no caller in the project opens. */
public class BuiltFormFixture {

	private BuiltFormFixture() {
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
