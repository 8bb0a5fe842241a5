/*
 * Implements the trace-upstream operation for a list or a bill form: it collects the selected bill
 * ids, loads their upstream link nodes through BFTrackerServiceHelper, optionally prunes source
 * bills the user may not view, and opens the botp_lookuptracker form in a new main tab with the
 * nodes serialized to Base64. invokeOperation drives the flow after beforeInvokeOperation has
 * rejected unsaved bills, and getSelectedBillIds must run before buildTrackFormPageId because it
 * fills the selectedBillIds set the page id is hashed from. Right checks share the lazily created
 * OperateRightChecker and the trackResult field, which collects success ids and no-right errors
 * shown alongside or instead of the tracker form.
 */
package kd.bos.form.operate.botp;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.bill.IBillView;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.botp.runtime.BFRowId;
import kd.bos.entity.botp.runtime.BFRowLinkUpNode;
import kd.bos.entity.datamodel.IBillModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.operate.DefaultDynamicFormOperate;
import kd.bos.form.operate.OpFieldValueReader;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.ORM;
import kd.bos.orm.dataentity.ShardingHinter;
import kd.bos.servicehelper.botp.BFTrackerServiceHelper;
import kd.bos.xdb.hint.ShardingHintContext;

/**
 * 向上追溯(列表、单据上的操作)
 */
public class TrackUp extends DefaultDynamicFormOperate implements Serializable {

    private static final long serialVersionUID = 6702364513097312980L;

    /**
     * Entry key of the selection; stays empty unless checkTrackByEntry copies a non-blank key from
     * the first selected list row, and becomes null when the list merges rows.
     */
    private String entryKey = "";
    private String subEntryKey = "";// 二级分录key
    private boolean trackAll;// 是否追溯所有节点(非同级节点)
    private boolean checkSrcRight;// 是否校验来源单据查看权，默认false
    /**
     * Cache of entity number to app id, read lazily from the track_checkrightappids option
     * variable; null means not loaded yet.
     */
    private Map<String, String> checkRightAppIds = null;
    /**
     * Created on the first getRightChecker call and then reused, so the batch checks, the per-bill
     * checks and the message building all go through one instance.
     */
    private OperateRightChecker rightChecker;
    /**
     * 上查结果结果信息(可以显示在打开上查表单后)
     */
    private OperationResult trackResult = null;
    /**
     * Filled by the getSelected methods; each call adds to these sets and nothing here clears
     * them, and buildTrackFormPageId reads them in the order bill, entry, sub-entry.
     */
    private Set<Long> selectedBillIds = new HashSet<>(1);
    private Set<Long> selectedEntryIds = new HashSet<>(1);
    private Set<Long> selectedSubEntryIds = new HashSet<>(1);
    /**
     * Resource project name passed to every ResManager.loadKDString call in this class.
     */
    private static final String BOS_FORM_BUSINESS = "bos-form-business";

    protected String getEntryKey() {
        return entryKey;
    }

    protected void setEntryKey(String entryKey) {
        this.entryKey = entryKey;
    }

    protected String getSubEntryKey() {
        return subEntryKey;
    }

    protected void setSubEntryKey(String subEntryKey) {
        this.subEntryKey = subEntryKey;
    }

    protected boolean isTrackAll() {
        return trackAll;
    }

    protected void setTrackAll(boolean trackAll) {
        this.trackAll = trackAll;
    }

    protected OperationResult getTrackResult() {
        return trackResult;
    }

    public OperateRightChecker getRightChecker() {
        if (rightChecker == null)
            rightChecker = new OperateRightChecker();
        return rightChecker;
    }

