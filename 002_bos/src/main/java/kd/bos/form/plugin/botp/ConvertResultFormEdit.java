/*
 * Drives a form that lists the bills produced by a push-down conversion and shows one of them at a
 * time in an embedded child bill page. From there the user can save, submit or audit the current
 * bill, or all bills at once. The conversion result travels as JSON: it is read from the parent
 * page's cache when data is created, copied into this page's cache under the key
 * "ConvertOperationResult", and every action deserializes it, changes it and writes it back. Each
 * bill-list row carries a bill's cache page ID, status code, primary key and bill number, while
 * page-cache keys hold the bill count, saved count, current row index, child page ID and the list
 * of locked keys. Single-bill actions invoke operations on the child view, and batch actions first
 * copy the child's edits into the result, group rows by status and call the operation service,
 * which may detour through a client signature and re-enter through signCallback.
 */
package kd.bos.form.plugin.botp;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.IBillView;
import kd.bos.bill.OperationStatus;
import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.botp.runtime.ConvertOperationResult;
import kd.bos.entity.datamodel.IBillModel;
import kd.bos.entity.datamodel.IDataProvider;
import kd.bos.entity.datamodel.IRefrencedataProvider;
import kd.bos.entity.operate.Operations;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.IValidatorHanlder;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.form.ClientCallback;
import kd.bos.form.ClientMethodResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowType;
import kd.bos.form.SignCallbackEvent;
import kd.bos.form.SignCallbackLisenter;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.operate.MutexHelper;
import kd.bos.form.operate.SignOperateCallback;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.mutex.AutoReleaseLock;
import kd.bos.mutex.DataMutex;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DBServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;

import org.apache.log4j.Logger;

/**
 * Form plugin that also receives row clicks from the bill list grid and signature callbacks raised
 * by batch operations; successful operations take data mutex locks that beforeClosed releases.
 */
public class ConvertResultFormEdit extends AbstractFormPlugin implements RowClickEventListener, SignCallbackLisenter {
  private static final long serialVersionUID = -96803951999592516L;
  private static Logger log = Logger.getLogger(ConvertResultFormEdit.class);
  // 下推结果明细展示表单
  public final static String FormId_ConvertResult = "botp_convertresult";
  // 下推目标单据实体标识
  public final static String CustParamKey_TargetEntityNumber = "targetentitynumber";
  // 子窗口ID
  private final static String CACHEKEY_CHILDPAGEID = "childpageid";
  // 当前单据行索引
  private final static String CACHEKEY_CURRBILLINDEX = "currbillindex";
  // 下推生成的单据数量
  private final static String CACHEKEY_BILLCOUNT = "billcount";
  // 下推生成已保存的单据数量
  private final static String CACHEKEY_SAVECOUNT = "savecount";
  // 互斥锁
  private final static String CACHEKEY_MUTEX = "mutxt";

  // 工具条
  private final static String BARMAIN = "tbmain";
  // 下推生成单据明细分录
  private final static String KEY_BILLLISTENTRY = "billlist";
  // 下推生成的单据页面ID
  private final static String KEY_CACHEPAGEID = "pageid";
  // 保存状态
  private final static String KEY_SAVESTATUS = "savestatus";
  // 单据ID
  private final static String KEY_PKVALUE = "pkvalue";
  // 单据编号
  private final static String KEY_BILLNO = "billno";
  // 单据容器
  private final static String KEY_PANELBILL = "panelbill";
  // 报告容器
  private final static String KEY_PANELREPORT = "panelreport";
  // 工具条-保存
  private final static String KEY_TBSAVE = "tbsave";
  // 工具条-批量保存
  private final static String KEY_TBSAVEALL = "tbsaveall";
  // 工具条-提交
  private final static String KEY_TBSUBMIT = "tbsubmit";
  // 工具条-批量提交
  private final static String KEY_TBSUBMITALL = "tbsubmitall";
  // 工具条-审核
  private final static String KEY_TBAUDIT = "tbaudit";
  // 工具条-批量审核
  private final static String KEY_TBAUDITALL = "tbauditall";
  // 工具条-打开列表
  private final static String KEY_TBCALLLIST = "tbcalllist";
  // 工具条-第一条
  private final static String KEY_TBFIRST = "tbfirst";
  // 工具条-前一条
  private final static String KEY_TBPREVIOUS = "tbprevious";
  // 工具条-下一条
  private final static String KEY_TBNEXT = "tbnext";
  // 工具条-最后一条
  private final static String KEY_TBLAST = "tblast";

  // 多语言资源项目
  private final static String BOS_FORM_BUSINESS = "bos-form-business";
  // 提示文本-单据计数
  private final static String KEY_LBLBILLCOUNT = "lblbillcount";
  // 提示文本-保存状态
  private final static String KEY_LBLSAVESTATUS = "lblsavestatus";

  // 互斥操作Key
  private final static String MUTEX_OPERATIONKEY = "modify";
  // 互斥锁分组ID
  private String mutex_NetCtrlGroupId = null;
  // 移动操作工具条按钮
  private static HashSet<String> moveBarItemKeys;

  /**
   * Created lazily by getAttachment and then reused for the life of this plugin instance.
   */
  private ConvertResultAttachment attachment = null;
  /**
   * Used as the string value of the isshowmessage and isStrict option variables.
   */
  private static final String KEY_FALSE = "false";
  /**
   * Operation key for the single-bill submit; the batch submit resolves its key through
   * getSubmitOpKey instead.
   */
  private static final String KEY_SUBMIT = "submit";
  /**
   * Error code shared by lock request failures and lock release failures.
   */
  private static final String MUTEX_REQUIRE_ERROR = "MUTEX_REQUIRE_ERROR";

  static {
    // Keys of the navigation controls that click() forwards to move(); clicks on any other control
    // are ignored there.
    moveBarItemKeys = new HashSet<String>();
    moveBarItemKeys.add(KEY_TBFIRST);
    moveBarItemKeys.add(KEY_TBPREVIOUS);
    moveBarItemKeys.add(KEY_TBNEXT);
    moveBarItemKeys.add(KEY_TBLAST);
  }

  // 保存状态
  private enum SaveStatus {
    /**
     * A higher value means a later stage, and getLastStatus relies on that order so a row's status
     * does not fall back. Rows store the status as the string of its value, for example "2" for
     * Submit.
     */
    UN_SAVE(0), SAVED(1), Submit(2), AUDIT(3);
    private SaveStatus(int v) {
      value = v;
    }

    private int value;

    public int getValue() {
      return value;
    }

    /**
     * Turns a stored status code back into a constant, and any unknown code, such as 7 or -1,
     * becomes UN_SAVE instead of failing. This int overload is separate from the enum's built-in
     * valueOf(String), whose name signCallback compares callback IDs against.
     */
    public static SaveStatus valueOf(int value) {
      SaveStatus status = UN_SAVE;
      switch (value) {
        case 0:
          status = UN_SAVE;
          break;
        case 1:
          status = SAVED;
          break;
        case 2:
          status = Submit;
          break;
        case 3:
          status = AUDIT;
          break;
        default:
          status = UN_SAVE;
          break;
      }
      return status;
    }
  }

  /**
   * Items of the tbmain toolbar go to itemClick, the four navigation controls also go to click,
   * and row clicks on the bill list go to entryRowClick.
   */
  @Override
  public void registerListener(EventObject e) {
    super.registerListener(e);
    this.addItemClickListeners(new String[] {BARMAIN});
    this.addClickListeners(new String[] {KEY_TBFIRST, KEY_TBPREVIOUS, KEY_TBNEXT, KEY_TBLAST});

    EntryGrid grid = this.getView().getControl(KEY_BILLLISTENTRY);
    grid.addRowClickListener(this);
  }

  /**
   * Setting the bill count to "0" first means move() and refreshSaveTips have a number to parse
   * even when there is no parent page or no result.
   */
  @Override
  public void afterCreateNewData(EventObject e) {
    this.getPageCache().put(CACHEKEY_BILLCOUNT, "0");

    // Without the parent page there is no conversion result to read, so the list stays empty.
    if (this.getView()
        .getViewNoPlugin(this.getView().getFormShowParameter().getParentPageId()) == null) {
      return;
    }

    IFormView parentView = this.getView()
        .getViewNoPlugin(this.getView().getFormShowParameter().getParentPageId());
    IPageCache pageCache = parentView.getService(IPageCache.class);
    // The parent publishes the result as JSON in its own page cache; it is copied into this page's
    // cache so that later reads use this page's copy.
    String convertResultJson = pageCache.get("ConvertOperationResult");
    ConvertOperationResult convertResult =
        SerializationUtils.fromJsonString(convertResultJson,
            ConvertOperationResult.class);

    // The result is copied before the null check, while the grid is filled only for a real result.
    this.updateConvertResult(convertResult);
    if (convertResult != null) {
      this.fillBillListEntry(convertResult);
    }
  }

  /**
   * Once the form is bound, shows the first bill in the child panel, then embeds the conversion
   * report or hides its panel.
   */
  @Override
  public void afterBindData(EventObject e) {
    super.afterBindData(e);
    this.move(KEY_TBFIRST);
    this.showReport();
  }

  /**
   * Locks are released before the cached result is read, so they are freed even when
   * getConvertResult throws because the result has been cleared.
   */
  @Override
  public void beforeClosed(BeforeClosedEvent e) {
    super.beforeClosed(e);
    this.releaseMutex();

    ConvertOperationResult convertResult = this.getConvertResult();
    if (convertResult == null) {
      return;
    }
    MainEntityType mainType = this.getTargetMainType();
    // Hands the target type and a reference loader to the result's release step as the form
    // closes.
    convertResult.release(this.buildRefLoader(), mainType);
  }

