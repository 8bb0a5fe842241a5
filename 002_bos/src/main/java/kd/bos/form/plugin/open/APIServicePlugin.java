/*
 * Drives a bill form that defines a web API: it keeps the URL template in step with the service
 * type ("0" /sys/{formId}/{operationId}, "1" /ai/do, "2" /app/{appId}/{servicename}), keeps
 * default Content-Type and accesstoken header rows, fills parameter grids from a modal field
 * picker, and validates before save. afterCreateNewData and afterBindData set defaults,
 * propertyChanged rewrites URL segments and headers as fields change, and beforeDoOperation routes
 * toolbar operations. showChooseFieldForm opens the picker, and closedCallBack routes its answer
 * by the active tab. With system property api.AllowKVQuery "true", saving a query API also writes
 * hidden select, filter and required-parameter strings.
 */
package kd.bos.form.plugin.open;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.cache.CacheConfigInfo;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.LocalMemoryCache;
import kd.bos.context.RequestContext;
import kd.bos.data.BusinessDataWriter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.OperationTypeCache;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.exception.KDException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.ShowType;
import kd.bos.form.container.Tab;
import kd.bos.form.control.CodeEdit;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.TreeEntryGrid;
import kd.bos.form.control.events.CellClickEvent;
import kd.bos.form.control.events.CellClickListener;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.plugin.open.entity.FilterEntity;
import kd.bos.web.api.RedisCacheUtils;
import kd.bos.form.plugin.utils.ApiDataToJsonFormatUtils;
import kd.bos.lang.Lang;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.Plugin;
import kd.bos.mvc.base.BaseModel;
import kd.bos.mvc.bill.BillModel;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * API定制
 */
public class APIServicePlugin extends AbstractBillPlugIn implements CellClickListener {
    /**
     * Compare codes that doSwitchCompare accepts, together with INCOMPARE. A row whose code is in
     * neither array adds nothing to the filter, not even its link. The six text codes become like
     * / not like with % wildcards, IS_NULL and IS_NOT_NULL become null tests, and the plain
     * operators pass through unchanged.
     */
    private static String[] SIMPLECOMPARE = new String[]{"=", "STARTS_WITH", "CONTAINS", "ENDS_WITH", ">", ">=", "<", "<=", "<>", "NOT_STARTS_WITH", "NOT_CONTAINS", "NOT_ENDS_WITH",
            "IS_NULL", "IS_NOT_NULL"};
    /**
     * Lowercase on purpose: doSwitchCompare compares these exact strings and wraps the value in an
     * extra pair of parentheses. For example, column "c" and value "p" give "c in ([p])".
     */
    private static String[] INCOMPARE = {"in", "not in"};
    private static final String RESPPREVIEW = "resppreview";//返回参数预览
    private static final String ADDRESPFROMOBJ = "addrespfromobj";//返回参数从业务对象添加
    //api构造参数页签标识
    private static final String QUERYPARAM = "queryparam";
    //请求体标识
    private static final String BODYTAB = "bodytab";

    /**
     * Tab key used in three places: initialize shows or hides it, the tab-select listener
     * refreshes filter value choices when it opens, and fillParamFromEntity sends picker results
     * to the filter grid while it is current.
     */
    private static final String QUERY_FILTER_TAB = "queryfiltertab";
    private static final Log log = LogFactory.getLog(APIServicePlugin.class);
    private static final String KEY_URLFORMAT = "urlformat";
    private static final String KEY_PLUGIN = "plugin";
    /**
     * Guide form opened instead of the standard new operation; beforeDoOperation cancels "new"
     * after showing it.
     */
    private static final String FORM_ID_OPEN_APISERIVCE_GUIDE = "open_apiserivce_guide_new";
    /**
     * Used both as the picker's form id and as its close-callback action id, so closedCallBack can
     * recognise the picker's result by comparing against this one constant.
     */
    private static final String FORM_ID_API_CHOOSE_FIELD_PAGE = "api_choosefieldpage";
    private static final String KEY_NAME = "name";
    private static final String KEY_OPERATION = "operation";
    private static final String KEY_BIZOBJECT = "bizobject";
    private static final String KEY_ALLOWGUEST = "allowguest";
    private static final String KEY_CUSTOMMETHOD = "custommethod";
    private static final String KEY_NUMBER = "number";
    private static final String KEY_APISERVICETYPE = "apiservicetype";
    private static final String KEY_APPID = "appid";
    private static final String FORMID_API_SERVICE = "open_apiservice";
    private static final String KEY_HEADER_CONTENT_TYPE = "contenttype";
    private static final String KEY_HEADER_ENTRY = "headerentryentity";
    private static final String KEY_BODY_ENTRY = "bodyentryentity";
    private static final String KEY_URL_ENTRY = "urlparamentryentity";
    private static final String KEY_FILTER_ENTRY = "filter_entity";
    private static final String KEY_RESPONSE_ENTRY = "respentryentity";
    private static final String NUMBER = "number";
    private static final String API_NUMBER = "api_number";
    private static final String API_USERS = "api_users";
    private static final String OPEN_APIAUTHORIZE = "open_apiauthorize";
    private static final String BOS_FORM_BUSINESS = "bos-form-business";
    private static final String QUERY = "query";
    private static final String FILTER = "filter";
    private static final String HEADERNAME = "headername";
    private static final String RESPPARAMNAME = "respparamname";
    private static final String URLPARAMNAME = "urlparamname";
    private static final String PARAMNAME = "paramname";
    /**
     * Matched against the "enable" field in checkRepeatItem, so only enabled API records count as
     * duplicates.
     */
    private static final String IS_ENABLE = "1";
    //动态隐藏字段
    private static final String HIDE_INPUT_SELECT_PARAM = "selectparam";
    //条件
    private static final String HIDE_INPUT_FILTER_PARAM = "filterparam";
    //必填参数
    private static final String HIDE_INPUT_MUST_PARAM = "mustparam";
    /**
     * Key of the CodeEdit control that shows the generated filter and, in KSQL mode, supplies the
     * filter text typed by the user.
     */
    private static final String KSQL_FILTER = "ksqlfilter";
    /**
     * Second key part passed with the API id to RedisCacheUtils.remove after dealHideParam
     * rewrites the hidden parameters.
     */
    private static final String QUEYR_KSQL = "query_ksql";

    private static final String HTTPMETHOD = "httpmethod";
    private static final String DELETE_OPERATION = "delete";
    private static final String LOAD_OPERATION = "load";
    private static final String SAVE = "save";
    /**
     * Cache of the built-in operation items, filled lazily by getEntityOpComboItem on the first
     * request for each language. Being static, the same ComboItem objects are handed to every form
     * instance that later asks for that language.
     */
    private static Map<Lang, List<ComboItem>> EMBED_OPEATION = new HashMap<>();

    /**
     * 内置操作选项集：加载、查询、删除、保存、批量保存、追加分录、删除分录
     */
    private List<ComboItem> getCommonOpItem() {
        // Builds seven fresh items on each call. getEntityOpComboItem also uses their values as an
        // exclusion list, so an entity's own operation with one of these keys is not listed twice.
        List<ComboItem> items = new ArrayList<>();
        items.add(new ComboItem(new LocaleString(ResManager.loadKDString("加载", "APIServicePlugin_0", BOS_FORM_BUSINESS, new Object[0])), LOAD_OPERATION));
        items.add(new ComboItem(new LocaleString(ResManager.loadKDString("查询", "APIServicePlugin_1", BOS_FORM_BUSINESS, new Object[0])), QUERY));
        items.add(new ComboItem(new LocaleString(ResManager.loadKDString("删除", "APIServicePlugin_2", BOS_FORM_BUSINESS, new Object[0])), DELETE_OPERATION));
        items.add(new ComboItem(new LocaleString(ResManager.loadKDString("保存", "APIServicePlugin_3", BOS_FORM_BUSINESS, new Object[0])), SAVE));
        items.add(new ComboItem(new LocaleString(ResManager.loadKDString("批量保存", "APIServicePlugin_4", BOS_FORM_BUSINESS, new Object[0])), "batchsave"));
        items.add(new ComboItem(new LocaleString(ResManager.loadKDString("追加分录", "APIServicePlugin_13", BOS_FORM_BUSINESS, new Object[0])), "appendentryrows"));
        items.add(new ComboItem(new LocaleString(ResManager.loadKDString("删除分录", "APIServicePlugin_39", BOS_FORM_BUSINESS, new Object[0])), "deleteentryrows"));
        return items;
    }

    @Override
    public void initialize() {
        // Both toggles read JVM system properties. The guest field is shown only when
        // login_api_support_anonymous equals exactly "true", and the query filter tab only when
        // api.AllowKVQuery equals "true". The second property also gates dealHideParam on save.
        super.initialize();
        String login_api_support_anonymous = System.getProperty("login_api_support_anonymous");
        if (login_api_support_anonymous != null && "true".equals(login_api_support_anonymous)) {
            this.getView().setVisible(true, "allowguest");
        } else {
            this.getView().setVisible(false, "allowguest");
        }
        String api_AllowKVQuery = System.getProperty("api.AllowKVQuery");
        if ("true".equals(api_AllowKVQuery)) {
            this.getView().setVisible(true, "queryfiltertab");
        } else {
            this.getView().setVisible(false, "queryfiltertab");
        }
        // itemClick receives this tab's item clicks (the add-from-object buttons). The select
        // listener rebuilds the filter value choices every time the query filter tab is opened, so
        // they reflect the current URL parameter grid.
        Tab tab = (Tab) this.getControl("tabap");
        tab.addItemClickListener(this);
        tab.addTabSelectListener(new TabSelectListener() {
            @Override
            public void tabSelected(TabSelectEvent tabSelectEvent) {
                if ("queryfiltertab".equals(tabSelectEvent.getTabKey())) {
                    setFilterValueCombo();
                }
            }
        });
    }

    /**
     * Makes the filter_value combo offer the names from the URL parameter grid, each used as both
     * caption and value. It then clears any filter row whose value is no longer one of those
     * names; for example, with URL params "a" and "b", a row holding "c" is set to null. When the
     * URL grid is empty the combo items are left as they were, but the name list is empty, so
     * every filter row's value is cleared.
     */
    private void setFilterValueCombo() {
        DynamicObjectCollection inputList = getModel().getDataEntity(true).getDynamicObjectCollection(KEY_URL_ENTRY);
        ComboEdit comboFilterValue = (ComboEdit) this.getView().getControl("filter_value");
        List<String> inputFieldList = new ArrayList<>(inputList.size());
        if (!CollectionUtils.isEmpty(inputList)) {
            List<ComboItem> items = new ArrayList<>(16);
            for (DynamicObject filter : inputList) {
                String inputField = filter.getString(URLPARAMNAME);
                ComboItem item = new ComboItem();
                item.setCaption(new LocaleString(inputField));
                item.setValue(inputField);
                items.add(item);
                inputFieldList.add(inputField);
            }
            comboFilterValue.setComboItems(items);
        }
        //检查下下拉早前填写的值是否合法
        int rows = getModel().getEntryRowCount(KEY_FILTER_ENTRY);
        for (int i = 0; i < rows; i++) {
            String filter_value = (String) getModel().getValue("filter_value", i);
            if (!inputFieldList.contains(filter_value)) {
                getModel().setValue("filter_value", null, i);
            }
        }


    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // The filter grid control may be absent on this form layout; in that case the method
        // returns before adding the cell listener, after the button and toolbar listeners are
        // already in place.
        EntryGrid filterEntries = this.getView().getControl(KEY_FILTER_ENTRY);
        this.addClickListeners("plugin", "filter_column");
        this.addItemClickListeners("tbmain");
        if (filterEntries == null) {
            return;
        }
        filterEntries.addCellClickListener(this);

    }

