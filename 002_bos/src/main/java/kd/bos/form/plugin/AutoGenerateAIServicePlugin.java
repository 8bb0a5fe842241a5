/*
 * Generates API service records for chosen business objects. Clicking the generate button walks
 * the bizobjs rows. For each business object it builds one open_apiservice record per
 * EMBED_OPERATION entry (load, query, delete, save, batchsave) and saves them together. Numbers,
 * names and descriptions come from the object's id and name, the app id comes from its bizappid,
 * and the remaining fields get fixed defaults.
 */
package kd.bos.form.plugin;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.form.control.Button;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/** AI服务生成插件
 * 服务名称使用"业务对象标识_标准服务类型"，
 * 例如"bd_customer_query", "bd_customer_save"，"bd_customer_batchsave"。
 * 业务描述默认使用"业务对象名称【标准服务类型标题】的API服务" ，
 * 例如"客户【查询】的API服务", "客户【保存】的API服务", "客户【批量保存】的API服务"。
 */
public class AutoGenerateAIServicePlugin extends AbstractFormPlugin {

    private static final String KEY_BIZ_OBJ = "bizObj";
    private static final String KEY_BIZ_OBJS = "bizobjs";
    private static final String KEY_BTN_GENERATE = "generate";
    private static final String FORMID_AISERVICE = "open_apiservice";

    /**
     * Maps each operation key to its localized title; it is filled once in the static block and
     * read for every generated record. As a HashMap, its iteration order, and so the order of
     * records within a batch, is not fixed.
     */
    private static Map<String, String> EMBED_OPERATION = new HashMap<>();
    private static final String BOS_FORM_BUSINESS = "bos-form-business";
    static {
        EMBED_OPERATION.put("load", ResManager.loadKDString("加载","AutoGenerateAIServicePlugin_0",BOS_FORM_BUSINESS,new Object[0]));
        EMBED_OPERATION.put("query", ResManager.loadKDString("查询","AutoGenerateAIServicePlugin_1",BOS_FORM_BUSINESS,new Object[0]));
        EMBED_OPERATION.put("delete", ResManager.loadKDString("删除","AutoGenerateAIServicePlugin_2",BOS_FORM_BUSINESS,new Object[0]));
        EMBED_OPERATION.put("save", ResManager.loadKDString("保存","AutoGenerateAIServicePlugin_3",BOS_FORM_BUSINESS,new Object[0]));
        EMBED_OPERATION.put("batchsave", ResManager.loadKDString("批量保存","AutoGenerateAIServicePlugin_4",BOS_FORM_BUSINESS,new Object[0]));
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners(KEY_BTN_GENERATE);
    }

    private void generateAIService(String formId, String formName, String appId) {
        // The cast requires the open_apiservice type to be a base-data entity type.
        BasedataEntityType dt = (BasedataEntityType) EntityMetadataCache.getDataEntityType(FORMID_AISERVICE);
        List<DynamicObject> data = new ArrayList<>(10);
        for (Map.Entry<String, String> opInfo : EMBED_OPERATION.entrySet()) {
            DynamicObject dymObj = (DynamicObject) dt.createInstance();
            // For example, formId bd_customer with key query gives number bd_customer_query, and
            // an object named 客户 gets name 客户_查询.
            dymObj.set("number", formId + "_" + opInfo.getKey());
            dymObj.set("name", formName + "_" + opInfo.getValue());
            //业务描述默认使用"业务对象名称【标准服务类型标题】的API服务" 例如"客户【查询】的API服务", "客户【保存】的API服务", "客户【批量保存】的API服务"
            dymObj.set("discription", formName + "【" + opInfo.getValue() + ResManager.loadKDString("】的API服务","AutoGenerateAIServicePlugin_5",BOS_FORM_BUSINESS,new Object[0]));
            dymObj.set("bizobject", formId);
            dymObj.set("appid", appId);
            dymObj.set("operation", opInfo.getKey());
            // The service type, HTTP method, content type, enable flag and status are the same
            // fixed values for every generated record.
            dymObj.set("apiservicetype", "0");
            dymObj.set("httpmethod", "GET");//默认是GET方式
            dymObj.set("contenttype", "application/json");
            dymObj.set("enable", "1");//默认是发布
            dymObj.set("status", "B");
            data.add(dymObj);
        }
        // All records for one object are saved in a single call, so each selected object triggers
        // its own save and its own success notice.
        SaveServiceHelper.save(data.toArray(new DynamicObject[data.size()]));//保存
        this.getView().showSuccessNotification(ResManager.loadKDString("生成成功","AutoGenerateAIServicePlugin_6",BOS_FORM_BUSINESS,new Object[0]));
    }

    @Override
    public void click(EventObject evt) {
        Button button = (Button) evt.getSource();
        if (KEY_BTN_GENERATE.equals(button.getKey())) {
            DynamicObjectCollection bizObjs = (DynamicObjectCollection) this.getModel().getValue(KEY_BIZ_OBJS);
            // Each row's property at index 1 is taken as the business object, and that object must
            // have a bizappid reference for the app id.
            for (DynamicObject dynamicObject:bizObjs) {//为每个选中的业务对象生成服务
                DynamicObject bizObj = (DynamicObject)dynamicObject.get(1);//取到业务对象
                String formId = bizObj.getPkValue().toString();
                DynamicObject bizApp = (DynamicObject)bizObj.get("bizappid");
                String appId = bizApp.getPkValue().toString();
                String formName = bizObj.getString("name");
                this.generateAIService(formId, formName, appId);
            }
        }
    }
}