  /**
   * Dispatches toolbar items case-insensitively. saveAll gets no signature event here because
   * signed retries arrive through signCallback.
   */
  @Override
  public void itemClick(ItemClickEvent evt) {
    super.itemClick(evt);
    String key = evt.getItemKey();
    if (key.equalsIgnoreCase(KEY_TBSAVE)) {
      this.save();
    } else if (key.equalsIgnoreCase(KEY_TBSAVEALL)) {
      this.saveAll(false, null);
    } else if (key.equalsIgnoreCase(KEY_TBSUBMIT)) {
      this.submit();
    } else if (key.equalsIgnoreCase(KEY_TBSUBMITALL)) {
      this.submitAll();
    } else if (key.equalsIgnoreCase(KEY_TBAUDIT)) {
      this.audit();
    } else if (key.equalsIgnoreCase(KEY_TBAUDITALL)) {
      this.auditAll();
    } else if (key.equalsIgnoreCase(KEY_TBCALLLIST)) {
      this.showList();
    }
  }

  @Override
  public void click(EventObject evt) {
    super.click(evt);

    // Only the navigation controls are handled, and the source control's key decides the direction
    // passed to move.
    Control srcControl = (Control) evt.getSource();
    if (moveBarItemKeys.contains(srcControl.getKey())) {
      this.move(srcControl.getKey());
    }
  }

  /**
   * Clicking a row shows that bill; showBill ignores the click when it is the current row or when
   * the child page is still loading.
   */
  @Override
  public void entryRowClick(RowClickEvent e) {
    int rowIndex = e.getRow();
    this.showBill(rowIndex);
  }

  /**
   * Handles event key InCurrentForm, whose arguments are a JSON map holding oldPageId and
   * newPageId.
   */
  public void customEvent(CustomEventArgs e) {
    // 子页面ID变更时更新缓存的子页面ID
    if (StringUtils.equals(e.getKey(), "InCurrentForm")
        && StringUtils.isNotBlank(e.getEventArgs())) {

      @SuppressWarnings("unchecked")
      Map<String, Object> params =
          (Map<String, Object>) SerializationUtils.fromJsonString(e.getEventArgs(), Map.class);

      String cachePageId = this.getPageCache().get(CACHEKEY_CHILDPAGEID);

      String oldPageId = (String) params.get("oldPageId");
      String newPageId = (String) params.get("newPageId");

      // The cached child ID changes only while it still names the old page, so events about
      // unrelated pages leave it alone.
      if (StringUtils.equals(cachePageId, oldPageId)) {
        this.getPageCache().put(CACHEKEY_CHILDPAGEID, newPageId);
      }
    }
  }

  /**
   * Lays out the rows with unsaved bills (cache page IDs) first and stored bills (target IDs)
   * after. Example: 2 cache page IDs and 3 target IDs give 5 rows, where rows 0–1 are UN_SAVE with
   * key 0 and rows 2–4 are SAVED with bill numbers from the database, and the saved count becomes
   * 3.
   */
  @SuppressWarnings("unchecked")
  private void fillBillListEntry(ConvertOperationResult convertResult) {
    int count = convertResult.getTargetBillIds().size() + convertResult.getCachePageIds().size();

    // 设置单据数量
    int rowCount = this.getModel().getEntryRowCount(KEY_BILLLISTENTRY);
    // Grows or shrinks the grid to exactly count rows. Deleting from the last row downward keeps
    // the lower indexes stable while rows are removed.
    if (rowCount < count) {
      this.getModel().batchCreateNewEntryRow(KEY_BILLLISTENTRY, count - rowCount);
    } else {
      for (int i = rowCount - 1; i >= count; i--) {
        this.getModel().deleteEntryRow(KEY_BILLLISTENTRY, i);
      }
    }

    // 填充单据
    int rowIndex = 0;
    int savedCount = 0;

    // 填充已下推但未保存的单据
    for (String cachePageId : convertResult.getCachePageIds()) {
      this.getModel().setValue(KEY_CACHEPAGEID, cachePageId, rowIndex);
      this.getModel().setValue(KEY_SAVESTATUS, String.valueOf(SaveStatus.UN_SAVE.getValue()),
          rowIndex);
      this.getModel().setValue(KEY_BILLNO, "", rowIndex);
      // A zero key marks a row that has no stored bill yet, and showList skips zero keys.
      this.getModel().setValue(KEY_PKVALUE, 0, rowIndex);
      rowIndex++;
    }

    // 填充已下推或已保存的单据
    Map<Object, String> billNos =
        this.loadBillNoFromDB(convertResult.getTargetEntityNumber(), convertResult.getTargetBillIds().toArray());
    for (Object pkId : convertResult.getTargetBillIds()) {
      this.getModel().setValue(KEY_CACHEPAGEID, "", rowIndex);
      this.getModel().setValue(KEY_SAVESTATUS, String.valueOf(SaveStatus.SAVED.getValue()),
          rowIndex);
      this.getModel().setValue(KEY_BILLNO, billNos.get(pkId), rowIndex);
      this.getModel().setValue(KEY_PKVALUE, pkId, rowIndex);

      rowIndex++;
      savedCount++;
    }

    // 设置单据数
    this.getPageCache().put(CACHEKEY_BILLCOUNT, String.valueOf(count));
    this.getPageCache().put(CACHEKEY_SAVECOUNT, String.valueOf(savedCount));

    // 更新保存状态
    this.refreshSaveTips();
  }

  /**
   * Returns a map from primary key to bill number for the given IDs. The map is empty when the
   * entity number is blank, the ID array is empty, or the entity defines no bill number field.
   */
  private Map<Object, String> loadBillNoFromDB(String entityNumber, Object[] ids) {
    Map<Object, String> billNos = new HashMap<Object, String>();

    if (StringUtils.isBlank(entityNumber) || ids.length == 0) {
      return billNos;
    }

    BillEntityType mainType = (BillEntityType) EntityMetadataCache.getDataEntityType(entityNumber);
    if (StringUtils.isNotBlank(mainType.getBillNo())) {
      List<String> selectedFields = new ArrayList<String>();
      selectedFields.add("id");
      selectedFields.add(mainType.getBillNo());

      // 创建对象子类型，只加载必要字段
      BillEntityType subMainType = (BillEntityType) mainType.getSubEntityType(selectedFields);
      DynamicObject[] objs = BusinessDataServiceHelper.load(ids, subMainType);

      for (DynamicObject obj : objs) {
        String billNo = obj.getString(mainType.getBillNo());
        // Keyed by each loaded object's own primary key, which is what fillBillListEntry looks up
        // with each target ID.
        billNos.put(obj.getPkValue(), billNo);
      }
    }
    return billNos;
  }

  /**
   * Opens a list of the target entity in a new main tab, linked to the stored bills of this
   * push-down and extended with the ConvertResultList plugin.
   */
  private void showList() {
    HashSet<Long> billIds = new HashSet<Long>();
    int rowCount = this.getModel().getEntryRowCount(KEY_BILLLISTENTRY);
    Long zero = 0l;

    for (int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
      int saveStatus =
          Integer.parseInt((String) this.getModel().getValue(KEY_SAVESTATUS, rowIndex));
      // 只收集已保存的单据
      if (saveStatus != SaveStatus.UN_SAVE.getValue()) {
        Long billId = (Long) this.getModel().getValue(KEY_PKVALUE, rowIndex);

        // Zero keys are skipped; the set already drops duplicate IDs.
        if (billId.compareTo(zero) != 0 && !billIds.contains(billId)) {
          billIds.add(billId);
        }
      }
    }

    // When no row holds a stored bill there is nothing to list, so an error notification is shown
    // instead.
    if (billIds.size() == 0) {
      this.getView().showErrorNotification(ResManager.loadKDString(
          "请先保存生成的单据，然后再打开列表，进行其他操作。", "ConvertResultFormEdit_0", BOS_FORM_BUSINESS, new Object[0]));
      return;
    }

    QFilter qFilter = null;
    if (billIds.size() == 1) {
      qFilter = new QFilter("id", "=", billIds.iterator().next());
    } else {
      qFilter = new QFilter("id", "in", billIds.toArray(new Long[billIds.size()]));
    }

    // A non-blank target bill form ID carried by the result takes precedence over the target
    // entity number from the show parameters.
    String billFormId = this.getTargetEntityNumber();
    ConvertOperationResult convertOperationResult = this.getConvertResult();
    if (convertOperationResult != null
        && StringUtils.isNotBlank(convertOperationResult.getTargetBillFormId())) {
      billFormId = convertOperationResult.getTargetBillFormId();
    }

    ListShowParameter showParameter = new ListShowParameter();
    showParameter.setBillFormId(billFormId);
    showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
    showParameter.setCaption(ResManager.loadKDString("下推列表", "ConvertResultFormEdit_1",
        BOS_FORM_BUSINESS, new Object[0]));
    showParameter.getCustomParams().put("bos_call_source_type", "botp_track");
    showParameter.addCustPlugin("kd.bos.form.plugin.botp.ConvertResultList");
    // Adds one link-query primary key per stored bill.
    for (Long billId : billIds) {
      showParameter.addLinkQueryPkId((Object) billId);
    }
    showParameter.setIsolationOrg(false);

    this.getView().showForm(showParameter);
  }

