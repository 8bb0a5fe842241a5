/*
 * Modal selection form that lists every menu of one app in an entry grid and hands the checked
 * menus back to its caller. afterCreateNewData reads the app id and a JSON list of previously
 * chosen entries from the custom params. It fills one row per app menu and records the row indexes
 * whose menu id was chosen before. afterBindData then checks those rows once the grid is bound.
 * Pressing btnok turns the checked rows into FunctionBlackListInfo objects, returns them to the
 * parent as a JSON string under Menues, and closes the form.
 */
package kd.bos.designer.productmodel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.designer.productmodel.model.FunctionBlackListInfo;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.devportal.AppMenuElement;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.metadata.devportal.AppMetadata;
import kd.bos.servicehelper.devportal.AppMetaServiceHelper;

public class FunctionSelectPlugin extends AbstractFormPlugin {

	private static final String KEY_APPID = "appid";

	/**
	 * Row indexes to pre-check, computed in afterCreateNewData and used in afterBindData; the
	 * field stays null when no app id is given.
	 */
	private int[] selectRows = null;

	@Override
	public void initialize() {
		super.initialize();

		this.addClickListeners("btncancel", "btnok");

	}

	@Override
	public void afterCreateNewData(EventObject e) {
		super.afterCreateNewData(e);

		String appId = (String) this.getView().getFormShowParameter().getCustomParam(KEY_APPID);
		String value = (String) this.getView().getFormShowParameter().getCustomParam("value");

		List<String> selectMenuIds = new ArrayList<>(10);
		if (StringUtils.isNotBlank(value)) {
			List<FunctionBlackListInfo> selectMenu = SerializationUtils.fromJsonStringToList(value,
					FunctionBlackListInfo.class);
			for (FunctionBlackListInfo info : selectMenu) {
				selectMenuIds.add(info.getMenuId());
			}
		}

		if (StringUtils.isNotBlank(appId)) {
			// 加载应用中的界面功能
			AppMetadata appMeta = AppMetaServiceHelper.loadAppMetadataFromCacheById(appId, false);
			List<AppMenuElement> menues = appMeta.getAppMenus();

			String appName = appMeta.getName() == null ? "" : appMeta.getName().getLocaleValue();

			// The array is sized for the previous selection and then trimmed. With menus A, B, C,
			// D and previous ids B and D, rows 1 and 3 are stored and j ends at 2. An id that is
			// no longer in the app leaves j smaller, and copyOf drops the unused trailing zeros
			// that would otherwise check row 0.
			selectRows = new int[selectMenuIds.size()];

			if (menues != null && !menues.isEmpty()) {
				IDataModel model = this.getModel();
				model.batchCreateNewEntryRow("EntryEntity", menues.size());

				int i = 0,j = 0;

				for (AppMenuElement menu : menues) {
					String id = menu.getId();
					String name = menu.getName() == null ? "" : menu.getName().getLocaleValue();
					String number = menu.getNumber();
					String formName = menu.getFormName() == null ? "" : menu.getFormName();
					String formNumber = menu.getFormNumber();

					model.setValue("appid", appId, i);
					model.setValue("appname", appName, i);
					model.setValue("menuid", id, i);
					model.setValue("menuname", name, i);
					model.setValue("menunumber", number, i);
					// formid receives the menu's form number, while getSelectedMenu reads formid
					// back as a DynamicObject and takes its primary key and its number field.
					model.setValue("formid", formNumber, i);
					model.setValue("formname", formName, i);
					
					// Row i is recorded when its menu id was in the caller's list; j counts the
					// matches stored so far.
					if (selectMenuIds.contains(id)) {
						selectRows[j] = i;
						j++;
					}

					i++;
				}

				selectRows = Arrays.copyOf(selectRows, j);

				this.getPageCache().put("value", SerializationUtils.toJsonString(menues));
			}
		}
	}

	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);

		// 设置复选框选中
		if (this.selectRows != null && this.selectRows.length > 0) {
			EntryGrid grid = this.getView().getControl("entryentity");
			// Selection is applied here instead of in afterCreateNewData because the rows must
			// already be bound to the grid.
			grid.selectRows(this.selectRows, 0);
		}
	}

	@Override
	public void click(EventObject evt) {
		super.click(evt);

		 String key = ((Control) evt.getSource()).getKey();

		 if ("btnok".equalsIgnoreCase(key)) {
			this.returnData();
		 }
	}

	private List<FunctionBlackListInfo> getSelectedMenu() {
		List<FunctionBlackListInfo> menues = new ArrayList<>(1);

		EntryGrid entryGrid = this.getView().getControl("entryentity");
		int[] rowIndexs = entryGrid.getEntryState().getSelectedRows();

		if (rowIndexs.length > 0) {
			for (int i = 0; i < rowIndexs.length; i++) {
				// appid and formid are read as DynamicObject, so their ids come from getPkValue; a
				// null value becomes an empty string.
				DynamicObject app = (DynamicObject) this.getModel().getValue("appid", rowIndexs[i]);
				String appId = app == null ? "" : app.getPkValue().toString();
				String appName = (String) this.getModel().getValue("appname", rowIndexs[i]);
				String menuId = (String) this.getModel().getValue("menuid", rowIndexs[i]);
				String menuName = (String) this.getModel().getValue("menuname", rowIndexs[i]);
				String menuNumber =  (String) this.getModel().getValue("menunumber", rowIndexs[i]);
				DynamicObject form = (DynamicObject) this.getModel().getValue("formid", rowIndexs[i]);
				String formId = form == null ? "" : form.getPkValue().toString();
				String formName = (String) this.getModel().getValue("formname", rowIndexs[i]);
				String formNumber = form == null ? "" : form.getString("number");

				FunctionBlackListInfo menu = new FunctionBlackListInfo(appId, appName, menuId, menuName, menuNumber, formId, formName, formNumber);
				menues.add(menu);
			}
		}

		return menues;
	}

	private void returnData() {
		List<FunctionBlackListInfo> data = this.getSelectedMenu();

		Map<String, Object> returnData = new HashMap<>();
		// The whole selection travels as one JSON string under the key Menues, which the caller
		// deserializes into FunctionBlackListInfo objects.
		returnData.put("Menues", SerializationUtils.toJsonString(data));

		this.getView().returnDataToParent(returnData);
		this.getView().close();
	}

}