    /**
     * Handles toolbar and tab item clicks. The authorization button returns at once. bar_save
     * writes the authorization record and then falls through to the tab-item test below, which
     * cannot match it.
     */
    public void itemClick(ItemClickEvent evt) {
        String itemKey = evt.getItemKey();
        if ("bar_apiauthorize".equals(itemKey)) {
            //api授权
            showApiAuthorizePage();
            return;
        }
        if ("bar_save".equals(evt.getItemKey())) {
            // Service type is read from the show parameter first and from the model only when that
            // is absent; showChooseFieldForm uses the same order.
            Object apiType = this.getView().getFormShowParameter().getCustomParam(KEY_APISERVICETYPE);
            if (apiType == null) {
                apiType = getModel().getValue(KEY_APISERVICETYPE);
            }

            //保存时保存授权用户
            if ("0".equals(apiType) || "2".equals(apiType)) {

                DynamicObjectCollection apiUser = (DynamicObjectCollection) getModel().getValue(API_USERS);

                DynamicObject[] objects = new DynamicObject[1];
                Object[] pks = new Object[1];

                MainEntityType type = EntityMetadataCache.getDataEntityType(OPEN_APIAUTHORIZE);
                String apiNumber = (String) getModel().getValue(NUMBER);
                QFilter[] filters = {new QFilter(API_NUMBER, "=", apiNumber)};
                DynamicObject object = BusinessDataServiceHelper.loadSingleFromCache(OPEN_APIAUTHORIZE, filters);
                if (object != null) {
                    pks[0] = object.getPkValue();
                }
                object = new DynamicObject(type);
                object.set(API_NUMBER, apiNumber);
                object.set(API_USERS, apiUser);
                objects[0] = object;

                BusinessDataWriter.delete(type, pks);
                BusinessDataWriter.save(type, objects);
            }

        }
        // Only these two item/operation pairs open the field picker, and they pass a null bill
        // position.
        String operationKey = evt.getOperationKey();
        boolean isAddBodyFromBizObj = BODYTAB.equals(itemKey) && "api_addformobj".equals(operationKey);
        boolean isAddParamFromBizObj = QUERYPARAM.equals(itemKey) && "addqueryfromobj".equals(operationKey);
        if (isAddParamFromBizObj || isAddBodyFromBizObj) {
            showChooseFieldForm(null);
        }
    }

    /**
     * 获取必填参数
     *
     * @return 必填参数
     */
    private String getMustHideParam() {
        // Joins the name of every URL parameter row with commas, whatever its urlparammust flag,
        // so rows "id" and "org" give "id,org". An empty grid gives "".
        DynamicObjectCollection urlparamentryentity = getModel().getEntryEntity(KEY_URL_ENTRY);
        if (!urlparamentryentity.isEmpty()) {
            List mustParam = new ArrayList<>();
            for (DynamicObject object : urlparamentryentity) {
                mustParam.add((String) object.get(URLPARAMNAME));
            }
            if (!mustParam.isEmpty()) {
                return String.join(",", (String[]) mustParam.toArray(new String[mustParam.size()]));
            }
        }
        return "";
    }

    /**
     * 获取动态隐藏字段条件
     *
     * @return 条件
     */
    private String getFilterHideParam() {
        //过滤参数扭转
        //校验必输字段
        DynamicObjectCollection filterEntity = getModel().getEntryEntity(KEY_FILTER_ENTRY);

        if (filterEntity.isEmpty()) {
            return "";
        } else {
            StringBuilder sb = new StringBuilder();
            // The last row is the last one with a column, so rows without one after it leave no link.
            int lastRow = filterEntity.size() - 1;
            // The loop stops at row 0 even if that row has no column. With rows [A, empty, empty],
            // lastRow goes 2, 1, 0 and stops, so row A is treated as last and needs no link.
            while (lastRow > 0 && StringUtils.isEmpty((String) filterEntity.get(lastRow).get("filter_column"))) {
                lastRow--;
            }
            for (int i = 0; i < filterEntity.size(); i++) {
                //获取当前行数据
                boolean lastFlag = i == lastRow;
                DynamicObject dynamicObject = filterEntity.get(i);
                String filterColumn = (String) dynamicObject.get("filter_column");
                if (StringUtils.isEmpty(filterColumn)) {
                    continue;
                }
                String compare = (String) dynamicObject.get("filter_compare");
                String filter_link = (String) dynamicObject.get("filter_link");

                // Every row except the last with a column must have AND/OR.
                if (!lastFlag && StringUtils.isEmpty(filter_link)) {
                    throw new KDException(ResManager.loadKDString("必须包含逻辑连接符 AND或者OR。", "APIServicePlugin_37", BOS_FORM_BUSINESS, new Object[0]));
                }
                String filterValueName = dynamicObject.getString("filter_value");
                // Only the two null tests may go without a variable; every other compare requires
                // a chosen URL parameter name.
                if (!compare.equals("IS_NULL") && !compare.equals("IS_NOT_NULL")) {
                    if (StringUtils.isEmpty(filterValueName)) {
                        throw new KDException(ResManager.loadKDString("请选择比较变量。", "APIServicePlugin_38", BOS_FORM_BUSINESS, new Object[0]));
                    }

                }
                // An "=" against a URL parameter typed "Date" becomes a range on the same
                // placeholder. Column "d" and parameter "p" give "(d>=[p] AND d<[p]) ", followed
                // by the link unless this is the last row. The row's bracket fields are not
                // written on this path.
                if (compare.equals("=")) {

                    DynamicObjectCollection urlEntity = getModel().getEntryEntity(KEY_URL_ENTRY);
                    Map paramTypeMap = dealUrlEntity(urlEntity);
                    if ("Date".equals(paramTypeMap.get(filterValueName))) {
                        sb.append("(").append(filterColumn).append(">=").append("[").append(filterValueName).append("]")
                                .append(" AND ")
                                .append(filterColumn).append("<").append("[").append(filterValueName).append("]").append(")").append(" ");
                        if (!lastFlag) {
                            sb.append(filter_link).append(" ");
                        }
                        continue;
                    }

                }
                // Every other case goes through doSwitchCompare, which appends to the same builder
                // and returns it.
                sb = doSwitchCompare(dynamicObject, filterValueName, compare, filterColumn, lastFlag, sb);
            }
            return sb.toString();
        }

    }

    /**
     * Maps each URL parameter name to its urlparamtype. When a name appears twice, the later row's
     * type wins.
     */
    private Map dealUrlEntity(DynamicObjectCollection getEntity) {
        //获取参数的实体
        Map typeMap = new HashMap<>();
        if (!getEntity.isEmpty()) {
            for (int i = 0; i < getEntity.size(); i++) {
                DynamicObject object = getEntity.get(i);
                String paramType = (String) object.get("urlparamtype");
                String paramName = (String) object.get("urlparamname");
                typeMap.put(paramName, paramType);
            }
        }
        return typeMap;
    }

    /**
     * Appends one row's fragment in this order: left bracket, column, operator, value placeholder,
     * right bracket, link. For example, STARTS_WITH on column "name" with value "p" and link "AND"
     * on a row that is not last gives "name  like  [p%] AND ", with the spaces coming from the
     * padding around the operator.
     */
    private static StringBuilder doSwitchCompare(DynamicObject entity, String value, String compare, String filter_column, boolean lastFlag, StringBuilder sb) {
        String filter_left_bracket = (String) entity.get("filter_left_bracket");
        String filter_right_bracket = (String) entity.get("filter_right_bracket");
        String filter_link = (String) entity.get("filter_link");
        // An unknown compare code returns the builder unchanged, so that row contributes nothing
        // at all, not even its link.
        if (!Arrays.asList(SIMPLECOMPARE).contains(compare) && !Arrays.asList(INCOMPARE).contains(compare)) {
            return sb;
        }
        // isaddStart puts % before the value, isaddEnd puts it after, and isaddStartAndEnd puts it
        // on both sides. isAppendValue is cleared for the null tests, which take no value.
        boolean isaddEnd = false;
        boolean isaddStart = false;
        boolean isaddStartAndEnd = false;
        boolean isAppendValue = true;//是否拼接右值
        if ("STARTS_WITH".equals(compare)) {
            compare = " like ";
            isaddEnd = true;
        } else if ("CONTAINS".equals(compare)) {
            compare = " like ";
            isaddStartAndEnd = true;
        } else if ("ENDS_WITH".equals(compare)) {
            compare = " like ";
            isaddStart = true;
        } else if ("NOT_STARTS_WITH".equals(compare)) {
            compare = " not like ";
            isaddEnd = true;
        } else if ("NOT_CONTAINS".equals(compare)) {
            compare = " not like ";
            isaddStartAndEnd = true;
        } else if ("NOT_ENDS_WITH".equals(compare)) {
            compare = " not like ";
            isaddStart = true;
        } else if ("IS_NULL".equals(compare)) {
            isAppendValue = false;
            compare = " is null ";
        } else if ("IS_NOT_NULL".equals(compare)) {
            isAppendValue = false;
            compare = " is not null ";
        }
        if (!StringUtils.isEmpty(filter_left_bracket)) {
            sb.append(filter_left_bracket);
        }
        // IS_NULL opens a bracket of its own, closed below: "(col is null OR col ='')".
        if (" is null ".equals(compare)) {
            sb.append("(");
        }
        if (!StringUtils.isEmpty(filter_column)) {
            sb.append(filter_column);
        }
        if (!StringUtils.isEmpty(compare)) {
            sb.append(" ");
            sb.append(compare);
            sb.append(" ");
        }
        // An empty string counts as null: IS_NOT_NULL also adds "AND col !=''" and IS_NULL adds
        // "OR col =''". The unchanged operator strings "=" and ">" etc. go straight through with
        // the value in brackets.
        if (" is not null ".equals(compare)) {
            sb.append(" AND ").append(filter_column).append(" !=''");
        } else if (" is null ".equals(compare)) {
            sb.append(" OR ").append(filter_column).append(" ='')");
        }
        // The in-forms are the unchanged "in"/"not in" strings, so their value placeholder is
        // wrapped once more. For example: "c in ([p])".
        if ("in".equals(compare) || "not in".equals(compare)) {
            sb.append("(");
        }
        // An empty value writes no placeholder. For the null tests, only the column tests written
        // above are kept.
        if (!StringUtils.isEmpty(value) && isAppendValue) {
            sb.append("[");
            if (isaddStart || isaddStartAndEnd) {
                sb.append("%");
            }
            sb.append(value);
            if (isaddEnd || isaddStartAndEnd) {
                sb.append("%");
            }
            sb.append("]");
        }
        if ("in".equals(compare) || "not in".equals(compare)) {
            sb.append(")");
        }
        if (!StringUtils.isEmpty(filter_right_bracket)) {
            sb.append(filter_right_bracket);
        }
        // On the last row any link is dropped, so the fragment ends in blank padding rather than a
        // trailing AND/OR. Earlier rows keep their link, and getFilterHideParam has already
        // checked that they have one.
        if (lastFlag && !StringUtils.isEmpty(filter_link)) {
            filter_link = "";
        }
        sb.append(" ").append(StringUtils.isEmpty(filter_link) ? "" : filter_link).append(" ");
        return sb;
    }

