/*
 * Edits a list of values as multi-line text in a dialog. The list from the params custom parameter
 * is joined with newlines into content_tag; OK returns the edited text to the parent, and any
 * other close returns the original joined value.
 */
package kd.bos.form.plugin;

import java.util.EventObject;
import java.util.List;

import kd.bos.form.control.Button;
import kd.bos.form.events.BeforeClosedEvent;

public class MultiTextDialogPlugin extends AbstractFormPlugin {
	private static final String KEY_BTNOK = "btnok";
	private static final String KEY_BTNCANCEL = "btncancel";
	private static final String CONTENT = "content_tag";

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);

		Button btnok = (Button) this.getView().getControl(KEY_BTNOK);
		btnok.addClickListener(this);
		Button btncancel = (Button) this.getView().getControl(KEY_BTNCANCEL);
		btncancel.addClickListener(this);
	}

	@Override
	public void beforeClosed(BeforeClosedEvent e) {
		// operateType is set only by the OK click, so null means the dialog is closing without
		// confirmation.
		Object operationType = this.getView().getFormShowParameter().getCustomParam("operateType");
		if (operationType == null) {
			Object value = this.getView().getFormShowParameter().getCustomParam("params");
			value = convertArrayToMultiValue(value);
			this.getView().returnDataToParent(value); // 未点确定就关闭时，返回原值
		}
	}

	@Override
	public void click(EventObject evt) {

		Button btn = (Button) evt.getSource();
		if (btn.getKey().equalsIgnoreCase(KEY_BTNOK)) {
			Object value = this.getModel().getValue(CONTENT);
			this.getView().returnDataToParent(value);
			// Set before close so beforeClosed sees it and doesn't overwrite the returned text
			// with the original value.
			this.getView().getFormShowParameter().setCustomParam("operateType", KEY_BTNOK);
			this.getView().close();
		}
	}

	@Override
	public void afterCreateNewData(EventObject e) {
		Object value = this.getView().getFormShowParameter().getCustomParam("params");
		value = convertArrayToMultiValue(value);
		this.getModel().setValue(CONTENT, value);
	}

	private Object convertArrayToMultiValue(Object value) {
		// Null or blank input gives null; otherwise the value must be a List. For elements a and b
		// the builder holds a, newline, b, newline, and trim drops the last newline.
		if (value == null || "".equals(value.toString().trim())) {
			return null;
		}
		List<Object > list = (List<Object>) value;
		StringBuilder sb = new StringBuilder();
		// forEachOrdered keeps list order despite the parallel stream.
		list.parallelStream().forEachOrdered(object ->sb.append(object).append("\n"));
		return sb.toString().trim();
	}
}
