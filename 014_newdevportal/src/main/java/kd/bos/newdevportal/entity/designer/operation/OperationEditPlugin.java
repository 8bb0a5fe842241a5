/*
 * Edits one operation held as a map. When the dialog is created, the passed map's type, key and
 * name fill the fields. The type button opens the type picker, whose close callback overwrites all
 * three fields. OK checks the fields and returns a copy of the map with them set. A new operation
 * is given a generated Id before its key is compared with the sibling operations in "Ops", so an
 * edited operation never clashes with itself.
 */
package kd.bos.newdevportal.entity.designer.operation;

import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.servicehelper.DBServiceHelper;

/**
 * 操作编辑: an operation of the entity (bos_devpn_operationedit), new or the one given as "op". Its type is chosen in
 * the entity's operation types (bos_devpn_optype), which also give its key and name; OK hands the operation, with its
 * OperationType, Key and Name, back to the operation list.
 */
public class OperationEditPlugin extends AbstractFormPlugin {

	@Override
	public void registerListener(EventObject e) {
		this.addClickListeners("btnoptype", "btnok");
	}

	@Override
	public void afterCreateNewData(EventObject e) {
		// With no "op" parameter the map is empty, so all three fields are set to null.
		Map<String, Object> op = getOp();
		this.getModel().setValue("optype", op.get("OperationType"));
		this.getModel().setValue("opkey", op.get("Key"));
		this.getModel().setValue("opname", op.get("Name"));
	}

	@Override
	public void click(EventObject evt) {
		String key = ((Control) evt.getSource()).getKey();
		if ("btnoptype".equals(key)) {
			FormShowParameter parameter = new FormShowParameter();
			parameter.setFormId("bos_devpn_optype");
			parameter.getOpenStyle().setShowType(ShowType.Modal);
			// The picker gets the same MetaContext this dialog was opened with.
			parameter.setCustomParam("MetaContext", this.getView().getFormShowParameter().getCustomParam("MetaContext"));
			// The action id "optype" is what closedCallBack matches to recognise this picker's
			// result.
			parameter.setCloseCallBack(new CloseCallBack(this, "optype"));
			this.getView().showForm(parameter);
		} else if ("btnok".equals(key)) {
			returnOp();
		}
	}

	@Override
	public void closedCallBack(ClosedCallBackEvent e) {
		// The picker returns null when it closes without a choice, and the fields then keep their
		// values.
		Map<String, Object> type = (Map<String, Object>) e.getReturnData();
		if ("optype".equals(e.getActionId()) && type != null) {
			this.getModel().setValue("optype", type.get("FType"));
			this.getModel().setValue("opkey", type.get("FCode"));
			this.getModel().setValue("opname", type.get("FName"));
		}
	}

	private void returnOp() {
		String type = (String) this.getModel().getValue("optype");
		String opKey = (String) this.getModel().getValue("opkey");
		String name = (String) this.getModel().getValue("opname");
		if (StringUtils.isBlank(type) || StringUtils.isBlank(opKey) || StringUtils.isBlank(name)) {
			this.getView().showTipNotification(ResManager.loadKDString("请选择操作类型，并录入标识和名称。", "OperationEditPlugin_0",
					"bos-devportal-plugin", new Object[0]));
			return;
		}
		// The copy leaves the caller's "op" map unchanged, while every other entry it holds is
		// returned with the result.
		Map<String, Object> op = new HashMap<>(getOp());
		if (op.get("Id") == null) {
			op.put("Id", DBServiceHelper.genStringId());
		}
		// the key names the operation in the list, so no other operation may have it
		List<Map<String, Object>> ops = (List<Map<String, Object>>) this.getView().getFormShowParameter().getCustomParam("Ops");
		// Keys are compared ignoring case, so "Save" clashes with an existing "save". A missing
		// "Ops" list leaves nothing to compare against.
		for (Map<String, Object> other : ops == null ? Collections.<Map<String, Object>>emptyList() : ops) {
			// An entry with the same Id is the operation being edited and is skipped.
			if (opKey.equalsIgnoreCase((String) other.get("Key")) && !op.get("Id").equals(other.get("Id"))) {
				this.getView().showTipNotification(String.format(ResManager.loadKDString("标识“%s”已被其他操作使用。", "OperationEditPlugin_1",
						"bos-devportal-plugin", new Object[0]), opKey));
				return;
			}
		}
		op.put("OperationType", type);
		op.put("Key", opKey);
		op.put("Name", name);
		// The caller gets the map back before the dialog closes.
		this.getView().returnDataToParent(op);
		this.getView().close();
	}

	private Map<String, Object> getOp() {
		Map<String, Object> op = (Map<String, Object>) this.getView().getFormShowParameter().getCustomParam("op");
		return op == null ? new HashMap<>() : op;
	}
}