    @Override
    public void initialize(Map<String, Object> initParams) {
        super.initialize(initParams);
        @SuppressWarnings("unchecked")
        Map<String, Object> parameters = (Map<String, Object>) initParams.get("parameter");
        if (parameters != null) {
            // Values must be non-null Booleans, since they are cast and then unboxed into
            // primitive fields.
            if (parameters.containsKey("istrackall"))
                setTrackAll((Boolean) parameters.get("istrackall"));
            if (parameters.containsKey("track_checksrcright"))
                checkSrcRight = (Boolean) parameters.get("track_checksrcright");
        }
    }

    /**
     * 获取需要校验目标单查看权限的单据及校验权限的appId
     *
     * @return key为单据number，value为appId
     */
    @SuppressWarnings("unchecked")
    public Map<String, String> getCheckRightAppIds() {
        // Once loaded the cached map is returned as is, so later option changes are only picked up
        // through setCheckRightAppIds.
        if (checkRightAppIds != null) {
            return checkRightAppIds;
        }

        String opValue = getOption().getVariableValue("track_checkrightappids", "");
        // A blank variable yields an empty map, so lookups give null app ids instead of failing.
        if (StringUtils.isBlank(opValue)) {
            checkRightAppIds = new HashMap<>(0);
        } else {
            checkRightAppIds = (Map<String, String>) SerializationUtils.fromJsonString(opValue, Map.class);
        }
        return checkRightAppIds;
    }

    /**
     * 设置动态单据上查所有节点时校验权限相关信息
     *
     * @param appIds 存放需要校验权限的单据及其对应的校验权限的appId， key为单据number，value为appId
     */
    public void setCheckRightAppIds(Map<String, String> appIds) {
        // Calling the getter first guarantees checkRightAppIds is non-null before putAll below;
        // clearing makes the new ids replace the old ones rather than merge with them.
        getCheckRightAppIds().clear();
        if (appIds == null || appIds.isEmpty()) {
            // With no ids the variable is removed, so invokeOperation forwards the empty default
            // to the tracker form.
            getOption().removeVariable("track_checkrightappids");
        } else {
            checkRightAppIds.putAll(appIds);
            // Stored as JSON so the same map reaches the tracker form through the
            // track_checkrightappids custom parameter.
            String opValue = SerializationUtils.toJsonString(appIds);
            getOption().setVariableValue("track_checkrightappids", opValue);
        }
    }

    @Override
    protected boolean beforeInvokeOperation(OperationResult result) {
        if (!super.beforeInvokeOperation(result))
            return false;

        // Only a bill view is checked here; list views are covered by the empty-selection check in
        // invokeOperation.
        if (getView() instanceof IBillView) {
            IBillModel billModel = (IBillModel) getView().getModel();
            String pkValue = billModel.getPKValue() == null ? "" : billModel.getPKValue().toString();
            // A null, blank or "0" primary key is treated as an unsaved bill, so the user is told
            // to save and the operation stops.
            if (StringUtils.isBlank(pkValue) || pkValue.equals("0")) {
                getView().showTipNotification(ResManager.loadKDString("请先保存单据。", "TrackUp_0", BOS_FORM_BUSINESS,
                        new Object[0]));
                return false;
            }
        }

        return true;
    }

