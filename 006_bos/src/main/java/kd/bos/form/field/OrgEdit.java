/*
 * Drives the organization F7 picker: on mobile views it opens a floating mobile org list itself,
 * and on other views it defers to the base-data editor while adding data-permission filters and
 * org parameters. getCustomParam builds those parameters from the property's show-form params plus
 * this control's settings: function, admin flag, leaves-only flag, related org and current
 * selection. Both the list and mobile show parameters merge them in. After the picker closes,
 * closedCallBack copies the tree type from the page cache into orgRtnSelFunc before base handling.
 * endSelect maps an external org id to an org id in the model.
 */
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.base.BaseShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.filter.FilterUtil;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.IBasedataField;
import kd.bos.entity.property.OrgProp;
import kd.bos.entity.property.org.OrgRelationItem;
import kd.bos.form.BindingContext;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IMobileView;
import kd.bos.form.IPageCache;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.ShowType;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;

/**
 * 组织F7控件编辑器
 * 
 *
 */
@KSObject
public class OrgEdit extends BasedataEdit {
	/**
	 * Org function id; when it is not blank, it replaces the property's orgFuncId in the show
	 * parameters.
	 */
	String orgFunc = null;
	String orgRtnSelFunc = null;
	boolean isOrgBaseAdmin = false;
	boolean isOnlyDisplayOrgLeaves = false;
	/**
	 * View type; the value "15" turns off function locking in getCustomParam.
	 */
	String viewTypeCache = null;

	private static final String KEY_LIST_SELECTED = "selected";
	private static final String ORGFUNCID = "orgFuncId";
	
	/**
	 * @see kd.bos.form.field.BasedataEdit#click()
	 */
	@Override
	@KSMethod
	public void click() {
		if (this.getView() instanceof IMobileView) {
			BasedataProp prop = (BasedataProp) this.getProperty();
			if (prop != null) {

				FormShowParameter para = createShowMobilePara();
				CloseCallBack closeCallBack = new CloseCallBack();
				closeCallBack.setControlKey(this.getKey());
				para.setCloseCallBack(closeCallBack);
				
				// Listeners receive the current row of the entry that owns this field, together
				// with the field's current value.
				int row = this.getView().getModel().getEntryCurrentRowIndex(this.getProperty().getParent().getName());

				BeforeF7SelectEvent evt = new BeforeF7SelectEvent(this, row, this.getModel().getValue(key));
				evt.setFormShowParameter(para);
				// Listeners may change the show parameter or cancel; a cancelled event stops the
				// form from opening.
				if (this.beforeF7SelectListeners != null) {
					for (BeforeF7SelectListener l : beforeF7SelectListeners) {
						l.beforeF7Select(evt);
					}
					if (evt.isCancel()) {
						return;
					}
				}

				this.view.showForm(para);
			}
		} else {
			super.click();
		}
	}
	
	@Override
	protected List<QFilter> getOtherFilters() {
		List<QFilter> otherFilters = super.getOtherFilters();
		// Adds the data-permission filters for the base entity on top of the base editor's
		// filters.
		otherFilters.addAll(FilterUtil.buildDataPermissionFilter(this.getBaseEntityId(), isShowUsed(), true));
		return otherFilters;
	}
	
	/**
	 * 创建移动端的展示参数
	 * 
	 * @return
	 */
	private FormShowParameter createShowMobilePara() {
		MobileFormShowParameter para = new MobileFormShowParameter();
	
		para.setFormId("bos_mobileorglist");
		
		para.getOpenStyle().setShowType(ShowType.Floating);
		// 标记是否是F7弹出的单据列表
		para.setCustomParam("islookup", true);
		para.setCustomParam("isMulti", false);
	
		OrgProp orgProp = ((OrgProp) this.getProperty());
		int f7Style = orgProp.getF7Style();
		para.setCustomParam("_F7Style_", f7Style);
	
		List<QFilter> otherFilters = this.getOtherFilters();
		if (!otherFilters.isEmpty()) {
			// Duplicates are removed through the set, and the remaining filters are ANDed into
			// one, so iteration order does not change the result. The combined filter reaches the
			// mobile list as a serialized string.
			Set<QFilter> otherFilterSet = new HashSet<>(otherFilters);
			QFilter otherFilter = null;
			for (QFilter otFilter : otherFilterSet) {
				if (otherFilter == null) {
					otherFilter = otFilter;
	
				} else {
					otherFilter = otherFilter.and(otFilter);
				}
			}
	
			if (otherFilter != null) {
				para.setCustomParam("_otherFilters_", otherFilter.toSerializedString());
			}
		}
	
		// Added last, so the org parameters override any earlier custom parameter with the same
		// key.
		para.getCustomParams().putAll(this.getCustomParam());
		return para;
	}
	
	@SimplePropertyAttribute
	public String getOrgFunc() {
		return orgFunc;
	}

	public void setOrgFunc(String orgFunc) {
		this.orgFunc = orgFunc;
	}

	@SimplePropertyAttribute
	public String getOrgRtnSelFunc() {
		return orgRtnSelFunc;
	}

	public void setOrgRtnSelFunc(String orgRtnSelFunc) {
		this.orgRtnSelFunc = orgRtnSelFunc;
	}

	@SimplePropertyAttribute
	public boolean getIsOrgBaseAdmin() {
		return this.isOrgBaseAdmin;
	}

	public void setIsOrgBaseAdmin(boolean isOrgBaseAdmin) {
		this.isOrgBaseAdmin = isOrgBaseAdmin;
	}

	@SimplePropertyAttribute
	public boolean getIsOnlyDisplayOrgLeaves() {
		return isOnlyDisplayOrgLeaves;
	}

