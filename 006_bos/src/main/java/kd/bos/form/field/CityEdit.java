/*
 * Edits a city base-data field. It packs the bound city into a five-slot array for the client, and
 * answers client requests for city lists, letter groups, keyword searches and common-city details
 * by querying CityORMUtil and sending the result back through IClientViewProxy. On a mobile view a
 * click opens bos_mobilecitylist with a close callback tagged with this control's key; on other
 * views the city list is pushed directly. When the field's parent is an entry, each reply is
 * wrapped with the field key k and current row r and sent to the entry control. setLocation fills
 * the field from a located city name, but only for new bills.
 */
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntryType;
import kd.bos.entity.property.CityProp;
import kd.bos.form.BindingContext;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IMobileView;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.script.annotations.KSObject;

@KSObject
public class CityEdit extends BasedataEdit {

    /**
     * Shared logger for the timing messages written by the lookup methods below.
     */
    private static final Log logger = LogFactory.getLog(CityORMUtil.class);

    /**
     * 获取移动端查询参数
     */
    private FormShowParameter createShowMobileListForm(CityProp prop) {
        // The mobile list opens floating, with location allowed and lookup turned on through
        // islookup. entityId passes the property's base entity id to the list.
        MobileFormShowParameter para = new MobileFormShowParameter();
        para.setFormId("bos_mobilecitylist");
        para.getOpenStyle().setShowType(ShowType.Floating);
        // 允许定位
        para.setLocate(true);
        // 是否可查询 默认是不可查询
        para.setCustomParam("islookup", Boolean.TRUE);
        para.setCustomParam("entityId", prop.getBaseEntityId());
        return para;
    }

    @Override
    public Object getBindingValue(BindingContext bctx) {
        // A null field value binds as null, before any array is built.
        Object value = this.getFieldValue(bctx);
        if(value == null) {
            return null;
        }
        // The result has five slots: display values copied from the base binding into 0 and 1, the
        // city id as a string in 2, and country and province filled in by CityORMUtil.
        Object[] valueJson = new Object[5];
        // The cast and the two-element copy require the base binding to return an Object[] of
        // length at least 2.
        Object[] val = (Object[])getBindingBasedataValue(value);

        System.arraycopy(val, 0, valueJson, 0, 2);
        Object id = ((DynamicObject)value).getPkValue();
        valueJson[2] = id.toString();

        CityORMUtil.setCountryAndProvince(id, valueJson);
        return valueJson;
    }

    @Override
    public void click() {
        // Listeners get the parent's current row and the field's current value. A flat field is
        // read by its field key, other fields by the control key.
        int row = getView().getModel().getEntryCurrentRowIndex(getProperty().getParent().getName());
        BeforeF7SelectEvent evt =
            new BeforeF7SelectEvent(this, row, getModel().getValue(this.isFlatField() ? this.getFieldKey() : key));
        if (this.beforeF7SelectListeners != null) {
            for (BeforeF7SelectListener listener : this.beforeF7SelectListeners) {
                listener.beforeF7Select(evt);
            }
            // Any listener can cancel, which stops the click before the city list or mobile form
            // is shown. Cancel is checked only when listeners are registered.
            if (evt.isCancel()) {
                return;
            }
        }
        CityProp prop = (CityProp)this.getProperty();
        if (prop == null) {
            return;
        }

        // Non-mobile views get the default country's list straight away through
        // requestCityList(0).
        if (!(getView() instanceof IMobileView)) {
            requestCityList(0);
            return;
        }

        FormShowParameter para = null;
        para = this.createShowMobileListForm(prop);
        // The close callback is tagged with this control's key.
        CloseCallBack closeCallBack = new CloseCallBack();
        closeCallBack.setControlKey(this.getKey());
        para.setCloseCallBack(closeCallBack);
        view.showForm(para);
    }