    /**
     * 获取返回参数
     *
     * @return 返回参数
     */
    private String getSelectHideParam() {

        //select:获取字段
        //获取构造返回参数
        DynamicObjectCollection responseEntity = getModel().getEntryEntity(KEY_RESPONSE_ENTRY);
        log.info("加载实体数据成功 {}", responseEntity);
        if (responseEntity.isEmpty()) {
            return "";
        } else {
            List<String> paramSet = new ArrayList<>(responseEntity.size());
            for (int i = 0; i < responseEntity.size(); i++) {
                DynamicObject object = responseEntity.get(i);
                paramSet.add((String) object.get(RESPPARAMNAME));
            }
            if (!paramSet.isEmpty()) {
                return String.join(",", paramSet.toArray(new String[paramSet.size()]));
            }
        }

        return "";
    }

    /**
     * Opens the field picker for the current service type. Type "0" needs both business object and
     * app and passes the business object's pk as entityId. Type "2" needs the app, switches to the
     * tree list form and passes the app pk. Any other type opens nothing. The result arrives in
     * closedCallBack.
     */
    private void showChooseFieldForm(String billLocation) {
        Object app = getModel().getValue(KEY_APPID);

        Object apiType = getView().getFormShowParameter().getCustomParam(KEY_APISERVICETYPE);
        if (apiType == null) {
            apiType = getModel().getValue(KEY_APISERVICETYPE);
        }
        ListShowParameter fsp = getListShowParameter(billLocation);
        if ("0".equals(apiType)) {
            Object bizObj = getModel().getValue(KEY_BIZOBJECT);
            if (Objects.isNull(bizObj) || Objects.isNull(app)) {
                getView().showTipNotification(ResManager.loadKDString("“业务对象”字段信息或者“所属应用”为空，请先录入。", "APIServicePlugin_26", BOS_FORM_BUSINESS, new Object[0]));
                return;

            }
            fsp.setCustomParam("apiType", "0");
            fsp.setCustomParam("entityId", ((DynamicObject) bizObj).getPkValue());
            getView().showForm(fsp);

        } else if ("2".equals(apiType)) {
            if (Objects.isNull(app)) {
                getView().showTipNotification(ResManager.loadKDString("请先录入“所属应用”字段信息。", "APIServicePlugin_27", BOS_FORM_BUSINESS, new Object[0]));
                return;
            }
            //树形列表选择
            fsp.setFormId("bos_treelistf7");
            //处理参数
            fsp.setCustomParam("apiType", "2");
            fsp.setCustomParam("appId", ((DynamicObject) app).getPkValue());
            getView().showForm(fsp);
        }

    }

    /**
     * The close callback's action id is the picker form id, which is how closedCallBack tells this
     * result apart from the plugin dialog. billPosition is passed through, for example
     * "responseBill" from addrespfromobj, or null.
     */
    private ListShowParameter getListShowParameter(String billPosition) {
        ListShowParameter fsp = ShowFormHelper.createShowListForm(FORM_ID_API_CHOOSE_FIELD_PAGE, true, 0, true);
        fsp.setCloseCallBack(new CloseCallBack(this, FORM_ID_API_CHOOSE_FIELD_PAGE));
        fsp.getOpenStyle().setShowType(ShowType.Modal);
        fsp.setCustomParam("billPosition", billPosition);
        fsp.setHasRight(true);
        return fsp;
    }

    /**
     * Opens the authorization form in a modal with the API's app name, type, description, name and
     * number. The app, description and name must be set, because each is dereferenced with
     * toString and a null throws before the form opens. An existing record for this number is
     * opened by its id; otherwise no pk is set.
     */
    private void showApiAuthorizePage() {
        //模版打开
        Map<String, Object> params = new HashMap<>(16);
        DynamicObject app = (DynamicObject) getModel().getValue(KEY_APPID);
        params.put("api_app", app.get(KEY_NAME).toString());
        params.put("api_type", getModel().getValue(KEY_APISERVICETYPE));
        params.put("api_desc", getModel().getValue("discription").toString());
        params.put("api_name", getModel().getValue(KEY_NAME).toString());
        params.put("api_number", getModel().getValue(KEY_NUMBER));
        BaseShowParameter baseShowParameter = new BaseShowParameter();
        baseShowParameter.setCustomParams(params);
        baseShowParameter.setFormId(OPEN_APIAUTHORIZE);
        baseShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        Long pkId = getPkIdByNumber((String) getModel().getValue(KEY_NUMBER));
        if (pkId != null) {
            baseShowParameter.setPkId(pkId);
        }
        getView().showForm(baseShowParameter);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();

        // An appId passed by the caller presets the app field.
        String appId = (String) formShowParameter.getCustomParam("appId");
        if (StringUtils.isNotBlank(appId)) {
            getModel().setValue(KEY_APPID, appId);
        }

        // On a new record the authorization button is hidden. When a type is passed in, the type
        // is set and the URL template chosen; type "1" also sets httpmethod to 1. Any other type
        // value leaves urlformat set to "".
        Object apiServiceType = formShowParameter.getCustomParam(KEY_APISERVICETYPE);
        //新建时隐藏自定义服务授权按钮
        getView().setVisible(false, "bar_apiauthorize");
        if (StringUtils.isNotBlank(apiServiceType)) {
            getModel().setValue(KEY_APISERVICETYPE, apiServiceType);
            //设置请求地址
            String urlformat = "";
            if ("1".equals(apiServiceType)) {
                getModel().setValue(HTTPMETHOD, 1);
                urlformat = "/ai/do";
            } else if ("0".equals(apiServiceType)) {
                urlformat = "/sys/{formId}/{operationId}";
            } else if ("2".equals(apiServiceType)) {
                urlformat = "/app/{appId}/{servicename}";
            }
            getModel().setValue(KEY_URLFORMAT, urlformat);
        }


    }

    @Override
    public void afterBindData(EventObject e) {
        // Required-field markers depend on the type: "0" needs business object and operation, and
        // every other type needs the app.
        String apiServiceType = (String) getModel().getValue(KEY_APISERVICETYPE);
        if ("0".equals(apiServiceType)) {
            FieldEdit fieldEdit = (FieldEdit) this.getControl(KEY_BIZOBJECT);
            fieldEdit.setMustInput(true);
            fieldEdit = (FieldEdit) this.getControl(KEY_OPERATION);
            fieldEdit.setMustInput(true);
        } else {
            FieldEdit fieldEdit = (FieldEdit) this.getControl(KEY_APPID);
            fieldEdit.setMustInput(true);
        }
        //设置请求地址
        showUrl();
        //是否开启允许匿名访问 如果配置开启 可以选择
        String apiSupportAnonymous = System.getProperty("login_api_support_anonymous");
        // Boolean.valueOf is true only for "true" ignoring case, and a missing property gives
        // false. This differs slightly from initialize, which requires exactly "true".
        this.getView().setVisible(Boolean.valueOf(apiSupportAnonymous), KEY_ALLOWGUEST);
        //展开树形分录
        TreeEntryGrid bodyGrid = (TreeEntryGrid) this.getView().getControl(KEY_BODY_ENTRY);
        if (null != bodyGrid) {
            bodyGrid.setCollapse(false);
        }
        TreeEntryGrid respGrid = (TreeEntryGrid) this.getView().getControl(KEY_RESPONSE_ENTRY);
        if (null != respGrid) {
            respGrid.setCollapse(false);
        }

        if ("0".equals(apiServiceType) || "2".equals(apiServiceType)) {
            setApiUsers();
        }

        //设置分录的高度自适应
        HashMap map = new HashMap<>();
        map.put("heightLimit", false);
        this.getView().updateControlMetadata(KEY_HEADER_ENTRY, map);
        this.getView().updateControlMetadata(KEY_URL_ENTRY, map);
        this.getView().updateControlMetadata(KEY_BODY_ENTRY, map);
        this.getView().updateControlMetadata(KEY_RESPONSE_ENTRY, map);

        // First makes sure a Content-Type row exists, keeping its current value, since
        // contentTypeValue is null. For non-"1" types, initJsonBody then deletes and rebuilds the
        // default header rows. Type "1" skips both, so its headers are left untouched.
        updateContentTypeToHeaderEntry(null, apiServiceType);
        if (!"1".equals(apiServiceType)) {
            initJsonBody();
        }
    }

