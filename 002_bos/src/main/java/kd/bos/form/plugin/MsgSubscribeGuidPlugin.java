/*
 * Drives a subscription-card wizard form. When new data is created, it loads the current user's
 * saved guid row and fills in the card name, the chosen subscription and the message settings. The
 * btnsel button opens a modal selection form, and that form's close callback refreshes the
 * subscription fields. The btnnext1 button validates the input, inserts or updates the user's guid
 * row and then closes the view. Loading and saving both link the guid row to an entry of the
 * subscription header with id 1, using the entry id stored in fsubnumid.
 */
package kd.bos.form.plugin;

import java.util.EventObject;
import java.util.Iterator;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.BizDataEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.control.Button;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

public class MsgSubscribeGuidPlugin extends AbstractFormPlugin implements IFormPlugin, ClickListener {
    /**
     * Holds one guid row per user, found by fuserid, with the chosen entry id, message quantity,
     * group, rolling flag and card name.
     */
    public static final String guid_entityID = "bd_subscribeguidentity";
    /**
     * Its header with id 1 carries entryentity rows, one per subscription, each with fpubid,
     * fpubname and fphotourl.
     */
    public static final String sub_entityID = "bd_subscribeentity1";
    /**
     * Bounds the loop in setChkStatus, so checkbox fields chkmsg0 through chkmsg11 are visited.
     */
    private long msgListCount = 12;
    private static final String YZJ_SHARE_GETMSGLIST = "/imsdk/pub/msglist.do?";
    private static final String YZJ_SHARE_GETTICET = "/imsdk/getTicket.do?";
    private static final String YZJ_SHARE_FINDSSBMSGPUB = "/imsdk/pub/findSsbMsgPub.do?";
    private static final String FCARNAME = "fcarname";
    private static final String ENTRYENTITY = "entryentity";
    private static final String FUSERID = "fuserid";
    private static final String FSUBNUMID = "fsubnumid";
    private static final String FMSGQTY = "fmsgqty";
    private static final String FGROUPID = "fgroupid";
    private static final String FNAME = "fname";
    private static final String FPUBNAME = "fpubname";


    @Override
    public void initialize() {
        // Registers both button keys before the base initialization runs.
        this.addClickListener();
        super.initialize();
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        this.getView().setVisible(true, new String[]{"btnflex1"});
    }

    @Override
    public void click(EventObject evt) {
        Button btn = (Button) evt.getSource();
        // The key is lowercased so that a mixed-case control key still matches the lowercase case
        // labels.
        String key = btn.getKey().toLowerCase();
        this.getView().getModel().getDataEntity();
        switch (key) {
            case "btnnext1":
                //校验通过并保存成功后关闭向导
                if (this.checkValideGuid1()) {
                    // saveGuidData returns true on every path that does not throw, so the view
                    // closes once validation passes.
                    if (this.saveGuidData()) {
                        getView().close();
                    }
                }
                break;
            case "btnsel":
                //打开订阅号选择界面
                this.openSelSub();
                break;
        }
        // The base click handler runs for every button, including keys that match no case.
        super.click(evt);
    }

    private void setEnableGuid1() {
        // Shows step panel guid1 and hides panels guid2 and guid3.
        this.getView().setVisible(Boolean.valueOf(true), new String[]{"guid1"});
        this.getView().setVisible(Boolean.valueOf(false), new String[]{"guid2"});
        this.getView().setVisible(Boolean.valueOf(false), new String[]{"guid3"});
    }


    private boolean checkValideGuid1() {
        // check starts true and only the failing branches clear it. A missing fpubid shows only
        // the subscription message and skips the card-name test.
        boolean check = true;

        if (this.getModel().getValue("fpubid") != null && !"".equals(this.getModel().getValue("fpubid"))) {
            // Both a null and an empty card name are rejected here.
            if (!(!"".equals(this.getView().getModel().getValue("fcarname")) && this.getView().getModel().getValue("fcarname") != null)) {
                this.getView().showMessage(ResManager.loadKDString("请输入卡片名称", "MsgSubscribeGuidPlugin_1", "bos-form-business", new Object[0]));
                check = false;
            }
        } else {
            this.getView().showMessage(ResManager.loadKDString("请选择一个订阅号！", "MsgSubscribeGuidPlugin_0", "bos-form-business", new Object[0]));
            check = false;
        }
        return check;
    }

    private void putGuid1DataToCache(int key) {
        // Stores the index as text under selectedMsgId in the page cache.
        getPageCache().put("selectedMsgId", String.valueOf(key));
    }

    //设置选中状态
    private void setChkStatus(int key) {
        // Only the checkbox whose number equals key is set true. A key outside 0..11 clears all
        // twelve, and key 3 ticks chkmsg3 alone.
        for (int i = 0; i < this.msgListCount; i++) {
            if (i == key) {
                this.getView().getModel().setValue("chkmsg" + String.valueOf(i), Boolean.valueOf(true));
            } else {
                this.getView().getModel().setValue("chkmsg" + String.valueOf(i), Boolean.valueOf(false));
            }
        }
    }


