/*
 * Drives a form that documents the API operations of business objects. While the form binds, it
 * builds a tree of clouds, their apps and each app's bill and base form objects. Clicking an
 * object node selects it in the bizobject field and refills the operation combo, and changing the
 * operation writes that operation's generated help text into the helptext field. A float-menu item
 * collects the same generated text for the selected object, or for every deployed object, and
 * writes it to a text file. That file is uploaded to the attachment service and opened by URL, so
 * the tree, the bizobject value and the operation field are the state passed between these
 * handlers.
 */
package kd.bos.form.plugin.open;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Types;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.SqlParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.OperationTypeCache;
import kd.bos.entity.tree.TreeNode;
import kd.bos.fileservice.FileItem;
import kd.bos.fileservice.FileService;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.form.control.FloatMenu;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.form.plugin.open.doc.OperationDoc;
import kd.bos.form.plugin.open.doc.OperationDocFactory;
import kd.bos.lang.Lang;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.devportal.BizAppServiceHelp;
import kd.bos.url.UrlService;
import kd.bos.util.FileNameUtils;

public class APIServiceHelperDocPlugin extends AbstractFormPlugin
    implements TreeNodeClickListener, ItemClickListener {

    private final static Log logger = LogFactory.getLog(APIServiceHelperDocPlugin.class);

    private final static String KEY_NAME = "name";
    private final static String KEY_SERVICETYPE = "apiservicetype";
    private final static String KEY_OPERATION = "operation";
    private final static String KEY_HELPTEXT = "helptext";
    private final static String TREE_KEY = "treedata";
    /**
     * Tree node ids are these prefixes plus a record id; treeNodeClick recognises object nodes by
     * the biz_ prefix, so changing these values changes what counts as a clickable object.
     */
    private final static String NODE_CLOUD = "cloud_";
    private final static String NODE_APP = "app_";
    private final static String NODE_BIZ = "biz_";
    private final static String TYPE_CLOUD = "cloud";
    private final static String BOS_FORM_BUSINESS = "bos-form-business";
    private final static String BIZOBJECT = "bizobject";

    //内嵌操作定义
    private static List<ComboItem> EMBED_OPEATION = new ArrayList<ComboItem>();

    static {
        // These six operations head every object's combo list, and getEntityOpComboItem drops any
        // entity operation whose key equals one of their values so none appears twice.
        EMBED_OPEATION.add(new ComboItem(
            new LocaleString(ResManager.loadKDString("加载", "APIServiceHelperDocPlugin_0",
                BOS_FORM_BUSINESS, new Object[0])), "load"));
        EMBED_OPEATION.add(new ComboItem(
            new LocaleString(ResManager.loadKDString("查询", "APIServiceHelperDocPlugin_1",
                BOS_FORM_BUSINESS, new Object[0])), "query"));
        EMBED_OPEATION.add(new ComboItem(
            new LocaleString(ResManager.loadKDString("删除", "APIServiceHelperDocPlugin_2",
                BOS_FORM_BUSINESS, new Object[0])), "delete"));
        EMBED_OPEATION.add(new ComboItem(
            new LocaleString(ResManager.loadKDString("保存", "APIServiceHelperDocPlugin_3",
                BOS_FORM_BUSINESS, new Object[0])), "save"));
        EMBED_OPEATION.add(new ComboItem(
            new LocaleString(ResManager.loadKDString("批量保存", "APIServiceHelperDocPlugin_4",
                BOS_FORM_BUSINESS, new Object[0])), "batchsave"));
        EMBED_OPEATION.add(new ComboItem(
            new LocaleString(ResManager.loadKDString("追加分录", "APIServiceHelperDocPlugin_5",
                BOS_FORM_BUSINESS, new Object[0])), "appendentryrows"));
    }

    /**
     * Hooks this plugin to clicks on the tree and to items of the float menu keyed floatmenuap,
     * which itemClick checks again before acting.
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        TreeView treeView = (TreeView)this.getView().getControl(TREE_KEY);
        treeView.addTreeNodeClickListener(this);
        this.addItemClickListeners("floatmenuap");
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        TreeView treeView = (TreeView)this.getView().getControl(TREE_KEY);
        TreeNode root = new TreeNode();
        root.setText(
            ResManager.loadKDString("全部", "APIServiceHelperDocPlugin_6", BOS_FORM_BUSINESS,
                new Object[0]));
        // The root gets an empty parent id and no explicit id, while cloud nodes below it use "0"
        // as their parent id.
        root.setParentid("");
        root.setIsOpened(true);
        treeView.addNode(root);
        // The root must already be in the view before its children are built; initAllData2Tree
        // only attaches nodes to this root object.
        initAllData2Tree(root);
    }

    @SuppressWarnings("unchecked")
    private void initAllData2Tree(TreeNode root) {
        JSONArray array = BizAppServiceHelp.getAllAppInfo();
        // Names come as JSON objects keyed by locale, so this locale string selects the caption,
        // for example name.getString("zh_CN").
        String localeId = RequestContext.get().getLang().toString();
        Iterator<Object> it = (Iterator)array.iterator();
        while (it.hasNext()) {
            JSONArray group = (JSONArray)it.next();
            TreeNode cn = null;
            int i = 0;
            Iterator<Object> it2 = (Iterator)group.iterator();
            while (it2.hasNext()) {
                JSONObject obj = (JSONObject)it2.next();
                // the first entry of a group is the cloud, the rest are its apps
                if (i == 0) {
                    cn = new TreeNode();
                    String nodeID = NODE_CLOUD + obj.getString("id");
                    JSONObject name = (JSONObject)obj.get("name");
                    cn.setText(name.getString(localeId));
                    cn.setParentid("0");
                    cn.setId(nodeID);
                    cn.setData(TYPE_CLOUD);
                } else {
                    TreeNode node = new TreeNode();
                    String appId = obj.getString("id");
                    String nodeID = NODE_APP + appId;
                    JSONObject name = (JSONObject)obj.get("name");
                    node.setText(name.getString(localeId));
                    // The app's parent id is taken from its own cloudid field, not from the cloud
                    // node above it; the app is attached to that cloud node only if one was
                    // created.
                    node.setParentid(NODE_CLOUD + obj.getString("cloudid"));
                    node.setId(nodeID);
                    node.setData("app");
                    if (cn != null) {
                        cn.addChild(node);
                    }

                    // Only objects whose model type is BillFormModel or BaseFormModel in this app
                    // are listed.
                    Set<String> modeltype = new HashSet<>();
                    modeltype.add("BillFormModel");
                    modeltype.add("BaseFormModel");
                    DynamicObjectCollection entityobjects = QueryServiceHelper.query(
                        "bos_entityobject", "id,number,name",
                        new QFilter[] {new QFilter("bizappid", "=", appId),
                            new QFilter("modeltype", "in", modeltype)});
                    for (DynamicObject objBiz : entityobjects) {
                        TreeNode nodeBiz = new TreeNode();
                        String currentnodeId = NODE_BIZ + objBiz.getString("id");
                        String currentname = objBiz.getString("name");
                        nodeBiz.setText(currentname);
                        nodeBiz.setParentid(nodeID);
                        nodeBiz.setId(currentnodeId);
                        nodeBiz.setData("biz");
                        node.addChild(nodeBiz);
                    }
                }
                i++;
            }
            // The cloud node is attached only after all its apps and objects have been added to
            // it.
            root.addChild(cn);
        }
    }

    @Override
    public void treeNodeClick(TreeNodeEvent evt) {
        // Only nodes whose id contains biz_ react; clicks on the root, a cloud or an app leave the
        // form unchanged.
        String nodeId = evt.getNodeId().toString();
        if (nodeId.contains(NODE_BIZ)) {
            // Takes the text after the first underscore, so a node id "biz_123" gives "123", which
            // is passed on as the object number.
            String entityNumber = StringUtils.substringAfter(nodeId, "_");
            getModel().setItemValueByNumber(BIZOBJECT, entityNumber, 0);
            ComboEdit opCombo = (ComboEdit)getControl(KEY_OPERATION);
            opCombo.setComboItems(getEntityOpComboItem(entityNumber));
            // Preselects save, which is one of the embedded operations and so is always in the
            // list just set.
            getModel().setValue(KEY_OPERATION, "save");
        }
    }

    @SuppressWarnings("unchecked")
    private List<ComboItem> getEntityOpComboItem(String formId) {
        List<Map<String, Object>> dataEntityOperate =
            EntityMetadataCache.getDataEntityOperate(formId);
        Predicate<Map<String, Object>> predicate = operationMeta -> {
            String operationKey = (String)operationMeta.get("key");
            String operationType = (String)operationMeta.get("type");
            boolean isEntityOperation = OperationTypeCache.isEntityOperation(operationType);
            return isEntityOperation && !EMBED_OPEATION.stream()
                .anyMatch(opItem -> Objects.equals(operationKey, opItem.getValue()));
        };

        Function<Map<String, Object>, ComboItem> mapper = operationMeta -> {
            ComboItem comboItem = new ComboItem();
            comboItem.setCaption(LocaleString.fromMap((Map)operationMeta.get("name")));
            comboItem.setValue((String)operationMeta.get("key"));
            return comboItem;
        };
        List<ComboItem> tempList = new ArrayList<ComboItem>();
        List<ComboItem> opList = dataEntityOperate.stream().filter(predicate).map(mapper)
            .collect(Collectors.toList());
        // The embedded operations are placed first in their fixed order, followed by the entity
        // operations in metadata order.
        tempList.addAll(EMBED_OPEATION);
        tempList.addAll(opList);
        return tempList;
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        // Only the operation field is handled; the property name is compared without case.
        if (e.getProperty().getName().equalsIgnoreCase(KEY_OPERATION)) {
            // Uses the first change in the set as the chosen operation key, for example "save".
            String operate = e.getChangeSet()[0].getNewValue().toString();
            OperationDoc od = OperationDocFactory.createOperationDoc(operate);
            DynamicObject biz = (DynamicObject)getModel().getValue(BIZOBJECT);
            // The help text is generated for the number of the object currently held in bizobject.
            od.setEntityNumber(biz.getString("number"));
            String result = od.getResultStr();
            getModel().setValue(KEY_HELPTEXT, result);

        }
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        // Ignores items from any other float menu.
        if (((FloatMenu)evt.getSource()).getKey().equals("floatmenuap")) {
            DynamicObject biz = (DynamicObject)getModel().getValue(BIZOBJECT);
            if (!evt.getItemKey().equals("all") && biz == null) {// 未选择业务对象，且不是生成全部文档
                this.getView().showMessage(ResManager.loadKDString("请选择业务对象",
                    "APIServiceHelperDocPlugin_7", BOS_FORM_BUSINESS, new Object[0]));
                return;
            }
            // For "all", the number and name are empty strings because getExportApiDoc reads the
            // objects from the metadata database instead.
            String entityNumber = evt.getItemKey().equals("all") ? "" : biz.getString("number");
            String entityName = evt.getItemKey().equals("all") ? "" : biz.getString("name");
            StringBuilder sb = getExportApiDoc(entityNumber, entityName, evt.getItemKey());
            try {
                // Any IOException from writing or uploading the file is logged and shown as a
                // message instead of opening a URL.
                String url = createDocText(sb.toString());
                this.getView().openUrl(url);
            } catch (IOException e) {
                logger.error(e.getMessage(), e);
                this.getView().showMessage(e.getMessage());
            }
        }
    }

    private StringBuilder getExportApiDoc(String entityNumber, String entityName,
        String scopeType) {
        // The export uses its own order (load, query, save, batchsave, delete, appendentryrows),
        // which differs from the order of the combo list.
        List<String> operates = new ArrayList<>();
        operates.add("load");
        operates.add("query");
        operates.add("save");
        operates.add("batchsave");
        operates.add("delete");
        operates.add("appendentryrows");

        StringBuilder sb = new StringBuilder();
        Map<String, String> entityNumbers = new HashMap<>();

        // Only "currentbiz" and "all" put entries into the map.
        switch (scopeType) {
        case "currentbiz":
            entityNumbers.put(entityNumber, entityName);
            break;
        case "currentapp":
            break;
        case "currentcloud":
            break;
        case "all":
            // Selects each main entity id and its name in the request locale for bill and base
            // form models that have a design record and whose app's deploy status is '2'; the left
            // join yields a null name when no localized row exists.
            String sql =
                "select t0.fid, t1.fname   from t_meta_mainentityinfo t0   left join t_meta_mainentityinfo_l t1 on (t0.fid = t1.fid and t1.flocaleid = ?)  left join t_meta_bizapp t2 on t0.fbizappid = t2.fid  where (t0.fmodeltype = 'BillFormModel' or t0.fmodeltype = 'BaseFormModel') and exists(select 1 from t_meta_entitydesign where fnumber = t0.fid)   and t2.fdeploystatus = '2' ";
            SqlParameter[] sqlParams = {
                new SqlParameter(":FLocaleId", Types.VARCHAR, Lang.get().toString())};
            // Fills the map from column 1 as the number and column 2 as the name; the returned
            // value is not used.
            ResultSetHandler<Boolean> action = (rs -> {
                while (rs.next()) {
                    String number = rs.getString(1);
                    String name = rs.getString(2);
                    entityNumbers.put(number, name);
                }
                return true;
            });
            DB.query(DBRoute.meta, sql, sqlParams, action);
            break;
        }
        for (Entry<String, String> entry : entityNumbers.entrySet()) {
            String bizKey = entry.getKey();
            // A null name falls back to the number, so the heading reads 业务对象【number】API 接口： when
            // no localized name exists.
            sb.append(ResManager.loadKDString("业务对象【", "APIServiceHelperDocPlugin_8",
                BOS_FORM_BUSINESS, new Object[0])
                    .concat(entry.getValue() == null ? bizKey : entry.getValue())
                    .concat(ResManager.loadKDString("】API 接口：",
                        "APIServiceHelperDocPlugin_9", BOS_FORM_BUSINESS, new Object[0])));
            sb.append("\r\n");
            // Each operation is separated by a blank line, giving two line breaks after every
            // operation's text.
            for (String operate : operates) {
                OperationDoc od = OperationDocFactory.createOperationDoc(operate);
                od.setEntityNumber(bizKey);
                sb.append(od.getResultStr());
                sb.append("\r\n");
                sb.append("\r\n");
            }
        }
        return sb;
    }

    /**
     * Writes the text to a local temporary file as UTF-8, uploads that file to the attachment file
     * service and returns the full download URL. The upload path comes from the tenant, account,
     * this form's app id and a name that ends in a random UUID, so repeated exports do not reuse
     * the same path.
     */
    private String createDocText(String data) throws IOException {
        File temp = File.createTempFile(UUID.randomUUID().toString(), ".txt");
        try (OutputStream fos = new FileOutputStream(temp);) {
            fos.write(data.getBytes(StandardCharsets.UTF_8));
            fos.flush();
        } catch (IOException e) {
            logger.error(e.getMessage(), e);
            // A write failure is logged and rethrown, so nothing is uploaded and itemClick shows
            // the error.
            throw e;
        }

        FileService service = FileServiceFactory.getAttachmentFileService();
        RequestContext ctx = RequestContext.getOrCreate();
        String fileName = "APIhelpDoc.txt";
        String appId = this.getModel().getDataEntityType().getAppId();
        String name = this.getModel().getDataEntityType().getName();
        String path = FileNameUtils.getExportFileName(ctx.getTenantId(), ctx.getAccountId(), appId,
            name + UUID.randomUUID().toString(), fileName);
        String url;
        try (FileInputStream in = new FileInputStream(temp)) {
            // The upload returns a stored path, which is turned into a full URL below.
            url = service.upload(new FileItem(fileName, path, in));
        } finally {
            // The temp file is removed once the upload has finished.
            temp.delete();
        }
        // The caller opens this URL in the view, which lets the user download the generated
        // APIhelpDoc.txt.
        return UrlService.getAttachmentFullUrl(url);
    }

}