    /**
     * 执行联查操作(跳转到联查表单)
     */
    @Override
    protected OperationResult invokeOperation() {
        HashSet<Long> billIds = getSelectedBillIds();
        // Only Long primary keys are collected, so a selection with none of those also ends here.
        if (billIds.size() == 0) {
            getView().showErrorNotification(ResManager.loadKDString("请选择需要联查的数据。", "TrackUp_1", BOS_FORM_BUSINESS, new Object[0]));
            return null;
        }

        IDataEntityType dt = ORM.create().getDataEntityType(getEntityId());
        // The sharding hint, when the entity type yields one, is active for the metadata and
        // link-node loads in the try block and is closed in finally even if they throw.
        ShardingHintContext ctx = ShardingHinter.tryHint(dt, billIds.toArray());
        if (ctx != null) {
            ctx.set();
        }

        FormShowParameter showParameter;
        String linkNodesJson;
        try {
            // Runs before the caption and nodes are built so entryKey and subEntryKey reflect the
            // current list selection.
            checkTrackByEntry();
            showParameter = new FormShowParameter();
            showParameter.setFormId("botp_lookuptracker");
            showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            // The page id comes from the ids getSelectedBillIds stored above, so tracing the same
            // selection again from the same page gives the same id.
            showParameter.setPageId(this.buildTrackFormPageId());
            showParameter.setCaption(this.buildTrackFormCaption());
            // trackResult must exist before loadAndSeriLinkNodes, which adds success ids and,
            // through filterSourceBill, no-right errors to it.
            this.trackResult = new OperationResult();
            this.trackResult.setSuccess(true);
            this.trackResult.setBillCount(billIds.size());
            linkNodesJson = loadAndSeriLinkNodes();
        } finally {
            if (ctx != null) {
                ctx.close();
            }
        }

        // A blank result means no link nodes were loaded or the right filter removed them all; the
        // plain tip is shown only when no right errors were collected, otherwise the errors are
        // shown as a failed result.
        if (StringUtils.isBlank(linkNodesJson)) {// 没有联查数据，给出提示
            String msg = ResManager.loadKDString("没有关联数据。", "TrackUp_2", BOS_FORM_BUSINESS, new Object[0]);
            if (this.getTrackResult().getAllErrorOrValidateInfo().isEmpty()) {// 如果没有没有权限的数据才打提示
                this.getView().showTipNotification(msg);
            } else {
                if (StringUtils.isBlank(trackResult.getMessage())) {
                    trackResult.setMessage(msg);
                }
                trackResult.setSuccess(false);
                getView().showOperationResult(this.trackResult);
            }
            return null;
        }

        // Some sources were hidden for lack of rights but others remain, so the errors are shown
        // and the form still opens.
        if (!trackResult.getAllErrorOrValidateInfo().isEmpty()) {
            getView().showOperationResult(this.trackResult);
        }

        // The tracker form gets the Base64 nodes, the lookup type and the right app ids; the edit
        // status and custom plugin keys are forwarded only when the option defines them.
        showParameter.getCustomParams().put("linknodes", linkNodesJson);
        showParameter.getCustomParams().put("lookuptype", this.getLookUpType());
        showParameter.getCustomParams().put("track_checkrightappids",
                getOption().getVariableValue("track_checkrightappids", ""));
        if (getOption().containsVariable("botp_track_edit_status")) {
            showParameter.getCustomParams().put("botp_track_edit_status",
                    getOption().getVariableValue("botp_track_edit_status", String.valueOf(false)));
        }
        if (getOption().containsVariable("botp_track_cust_plugin")) {
            showParameter.getCustomParams().put("botp_track_cust_plugin",
                    getOption().getVariableValue("botp_track_cust_plugin", ""));
        }
        this.getView().showForm(showParameter);

        return null;
    }

    /**
     * 操作调用后事件
     */
    @Override
    protected void afterInvokeOperation(OperationResult opResult) {
    }

    /**
     * 获取单据联查类型为列表联查
     */
    protected String getLookUpType() {
        // Sent as the lookuptype custom parameter of the tracker form.
        return "lookup";
    }