  /**
   * The showreport custom parameter decides whether the report is shown. A blank value, or any
   * text Boolean.valueOf does not read as true, hides the panel; for example "yes" hides it and
   * "TRUE" shows it.
   */
  private void showReport() {
    Boolean showReport = false;
    String parmValue = (String) this.getView().getFormShowParameter().getCustomParam("showreport");
    if (StringUtils.isNotBlank(parmValue)) {
      showReport = Boolean.valueOf(parmValue);
    }
    if (!showReport) {
      this.getView().setVisible(false, new String[] {KEY_PANELREPORT});
    } else {
      FormShowParameter showParameter = new FormShowParameter();
      showParameter.setFormId("botp_convertreport");
      showParameter.getOpenStyle().setShowType(ShowType.InContainer);
      showParameter.getOpenStyle().setTargetKey(KEY_PANELREPORT);
      showParameter.setShowTitle(false);
      // The report page receives this form's parent page ID, which is the page that published the
      // conversion result.
      showParameter.getCustomParams().put("convertresultpageid",
          this.getView().getFormShowParameter().getParentPageId());
      this.getView().showForm(showParameter);
    }
  }

  /**
   * Switches the child panel to the bill in the given row. Before it leaves the current row,
   * updateChildViewDataChange pulls that row's edits back into the result, and if that returns
   * null the switch is abandoned. A row that holds only a stored key is first loaded and cached in
   * the result, so the bill shown is always addressed by a cache page ID.
   */
  private void showBill(int billIndex) {
    // Guards against a second row switch while the child page is still loading: the load is over
    // once the child page has loaded its data.
    String loadingPageId = this.getPageCache().get(CACHEKEY_CHILDPAGEID);
    IFormView loadingView = StringUtils.isBlank(loadingPageId) ? null : this.getView().getView(loadingPageId);
    if (loadingView != null && !loadingView.getModel().isDataLoaded()) {
      return;
    }

    // The current index is absent only before the first bill is shown, so the first call skips
    // both the same-row check and the sync.
    String cacheRowIndex = this.getPageCache().get(CACHEKEY_CURRBILLINDEX);
    if (StringUtils.isNotBlank(cacheRowIndex)) {
      int currRowIndex = Integer.parseInt(cacheRowIndex);
      if (billIndex == currRowIndex) {
        return;
      }

      ConvertOperationResult result = this.updateChildViewDataChange();
      if (result == null) {
        return;
      }
    }

    String cachePageId = (String) this.getModel().getValue(KEY_CACHEPAGEID, billIndex);
    Object pk = this.getModel().getValue(KEY_PKVALUE, billIndex);
    // Rows filled from target IDs have a blank cache page ID until first shown. Such a row's
    // stored bill is loaded here and registered in the result as a cached target object.
    if (StringUtils.isBlank(cachePageId) && StringUtils.isNotBlank(pk)) {
      ConvertOperationResult result = this.getConvertResult();
      if (result == null) {
        return;
      }

      // Loader that the result uses to fetch referenced data, one object or a batch at a time,
      // through the business data service.
      DynamicObject object = result.loadAutoSavedDataObjects(new IDataProvider() {
        public DynamicObject loadReferenceData(DynamicObjectType dynamicObjectType, Object o) {
          return BusinessDataServiceHelper.loadSingle(o, dynamicObjectType);
        }

        public Map<Object, DynamicObject> loadReferenceDataBatch(DynamicObjectType dynamicObjectType,
            Object[] objects) {
          DynamicObject[] datas = BusinessDataServiceHelper.load(objects, dynamicObjectType);
          Map<Object, DynamicObject> result = new HashMap(16);

          for (DynamicObject obj : datas) {
            result.put(obj.getPkValue(), obj);
          }

          return result;
        }
      }, this.getTargetMainType(), pk);

      // Caching returns one ID per object. The one-element list yields this row's cache page ID,
      // so later visits take the cached path.
      List<String> list =
          result.cacheAutoSavedDataObjects(null, this.getTargetMainType(),
              Collections.singletonList(object));

      cachePageId = String.valueOf(list.get(0));
      this.getModel().setValue(KEY_CACHEPAGEID, list.get(0), billIndex);
      // Caching changed the result, so it is written back to the page cache.
      this.updateConvertResult(result);
    }

    // The first bill opens a new child page; later bills are pushed into the page already in the
    // panel.
    String childPageId = this.getPageCache().get(CACHEKEY_CHILDPAGEID);
    if (StringUtils.isBlank(childPageId)) {
      this.showChildView(cachePageId);
    } else {
      this.refreshChildView(cachePageId);
    }

    // The index is recorded only after the child has been shown or refreshed, so an early return
    // leaves the previous row current.
    this.getPageCache().put(CACHEKEY_CURRBILLINDEX, String.valueOf(billIndex));
    this.refreshNavBarItem();
  }

  /**
   * Opens the target entity's form inside the bill panel in ADDNEW status. The form reads its data
   * from the given cache page ID, has its main toolbar hidden and carries the ConvertTrackerEdit
   * plugin. Basedata targets start from a base show parameter and all other targets from a bill
   * show parameter.
   */
  private void showChildView(String cachePageId) {
    String targetEntityNumber = this.getTargetEntityNumber();
    MainEntityType mainType = EntityMetadataCache.getDataEntityType(targetEntityNumber);
    boolean isBasedata = mainType instanceof BasedataEntityType;

    BillShowParameter showParameter = null;
    FormShowParameter parameter = null;
    if (isBasedata) {
      parameter = (FormShowParameter) new BaseShowParameter();
    } else {
      parameter = (FormShowParameter) new BillShowParameter();
    }

    ((BillShowParameter) parameter).setFormId(targetEntityNumber);
    ((BillShowParameter) parameter).setStatus(OperationStatus.ADDNEW);
    ((BillShowParameter) parameter).setCachePageId(cachePageId);
    ((BillShowParameter) parameter).setHasRight(true);
    ((BillShowParameter) parameter).getCustomParams().put("isIgnoreLicense", true);
    ((BillShowParameter) parameter).getOpenStyle().setShowType(ShowType.InContainer);
    ((BillShowParameter) parameter).getOpenStyle().setTargetKey(KEY_PANELBILL);
    ((BillShowParameter) parameter).getCustomParams().put("hidemainbar", String.valueOf(true));
    ((BillShowParameter) parameter).getCustomParams().put("keepresult", String.valueOf(true));
    ((BillShowParameter) parameter)
        .addCustPlugin("kd.bos.form.plugin.botp.ConvertTrackerEdit");
    // The page ID is cached right after showForm. Until the child has loaded its data, showBill
    // and updateChildViewDataChange treat it as still loading.
    this.getView().showForm(parameter);

    // 缓存子页面ID
    this.getPageCache().put(CACHEKEY_CHILDPAGEID, ((BillShowParameter) parameter).getPageId());
  }

  /**
   * Loads the target object for the cache page ID from the result, filling its references, and
   * pushes it into the existing child page.
   */
  private void refreshChildView(String cachePageId) {
    MainEntityType mainEntityType = this.getTargetMainType();
    IRefrencedataProvider refLoader = this.buildRefLoader();

    ConvertOperationResult convertResult = this.getConvertResult();
    DynamicObject dataEntity =
        convertResult.loadTargetDataObject(refLoader, mainEntityType, cachePageId);

    this.refreshChildView(dataEntity);
  }

  /**
   * Replaces the child page's data with the given object and shows its attachments. It then sets
   * the bill status derived from the data, redraws the child and sends the child's pending client
   * actions through this view.
   */
  private void refreshChildView(DynamicObject dataEntity) {
    String childPageId = this.getPageCache().get(CACHEKEY_CHILDPAGEID);
    IFormView childView = this.getView().getView(childPageId);
    ((IBillModel) childView.getModel()).push(dataEntity);

    this.getAttachment().showChildViewAttachment(childView);

    // A null status, for example when the entity has no bill status field, leaves the child's
    // status as it was.
    BillOperationStatus billOperationStatus = this.getBillOperationStatus(dataEntity);
    if (billOperationStatus != null) {
      ((BillShowParameter) childView.getFormShowParameter()).setBillStatus(billOperationStatus);
    }

    childView.updateView();
    this.getView().sendFormAction(childView);
  }

  /**
   * Maps the bill status value to a view status: "A" gives EDIT when the data came from the
   * database and ADDNEW otherwise, "B" gives SUBMIT and "C" gives AUDIT. Any other value, a null
   * value or a blank field key gives null.
   */
  private BillOperationStatus getBillOperationStatus(DynamicObject dataEntity) {
    BillOperationStatus status = null;

    BillEntityType billDT = (BillEntityType) dataEntity.getDataEntityType();
    String billStatusFieldKey = billDT.getBillStatus();
    Object billStatus = null;
    if (StringUtils.isNotBlank(billStatusFieldKey)) {
      billStatus = dataEntity.get(billStatusFieldKey);
    }

    if (billStatus != null) {
      if ("A".equals(billStatus)) {
        boolean bFromDb = dataEntity.getDataEntityState().getFromDatabase();
        if (bFromDb) {
          status = BillOperationStatus.EDIT;
        } else {
          status = BillOperationStatus.ADDNEW;
        }
      } else if ("B".equals(billStatus)) {
        status = BillOperationStatus.SUBMIT;
      } else if ("C".equals(billStatus)) {
        status = BillOperationStatus.AUDIT;
      }
    }

    return status;
  }