    /**
     * 设置定位信息
     * 
     * @param list 定位结果，取其中的city
     */
    public void setLocation(Map<String, String> list) {
        // Location is applied only when the view was opened as a bill in ADDNEW status; other
        // forms and statuses leave the field unchanged.
        boolean isLocate = false;
        FormShowParameter parameter = this.view.getFormShowParameter();
        if (parameter instanceof BillShowParameter) {
            BillShowParameter billShowParameter = (BillShowParameter)this.view.getFormShowParameter();
            if (billShowParameter.getStatus() == OperationStatus.ADDNEW) {
                isLocate = true;
            }
        }

        if (!isLocate) {
            return;
        }
        Map<String, String> cityName = list;
        // The city entry must be present, because it is dereferenced directly. A trailing
        // character given by resource CityEdit_0 is stripped before matching.
        String city = cityName.get("city");
        if (city.endsWith(ResManager.loadKDString("市", "CityEdit_0", "bos-form-core"))) {
            city = city.substring(0, city.length() - 1);
        }
        // 查询城市
        QFilter[] qFilters = new QFilter[2];
        // Cities are matched with a like filter on name together with enable = 1.
        qFilters[0] = new QFilter("name", "like", city);
        qFilters[1] = new QFilter("enable", "=", "1");
        DynamicObjectCollection cities = CityORMUtil.getCityLists(qFilters);
        // An empty result shows an error notification, and the loop below then has nothing to do.
        if (cities.size() == 0) {
            this.getView().showErrorNotification(String.format("city %s not find", city));
        }
        // The first matching city with a simplespell value wins. Its number becomes the property's
        // default value, the city object is set on the field in the current row, and the loop
        // stops.
        for (DynamicObject dynamicObject : cities) {
            Object simplespell = dynamicObject.get("simplespell");
            if (simplespell == null) {
                continue;
            }
            String number = dynamicObject.get("number").toString();

            ((CityProp)this.getProperty()).setDefValue(String.valueOf(number));

            int rowIndex = this.getView().getModel().getEntryCurrentRowIndex(this.getProperty().getParent().getName());
            this.getView().getModel().setValue(this.key, dynamicObject, rowIndex);
            break;

        }

    }