    /**
     * 从源数据中加载联查的信息，并将联查节点序列化为Base64字符串
     */
    @SuppressWarnings("unchecked")
    protected String loadAndSeriLinkNodes() {
        List<BFRowLinkUpNode> nodes = null;
        // Recomputes the ids from the view, which also adds them to selectedBillIds again.
        HashSet<Long> billIds = getSelectedBillIds();
        if (!billIds.isEmpty()) {
            // The last argument is the inverse of trackAll; the returned map's values become the
            // root nodes, and a null map counts as no data.
            Map<Long, BFRowLinkUpNode> map = BFTrackerServiceHelper.loadBillLinkUpNodes(getEntityId(),
                    billIds.toArray(new Long[billIds.size()]), !isTrackAll());
            if (map != null) {
                nodes = new ArrayList<BFRowLinkUpNode>(map.values());
            }
        }

        if (nodes == null || nodes.size() == 0) {
            return null;
        }

        // Right filtering may drop every root, which is reported the same way as having no links.
        nodes = filterSourceBill(nodes);
        if (nodes.isEmpty()) {
            return null;
        }

        // Only roots that keep at least one source node count as traced, e.g. three selected bills
        // of which one has no sources left give two success ids.
        Set<Long> successBillIds = new HashSet<Long>(nodes.size());
        for (BFRowLinkUpNode node : nodes) {
            if (node.getSNodes() == null || node.getSNodes().isEmpty()) {
                continue;
            }
            successBillIds.add(node.getRowId().getBillId());
        }
        trackResult.getSuccessPkIds().addAll(successBillIds);
    	// Base64 lets the node tree travel as a string custom parameter.
    	String result  = SerializationUtils.serializeToBase64(nodes);
        return result;
    }

    /**
     * 校验分录信息，如果是合并行则为null
     */
    protected void checkTrackByEntry() {
        // Only list views carry entry keys; in a bill view both keys stay unchanged.
        if (this.getView() instanceof IListView) {
            IListView listView = (IListView) this.getView();
            ListShowParameter showParameter = (ListShowParameter) this.getView().getFormShowParameter();
            // With merged rows a list row can stand for several entries, so no single entry key
            // applies and both keys are set to null.
            if (showParameter.getListUserOption() != null && showParameter.getListUserOption().isMergeRow()) {
                this.setEntryKey(null);
                this.setSubEntryKey(null);
                return;
            }

            // Only the first selected row is read, so all rows are taken to share its keys; a
            // blank key leaves the previous value in place.
            if (listView.getSelectedRows().size() > 0) {
                ListSelectedRow firstRow = listView.getSelectedRows().get(0);
                String entryKey = firstRow.getEntryEntityKey();
                if (!StringUtils.isNotBlank(entryKey)) {
                } else {
                    this.setEntryKey(entryKey);
                }

                String subEntryKey = firstRow.getSubEntryEntityKey();
                if (!StringUtils.isNotBlank(subEntryKey)) {
                } else {
                    this.setSubEntryKey(subEntryKey);
                }
            }
        }
    }

    /**
     * 取得选定的单据ID
     */
    @SuppressWarnings("unchecked")
    protected HashSet<Long> getSelectedBillIds() {
        HashSet<Long> billIds = new HashSet<>();

        if (getView() instanceof IListView) {
            IListView listView = (IListView) getView();
            // Rows whose primary key is not a Long are skipped, and the set drops duplicates, e.g.
            // two entry rows of one bill give one id.
            for (ListSelectedRow row : listView.getSelectedRows()) {
                if (row.getPrimaryKeyValue() instanceof Long) {
                    Long billId = (Long) row.getPrimaryKeyValue();
                    if (!billIds.contains(billId)) {
                        billIds.add(billId);
                    }
                }
            }
        } else if (getView() instanceof IBillView) {
            IBillView billView = (IBillView) getView();
            IBillModel billModel = (IBillModel) billView.getModel();
            // A bill view contributes its own primary key only when it is a Long.
            if (billModel.getPKValue() instanceof Long) {
                Long billId = (Long) billModel.getPKValue();
                billIds.add(billId);
            }
        }
        // Kept in the field as well as returned, for buildTrackFormPageId.
        selectedBillIds.addAll(billIds);
        return billIds;
    }