  /**
   * Copies the child page's current data and attachments into the cached result under the current
   * row's cache page ID, then writes the result back. It returns null after a tip when no child
   * page or current row is recorded yet, or when the child's data is not yet loaded, and callers
   * treat null as a reason to stop.
   */
  private ConvertOperationResult updateChildViewDataChange() {
    String childPageId = this.getPageCache().get(CACHEKEY_CHILDPAGEID);
    String currRowIndex = this.getPageCache().get(CACHEKEY_CURRBILLINDEX);

    if (StringUtils.isBlank(childPageId) || StringUtils.isBlank(currRowIndex)) {
      this.getView()
          .showTipNotification(
              ResManager.loadKDString("单据页面内容还在加载中，请稍后再试。", "ConvertResultFormEdit_21",
                  BOS_FORM_BUSINESS, new Object[0]));
      return null;
    }

    int rowIndex = Integer.parseInt(currRowIndex);
    String cachePageId = (String) this.getModel().getValue(KEY_CACHEPAGEID, rowIndex);

    IBillView billView = (IBillView) this.getView().getView(childPageId);
    if (!billView.getModel().isDataLoaded()) {
      this.getView()
          .showTipNotification(
              ResManager.loadKDString("单据页面内容还未加载完毕，请稍后再试。", "ConvertResultFormEdit_22",
                  BOS_FORM_BUSINESS, new Object[0]));
      return null;
    }
    DynamicObject billObj = billView.getModel().getDataEntity(true);
    this.getAttachment().updateChildViewAttachment(billView);

    ConvertOperationResult convertResult = this.getConvertResult();
    // Overwrites the cached object for this row so that later batch operations work on the user's
    // latest edits.
    convertResult.updateTargetDataObject(cachePageId, billObj);
    this.updateConvertResult(convertResult);

    return convertResult;
  }

  /**
   * Saves only the bill in the child page by running its save operation with messages off and
   * isStrict set to false, then updates the current row when the save succeeds.
   */
  private void save() {
    // 保存当前单据
    String childPageId = this.getPageCache().get(CACHEKEY_CHILDPAGEID);
    IFormView childView = this.getView().getView(childPageId);
    if (childView != null) {
      OperateOption operateOption = OperateOption.create();
      operateOption.setVariableValue("isshowmessage", KEY_FALSE);
      operateOption.setVariableValue("isStrict", KEY_FALSE);
      OperationResult saveResult =
          childView.invokeOperation("save", operateOption);

      // Forwards the child page's pending client actions through this view after the operation.
      this.getView().sendFormAction(childView);

      // Row updates depend on the returned success keys; whether a message is shown is decided
      // separately below.
      if (!saveResult.getSuccessPkIds().isEmpty()) {
        int rowIndex = Integer.parseInt(this.getPageCache().get(CACHEKEY_CURRBILLINDEX));
        int saveStatus =
            Integer.parseInt((String) this.getModel().getValue(KEY_SAVESTATUS, rowIndex));
        // The saved count rises only on a row's first save. Saving a row that is already SAVED,
        // submitted or audited leaves the counts unchanged.
        if (saveStatus == SaveStatus.UN_SAVE.getValue()) {
          int saveCount = Integer.parseInt(this.getPageCache().get(CACHEKEY_SAVECOUNT));
          saveCount++;
          this.getPageCache().put(CACHEKEY_SAVECOUNT, String.valueOf(saveCount));

          this.getModel().setValue(KEY_SAVESTATUS, String.valueOf(SaveStatus.SAVED.getValue()),
              rowIndex);
          this.refreshSaveTips();
        }

        // 修改缓存中的pkValue
        BillEntityType mainType = (BillEntityType) this.getTargetMainType();
        // The key is read from the child's data after the save, so it is the key the save stored.
        Long billId = (Long) childView.getModel().getDataEntity().getPkValue();
        this.getModel().setValue(KEY_PKVALUE, billId, rowIndex);
        if (StringUtils.isNotBlank(mainType.getBillNo())) {
          IDataEntityProperty billNoProp = mainType.findProperty(mainType.getBillNo());
          String billNo = (String) childView.getModel().getValue(billNoProp.getName());
          this.getModel().setValue(KEY_BILLNO, billNo, rowIndex);
        }

        // 申请数据锁
        this.requestMutex(new Object[] {billId});
      }

      // 显示保存结果
      if (saveResult.isSuccess() || !StringUtils.isBlank(saveResult.getMessage())
          || !StringUtils.isBlank(saveResult.getValidateResult().getMessage())) {
        this.showOperationResult(
            ResManager.loadKDString("保存", "ConvertResultFormEdit_2", BOS_FORM_BUSINESS, new Object[0]),
            saveResult);
      }
    }
  }

  /**
   * Saves, as one batch through the operation service, every UN_SAVE or SAVED row that has a cache
   * page ID; rows holding only a stored key are not included. The toolbar calls it directly, and
   * signCallback calls it again with the signature event when the service asked for a signature.
   */
  private void saveAll(boolean signCallback, SignCallbackEvent evt) {

    // 更新当前子页面
    ConvertOperationResult convertResult = this.updateChildViewDataChange();
    if (convertResult == null) {
      return;
    }

    // 统计单据
    Map<SaveStatus, List<DynamicObject>> billObjs = new HashMap<>(16);
    Map<SaveStatus, List<Long>> billIds = new HashMap<>(16);
    // Fills both maps from the grid. It also gives any cached object without a key a new global ID
    // and writes that ID to its row.
    this.getOpBillObjs(convertResult, billObjs, billIds);

    int count = this.getModel().getEntryEntity(KEY_BILLLISTENTRY).size();
    List<DynamicObject> beforeSaveObjs = new ArrayList<DynamicObject>(count);
    for (Map.Entry<SaveStatus, List<DynamicObject>> entry : billObjs.entrySet()) {
      // Submitted and audited bills are left out of the save batch.
      if (entry.getKey() == SaveStatus.UN_SAVE
          || entry.getKey() == SaveStatus.SAVED) {
        beforeSaveObjs.addAll(entry.getValue());
      }
    }

    // The batch is empty when every cached bill is submitted or audited, or when no row has a
    // cache page ID, and success is then reported without running anything.
    if (beforeSaveObjs.isEmpty()) {
      this.getView().showSuccessNotification(ResManager.loadKDString("单据已经全部保存成功。",
          "ConvertResultFormEdit_20", BOS_FORM_BUSINESS, new Object[0]));
      return;
    }

    // 下推生成并保存的单据
    OperationResult saveResult =
        this.batchCallOpService("save", SaveStatus.SAVED, convertResult,
            beforeSaveObjs.toArray(new DynamicObject[beforeSaveObjs.size()]), null, signCallback,
            evt);

    if (saveResult != null) {
      this.getView().updateView(KEY_BILLLISTENTRY);
      this.showOperationResult(
          ResManager.loadKDString("保存", "ConvertResultFormEdit_2", BOS_FORM_BUSINESS, new Object[0]),
          saveResult);
      this.refreshSaveTips();
    }
  }

  /**
   * Picks one of three messages from the cached counts. Example: 5 bills with 0 saved reads as all
   * unsaved, 5 or more saved reads as all saved, and 3 saved reports 3 saved and 2 still unsaved.
   */
  private void refreshSaveTips() {
    int billCount = Integer.parseInt(this.getPageCache().get(CACHEKEY_BILLCOUNT));
    int saveCount = Integer.parseInt(this.getPageCache().get(CACHEKEY_SAVECOUNT));

    String tipSaveStatus = "";
    if (saveCount <= 0) {
      tipSaveStatus = String.format(ResManager.loadKDString("共生成了%d张单据，均未保存",
          "ConvertResultFormEdit_3", BOS_FORM_BUSINESS, new Object[0]), billCount);
    } else if (saveCount >= billCount) {
      tipSaveStatus = String.format(ResManager.loadKDString("共生成了%d张单据，均已保存",
          "ConvertResultFormEdit_4", BOS_FORM_BUSINESS, new Object[0]), billCount);
    } else {
      tipSaveStatus = String.format(ResManager.loadKDString("共生成了%d张单据：已保存%d张，还有%d张单据未保存",
          "ConvertResultFormEdit_5", BOS_FORM_BUSINESS, new Object[0]), billCount, saveCount,
          (billCount - saveCount));
    }

    Label lblSaveStatus = this.getView().getControl(KEY_LBLSAVESTATUS);
    lblSaveStatus.setText(tipSaveStatus);
  }

