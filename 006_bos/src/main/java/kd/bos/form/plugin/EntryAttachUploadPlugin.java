package kd.bos.form.plugin;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Control;

/**
 * The upload page of an entry row's attachment field (bos_entryattach_upload): it shows the attachments of the row
 * its opener passes (v, locked when l), which its attachment field uploads, renames and removes; OK gives the
 * attachments back to the row (k, r) with whether they changed.
 */
public class EntryAttachUploadPlugin extends AbstractFormPlugin {

	private static final String FIELD = "attachmentfield";
	private static final String BTN_OK = "btnok";

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		addClickListeners(BTN_OK, "btncancel");
	}

	@Override
	public void afterCreateNewData(EventObject e) {
		FormShowParameter parameter = getView().getFormShowParameter();
		List<Object> ids = parameter.getCustomParam("v");
		if (ids != null && !ids.isEmpty()) {
			getModel().setValue(FIELD, ids.toArray());
		}
		if (Boolean.TRUE.equals(parameter.getCustomParam("l"))) {
			getView().setEnable(Boolean.FALSE, FIELD);
		}
	}

	@Override
	public void click(EventObject evt) {
		if (BTN_OK.equals(((Control) evt.getSource()).getKey())) {
			FormShowParameter parameter = getView().getFormShowParameter();
			List<Object> ids = new ArrayList<>();
			for (DynamicObject row : (DynamicObjectCollection) getModel().getValue(FIELD)) {
				ids.add(row.get("fbasedataid_id"));
			}
			List<Object> opened = parameter.getCustomParam("v");
			boolean changed = "true".equals(getPageCache().get("isChanged"))
					|| !String.valueOf(ids).equals(String.valueOf(opened == null ? new ArrayList<>() : opened));
			Map<String, Object> returned = new HashMap<>();
			returned.put("k", parameter.getCustomParam("k"));
			returned.put("r", parameter.getCustomParam("r"));
			returned.put("isChanged", changed);
			returned.put("data", ids);
			getView().returnDataToParent(returned);
		}
		getView().close();
	}
}