    /**
     * 取得选定的分录行ID集合
     */
    @SuppressWarnings("unchecked")
    protected HashSet<Long> getSelectedEntryIds() {
        HashSet<Long> entryIds = new HashSet<>();

        // A bill view has no row selection, so it yields an empty set.
        if (getView() instanceof IBillView) {
            return entryIds;
        } else if (getView() instanceof IListView) {
            IListView listView = (IListView) getView();
            for (ListSelectedRow row : listView.getSelectedRows()) {
                // Rows with a null or non-Long entry key are skipped.
                if (row.getEntryPrimaryKeyValue() == null) {
                    continue;
                } else if (row.getEntryPrimaryKeyValue() instanceof Long) {
                    Long entryId = (Long) row.getEntryPrimaryKeyValue();
                    if (!entryIds.contains(entryId)) {
                        entryIds.add(entryId);
                    }
                }
            }
        }
        selectedEntryIds.addAll(entryIds);
        return entryIds;
    }

    /**
     * 取得选定的子分录行ID集合
     */
    @SuppressWarnings("unchecked")
    protected HashSet<Long> getSelectedSubEntryIds() {
        HashSet<Long> subEntryIds = new HashSet<>();

        if (getView() instanceof IBillView) {
            return subEntryIds;
        } else if (getView() instanceof IListView) {
            IListView listView = (IListView) getView();
            for (ListSelectedRow row : listView.getSelectedRows()) {
                // Same rule as getSelectedEntryIds, applied to the sub-entry primary key.
                if (row.getSubEntryPrimaryKeyValue() == null) {
                    continue;
                } else if (row.getSubEntryPrimaryKeyValue() instanceof Long) {
                    Long subEntryId = (Long) row.getSubEntryPrimaryKeyValue();
                    if (!subEntryIds.contains(subEntryId)) {
                        subEntryIds.add(subEntryId);
                    }
                }
            }
        }
        selectedSubEntryIds.addAll(subEntryIds);
        return subEntryIds;
    }

    protected String buildTrackFormCaption() {
        MainEntityType mainType = EntityMetadataCache.getDataEntityType(this.getEntityId());
        String entityName = mainType.getDisplayName().toString();
        String billNo = "";
        // Each getSelectedBillIds call rebuilds the set from the view; the bill number shown
        // belongs to the first id in HashSet iteration order, which need not match selection
        // order.
        int billCount = this.getSelectedBillIds().size();
        if (!this.getSelectedBillIds().isEmpty()) {
            OpFieldValueReader fieldValueReader = OpFieldValueReader.get(this.getView());
            billNo = fieldValueReader.getBillNo(this.getSelectedBillIds().iterator().next());
        }
        // Uses the runtime class, so a subclass named TrackDown or TrackAll gets its own label
        // when no operate name is set; any other class name gets the generic label.
        String simpleClassName = TrackUp.this.getClass().getSimpleName();
        String opName = "";
        if (getOperateName() != null)
            opName = getOperateName().toString();
        else if (StringUtils.equals(simpleClassName, "TrackUp"))
            opName = ResManager.loadKDString("上查", "TrackUp_3", BOS_FORM_BUSINESS, new Object[0]);
        else if (StringUtils.equals(simpleClassName, "TrackDown"))
            opName = ResManager.loadKDString("下查", "TrackUp_4", BOS_FORM_BUSINESS, new Object[0]);
        else if (StringUtils.equals(simpleClassName, "TrackAll"))
            opName = ResManager.loadKDString("全流程", "TrackUp_5", BOS_FORM_BUSINESS, new Object[0]);
        else
            opName = ResManager.loadKDString("联查", "TrackUp_6", BOS_FORM_BUSINESS, new Object[0]);

        // One bill gives name(number)-label; three bills fill the localized {0}({1}等{2}单)-{3}
        // pattern with the name, the first bill number, 3 and the label.
        if (billCount <= 1) {
            return MessageFormat.format("{0}({1})-{2}", entityName, billNo, opName);
        } else {
            return MessageFormat.format(
                    ResManager.loadKDString("{0}({1}等{2}单)-{3}", "TrackUp_7", BOS_FORM_BUSINESS, new Object[0]),
                    entityName, billNo, billCount, opName);
        }
    }