    /**
     * 请求城市列表
     */
    public void requestCityList(Integer countryId) {
        // A countryId of 0 is replaced by the default 1000001. The false flag selects the
        // non-international list, whereas requestIntnVerCityList passes true.
        if(countryId == 0) {
            countryId = 1000001;
        }
        Map<String, Object> citys = CityORMUtil.requestCityList(countryId, false);
        IClientViewProxy proxy = getView().getService(IClientViewProxy.class);
        IDataEntityType parentType = this.getProperty().getParent();
        // Inside an entry the reply goes to the entry control, with k and r identifying the field
        // and row; otherwise it goes to this control as the bare city map.
        if(parentType instanceof EntryType) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("k", key);
            map.put("r", this.getModel().getEntryCurrentRowIndex(parentType.getName()));
            map.put("data", citys);
            proxy.invokeControlMethod(this.getEntryKey(), "responseCityList", map);
        }else {
            proxy.invokeControlMethod(this.getKey(), "responseCityList", citys);
        }
    }

    /**
     * 国际化查询
     */
    public void requestIntnVerCityList(Integer countryId) {
        // Does the same as requestCityList, but asks CityORMUtil with true and replies through
        // responseIntnVerCityList.
        if(countryId == 0) {
            countryId = 1000001;
        }
        Map<String, Object> citys = CityORMUtil.requestCityList(countryId, true);
        IClientViewProxy proxy = getView().getService(IClientViewProxy.class);
        IDataEntityType parentType = this.getProperty().getParent();
        if(parentType instanceof EntryType) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("k", key);
            map.put("r", this.getModel().getEntryCurrentRowIndex(parentType.getName()));
            map.put("data", citys);
            proxy.invokeControlMethod(this.getEntryKey(), "responseIntnVerCityList", map);
        }else {
            proxy.invokeControlMethod(this.getKey(), "responseIntnVerCityList", citys);
        }
    }

    /**
     * 查询城市分组
     * 
     * @param type 是国内还是国际
     * @param groupStr 分组字母组合
     */
    public void getCityGroupList(Integer type, String groupStr) {
        long start = System.currentTimeMillis();
        // The elapsed time logged covers only the CityORMUtil lookup, not the client call.
        Map<String, List<Map<String, Object>>> groupMap = CityORMUtil.getCityGroupList(type, groupStr);
        long end = System.currentTimeMillis();
        logger.info(String.format("CityEdit getCityGroupList method handle %s:%s time is %sms", type, groupStr,
            (end - start)));
        // The reply carries the requested type back as menu, alongside the grouped cities.
        Map<String, Object> resultMap = new HashMap<String, Object>();
        resultMap.put("menu", type);
        resultMap.put("groupList", groupMap);
        IClientViewProxy proxy = getView().getService(IClientViewProxy.class);
        IDataEntityType parentType = this.getProperty().getParent();
        if(parentType instanceof EntryType) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("k", key);
            map.put("r", this.getModel().getEntryCurrentRowIndex(parentType.getName()));
            map.put("data", resultMap);
            proxy.invokeControlMethod(this.getEntryKey(), "setCityGroupList", map);
        }else {
            proxy.invokeControlMethod(this.getKey(), "setCityGroupList", resultMap);
        }
    }

    /**
     * 城市查询列表
     * 
     * @param type 是国内还是国际
     * @param keyword 查询关键字
     */
    public void getCitySearchList(Integer type, String keyword) {
        Long start = System.currentTimeMillis();
        List<Map<String, Object>> searchCityList = CityORMUtil.getCitySearchList(type, keyword);
        Long end = System.currentTimeMillis();
        logger.info(String.format("CityEdit getCitySearchList method handle %s time is %sms", keyword,
            (end - start)));
        // The reply carries the type back as menu and the keyword, together with the search
        // results.
        Map<String, Object> resultMap = new HashMap<String, Object>();
        resultMap.put("menu", type);
        resultMap.put("keyword", keyword);
        resultMap.put("searchList", searchCityList);
        IClientViewProxy proxy = getView().getService(IClientViewProxy.class);
        IDataEntityType parentType = this.getProperty().getParent();
        if(parentType instanceof EntryType) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("k", key);
            map.put("r", this.getModel().getEntryCurrentRowIndex(parentType.getName()));
            map.put("data", resultMap);
            proxy.invokeControlMethod(this.getEntryKey(), "setCitySearchList", map);
        }else {
            proxy.invokeControlMethod(this.getKey(), "setCitySearchList", resultMap);
        }
    }

    /**
     * 常用城市列表
     * 
     * @param commonDomesticCityList 常用国内城市id集合
     * @param commonForeignCityList 常用国外城市id集合
     */
    public void getCityInfo(List<String> commonDomesticCityList, List<String> commonForeignCityList) {
        long start = System.currentTimeMillis();
        List<Long> domesticList = new ArrayList<>();
        List<Long> foreignList = new ArrayList<>();
        // Ids arrive as strings and are parsed to Long, so a non-numeric id throws
        // NumberFormatException before any lookup.
        commonDomesticCityList.forEach(val -> domesticList.add(Long.parseLong(val)));
        commonForeignCityList.forEach(val -> foreignList.add(Long.parseLong(val)));
        Map<String, Object> resultMap = CityORMUtil.getCityInfo(domesticList, foreignList);
        // The logged time covers the id parsing as well as the CityORMUtil call.
        long end = System.currentTimeMillis();
        logger.info(String.format("CityEdit getCityInfo method handle time is %sms", (end - start)));
        IClientViewProxy proxy = getView().getService(IClientViewProxy.class);
        IDataEntityType parentType = this.getProperty().getParent();
        // The result is wrapped with k and r for an entry field, in the same way as the other
        // client replies.
        if(parentType instanceof EntryType) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("k", key);
            map.put("r", this.getModel().getEntryCurrentRowIndex(parentType.getName()));
            map.put("data", resultMap);
            proxy.invokeControlMethod(this.getEntryKey(), "setCityInfo", map);
        }else {
            proxy.invokeControlMethod(this.getKey(), "setCityInfo", resultMap);
        }
    }

}