  /**
   * Submits only the current bill through the child page. Rows already submitted or audited stop
   * with a notice, while saved and unsaved rows go to the child's submit operation.
   */
  private void submit() {
    int currRowIndex = Integer.parseInt(this.getPageCache().get(CACHEKEY_CURRBILLINDEX));
    int status =
        Integer.parseInt((String) this.getModel().getValue(KEY_SAVESTATUS, currRowIndex));

    if (status == SaveStatus.Submit.getValue() || status == SaveStatus.AUDIT.getValue()) {
      this.getView()
          .showSuccessNotification(ResManager.loadKDString("单据已经提交。",
              "ConvertResultFormEdit_7", BOS_FORM_BUSINESS, new Object[0]));
      return;
    }

    // 发送给子页面执行提交
    String childPageId = this.getPageCache().get(CACHEKEY_CHILDPAGEID);
    IFormView childView = this.getView().getView(childPageId);
    if (childView != null) {
      OperateOption operateOption = OperateOption.create();
      operateOption.setVariableValue("isshowmessage", KEY_FALSE);
      operateOption.setVariableValue("isStrict", KEY_FALSE);
      // Uses the plain submit key, unlike the batch path, which resolves the entity's configured
      // submit operation.
      OperationResult submitResult = childView.invokeOperation(KEY_SUBMIT, operateOption);

      if (!submitResult.getSuccessPkIds().isEmpty()) {

        // 修改缓存中的pkValue
        Long billId = (Long) childView.getModel().getDataEntity().getPkValue();

        // 申请数据锁
        this.requestMutex(new Object[] {billId});

        // 更新子View
        BillEntityType mainType = (BillEntityType) this.getTargetMainType();
        // The stored bill is reloaded and pushed into the child, so the child shows its state
        // after the submit and the child's cache is updated to match.
        DynamicObject[] fromDBObjs =
            BusinessDataServiceHelper.load(submitResult.getSuccessPkIds().toArray(), mainType);
        // Only a single reloaded bill is pushed; any other count leaves the child as it is.
        if (fromDBObjs != null && fromDBObjs.length == 1) {
          DynamicObject billObj = fromDBObjs[0];
          ((IBillModel) childView.getModel()).push(billObj);
          childView.updateView();
          childView.getModel().updateCache();
        }
        this.getModel().setValue(KEY_SAVESTATUS, String.valueOf(SaveStatus.Submit.getValue()),
            currRowIndex);
        this.getModel().setValue(KEY_PKVALUE, billId, currRowIndex);

        if (StringUtils.isNotBlank(mainType.getBillNo())) {
          IDataEntityProperty billNoProp = mainType.findProperty(mainType.getBillNo());
          String billNo = (String) childView.getModel().getValue(billNoProp.getName());
          this.getModel().setValue(KEY_BILLNO, billNo, currRowIndex);
        }

        // Decided by the status read before the operation: a row that was UN_SAVE before the
        // submit now counts as saved.
        if (status == SaveStatus.UN_SAVE.getValue()) {
          int saveCount = Integer.parseInt(this.getPageCache().get(CACHEKEY_SAVECOUNT));
          saveCount++;
          this.getPageCache().put(CACHEKEY_SAVECOUNT, String.valueOf(saveCount));
          this.refreshSaveTips();
        }
      }

      this.getView().sendFormAction(childView);

      if (submitResult.isSuccess() || !StringUtils.isBlank(submitResult.getMessage())
          || !StringUtils.isBlank(submitResult.getValidateResult().getMessage())) {
        this.showOperationResult(
            ResManager.loadKDString("提交", "ConvertResultFormEdit_8", BOS_FORM_BUSINESS, new Object[0]),
            submitResult);
      }
    }
  }

  /**
   * Toolbar entry for the batch submit, without a signature event.
   */
  private void submitAll() {
    this.doSubmitAll(false, null);
  }

  /**
   * Submits every row not yet submitted or audited, in up to two batches: cached objects first,
   * then rows that hold only a stored key. A null result from either batch means a signature was
   * requested, so the method stops before refreshing and the signed retry re-enters here.
   */
  private void doSubmitAll(boolean signCallback, SignCallbackEvent evt) {
    // 更新当前子页面
    ConvertOperationResult convertResult = this.updateChildViewDataChange();
    if (convertResult == null) {
      return;
    }

    // 统计单据
    Map<SaveStatus, List<DynamicObject>> billObjs = new HashMap<>(16);
    Map<SaveStatus, List<Long>> billIds = new HashMap<>(16);
    this.getOpBillObjs(convertResult, billObjs, billIds);

    int count = this.getModel().getEntryEntity(KEY_BILLLISTENTRY).size();

    List<DynamicObject> submitObjs = new ArrayList<DynamicObject>(count);
    for (Map.Entry<SaveStatus, List<DynamicObject>> entry : billObjs.entrySet()) {
      if (entry.getKey() != SaveStatus.Submit
          && entry.getKey() != SaveStatus.AUDIT) {
        submitObjs.addAll(entry.getValue());
      }
    }
    List<Long> submitIds = new ArrayList<Long>(count);
    for (Map.Entry<SaveStatus, List<Long>> entry : billIds.entrySet()) {
      if (entry.getKey() != SaveStatus.Submit
          && entry.getKey() != SaveStatus.AUDIT) {
        submitIds.addAll(entry.getValue());
      }
    }
    // Both lists are empty when every row is already submitted or audited, or when the grid has no
    // rows.
    if (submitObjs.isEmpty() && submitIds.isEmpty()) {
      this.getView().showSuccessNotification(ResManager.loadKDString("单据已经全部提交成功。",
          "ConvertResultFormEdit_9", BOS_FORM_BUSINESS, new Object[0]));
      return;
    }

    // 下推生成并提交的单据
    OperationResult updateResult = null;
    // Resolved before any batch runs, so a missing submit operation throws before anything is
    // submitted.
    String submitOpKey = this.getSubmitOpKey();

    if (!submitObjs.isEmpty()) {
      OperationResult submitResult =
          this.batchCallOpService(submitOpKey, SaveStatus.Submit, convertResult,
              submitObjs.toArray(new DynamicObject[0]), null, signCallback,
              evt);

      if (submitResult == null) {
        return;
      }
      updateResult = submitResult;
    }

    if (!submitIds.isEmpty()) {
      OperationResult submitResult =
          this.batchCallOpService(submitOpKey, SaveStatus.Submit, convertResult, null,
              submitIds.toArray(), signCallback, evt);
      if (submitResult == null) {
        return;
      }
      if (updateResult == null) {
        updateResult = submitResult;
      } else {
        // The results of the two batches are merged so that a single message covers both.
        updateResult.mergeOperateResult(submitResult);
      }
    }

    if (updateResult != null) {
      this.getView().updateView(KEY_BILLLISTENTRY);
      this.refreshSaveTips();

      // 显示提交结果
      this.showOperationResult(
          ResManager.loadKDString("提交", "ConvertResultFormEdit_8", BOS_FORM_BUSINESS, new Object[0]),
          updateResult);
    }
  }

  /**
   * Audits only the current bill, which must be in Submit status. Audited rows stop with a notice,
   * and unsaved or saved rows are told to submit first.
   */
  private void audit() {
    int currRowIndex = Integer.parseInt(this.getPageCache().get(CACHEKEY_CURRBILLINDEX));
    int status =
        Integer.parseInt((String) this.getModel().getValue(KEY_SAVESTATUS, currRowIndex));

    if (status == SaveStatus.AUDIT.getValue()) {
      this.getView()
          .showSuccessNotification(ResManager.loadKDString("单据已经审核。",
              "ConvertResultFormEdit_15", BOS_FORM_BUSINESS, new Object[0]));
      return;
    }

    if (status != SaveStatus.Submit.getValue()) {
      this.getView()
          .showTipNotification(ResManager.loadKDString("请先提交单据，然后再审核。",
              "ConvertResultFormEdit_16", BOS_FORM_BUSINESS, new Object[0]));
      return;
    }

    // 发送给子页面执行审核
    String childPageId = this.getPageCache().get(CACHEKEY_CHILDPAGEID);
    IFormView childView = this.getView().getView(childPageId);
    if (childView != null) {
      OperateOption operateOption = OperateOption.create();
      operateOption.setVariableValue("isshowmessage", KEY_FALSE);
      operateOption.setVariableValue("isStrict", KEY_FALSE);
      // 获取审核操作Key
      String auditOpKey = this.getAuditOpKey();
      OperationResult auditResult =
          childView.invokeOperation(auditOpKey, operateOption);

      if (!auditResult.getSuccessPkIds().isEmpty()) {
        // 修改缓存中的pkValue
        Long billId = (Long) childView.getModel().getDataEntity().getPkValue();

        // 申请数据锁
        this.requestMutex(new Object[] {billId});

        // 更新子View
        BillEntityType mainType = (BillEntityType) this.getTargetMainType();
        DynamicObject[] fromDBObjs =
            BusinessDataServiceHelper.load(auditResult.getSuccessPkIds().toArray(), mainType);
        if (fromDBObjs != null && fromDBObjs.length == 1) {
          DynamicObject billObj = fromDBObjs[0];
          ((IBillModel) childView.getModel()).push(billObj);
          childView.updateView();
          childView.getModel().updateCache();
        }
        this.getModel().setValue(KEY_SAVESTATUS, String.valueOf(SaveStatus.AUDIT.getValue()),
            currRowIndex);
        this.getModel().setValue(KEY_PKVALUE, billId, currRowIndex);

        if (StringUtils.isNotBlank(mainType.getBillNo())) {
          IDataEntityProperty billNoProp = mainType.findProperty(mainType.getBillNo());
          String billNo = (String) childView.getModel().getValue(billNoProp.getName());
          this.getModel().setValue(KEY_BILLNO, billNo, currRowIndex);
        }

        if (status == SaveStatus.UN_SAVE.getValue()) {
          int saveCount = Integer.parseInt(this.getPageCache().get(CACHEKEY_SAVECOUNT));
          saveCount++;
          this.getPageCache().put(CACHEKEY_SAVECOUNT, String.valueOf(saveCount));
          this.refreshSaveTips();
        }
      }

      this.getView().sendFormAction(childView);

      // Unlike save and submit, the audit result is passed to showOperationResult even when it
      // carries no message.
      this.showOperationResult(
          ResManager.loadKDString("审核", "ConvertResultFormEdit_18", BOS_FORM_BUSINESS, new Object[0]),
          auditResult);
    }
  }