    protected String buildTrackFormPageId() {

        List<Long> dataIds = null;
        // The first non-empty set wins, bills before entries before sub-entries; with none of them
        // a null page id is returned.
        if (!selectedBillIds.isEmpty()) {
            dataIds = new ArrayList<Long>(selectedBillIds);
        } else if (!selectedEntryIds.isEmpty()) {
            dataIds = new ArrayList<Long>(selectedEntryIds);
        } else if (!selectedSubEntryIds.isEmpty()) {
            dataIds = new ArrayList<Long>(selectedSubEntryIds);
        }

        if (dataIds == null)
            return null;

        // 对 ID 进行排序，避免因为排列顺序不同造成 PageId 不同
        dataIds.sort(new LongComparator());

        // Same 31-based rolling hash as List.hashCode, wrapping on int overflow; e.g. ids 5 and 3
        // sort to [3, 5], giving 31*1+3=34 then 31*34+5=1059, so the id ends in _3_2_1059 after
        // the page id and operate key.
        int hashcode = 1;
        for (Long dataId : dataIds) {
            hashcode = 31 * hashcode + (dataId == null ? 1 : dataId.hashCode());
        }

        return String.format("%s_%s_%s_%s_%s", this.getView().getPageId(), this.getOperateKey(),
                String.valueOf(dataIds.get(0)), dataIds.size(), hashcode);
    }

    private List<BFRowLinkUpNode> filterSourceBill(List<BFRowLinkUpNode> nodes) {
        // Without the track_checksrcright parameter the nodes pass through untouched.
        if (!checkSrcRight) {
            return nodes;
        }
        // Collects the nodes findAllSourceNodes returns for each root, so bills at those levels
        // are all covered by the batch checks below.
        List<BFRowLinkUpNode> allNodes = new ArrayList<>();
        for (BFRowLinkUpNode node : nodes) {
            allNodes.addAll(node.findAllSourceNodes());
        }

        // Groups bill ids by main table id so one batch check runs per entity number, e.g. four
        // sources from two tables give two checkRight calls.
        Map<Long, Set<Long>> idsGroup = new HashMap<>(allNodes.size());
        for (BFRowLinkUpNode node : allNodes) {
            Set<Long> ids = idsGroup.get(node.getRowId().getMainTableId());
            if (ids == null) {
                ids = new HashSet<>();
                idsGroup.put(node.getRowId().getMainTableId(), ids);
            }

            ids.add(node.getRowId().getBillId());
        }

        for (Map.Entry<Long, Set<Long>> group : idsGroup.entrySet()) {
            String entityNumber = EntityMetadataCache.loadTableDefine(group.getKey())
                    .getEntityNumber();

            batchCheckViewRight(entityNumber, group.getValue());
        }

        // Pruning runs per root: a source without view right is removed with its whole subtree, a
        // viewable one is filtered recursively, and a root left with no sources is dropped from
        // the list.
        Iterator<BFRowLinkUpNode> listIt = nodes.iterator();
        while (listIt.hasNext()) {
            BFRowLinkUpNode node = listIt.next();

            Map<BFRowId, BFRowLinkUpNode> sourceBillMap = node.getSNodes();
            Iterator<Map.Entry<BFRowId, BFRowLinkUpNode>> it = sourceBillMap.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<BFRowId, BFRowLinkUpNode> entry = it.next();
                if (!filterSourceBill(entry.getValue())) {
                    it.remove();
                } else {
                    filterSourceBill(entry.getValue().getSNodes());
                }
            }

            if (node.getSNodes().size() == 0) {
                listIt.remove();
            }
        }

        // Messages are built only after every check above, so they cover all entities and bills
        // looked at.
        addNoRightMessages();