    /**
     * Reloads the saved authorized users for this API number from the authorization record. They
     * are written into api_users only when at least one user has a base data object with a
     * non-zero id. A blank number or a missing record leaves the field as it is.
     */
    private void setApiUsers() {

        String apiNumber = (String) getModel().getValue(NUMBER);

        if (StringUtils.isBlank(apiNumber)) {
            return;
        }
        QFilter[] filters = {new QFilter(API_NUMBER, "=", apiNumber)};
        DynamicObject object = BusinessDataServiceHelper.loadSingleFromCache(OPEN_APIAUTHORIZE, filters);

        if (object != null) {
            DynamicObjectCollection users = object.getDynamicObjectCollection(API_USERS);
            DynamicObjectCollection value = new DynamicObjectCollection();
            if (users != null) {
                for (DynamicObject user : users) {
                    if (user.get("fbasedataid") != null && user.getLong("fbasedataid_id") != 0) {
                        value.add(user);
                    }
                }
            }
            if (value != null && value.size() > 0) {

                getModel().setValue(API_USERS, users);
            }
        }
    }

    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        super.beforeClosed(e);
        //解决关闭表单提示脏数据，此时无实质性的脏数据
        this.getModel().setDataChanged(false);
    }

    @Override
    public void afterLoadData(EventObject e) {
        //在加载事件中修改操作选项集
        String apiServiceType = (String) getModel().getValue(KEY_APISERVICETYPE);
        // For form-service APIs, the operation combo is refilled from the bound business object's
        // operations when a record loads.
        if ("0".equals(apiServiceType)) {
            DynamicObject bizObject = (DynamicObject) getModel().getValue(KEY_BIZOBJECT);
            if (bizObject != null) {
                String entityNumber = bizObject.getPkValue().toString();
                ComboEdit opCombo = (ComboEdit) getControl(KEY_OPERATION);
                opCombo.setComboItems(getEntityOpComboItem(entityNumber));
            }
        }
        // The number is locked once a record is loaded; the authorization record and
        // getPkIdByNumber find their data by this number.
        this.getView().setEnable(Boolean.valueOf(false), NUMBER);
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        // The URL segments are updated before the property-specific branch, so they already
        // reflect the new value.
        String propName = e.getProperty().getName();
        String apiServiceType = (String) getModel().getValue(KEY_APISERVICETYPE);
        String urlFormat = (String) getModel().getValue(KEY_URLFORMAT);
        //切换应用、业务对象、操作或修改编号时更新请求地址
        urlFormChange(apiServiceType, propName, urlFormat);
        if (KEY_BIZOBJECT.equals(propName)) {
            // A new business object also updates the app and the operation list, then rebuilds the
            // default headers through initJsonBody.
            updateBizObject(apiServiceType);
            initJsonBody();
        } else if (KEY_ALLOWGUEST.equals(propName)) {

            // Changing the guest flag removes this account's entry from the login_region/basedata
            // cache and empties the account's own AllowGuestApi cache. The 5000-item, 600 timeout
            // settings take effect only if the cache is created by this call.
            CacheConfigInfo localConfig = new CacheConfigInfo();
            localConfig.setMaxItemSize(5000);
            localConfig.setTimeout(600);
            LocalMemoryCache localMemoryCache = CacheFactory.getCommonCacheFactory().$getOrCreateLocalMemoryCache("login_region", "basedata", localConfig);
            //清除缓存
            localMemoryCache.remove(new String[]{RequestContext.get().getAccountId()});

            LocalMemoryCache localMemoryCache1OPENAPI = CacheFactory.getCommonCacheFactory()
                    .$getOrCreateLocalMemoryCache("OpenAPI".concat(RequestContext.get().getAccountId()), "AllowGuestApi", localConfig);
            localMemoryCache1OPENAPI.clear();

            boolean allowFlag = (Boolean) getModel().getValue(KEY_ALLOWGUEST);
            if (allowFlag) {
                getView().showTipNotification(ResManager.loadKDString("启用匿名访问意味着，该API接口无需登录可以访问，请谨慎选择，由于该API匿名访问导致数据泄露您需自行承担。", "APIServicePlugin_24", BOS_FORM_BUSINESS, new Object[0]));
            }
        } else if (KEY_HEADER_CONTENT_TYPE.equals(propName)) {
            // The header gets the display name of the chosen combo item. When no item's value
            // matches, null is passed and the existing header value is kept.
            String contentTypeValue = getContentTypeValue(e);
            updateContentTypeToHeaderEntry(contentTypeValue, apiServiceType);
        } else if (KEY_OPERATION.equals(propName)) {
            // The default header rows are rebuilt on every operation change. The parameter
            // builders below are not called from here.
            String newValue = (String) e.getChangeSet()[0].getNewValue();

            //清空默认请求头
            deleteDefaultHeader();
            IDataModel model = this.getView().getService(IDataModel.class);
            setHeader(model);
            String httpmethod_value = (String) this.getView().getModel().getValue(HTTPMETHOD);
            DynamicObject bizObject = (DynamicObject) getModel().getValue(KEY_BIZOBJECT);

            if (DELETE_OPERATION.equals(newValue) || LOAD_OPERATION.equals(newValue) || QUERY.equals(newValue) || SAVE.equals(newValue)) {

            }
        } else if (HTTPMETHOD.equals(propName)) {
            initJsonBody();
        } else if ("isksql".equals(propName)) {
            //切换模式
            Boolean isksql = (Boolean) getModel().getValue("isksql");
            FieldEdit fieldEdit = (FieldEdit) this.getView().getControl("isksql");
            if (isksql) {
                fieldEdit.setCaption(new LocaleString("KSQL模式"));
                this.getView().setVisible(false, "addqueryfilter", "deletequeryfilter", "insertqueryfilter");
            } else {
                fieldEdit.setCaption(new LocaleString("普通模式"));
                this.getView().setVisible(true, "addqueryfilter", "deletequeryfilter", "insertqueryfilter");
            }
        }


    }

    private void deleteOperation(IDataModel model, String httpmethod_value, DynamicObject bizObject) {
        getModel().deleteEntryData(KEY_URL_ENTRY);
        getModel().deleteEntryData(KEY_BODY_ENTRY);
        //系统默认
        if (bizObject != null) {
            EntityType dataEntityType = EntityMetadataCache.getDataEntityType(bizObject.getPkValue().toString());
            Map<String, Object> jsonMap = new HashMap<>();
            String entryKey = KEY_URL_ENTRY;
            int row = 0;
            this.getView().setVisible(true, QUERYPARAM);
            setPrimaryKeyParam(dataEntityType, model, jsonMap, entryKey, "ids", "[id1,id2]");
            Map<String, IDataEntityProperty> fields = dataEntityType.getFields();
            String zh_cn = "number字段名";
            jsonMap.put("number", "[number1,number2]  //ids和numbers 必填其一");
            if (KEY_URL_ENTRY.equals(entryKey)) {
                row = model.createNewEntryRow(entryKey);
                if (model != null) {
                    model.setValue(URLPARAMNAME, "numbers", row);
                    model.setValue("urlparamtype", "String", row);
                    model.setValue("urlparamdes", zh_cn, row);
                    model.setValue("urlparammust", 1, row);
                    model.setValue("urlparamexample", "number1,number2", row);
                }
            }
        } else {
            this.getView().showErrorNotification(ResManager.loadKDString("请先选择业务对象。", "APIServicePlugin_18", BOS_FORM_BUSINESS, new Object[0]));
        }
    }

    private void quryOperation(IDataModel model, String httpmethod_value, DynamicObject bizObject) {
        getModel().deleteEntryData(KEY_BODY_ENTRY);
        //系统默认
        if (bizObject != null) {
            CodeEdit codeEdit = (CodeEdit) this.getView().getControl(KSQL_FILTER);
            String content = (String) getModel().getValue(HIDE_INPUT_FILTER_PARAM);
            codeEdit.setText(content);
            String entryKey = KEY_URL_ENTRY;
            this.getView().setVisible(true, QUERYPARAM);
            entryKey = KEY_BODY_ENTRY;

            for(int i = 1;i <= 3;++i) {
                int row = model.createNewEntryRow(entryKey);
                switch(i) {
                    case 1:
                        model.setValue("paramname", "select", row);
                        model.setValue("paramtype", "String", row);
                        model.setValue("bodyparamdes", "select", row);
                        model.setValue("must", 0, row);
                        model.setValue("example","输出的字段列表，以逗号分隔,如：\"number,name\"",row);
                        break;
                    case 2:
                        model.setValue("paramname", "filter", row);
                        model.setValue("paramtype", "String", row);
                        model.setValue("bodyparamdes", "filter", row);
                        model.setValue("must", 0, row);
                        model.setValue("example","过滤表达式，{exp} and/or ({exp} and/or {exp})",row);
                        break;
                    case 3:
                        model.setValue("paramname", "order", row);
                        model.setValue("paramtype", "String", row);
                        model.setValue("bodyparamdes", "order", row);
                        model.setValue("must", 0, row);
                        model.setValue("example","排序表达式，与orm的一致",row);
                        break;

                }
            }
        } else {
            this.getView().showErrorNotification(ResManager.loadKDString("请先选择业务对象。", "APIServicePlugin_18", BOS_FORM_BUSINESS, new Object[0]));
        }
    }

    /**
     * 根据业务对象字段生成保存操作的请求参数
     *
     * @param model               视图内核
     * @param httpmethod_value    请求方法
     * @param bizObject           业务对象
     */
    private void saveOperation(IDataModel model, String httpmethod_value,
                               DynamicObject bizObject) {
        getModel().deleteEntryData(KEY_URL_ENTRY);
        getModel().deleteEntryData(KEY_BODY_ENTRY);
        if (bizObject != null) {
            EntityType dataEntityType = EntityMetadataCache.getDataEntityType(bizObject.getPkValue().toString());
            String entryKey = KEY_BODY_ENTRY;
            this.getView().setVisible(true, QUERYPARAM);
            Map<String, IDataEntityProperty> fields = dataEntityType.getFields();
            for (Map.Entry<String, IDataEntityProperty> it : fields.entrySet()) {
                int row1 = model.createNewEntryRow(entryKey);
                IDataEntityProperty iDataEntityProperty = it.getValue();
                boolean mustInput = false;
                if (iDataEntityProperty instanceof FieldProp) {
                    FieldProp iDataEntityProperty1 = (FieldProp) iDataEntityProperty;
                    mustInput = iDataEntityProperty1.isMustInput();
                }
                String zh_cn = it.getValue().getDisplayName().getLocaleValue();
                if (KEY_URL_ENTRY.equals(entryKey)) {

                    if (model != null) {
                        model.setValue(URLPARAMNAME, it.getKey(), row1);
                        model.setValue("urlparamtype", "String", row1);
                        model.setValue("urlparamdes", zh_cn, row1);
                        model.setValue("urlparammust", mustInput ? 1 : 0, row1);
                        model.setValue("urlparamexample", zh_cn, row1);
                    }
                } else {
                    if (model != null) {
                        model.setValue(PARAMNAME, it.getKey(), row1);
                        model.setValue("paramtype", "String", row1);
                        model.setValue("bodyparamdes", zh_cn, row1);
                        model.setValue("must", mustInput ? 1 : 0, row1);
                        model.setValue("example", zh_cn, row1);
                    }
                }

            }
        } else {
            this.getView().showErrorNotification(ResManager.loadKDString("请先选择业务对象。", "APIServicePlugin_18", BOS_FORM_BUSINESS, new Object[0]));
        }
    }

    private void loadOperation(IDataModel model, String httpmethod_value,
                               DynamicObject bizObject) {
        if ("0".equals(httpmethod_value)) {
            createParamEntry(model, bizObject);
        } else {
            createBodyEntry(model, bizObject);
        }
    }

    private void createBodyEntry(IDataModel model, DynamicObject bizObject) {
        getModel().deleteEntryData(KEY_BODY_ENTRY);
        //系统默认
        if (bizObject != null) {
            EntityType dataEntityType = EntityMetadataCache.getDataEntityType(bizObject.getPkValue().toString());
            Map<String, Object> jsonMap = new HashMap<>();
            this.getView().setVisible(true, QUERYPARAM);
            // 获取当前实体所有字段
            Map<String, IDataEntityProperty> fields = dataEntityType.getFields();
            setPrimaryKeyParam(dataEntityType, model, jsonMap, KEY_BODY_ENTRY, "id", "id");

            for (Map.Entry<String, IDataEntityProperty> it : fields.entrySet()) {
                if ("number".equals(it.getKey())) {
                    String zh_cn = (fields.get(it.getKey())).getDisplayName().getLocaleValue();
                    jsonMap.put("number", "number id必填 或 number必填");
                    if (model != null) {
                        int row1 = model.createNewEntryRow(KEY_BODY_ENTRY);
                        model.setValue(PARAMNAME, it.getKey(), row1);
                        model.setValue("paramtype", "String", row1);
                        model.setValue("bodyparamdes", zh_cn, row1);
                        model.setValue("must", 1, row1);
                        model.setValue("example", "id必填 或 number必填", row1);
                    }
                }
                if ("org".equals(it.getKey())) {
                    String zh_cn = (fields.get(it.getKey())).getDisplayName().getLocaleValue();

                    jsonMap.put("org", "org");
                    if (model != null) {
                        int row1 = model.createNewEntryRow(KEY_BODY_ENTRY);
                        model.setValue(PARAMNAME, it.getKey(), row1);
                        model.setValue("paramtype", "String", row1);
                        model.setValue("bodyparamdes", zh_cn, row1);
                        model.setValue("must", 0, row1);
                        model.setValue("example", "org", row1);
                    }
                }


            }
        } else {
            this.getView().showErrorNotification(ResManager.loadKDString("请先选择业务对象。", "APIServicePlugin_18", BOS_FORM_BUSINESS, new Object[0]));
        }
    }


    private void createParamEntry(IDataModel model, DynamicObject bizObject) {
        getModel().deleteEntryData(KEY_URL_ENTRY);
        //系统默认
        if (bizObject != null) {
            EntityType dataEntityType = EntityMetadataCache.getDataEntityType(bizObject.getPkValue().toString());
            Map<String, Object> jsonMap = new HashMap<>();
            this.getView().setVisible(true, QUERYPARAM);
            // 获取当前实体所有字段
            Map<String, IDataEntityProperty> fields = dataEntityType.getFields();
            setPrimaryKeyParam(dataEntityType, model, jsonMap, KEY_URL_ENTRY, "id", "id");

            for (Map.Entry<String, IDataEntityProperty> it : fields.entrySet()) {
                if ("number".equals(it.getKey())) {
                    String zh_cn = (fields.get(it.getKey())).getDisplayName().getLocaleValue();
                    jsonMap.put("number", "number id必填 或 number必填");
                    if (model != null) {
                        int row1 = model.createNewEntryRow(KEY_URL_ENTRY);
                        model.setValue(URLPARAMNAME, it.getKey(), row1);
                        model.setValue("urlparamtype", "String", row1);
                        model.setValue("urlparamdes", zh_cn, row1);
                        model.setValue("urlparammust", 1, row1);
                        model.setValue("urlparamexample", "id必填 或 number必填", row1);
                    }
                }
                if ("org".equals(it.getKey())) {
                    String zh_cn = (fields.get(it.getKey())).getDisplayName().getLocaleValue();

                    jsonMap.put("org", "org");
                    if (model != null) {
                        int row1 = model.createNewEntryRow(KEY_URL_ENTRY);
                        model.setValue(URLPARAMNAME, it.getKey(), row1);
                        model.setValue("urlparamtype", "String", row1);
                        model.setValue("urlparamdes", zh_cn, row1);
                        model.setValue("urlparammust", 0, row1);
                        model.setValue("urlparamexample", "org", row1);
                    }
                }


            }
        } else {
            this.getView().showErrorNotification(ResManager.loadKDString("请先选择业务对象。", "APIServicePlugin_18", BOS_FORM_BUSINESS, new Object[0]));
        }
    }

    /**
     * Deletes the Content-Type and accesstoken rows that setHeader adds again, and rows without a
     * name, such as the blank row a new API starts with; the rows the user added stay.
     */
    private void deleteDefaultHeader() {
        // Iterates from the last row down, so deleting a row does not shift the indexes of rows
        // not yet visited.
        for (int row = getModel().getEntryRowCount(KEY_HEADER_ENTRY) - 1; row >= 0; row--) {
            String name = (String) getModel().getValue(HEADERNAME, row);
            if (StringUtils.isBlank(name) || "Content-Type".equalsIgnoreCase(name) || "accesstoken".equalsIgnoreCase(name)) {
                getModel().deleteEntryRow(KEY_HEADER_ENTRY, row);
            }
        }
    }

    /**
     * Always appends two new rows; callers run deleteDefaultHeader first so earlier default rows
     * are not duplicated. The same model is returned.
     */
    private IDataModel setHeader(IDataModel model) {
        // The Content-Type row is added before the accesstoken row. A blank selection is set to
        // "0", and value "0" maps to application/json while any other value maps to text/json.
        int contentTypeRow = model.createNewEntryRow(KEY_HEADER_ENTRY);
        model.setValue(HEADERNAME, "Content-Type", contentTypeRow);
        String key_header_content_type = (String) this.getView().getModel().getValue(KEY_HEADER_CONTENT_TYPE);
        if (StringUtils.isEmpty(key_header_content_type)) {
            this.getView().getModel().setValue(KEY_HEADER_CONTENT_TYPE, "0");
            model.setValue("headervalue", "application/json", contentTypeRow);
        } else {
            model.setValue("headervalue", "0".equals(key_header_content_type) ? "application/json" : "text/json", contentTypeRow);
        }
        model.setValue("headerdes", ResManager.loadKDString("内容格式", "APIServicePlugin_22", BOS_FORM_BUSINESS, new Object[0]), contentTypeRow);
        int accesstokenRow = model.createNewEntryRow(KEY_HEADER_ENTRY);
        model.setValue(HEADERNAME, "accesstoken", accesstokenRow);
        model.setValue("headervalue", ResManager.loadKDString("获取的accesstoken值", "APIServicePlugin_21", BOS_FORM_BUSINESS, new Object[0]), accesstokenRow);
        model.setValue("headerdes", ResManager.loadKDString("请求令牌", "APIServicePlugin_23", BOS_FORM_BUSINESS, new Object[0]), accesstokenRow);
        return model;
    }

    /**
     * Type "1" returns before touching any header. For other types the default rows are deleted
     * and added again at the end, so Content-Type and accesstoken always end up below any rows the
     * user added.
     */
    private void initJsonBody() {
        String apiServiceType = (String) getModel().getValue(KEY_APISERVICETYPE);
        if ("1".equals(apiServiceType)) {
            //AI服务不自动生成请求体
            return;
        }
        DynamicObject bizObject = (DynamicObject) getModel().getValue(KEY_BIZOBJECT);
        String key_operation_value = (String) this.getView().getModel().getValue(KEY_OPERATION);
        //清空默认请求头
        deleteDefaultHeader();
        IDataModel model = this.getView().getService(IDataModel.class);
        setHeader(model);
        String httpmethod_value = (String) this.getView().getModel().getValue(HTTPMETHOD);
        // Default header regeneration is the only effect. These branches do nothing, so no
        // request parameters are generated here.
        if ((bizObject != null && StringUtils.isNotBlank(key_operation_value)) && DELETE_OPERATION.equals(key_operation_value) ||
                (bizObject != null && StringUtils.isNotBlank(key_operation_value)) && LOAD_OPERATION.equals(key_operation_value) ||
                (bizObject != null && StringUtils.isNotBlank(key_operation_value)) && QUERY.equals(key_operation_value)) {

        } else if ((bizObject != null && StringUtils.isNotBlank(key_operation_value)) && SAVE.equals(key_operation_value)) {

        } else {

        }
    }

    private void setPrimaryKeyParam(EntityType dataEntityType, IDataModel
            model, Map<String, Object> jsonMap, String entryKey, String primaryKeyName, String primaryKeyExample) {
        int row = model.createNewEntryRow(entryKey);
        ISimpleProperty primaryKey = dataEntityType.getPrimaryKey();

        if (KEY_URL_ENTRY.equals(entryKey)) {
            if (model != null && primaryKey != null) {
                jsonMap.put(primaryKeyName, primaryKeyExample);
                model.setValue(URLPARAMNAME, primaryKeyName, row);
                model.setValue("urlparamtype", "Long", row);
                model.setValue("urlparamdes", primaryKey.getName(), row);
                model.setValue("urlparammust", 1, row);
                model.setValue("urlparamexample", primaryKeyExample, row);

            }
        } else if (KEY_BODY_ENTRY.equals(entryKey)) {
            if (primaryKey != null) {
                jsonMap.put(primaryKeyName, primaryKeyExample);
                model.setValue(PARAMNAME, primaryKeyName, row);
                model.setValue("paramtype", "Long", row);
                model.setValue("bodyparamdes", primaryKey.getName(), row);
                model.setValue("must", 1, row);
                model.setValue("example", primaryKeyExample, row);

            }
        }

    }

    /**
     * The app is taken from the first perm_bizobjapp row whose bizobj.number matches the business
     * object's number. Without such a row, the business object's own bizappid is used. Type "0"
     * also refreshes the operation list.
     */
    private void updateBizObject(String apiServiceType) {
        DynamicObject bizObject = (DynamicObject) getModel().getValue(KEY_BIZOBJECT);
        if (bizObject == null) {
            return;
        }

        String formNumber = bizObject.getString(NUMBER);
        QFilter[] filters = new QFilter[]{new QFilter("bizobj.number", "=", formNumber)};
        DynamicObject[] apps = BusinessDataServiceHelper.load("perm_bizobjapp", "bizapp", filters);
        if (apps != null && apps.length > 0 && apps[0].get("bizapp.id") != null) {
            getModel().setValue(KEY_APPID, apps[0].get("bizapp.id"));
        } else {
            DynamicObject app = (DynamicObject) bizObject.get("bizappid");
            getModel().setValue(KEY_APPID, app);
        }

        if ("0".equals(apiServiceType)) {
            String entityNumber = bizObject.getPkValue().toString();
            ComboEdit opCombo = (ComboEdit) getControl(KEY_OPERATION);
            opCombo.setComboItems(getEntityOpComboItem(entityNumber));
        }

    }

    /**
     * Only the first row named Content-Type, in any letter case, is changed; with null it keeps
     * its own value. rowIndex counts rows in the same order as the model, so it addresses that
     * row. With no such row, one is added with the given value, or "application/json" when it is
     * null.
     */
    private void updateContentTypeToHeaderEntry(String contentTypeValue, String apiServiceType) {
        if ("1".equals(apiServiceType)) {
            return;
        }
        boolean isInsertHeader = true;
        int rowIndex = 0;
        DynamicObjectCollection entries = getModel().getEntryEntity(KEY_HEADER_ENTRY);
        for (DynamicObject entry : entries) {
            String name = entry.getString(HEADERNAME);
            String value = entry.getString("headervalue");
            if ("Content-Type".equalsIgnoreCase(name)) {
                getModel().setValue("headervalue", contentTypeValue == null ? value : contentTypeValue, rowIndex);
                isInsertHeader = false;
                break;
            }
            rowIndex++;
        }
        if (isInsertHeader) {
            IDataModel model = this.getView().getService(IDataModel.class);
            int row = model.createNewEntryRow(KEY_HEADER_ENTRY);
            model.setValue(HEADERNAME, "Content-Type", row);
            model.setValue("headervalue", contentTypeValue == null ? "application/json" : contentTypeValue, row);
        }
    }

    /**
     * Looks up the combo item whose value equals the new value and returns its localized name. It
     * returns null when none matches, for example when the field is cleared.
     */
    private String getContentTypeValue(PropertyChangedArgs e) {
        Object newValue = e.getChangeSet()[0].getNewValue();
        List<ValueMapItem> comboItems = ((ComboProp) getModel().getProperty(KEY_HEADER_CONTENT_TYPE)).getComboItems();
        for (ValueMapItem comboItem : comboItems) {
            String itemValue = comboItem.getValue();
            if (itemValue.equals(newValue)) {
                return comboItem.getName().getLocaleValue();
            }
        }
        return null;
    }

    @Override
    public void click(EventObject evt) {

        // The plugin button opens ide_plugins modally with action id pluginRegister. When an app
        // with an id is set, the app and the webapi script filter are passed. The stored plugin
        // list is passed as "value" only when isUseNewVersionPlugin accepts the stored text and it
        // is not blank.
        Control control = (Control) evt.getSource();
        //插件界面
        if ("plugin".equals(control.getKey())) {
            FormShowParameter formShowParameter = new FormShowParameter();
            formShowParameter.setFormId("ide_plugins");
            formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
            formShowParameter.setCloseCallBack(new CloseCallBack(this, "pluginRegister"));
            String plugins = (String) getModel().getValue(KEY_PLUGIN);

            DynamicObject app = (DynamicObject) getModel().getValue(APIServicePlugin.KEY_APPID);
            if (StringUtils.isNotBlank(app)) {
                String bizAppId = app.getString("id");
                if (StringUtils.isNotBlank(bizAppId)) {
                    formShowParameter.setCustomParam("bizappid", bizAppId);
                    formShowParameter.setCustomParam("scriptfiltertype", "webapi");
                }
            }
            if (isUseNewVersionPlugin()) {
                if (StringUtils.isNotBlank(plugins)) {
                    formShowParameter.setCustomParam("value", SerializationUtils.fromJsonString(plugins, List.class));
                }
            }
            getView().showForm(formShowParameter);
        } else if ("filter_column".equals(control.getKey())) {
            showChooseFieldForm((String) null);
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        //自定义事件回调函数
        String actionId = closedCallBackEvent.getActionId();
        // A null or empty return leaves the plugin field unchanged; otherwise the returned "value"
        // list is stored back as JSON text.
        if ("pluginRegister".equals(actionId)) {
            Map<String, Object> pluginInfos = (Map<String, Object>) closedCallBackEvent.getReturnData();
            if (pluginInfos == null || pluginInfos.isEmpty()) {
                return;
            }
            List<Map<String, Object>> pluginList = (List<Map<String, Object>>) pluginInfos.get("value");
            getModel().setValue("plugin", SerializationUtils.toJsonString(pluginList));
        } else if (FORM_ID_API_CHOOSE_FIELD_PAGE.equals(actionId)) {
            fillParamFromEntity(closedCallBackEvent);
        }

    }

    /**
     * A HashMap result comes from the response picker; its selectRow rows go into the response
     * grid. A plain row collection goes to the query, body or filter grid depending on the tab
     * that is current. Any other result is ignored.
     */
    private void fillParamFromEntity(ClosedCallBackEvent e) {
        Object retData = e.getReturnData();
        if (retData instanceof HashMap) {
            HashMap param = (HashMap) retData;
            ListSelectedRowCollection selectRows = (ListSelectedRowCollection) param.get("selectRow");
            DynamicObjectCollection entries = this.getModel().getEntryEntity(KEY_RESPONSE_ENTRY);
            Set<String> existParams = new HashSet<>(entries.size());
            // Names are checked for duplicates only among rows under the same parent as the
            // current row, so the same name may still be added under another parent. New rows get
            // that parent id.
            Long pid = analysisExistParams(entries, existParams, KEY_RESPONSE_ENTRY, RESPPARAMNAME);
            for (ListSelectedRow row : selectRows) {
                String number = row.getNumber();
                if (existParams.contains(number)) {
                    continue;
                }
                DynamicObject entry = this.getEntryDynamicObject(KEY_RESPONSE_ENTRY, row, number, "response", pid, null);
                // getEntryDynamicObject only fills a detached object for responses; this call is
                // what inserts it into the grid.
                getModel().createNewEntryRow(KEY_RESPONSE_ENTRY, entry);
            }
        } else if (retData instanceof ListSelectedRowCollection) {
            ListSelectedRowCollection returnData = (ListSelectedRowCollection) retData;
            Tab tab = (Tab) this.getControl("tabap");
            String currentTab = tab.getCurrentTab();
            if (QUERYPARAM.equals(currentTab)) {
                fillQueryFormEntity(returnData);
            } else if (BODYTAB.equals(currentTab)) {
                fillBodyFormEntity(returnData);
            } else if (QUERY_FILTER_TAB.equals(currentTab)) {
                fillFilterFormEntity(returnData);
            }
        }

    }

    /**
     * Rebuilds the whole filter grid. For example, rows [A, empty, B] with B current and X, Y
     * picked: the kept list is [A, B], rowcount is 1 (non-empty rows before index 2), and the
     * result is [A, X, Y, B]. Empty rows are dropped, and new rows carry only their column.
     */
    private void fillFilterFormEntity(ListSelectedRowCollection returnData) {
        DynamicObjectCollection entries = this.getModel().getEntryEntity(KEY_FILTER_ENTRY);
        // New columns go in at the current row's place among the kept rows (rows with no column
        // are removed), or after them when no row is current.
        int row = getModel().getEntryCurrentRowIndex(KEY_FILTER_ENTRY);
        List<FilterEntity> filterEntityList = new LinkedList<>();
        for (DynamicObject entry : entries) {
            if (StringUtils.isEmpty(entry.getString("filter_column"))) {
                continue;
            }
            filterEntityList.add(new FilterEntity(entry.getString("filter_left_bracket"), entry.getString("filter_column"), entry.getString("filter_label"), entry.getString("filter_compare"), entry.getString("filter_value"), entry.getString("filter_right_bracket"), entry.getString("filter_link")));
        }
        int rowcount = row < 0 ? filterEntityList.size() : (int) entries.subList(0, row).stream().filter(entry -> StringUtils.isNotEmpty(entry.getString("filter_column"))).count();
        for (ListSelectedRow selectedRow : returnData) {
            String number = selectedRow.getNumber();
            filterEntityList.add(rowcount, new FilterEntity("", number, "", "", "", "", ""));
            rowcount++;
        }
        IDataModel model = this.getView().getService(IDataModel.class);
        // The grid is emptied before rows are recreated in list order; createEntry relies on this
        // so each new row's index equals i.
        model.deleteEntryData(KEY_FILTER_ENTRY);
        for (int i = 0; i < filterEntityList.size(); i++) {
            createEntry(KEY_FILTER_ENTRY, filterEntityList.get(i), i);
        }

    }

    /**
     * Adds a row, then writes only the non-empty fields of the entity at rowIndex. It assumes
     * rowIndex is the index of the row just created, which holds only when the grid was emptied
     * and filled in order, as fillFilterFormEntity does.
     */
    private void createEntry(String entryKey, FilterEntity entity, int rowIndex) {
        IDataModel model = this.getView().getService(IDataModel.class);
        if (model != null) {
            int row1 = model.createNewEntryRow(entryKey);
            if (StringUtils.isNotEmpty(entity.getFilterLeftBracket())) {
                model.setValue("filter_left_bracket", entity.getFilterLeftBracket(), rowIndex);
            }
            if (StringUtils.isNotEmpty(entity.getFilterColumn())) {
                model.setValue("filter_column", entity.getFilterColumn(), rowIndex);
            }
            if (StringUtils.isNotEmpty(entity.getFilterLabel())) {
                model.setValue("filter_label", entity.getFilterLabel(), rowIndex);
            }
            if (StringUtils.isNotEmpty(entity.getFilterCompare())) {
                model.setValue("filter_compare", entity.getFilterCompare(), rowIndex);
            }
            if (StringUtils.isNotEmpty(entity.getFilterValue())) {
                model.setValue("filter_value", entity.getFilterValue(), rowIndex);
            }
            if (StringUtils.isNotEmpty(entity.getFilterRightBracket())) {
                model.setValue("filter_right_bracket", entity.getFilterRightBracket(), rowIndex);
            }
            if (StringUtils.isNotEmpty(entity.getFilterLink())) {
                model.setValue("filter_link", entity.getFilterLink(), rowIndex);
            }
        }
    }

    /**
     * Takes the parent id of the current row, or 0 when there is none, and adds to existParams the
     * paramName of every row with that same parent. The parent id is returned so new rows can be
     * attached beside the current one.
     */
    private Long analysisExistParams
            (DynamicObjectCollection entries, Set<String> existParams, String entryName, String
                    paramName) {
        Long pid = 0L;
        DynamicObject currentRow = ((BaseModel) this.getModel()).getEntryCurrentRow(entryName);
        if (null != currentRow) {
            pid = currentRow.getLong("pid");
        }
        for (DynamicObject entry : entries) {
            Long parentId = entry.getLong("pid");
            if (pid.equals(parentId)) {
                existParams.add(entry.getString(paramName));
            }
        }
        return pid;
    }

    /**
     * Unlike the body and response grids, duplicates are checked against every URL parameter row,
     * whatever its parent. Each new row is written directly to the model, and the returned object
     * is not used.
     */
    private void fillQueryFormEntity(ListSelectedRowCollection returnData) {
        DynamicObjectCollection entries = this.getModel().getEntryEntity(KEY_URL_ENTRY);
        Set<String> existParams = new HashSet<>(entries.size());
        for (DynamicObject entry : entries) {
            existParams.add(entry.getString(URLPARAMNAME));
        }
        for (ListSelectedRow selectedRow : returnData) {
            String number = selectedRow.getNumber();
            if (existParams.contains(number)) {
                continue;
            }
            getEntryDynamicObject(KEY_URL_ENTRY, selectedRow, number, QUERY, null, null);
        }
    }

    /**
     * The field type is the third "/"-separated part of the picked row's primary key, so
     * "a/b/Long" gives "Long"; a key with fewer than three parts throws
     * ArrayIndexOutOfBoundsException. Query rows are written straight to the model. Body and
     * response rows are only set on a detached object that the caller inserts. Every added
     * parameter is marked required.
     */
    private DynamicObject getEntryDynamicObject
            (String entryKey, ListSelectedRow selectedRow, String number, String entryBill, Long
                    pid, Integer rowIndex) {
        IDataModel model = null;
        int row = 0;
        String name = selectedRow.getName();
        String fieldInfo = selectedRow.getPrimaryKeyValue().toString();
        DynamicObject entry = new DynamicObject(getModel().getEntryEntity(entryKey).getDynamicObjectType());
        String type = fieldInfo.split("/")[2];
        if (QUERY.equals(entryBill)) {
            model = this.getView().getService(IDataModel.class);
            row = model.createNewEntryRow(entryKey);

            if (model != null) {
                model.setValue(URLPARAMNAME, number, row);
                model.setValue("urlparamtype", type, row);
                model.setValue("urlparamdes", name, row);
                model.setValue("urlparammust", 1, row);
            }
        } else if ("body".equals(entryBill)) {
            entry.set(PARAMNAME, number);
            entry.set("paramtype", type);
            entry.set("bodyparamdes", name);
            entry.set("pid", pid);
            entry.set("must", 1);
        } else if ("response".equals(entryBill)) {
            entry.set("respdes", name);
            entry.set(RESPPARAMNAME, number);
            entry.set("respparamtype", type);
            entry.set("respparammust", 1);
        } else if (FILTER.equals(entryBill)) {
            model = this.getView().getService(IDataModel.class);
            if (model != null) {
                row = model.createNewEntryRow(entryKey);
                model.setValue("filter_column", number, rowIndex);
            }
        }
        return entry;
    }

    private void fillBodyFormEntity(ListSelectedRowCollection returnData) {
        DynamicObjectCollection entries = this.getModel().getEntryEntity(KEY_BODY_ENTRY);
        Set<String> existParams = new HashSet<>(entries.size());
        Long pid = analysisExistParams(entries, existParams, KEY_BODY_ENTRY, PARAMNAME);
        for (ListSelectedRow selectedRow : returnData) {
            String number = selectedRow.getNumber();
            if (existParams.contains(number)) {
                continue;
            }
            DynamicObject entry = getEntryDynamicObject(KEY_BODY_ENTRY, selectedRow, number, "body", pid, null);
            getModel().createNewEntryRow(KEY_BODY_ENTRY, entry);
        }

    }

    /**
     * Returns the built-in items first, followed by the entity's own operations whose type
     * OperationTypeCache counts as an entity operation and whose key is not a built-in value. Each
     * call returns a new list, but the built-in items inside it are the shared cached objects.
     */
    private List<ComboItem> getEntityOpComboItem(String formId) {
        Lang lang = RequestContext.get().getLang();
        if (EMBED_OPEATION.get(lang) == null) {
            EMBED_OPEATION.put(lang, getCommonOpItem());
        }
        Predicate<Map<String, Object>> predicate = (operationMeta) -> {
            String operationKey = (String) operationMeta.get("key");
            String operationType = (String) operationMeta.get("type");
            boolean isEntityOperation = OperationTypeCache.isEntityOperation(operationType);
            // An entity operation whose key is, for example, "save" is left out here, because the
            // built-in list already has an item with that value.
            return isEntityOperation && !(EMBED_OPEATION.get(lang)).stream().anyMatch((opItem) -> {
                return Objects.equals(operationKey, opItem.getValue());
            });
        };
        Function<Map<String, Object>, ComboItem> mapper = (operationMeta) -> {
            ComboItem comboItem = new ComboItem();
            comboItem.setCaption(LocaleString.fromMap((Map) operationMeta.get("name")));
            comboItem.setValue((String) operationMeta.get("key"));
            return comboItem;
        };
        List<Map<String, Object>> dataEntityOperate = EntityMetadataCache.getDataEntityOperate(formId);
        List<ComboItem> tempList = new ArrayList(10);
        List<ComboItem> opList = (List) dataEntityOperate.stream().filter(predicate).map(mapper).collect(Collectors.toList());
        tempList.addAll(EMBED_OPEATION.get(lang));
        tempList.addAll(opList);
        return tempList;
    }


    /**
     * 保存时候动态隐藏字段赋值
     */
    private void dealHideParam() throws KDException {
        // Runs only for the query operation. The response grid must yield a non-empty select
        // string, or the save is cancelled.
        String operation = (String) this.getView().getModel().getValue(KEY_OPERATION);
        if (StringUtils.isNotEmpty(operation) && QUERY.equals(operation)) {
            //获取返回参数
            String selectHideParam = getSelectHideParam();
            log.info("selectHideParam ===== {}", selectHideParam);
            if (StringUtils.isEmpty(selectHideParam)) {
                throw new KDException(ResManager.loadKDString("返回参数不能为空。", "APIServicePlugin_36", BOS_FORM_BUSINESS, new Object[0]));
            }
            getModel().setValue(HIDE_INPUT_SELECT_PARAM, selectHideParam);
            // An unset mode flag counts as normal mode.
            Boolean isksql = (Boolean) getModel().getValue("isksql");
            if (isksql == null) {
                isksql = false;
            }
            CodeEdit codeEdit = (CodeEdit) this.getView().getControl(KSQL_FILTER);
            String content = codeEdit.getText();
            log.info("ksql值是{}", content);

            //查询条件
            String filterHideParam = getFilterHideParam();
            log.info("filterHideParam ===== {}", filterHideParam);
            // In normal mode the grid-built filter is stored and also shown in the KSQL editor, or
            // both are emptied. In KSQL mode the editor text is stored as typed.
            if (!isksql) {
                if (!StringUtils.isEmpty(filterHideParam)) {
                    getModel().setValue(HIDE_INPUT_FILTER_PARAM, filterHideParam);
                    codeEdit.setText(filterHideParam);
                } else {
                    getModel().setValue(HIDE_INPUT_FILTER_PARAM, "");
                    codeEdit.setText("");
                }
            } else {
                getModel().setValue(HIDE_INPUT_FILTER_PARAM, StringUtils.isEmpty(content) ? "" : content);
            }

            //必填参数
            String mustHideParam = getMustHideParam();
            log.info("mustHideParam ===== {}", mustHideParam);
            if (!StringUtils.isEmpty(mustHideParam)) {
                getModel().setValue(HIDE_INPUT_MUST_PARAM, mustHideParam);
            } else {
                getModel().setValue(HIDE_INPUT_MUST_PARAM, "");
            }
            // The cached entry for this API id is removed so the new hidden parameters take effect
            // on the next query.
            String apiId = ((BillModel) getModel()).getPKValue().toString();
            RedisCacheUtils.remove(apiId, QUEYR_KSQL);
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs
                                          evt) {
        //保存操作之前校验数据
        Object apiservicetype = getModel().getValue(KEY_APISERVICETYPE);
        AbstractOperate operate = (AbstractOperate) evt.getSource();
        String operateKey = operate.getOperateKey();
        // KDException messages go to the user and cancel the operation. Any other exception is
        // logged, and its message goes to the user as it cancels.
        try {
            // Save runs the duplicate check first, then the hidden parameters when KV query is
            // enabled, then saveApiOperation. A KDException from either of the first two is caught
            // below, and the save never reaches saveApiOperation.
            if ("save".equals(operateKey)) {
                //保存的时候查询下是否重复
                checkRepeatItem();
                String api_AllowKVQuery = System.getProperty("api.AllowKVQuery");
                if ("true".equals(api_AllowKVQuery)) {
                    dealHideParam();
                }


                saveApiOperation(evt, apiservicetype);
                return;
            } else if ("new".equals(operateKey)) {
                FormShowParameter formShowParameter = new FormShowParameter();
                formShowParameter.setFormId(FORM_ID_OPEN_APISERIVCE_GUIDE);
                formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
                getView().showForm(formShowParameter);
                // The platform's new operation is cancelled; only the guide form opens.
                evt.setCancel(true);
                return;
            } else if ("close".equals(operateKey)) {
                // Clearing the dirty flag lets close proceed without a prompt about unsaved
                // changes.
                getModel().setDataChanged(false);
                return;
            } else if (ADDRESPFROMOBJ.equals(operateKey)) {

                //回调函数获取返回参数
                showChooseFieldForm("responseBill");
                return;
            } else if ("bodypreview".equals(operateKey)) {
                DynamicObjectCollection bodyCollection = getModel().getEntryEntity(KEY_BODY_ENTRY);
                if (!CollectionUtils.isEmpty(bodyCollection)) {
                    String jsonData = ApiDataToJsonFormatUtils.getJsonFormatData(bodyCollection, "paramtype", "paramname", "example");
                    showDataPreview(jsonData);
                    return;
                }
                getView().showTipNotification(ResManager.loadKDString("请求体暂无数据，请录入。", "APIServicePlugin_25", BOS_FORM_BUSINESS, new Object[0]));
                return;
            } else if (!RESPPREVIEW.equals(operateKey)) {


                return;
            }

            DynamicObjectCollection responses = getModel().getEntryEntity(KEY_RESPONSE_ENTRY);
            if (!CollectionUtils.isEmpty(responses)) {
                String jsonData = ApiDataToJsonFormatUtils.getJsonFormatData(responses, "respparamtype", "respparamname", "respexample");
                showDataPreview(jsonData);
                return;
            }
            getView().showTipNotification(ResManager.loadKDString("返回内容无数据，请录入。", "APIServicePlugin_28", BOS_FORM_BUSINESS, new Object[0]));
            return;

        } catch (KDException kde) {
            this.getView().showErrorNotification(kde.getMessage());
            evt.setCancel(true);
            return;
        } catch (Exception e) {
            log.info("页面操作异常", e);
            this.getView().showErrorNotification(e.getMessage());
            evt.setCancel(true);
        }
    }

    /**
     * Throws when another enabled open_apiservice_new record has the same business object number
     * and operation. The current record is excluded by id. A blank operation or a missing business
     * object skips the check.
     */
    private void checkRepeatItem() {
        String operation = (String) this.getView().getModel().getValue(KEY_OPERATION);
        if (StringUtils.isNotEmpty(operation)) {

            DynamicObject bizObject = (DynamicObject) getModel().getValue(KEY_BIZOBJECT);
            if (bizObject == null) {
                //业务对象为空不校验
                return;
            }
            String formNumber = bizObject.getString(NUMBER);
            QFilter[] filters = {new QFilter("bizobject", "=", formNumber), new QFilter(KEY_OPERATION, "=", operation),
                    new QFilter("enable", "=", IS_ENABLE), new QFilter("id", "!=", getModel().getValue("id"))};
            DynamicObject[] apps = BusinessDataServiceHelper.load("open_apiservice_new", "id", filters);
            if (apps.length > 0) {
                throw new KDException(ResManager.loadKDString("API接口已存在，请禁用后再添加。", "APIServicePlugin_40", BOS_FORM_BUSINESS, new Object[0]));
            }
        }
    }

    private void showDataPreview
            (String previewData) {
        BaseShowParameter parameter = new BaseShowParameter();
        parameter.setFormId("api_param_priview");
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setCustomParam("previewData", previewData);
        this.getView().showForm(parameter);
    }


    /**
     * 保存时数据验证
     */
    private void saveApiOperation(BeforeDoOperationEventArgs
                                          evt, Object apiservicetype) {
        //表单服务和自定义服务：去除重复行并校验Array类型的子行
        if ("0".equals(apiservicetype) || "2".equals(apiservicetype)) {
            //处理重复行数据
            DynamicObjectCollection headerentryentity = getModel().getEntryEntity(KEY_HEADER_ENTRY);
            // Header and URL duplicates are removed silently, while Array rows without children in
            // the body and response grids cancel the save.
            deleteSameEntryRow(headerentryentity, KEY_HEADER_ENTRY, HEADERNAME);
            DynamicObjectCollection urlparamentryentity = getModel().getEntryEntity(KEY_URL_ENTRY);
            deleteSameEntryRow(urlparamentryentity, KEY_URL_ENTRY, URLPARAMNAME);
            DynamicObjectCollection bodyentity = getModel().getEntryEntity(KEY_BODY_ENTRY);
            checkArrayEntryRow(evt, bodyentity, "paramtype", PARAMNAME);
            DynamicObjectCollection responseentity = getModel().getEntryEntity(KEY_RESPONSE_ENTRY);
            checkArrayEntryRow(evt, responseentity, "respparamtype", RESPPARAMNAME);

        }
        //AI服务和自定义服务的插件格式校验
        boolean isAiOrCustomApi = "1".equals(apiservicetype) || "2".equals(apiservicetype);
        // For types "1" and "2", isUseNewVersionPlugin must accept the stored plugin text, or the
        // save is cancelled.
        if (isAiOrCustomApi && !isUseNewVersionPlugin()) {
            evt.setCancel(true);
            this.getView().showErrorNotification(ResManager.loadKDString("插件格式有误，请重新选择插件。", "APIServicePlugin_5", BOS_FORM_BUSINESS, new Object[0]));
        }
        String number = (String) getModel().getValue(KEY_NUMBER);
        String urlFormat = (String) getModel().getValue(KEY_URLFORMAT);
        // Only the first failing rule among these three is reported: a "/" in the number, then
        // Chinese in the number, then Chinese in the URL.
        if (number != null && number.contains("/")) {
            evt.setCancel(true);
            this.getView().showErrorNotification(ResManager.loadKDString("编码不能包含非法字符/，请重新输入。", "APIServicePlugin_29", BOS_FORM_BUSINESS, new Object[0]));
        } else if (isChinese(number)) {
            evt.setCancel(true);
            this.getView().showErrorNotification(ResManager.loadKDString("API编号不能包含中文，请重新输入。", "APIServicePlugin_30", BOS_FORM_BUSINESS, new Object[0]));
        } else if (isChinese(urlFormat)) {
            evt.setCancel(true);
            this.getView().showErrorNotification(ResManager.loadKDString("请求地址不能包含中文，请重新输入。", "APIServicePlugin_31", BOS_FORM_BUSINESS, new Object[0]));
        }
        // Each AI command is checked against other API records, and duplicates within this grid
        // are caught by the set size. For example, commands [x, x] give a set size of 1 against 2
        // rows.
        if ("1".equals(apiservicetype)) {
            int aiCmds = getModel().getEntryRowCount("aicommand");
            Set<String> cmds = new HashSet<>(16);
            for (int i = 0; i < aiCmds; i++) {
                String aiCmd = (String) getModel().getValue("ainumber", i);
                cmds.add(aiCmd);
                if (checkAICmdExisted(aiCmd)) {
                    evt.setCancel(true);
                    this.getView().showErrorNotification(ResManager.loadKDString("AI命令重复。", "APIServicePlugin_32", BOS_FORM_BUSINESS, new Object[0]));
                }
            }
            if (cmds.size() != aiCmds) {
                evt.setCancel(true);
                this.getView().showErrorNotification(ResManager.loadKDString("AI命令重复。", "APIServicePlugin_32", BOS_FORM_BUSINESS, new Object[0]));
            }
            if (getModel().getValue(KEY_APPID) == null) {
                evt.setCancel(true);
                this.getView().showErrorNotification(ResManager.loadKDString("所属应用未填写。", "APIServicePlugin_33", BOS_FORM_BUSINESS, new Object[0]));
            }


        } else if ("0".equals(apiservicetype)) {
            DynamicObject object = (DynamicObject) getModel().getValue(KEY_BIZOBJECT);
            String operation = (String) getModel().getValue(KEY_OPERATION);

            //业务对象或者操作类型必填校验
            if (object == null || operation == null) {
                this.getView().showErrorNotification(ResManager.loadKDString("业务对象或操作类型未填写。", "APIServicePlugin_34", BOS_FORM_BUSINESS, new Object[0]));
                evt.setCancel(true);
                return;
            }

        } else {
            // Reached for type "2" and for any other type value that is not "0" or "1". The plugin
            // text is parsed as a JSON array with fastjson, and more than one entry cancels the
            // save.
            String pluginInfos = (String) getModel().getValue("plugin");
            if (StringUtils.isNotBlank(pluginInfos)) {
                List<Plugin> plugins = JSON.parseArray(pluginInfos, Plugin.class);
                if (plugins.size() > 1) {
                    evt.setCancel(true);
                    this.getView().showErrorNotification(ResManager.loadKDString("自定义服务最多只能有一个插件。", "APIServicePlugin_35", BOS_FORM_BUSINESS, new Object[0]));
                }
            }
        }
    }

    /**
     * Keeps the first row for each name and deletes later ones in one call. For example, names [a,
     * b, a, a] delete rows 2 and 3. Blank names count as a name too, so repeated blanks after the
     * first are also deleted.
     */
    private void deleteSameEntryRow(DynamicObjectCollection entryentityCollection, String
            entryKey, String paramName) {
        List<String> paramsList = new ArrayList<>();
        List<Integer> deleteRowIndexList = new ArrayList<>();
        int rowIndex = 0;
        for (DynamicObject dynamicObject : entryentityCollection) {
            String headername = dynamicObject.getString(paramName);
            if (paramsList.contains(headername)) {
                deleteRowIndexList.add(rowIndex);
            } else {
                paramsList.add(headername);
            }
            rowIndex++;
        }


        if (deleteRowIndexList.size() > 0) {
            int[] deletes = new int[deleteRowIndexList.size()];

            for (int i = 0; i < deletes.length; ++i) {
                deletes[i] = deleteRowIndexList.get(i);
            }

            getModel().deleteEntryRows(entryKey, deletes);
        }
    }

    /**
     * Each row typed "Array" must be the parent of at least one row, that is, its id must appear
     * as some row's pid. For example, an Array row with id 7 and no row whose pid is 7 cancels the
     * save and shows one message naming it. Every Array row without children gets its own message.
     */
    private void checkArrayEntryRow(BeforeDoOperationEventArgs evt, DynamicObjectCollection
            entryentityCollection, String paramType, String paramName) {
        Map<String, String> idNameMap = new HashMap<>();
        List<String> pidList = new ArrayList<>();
        for (DynamicObject dynamicObject : entryentityCollection) {
            String headername = dynamicObject.getString(paramType);
            String paramname = dynamicObject.getString(paramName);
            String pid = dynamicObject.getString("pid");
            pidList.add(pid);
            String id = dynamicObject.getString("id");

            if ("Array".equals(headername)) {
                idNameMap.put(id, paramname);
            }


        }
        for (Map.Entry<String, String> it : idNameMap.entrySet()) {
            if (!pidList.contains(it.getKey())) {
                evt.setCancel(true);
                this.getView().showErrorNotification(String.format(ResManager.loadKDString("请为Array类型%s添加子行。", "APIServicePlugin_11", BOS_FORM_BUSINESS, new Object[0]), it.getValue()));
            }
        }
    }

    /**
     * True only for char codes 19968 through 40869 inclusive. Anything outside that range, such as
     * full-width punctuation, gives false.
     */
    private boolean isChinese(char c) {
        return c >= 19968 && c <= 40869;
    }

    /**
     * Null gives false; a single character in range anywhere in the string gives true.
     */
    private boolean isChinese(String str) {
        if (str == null) {
            return false;
        }
        for (char c : str.toCharArray()) {
            if (isChinese(c)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Accepts blank text, or text that as a whole is "[", at least one character, then "]". So
     * "[]" is rejected while "[{...}]" passes.
     */
    private boolean isUseNewVersionPlugin() {
        String pluginInfoStr = (String) getModel().getValue("plugin");
        return StringUtils.isBlank(pluginInfoStr) || pluginInfoStr.matches("\\[.+\\]");
    }

    /**
     * True when some open_apiservice record with this AI command has an id other than the current
     * record's pk, so the record being edited never conflicts with itself.
     */
    public boolean checkAICmdExisted(String cmd) {
        QFilter filter = QFilter.of("aicommand.ainumber=?", new Object[]{cmd});
        DynamicObjectCollection items = QueryServiceHelper.query(FORMID_API_SERVICE, "id,plugin,bizobject", new QFilter[]{filter});
        Object pkValue = getModel().getDataEntity().getPkValue();
        return !items.isEmpty() && items.stream().anyMatch((dynObj) -> {
            return !Objects.equals(dynObj.get("id"), pkValue);
        });
    }

    /**
     * url请求地址显示
     */
    private void showUrl() {
        // The type must be non-null here, because a switch on a null String throws
        // NullPointerException. Placeholders stay in the URL until their fields are set, for
        // example "/app/{appId}/{serviceName}" with no app and no number. An unknown type yields
        // "".
        String urlFormat = "";
        String key_apiServiceType = (String) getModel().getValue(KEY_APISERVICETYPE);

        switch (key_apiServiceType) {
            //自定义服务
            case "2": {
                DynamicObject bizApp = (DynamicObject) getModel().getValue(APIServicePlugin.KEY_APPID);
                String appId = "{appId}";
                String serviceName = "{serviceName}";
                if (bizApp != null) {
                    appId = bizApp.getString(NUMBER);
                }
                String number = (String) getModel().getValue("number");
                if (StringUtils.isNotEmpty(number)) {
                    serviceName = number;
                }
                urlFormat = "/app/" + appId + "/" + serviceName;
                break;
            }
            //表单服务
            case "0": {
                DynamicObject bizObject = (DynamicObject) getModel().getValue(KEY_BIZOBJECT);
                String formId = "{formId}";
                String operationId = "{operationId}";
                if (bizObject != null) {
                    formId = bizObject.getPkValue().toString();
                }
                String operation = (String) getModel().getValue(KEY_OPERATION);
                if (StringUtils.isNotEmpty(operation)) {
                    operationId = operation;
                }
                urlFormat = "/sys/" + formId + "/" + operationId;
                break;
            }
            case "1":
                urlFormat = "/ai/do";
                break;
        }
        getModel().setValue(APIServicePlugin.KEY_URLFORMAT, urlFormat);
    }


    /**
     * 根据API编号查询授权单主键
     */
    private Long getPkIdByNumber(String apiNumber) {
        // Returns the first matching authorization id, or null when no row has this API number.
        String sql = "SELECT FID FROM T_OPEN_APIAUTHORIZE WHERE FAPINUMBER = ? ";
        return DB.query(DBRoute.basedata, sql, new Object[]{apiNumber}, rs -> {
            if (rs.next()) {
                return rs.getLong("fid");
            }
            return null;
        });

    }


    /**
     * 切换应用、业务对象、操作或修改编号时自动变化请求地址
     */
    private void urlFormChange(String apiServiceType, String propName, String urlFormat) {
        // Changes one segment of the current template instead of rebuilding it. For type "2" the
        // app number goes in segment 2 and the service number in segment 3; for type "0" the form
        // id goes in segment 2 and the operation in segment 3. Other types and other properties
        // leave the URL alone.
        if ("2".equals(apiServiceType)) {
            if (KEY_APPID.equals(propName)) {
                DynamicObject bizApp = (DynamicObject) getModel().getValue(APIServicePlugin.KEY_APPID);
                if (bizApp != null) {
                    String appId = bizApp.getString(NUMBER);
                    urlFormat = replaceUrl(urlFormat, 2, appId);
                    getModel().setValue(APIServicePlugin.KEY_URLFORMAT, urlFormat);
                }
            } else if (NUMBER.equals(propName)) {
                String serviceName = (String) getModel().getValue(NUMBER);
                urlFormat = replaceUrl(urlFormat, 3, serviceName);
                getModel().setValue(APIServicePlugin.KEY_URLFORMAT, urlFormat);
            }
        } else if ("0".equals(apiServiceType)) {
            if (KEY_BIZOBJECT.equals(propName)) {
                DynamicObject bizObject = (DynamicObject) getModel().getValue(KEY_BIZOBJECT);
                if (bizObject != null) {
                    String formId = bizObject.getPkValue().toString();
                    urlFormat = replaceUrl(urlFormat, 2, formId);
                    getModel().setValue(APIServicePlugin.KEY_URLFORMAT, urlFormat);
                }
            } else if (KEY_OPERATION.equals(propName)) {
                String operationId = (String) getModel().getValue(KEY_OPERATION);
                urlFormat = replaceUrl(urlFormat, 3, operationId);
                getModel().setValue(APIServicePlugin.KEY_URLFORMAT, urlFormat);
            }
        }
    }

    /**
     * 替换url中的字符串
     *
     * @param url         原始查询的字符串
     * @param index       按"/"分割后的段序号
     * @param replacement 替换的值
     * @return 替换后的url
     */
    private String replaceUrl(String url, int index, String replacement) {
        // Splitting "/sys/{formId}/{operationId}" on "/" gives ["", "sys", "{formId}",
        // "{operationId}"], so index 2 is the form id. The rebuild starts at 1 to skip the leading
        // empty part. Replacing index 3 with "save" gives "/sys/{formId}/save". An empty
        // replacement, or an index past the end, returns the URL unchanged, so clearing a field
        // keeps its old segment.
        String[] strs = url.split("/");
        if (StringUtils.isEmpty(replacement)) {
            return url;
        }
        if (index >= strs.length) {
            return url;
        }
        strs[index] = replacement;
        StringBuilder sb = new StringBuilder();
        for (int i = 1; i < strs.length; i++) {
            sb.append("/").append(strs[i]);
        }
        return sb.toString();
    }

    @Override
    public void cellClick(CellClickEvent cellClickEvent) {

    }

    /**
     * Single clicks are ignored; a double click on the filter column cell opens the field picker,
     * just as clicking the field does.
     */
    @Override
    public void cellDoubleClick(CellClickEvent cellClickEvent) {
        String fieldKey = cellClickEvent.getFieldKey();
        if ("filter_column".equals(fieldKey)) {
            showChooseFieldForm((String) null);
        }
    }
}
