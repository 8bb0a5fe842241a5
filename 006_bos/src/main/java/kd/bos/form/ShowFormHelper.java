package kd.bos.form;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.botp.runtime.ConvertOpParameter;
import kd.bos.list.ListShowParameter;

/**
 * Builds the show parameters of the pick-up forms: the F7 list of an entity, its mobile forms, and
 * the date picker; and opens an F7 whose result goes back to a control.
 */
public class ShowFormHelper {

	/**
	 * The form that picks a date, or a start and end date.
	 */
	private static final String DATE_SELECT_FORM_ID = "bos_dateselect";

	/**
	 * The F7 list of a form that has no list of its own.
	 */
	private static final String DEFAULT_F7_LIST_FORM_ID = "bos_listf7";

	private ShowFormHelper() {
	}

	/**
	 * The app the form's rights are checked in: the one the page was opened for, else the app of
	 * the form.
	 */
	public static String getBizAppId(FormShowParameter parameter) {
		String appId = parameter.getCheckRightAppId();
		if (StringUtils.isBlank(appId) && parameter.getFormConfig() != null) {
			appId = parameter.getFormConfig().getAppId();
		}
		return appId;
	}

	public static ListShowParameter createShowListForm(String formId, boolean isMultiSelect) {
		return createShowListForm(formId, isMultiSelect, 0);
	}

	public static ListShowParameter createShowListForm(String formId, boolean isMultiSelect, int f7Style) {
		return createShowListForm(formId, isMultiSelect, f7Style, false);
	}

	/**
	 * The F7 list of the given bill or base data form (the default F7 list when the form has no
	 * list of its own), opened modal to pick rows.
	 */
	public static ListShowParameter createShowListForm(String formId, boolean isMultiSelect, int f7Style,
			boolean isShowApproved) {
		FormConfig listConfig = FormMetadataCache.getListFormConfig(formId);
		ListShowParameter parameter = new ListShowParameter();
		parameter.setBillFormId(formId);
		parameter.setFormId(listConfig == null ? DEFAULT_F7_LIST_FORM_ID : listConfig.getF7ListFormId());
		parameter.setLookUp(true);
		parameter.setMultiSelect(isMultiSelect);
		parameter.setF7Style(f7Style);
		parameter.setShowApproved(isShowApproved);
		parameter.getOpenStyle().setShowType(ShowType.Modal);
		return parameter;
	}

	/**
	 * The mobile F7 of a list, showing each row by its primary, second and icon fields; the picked
	 * rows go back to the control with the given key.
	 */
	public static FormShowParameter createMobileListF7ShowForm(String key, ListShowParameter listShowParameter,
			String primaryField, String secondField, String iconField, boolean isShowModal, int pageRow) {
		setMobileF7Params(listShowParameter, primaryField, secondField, iconField, pageRow);
		listShowParameter.getOpenStyle().setShowType(isShowModal ? ShowType.Modal : ShowType.Floating);
		setControlCallBack(listShowParameter, key);
		return listShowParameter;
	}

	/**
	 * The mobile F7 of a tree list, showing each row by its primary field.
	 */
	public static FormShowParameter createMobileTreeListF7ShowForm(String key, ListShowParameter listShowParameter,
			String primaryField, int pageRow) {
		setMobileF7Params(listShowParameter, primaryField, null, null, pageRow);
		listShowParameter.setCustomParam("isTree", Boolean.TRUE);
		listShowParameter.getOpenStyle().setShowType(ShowType.Floating);
		setControlCallBack(listShowParameter, key);
		return listShowParameter;
	}

	/**
	 * The mobile F7 of the source bills of a draw; the caller sets the close callback, and the
	 * conversion it belongs to travels with it.
	 */
	public static FormShowParameter createMobListF7DrawShowForm(String callBackActionId,
			ListShowParameter listShowParameter, String primaryField, String secondField, String iconField,
			boolean isShowModal, int pageRow, ConvertOpParameter opParameter) {
		setMobileF7Params(listShowParameter, primaryField, secondField, iconField, pageRow);
		listShowParameter.setCustomParam("callBackActionId", callBackActionId);
		if (opParameter != null) {
			listShowParameter.setCustomParam("convertOpParameter", SerializationUtils.toJsonString(opParameter));
		}
		listShowParameter.getOpenStyle().setShowType(isShowModal ? ShowType.Modal : ShowType.Floating);
		return listShowParameter;
	}

	/**
	 * The date picker for the control with the given key: the value ("start,end" for a range),
	 * the kind of date, which end is being picked and the bounds; the date goes back to the
	 * control.
	 */
	public static FormShowParameter createDateSelectShowForm(String key, String value, String dateType,
			boolean isStart, String minDate, String maxDate) {
		FormShowParameter parameter = new FormShowParameter();
		parameter.setFormId(DATE_SELECT_FORM_ID);
		parameter.setCustomParam("value", value);
		parameter.setCustomParam("dateType", dateType);
		parameter.setCustomParam("isStart", isStart);
		parameter.setCustomParam("minDate", minDate);
		parameter.setCustomParam("maxDate", maxDate);
		parameter.getOpenStyle().setShowType(ShowType.Floating);
		setControlCallBack(parameter, key);
		return parameter;
	}

	public static void showF7Form(ListShowParameter parameter, IFormView view, String key) {
		showF7Form(parameter, view, key, false);
	}

	/**
	 * Opens an F7 whose result goes back to the control with the given key: modal on a PC,
	 * floating on a mobile. The action id of a callback already set is kept.
	 */
	public static void showF7Form(ListShowParameter parameter, IFormView view, String key, boolean isMobile) {
		CloseCallBack callBack = parameter.getCloseCallBack();
		if (callBack == null) {
			callBack = new CloseCallBack();
			callBack.setActionId(key);
			parameter.setCloseCallBack(callBack);
		}
		callBack.setControlKey(key);
		parameter.getOpenStyle().setShowType(isMobile ? ShowType.Floating : ShowType.Modal);
		view.showForm(parameter);
	}

	private static void setMobileF7Params(FormShowParameter parameter, String primaryField, String secondField,
			String iconField, int pageRow) {
		parameter.setCustomParam("primaryField", primaryField);
		parameter.setCustomParam("secondField", secondField);
		parameter.setCustomParam("iconField", iconField);
		parameter.setCustomParam("pageRow", pageRow);
	}

	private static void setControlCallBack(FormShowParameter parameter, String key) {
		CloseCallBack callBack = new CloseCallBack();
		callBack.setControlKey(key);
		callBack.setActionId(key);
		parameter.setCloseCallBack(callBack);
	}
}
