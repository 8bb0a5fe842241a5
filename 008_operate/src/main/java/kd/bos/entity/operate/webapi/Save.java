/*
 * Saves bills sent through the web API: it reads one record from "data" or a list from "datas",
 * converts each record into a bill on the view's model, saves all converted bills in one batch
 * operation and maps the batch outcome back to a result per record. For override-style imports,
 * fillPkIds first matches each source record against stored rows by key fields and writes the
 * found primary key into the record before conversion. The control path is execute, then
 * fillPkIds, then executeSave (which calls resolve for each record), then buildApiResult. The
 * blankDataEntity field keeps a template new entity that is reused for each record created in this
 * instance and is also shared through ApiServiceLocalCache, keyed by entity name, org and user.
 */
package kd.bos.entity.operate.webapi;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.bill.events.ConvertPkEvent;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.api.ApiResult;
import kd.bos.entity.datamodel.IBillModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.InitImportDataEventArgs;
import kd.bos.entity.datamodel.events.ModelEventProxy;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BillStatusProp;
import kd.bos.entity.property.CreateDateProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.MainOrgProp;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.entity.property.OrgProp;
import kd.bos.entity.property.PKFieldProp;
import kd.bos.entity.validate.BillStatus;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;

import org.apache.commons.beanutils.ConvertUtils;
import org.apache.http.client.utils.CloneUtils;

/**
 * 单据保存操作类
 */
public class Save extends AbstractSave {

    /**
     * Request key of the option map; it holds importtype, KeyFields and ForUpdateMultiLangFields.
     */
    private static final String OPTION = "option";

    private static final String BOS_ENTITY_BUSINESS = "bos-entity-business";

    private static final String IMPORT_TYPE = "importtype";

    private static final String SAVE_5 = "Save_5";

    private static final String IMPORT_PROP = "importprop";

    private static final String NUMBER = "number";

    private static Log log = LogFactory.getLog(Save.class);

    /**
     * Template new entity, cached per instance and also in ApiServiceLocalCache; it is dropped
     * when its metadata version differs from the model's.
     */
    private DynamicObject blankDataEntity;