        return nodes;
    }

    private Map<BFRowId, BFRowLinkUpNode> filterSourceBill(Map<BFRowId, BFRowLinkUpNode> nodes) {
        // Same pruning as the root loop, one level down; removal goes through the iterator, so the
        // caller's map is changed in place.
        Iterator<Map.Entry<BFRowId, BFRowLinkUpNode>> mapIt = nodes.entrySet().iterator();
        while (mapIt.hasNext()) {
            BFRowLinkUpNode node = mapIt.next().getValue();
            if (!filterSourceBill(node)) {
                mapIt.remove();
            } else {
                filterSourceBill(node.getSNodes());
            }
        }

        return nodes;
    }

    private boolean filterSourceBill(BFRowLinkUpNode node) {
        // When source checking is on, the node's table id is mapped to its entity number and the
        // checker is asked about that one bill.
        if (!checkSrcRight) {
            return true;
        }
        Long mainTableId = node.getRowId().getMainTableId();
        String entityNumber = EntityMetadataCache.loadTableDefine(mainTableId).getEntityNumber();
        return checkViewRight(entityNumber, node.getRowId().getBillId());
    }

    protected void batchCheckViewRight(String entityNumber, Set<Long> billIds) {
        // A missing entry yields a null app id, which is passed to the checker as is.
        String appId = this.getCheckRightAppIds().get(entityNumber);

        getRightChecker().checkRight(entityNumber, appId, billIds.toArray());
    }

    protected boolean checkViewRight(String entityNumber, Long billId) {
        String appId = this.getCheckRightAppIds().get(entityNumber);
        return getRightChecker().isHasRight(entityNumber, appId, billId);
    }

    protected void addNoRightMessages() {
        // Each entry maps an entity number to its form-level view right; false produces one
        // message for the entity, true leads to counting bills whose data right is false.
        for (Map.Entry<String, Boolean> entity : getRightChecker().getOperateRights().entrySet()) {
            String entityNumber = entity.getKey();
            if (!entity.getValue()) { // 无表单查询权限
                MainEntityType mainTyp = EntityMetadataCache.getDataEntityType(entityNumber);
                String msg = String.format(
                        ResManager.loadKDString("搜索到了关联的【%s】，但您未被授予查看权。",
                                "TrackDown_0", BOS_FORM_BUSINESS, new Object[0]),
                        mainTyp.getDisplayName().toString());

                OperateErrorInfo errInfo = new OperateErrorInfo();
                errInfo.setLevel(ErrorLevel.Error);
                errInfo.setMessage(msg);
                getTrackResult().addErrorInfo(errInfo);
            } else { // 有表单查询权限，检查数据权限
                Map<Object, Boolean> bills = rightChecker.getDataRights().get(entityNumber);
                if (bills == null || bills.isEmpty())
                    continue;

                // E.g. five linked bills of one entity with two denied give a message that five
                // were found and two lack view right.
                int count = 0;
                for (Map.Entry<Object, Boolean> bill : bills.entrySet()) {
                    if (!bill.getValue()) {
                        count++;
                    }
                }

                if (count > 0) {
                    MainEntityType mainTyp = EntityMetadataCache.getDataEntityType(entityNumber);
                    String msg = String.format(
                            ResManager.loadKDString("搜索到关联的【%s】%s张，其中%s张无查看权。", "TrackDown_2",
                                    BOS_FORM_BUSINESS, new Object[0]),
                            mainTyp.getDisplayName().toString(), bills.size(), count);

                    OperateErrorInfo errInfo = new OperateErrorInfo();
                    errInfo.setLevel(ErrorLevel.Error);
                    errInfo.setMessage(msg);
                    getTrackResult().addErrorInfo(errInfo);
                }
            }
        }
    }

    static class LongComparator implements Comparator<Long> {

        @Override
        public int compare(Long o1, Long o2) {
            // Ascending numeric order, used so the page id does not depend on selection order.
            return Long.compare(o1, o2);
        }

    }

}