  private void auditAll() {
    this.doAuditAll(false, null);
  }

  /**
   * Audits every submitted row in up to two batches, as doSubmitAll does, after checking whether
   * anything is left to audit.
   */
  private void doAuditAll(boolean signCallback, SignCallbackEvent evt) {
    // 更新当前子页面
    ConvertOperationResult convertResult = this.updateChildViewDataChange();
    if (convertResult == null) {
      return;
    }

    // 统计单据
    Map<SaveStatus, List<DynamicObject>> billObjs = new HashMap<>(16);
    Map<SaveStatus, List<Long>> billIds = new HashMap<>(16);
    this.getOpBillObjs(convertResult, billObjs, billIds);

    int count = this.getModel().getEntryEntity(KEY_BILLLISTENTRY).size();

    // Audited rows are counted across both maps and compared with the row count. Example: 4 rows
    // with 1 cached and 3 stored audited rows give 4, so success is reported and nothing runs.
    int audited = billObjs.containsKey(SaveStatus.AUDIT)
        ? billObjs.get(SaveStatus.AUDIT).size()
        : 0;
    audited +=
        billIds.containsKey(SaveStatus.AUDIT) ? billIds.get(SaveStatus.AUDIT).size() : 0;

    if (audited >= count) {
      this.getView().showSuccessNotification(ResManager.loadKDString("单据已经全部审核成功。",
          "ConvertResultFormEdit_19", BOS_FORM_BUSINESS, new Object[0]));
      return;
    }

    // Only Submit rows are audited; unsaved and saved rows stay out of the batch.
    List<DynamicObject> submitedObjs = billObjs.get(SaveStatus.Submit);
    List<Long> submitedIds = billIds.get(SaveStatus.Submit);

    // If no row is submitted the user is asked to submit first, even when some rows are already
    // audited.
    if ((submitedObjs == null || submitedObjs.isEmpty())
        && (submitedIds == null || submitedIds.isEmpty())) {
      this.getView()
          .showTipNotification(ResManager.loadKDString("请先提交单据，然后再审核。",
              "ConvertResultFormEdit_16", BOS_FORM_BUSINESS, new Object[0]));
      return;
    }

    // 审核已提交的单据
    String auditOpKey = this.getAuditOpKey();
    OperationResult updateResult = null;

    if (submitedObjs != null && !submitedObjs.isEmpty()) {
      OperationResult auditResult = this.batchCallOpService(auditOpKey, SaveStatus.AUDIT,
          convertResult, submitedObjs.toArray(new DynamicObject[0]), null, signCallback,
          evt);
      if (auditResult == null) {
        return;
      }
      updateResult = auditResult;
    }

    if (submitedIds != null && !submitedIds.isEmpty()) {
      OperationResult auditResult =
          this.batchCallOpService(auditOpKey, SaveStatus.AUDIT, convertResult, null,
              submitedIds.toArray(), signCallback, evt);
      if (auditResult == null) {
        return;
      }
      if (updateResult == null) {
        updateResult = auditResult;
      } else {
        updateResult.mergeOperateResult(auditResult);
      }
    }

    if (updateResult != null) {
      this.getView().updateView(KEY_BILLLISTENTRY);
      this.refreshSaveTips();
      // 显示审核结果
      this.showOperationResult(
          ResManager.loadKDString("审核", "ConvertResultFormEdit_18", BOS_FORM_BUSINESS, new Object[0]),
          updateResult);
    }
  }

  /**
   * Groups the grid rows by status into two maps. A row with a cache page ID adds its cached
   * target object to billObjs, and a row without one adds its stored key to billIds. A status with
   * no rows has no map entry, which is why callers test containsKey or null.
   */
  @SuppressWarnings("unchecked")
  private void getOpBillObjs(ConvertOperationResult convertResult,
      Map<SaveStatus, List<DynamicObject>> billObjs, Map<SaveStatus, List<Long>> billIds) {

    MainEntityType mainType = this.getTargetMainType();
    ISimpleProperty primaryKey = mainType.getPrimaryKey(); // 数据主键
    IRefrencedataProvider refLoader = this.buildRefLoader();

    // 确保分录数据已完整加载
    this.getModel().getDataEntity(true);

    DynamicObjectCollection rows = this.getModel().getEntryEntity(KEY_BILLLISTENTRY);
    for (DynamicObject row : rows) {
      // Unknown codes fall back to UN_SAVE through SaveStatus.valueOf.
      int statusValue = Integer.parseInt(row.getString(KEY_SAVESTATUS));
      SaveStatus status = SaveStatus.valueOf(statusValue);

      String cachePageId = row.getString(KEY_CACHEPAGEID);
      if (StringUtils.isNotBlank(cachePageId)) {
        DynamicObject billObj =
            convertResult.loadTargetDataObject(refLoader, mainType, cachePageId);
        if (!billObjs.containsKey(status)) {
          billObjs.put(status, new ArrayList<DynamicObject>(rows.size()));
        }
        billObjs.get(status).add(billObj);

        Object pkValue = billObj.getPkValue();
        // 主键为空时生成新主键
        if (((IValidatorHanlder) primaryKey).getValueComparator().compareValue(pkValue)) {
          pkValue = DBServiceHelper.genGlobalLongId();
          ((IDataEntityProperty) primaryKey).setValue(billObj, pkValue);
        }
        // The row key must equal the key the operation will return, because doAfterOperation
        // matches success keys to rows through this column.
        row.set(KEY_PKVALUE, pkValue);
      } else {
        Long pkValue = row.getLong(KEY_PKVALUE);
        if (!billIds.containsKey(status)) {
          billIds.put(status, new ArrayList<Long>(rows.size()));
        }
        billIds.get(status).add(pkValue);
      }
    }
  }

  /**
   * Runs one operation on either objects or keys; objects win when both are given, and null is
   * returned when neither is. When a signature is required it starts the client signing flow and
   * returns null, so callers stop and wait for signCallback. Otherwise any success keys trigger
   * doAfterOperation and the result is returned.
   */
  private OperationResult batchCallOpService(String opKey, SaveStatus status,
      ConvertOperationResult convertResult, DynamicObject[] billObjs, Object[] billIds,
      boolean signCallback, SignCallbackEvent evt) {
    BillEntityType mainType = (BillEntityType) this.getTargetMainType();
    String targetEntityNumber = mainType.getName();

    OperateOption operateOption = OperateOption.create();
    operateOption.setVariableValue("isStrict", KEY_FALSE);

    // Lets the attachment helper add its settings to the operation options.
    this.getAttachment().setAttachmentOption(operateOption);

    // On the signed retry, the options carry the client's signature result and clear text and are
    // marked as a signature callback.
    if (signCallback) {
      ClientMethodResult ret = evt.getResult();
      operateOption.setVariableValue("signCallbackFlag", "true");
      operateOption.setVariableValue("signFirstSave", "false");
      operateOption.setVariableValue("signResult", SerializationUtils.toJsonString(ret.getResult()));
      operateOption.setVariableValue("clearResult", evt.getClearText());
    }

    OperationResult opResult = null;
    if (billObjs != null) {
      opResult = OperationServiceHelper.executeOperate(opKey, targetEntityNumber, billObjs, operateOption);
    } else if (billIds != null) {
      opResult = OperationServiceHelper.executeOperate(opKey, targetEntityNumber, billIds, operateOption);
    }

    if (opResult != null && !opResult.isSuccess() && opResult.isNeedSign()) {
      // 需要签名时发起签名，签名成功后在回调中重新执行
      SignOperateCallback signOperate = new SignOperateCallback(getView(), this, operateOption,
          ClientCallback.SignClientType.Secondry, status.toString());
      opResult = signOperate.sign(opResult);
      if (!opResult.isSuccess() && opResult.isShowMessage()) {
        this.getView().showOperationResult(opResult, opKey);
      }
      return null;
    } else if (opResult != null && opResult.getSuccessPkIds() != null
        && !opResult.getSuccessPkIds().isEmpty()) {
      this.doAfterOperation(opResult, status, convertResult);
    }
    return opResult;
  }

  /**
   * Uses the submit operation configured on the target entity, falling back to the key "submit".
   * It throws a business exception when no operation with that key exists.
   */
  private String getSubmitOpKey() {
    BillEntityType mainType = (BillEntityType) this.getTargetMainType();
    String targetEntityNumber = mainType.getName();

    String submitOpKey = "submit";
    // 获取所有操作信息
    Operations ops = EntityMetadataCache.getDataEntityOperations(targetEntityNumber);
    if (StringUtils.isNotBlank(ops.getSubmit())) {
      submitOpKey = ops.getSubmit();
    }

    Map<String, Object> subOp = EntityMetadataCache.getDataEntityOperate(targetEntityNumber, submitOpKey);
    if (subOp == null) {
      throw new KDBizException("单据没有配置提交操作。");
    }

    return submitOpKey;
  }

  /**
   * Uses the audit operation configured on the target entity, falling back to "audit". It throws a
   * localized business exception when no such operation exists.
   */
  private String getAuditOpKey() {
    BillEntityType mainType = (BillEntityType) this.getTargetMainType();
    String targetEntityNumber = mainType.getName();

    String auditOpKey = "audit";
    // 获取所有操作信息
    Operations ops = EntityMetadataCache.getDataEntityOperations(targetEntityNumber);
    if (StringUtils.isNotBlank(ops.getAudit())) {
      auditOpKey = ops.getAudit();
    }

    Map<String, Object> auditOp = EntityMetadataCache.getDataEntityOperate(targetEntityNumber, auditOpKey);
    if (auditOp == null) {
      throw new KDBizException(ResManager.loadKDString("单据没有配置审核操作，不能审核。",
          "ConvertResultFormEdit_17", BOS_FORM_BUSINESS, new Object[0]));
    }

    return auditOpKey;
  }

