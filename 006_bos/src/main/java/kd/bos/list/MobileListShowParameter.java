/*
 * Configures how a mobile list form opens. It picks the mobile list view class, defaults to single
 * selection, and resolves the service app and form config from the mobile list config cached for
 * billFormId. createClientConfig extends the base client config with client type, position,
 * height, the cached menu and a single-select item for the bill list. getFormConfigFromMeta merges
 * the mobile list config into the target form's config and throws when the bill has no mobile list
 * config.
 */
package kd.bos.list;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.MobileFormPosition;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.ComplexPropertyAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.SelectedDisplayField;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;

/**
 * 移动列表表单配置类
 *
 */
@KSObject
public class MobileListShowParameter extends ListShowParameter {

	private static final String METAS = "metas";
	public static String MobileListTemplateId = "766c473d000001ac";
	public static String MobileListBillListApId = "1DRUs1sCNW";
	@Override
    protected String getViewClass() {
        return "kd.bos.mvc.list.MobileListView";
    }

	/**
	 * Mobile lists start in single-select mode; callers must set multi-select explicitly.
	 */
	public MobileListShowParameter() {
		setMultiSelect(false);
	}

	@Override
	@SimplePropertyAttribute(name="MultiSelect")
    @KSMethod
    public boolean isMultiSelect() {
        return multiSelect;
    }

	private SelectedDisplayField selectedDisplayField;
	@ComplexPropertyAttribute
	public SelectedDisplayField getSelectedDisplayField() {
		return selectedDisplayField;
	}
	public void setSelectedDisplayField(SelectedDisplayField selectedDisplayField) {
		this.selectedDisplayField = selectedDisplayField;
	}

	/* (non-Javadoc)
	 * @see kd.bos.form.ShowParameter#getServiceAppId()
	 */
	@Override
	public String getServiceAppId() {
		// Resolution order is the "ServiceAppId" custom parameter, then the app id of the cached
		// mobile list config for billFormId, then the base class result.
		String serviceAppId = (String) getCustomParam("ServiceAppId");
		if (StringUtils.isBlank(serviceAppId)) {
			if (!StringUtils.isBlank(this.billFormId)) {
				// A bill form id with no cached mobile list config means the design was never
				// saved, so preview fails with a business error.
				if (FormMetadataCache.getMobListFormConfig(this.billFormId) == null)
					throw new KDBizException(BosErrorCode.bOS,
							ResManager.loadKDString("请在设计器中保存之后再预览。",
									"MobileListShowParameter_1", "bos-form-core"));
				return convertBOSAppId(FormMetadataCache.getMobListFormConfig(this.billFormId).getAppId());
			}
			return super.getServiceAppId();
		}
		return convertBOSAppId(serviceAppId);
	}



	@Override
	public Map<String, Object> createClientConfig(Map<String, Object> setting) {
		Map<String, Object> config = getClientConfig(setting);
		config.put("clienttype", "mobile");
		config.put("position", getPosition());
		config.put("height", getHeight());

		Map<String, Object>  metas ;
		// An existing metas map from the base config is reused so its other keys survive; only its
		// "items" entry is replaced.
		if (config.get(METAS) == null)
			metas = new HashMap<>();
		else
			metas = (Map<String, Object>) config.get(METAS);
		FormConfig fConfig = FormMetadataCache.getMobListFormConfig(billFormId);
		if (fConfig != null) {
			Map<String, Object> menu = fConfig.getMenu();
			config.put("menu", menu);
		}
		List<Map<String, Object>> list = new ArrayList<>();

		// Single select yields one entry, {id: billlistap, ismul: false}. Multi-select leaves the
		// items list empty.
		if (!isMultiSelect()) {
			Map<String, Object> ctl = new HashMap<>();
			ctl.put("id", "billlistap");
			ctl.put("ismul", false);
			list.add(ctl);
		}

		metas.put("items", list);
		config.put("metas", metas);

		// Lookup lists are opened in edit status.
		if (isLookUp()) {
			config.put("status", OperationStatus.EDIT.getValue());
		}
		return config;
	}



	/**
	 * 获取加载列表需要的表单配置数据
	 */
	@Override
	protected void getFormConfigFromMeta() {
		FormConfig listConfig = FormMetadataCache.getMobListFormConfig(billFormId);
		if (listConfig != null) {
			// A form id set by the caller is kept; only a blank one is taken from the list config.
			if (StringUtils.isBlank(getFormId())) {
				setFormId(listConfig.getListFormId());
			}
			queryListUserOption(listConfig);
		} else if (StringUtils.isBlank(getFormId())) {
			setFormId("bos_moblist");
		}
		if(listConfig!=null) {
			// The target form's config gets the mobile list plugins appended, and takes the
			// caption, list form id and title flag from the list config.
			FormConfig config = FormMetadataCache.getFormConfig(getFormId());
			config.getPlugins().addAll(listConfig.getPlugins());
			config.setCaption(listConfig.getCaption());
			config.setListFormId(listConfig.getListFormId());
			config.setShowTitle(listConfig.isShowTitle());
			setFormConfig(config);
		}else
			throw new KDException(BosErrorCode.bOS,
					ResManager.loadKDString("此单据不存在列表，请检查", "MobileListShowParameter_0",
							"bos-form-core"));
	}




	/**
	 * Package-visible and defaults to MobileFormPosition.Default; it is sent to the client as
	 * "position".
	 */
	MobileFormPosition position = MobileFormPosition.Default;
	@KSMethod
	public void setPosition(MobileFormPosition value){position = value;}
	@KSMethod
	public MobileFormPosition getPosition(){return position;}

	private String height;
	@KSMethod
	public void setHeight(String value){height = value;}
	@KSMethod
	public String getHeight(){return height;}

	@Override
	public String getSettingKey() {
		// The key is the bill form id plus a fixed suffix, e.g. "demo_bill" gives
		// "demo_bill.MListSetting".
		return getBillFormId() + ".MListSetting";
	}
	
	/**
	 * Overridden with an empty body so no toolbar entry is added on mobile.
	 */
	@Override
	protected void addListToolbar(List<Map<String, Object>> list) {//移除移动端工具栏
	}
}