    private void addClickListener() {
        this.addClickListeners(new String[]{"btnnext1", "btnsel"});
    }


    //保存数据
    private boolean saveGuidData() {
        // carName stays null when the field is blank, so fname is then saved as null.
        String carName = null;
        if (this.getModel().getValue("fcarname") != null && !"".equals(this.getModel().getValue("fcarname"))) {
            carName = this.getModel().getValue("fcarname").toString();
        }


        // cmbmsgcount must hold an integer string. A null value throws NullPointerException and
        // non-numeric text throws NumberFormatException.
        int msgCount = Integer.parseInt(this.getView().getModel().getValue("cmbmsgcount").toString());
        String isRolling = "1";
        // Only the text "true", in any case, yields "1"; any other value yields "0".
        if (Boolean.parseBoolean(this.getView().getModel().getValue("chkenable").toString())) {
            isRolling = "1";
        } else {
            isRolling = "0";
        }

        if (this.getModel().getValue("fpubid") != null) {
            ORM orm = ORM.create();
            // Limits the query to header id 1 and to entries whose fpubid equals the selected one.
            QFilter filter1 = new QFilter("id", "=", 1);
            QFilter filter2 = new QFilter("entryentity.fpubid", "=", this.getModel().getValue("fpubid").toString());
            QFilter[] filters = new QFilter[]{filter1, filter2};
            List<DynamicObject> dcs = orm.query(sub_entityID, filters);
            // "0" marks that no entry was found. In that case nothing is written, but the method
            // still returns true.
            String id = "0";
            for (DynamicObject dyO : dcs) {
                Iterator iterator = dyO.getDynamicObjectCollection("entryentity").iterator();
                // Reads only the first entry of each returned header; with several headers, the
                // last one read wins.
                if (iterator.hasNext()) {
                    DynamicObject entry = (DynamicObject) iterator.next();
                    id = entry.getString("id");
                }
            }

            if (!"0".equals(id)) {
                RequestContext requestContext = RequestContext.get();
                // The context user id is parsed as a long, so a non-numeric id throws
                // NumberFormatException here and the save aborts.
                long userid = Long.parseLong(requestContext.getUserId());
                QFilter filter3 = new QFilter(FUSERID, "=", userid);
                QFilter[] filters1 = new QFilter[]{filter3};
                // Sorting by id ascending makes get(0) the user's lowest-id row, and only that row
                // is updated.
                List<DynamicObject> dyMsgGuids = orm.query(guid_entityID, "id,fuserid,fsubnumid,fmsgqty,fgroupid,fisrolling,fname", filters1, "id asc");
                DynamicObject dyMsgGuid;
                if (dyMsgGuids.size() <= 0) {
                    //向数据库插入记录
                    dyMsgGuid = orm.newDynamicObject("bd_subscribeguidentity");
                    dyMsgGuid.set("fuserid", userid);
                    // The entry id is stored as a long, and setHistoryInfo later matches it
                    // against entryentity.id.
                    dyMsgGuid.set("fsubnumid", Long.parseLong(id));
                    dyMsgGuid.set("fmsgqty", msgCount);
                    // The group is fixed to 1 on both insert and update, whatever cmbmsggroup
                    // holds.
                    dyMsgGuid.set("fgroupid", 1);
                    dyMsgGuid.set("fisrolling", isRolling);
                    dyMsgGuid.set("fname", carName);
                    orm.insert(dyMsgGuid);
                } else {
                    //更新数据库记录
                    dyMsgGuid = dyMsgGuids.get(0);
                    dyMsgGuid.set("fsubnumid", Long.parseLong(id));
                    dyMsgGuid.set("fmsgqty", msgCount);
                    dyMsgGuid.set("fgroupid", 1);
                    dyMsgGuid.set("fisrolling", isRolling);
                    dyMsgGuid.set("fname", carName);
                    orm.update(dyMsgGuid);
                }
            }
        }
        return true;
    }