	public void setIsOnlyDisplayOrgLeaves(boolean isOnlyDisplayOrgLeaves) {
		this.isOnlyDisplayOrgLeaves = isOnlyDisplayOrgLeaves;
	}

	public String getViewTypeCache() {
		return viewTypeCache;
	}

	public void setViewTypeCache(String viewTypeCache) {
		this.viewTypeCache = viewTypeCache;
	}

	@Override
	public void closedCallBack(ClosedCallBackEvent e) {
		// Reads the tree type the picker left in the page cache; it becomes orgRtnSelFunc.
		IPageCache pageCache = this.getView().getService(IPageCache.class);
		String treeType = pageCache.get("orgF7SelViewTreeType");
		this.setOrgRtnSelFunc(treeType);
		super.closedCallBack(e);
	}

	@Override
	protected ListShowParameter createShowListForm(BasedataProp prop) {
		OrgProp orgProp = (OrgProp) prop;
		ListShowParameter para = ShowFormHelper.createShowListForm(prop.getBaseEntityId(),
				this.isEntryProperty(this.getProperty()), orgProp.getF7Style());

		Map<String, Object> customParamMap = para.getCustomParams();
		Map<String, Object> otherCustomParam = getCustomParam();
		// When the list parameter has no custom map, the org parameter map is used as is.
		// Otherwise its entries are merged in over any existing keys.
		if (customParamMap == null) {
			customParamMap = otherCustomParam;
		} else {
			customParamMap.putAll(otherCustomParam);
		}
		para.setCustomParams(customParamMap);
		return para;
	}

	@Override
	protected BaseShowParameter createShowForm(IBasedataField prop) {
		BaseShowParameter showParameter = super.createShowForm(prop);
		if (prop != null && prop instanceof OrgProp) {
			OrgProp orgProp = (OrgProp) prop;
			// For org function "01" the detail form is switched to bos_adminorg; other functions
			// keep the base form.
			if("01".equals(orgProp.getOrgFunc())){
				showParameter.setFormId("bos_adminorg");
			}
			return showParameter;
		}
		return showParameter;
	}

	/**
	 * 获取F7列表展示form时所需要的附加参数
	 * 
	 * @return
	 */
	private Map<String, Object> getCustomParam() {
		// 获取本控件属性设置的CustomParams
		Map<String, Object> customParamMap = ((OrgProp) this.getProperty()).getShowFormCustomParams();
		// 根据组织绑定的职能来进行查询
		Object orgFuncID = customParamMap.get("orgFuncId");

		// The control's own orgFunc overrides the property's orgFuncId in the map.
		if (StringUtils.isNotBlank(this.orgFunc)) {
			orgFuncID = this.orgFunc;
			customParamMap.put(ORGFUNCID, orgFuncID);
		}
		// 视图类型为15时不锁定职能
		if ("15".equals(viewTypeCache)) {
			orgFuncID = null;
		}
		// islockfunc is true only when a function id remains after the view-type check. For
		// example, orgFunc "X" with viewTypeCache "15" still stores orgFuncId but sets islockfunc
		// to false.
		if (StringUtils.isBlank(orgFuncID)) {
			customParamMap.put("islockfunc", false);
		} else {
			customParamMap.put("islockfunc", true);
		}
		customParamMap.put("isOrgBaseAdmin", this.isOrgBaseAdmin);
		customParamMap.put("isOnlyDisplayOrgLeaves", this.isOnlyDisplayOrgLeaves);
		
		// Added only when the related org field holds a value.
		Map<String, Object> relationMap = getOrgRelation();
		if (relationMap != null) {
			customParamMap.put("orgRelation", relationMap);
		}

		// The control's current primary keys are sent under "selected".
		customParamMap.put(KEY_LIST_SELECTED, this.getPkIds());

		return customParamMap;
	}
	
	private Map<String, Object> getOrgRelation() {

		OrgProp p = (OrgProp) getProperty();
		// 数据结构 [{ orgfunc: 职能, orgnumber: 字段id }]
		List<OrgRelationItem> ralationList = p.getOrgRelation();
		// Only the first relation item is used. No items, or an empty related field, gives null.
		if (ralationList == null || ralationList.isEmpty()) return null;
		Map<String, Object> mapRet = ralationList.get(0).toValidMap();
		String orgnumber = (String) mapRet.get("orgnumber");
		// 获取字段值
		DynamicObject dy = (DynamicObject) this.getView().getModel().getValue(orgnumber);
		if (dy == null) {
			return null;
		}
		// The related org's primary key is added as orgpkid, alongside the item's own entries.
		mapRet.put("orgpkid", dy.getPkValue());
		return mapRet;
	}

	@Override
	public void bindData(BindingContext bctx) {
		super.bindData(bctx);
	}

	
	public void endSelect(Object params) {
		// Anything other than an ArrayList is ignored; otherwise its first element is read as the
		// external org id.
		if (!(params instanceof ArrayList)) {
			return;
		}

		String yzjOrgId = ((ArrayList<?>) params).get(0).toString();
		IDataModel model = this.getView().getModel();
		Map<String, Object> orgMap = model.getOrgbyYzjorgId(yzjOrgId);
		Object orgId = orgMap.get("id");

		// If no org matches the id, a tip is shown and the field is left unchanged. Otherwise the
		// org id is set on the lowercased field key.
		if (orgId == null) {
            this.getView().showTipNotification( ResManager.loadKDString("当前组织不存在！", "OrgEdit_0", "bos-form-core", new Object[0]));
			return;
		}
		model.setValue(this.getFieldKey().toLowerCase(), orgId);
	}

}