    /**
     * Property key of the create org, used to narrow basedata matches when one record's key values
     * match several stored rows.
     */
    private static final String CREATEORGKEY = "createorg";
    /**
     * "data" wins over "datas" when both are present. A single record is wrapped in a new list,
     * but the map itself is the one in requestData, so keys written later (id, "_dindex_",
     * "_source_id_", "_errMsg_") remain visible to getFilterDesc, which calls this method again.
     */
    private List<Map<String, Object>> getSourceDatas() {
        Object data = super.requestData.get("data");
        Object datas = super.requestData.get("datas");
        if (data != null) {
            Map<String, Object> dataObject = (Map<String, Object>) data;
            List<Map<String, Object>> list = new ArrayList<>();
            list.add(dataObject);
            return list;
        } else if (datas != null) {
            return (List<Map<String, Object>>) datas;
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * Creates and stores the option map when it is missing. Because execute calls this first,
     * later direct reads of requestData OPTION, as in prepareDataEntity, find a map.
     */
    public Map<String, Object> getOption() {
        Map<String, Object> option = (Map<String, Object>) super.requestData.get(OPTION);
        if (option == null) {
            option = new HashMap<>();
            super.requestData.put(OPTION, option);
        }
        return option;
    }

    protected FormShowParameter createShowParameter() {
        FormShowParameter showParameter = super.createShowParameter();
        showParameter.setAppId(this.getAppId());
        return showParameter;
    }

    /**
     * Resolves the template from the instance field, then from the shared cache, and otherwise
     * builds it by running createNewData on the model. Callers always get a clone, so the cached
     * template itself is never handed out for editing.
     */
    private Object getBlankDataEntity(IDataModel model) {
        if (this.blankDataEntity == null) {
            this.blankDataEntity = ApiServiceLocalCache.getBlankDataEntity(model.getDataEntityType().getName(), String.valueOf(RequestContext.get().getOrgId()), RequestContext.get().getUserId());
        }

        // A template built against an older version of the entity metadata is discarded and
        // rebuilt below.
        if (this.blankDataEntity != null && !StringUtils.equals(((MainEntityType)this.blankDataEntity.getDataEntityType()).getVersion(), model.getDataEntityType().getVersion())) {
            this.blankDataEntity = null;
        }

        if (this.blankDataEntity != null) {
            IDataEntityType dt = this.blankDataEntity.getDataEntityType();
            Iterator iterator = ((Iterator)dt.getProperties().iterator());

            // 刷新第一个创建日期字段的值
            IDataEntityProperty property;
            do {
                if (!iterator.hasNext()) {
                    return OrmUtils.clone(this.blankDataEntity, false, true);
                }

                property = (IDataEntityProperty)iterator.next();
            } while(!(property instanceof CreateDateProp));

            // The current time is written into the cached template itself before it is cloned, so
            // each record created later gets a fresh creation date.
            property.setValue(this.blankDataEntity, new Date());
            return OrmUtils.clone(this.blankDataEntity, false, true);
        } else {
            // Builds the template through the model inside beginInit/endInit, then stores it both
            // in the field and in the shared cache.
            model.beginInit();
            model.createNewData();
            model.endInit();
            this.blankDataEntity = model.getDataEntity();
            ApiServiceLocalCache.putBlankDataEntity(model.getDataEntityType().getName(), String.valueOf(RequestContext.get().getOrgId()), RequestContext.get().getUserId(), this.blankDataEntity);
            return OrmUtils.clone(this.blankDataEntity, false, true);
        }
    }

    public ApiResult execute() {
        // Results are built per record in input order, and convResults index i matches sourceDatas
        // index i.
        List<Map<String, Object>> sourceDatas = getSourceDatas();
        Map<String, Object> customOption = getOption();
        // In multi-language-only update mode the import-init event is skipped. The same flag also
        // skips the bill-status checks in loadData.
        boolean isForUpdateMultiLang = Boolean.TRUE.equals(customOption.get("ForUpdateMultiLangFields"));
        if (sourceDatas.isEmpty()) {
            return ApiResult.fail(ResManager.loadKDString(
                    "在输入参数字典中，没有找到数据参数data或datas节点", "Save_0",
                    "bos-entity-business"));
        }
        int defaultSize = sourceDatas.size();
        List<SingleBillResult> convResults = new ArrayList<>(defaultSize);
        // Holds the string form of the primary key of each bill that converted successfully. Order
        // is kept and duplicates collapse. splitErrorInfoByBill uses it to attribute save errors
        // to bills.
        Set<String> pkIds = new LinkedHashSet<>(defaultSize);
        IDataModel model = getView().getModel();
        //增加webapi初始化标识
        model.putContextVariable("MODEL_INIT_BY_WEBAPI", Boolean.TRUE);
        ModelEventProxy eventProxy = (ModelEventProxy) model.getService(ModelEventProxy.class);
        if (eventProxy != null && !isForUpdateMultiLang) {
            // Plugins receive the original source maps here, before keys are matched and before
            // the list is cloned, so any changes they make flow into both steps.
            eventProxy.fireInitImportData(new InitImportDataEventArgs(model, sourceDatas, customOption, this.dataConvertOrder));
        }

        try {
            // Mutates the source maps by writing matched ids and error markers, so this must run
            // before the clone below.
            fillPkIds(model, sourceDatas);

            @SuppressWarnings("unchecked")
            List<Map<String, Object>> cloneDatas = CloneUtils.cloneObject(sourceDatas);

            OperationResult saveResult = executeSave(model, cloneDatas, convResults, pkIds);
            return buildApiResult(model, convResults, pkIds, saveResult);
        }catch (Throwable e) {
            log.warn(e);
            return ApiResult.ex(e, SystemParamServiceHelper.isShowStackTrace());
        }
    }

    /**
     * For each record it creates a SingleBillResult, converts the record into the model through
     * resolve and, on success, queues the model's entity for saving. All queued bills are then
     * saved in one call. It returns null when no record converted, and buildApiResult treats null
     * as "nothing was saved".
     */
    private OperationResult executeSave(IDataModel model,
                                        List<Map<String, Object>> cloneDatas,
                                        List<SingleBillResult> convResults,
                                        Set<String> pkIds) {
        Map<String, Object> customOption = getOption();
        List<DynamicObject> billObjs = new ArrayList<>();
 
        PKFieldProp pkProp = (PKFieldProp) model.getDataEntityType().getPrimaryKey();
        int len = cloneDatas.size();
        for (int i = 0; i < len; i++) {
            SingleBillResult billResult = new SingleBillResult();
            billResult.setDIndex(i);
            convResults.add(billResult);
            Map<String, Object> sourceData = cloneDatas.get(i);
            OperationResult convResult = resolve(model, sourceData);
            if (convResult.isSuccess()) {
                billResult.setSuccess(true);
                DynamicObject billObj = model.getDataEntity(true);
                // The id is read from the converted entity, so it reflects either the matched id
                // or a newly assigned key.
                billResult.setId(pkProp.getValueFast(billObj));
                billObjs.add(model.getDataEntity(true));
                pkIds.add(billResult.getId().toString());
            }else {
                billResult.setSuccess(false);
                String msg = convResult.getMessage();
                // A message shaped like a JSON object is returned as structured convert data. If
                // it fails to parse, the raw text is kept as the message.
                if (msg != null && msg.startsWith("{") && msg.endsWith("}")) {
                    try {
                        @SuppressWarnings("unchecked")
                        HashMap<String, Object> convResultData = JSONObject.parseObject(msg, HashMap.class);
                        billResult.setConvertResult(convResultData);
                    }catch(Exception e) {
                        log.warn(String.format("appid:%s", getAppId()) , e);
                        billResult.setMessage(msg);
                    }
                }else {
                    billResult.setMessage(msg);
                }
            }
        }
        if (!billObjs.isEmpty()) {
            OperateOption option = OperateOption.create();
            @SuppressWarnings("unchecked")
            Map<String, String> optionVariables = (Map<String, String>) requestData.get("optionvariables");
            if (optionVariables != null) {
                for (Map.Entry<String, String> entry : optionVariables.entrySet()) {
                    option.setVariableValue(entry.getKey(), entry.getValue());
                }
            }

            //设置导入类型
            option.setVariableValue(IMPORT_TYPE, String.valueOf(customOption.get(IMPORT_TYPE)));
            //自动生成单据编号
            option.setVariableValue("autogeneratebillno", String.valueOf(true));
            //记录当前应用标识
            option.setVariableValue("currbizappid", getAppId());
            //忽略警告及交互提示
            option.setVariableValue("ignorewarn", String.valueOf(true));
            option.setVariableValue("ignoreinteraction", String.valueOf(true));
            try {
                //批量保存单据
                return OperationServiceHelper.executeOperate(getOperationNumber(), model.getDataEntityType().getName(), billObjs.toArray(new DynamicObject[billObjs.size()]), option);
            }catch(Throwable e) {
                log.warn(e);
                OperationResult errResult = new OperationResult();
                errResult.setSuccess(false);
                Throwable error = e;
                // Only unwraps the pattern wrapper, then RuntimeException, then SQLException. For
                // example, a wrapper whose cause is a RuntimeException caused by a SQLException
                // reports the SQLException's message. Any other chain reports the outer exception.
                Throwable cause = error.getCause();
                if (cause instanceof RuntimeException) {
                    cause = cause.getCause();
                    if (cause instanceof SQLException) {
                        error = cause;
                    }
                }
                // Business and SQL errors always give their plain message, as does any error when
                // stack traces are disabled. Only other errors with stack traces enabled get the
                // formatted exception text.
                if (error instanceof KDBizException || error instanceof SQLException || !SystemParamServiceHelper.isShowStackTrace() ) {
                    errResult.setMessage(error.getMessage());
                } else {
                    if(SystemParamServiceHelper.isShowStackTrace()) {
                        errResult.setMessage(ImportLogger.formatException(error));
                    }
                }
                return errResult;
            }
        }
        return null;
    }

    private String getAppId() {
        return (String) requestData.get("appid");
    }

    /**
     * Does nothing when there is no option map, when importtype is "new", or when importtype is
     * absent and no KeyFields are given (&& binds before ||). Otherwise it gathers the key values
     * of every record, queries the stored rows matching them and writes the matched id into each
     * source record.
     */
    private void fillPkIds(IDataModel model, List<Map<String, Object>> sourceDatas) throws ParseException, CloneNotSupportedException {
        String entityName = model.getDataEntityType().getName();

        Object object = requestData.get(OPTION);
        if (object != null && object instanceof Map) {
            Map<?, ?> option = (Map<?, ?>) object;
            String importType = (String) option.get(IMPORT_TYPE);
            if ("new".equals(importType) || importType == null && option.get("KeyFields") == null) {
                return;
            }

            BillEntityType dt = (BillEntityType) model.getDataEntityType();
            Map<Integer, Map<String, Object>> rowMappings = new HashMap<>();

            // 预处理：计算数据值
            Map<String, Set<Object>> params = prepareKeyFields(dt, option, sourceDatas, rowMappings);
            // params is empty when no key field resolves or when every record got its primary key
            // from ConvertPkEvent. In that case nothing is queried.
            if (!params.isEmpty()) {
                // The IN conditions for each field cover every combination of values. For example,
                // records (A,1) and (B,2) also match a stored row (A,2). fillPkIdsByDataSet
                // discards such rows by comparing the full key of each record.
                QFilter filters = buildKeyFilters(params);

                // Key names can be property paths such as "org.number", which prepareKeyFields
                // builds for basedata fields.
                Set<String> selectFields = new HashSet<>(params.keySet());
                String masterIdKey = null;
                OrgProp createOrgProp = null;
                // For basedata, the create org (only when it has a column alias) and the master id
                // are also fetched, because basedataFillPkIdsByDataSet uses them to pick one row
                // among several matches.
                boolean isBasedata = dt instanceof BasedataEntityType; 
                if (isBasedata) {
                    BasedataEntityType bdt = (BasedataEntityType) dt;
                    DynamicProperty orgProp = bdt.getProperty(CREATEORGKEY);
                    if (orgProp instanceof OrgProp && StringUtils.isNotBlank(orgProp.getAlias())) {
                        selectFields.add(CREATEORGKEY);
                        createOrgProp = (OrgProp) orgProp;
                    }
                    if (StringUtils.isNotBlank(bdt.getMasteridPropName())) {
                        selectFields.add(masterIdKey = bdt.getMasteridPropName());
                    }
                }
                // The id column is always selected, and it is prepended unless "id" is itself a
                // key field.
                String selectkey = selectFields.contains("id") ? String.join(",", selectFields) : "id," + String.join(",", selectFields);
                DataSet dataset = QueryServiceHelper.queryDataSet("importdata." + entityName, entityName, selectkey, new QFilter[]{filters}, "");
                // The try-with-resources closes the DataSet once it has been read; the alias
                // refers to the same object.
                try(DataSet tmpdataset = dataset ){
                    fillPkIdsByDataSet(dataset, params, rowMappings, createOrgProp, masterIdKey, sourceDatas, isBasedata );
                }
            }
        }
    }

 
    /**
     * @description    获取单据选择字段设置
     * @param dt       单据类型
     * @param option   参数选项
     * @return         Map<String,String>
     */
    private Map<String, String> getSelectField(BillEntityType dt, Map<?, ?> option) {
        // Returns a map from field key to caption, used for the query keys and for error
        // descriptions. It is a HashMap, so the order of the fields is not fixed.
        Map<String, String> fields = new HashMap<>();
        String field;
        List<String> fieldkeys = new ArrayList<String>();
        String keyfields = (String) option.get("KeyFields");
        // Without KeyFields the defaults are the main org, bill number and bill status fields,
        // each only if the entity defines it.
        if (StringUtils.isBlank(keyfields)) {
            if (StringUtils.isNotBlank(dt.getMainOrg())) {
                fieldkeys.add(dt.getMainOrg());
            }
            if (StringUtils.isNotBlank(dt.getBillNo())) {
                fieldkeys.add(dt.getBillNo());
            }
            if (StringUtils.isNotBlank(dt.getBillStatus())) {
                fieldkeys.add(dt.getBillStatus());
            }
        } else {
            // KeyFields is split on commas. Blank entries are skipped below, and entries naming no
            // property of the entity are dropped silently.
            fieldkeys = Arrays.asList(keyfields.split(","));
        }

        if (fieldkeys != null && !fieldkeys.isEmpty()) {
            for (int i = 0; i < fieldkeys.size(); i++) {
                field = fieldkeys.get(i);

                if (StringUtils.isNotBlank(field)) {

                    IDataEntityProperty prop = dt.getProperty(field);
                    if (prop != null) {
                        String fieldName = null;
                        // "id" and "pid" get fixed captions. Other fields use their display name,
                        // or the key itself when the name is blank.
                        if ("id".equals(field)) {
                            fieldName = ResManager.loadKDString("内码", "Save_12",
                                    BOS_ENTITY_BUSINESS);
                        } else if ("pid".equals(field)) {
                            fieldName = ResManager.loadKDString("上级内码", "Save_13",
                                    BOS_ENTITY_BUSINESS);
                        } else {
                            LocaleString displayName = prop.getDisplayName();
                            fieldName = displayName != null && StringUtils.isNotBlank(displayName.toString()) ? displayName.toString() : field;
                        }
                        fields.put(field, fieldName);
                    }
                }
            }
            return fields;
        } else {
            return fields;
        }
    }

    @SuppressWarnings("unchecked")
    private void fillPkIdsByDataSet(DataSet dataset, Map<String, Set<Object>> params, Map<Integer, Map<String, Object>> rowMappings, OrgProp createOrgProp, String masterIdKey,List<Map<String, Object>> sourceDatas, boolean isBasedata ) throws CloneNotSupportedException {
        List<Object[]> rows;
        Map<String, List<Object[]>> pkIdMapping = new HashMap<>();
        for (Row data : dataset) {
            KeyParams kp = buildQueryKey(params.keySet(), createOrgProp, masterIdKey, data);

            rows = pkIdMapping.get(kp.key);
            if (rows == null) {
                pkIdMapping.put(kp.key, rows = new ArrayList<>());
            }
            rows.add(new Object[]{kp.id, kp.masterId, kp.createOrgNumber, kp.createOrgName});
        }
        for (Map.Entry<Integer, Map<String, Object>> entry : rowMappings.entrySet()) {
            String queryKey = JSON.toJSONString(entry.getValue());
            rows = pkIdMapping.get(queryKey);
            // A record with no matching row is left unchanged. It keeps whatever id it came with,
            // and update mode later reports it as not found.
            if (rows != null) {
                Map<String, Object> dataObject= sourceDatas.get(entry.getKey());
                // Basedata records are resolved separately so the create org and the master
                // version can break ties.
                if (isBasedata) {
                    if (!basedataFillPkIdsByDataSet(  rows,  createOrgProp,   masterIdKey,  dataObject)) {
                          continue;
                     }
                    continue;
                }
                if (rows.size() == 1) {
                    dataObject.put("id", rows.get(0)[0]);
                } else if (rows.size() > 1) {
                    StringBuilder sb = new StringBuilder();
                    for (Object[] obj : rows) {
                        if (sb.length() != 0) {
                            sb.append(", ");
                        }
                        if (obj.length > 0) {
                            sb.append(obj[0]);
                        }
                    }
                    dataObject.put("id", null);
                    StringBuilder errMsg = new StringBuilder();
                    errMsg.append(ResManager.loadKDString("存在多条满足覆盖条件的数据:", "Save_4", BOS_ENTITY_BUSINESS));
                    errMsg.append(sb);
                    dataObject.put("_errMsg_", errMsg.toString());
                }
            }
        }
    }
    
    /**
     * Picks one id from the rows that matched a basedata record. First it keeps only the rows
     * whose create org equals the record's create org value. If that yields nothing, it falls back
     * to all rows, preferring master versions. Exactly one candidate is written as id. Otherwise
     * id is set to null and an error goes into "_errMsg_". It returns false only when there were
     * no rows at all.
     */
    private boolean basedataFillPkIdsByDataSet(List<Object[]> rows, OrgProp createOrgProp, String masterIdKey,Map<String, Object> dataObject) {

        boolean idFound = Boolean.TRUE;
        Set<Object> tempPks = new HashSet<Object>();
        if (createOrgProp != null) {
            Map<String, Object> createOrgMap = (Map<String, Object>) dataObject.get(createOrgProp.getName());
            if (createOrgMap != null) {
                Object object = createOrgMap.get(IMPORT_PROP);
                // The org value to compare is taken from importprop if given, otherwise from
                // "number" when present, otherwise from "name". Only "number" compares against the
                // org number column (index 2); any other choice compares against the name column
                // (index 3).
                String name = createOrgMap.containsKey(NUMBER) ? NUMBER : "name";
                String dataType = object != null ? (String) object : name;
                Object val = createOrgMap.get(dataType);

                if (StringUtils.isNotBlank(val)) {
                    tempPks.clear();
                    for (Object[] row : rows) {
                        if (val.equals(row[NUMBER.equals(dataType) ? 2 : 3])) {
                            tempPks.add(row[0]);
                        }
                    }
                }
            }
        }
        // Fallback when no org match narrowed the rows. With a master id field, a row is kept only
        // if its id equals its master id or the master id is blank. For example, rows (10, master
        // 10) and (11, master 10) give the single id 10.
        if (tempPks.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            for (Object[] row : rows) {
                if (sb.length() != 0) {
                    sb.append(", ");
                }
                sb.append(row[0]);
                if (StringUtils.isNotBlank(masterIdKey)) {
                    if (row[0].equals(row[1]) || StringUtils.isBlank(row[1])) {
                        tempPks.add(row[0]);
                    }
                } else {
                    tempPks.add(row[0]);
                }
            }
            if (tempPks.size() == 1) {
                dataObject.put("id", tempPks.iterator().next());
            } else if (tempPks.size() > 1) {
                dataObject.put("id", null);
                dataObject.put("_errMsg_", ResManager
                        .loadKDString("存在多条满足覆盖条件的数据:", "Save_4", BOS_ENTITY_BUSINESS)
                        + sb.toString());
            } else if (rows == null || rows.isEmpty()) {
                idFound = false;
            } else {
                dataObject.put("id", null);
                dataObject.put("_errMsg_", String.format(
                        ResManager.loadKDString("查询到的数据不合法：%s", "Save_14", BOS_ENTITY_BUSINESS), sb.toString()));
            }
        } else if (tempPks.size() == 1) {
            dataObject.put("id", tempPks.iterator().next());
        } else {
            StringBuilder sb = new StringBuilder();
            for (Object obj : tempPks) {
                if (sb.length() != 0) {
                    sb.append(", ");
                }
                sb.append(obj);
            }
            dataObject.put("id", null);
            dataObject.put("_errMsg_",
                    ResManager.loadKDString("存在多条满足覆盖条件的数据:", "Save_4", BOS_ENTITY_BUSINESS) + sb.toString());
        }
        return idFound;
    }

    /**
     * ANDs one IN condition per key field. For example, {billno:{A,B}, org.number:{X}} becomes
     * billno in (A,B) and org.number in (X). An empty map would give null, but the caller only
     * passes a non-empty one.
     */
    private QFilter buildKeyFilters(Map<String, Set<Object>> params) {
        QFilter filter = null;
        for (Map.Entry<String, Set<Object>> entry : params.entrySet()) {
            String fieldKey = entry.getKey();
            Set<Object> value = entry.getValue();
            if (filter == null) {
                filter = new QFilter(fieldKey, "in", value);
            } else {
                filter.and(fieldKey, "in", value);
            }
        }
        return filter;
    }

    /**
     * Prepares each source record for matching. It tags the record with its index as "_dindex_"
     * and lets ConvertPkEvent supply a primary key. For records without such a key, it normalises
     * the id and gathers the value of each key field. Values are collected into sets per field for
     * the query, and into a rowMapping per record for the exact match.
     */
    private Map<String, Set<Object>> prepareKeyFields(BillEntityType dt, Map<?, ?> option, List<Map<String, Object>> sourceDatas, Map<Integer, Map<String, Object>> rowMappings) throws ParseException {
        Map<String, String> fields = getSelectField(dt, option);

        Map<String,Set<Object>> params = new HashMap<>();
        for (int i = 0; i < sourceDatas.size(); i++) {
            Map<String, Object> dataObject = sourceDatas.get(i);
            dataObject.put("_dindex_", i);
            ConvertPkEvent e = new ConvertPkEvent(this.getView(),this.getOperationNumber(),dataObject);
            fireConvertPkEvent(e);
            // A key supplied by a plugin is written straight into the record, and no rowMapping is
            // made, so the query result never overwrites it.
            if( e.getPK() ==null) {
	            Object pkId = dataObject.get("id"); 
	            // An id of the wrong Java type is converted to the primary key type, for example
	            // the text "123" to a Long. The original is kept as "_source_id_" so getFilterDesc
	            // can show what the caller sent.
	            if (StringUtils.isNotBlank(pkId) && pkId.getClass() != dt.getPrimaryKey().getPropertyType()) {
	                dataObject.put("_source_id_", pkId);
	                pkId = ConvertUtils.convert(pkId, dt.getPrimaryKey().getPropertyType());
	                dataObject.put("id", pkId);
	            }
	
	            Map<String, Object> rowMapping = new HashMap<>();
	            for (String field : fields.keySet()) {
	                if (StringUtils.isNotBlank(field)) {
	                    DynamicProperty fieldProperty = dt.getProperty(field);
	                    boolean isBaseData = fieldProperty instanceof BasedataProp;
	                    Object tempVal = dataObject.get(field);
	                    if (isBaseData) {
	                        if (tempVal != null) {
	                            Map<String, Object> tempMap = (Map<String, Object>) tempVal;
	                            Object object = tempMap.get(IMPORT_PROP);
	                            String name = tempMap.containsKey(NUMBER) ? NUMBER : "name";
	                            String fieldName = object != null ? (String) object : name;
	                            // For a basedata value given as a map, "id" is preferred, then
	                            // importprop, then "number", then "name". The key becomes a path
	                            // such as "org.number", which is both the query column and the
	                            // match key.
	                            String dataType = tempMap.containsKey("id") ? "id" : fieldName;
	                            tempVal = tempMap.get(dataType);
	                            field += "." + dataType;
	                        } else {//基础资料设置一个初始值
	                            // A missing basedata value uses the default of the referenced
	                            // primary key, so records that omit it match on that default.
	                            BasedataProp basedataProp = (BasedataProp) fieldProperty;
	                            PKFieldProp baseatePK = (PKFieldProp) basedataProp.getDynamicComplexPropertyType().getPrimaryKey();
	                            tempVal = baseatePK.getDefValue();
	                        }
	                    }else {
	                        if (tempVal == null) {
	                            tempVal = fieldProperty.getDefaultValue();
	                        }else {
	                            if (fieldProperty instanceof MuliLangTextProp) {
	                                // 转换多语
	                                tempVal = LocaleString.fromMap(((Map)tempVal)).toString();
	                            }
	                            else if (fieldProperty instanceof DateTimeProp && !(tempVal instanceof Date)) {
	                                tempVal = ((DateTimeProp)fieldProperty).getDateFormat().parse(tempVal.toString());
	                            }
	                        }
	                    }
	                    Set<Object> values = params.get(field);
	                    if (values == null) {
	                        params.put(field, values = new HashSet<>());
	                    }
	                    values.add(tempVal);
	                    rowMapping.put(field, tempVal);
	                }
	            }
	            rowMappings.put(i, rowMapping);
            }else {
            	dataObject.put("id", e.getPK());
            }
        }
        return params;
    }

    /**
     * Builds the match key of one stored row from the same key names the records use, serialised
     * with fastjson so that it is comparable with the rowMapping text. It also collects the create
     * org's number and name (read through the cache), the master id and the row id.
     */
    private KeyParams buildQueryKey(Set<String> keys, OrgProp createOrgProp, String masterIdKey, Row row) {
        KeyParams qk = new KeyParams();
        Map<String, Object> keysObj = new HashMap<>(16);
        for (String key : keys) {
            keysObj.put(key, row.get(key));
        }
        if (createOrgProp != null) {
            // The create org's key is taken from the key values when createorg is itself a key
            // name, otherwise from the extra column selected for it.
            Object pk = keys.contains(createOrgProp.getName()) ? keysObj.get(createOrgProp.getName()) : row.get(createOrgProp.getName());
            DynamicObject createOrg = BusinessDataServiceHelper.loadSingleFromCache(pk, createOrgProp.getDynamicComplexPropertyType());
            if (createOrg != null) {
                qk.createOrgNumber = createOrg.getString(createOrgProp.getNumberProp());
                qk.createOrgName = createOrg.getString(createOrgProp.getDisplayProp());
            }
        }
        if (StringUtils.isNotBlank(masterIdKey)) {
            qk.masterId = keys.contains(masterIdKey) ? keysObj.get(masterIdKey) : row.get(masterIdKey);
        }
        qk.id = row.get("id");
        qk.key = JSON.toJSONString(keysObj);
        return qk;
    }


    public String getOperationNumber() {
        // A non-empty "forcedsubmit" replaces the operation number. This applies to both the batch
        // save and ConvertPkEvent.
        String submit = (String)requestData.get("forcedsubmit");
        if(StringUtils.isEmpty(submit)) {
            return super.getOperationNumber();
        }else {
            return submit;
        }
    }

    /**
     * Decides whether a record creates a new bill or updates a stored one. New applies to
     * importtype "new", "overridenew" without an id, no importtype and no id, or any importtype
     * other than "override" and "overridenew". For example, "override" with id 5 loads bill 5,
     * while "overridenew" with no id creates a bill. Returns null for a null record.
     */
    protected OperationResult prepareDataEntity(IDataModel model, Map<String, Object> dataObject, Supplier<OperationResult> initializer) {
        OperationResult result = new OperationResult();
        if (dataObject == null) {
            return null;
        }

        Map<String, Object> option = (Map<String, Object>) requestData.get(OPTION);
        String importType = option != null ? (String) option.get(IMPORT_TYPE) : null;
        Object pkId = dataObject.get("id");

        if ("new".equals(importType)
                || "overridenew".equals(importType) && pkId == null
                || importType == null && pkId == null
                || importType != null && !"override".equals(importType) && !"overridenew".equals(importType)) {// 新增数据

            //内码已存在时不允许新增
            if (StringUtils.isNotBlank(pkId) && QueryServiceHelper.exists(model.getDataEntityType().getName(), pkId)) {
                result.setSuccess(false);
                result.setMessage(ResManager.loadKDString("内码已存在无法新增：",
                        "Save_7", BOS_ENTITY_BUSINESS) + dataObject.get("id"));
                return result;
            }
            model.beginInit();
            // The new bill starts from a clone of the cached template, and the initializer then
            // fills it.
            model.createNewData(getBlankDataEntity(model), initializer);
            model.endInit();
        }else {
            // A numeric id of 0 counts as missing. This is how prepareKeyFields' null id or a zero
            // default ends up reported as not found.
            if (pkId == null || StringUtils.isBlank(pkId)||(pkId instanceof Number && Long.compare(Long.valueOf(pkId.toString()),0L)==0 )) {//导入数据没有内码id
                // Removing "_errMsg_" keeps the internal marker out of the record while its text
                // becomes the message, for example the list of duplicate ids.
                String errMsg = (String)dataObject.remove("_errMsg_"); //清除内部错误消息
                result.setSuccess(false);
                result.setMessage(StringUtils.isNotBlank(errMsg) ? errMsg: String.format(ResManager.loadKDString("数据更新失败，系统找不到“%s”的数据行",
                        "Save_11", BOS_ENTITY_BUSINESS), getFilterDesc(model, option, dataObject) ));
                return result;
            }
            if (QueryServiceHelper.exists(model.getDataEntityType().getName(), pkId)) {
                // When isFirePropChanged is true, the load is not wrapped in beginInit/endInit.
                if (!isFirePropChanged()) {
                    model.beginInit();
                }
                loadData(model, pkId, initializer, result,
                        Boolean.TRUE.equals(option.get("ForUpdateMultiLangFields")));
                if (!isFirePropChanged()) {
                    model.endInit();
                }
            } else {
                result.setSuccess(false);
                result.setMessage(ResManager.loadKDString("找不到满足覆盖条件的数据内码ID",
                        SAVE_5, BOS_ENTITY_BUSINESS) + ":" + pkId);
            }
        }
        return result;
    }

    /**
     * Describes the key conditions that found no row, using field captions joined by "且". For
     * example, with keys billno and org the text is caption=A且caption={org.number=X}. A key with
     * no value gets "为空". It reads the caller's record through "_dindex_", so an id converted
     * earlier is shown as originally sent.
     */
    private String getFilterDesc(IDataModel model, Map<String, Object> option, Map<String, Object> dataObject) {
        Map<String, String> keyFields = getSelectField((BillEntityType) model.getDataEntityType(), option);
        StringBuilder sb = new StringBuilder();
        Object dindex = dataObject.get("_dindex_");
        Map<String, Object> sourceData = dindex instanceof Integer ? getSourceDatas().get((Integer) dindex) : dataObject;
        for(Map.Entry<String, String> entry : keyFields.entrySet()) {
            if (sb.length() != 0) {
                sb.append("且");
            }
            sb.append(entry.getValue());
            Object sourceValue = sourceData.get(entry.getKey());
            if ("id".equals(entry.getKey()) && StringUtils.isNotBlank(sourceData.get("_source_id_"))) {
                sb.append("=").append(sourceData.get("_source_id_"));
            } else if (StringUtils.isNotBlank(sourceValue)) {
                if (sourceValue instanceof Map) {
                    Map<Object, Object> sourceValueMap = (Map<Object,Object>)sourceValue;
                    // An empty map value leaves the caption in the text without any value.
                    if(CollectionUtils.isEmpty(sourceValueMap)) {
                        continue;
                    }
                    sb.append("=").append('{');
                    for(Map.Entry<Object, Object> entryTmp : sourceValueMap.entrySet()) {
                        sb.append(entry.getKey()).append('.').append(entryTmp.getKey()).append('=').append(entryTmp.getValue()).append(',');
                    }
                    sb.deleteCharAt(sb.length() - 1);
                    sb.append('}');
                }else {
                    sb.append("=").append(sourceValue);
                }
            }else {
                sb.append("为空");
            }
        }
        return sb.toString();
    }

    /**
     * Loads the stored bill and, before the initializer runs, refuses the edit by returning the
     * failed result. Status B is always refused. Status C is refused unless C is the field's
     * default value, or the bill is basedata with create org and control strategy fields and the
     * loaded id equals its master id. These checks are skipped in multi-language-only mode and
     * when the status field is not stored.
     */
    private void loadData(IDataModel model, Object pkId, Supplier<OperationResult> initializer, OperationResult result,
            boolean forUpdateMultiLangFields) {
        ((IBillModel) model).load(pkId, () -> {
            BillEntityType dt = (BillEntityType) model.getDataEntityType();
            String billStatusKey = dt.getBillStatus();
            if (!forUpdateMultiLangFields && StringUtils.isNotBlank(billStatusKey)
                    && !dt.getProperty(billStatusKey).isDbIgnore()) {
                Object status = model.getValue(billStatusKey);
                if (BillStatus.B.name().equals(status)) {
                    result.setSuccess(false);
                    result.setMessage(String.format(
                            ResManager.loadKDString("%s状态下的单据不允许修改", "Save_6", BOS_ENTITY_BUSINESS),
                            getStatusCaption(dt, billStatusKey, BillStatus.B)));
                    return result;
                } else if (BillStatus.C.name().equals(status)) {

                    boolean isDefaultAudit = BillStatus.C.name().equals(((FieldProp) dt.getProperty(billStatusKey)).getDefValue());
                    boolean allowOverrideAudit = isDefaultAudit;// 是否允许覆盖审核状态的数据
                    if (!isDefaultAudit && dt instanceof BasedataEntityType) {
                        String masterIdProp = ((BasedataEntityType) dt).getMasteridPropName();
                        if (StringUtils.isNotBlank(masterIdProp)) {
                            Object masterId = model.getValue(masterIdProp);
                            if (isHashCtrlStrategy(dt) && pkId.equals(masterId)) {// 主版本的状态为C就允许修改
                                allowOverrideAudit = Boolean.TRUE;
                            }
                        }
                    }
                    if (!allowOverrideAudit) {
                        result.setSuccess(false);
                        result.setMessage(String.format(
                                ResManager.loadKDString("%s状态下的单据不允许修改", "Save_6", BOS_ENTITY_BUSINESS),
                                getStatusCaption(dt, billStatusKey, BillStatus.C)));
                        return result;
                    }
                }
            }
            return initializer.get();
        });
    }

    /**
     * Uses the combo caption whose value equals the status name, and falls back to the enum's own
     * value when no item matches.
     */
    private Object getStatusCaption(BillEntityType dt, String billStatusKey, BillStatus status) {
        BillStatusProp statusProp = (BillStatusProp) dt.getProperty(billStatusKey);
        for (ValueMapItem item : statusProp.getComboItems()) {
            if (status.name().equals(item.getValue())) {
                return item.getName();
            }
        }
        return status.getValue();
    }

    private boolean isHashCtrlStrategy(BillEntityType dt) {
        return dt.getProperty("createorg") != null && dt.getProperty("ctrlstrategy") != null;
    }

    /**
     * With "data", a single record is answered. A successful save returns the save result. A
     * failed save returns it as failed data. When nothing was saved, the first conversion result
     * is returned. With "datas", one result per record is returned, in input order.
     */
    @SuppressWarnings("unchecked")
    private ApiResult buildApiResult(IDataModel model, List<SingleBillResult> convResults, Set<String> pkIds, OperationResult saveResult) {
        if (requestData.containsKey("data")) {
            if (saveResult != null && saveResult.isSuccess()) {
                return ApiResult.success(saveResult);
            }

            ApiResult apiResult = new ApiResult();
            apiResult.setSuccess(false);
            if (saveResult != null) {
                apiResult.setData(saveResult);
            } else if (convResults.size() > 0) {
                apiResult.setMessage(convResults.get(0).getMessage());
                apiResult.setData(SingleBillResult.toMap(convResults.get(0)));
            }

            return apiResult;
        }

        ApiResult apiResult = new ApiResult();
        List<Map<String, Object>> billResults = new ArrayList<>();

        // No bill converted, so every record reports its conversion failure.
        if (saveResult == null) {
            for (SingleBillResult item : convResults) {
                billResults.add(SingleBillResult.toMap(item));
            }
            apiResult.setSuccess(false);
            apiResult.setData(billResults);
        } else {
            Set<String> successIds = new HashSet<>();
            Map<String, DynamicObject> fromDB = new HashMap<>();
            BillEntityType mainType = (BillEntityType) model.getDataEntityType();
            // 查找单据编码字段
            IDataEntityProperty numberProp = StringUtils.isBlank(mainType.getBillNo()) ? null : mainType.findProperty(mainType.getBillNo());
            // 查找业务组织字段
            MainOrgProp orgProp = mainType.getMainOrgProperty();
            if (saveResult.getSuccessPkIds() != null) {
                for (Object pk : saveResult.getSuccessPkIds()) {
                    if (pk != null) {
                        successIds.add(pk.toString());
                    }
                }
                // Only saved bills are reloaded, with just the number and main org, so the records
                // can report them.
                fromDB = loadSuccessObjs(saveResult.getSuccessPkIds(), mainType, numberProp, orgProp);
            }

            List<IOperateInfo> opFailInfos = new ArrayList<>();
            Map<String, List<IOperateInfo>> billErrors = new HashMap<>();

            splitErrorInfoByBill(pkIds, saveResult, opFailInfos, billErrors);

            // A record counts as saved when its id is among the saved ids. A failed record gets
            // its own errors when any were attributed to it, otherwise the common error list.
            for (SingleBillResult item : convResults) {
                if (isIdExist(item.getId(), successIds)) {
                    item.setSuccess(true);
                    DynamicObject obj = fromDB.get(item.getId().toString());// 查不到则不反馈编号
                    if (obj != null) {
                        if (numberProp != null) {
                            item.setNumber((String) numberProp.getValue(obj));
                        }
                        if (orgProp != null) {
                            DynamicObject org = (DynamicObject) orgProp.getValue(obj);
                            if (org != null) {
                                item.setOrgNumber(org.getString("number"));
                            }
                        }
                    }
                } else {
                    item.setSuccess(false);
                    if (isIdExist(item.getId(), billErrors.keySet())) {
                        item.setData(billErrors.get(item.getId().toString()));
                    } else {
                        item.setData(opFailInfos);
                    }
                }

                billResults.add(SingleBillResult.toMap(item));
            }
            // 全部保存成功才视为成功
            if (successIds.size() == billResults.size()) {
                apiResult.setSuccess(true);
            } else {
                apiResult.setSuccess(false);
            }

            apiResult.setData(billResults);
        }

        return apiResult;
    }


    /**
     * Compares by string form, so a Long 5 matches "5". A blank id never matches.
     */
    private boolean isIdExist(Object id, Set<String> successIds) {
        if(StringUtils.isBlank(id)) {
            return Boolean.FALSE;
        }
        return successIds.contains(id.toString());
    }

    private void splitErrorInfoByBill(Set<String> pkIds, OperationResult saveResult, List<IOperateInfo> opFailInfos,
            Map<String, List<IOperateInfo>> billErrors) {
        // An empty success list with a message turns that message into a common error.
        if (saveResult.getSuccessPkIds() != null && saveResult.getSuccessPkIds().isEmpty()
                && StringUtils.isNotBlank(saveResult.getMessage())) {
            OperateErrorInfo errInfo = new OperateErrorInfo("", ErrorLevel.Error, null);
            errInfo.setMessage(saveResult.getMessage());
            opFailInfos.add(errInfo);
        }
        // Each error whose primary key belongs to a converted bill is grouped under that bill. All
        // other errors become common errors.
        for (IOperateInfo info : saveResult.getAllErrorOrValidateInfo()) {
            Object pkValue = info.getPkValue();
            // 无法关联到单据的错误信息归入公共错误
            if (!isIdExist(pkValue, pkIds)) {
                opFailInfos.add(info);
                continue;
            }
            if (!isIdExist(pkValue, billErrors.keySet())) {
                billErrors.put(pkValue.toString(), new ArrayList<>());
            }
            billErrors.get(pkValue.toString()).add(info);
        }
        // 保存失败但没有错误信息时，补充提示
        if (!saveResult.isSuccess() && opFailInfos.isEmpty()) {
            OperateErrorInfo errInfo = new OperateErrorInfo("", ErrorLevel.Error, null);
            errInfo.setMessage(ResManager.loadKDString("未知原因导致的保存失败！", "Save_3", BOS_ENTITY_BUSINESS));
            opFailInfos.add(errInfo);
        }
    }


    /**
     * Loads only the primary key, number and org columns through a sub entity type, and keys the
     * bills by the string form of their primary key to match isIdExist.
     */
    private Map<String, DynamicObject> loadSuccessObjs(List<Object> successIds, BillEntityType mainType, IDataEntityProperty numberProp,
            IDataEntityProperty orgProp) {
        List<String> selectedFields = new ArrayList<>();
        selectedFields.add(mainType.getPrimaryKey().getName());
        if (numberProp != null) {
            selectedFields.add(numberProp.getName());
        }
        if (orgProp != null) {
            selectedFields.add(orgProp.getName());
        }
        MainEntityType subType = (MainEntityType) mainType.getSubEntityType(selectedFields);
        DynamicObject[] objs = BusinessDataServiceHelper.load(successIds.toArray(), subType);
        Map<String, DynamicObject> map = new HashMap<>();
        if (objs != null) {
            for (DynamicObject obj : objs) {
                Object pkValue = subType.getPrimaryKey().getValueFast(obj);
                map.put(pkValue.toString(), obj);
            }
        }
        return map;
    }

    public void clear() {
        updateLocaleCache(null);
    }

    /**
     * Match key and tie-break values of one stored row. The field order fixes the indexes 0 to 3
     * of the row arrays used in basedataFillPkIdsByDataSet.
     */
    private static class KeyParams {
        private String key;
        private Object id;
        private Object masterId;
        private String createOrgNumber;
        private String createOrgName;
    }
}