    private void setHistoryInfo() {
        RequestContext requestContext = RequestContext.get();
        // Parses the user id the same way saveGuidData does, so a non-numeric id throws here too.
        long userid = Long.parseLong(requestContext.getUserId());
        ORM orm = ORM.create();
        QFilter filter = new QFilter(FUSERID, "=", userid);
        QFilter[] filters = new QFilter[]{filter};

        List<DynamicObject> dyMsgGuids = orm.query(guid_entityID, "id,fuserid,fsubnumid,fmsgqty,fgroupid,fisrolling,fname", filters, "id asc");
        // With no saved row, the form keeps its new-data defaults.
        if (dyMsgGuids.size() > 0) {
            DynamicObject dyMsgGuid = dyMsgGuids.get(0);
            QFilter filter1 = new QFilter("id", "=", 1);
            // Reverses the save link: fsubnumid is matched to the entry id to recover that entry's
            // fpubid and fpubname.
            QFilter filter2 = new QFilter("entryentity.id", "=", dyMsgGuid.get(FSUBNUMID));
            QFilter[] filters1 = new QFilter[]{filter1, filter2};
            List<DynamicObject> dcs = orm.query(sub_entityID, filters1);
            // Both stay null when no entry matches, and are then written to the model as null.
            String pubid = null;
            String pubname = null;
            for (DynamicObject dyO : dcs) {
                Iterator iterator = dyO.getDynamicObjectCollection("entryentity").iterator();
                if (iterator.hasNext()) {
                    DynamicObject entry = (DynamicObject) iterator.next();
                    pubid = entry.getString("fpubid");
                    pubname = entry.getString("fpubname");
                }
            }
            this.getView().getModel().setValue(FCARNAME, dyMsgGuid.get(FNAME));
            this.getView().getModel().setValue("fpubid", pubid);
            this.getView().getModel().setValue(FPUBNAME, pubname);
            this.getModel().setValue("cmbmsgcount", dyMsgGuid.get(FMSGQTY));
            this.getModel().setValue("cmbmsggroup", dyMsgGuid.get(FGROUPID));
            //刷新字段
            this.getView().updateView("fpubid");
            this.getView().updateView(FPUBNAME);
            this.getView().updateView(FCARNAME);
            this.getPageCache().get("msgListData");
        }
    }

    private void setSubscribeList() {
        // Clearing first means the new rows start at index 0, which is why j can serve as both the
        // source index and the grid row.
        this.clearEntityData();
        ORM orm = ORM.create();
        QFilter filter1 = new QFilter("id", "=", 1);
        QFilter[] filters1 = new QFilter[]{filter1};
        DynamicObjectCollection subs = orm.query(sub_entityID, "id,entryentity.id,entryentity.fphotourl,entryentity.fpubname", filters1);
        for (DynamicObject sub : subs) {
            //获取entry里的DynamicObjectCollection
            DynamicObjectCollection fromcc = sub.getDynamicObjectCollection("entryentity");

            IDataModel model = this.getModel();
            if (fromcc.size() > 0) {
                // Creates one grid row per entry. For entries named A, "--" and B, three rows are
                // made and the second stays blank.
                int[] index = model.batchCreateNewEntryRow("entryentity", fromcc.size());
                for (int j = 0; j < index.length; j++) {
                    // Rows whose name is null, empty or "--" are left without photo or name.
                    if (fromcc.get(j).getString(FPUBNAME) != null && !"".equals(fromcc.get(j).getString(FPUBNAME)) && !"--".equals(fromcc.get(j).getString(FPUBNAME))) {
                        model.setValue("fphotourl", fromcc.get(j).getString("fphotourl"), j);
                        model.setValue(FPUBNAME, fromcc.get(j).getString(FPUBNAME), j);
                    }
                }
            }

        }
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // Runs once the new data entity exists, so setHistoryInfo writes into it.
        this.setHistoryInfo();
    }

    @Override
    public void createNewData(BizDataEventArgs e) {
        super.createNewData(e);
    }

    private Integer selIndex() {
        AbstractGrid grid = (AbstractGrid) this.getView().getControl("entryentity");
        // Returns the focused row index of the entryentity grid.
        return grid.getEntryState().getFocusRow();
    }

    private void clearEntityData() {
        // getDataEntity(true) returns the full entity including entry rows, and clear empties that
        // row collection in place.
        DynamicObject entry = getModel().getDataEntity(true);
        DynamicObjectCollection entryData = (DynamicObjectCollection) entry.get(ENTRYENTITY);
        entryData.clear();
    }

    private void openSelSub() {
        this.getView().getModel();
        FormShowParameter para = new FormShowParameter();
        // Opens bd_subscribeselcard as a modal and passes isOpenNewTab as a custom parameter.
        para.getOpenStyle().setShowType(ShowType.Modal);
        para.setFormId("bd_subscribeselcard");
        para.setCustomParam("isOpenNewTab", true);
        // The action id "openSelSub" links this form's closing to the branch in closedCallBack,
        // which compares it ignoring case.
        CloseCallBack closeCallBack = new CloseCallBack(this, "openSelSub");
        para.setCloseCallBack(closeCallBack);
        this.getView().showForm(para);
    }

    // 弹出框关闭回调函数
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        if ("openSelSub".equalsIgnoreCase(closedCallBackEvent.getActionId())) {
            // Repaints fpubid and fpubname from the model, then caches fpubid under showPubId when
            // it is non-null.
            this.getView().updateView("fpubid");
            this.getView().updateView(FPUBNAME);
            if (this.getModel().getValue("fpubid") != null) {
                getPageCache().put("showPubId", this.getModel().getValue("fpubid").toString());
            }
        }
    }


}
