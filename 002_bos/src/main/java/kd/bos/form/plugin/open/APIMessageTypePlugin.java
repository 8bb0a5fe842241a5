/*
 * Drives the form for a message-type record. It seeds the messagetype field from a show parameter,
 * copies the chosen business object's app into appid, and swaps the standard "new" operation for a
 * modal guide form. After "newentry" it opens a modal property editor, passing the last row index
 * of the cuttomtypeprop entry as currentRowIndex. The editor's close callback either fills that
 * row from the returned map, using the index it echoes back, or deletes the last row when nothing
 * is returned.
 */
package kd.bos.form.plugin.open;

import java.util.EventObject;
import java.util.Map;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.operate.AbstractOperate;

/**
 * 接口消息入表，业务对象类型和自定义消息类型页面插件
 */
public class APIMessageTypePlugin extends AbstractBasePlugIn {

	private static final String API_MESSAGE_TYPE_BIZOBJ = "bizobjecttype";
	private static final String API_MESSAGE_TYPE_CUSTOM = "customtype";
	/**
	 * Key of the custom-property entry, used as spelled in both the row count and the row delete.
	 */
	private static final String CUTTOMTYPEPROP = "cuttomtypeprop";

	@Override
	public void afterCreateNewData(EventObject e) {
		super.afterCreateNewData(e);
		FormShowParameter formShowParameter = getView().getFormShowParameter();
		// Only the two known type values are copied; any other or missing parameter leaves
		// messagetype at its default.
		Object apiServiceType = formShowParameter.getCustomParam("messagetype");
		if (API_MESSAGE_TYPE_BIZOBJ.equals(apiServiceType) || API_MESSAGE_TYPE_CUSTOM.equals(apiServiceType)) {
			getModel().setValue("messagetype", apiServiceType);
		}
	}

	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		super.propertyChanged(e);
		String propName = e.getProperty().getName();
		// 业务对象反写应用
		if ("bizobject".equals(propName)) {
			DynamicObject bizObject = (DynamicObject) this.getModel().getValue("bizobject");
			if (bizObject != null) {
				// The app comes from the chosen object's bizappid; clearing bizobject leaves appid
				// as it was.
				DynamicObject app = (DynamicObject) bizObject.get("bizappid");
				this.getModel().setValue("appid", app);
			}
		}
	}

	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs evt) {
		AbstractOperate operate = (AbstractOperate) evt.getSource();
		// 新增
		if ("new".equals(operate.getOperateKey())) {
			FormShowParameter formShowParameter = new FormShowParameter();
			formShowParameter.setFormId("open_messagetype_guide");
			formShowParameter.getOpenStyle().setShowType(ShowType.Modal);

			getView().showForm(formShowParameter);

			// Cancelling stops the standard new operation, so only the guide form opens.
			evt.setCancel(true);
		}
	}

	@Override
	public void afterDoOperation(AfterDoOperationEventArgs evt) {
		AbstractOperate operate = (AbstractOperate) evt.getSource();
		// 新建属性
		if ("newentry".equals(operate.getOperateKey())) {
			// The action id must match the string checked in closedCallBack, or the returned data
			// is ignored.
			CloseCallBack closeCallBack = new CloseCallBack(this, "addNewCustomProp");
			FormShowParameter formShowParameter = new FormShowParameter();
			formShowParameter.setFormId("open_message_customprop");
			formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
			formShowParameter.setCloseCallBack(closeCallBack);

			// This relies on newentry having already appended a row, so the last index is the new
			// row; for example, 3 rows give index 2.
			int currentRowIdx = getModel().getEntryRowCount(CUTTOMTYPEPROP) - 1;
			formShowParameter.setCustomParam("currentRowIndex", currentRowIdx);

			getView().showForm(formShowParameter);
		}
	}

	@Override
	public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
		String actionId = closedCallBackEvent.getActionId();
		if ("addNewCustomProp".equals(actionId)) {
			@SuppressWarnings("unchecked")
			Map<String, Object> data = (Map<String, Object>) closedCallBackEvent.getReturnData();
			// Null return data means the editor closed without returning anything, and that is
			// handled as a cancel.
			if (data != null) {
				String propName = (String) data.get("propname");
				Object propType = data.get("proptype");
				Object propdescription = data.get("propdescription");
				Boolean required = (Boolean) data.get("required");
				String maximum = (String) data.get("maximum");
				Boolean exclusivemaximum = (Boolean) data.get("exclusivemaximum");
				String minimum = (String) data.get("minimum");
				Boolean exclusiveminimum = (Boolean) data.get("exclusiveminimum");
				String pattern = (String) data.get("pattern");
				// The row index is read back from the editor's return data rather than recomputed
				// here, so the target row is the one sent in afterDoOperation.
				Integer currentRowIndex = (Integer) data.get("currentRowIndex");

				getModel().setValue("propname", propName, currentRowIndex.intValue());
				getModel().setValue("proptype", propType, currentRowIndex.intValue());
				getModel().setValue("propdescription", propdescription, currentRowIndex.intValue());
				getModel().setValue("required", required, currentRowIndex.intValue());
				getModel().setValue("maximum", maximum, currentRowIndex.intValue());
				getModel().setValue("exclusivemaximum", exclusivemaximum, currentRowIndex.intValue());
				getModel().setValue("minimum", minimum, currentRowIndex.intValue());
				getModel().setValue("exclusiveminimum", exclusiveminimum, currentRowIndex.intValue());
				getModel().setValue("pattern", pattern, currentRowIndex.intValue());

				// numberrange is written only when at least one bound is non-blank, otherwise the
				// row keeps its earlier value. For example, a blank minimum, maximum "10" and
				// exclusivemaximum true give "[", the unlimited label, "10" and ")".
				if (StringUtils.isNotBlank(maximum) || StringUtils.isNotBlank(minimum)) {
					getModel().setValue("numberrange",
							generateRange(maximum, minimum, exclusivemaximum, exclusiveminimum),
							currentRowIndex.intValue());
				}
			} else {
				// 用户点击取消，删除此行的数据
				int currentRowIdx = getModel().getEntryRowCount(CUTTOMTYPEPROP) - 1;
				// The last row is taken to be the one appended by newentry, the same index
				// computed in afterDoOperation.
				getModel().deleteEntryRow(CUTTOMTYPEPROP, currentRowIdx);
			}
		}
	}

	/**
	 * Builds the text shown in the numberrange field: a bracket chosen by exclusiveminimum, the
	 * minimum or a localized unlimited label, the maximum or that label, then a bracket chosen by
	 * exclusivemaximum: round for an exclusive bound, square for an inclusive one. A null flag
	 * counts as false, so min "1", max "10" and both flags null give "[1,10]".
	 */
	private String generateRange(String maximum, String minimum, Boolean exclusivemaximum, Boolean exclusiveminimum) {
		StringBuilder sb = new StringBuilder();
		if (exclusiveminimum != null && exclusiveminimum) {
			sb.append("(");
		} else {
			sb.append("[");
		}
		if (StringUtils.isNotBlank(minimum)) {
			sb.append(minimum).append(",");
		} else {
			// The comma separator is part of this localized string, so a translation must keep it.
			sb.append(ResManager.loadKDString("无限制,", "APIMessageTypePlugin_0", "bos-form-business"));
		}

		if (StringUtils.isNotBlank(maximum)) {
			sb.append(maximum);
		} else {
			sb.append(ResManager.loadKDString("无限制", "APIMessageTypePlugin_1", "bos-form-business"));
		}

		if (exclusivemaximum != null && exclusivemaximum) {
			sb.append(")");
		} else {
			// A null or false exclusivemaximum closes the range with a square bracket, marking an
			// inclusive bound.
			sb.append("]");
		}
		return sb.toString();
	}
}