  /**
   * Brings the grid in line with the bills the operation succeeded on. Each matching row gets the
   * reloaded object in the result, a status that does not go backwards, its key and its bill
   * number, and the current row also refreshes the child page. The saved count is rebuilt as rows
   * that succeeded plus rows already past UN_SAVE; example: row 0 unsaved and failed, row 1 SAVED,
   * row 2 succeeded gives 2.
   */
  @SuppressWarnings("unchecked")
  private void doAfterOperation(OperationResult opResult, SaveStatus newStatus,
      ConvertOperationResult convertResult) {

    // Attachments are saved against the succeeded keys before any row is updated.
    this.getAttachment().saveAttachmentPanals(opResult.getSuccessPkIds());
    BillEntityType mainType = (BillEntityType) this.getTargetMainType();
    IDataEntityProperty billNoProp = null;
    if (StringUtils.isNotBlank(mainType.getBillNo())) {
      billNoProp = mainType.getProperties().get(mainType.getBillNo());
    }

    // 获取最新单据
    Map<Long, DynamicObject> successObjs = new HashMap<Long, DynamicObject>(16);
    // Reloaded from the database so that rows and the child page reflect the state after the
    // operation.
    DynamicObject[] fromDBObjs =
        BusinessDataServiceHelper.load(opResult.getSuccessPkIds().toArray(), mainType);
    for (DynamicObject obj : fromDBObjs) {
      successObjs.put((Long) obj.getPkValue(), obj);
    }

    int saveCount = 0;
    // The current row index must already be cached; batch operations run only after
    // updateChildViewDataChange, which requires it.
    int currRowIndex = Integer.parseInt(this.getPageCache().get(CACHEKEY_CURRBILLINDEX));
    DynamicObjectCollection rows = this.getModel().getEntryEntity(KEY_BILLLISTENTRY);
    for (int rowIndex = 0; rowIndex < rows.size(); rowIndex++) {
      DynamicObject row = rows.get(rowIndex);
      // Row keys were set by getOpBillObjs, so cached rows hold the same keys that were sent to
      // the service.
      Long billId = row.getLong(KEY_PKVALUE);
      int status = Integer.parseInt(row.getString(KEY_SAVESTATUS));

      DynamicObject successObj = null;
      if (!successObjs.containsKey(billId)) {
        if (status != SaveStatus.UN_SAVE.getValue()) {
          saveCount++;
        }
      } else {
        successObj = successObjs.get(billId);

        // 成功操作单据数增加
        saveCount++;

        // 更新对象
        String cachePageId = row.getString(KEY_CACHEPAGEID);
        if (StringUtils.isNotBlank(cachePageId)) {
          convertResult.updateTargetDataObject(cachePageId, successObj);
        }

        // 刷新UI
        SaveStatus currStatus = this.getLastStatus(newStatus, row.getString(KEY_SAVESTATUS));
        row.set(KEY_SAVESTATUS, String.valueOf(currStatus.getValue()));
        row.set(KEY_PKVALUE, billId);
        row.set(KEY_BILLNO, billNoProp == null ? "" : (String) billNoProp.getValue(successObj));

        // Only the row shown in the child page is pushed into it; the caller's updateView redraws
        // the grid for the other rows.
        if (rowIndex == currRowIndex) {
          this.refreshChildView(successObj);
        }
      }
    }
    // The rebuilt count replaces the cached count rather than being added to it.
    this.getPageCache().put(CACHEKEY_SAVECOUNT, String.valueOf(saveCount));

    // 更新缓存中的pkValue
    this.updateConvertResult(convertResult);

    // 申请互斥锁
    this.requestMutex(opResult.getSuccessPkIds().toArray());
  }

  /**
   * Returns whichever of the new status and the stored status has the higher value, treating a
   * blank stored value as UN_SAVE. Example: new SAVED (1) against stored "3" returns AUDIT, while
   * new Submit (2) against "1" returns Submit.
   */
  private SaveStatus getLastStatus(SaveStatus newStatus, String oldStatusVal) {
    SaveStatus oldStatus = SaveStatus.UN_SAVE;
    if (StringUtils.isNotBlank(oldStatusVal)) {
      oldStatus = SaveStatus.valueOf(Integer.parseInt(oldStatusVal));
    }

    if (oldStatus == null) {
      oldStatus = SaveStatus.UN_SAVE;
    }

    // 取更新状态位
    if (oldStatus.getValue() > newStatus.getValue()) {
      return oldStatus;
    }

    return newStatus;
  }

  /**
   * A clean success, with no errors, validation info or message, gets a short success
   * notification. Anything else is shown in full only when the result asks for messages to be
   * shown. A null result is ignored.
   */
  private void showOperationResult(String opName, OperationResult opResult) {
    if (opResult == null) {
      return;
    }

    if (opResult.isSuccess() && opResult.getAllErrorOrValidateInfo().isEmpty()
        && StringUtils.isBlank(opResult.getMessage())) {
      this.getView().showSuccessNotification(String
          .format(ResManager.loadKDString("%s成功。", "ConvertResultFormEdit_10", BOS_FORM_BUSINESS,
              new Object[0]), opName));
    } else if (opResult.isShowMessage()) {
      this.getView().showOperationResult(opResult, opName);
    }
  }

  /**
   * Turns a navigation key into a row index and shows that bill. Previous and next stay between 0
   * and count-1; for example, with 3 bills, next from row 2 stays on 2. First and last do not read
   * the current index, so afterBindData's first move works before any row is current, and an empty
   * list does nothing.
   */
  private void move(String key) {
    int rowCount = Integer.parseInt(this.getPageCache().get(CACHEKEY_BILLCOUNT));
    if (rowCount == 0) {
      return;
    }

    int currRowIndex = 0;
    if (key.equals(KEY_TBFIRST)) {
      currRowIndex = 0;
    } else if (key.equals(KEY_TBPREVIOUS)) {
      currRowIndex = Integer.parseInt(this.getPageCache().get(CACHEKEY_CURRBILLINDEX));
      if (currRowIndex > 0) {
        currRowIndex--;
      }
    } else if (key.equals(KEY_TBNEXT)) {
      currRowIndex = Integer.parseInt(this.getPageCache().get(CACHEKEY_CURRBILLINDEX));
      if (currRowIndex < rowCount - 1) {
        currRowIndex++;
      }
    } else if (key.equals(KEY_TBLAST)) {
      currRowIndex = rowCount - 1;
    }

    this.showBill(currRowIndex);
  }

  /**
   * Disables first and previous on the first row and last and next on the last row, and shows the
   * position counting from 1. Example: row index 1 of 3 shows "2/3" with all four enabled, while a
   * single bill disables both pairs.
   */
  private void refreshNavBarItem() {
    int rowCount = Integer.parseInt(this.getPageCache().get(CACHEKEY_BILLCOUNT));
    int currBillIndex = Integer.parseInt(this.getPageCache().get(CACHEKEY_CURRBILLINDEX));

    if (currBillIndex == 0) {
      this.getView().setEnable(false, new String[] {KEY_TBFIRST, KEY_TBPREVIOUS});
    } else {
      this.getView().setEnable(true, new String[] {KEY_TBFIRST, KEY_TBPREVIOUS});
    }

    if (currBillIndex >= rowCount - 1) {
      this.getView().setEnable(false, new String[] {KEY_TBLAST, KEY_TBNEXT});
    } else {
      this.getView().setEnable(true, new String[] {KEY_TBLAST, KEY_TBNEXT});
    }

    // 设置当前单据序号
    String tipBillCount = String.format("%d/%d", currBillIndex + 1, rowCount);
    Label lblBillCount = this.getView().getControl(KEY_LBLBILLCOUNT);
    lblBillCount.setText(tipBillCount);
  }

  /**
   * Requests non-strict modify locks for the given keys in the target entity's network control
   * group. Each granted lock is registered for automatic release and recorded in the page cache
   * for beforeClosed. Nothing happens when intent locks are on or the entity has no group
   * containing the modify operation.
   */
  protected void requestMutex(Object[] pkValues) {
    if (MutexHelper.isOpenIntentLocks()) {
      return;
    }
    String netGroupId = this.loadMutexGroupId();
    if (StringUtils.isBlank(netGroupId)) {
      return;
    }
    String entityId = this.getTargetEntityNumber();
    boolean isStrict = false;

    // 申请互斥锁
    List<Map<String, Object>> mutexRequireList = new ArrayList<Map<String, Object>>(10);
    for (Object pkValue : pkValues) {
      String objId = String.valueOf(pkValue);

      Map<String, Object> requireParam = new HashMap<>(16);
      requireParam.put("dataObjId", objId);
      requireParam.put("groupId", netGroupId);
      requireParam.put("entityKey", entityId);
      requireParam.put("operationKey", MUTEX_OPERATIONKEY);
      requireParam.put("isStrict", isStrict);
      mutexRequireList.add(requireParam);
    }

    // 申请数据访问锁
    HashSet<String> failObjIds = new HashSet<String>();
    HashSet<String> successObjIds = new HashSet<String>();
    // An I/O failure from the mutex service is rethrown as a KDException carrying the mutex error
    // code.
    try {
      try (DataMutex dataMutex = DataMutex.create()) {
        Map<String, Boolean> mutexResult = dataMutex.batchrequire(mutexRequireList);
        for (Map.Entry<String, Boolean> mutexItem : mutexResult.entrySet()) {
          String objId = mutexItem.getKey();
          Boolean isMutexLocked = mutexItem.getValue();
          if (!isMutexLocked) {
            failObjIds.add(objId);
            continue;
          }
          // Each granted lock is also registered with AutoReleaseLock under the same object,
          // entity and operation; releaseMutex unregisters it after a successful release.
          AutoReleaseLock.create().register(objId, entityId, MUTEX_OPERATIONKEY);
          successObjIds.add(objId);
        }
      }
    } catch (IOException e) {
      ErrorCode ec = new ErrorCode(MUTEX_REQUIRE_ERROR,
          ResManager.loadKDString("申请互斥锁出错;err:", "ConvertResultFormEdit_12", BOS_FORM_BUSINESS,
              new Object[0]) + e.getMessage());
      throw new KDException(e, ec, new Object[0]);
    }

    // 缓存互斥锁主键
    this.cacheMutexPKValue(successObjIds.toArray(new String[0]));

    // 申请情况处理
    if (!failObjIds.isEmpty()) {
      // Granted locks have already been cached before this throw for refused keys, so beforeClosed
      // still releases them.
      ErrorCode ec =
          new ErrorCode(MUTEX_REQUIRE_ERROR,
              ResManager.loadKDString("用户自己刚下推的单据马上被其他人锁定，不可思议", "ConvertResultFormEdit_11",
                  BOS_FORM_BUSINESS, new Object[0]));
      throw new KDException(ec, new Object[0]);
    }
  }

  /**
   * Appends keys to the JSON list stored under the mutex cache key, keeping first-seen order and
   * skipping duplicates. Example: cached ["1","2"] plus ["2","3"] stores ["1","2","3"].
   */
  private void cacheMutexPKValue(String[] pkValues) {
    String mutexString = this.getPageCache().get(ConvertResultFormEdit.CACHEKEY_MUTEX);
    List<String> cachePKValues = null;
    if (StringUtils.isBlank(mutexString)) {
      cachePKValues = new ArrayList<String>();
    } else {
      cachePKValues = (List<String>) SerializationUtils.fromJsonString(mutexString, List.class);
    }

    Set<String> set = new HashSet<String>(cachePKValues);
    for (String pkValue : pkValues) {
      if (set.add(pkValue)) {
        cachePKValues.add(pkValue);
      }
    }

    this.getPageCache().put(ConvertResultFormEdit.CACHEKEY_MUTEX,
        SerializationUtils.toJsonString(cachePKValues));
  }

  /**
   * Releases every lock recorded in the page cache in one batch. Released keys are unregistered
   * from AutoReleaseLock, failures are logged, and an I/O failure is rethrown. With nothing cached
   * it returns before contacting the mutex service.
   */
  private void releaseMutex() {
    String entityNumber = this.getTargetEntityNumber();
    String netGroupId = this.loadMutexGroupId();

    String mutexString = this.getPageCache().get(ConvertResultFormEdit.CACHEKEY_MUTEX);
    List<String> cachePKValues = null;
    if (StringUtils.isBlank(mutexString)) {
      cachePKValues = new ArrayList<String>();
    } else {
      cachePKValues = (List<String>) SerializationUtils.fromJsonString(mutexString, List.class);
    }

    if (cachePKValues.isEmpty()) {
      return;
    }

    List<Map<String, Object>> mutexRequireList = new ArrayList<Map<String, Object>>(10);
    for (String pkValue : cachePKValues) {
      Map<String, Object> requireParam = new HashMap<>(16);
      requireParam.put("dataObjId", pkValue);
      requireParam.put("groupId", netGroupId);
      requireParam.put("entityKey", entityNumber);
      requireParam.put("operationKey", MUTEX_OPERATIONKEY);
      mutexRequireList.add(requireParam);
    }

    try {
      try (DataMutex dataMutex = DataMutex.create()) {
        Map<String, Boolean> releaseResult = dataMutex.batchRelease(mutexRequireList);
        for (Map.Entry<String, Boolean> releaseItem : releaseResult.entrySet()) {
          boolean releaseRet = releaseItem.getValue();
          String pkValue = releaseItem.getKey();
          if (releaseRet) {
            AutoReleaseLock.create().unRegister(pkValue, entityNumber, MUTEX_OPERATIONKEY);
          } else {
            log.error("释放数据对象[" + pkValue + "]互斥锁失败.");
          }
        }
      }
    } catch (IOException e) {
      ErrorCode ec = new ErrorCode(MUTEX_REQUIRE_ERROR,
          ResManager.loadKDString("释放数据对象互斥锁出错。", "ConvertResultFormEdit_13", BOS_FORM_BUSINESS,
              new Object[0]) + e.getMessage());
      throw new KDException(e, ec, new Object[0]);
    }
  }

  /**
   * Finds the target entity's network control group that contains the modify operation and keeps
   * it in the field. An empty string records that no such group exists, so later calls skip the
   * metadata lookup. The break only leaves the inner loop, so a later group that also lists modify
   * replaces an earlier one.
   */
  private String loadMutexGroupId() {
    if (this.mutex_NetCtrlGroupId != null) {
      return this.mutex_NetCtrlGroupId;
    }

    String entityNumber = this.getTargetEntityNumber();

    Map<String, List<Map<String, Object>>> netCtrlConf =
        EntityMetadataCache.getDataEntityNetCtrlOperate(entityNumber);
    if (netCtrlConf == null) {
      this.mutex_NetCtrlGroupId = "";
    } else {
      for (Map.Entry<String, List<Map<String, Object>>> groupId : netCtrlConf.entrySet()) {
        for (Map<String, Object> oper : groupId.getValue()) {
          String operKey = (String) oper.get("operationKey");
          if (StringUtils.equals(MUTEX_OPERATIONKEY, operKey)) {
            this.mutex_NetCtrlGroupId = groupId.getKey();
            break;
          }
        }
      }
      if (this.mutex_NetCtrlGroupId == null) {
        this.mutex_NetCtrlGroupId = "";
      }
    }
    return this.mutex_NetCtrlGroupId;
  }

  /**
   * Reads the targetentitynumber custom parameter from this form's show parameters.
   */
  private String getTargetEntityNumber() {
    return (String) this.getView().getFormShowParameter().getCustomParam(CustParamKey_TargetEntityNumber);
  }

  private MainEntityType getTargetMainType() {
    String entityNUmber = this.getTargetEntityNumber();
    return EntityMetadataCache.getDataEntityType(entityNUmber);
  }

  /**
   * Deserializes a fresh copy of the result from this page's cache on every call, so changes
   * persist only after updateConvertResult writes them back. A blank cache entry is logged and
   * thrown as a business exception instead of being returned as null.
   */
  private ConvertOperationResult getConvertResult() {
    String convertResultJson =
        this.getPageCache().get("ConvertOperationResult");
    if (StringUtils.isBlank(convertResultJson)) {
      log.warn("botp 下推结果已清除");
      throw new KDBizException("botp 下推结果已清除");
    }

    return SerializationUtils
        .fromJsonString(convertResultJson, ConvertOperationResult.class);
  }

  /**
   * Serializes the whole result back under the cache key that getConvertResult reads.
   */
  private void updateConvertResult(ConvertOperationResult convertResult) {
    this.getPageCache().put("ConvertOperationResult",
        SerializationUtils.toJsonString(convertResult));
  }

  private ConvertResultAttachment getAttachment() {
    if (this.attachment == null) {
      this.attachment = new ConvertResultAttachment(this.getView());
    }

    return this.attachment;
  }

  /**
   * Reference loader that fills referenced data for loaded objects through BusinessDataReader.
   */
  private IRefrencedataProvider buildRefLoader() {
    IRefrencedataProvider refLoader = new IRefrencedataProvider() {
      public void fillReferenceData(Object[] objs, IDataEntityType dType) {
        BusinessDataReader.loadRefence(objs, dType);
      }
    };
    return refLoader;
  }

  /**
   * Reruns the batch that asked for a signature, chosen by callback ID: AUDIT reruns doAuditAll,
   * SAVED reruns saveAll, and any other ID, including Submit, reruns doSubmitAll. Each rerun
   * receives the event so the signature travels in the options, and a failed client signature only
   * shows an error.
   */
  @Override
  public void signCallback(SignCallbackEvent evt) {
    if (evt == null) {
      log.warn("botp 下推签名回调结果为空。。。"); return;
    }
    log.warn("botp 下推结果批量提交签名成功回调。。。");
    ClientMethodResult ret = evt.getResult();
    if (ret.getSuccess()) {
      if (StringUtils.equalsIgnoreCase(evt.getCallbackId(), SaveStatus.AUDIT.toString())) {
        doAuditAll(true, evt);
      } else if (StringUtils.equalsIgnoreCase(evt.getCallbackId(), SaveStatus.SAVED.toString())) {
        saveAll(true, evt);
      } else {
        doSubmitAll(true, evt);
      }
    } else {
      this.getView().showErrorNotification(ResManager.loadKDString("客户端签名失败。",
          "ConvertResultFormEdit_14", BOS_FORM_BUSINESS, new Object[0]));
    }
  }
}
