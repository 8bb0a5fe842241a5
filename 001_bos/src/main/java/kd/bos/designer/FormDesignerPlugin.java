/*
 * Runs the form designer page. It loads a form's design metadata into the main designer control
 * and lets the user switch between the PC form and the sub-designers for the mobile form, the PC
 * list and the mobile list. It also saves, previews, exports and publishes that metadata. The page
 * cache is the shared state: afterBindData and later saves write id, modelType, openformid,
 * designer, localeItems, oldmetadata and modifyDate, and clicks and callbacks read them back.
 * Edits in the subformdesigner control must be committed into the main content before a view
 * switch or a save. Saving checks the environment, the version and ISV ownership, persists the
 * content, refreshes the cached keys and writes two logs.
 */
package kd.bos.designer;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.SqlParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.DcxmlSerializer;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.designer.dao.DesignerData;
import kd.bos.designer.dao.LibAddress;
import kd.bos.designer.dao.MetadataUtil;
import kd.bos.designer.dao.OperationInfo;
import kd.bos.designer.property.BillListCDWDesignerPlugin;
import kd.bos.designer.property.MobBillDesignerPlugin;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.cache.AppCache;
import kd.bos.entity.gray.AppGroupUtils;
import kd.bos.ext.form.control.events.NameCombineCreateUIElemntListener;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.container.Tab;
import kd.bos.form.control.Button;
import kd.bos.form.control.FormDesigner;
import kd.bos.form.control.Image;
import kd.bos.form.control.events.KeyPressArgs;
import kd.bos.form.control.events.PropertyEvent;
import kd.bos.form.control.events.ShortCutKeyListener;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.isv.ISVService;
import kd.bos.list.ListShowParameter;
import kd.bos.log.api.AppLogInfo;
import kd.bos.log.api.ILogService;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.AbstractElement;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.DesignerMetas;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetaLogType;
import kd.bos.metadata.dao.MetaType;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.dao.MetadataReader;
import kd.bos.metadata.dao.converter.FormMetadataConverter;
import kd.bos.metadata.dao.converter.PrintMetadataConverter;
import kd.bos.metadata.devportal.AppReader;
import kd.bos.metadata.devportal.EnvTypeHelper;
import kd.bos.metadata.entity.DesignEntityMeta;
import kd.bos.metadata.entity.DesignEntityMetaL;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.exception.ErrorInfo;
import kd.bos.metadata.form.DesignFormMeta;
import kd.bos.metadata.form.DesignFormMetaL;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.PrintMetadata;
import kd.bos.metadata.form.Style;
import kd.bos.mvc.SessionManager;
import kd.bos.mvc.form.FormController;
import kd.bos.mvc.form.IFormController;
import kd.bos.orm.query.QFilter;
import kd.bos.service.ServiceFactory;
import kd.bos.service.metadata.MetadataLogService;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.PrintServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.billtype.BillTypeServiceHelper;
import kd.bos.servicehelper.devportal.BizAppServiceHelp;
import kd.bos.servicehelper.devportal.BizCloudServiceHelp;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.bos.url.UrlService;
import kd.bos.util.ExceptionUtils;

/**
 * Registered as its own tab-select listener so a tab change resets the sub-designer side bar, and
 * as a shortcut-key listener on the main designer so keyDown can trigger a save.
 */
public class FormDesignerPlugin extends AbstractFormDesignerPlugin implements TabSelectListener, ShortCutKeyListener {
   private static Log log = LogFactory.getLog(FormDesignerPlugin.class);
   private static final String BOS_DESIGNER_PLUGIN = "bos-designer-plugin";
   private static final String MODE_TYPE = "modelType";
   private static final String CONTEXT = "context";
   private static final String VALUE = "value";
   private static final String LANGUAGE = "language";
   private static final String DESIGNER_PARAMS = "designerparams";
   private static final String FORM_ID = "formId";
   private static final String FORM_META = "formmeta";
   private static final String BIZ_APPID = "bizappid";
   private static final String OPEN_FORM_ID = "openformid";
   private static final String LOCALE_ITEMS = "localeItems";
   private static final String ENTITY_TREE = "entitytree";
   private static final String OUTLINE = "outline";
   private static final String OLD_METADATA = "oldmetadata";
   private static final String MODIFY_DATE = "modifyDate";
   private static final String IS_OLD_VIEW = "isOldView";
   private static final String ITEMS = "Items";
   private static final String ENTITY_META = "entitymeta";
   private static final String PROPERTY_NAME = "propertyName";
   private static final String ZH_CN = "zh_CN";
   private static final String PARAM_TYPE = "paramType";
   private static final String GET_USER_THEME = "getUserTheme";
   private static final String BOS_DEVPORTAL_UNITRELFORM = "bos_devportal_unitrelform";
   private static final String BIZ_UNIT = "bizunit";
   public static final String NUMBER = "number";
   public static final String PREVIEW = "preview";
   public static final String EXPORT = "export";
   public static final String LIST_PREVIEW = "listpreview";
   public static final String PUBLISH = "publish";
   public static final String SAVE = "save";
   public static final String BTN_PC = "btnpc";
   public static final String BTN_MOBILE = "btnmobile";
   public static final String BTN_PC_LIST = "btnpclist";
   public static final String BTN_MOBILE_LIST = "btnmobilelist";
   public static final String BTN_XML = "btnxml";
   public static final String BTN_USER = "btnuser";
   public static final String LIST_META = "ListMeta";
   public static final String MOB_META = "MobMeta";
   public static final String MOB_LIST_META = "MobListMeta";
   public static final String FORM_DESIGNER = "formdesigner";
   public static final String SUB_FORM_DESIGNER = "subformdesigner";
   public static final String TAB_DESIGNERS = "tabdesigners";
   public static final String DESIGNER = "designer";
   public static final String SUPERADMIN_DEFAULT_ICON = "/icons/pc/other/superAdministrators_38_38.png";
   /**
    * Localized texts resolved through ResManager under the bos-designer-plugin resource group each
    * time a plugin instance is created, not once per class like the static keys above.
    */
   public String ISV_SOURCENOTOWNED = ResManager.loadKDString("您修改的元数据不属于当前开发商", "FormDesignerPlugin_0", "bos-designer-plugin", new Object[0]);
   public String SAVE_ASERROR = ResManager.loadKDString("另存为过程中出错，请手动创建扩展页面保存！", "FormDesignerPlugin_1", "bos-designer-plugin", new Object[0]);
   public String SAVE_ASSUCCESS = ResManager.loadKDString("扩展页面创建成功！请在该扩展页面中保存", "FormDesignerPlugin_2", "bos-designer-plugin", new Object[0]);
   public static final String ISV_KINGDEE = "kingdee";
   public static final String FORM_EXT = "_ext";
   /**
    * Name used both as the page-cache key and as the metadata map key for the merge version;
    * afterBindData caches it at load and checkMetadataVersion compares it with the stored value.
    */
   private static String mergeVersion = "mergeVersion";
   /**
    * Custom-parameter name under which the current preview language is passed to each form this
    * page opens, such as previews, the XML editor and the publish console.
    */
   private static String showFormLangParam = "formConfigShowLang";

   /**
    * Copies the id and number custom parameters into the page cache, skipping null ones. With no
    * id, afterBindData opens a blank template from newParam instead of loading stored metadata.
    */
   public void initialize() {
      super.initialize();
      FormShowParameter showParameter = this.getView().getFormShowParameter();
      String id = (String)showParameter.getCustomParam("id");
      if (id != null) {
         this.getPageCache().put("id", id);
      }

      String number = (String)showParameter.getCustomParam("number");
      if (number != null) {
         this.getPageCache().put("number", number);
      }

   }

   /**
    * The cached model type picks the listeners. Query-list models get a list element listener and
    * a QueryListDesigner property-button handler in place of the base registration. Every other
    * model uses super.registerListener. The sub-designer handler is then chosen by
    * attachSubDesigner from the cached designer name.
    */
   public void registerListener(EventObject e) {
      String modeltype = this.getPageCache().get("modelType");
      FormDesigner designer = (FormDesigner)this.getView().getControl(this.getDesignerKey());
      // The name-combine listener is added for every model type, before the model-specific
      // listeners.
      designer.addCreateUIElemntListener(new NameCombineCreateUIElemntListener(this.getView()));
      if ("QueryListModel".equals(modeltype)) {
         designer.addCreateUIElemntListener(new ListCreateUIElemntListener(this.getView()));
         AbstractFormDesignerPlugin plugin = new QueryListDesigner();
         plugin.setView(this.getView());
         designer.addPropertyButtonClickListener(plugin);
      } else {
         super.registerListener(e);
      }

      // Each of these toolbar and view buttons is routed to click, which dispatches on the button
      // key.
      this.addClickListeners(new String[]{"save", "preview", "export", "publish", "btnpc", "btnmobile", "btnpclist", "btnmobilelist", "btnxml", "btnuser"});
      Tab tab = (Tab)this.getControl("tabdesigners");
      tab.addTabSelectListener(this);
      this.attachSubDesigner();
      designer.addShortCutKeyListener(this);
      designer.addCreateUIElemntListener(new ExchangeRateGroupCreateUIElemntListener());
   }

   /**
    * Chooses the sub-designer plugin from the cached designer name. ListMeta and MobListMeta get
    * BillListCDWDesignerPlugin and a list element listener, flagged as mobile only for
    * MobListMeta. MobMeta gets MobBillDesignerPlugin. Any other name, blank or null, attaches no
    * plugin.
    */
   private void attachSubDesigner() {
      String designerName = this.getPageCache().get("designer");
      AbstractFormDesignerPlugin plugin = null;
      FormDesigner designer = (FormDesigner)this.getView().getControl("subformdesigner");
      if (!"ListMeta".equals(designerName) && !"MobListMeta".equals(designerName)) {
         if ("MobMeta".equals(designerName)) {
            plugin = new MobBillDesignerPlugin();
         }
      } else {
         plugin = new BillListCDWDesignerPlugin();
         ListCreateUIElemntListener listCreateUIElemntListener = new ListCreateUIElemntListener(this.getView());
         listCreateUIElemntListener.setMobList("MobListMeta".equals(designerName));
         designer.addCreateUIElemntListener(listCreateUIElemntListener);
      }

      // plugin stays null for every name other than the three known ones, so no property-button
      // handler is added then.
      if (designer != null && plugin != null) {
         plugin.setView(this.getView());
         designer.addPropertyButtonClickListener(plugin);
      }

   }

   /**
    * Fills the sub-designer from the event's value, context and language, then activates its tab.
    * The returned map gets designerparams, holding the item id and meta type, and the designer
    * name. commitSubDesignerData later reads those two keys from the sub-designer content to write
    * the result back.
    */
   public void openSubDesigner(PropertyEvent e) {
      FormDesigner designer = (FormDesigner)this.getView().getControl("subformdesigner");
      Map tMap;
      // Any property name other than MobMeta, including ListMeta and MobListMeta, goes to the list
      // designer plugin.
      if ("MobMeta".equals(e.getPropertName())) {
         MobBillDesignerPlugin plugin = new MobBillDesignerPlugin();
         plugin.setView(this.getView());
         tMap = plugin.loadData(designer, e.getParam().get("context"), e.getPropertName(), e.getParam().get("value"), (String)e.getParam().get("language"));
      } else {
         BillListCDWDesignerPlugin plugin = new BillListCDWDesignerPlugin();
         plugin.setView(this.getView());
         tMap = plugin.loadData(designer, e.getParam().get("context"), e.getPropertName(), e.getParam().get("value"), (String)e.getParam().get("language"));
      }

      // The sub-designer tab is activated only after the data is loaded, so it opens already
      // filled.
      Tab tab = (Tab)this.getControl("tabdesigners");
      tab.activeTab("tabpagesubdesigner");
      Map<String, Object> params = new HashMap(3);
      params.put("itemId", e.getItemId());
      params.put("metaType", e.getMetaType());
      tMap.put("designerparams", params);
      tMap.put("designer", e.getPropertName());
      // attachSubDesigner, tabSelected and doPreview all read this cached name to tell which
      // sub-designer is active.
      this.getPageCache().put("designer", e.getPropertName());
   }

   /**
    * Tells the client which form the slide bill panel uses. It hides save in a production
    * environment, where saveData refuses as well. During deployment it only shows a message and
    * does not close or disable the page.
    */
   public void afterCreateNewData(EventObject evt) {
      IClientViewProxy proxy = this.getView().getService(IClientViewProxy.class);
      Map<String, Object> formParam = new HashMap(1);
      formParam.put("formId", "bos_portal_personalinfo");
      proxy.addAction("setSlideBillFormId", formParam);
      if (EnvTypeHelper.isProductEnv()) {
         this.getView().setVisible(false, new String[]{"save"});
      }

      if (EnvTypeHelper.isDeploying()) {
         String msg = ResManager.loadKDString("平台正在进行系统升级，暂不允许进行此操作，请稍后再试。", "FormDesignerPlugin_31", "bos-designer-plugin", new Object[0]);
         this.getView().showMessage(msg);
      }

   }

   /**
    * Reads the design form's app id from the meta database with a bound parameter. When no row
    * matches it returns an empty string, never null.
    */
   private String getAppIdByFormId(String id) {
      String sql = "select fbizappid from t_meta_formdesign where fid = ?";
      SqlParameter[] params = new SqlParameter[]{new SqlParameter(":fid", Types.VARCHAR, id)};
      return DB.query(DBRoute.meta, sql, params, (rs) -> {
         String id1 = "";
         if (rs.next()) {
            id1 = rs.getString(1);
         }

         return id1;
      });
   }

   /**
    * Two entry paths. With a cached id, the stored design metadata is loaded in the request
    * language, enriched and opened. Without one, a newParam custom parameter creates a blank or
    * print template. Either way the model type, the locale items and JSON snapshots of the
    * metadata are cached for the save, compare and switch handlers that follow.
    */
   public void afterBindData(EventObject e) {
      this.getView().setVisible(false, new String[]{"export"});
      FormDesigner designer = (FormDesigner)this.getView().getControl(this.getDesignerKey());
      String id = this.getPageCache().get("id");
      String openFormId = "";
      String modelType = "";
      Map<String, Object> designerMetadata = null;
      if (id != null) {
         designerMetadata = MetadataDao.loadDesignerMetadata(id, RequestContext.get().getLang().toString());
         // The form key, not the id, becomes openformid; analyseSaveResult compares against it
         // after a save to detect a changed key.
         openFormId = (String)((Map)designerMetadata.get("formmeta")).get("Key");
         // Caches the load-time modification stamp that checkMetaModifier compares against before
         // a save.
         this.recordTimeAndAquireMutex(openFormId, designerMetadata);
         this.getPageCache().put(mergeVersion, (String)designerMetadata.get(mergeVersion));
         modelType = (String)designerMetadata.get("modelType");
         // subSystem, isv, appNum and bizappid are put into the map before designer.open so they
         // reach the client with the metadata.
         designerMetadata.put("subSystem", 1);
         designerMetadata.put("isv", ISVService.getISVInfo().getId());
         String bizappId = (String)this.getView().getFormShowParameter().getCustomParam("bizappid");
         if (StringUtils.isBlank(bizappId)) {
            // When the show parameter carries no bizappid, the app id is read from the design
            // table for this id.
            bizappId = this.getAppIdByFormId(id);
         }

         if ("PrintModel".equals(modelType)) {
            this.getView().setVisible(Boolean.FALSE, new String[]{"listpreview", "publish", "export"});
         }

         // Publish is visible only for parameter form models, for example
         // ParameterFormModel_public; doPublish decides by those suffixes.
         this.getView().setVisible(modelType.startsWith("ParameterFormModel"), new String[]{"publish"});
         designerMetadata.put("appNum", AppReader.getAppNumberById(bizappId));
         designerMetadata.put("bizappid", bizappId);
         designer.open(modelType, designerMetadata);
      } else {
         FormShowParameter showParameter = this.getView().getFormShowParameter();
         Map<String, Object> newParam = (Map)showParameter.getCustomParam("newParam");
         if (newParam != null) {
            modelType = (String)newParam.get("modelType");
            // With neither a cached id nor newParam, designerMetadata stays null and modelType
            // stays empty, and the steps below run with those values.
            designerMetadata = this.createBlackTemplate(newParam);
            id = (String)designerMetadata.get("id");
            designer.open(modelType, designerMetadata);
         }
      }

      // On the load path openFormId holds the form key. On the template path it is still empty, so
      // a new template caches openformid as an empty string when its id is not blank.
      if (StringUtils.isNotBlank(id)) {
         this.getPageCache().put("openformid", openFormId);
      }

      this.getPageCache().put("modelType", modelType);
      if (designerMetadata != null) {
         // Locale items are removed from the map and kept only in the cache, so the oldmetadata
         // and originMetadata snapshots below are taken without them. editMetadata, saveData and
         // afterSetProperty put them back before use.
         this.getPageCache().put("localeItems", SerializationUtils.toJsonString(designerMetadata.remove("localeItems")));
      }

      this.initDesignerView(openFormId, modelType, designerMetadata);
      this.getView().setVisible(false, new String[]{"back"});
      // Clears the sub-designer name so the page starts on the main PC designer, matching the
      // btnpc highlight set next.
      this.getPageCache().remove("designer");
      this.setTabColor("btnpc");
      // Query-list models keep only the entity tree and outline in the side bar.
      if ("QueryListModel".equals(modelType)) {
         designer.resetSideBar(new String[]{"entitytree", "outline"});
      }

      // oldmetadata is replaced after each successful save and passed to DesignerData.save as the
      // previous state. originMetadata keeps the load-time state for MetaIsvCheck.
      this.getPageCache().put("oldmetadata", SerializationUtils.toJsonString(designerMetadata));
      this.getPageCache().put("originMetadata", SerializationUtils.toJsonString(designerMetadata));
      if (null != designerMetadata && !designerMetadata.isEmpty()) {
         // The ownership check here only shows an error. Its result is not used, so the page still
         // opens and the caption is still set.
         this.resourceCheck(designerMetadata);
         this.getView().executeClientCommand("setCaption", new Object[]{(String)designerMetadata.get("caption")});
      }

      this.switchPreviewLang(RequestContext.get().getLang().toString());
   }

   /**
    * Builds an unsaved design map from newParam. isprint=true gives a print model and hides list
    * preview, publish and export. A missing or false isprint gives a blank model. A null newParam
    * returns null.
    */
   private Map<String, Object> createBlackTemplate(Map<String, Object> newParam) {
      Map<String, Object> designerMetadata = null;
      if (newParam != null) {
         DesignerData designerData = new DesignerData();
         boolean isPrint = false;
         Object printObj = newParam.get("isprint");
         if (printObj != null) {
            isPrint = (Boolean)printObj;
         }

         if (isPrint) {
            designerMetadata = designerData.createPrintModel(newParam);
            this.getView().setVisible(Boolean.FALSE, new String[]{"listpreview", "publish", "export"});
         } else {
            designerMetadata = designerData.createBlankModel(newParam);
         }
      }

      return designerMetadata;
   }

   /**
    * Stores only the load-time modification stamp, in milliseconds, as a string under modifyDate.
    * A missing date is stored as 0.
    */
   private void recordTimeAndAquireMutex(String formId, Map<String, Object> designerMetadata) {
      Date date = (Date)designerMetadata.get("modifyDate");
      // Example: a date at 1000000 ms is cached as the string 1000000, and the conflict test then
      // needs a foreign save at 1005000 ms or later.
      long modifyDate = date == null ? 0L : date.getTime();
      this.getPageCache().put("modifyDate", String.valueOf(modifyDate));
   }

   /**
    * Sets which view-switch buttons are visible for the model type. Bill and base forms show all
    * four, unless the stored form's entity id differs from its own id; then only the PC buttons
    * are shown. Old-style views skip that lookup and show all four. Balance models show btnpc and
    * btnpclist.
    */
   private void initDesignerView(String formId, String modelType, Map<String, Object> metaData) {
      if (!modelType.equals("BillFormModel") && !modelType.equals("BaseFormModel")) {
         if (modelType.equals("BalanceModel")) {
            this.getView().setVisible(true, new String[]{"btnpc", "btnpclist"});
         } else {
            // Example: a DynamicFormModel hides btnpc and btnmobilelist, while btnmobile and
            // btnpclist keep their previous visibility; a MobileBillFormModel shows btnpc and
            // btnmobilelist.
            this.getView().setVisible(modelType.equals("MobileBillFormModel"), new String[]{"btnpc", "btnmobilelist"});
         }
      } else if (!this.isOldView(metaData)) {
         // formId holds the form number, so it is first mapped to an id and then the runtime form
         // metadata is read to compare entity and form ids.
         FormMetadata formMetadata = (FormMetadata)MetadataDao.readMeta(MetadataDao.getIdByNumber(formId, MetaCategory.Form), MetaCategory.Form);
         if (!StringUtils.equals(formMetadata.getEntityId(), formMetadata.getId())) {
            this.getView().setVisible(true, new String[]{"btnpc", "btnpclist"});
            this.getView().setVisible(false, new String[]{"btnmobile", "btnmobilelist"});
         } else {
            this.getView().setVisible(true, new String[]{"btnpc", "btnmobile", "btnpclist", "btnmobilelist"});
         }
      } else {
         this.getView().setVisible(true, new String[]{"btnpc", "btnmobile", "btnpclist", "btnmobilelist"});
      }

   }

   /**
    * With metadata, checks whether the first form item carries a MobMeta or MobListMeta key and
    * caches the answer. With null metadata, as after XML editing, it reads that cached flag
    * instead, which is false when it was never cached.
    */
   private boolean isOldView(Map<String, Object> metaData) {
      boolean isOldView = false;
      if (metaData == null) {
         isOldView = this.getPageCache().get("isOldView") != null && Boolean.parseBoolean(this.getPageCache().get("isOldView"));
      } else {
         // Index 0 of the form Items list is the root item that holds the sub-designer properties;
         // the same item is read by changeView and written by the save-time commit.
         Map<String, Object> designerItems = (Map)((List)((Map)metaData.get("formmeta")).get("Items")).get(0);
         isOldView = designerItems.containsKey("MobMeta") || designerItems.containsKey("MobListMeta");
         this.getPageCache().put("isOldView", Boolean.toString(isOldView));
      }

      return isOldView;
   }

   /**
    * btnpc and back both commit the sub-designer and return to the main tab. The other three view
    * buttons switch and recolour only when the commit succeeds, so invalid sub-designer input
    * keeps the user in place.
    */
   public void click(EventObject evt) {
      Button btn = (Button)evt.getSource();
      switch(btn.getKey()) {
      case "save":
         this.saveData();
         break;
      case "preview":
         this.doPreview();
         break;
      case "export":
         this.exportFile(true);
         break;
      case "publish":
         this.doPublish();
         break;
      case "back":
         this.back();
         break;
      case "btnpc":
         this.back();
         break;
      case "btnmobile":
         if (this.commitSubDesignerData()) {
            this.changeView("MobMeta");
            this.setTabColor(btn.getKey());
         }
         break;
      case "btnpclist":
         if (this.commitSubDesignerData()) {
            this.changeView("ListMeta");
            this.setTabColor(btn.getKey());
         }
         break;
      case "btnmobilelist":
         if (this.commitSubDesignerData()) {
            this.changeView("MobListMeta");
            this.setTabColor(btn.getKey());
         }
         break;
      case "btnxml":
         this.editMetadata();
      }

   }

   /**
    * Sets the btnuser avatar from the user's stored picture. A value containing http is used as
    * is, and any other stored path is resolved through UrlService. With no picture only user id 1
    * gets the built-in administrator icon. Long.parseLong throws on a non-numeric user id.
    */
   private void initUserInfo() {
      String userIdStr = RequestContext.get().getUserId();
      long userId = Long.parseLong(userIdStr);
      Set<String> props = new HashSet(3);
      props.add("picturefield");
      DynamicObjectType dt = EntityMetadataCache.getSubDataEntityType("bos_user", props);
      DynamicObject user = BusinessDataServiceHelper.loadSingleFromCache(userId, dt);
      String imgURL = "";
      if (user != null) {
         imgURL = user.getString("picturefield");
      }

      Image btnUser = (Image)this.getControl("btnuser");
      if (StringUtils.isBlank(imgURL)) {
         // Other users without a picture keep whatever image the control already shows.
         if (userId == 1L) {
            btnUser.setUrl("/icons/pc/other/superAdministrators_38_38.png");
         }
      } else if (imgURL.contains("http")) {
         btnUser.setUrl(imgURL);
      } else {
         btnUser.setUrl(UrlService.getFullUrlFromOos(imgURL));
      }

   }

   /**
    * Converts the current designer content, with the cached locale items put back, into design
    * metas and opens the metadata XML editor as a new tab page inside tabdesigners. The xmledit
    * close callback applies the edited result and restores the buttons hidden here.
    */
   private void editMetadata() {
      FormDesigner designer = (FormDesigner)this.getView().getControl("formdesigner");
      Map<String, Object> content = designer.getContent();
      content.put("localeItems", SerializationUtils.fromJsonString(this.getPageCache().get("localeItems"), Map.class));
      DesignerMetas metas = new DesignerMetas();
      if (content != null) {
         DesignerData designerData = new DesignerData();
         metas.setItems(designerData.getDesignerMeatadata(content));
      }

      FormShowParameter parameter = new FormShowParameter();
      parameter.setFormId("ide_metadataxml");
      parameter.getOpenStyle().setShowType(ShowType.NewTabPage);
      parameter.getOpenStyle().setTargetKey("tabdesigners");
      parameter.setCustomParam("metas", metas.toJsonString());
      CloseCallBack closeCallBack = new CloseCallBack(this, "xmledit");
      parameter.setCloseCallBack(closeCallBack);
      parameter.setCustomParam(showFormLangParam, this.getPreviewLang());
      this.getView().showForm(parameter);
      // The view, save, preview, export, XML and publish buttons are hidden while the XML editor
      // is open so no other action runs against the stale designer content.
      this.getView().setVisible(false, new String[]{"btnpc", "btnmobile", "btnpclist", "btnmobilelist", "save", "preview", "export", "btnxml", "publish"});
   }

   /**
    * Builds the event openSubDesigner expects from the main content. value is the root item's
    * property named after the sub-designer. context is the entity items, with the form items put
    * before them for MobMeta. The root item id and meta type formmeta go into the event so the
    * committed value returns to the same item.
    */
   private void changeView(String subDesignerName) {
      FormDesigner designer = (FormDesigner)this.getView().getControl("formdesigner");
      Map<String, Object> content = designer.getContent();
      Map<String, Object> formMeta = (Map)content.get("formmeta");
      Map<String, Object> entityMeta = (Map)content.get("entitymeta");
      List<Map<String, Object>> items = (List)formMeta.get("Items");
      Map<String, Object> formAp = (Map)items.get(0);
      String itemId = (String)formAp.get("Id");
      Map<String, Object> param = new HashMap(2);
      param.put("value", formAp.get(subDesignerName));
      param.put("language", content.get("language"));
      if ("MobMeta".equals(subDesignerName)) {
         List<Object> context = new ArrayList(2);
         items = (List)formMeta.get("Items");
         context.add(items);
         context.add(entityMeta.get("Items"));
         param.put("context", context);
      } else {
         param.put("context", entityMeta.get("Items"));
      }

      // Example: changeView("ListMeta") opens the list designer with the root item's ListMeta
      // value and the entity items as context.
      PropertyEvent e = new PropertyEvent(designer, itemId, "formmeta", subDesignerName, param);
      this.openSubDesigner(e);
   }

   /**
    * Resets the sub-designer side bar after a tab change. List designers keep entity tree and
    * outline, and the mobile form designer also keeps the toolbox. Any other cached name leaves
    * the side bar untouched.
    */
   public void tabSelected(TabSelectEvent e) {
      String designerName = this.getPageCache().get("designer");
      if (!"ListMeta".equals(designerName) && !"MobListMeta".equals(designerName)) {
         if ("MobMeta".equals(designerName)) {
            FormDesigner designer = (FormDesigner)this.getView().getControl("subformdesigner");
            designer.resetSideBar(new String[]{"entitytree", "outline", "toolbox"});
         }
      } else {
         FormDesigner designer = (FormDesigner)this.getView().getControl("subformdesigner");
         designer.resetSideBar(new String[]{"entitytree", "outline"});
      }

   }

   /**
    * Returns to the main designer only when the sub-designer data could be committed.
    */
   private void back() {
      if (this.commitSubDesignerData()) {
         this.switchToMainDesigner();
      }

   }

   /**
    * Stores an empty designer name rather than removing the key; attachSubDesigner, tabSelected
    * and doPreview treat the empty name like no sub-designer.
    */
   public void switchToMainDesigner() {
      Tab tab = (Tab)this.getControl("tabdesigners");
      tab.activeTab("tabpagedesigner");
      this.getPageCache().put("designer", "");
      this.setTabColor("btnpc");
   }

   /**
    * Maps a sub-designer name to a fresh plugin instance. ListMeta and MobListMeta share the list
    * plugin, MobMeta gets the mobile form plugin, and any other name returns null.
    */
   private ISubDesginer getISubDesigner(String metaType) {
      ISubDesginer plugin = null;
      if (!"ListMeta".equals(metaType) && !"MobListMeta".equals(metaType)) {
         if ("MobMeta".equals(metaType)) {
            plugin = new MobBillDesignerPlugin();
         }
      } else {
         plugin = new BillListCDWDesignerPlugin();
      }

      return plugin;
   }

   /**
    * Writes the active sub-designer's result into the main designer as a property. It returns true
    * when there is nothing to commit: no content, a blank name or an unknown name. It returns
    * false when the plugin answers Boolean.FALSE or any String, and shows a non-blank String as a
    * tip. After a map result is applied it returns true.
    */
   private boolean commitSubDesignerData() {
      FormDesigner subdesigner = (FormDesigner)this.getView().getControl("subformdesigner");
      Map<String, Object> tmap = subdesigner.getContent();
      if (tmap == null) {
         return true;
      } else {
         String designerName = (String)tmap.get("designer");
         if (StringUtils.isBlank(designerName)) {
            return true;
         } else {
            ISubDesginer plugin = this.getISubDesigner(designerName);
            if (plugin == null) {
               return true;
            } else {
               // Each call creates a new plugin instance, which needs the view before
               // getReturnData can use it.
               if (plugin instanceof IFormPlugin) {
                  ((IFormPlugin)plugin).setView(this.getView());
               }

               // designerparams was stored by openSubDesigner. propertyName is added so the plugin
               // receives the sub-designer name with the item id and meta type.
               Map<String, Object> params = (Map)tmap.get("designerparams");
               params.put("propertyName", designerName);
               Object returnData = plugin.getReturnData(subdesigner, params);
               if (returnData instanceof Boolean && !(Boolean)returnData) {
                  return false;
               } else if (returnData instanceof String) {
                  if (StringUtils.isNotBlank(returnData)) {
                     this.getView().showTipNotification((String)returnData);
                  }

                  return false;
               } else {
                  // The map result is applied to the main designer control, not to the content
                  // map; the save path uses the other overload instead.
                  FormDesigner designer = (FormDesigner)this.getView().getControl(this.getDesignerKey());
                  Map<String, Object> propValue = (Map)returnData;
                  designer.setProperty(propValue);
                  return true;
               }
            }
         }
      }
   }

   /**
    * Highlights one of the five view buttons by setting its background to #56aaff and clearing the
    * other four. A key not found in the joined list, such as save, returns before any update.
    * Example: setTabColor("btnmobile") colours btnmobile and clears btnpc, btnpclist,
    * btnmobilelist and btnxml.
    */
   private void setTabColor(String btn) {
      String btnStr = "btnpc_btnmobile_btnpclist_btnmobilelist_btnxml";
      if (!btnStr.contains(btn)) {
         return;
      }

      String[] keys = btnStr.split("_");
      Map<String, Object> activeItem = new HashMap();
      Map<String, Object> unActiveItem = new HashMap();
      activeItem.put("bc", "#56aaff");
      // A null bc clears a previous highlight instead of leaving the old colour in place.
      unActiveItem.put("bc", (Object)null);
      String[] keyArray = keys;
      int keyCount = keys.length;

      for(int index = 0; index < keyCount; ++index) {
         String key = keyArray[index];
         if (key.equals(btn)) {
            this.getView().updateControlMetadata(key, activeItem);
         } else {
            this.getView().updateControlMetadata(key, unActiveItem);
         }
      }

   }

   /**
    * setaddresscallback stores a returned library address in the session. xmledit applies edited
    * metas when the editor returns any, then restores the buttons that editMetadata hid. It
    * recomputes the view buttons with null metadata so isOldView falls back to its cached flag.
    * The base handler runs for every action id.
    */
   public void closedCallBack(ClosedCallBackEvent e) {
      if ("setaddresscallback".equals(e.getActionId())) {
         if (e.getReturnData() != null) {
            String libAddress = (String)e.getReturnData();
            SessionManager.getCurrent().put("libaddress", libAddress);
         }
      } else if ("xmledit".equals(e.getActionId())) {
         if (e.getReturnData() != null) {
            this.updateXmlToDesigner((DesignerMetas)e.getReturnData());
         }

         String modelType = this.getPageCache().get("modelType");
         String formId = this.getPageCache().get("openformid");
         this.initDesignerView(formId, modelType, (Map)null);
         // Publish again follows the model type, as in afterBindData, because editMetadata hid it
         // unconditionally.
         this.getView().setVisible(modelType.startsWith("ParameterFormModel"), new String[]{"publish"});
         this.getView().setVisible(true, new String[]{"btnxml", "preview", "save"});
      }

      super.closedCallBack(e);
   }

   /**
    * For createextendappandpage, an error is shown whatever the user chose. For
    * openeextendappandpage, a Yes answer opens the designer for the extension number cached under
    * extNum. For any other callback, a No answer disables the designer header.
    */
   public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
      if ("createextendappandpage".equals(messageBoxClosedEvent.getCallBackId())) {
         String errorMsg = ResManager.loadKDString("资源不属于当前开发商，请通过开发平台应用和资源扩展按钮扩展后再进行编辑。", "FormDesignerPlugin_27", "bos-designer-plugin", new Object[0]);
         this.getView().showErrorNotification(errorMsg);
      } else if ("openeextendappandpage".equals(messageBoxClosedEvent.getCallBackId())) {
         if (MessageBoxResult.Yes.equals(messageBoxClosedEvent.getResult())) {
            FormController srv = (FormController)this.getView().getService(IFormController.class);
            String extFormId = this.getPageCache().get("extNum");
            srv.showDesigner(extFormId);
         }
      } else if (messageBoxClosedEvent.getResult() == MessageBoxResult.No) {
         this.getView().setEnable(false, new String[]{"designerheader"});
      }

   }

   /**
    * Rebuilds metadata from the XML the editor returned. When there is a parent, its design
    * metadata is read first and its items are marked inherited. The main XML is then deserialized
    * as zh_CN into that object, and each locale XML is applied after it with its own locale id.
    * Finally the result is converted from the design row, bound to its entity, rebuilt as a zh_CN
    * design map and reopened.
    */
   private void updateXmlToDesigner(DesignerMetas designerMetas) {
      DesignFormMeta designFormMeta = designerMetas.getDesignFormMeta();
      MetadataReader reader = new MetadataReader(false);
      reader.setModelType(designFormMeta.getModelType());
      AbstractMetadata metadata = null;
      if (!StringUtils.isBlank(designFormMeta.getParentId())) {
         metadata = reader.readMeta(designFormMeta.getParentId(), OrmUtils.getDataEntityType(DesignFormMeta.class), false, true);
         if (metadata instanceof FormMetadata) {
            this.setInherit(((FormMetadata)metadata).getItems());
         }
      }

      // One serializer is reused for the form and, through bindEntityMetadata, for the entity;
      // only its binder locale changes between passes.
      DcxmlSerializer xmlSerializer = reader.getDcxmlSerializer(null);
      xmlSerializer.getBinder().setLCId("zh_CN");
      xmlSerializer.setOnlyLocaleVale(false);
      xmlSerializer.setResetLoacaleValueBy2052(true);
      // The parent metadata, or null when there is no parent, is passed as the object to fill.
      metadata = (AbstractMetadata)xmlSerializer.deserializeFromString(designFormMeta.getDataXml(), metadata);
      List<DesignFormMetaL> designFormMetaLs = designerMetas.getDesignFormMetaL();
      Iterator formMetaLIterator = designFormMetaLs.iterator();

      while(formMetaLIterator.hasNext()) {
         DesignFormMetaL designFormMetaL = (DesignFormMetaL)formMetaLIterator.next();
         xmlSerializer.getBinder().setLCId(designFormMetaL.getLocaleId());
         metadata = (AbstractMetadata)xmlSerializer.deserializeFromString(designFormMetaL.getDataXml(), metadata);
      }

      metadata.convertFromDesignMeta(designFormMeta);
      if (metadata instanceof FormMetadata) {
         this.bindEntityMetadata(designerMetas, reader, (FormMetadata)metadata, xmlSerializer);
      }

      // The rebuilt locale items are moved into the cache again, as in afterBindData, before the
      // map is opened.
      Map<String, Object> tMap = metadata.buildDesignMeta("zh_CN");
      if (tMap != null) {
         this.getPageCache().put("localeItems", SerializationUtils.toJsonString(tMap.remove("localeItems")));
      }

      FormDesigner designer = (FormDesigner)this.getView().getControl("formdesigner");
      designer.open(metadata.getModelType(), tMap);
      // After the edited metadata is opened, the page returns to the main designer tab and the PC
      // highlight.
      this.switchToMainDesigner();
   }

   /**
    * Indexes the form, then builds the entity metadata in the same order as the form: parent read
    * and marked inherited, base XML in zh_CN, then each locale XML. It is converted and indexed
    * before being attached to the form. Without a design entity row nothing is bound.
    */
   public void bindEntityMetadata(DesignerMetas designerMetas, MetadataReader reader, FormMetadata formMetadata, DcxmlSerializer xmlSerializer) {
      formMetadata.createIndex(true);
      DesignEntityMeta designEntityMeta = designerMetas.getDesignEntityMeta();
      if (designEntityMeta != null) {
         EntityMetadata entityMetadata = null;
         if (StringUtils.isNotBlank(designEntityMeta.getParentId())) {
            entityMetadata = (EntityMetadata)reader.readMeta(designEntityMeta.getParentId(), OrmUtils.getDataEntityType(DesignEntityMeta.class), false, true);
            this.setInherit(entityMetadata.getItems());
         }

         xmlSerializer.getBinder().setLCId("zh_CN");
         entityMetadata = (EntityMetadata)xmlSerializer.deserializeFromString(designEntityMeta.getDataXml(), entityMetadata);
         List<DesignEntityMetaL> designEntityMetaLs = designerMetas.getDesignEntityMetaL();
         Iterator entityMetaLIterator = designEntityMetaLs.iterator();

         while(entityMetaLIterator.hasNext()) {
            DesignEntityMetaL designEntityMetaL = (DesignEntityMetaL)entityMetaLIterator.next();
            xmlSerializer.getBinder().setLCId(designEntityMetaL.getLocaleId());
            entityMetadata = (EntityMetadata)xmlSerializer.deserializeFromString(designEntityMetaL.getDataXml(), entityMetadata);
         }

         entityMetadata.convertFromDesignMeta(designEntityMeta);
         entityMetadata.createIndex(true);
         formMetadata.bindEntityMetadata(entityMetadata);
      }

   }

   /**
    * Marks every item as inherited; each item must be an AbstractElement or the cast throws
    * ClassCastException.
    */
   private void setInherit(List<?> items) {
      Iterator itemIterator = items.iterator();

      while(itemIterator.hasNext()) {
         Object item = itemIterator.next();
         ((AbstractElement)item).setInherit(true);
      }

   }

   /**
    * Returns the library address of the subsystem. When the stored address string is empty it
    * shows an error notification and returns null. A null from MetadataUtil is returned unchanged,
    * and exportFile treats both nulls as a missing subsystem.
    */
   private LibAddress checkAddress(String subFNumber) {
      LibAddress libAddress = MetadataUtil.getLibAddress(subFNumber);
      if (libAddress != null && StringUtils.isEmpty(libAddress.getLibAddress())) {
         boolean ide_svn_choselibIsDeprecated = true;
         if (ide_svn_choselibIsDeprecated) {
            this.getView().showErrorNotification(String.format(ResManager.loadKDString("checkAddress %s 失败，getLibAddress 为空", "FormDesignerPlugin_4", "bos-designer-plugin", new Object[0]), subFNumber));
            return null;
         } else {
            FormShowParameter parameter = new FormShowParameter();
            parameter.setFormId("ide_svn_choselib");
            parameter.getOpenStyle().setShowType(ShowType.Modal);
            parameter.setCustomParam("subFnumber", subFNumber);
            parameter.setCloseCallBack(new CloseCallBack(this, "setaddresscallback"));
            parameter.setCustomParam(showFormLangParam, this.getPreviewLang());
            this.getView().showForm(parameter);
            return null;
         }
      } else {
         return libAddress;
      }
   }

   /**
    * Falls back to the subsystem Bos when the subFnumber custom parameter is missing or empty.
    */
   private String getSubSystemNumber() {
      String subFNumber = (String)this.getView().getFormShowParameter().getCustomParam("subFnumber");
      if (StringUtils.isEmpty(subFNumber)) {
         subFNumber = "Bos";
      }

      return subFNumber;
   }

   /**
    * Needs a saved form id and a library address, then exports the metadata files and caches their
    * path list as JSON under fileList. With isShowMessage, an empty error list shows the exported
    * files for 3000 ms; otherwise it shows the exported files with the error text. An exception
    * shows its message.
    */
   private void exportFile(boolean isShowMessage) {
      String id = this.getPageCache().get("id");
      if (id == null) {
         this.getView().showTipNotification(ResManager.loadKDString("请先保存！", "FormDesignerPlugin_5", "bos-designer-plugin", new Object[0]));
      } else {
         String subFNumber = this.getSubSystemNumber();
         LibAddress libAddress = this.checkAddress(subFNumber);
         if (libAddress == null) {
            this.getView().showTipNotification(ResManager.loadKDString("子系统不存在，请检查！", "FormDesignerPlugin_6", "bos-designer-plugin", new Object[0]));
         } else {
            try {
               MetadataUtil metadataUtil = new MetadataUtil();
               OperationInfo operationInfo = metadataUtil.expMetadata(id, libAddress);
               this.getPageCache().put("fileList", SerializationUtils.toJsonString(operationInfo.getFilePath()));
               if (isShowMessage) {
                  if (operationInfo.getErrorMessage().isEmpty()) {
                     this.getView().showSuccessNotification(MessageFormat.format(ResManager.loadKDString("导出成功,导出文件列表：\r\n{0}", "FormDesignerPlugin_7", "bos-designer-plugin", new Object[0]), operationInfo.getFilePathString()), 3000);
                  } else {
                     this.getView().showErrorNotification(MessageFormat.format(ResManager.loadKDString("导出失败，导出成功有文件有：\r\n{0},失败原因如下:\r\n{1}", "FormDesignerPlugin_8", "bos-designer-plugin", new Object[0]), operationInfo.getFilePathString(), operationInfo.getErrorMessageString()));
                  }
               }
            } catch (Exception e) {
               this.getView().showErrorNotification(String.format(ResManager.loadKDString("保存失败，%s", "FormDesignerPlugin_9", "bos-designer-plugin", new Object[0]), e.getMessage()));
            }

         }
      }
   }

   /**
    * Previews the list of the master form. The current id is mapped to its master id and then to
    * that master's number, so an extension previews under the master's number. A missing model
    * type, or a widget or dynamic form model, gets a tip that there is no list.
    */
   private void pcListPreview() {
      String id = this.getPageCache().get("id");
      String masterId = DesignerData.getMasterId(id);
      String key = DesignerData.getNumberById(masterId);
      String modelType = this.getPageCache().get("modelType");
      if (modelType != null && !modelType.equalsIgnoreCase("WidgetFormModel") && !modelType.equalsIgnoreCase("DynamicFormModel")) {
         ListShowParameter parameter = new ListShowParameter();
         parameter.setBillFormId(key);
         parameter.getOpenStyle().setShowType(ShowType.Modal);
         parameter.setCustomParam(showFormLangParam, this.getPreviewLang());
         this.getView().showForm(parameter);
      } else {
         this.getView().showTipNotification(ResManager.loadKDString("动态表单不存在列表，无法预览！", "FormDesignerPlugin_10", "bos-designer-plugin", new Object[0]));
      }

   }

   /**
    * Previews the master form's number as a mobile list model, by the same id to master to number
    * mapping as pcListPreview.
    */
   private void mobListPreview() {
      String id = this.getPageCache().get("id");
      String masterId = DesignerData.getMasterId(id);
      String key = DesignerData.getNumberById(masterId);
      this.preview(key, "MobileListModel");
   }

   /**
    * Sends a showForm client action with the card configuration. It carries the type, form id,
    * owning app, page id, root language and background colour. Width, height and style are added
    * only when the root sets them, along with the mobile domain URL for client requests.
    */
   private void cardModelPreview(String formId, FormMetadata meta) {
      Map<String, Object> config = new HashMap(16);
      config.put("type", "cardform");
      config.put("formId", formId);
      config.put("appId", BizAppServiceHelp.getAppIdByFormNum(formId));
      config.put("pageId", this.getView().getPageId());
      config.put("language", meta.getRootAp().getLanguage());
      if (meta.getRootAp().getWidth() != null) {
         config.put("width", meta.getRootAp().getWidth().toString());
      }

      if (meta.getRootAp().getHeight() != null) {
         config.put("height", meta.getRootAp().getHeight().toString());
      }

      config.put("backgroundColor", meta.getRootAp().getBackColor());
      Style style = meta.getRootAp().getStyle();
      if (style != null) {
         config.put("style", style.getStyle());
      }

      String mobDomainUrl = UrlService.getMobileDomainContextUrl();
      config.put("ajaxUrl", mobDomainUrl);
      IClientViewProxy clientViewProxy = this.getView().getService(IClientViewProxy.class);
      clientViewProxy.addAction("showForm", config);
   }

   /**
    * Asks the print service for a sample PDF URL built from the template's entity number and key,
    * and opens it. A blank URL produces an OK confirm box. If no print metadata is found nothing
    * happens.
    */
   private void printModelPreview(String id) {
      PrintMetadata printMeta = (PrintMetadata)MetadataDao.readMeta(id, MetaCategory.Form);
      if (printMeta != null) {
         String formId = DesignerData.getEntityNumberById(printMeta.getEntityId());
         String downloadUrl = PrintServiceHelper.createSamplePdfUrl(this.getView().getPageId(), formId, printMeta.getKey());
         if (StringUtils.isNotBlank(downloadUrl)) {
            this.getView().openUrl(downloadUrl);
         } else {
            this.getView().showConfirm(ResManager.loadKDString("打印时发生错误，可能是模板绑定字段已在单据中删除", "FormDesignerPlugin_11", "bos-designer-plugin", new Object[0]), MessageBoxOptions.OK);
         }
      }

   }

   /**
    * Routes a preview by model type and active sub-designer. Mobile models and
    * MobUserGuideFormModel preview as mobile bill forms, except a mobile bill form in the mobile
    * list designer. Card models use the client-side card preview. Other models switch on the
    * cached designer name, and the default case goes to previewForm.
    */
   private void doPreview() {
      String id = this.getPageCache().get("id");
      String masterId = DesignerData.getMasterId(id);
      // A null name is replaced by an empty string because a Java switch on a null String throws
      // NullPointerException.
      String designerName = this.getPageCache().get("designer") == null ? "" : this.getPageCache().get("designer");
      String modelType = this.getPageCache().get("modelType");
      if (!modelType.startsWith("Mobile") && !"MobUserGuideFormModel".equals(modelType)) {
         if ("CardModel".equals(modelType)) {
            String formId = DesignerData.getNumberById(masterId);
            if (StringUtils.isBlank(formId)) {
               return;
            }

            FormMetadata meta = (FormMetadata)MetadataDao.readMeta(id, MetaCategory.Form);
            this.cardModelPreview(formId, meta);
         } else {
            String key;
            String number;
            switch(designerName) {
            case "ListMeta":
               this.pcListPreview();
               break;
            case "MobListMeta":
               this.mobListPreview();
               break;
            case "MobMeta":
               // The mobile form is previewed under the master number plus _mob; for example, a
               // master numbered demo_bill previews demo_bill_mob.
               key = DesignerData.getNumberById(masterId) + "_mob";
               this.preview(key, "MobileBillFormModel");
               break;
            default:
               number = DesignerData.getNumberById(masterId);
               // A blank number, as for an unsaved form, ends the preview without a message.
               if (StringUtils.isBlank(number)) {
                  return;
               }

               this.previewForm(modelType, id, number);
            }

         }
      } else if ("MobileBillFormModel".equals(modelType) && "MobListMeta".equals(designerName)) {
         this.mobListPreview();
      } else {
         this.preview(DesignerData.getNumberById(masterId), "MobileBillFormModel");
      }
   }

   /**
    * Print models open a sample PDF and query lists open as a modal list. Every other model opens
    * the form by number in a modal window. The list and form previews carry the preview language.
    */
   private void previewForm(String modelType, String id, String number) {
      if (modelType.equals("PrintModel")) {
         this.printModelPreview(id);
      } else if ("QueryListModel".equals(modelType)) {
         ListShowParameter parameter = new ListShowParameter();
         parameter.setBillFormId(number);
         parameter.getOpenStyle().setShowType(ShowType.Modal);
         parameter.setCustomParam(showFormLangParam, this.getPreviewLang());
         this.getView().showForm(parameter);
      } else {
         Map<String, Object> para = new HashMap();
         para.put("formId", number);
         FormShowParameter showParameter = FormShowParameter.createFormShowParameter(para);
         showParameter.getOpenStyle().setShowType(ShowType.Modal);
         showParameter.setCustomParam(showFormLangParam, this.getPreviewLang());
         this.getView().showForm(showParameter);
      }

   }

   /**
    * Reports a save conflict and returns false. The message names the saving user and time when
    * the modifier is known, and is generic otherwise. A null cached stamp, a save by the current
    * user, or a missing latest date count as no conflict. Example: cached 1000000 and latest
    * 1005000 by another user is a conflict; 1004999 is not.
    */
   private boolean checkMetaModifier(Map<String, Object> lastestMetadata, String modifyTimeStamp, StringBuilder errMsgBuilder) {
      if (modifyTimeStamp == null) {
         return true;
      } else {
         Date lastestModifyDate = (Date)lastestMetadata.get("modifyDate");
         String modifyId = (String)lastestMetadata.get("modifierId");
         // Conflict only when another user saved at least 5 seconds after the cached timestamp
         if (!StringUtils.equals(RequestContext.get().getUserId(), modifyId) && lastestModifyDate != null && lastestModifyDate.getTime() >= Long.parseLong(modifyTimeStamp) + 5000L) {
            if (StringUtils.isNotBlank(modifyId)) {
               Map<String, Object> userInfo = UserServiceHelper.getUserInfoByID(Long.parseLong(modifyId));
               // When the user lookup returns null nothing is appended, yet false is still
               // returned, so the caller's notification text is empty.
               if (userInfo != null) {
                  errMsgBuilder.append(ResManager.loadKDString("该表单元数据已经被", "FormDesignerPlugin_12", "bos-designer-plugin", new Object[0])).append(userInfo.get("name")).append(ResManager.loadKDString("在", "FormDesignerPlugin_13", "bos-designer-plugin", new Object[0])).append(DateFormat.getDateTimeInstance().format(lastestModifyDate)).append(ResManager.loadKDString("保存，可能存在版本冲突，请刷新页面后修改", "FormDesignerPlugin_14", "bos-designer-plugin", new Object[0]));
               }
            } else {
               errMsgBuilder.append(ResManager.loadKDString("该表单元数据已经被其他用户保存，可能存在版本冲突，请刷新页面后修改", "FormDesignerPlugin_15", "bos-designer-plugin", new Object[0]));
            }

            return false;
         } else {
            return true;
         }
      }
   }

   /**
    * Passes for an unsaved form with no cached id. Otherwise it reloads the stored metadata and
    * fails on a newer save by another user. It also fails when a merge version was cached at load
    * and the stored one now differs. A blank cached merge version skips that second test.
    */
   private boolean checkMetadataVersion() {
      String id = this.getPageCache().get("id");
      if (StringUtils.isBlank(id)) {
         return true;
      } else {
         String modifyDate = this.getPageCache().get("modifyDate");
         Map<String, Object> lastestMetadata = MetadataDao.loadDesignerMetadata(id);
         StringBuilder errMsgBuilder = new StringBuilder();
         if (!this.checkMetaModifier(lastestMetadata, modifyDate, errMsgBuilder)) {
            this.getView().showErrorNotification(errMsgBuilder.toString());
            return false;
         } else {
            String oldMergeVer = this.getPageCache().get(mergeVersion);
            if (StringUtils.isBlank(oldMergeVer)) {
               return true;
            } else {
               String newMergeVer = (String)lastestMetadata.get(mergeVersion);
               if (!oldMergeVer.equals(newMergeVer)) {
                  log.info(String.format("该表单元数据或源页面已经被其他用户保存，可能存在版本冲突，请刷新页面后修改,设计器缓存版本：%s,新版本：%s", oldMergeVer, newMergeVer));
                  this.getView().showErrorNotification(ResManager.loadKDString("该表单元数据或源页面已经被其他用户保存，可能存在版本冲突，请刷新页面后修改", "FormDesignerPlugin_15", "bos-designer-plugin", new Object[0]));
                  return false;
               } else {
                  return true;
               }
            }
         }
      }
   }

   /**
    * Converts the content to metadata to read its ISV, using the print converter for PrintModel
    * and the form converter otherwise. It fails with an error when no ISV is registered. Metadata
    * without an ISV counts as the current ISV only when that equals ISV_KINGDEE. Content flagged
    * isDeveloper=false skips the ownership test; a missing flag does not.
    */
   private boolean resourceCheck(Map<String, Object> content) {
      String currentIsv = ISVService.getISVInfo().getId();
      if (StringUtils.isBlank(currentIsv)) {
         String errorMsg = ResManager.loadKDString("当前数据中心未注册开发商，请用超级用户登录并注册开发商！", "DesignerData_1", "bos-designer-plugin", new Object[0]);
         this.getView().showErrorNotification(errorMsg);
         return false;
      } else {
         Map<String, Object> formMeta = (Map)content.get("formmeta");
         String modelType = (String)formMeta.get("ModelType");
         AbstractMetadata meta = ("PrintModel".equals(modelType) ? new PrintMetadataConverter() : new FormMetadataConverter()).convertTo(content);
         String metadataIsv = meta.getIsv();
         if ("kingdee".equalsIgnoreCase(currentIsv) && StringUtils.isBlank(metadataIsv)) {
            metadataIsv = currentIsv;
         }

         Boolean isDeveloper = (Boolean)content.get("isDeveloper");
         if (null != isDeveloper && !isDeveloper) {
            return true;
         } else if (StringUtils.equals(currentIsv, metadataIsv)) {
            return true;
         } else {
            String errorMsg = ResManager.loadKDString("资源不属于当前开发商，请通过开发平台应用和资源扩展按钮扩展后再进行编辑。", "FormDesignerPlugin_27", "bos-designer-plugin", new Object[0]);
            this.getView().showErrorNotification(errorMsg);
            return false;
         }
      }
   }

   /**
    * Scans the form items for one whose OperationKey is draft. The do-while returns false when the
    * list runs out and true at the first match; an empty list gives false.
    */
   private boolean existDraftOp(Map<String, Object> content) {
      List<Object> formItems = (List)((Map)content.get("formmeta")).get("Items");
      Iterator itemIterator = formItems.iterator();

      Map map;
      do {
         if (!itemIterator.hasNext()) {
            return false;
         }

         Object object = itemIterator.next();
         map = (Map)object;
      } while(!map.containsKey("OperationKey") || !"draft".equals(map.get("OperationKey")));

      return true;
   }

   /**
    * Refuses to save in a gray group, a production environment or during deployment, each with its
    * own error. Print models skip the version check and others must pass it. Locale items are
    * restored and sub-designer edits merged into the root item. Draft operations are rejected and
    * ownership is checked before DesignerData.save runs against the oldmetadata snapshot.
    */
   private void saveData() {
      if (AppGroupUtils.isGrayGroup()) {
         String errorMsg = ResManager.loadKDString("灰度功能不允许编辑元数据。", "FormDesignerPlugin_32", "bos-designer-plugin", new Object[0]);
         this.getView().showErrorNotification(errorMsg);
      } else if (EnvTypeHelper.isProductEnv()) {
         String errorMsg = ResManager.loadKDString("为保证环境稳定，生产环境暂不允许编辑元数据", "FormDesignerPlugin_28", "bos-designer-plugin", new Object[0]);
         this.getView().showErrorNotification(errorMsg);
      } else if (EnvTypeHelper.isDeploying()) {
         String errorMsg = ResManager.loadKDString("平台正在进行系统升级，暂不允许进行此操作，请稍后再试。", "FormDesignerPlugin_31", "bos-designer-plugin", new Object[0]);
         this.getView().showErrorNotification(errorMsg);
      } else {
         FormDesigner designer = (FormDesigner)this.getView().getControl("formdesigner");
         Map<String, Object> content = designer.getContent();
         // The || short-circuits, so checkMetadataVersion is not called at all for a PrintModel.
         if (content != null && ("PrintModel".equalsIgnoreCase(content.get("modelType").toString()) || this.checkMetadataVersion())) {
            content.put("localeItems", SerializationUtils.fromJsonString(this.getPageCache().get("localeItems"), Map.class));
            // The save-time overload writes the sub-designer result into this content map, so the
            // saved data includes edits still open in the sub-designer.
            boolean isCommit = this.commitSubDesignerData(content);
            if (isCommit && !content.isEmpty()) {
               boolean flag = this.existDraftOp(content);
               DesignerData designerData = new DesignerData();
               if (!flag) {
                  if (!this.resourceCheck(content)) {
                     return;
                  }

                  String oldContent = this.getPageCache().get("oldmetadata");
                  // The previous snapshot is deserialized from the cache; after a successful save
                  // analyseSaveResult replaces it with the content just saved.
                  Map<String, Object> result = designerData.save(content, SerializationUtils.fromJsonString(oldContent, Map.class));
                  Date date = (Date)result.get("modifyDate");
                  // The stored modification time from the result becomes the new baseline for the
                  // conflict check. Without one the current clock time is used, so the next save
                  // compares against this one.
                  this.getPageCache().put("modifyDate", String.valueOf(date == null ? System.currentTimeMillis() : date.getTime()));
                  this.analyseSaveResult(content, result);
               } else {
                  this.getView().showErrorNotification(ResManager.loadKDString("现在draft全部修改为save,请修改后保存", "FormDesignerPlugin_19", "bos-designer-plugin", new Object[0]));
               }

            }
         }
      }
   }

   /**
    * On success it runs the ISV check against the load-time snapshot and replaces oldmetadata.
    * When the form key changed it moves bill types from the old key to the new one. The caches are
    * refreshed, both logs written, and the message shown as a tip when the result warns. On
    * failure the errors are marked in the designer and shown as one notification.
    */
   private void analyseSaveResult(Map<String, Object> content, Map<String, Object> result) {
      FormDesigner designer = (FormDesigner)this.getView().getControl("formdesigner");
      boolean success = (Boolean)result.get("success");
      if (success) {
         String originMetaCache = this.getPageCache().get("originMetadata");
         MetaIsvCheck.check(this.getView(), content, originMetaCache);
         this.getPageCache().put("oldmetadata", SerializationUtils.toJsonString(content));
         String openformId = (String)((Map)content.get("formmeta")).get("Key");
         String oldKey = this.getPageCache().get("openformid");
         // oldKey can be empty or null for a form opened from a template, and then differs from
         // any non-empty key.
         if (!openformId.equals(oldKey)) {
            this.getPageCache().put("openformid", openformId);
            BillTypeServiceHelper.updateBillTypeFormId(openformId, oldKey);
         }

         Map<String, Object> contentMap = (Map)content.get("formmeta");
         Map<String, String> cacheValues = new HashMap(3);
         cacheValues.put("openformid", openformId);
         cacheValues.put("id", (String)contentMap.get("Id"));
         cacheValues.put("number", (String)contentMap.get("Key"));
         // openformid, id and number are refreshed together so later previews, exports and version
         // checks use the saved identity.
         this.getPageCache().put(cacheValues);
         this.buildLogInfo(openformId);
         this.writeLog((String)contentMap.get("Id"), openformId);
         if (Boolean.TRUE.equals(result.get("warning"))) {
            this.getView().showTipNotification((String)result.get("message"));
         } else {
            this.getView().showSuccessNotification((String)result.get("message"));
         }
      } else {
         List<ErrorInfo> errorList = (List)result.get("errors");
         // The ErrorInfo list goes through JSON to become the plain maps that showErrors takes.
         String strError = SerializationUtils.toJsonString(errorList);
         List<Map<String, Object>> errorMaps = SerializationUtils.fromJsonStringToList(strError, Map.class);
         designer.showErrors(errorMaps);
         this.getView().showErrorNotification(this.buildErrMsg(errorList));
      }

   }

   /**
    * Concatenates every error text with no separator, then replaces inner full stops. Example: A。
    * and B。 give A。B。, which becomes A，B。 because the loop stops before the last character.
    */
   private String buildErrMsg(List<ErrorInfo> errorList) {
      List<String> list = new ArrayList(10);
      Iterator errorIterator = errorList.iterator();

      while(errorIterator.hasNext()) {
         ErrorInfo error = (ErrorInfo)errorIterator.next();
         list.add(error.getError());
      }

      StringBuilder errBuilder = new StringBuilder();
      Iterator messageIterator = list.iterator();

      while(messageIterator.hasNext()) {
         String message = (String)messageIterator.next();
         errBuilder.append(message);
      }

      // Turn every inner full stop into a comma so the messages read as one sentence
      for(int i = 0; i < errBuilder.length() - 1; ++i) {
         if (errBuilder.charAt(i) == '\u3002') {
            errBuilder.setCharAt(i, '\uff0c');
         }
      }

      return errBuilder.toString();
   }

   /**
    * Save-time variant: it writes the sub-designer result straight into the root item of the given
    * content under the returned propertyName. It does not set a property on the designer control.
    * The return rules match the no-argument version, and an unknown designer name returns true
    * without changes.
    */
   public boolean commitSubDesignerData(Map<String, Object> content) {
      FormDesigner subdesigner = (FormDesigner)this.getView().getControl("subformdesigner");
      Map<String, Object> tmap = subdesigner.getContent();
      if (tmap == null) {
         return true;
      } else {
         String designerName = (String)tmap.get("designer");
         if (StringUtils.isBlank(designerName)) {
            return true;
         } else {
            ISubDesginer plugin = null;
            if (!"ListMeta".equals(designerName) && !"MobListMeta".equals(designerName)) {
               if ("MobMeta".equals(designerName)) {
                  plugin = new MobBillDesignerPlugin();
               }
            } else {
               plugin = new BillListCDWDesignerPlugin();
            }

            if (plugin != null) {
               if (plugin instanceof IFormPlugin) {
                  ((IFormPlugin)plugin).setView(this.getView());
               }

               // designerparams comes from openSubDesigner; adding propertyName tells the plugin
               // which sub-designer value to return.
               Map<String, Object> params = (Map)tmap.get("designerparams");
               params.put("propertyName", designerName);
               Object returnData = plugin.getReturnData(subdesigner, params);
               if (returnData instanceof Boolean && !(Boolean)returnData) {
                  return false;
               }

               if (returnData instanceof String) {
                  if (StringUtils.isNotBlank(returnData)) {
                     this.getView().showTipNotification((String)returnData);
                  }

                  return false;
               }

               Map<String, Object> formMeta = (Map)content.get("formmeta");
               List<Map<String, Object>> items = (List)formMeta.get("Items");
               Map<String, Object> formAp = (Map)items.get(0);
               Map<String, Object> value = (Map)returnData;
               // Example: a result with propertyName MobMeta sets the root item's MobMeta key, the
               // same key changeView read the value from.
               formAp.put((String)value.get("propertyName"), value.get("value"));
            }

            return true;
         }
      }
   }

   /**
    * Opens the parameter publish console. The app id comes from bizappid or, when that is blank,
    * from the runtime metadata of the id parameter. Application parameters pass the app id and
    * public parameters pass public. Cloud parameters set the cloud id but only show a message and
    * return. Any other model type shows an error.
    */
   private void doPublish() {
      FormShowParameter parameter = new FormShowParameter();
      parameter.setFormId("ide_parapublishconsole");
      parameter.getOpenStyle().setShowType(ShowType.Modal);
      parameter.setParentFormId(this.getView().getFormShowParameter().getFormId());
      Map<String, Object> params = this.getView().getFormShowParameter().getCustomParams();
      String appId = (String)params.get("bizappid");
      if (StringUtils.isBlank(appId)) {
         String id = (String)params.get("id");
         AbstractMetadata formMetadata = MetadataDao.readRuntimeMeta(id, MetaCategory.Form);
         appId = formMetadata.getBizappId();
      }

      String modelType = this.getPageCache().get("modelType");
      DynamicObject cloudObj = BizCloudServiceHelp.getBizCloudByAppID(appId);
      switch(modelType) {
      case "ParameterFormModel_application":
         parameter.setCustomParam("paramType", appId);
         break;
      case "ParameterFormModel_cloud":
         parameter.setCustomParam("paramType", cloudObj.getString("id"));
         this.getView().showMessage(ResManager.loadKDString("暂不支持云参数发布", "FormDesignerPlugin_26", "bos-designer-plugin", new Object[0]));
         return;
      case "ParameterFormModel_public":
         parameter.setCustomParam("paramType", "public");
         break;
      default:
         this.getView().showErrorNotification(ResManager.loadKDString("只支持公共参数、云产品参数、应用参数的发布", "FormDesignerPlugin_20", "bos-designer-plugin", new Object[0]));
         return;
      }

      // The preview language is passed only on the two paths that actually open the console.
      parameter.setCustomParam(showFormLangParam, this.getPreviewLang());
      this.getView().showForm(parameter);
   }

   /**
    * A Language change rebuilds the design map for the new language from the current content. It
    * restores each item's Inherit flag from the stored metadata in that language, switches the
    * preview language and reopens the designer. The new locale items are then moved back into the
    * cache.
    */
   public void afterSetProperty(PropertyEvent e) {
      String propertyName = e.getPropertName();
      if ("Language".equals(propertyName)) {
         FormDesigner designer = (FormDesigner)this.getView().getControl("formdesigner");
         Map<String, Object> content = designer.getContent();
         String lang = (String)e.getParam().get("value");
         content.put("localeItems", SerializationUtils.fromJsonString(this.getPageCache().get("localeItems"), Map.class));
         DesignerData designerData = new DesignerData();
         Map<String, Object> tMap = designerData.getMeatadata(content, lang);
         String modelType = (String)tMap.get("modelType");
         // Inherit flags are filled into the map before it is opened, so the reopened designer
         // carries them.
         this.fillInheritProperty(tMap, lang);
         this.switchPreviewLang(lang);
         designer.open(modelType, tMap);
         this.getPageCache().put("localeItems", SerializationUtils.toJsonString(tMap.remove("localeItems")));
      }

   }

   /**
    * Skips unsaved forms with a blank id and forms whose stored design metadata is missing,
    * leaving the map unchanged.
    */
   private void fillInheritProperty(Map<String, Object> designMeta, String lang) {
      if (null != designMeta) {
         String id = (String)designMeta.get("id");
         if (!StringUtils.isBlank(id)) {
            Map<String, Object> originDesignMeta = MetadataDao.loadDesignerMetadata(id, lang);
            if (null != originDesignMeta) {
               Map<String, Object> originFormMeta = (Map)originDesignMeta.get("formmeta");
               Map<String, Object> originEntityMeta = (Map)originDesignMeta.get("entitymeta");
               Map<String, Boolean> originControlInheritMap = this.getInheritMap(originFormMeta);
               Map<String, Boolean> originEntityInheritMap = this.getInheritMap(originEntityMeta);
               Map<String, Object> formMeta = (Map)designMeta.get("formmeta");
               Map<String, Object> entityMeta = (Map)designMeta.get("entitymeta");
               this.fillInherit(formMeta, originControlInheritMap);
               this.fillInherit(entityMeta, originEntityInheritMap);
            }
         }
      }
   }

   /**
    * Only items whose Id appears in the map get their Inherit value replaced; other items, and
    * items with a blank Id, keep theirs.
    */
   private void fillInherit(Map<String, Object> meta, Map<String, Boolean> inheritMap) {
      if (null != meta) {
         List<Map<String, Object>> items = (List)meta.get("Items");
         if (null != items) {
            Iterator itemIterator = items.iterator();

            while(itemIterator.hasNext()) {
               Map<String, Object> item = (Map)itemIterator.next();
               String id = (String)item.get("Id");
               if (!StringUtils.isBlank(id)) {
                  if (inheritMap.containsKey(id)) {
                     item.put("Inherit", inheritMap.get(id));
                  }
               }
            }

         }
      }
   }

   /**
    * Maps each item Id to its Inherit flag, skipping blank ids and items without a flag. A null
    * meta or a missing Items list gives an empty map.
    */
   private Map<String, Boolean> getInheritMap(Map<String, Object> meta) {
      Map<String, Boolean> inheritMap = new HashMap();
      if (null == meta) {
         return inheritMap;
      } else {
         List<Map<String, Object>> items = (List)meta.get("Items");
         if (null == items) {
            return inheritMap;
         } else {
            Iterator itemIterator = items.iterator();

            while(itemIterator.hasNext()) {
               Map<String, Object> item = (Map)itemIterator.next();
               String id = (String)item.get("Id");
               Boolean inherit = (Boolean)item.get("Inherit");
               if (!StringUtils.isBlank(id)) {
                  if (null != inherit) {
                     inheritMap.put(id, inherit);
                  }
               }
            }

            return inheritMap;
         }
      }
   }

   /**
    * Handles theme requests from the client. getThemeCSS returns the CSS for a theme number and
    * getUserTheme returns the current user's theme. setUserTheme stores the choice and caches its
    * number in the bos app cache, and showMobileCtrl previews cos_component. A non-numeric user id
    * ends the get and set cases silently.
    */
   public void customEvent(CustomEventArgs e) {
      Long userID = 0L;
      Long themeID = 0L;
      String userIDStr = null;
      String themeIDStr = null;
      IClientViewProxy clientViewProxy = this.getView().getService(IClientViewProxy.class);
      String key = e.getKey();
      switch(key) {
      case "getThemeCSS":
         String themeNum = themeIDStr = e.getEventArgs();
         if (StringUtils.isEmpty(themeNum)) {
            String errorMessage = ResManager.loadKDString("参数解析异常： 不存在参数 themeNum", "FormDesignerPlugin_21", "bos-designer-plugin", new Object[0]);
            // An empty theme number is reported through the getUserTheme client method, not
            // through getThemeCSS.
            clientViewProxy.invokeControlMethod(this.getView().getPageId(), "getUserTheme", new Object[]{errorMessage});
         } else {
            String css = UserServiceHelper.getThemeCSS(themeNum);
            clientViewProxy.invokeControlMethod(this.getView().getPageId(), "getThemeCSS", new Object[]{css});
         }
         break;
      case "getUserTheme":
         userIDStr = RequestContext.get().getUserId();

         try {
            userID = Long.parseLong(userIDStr);
         } catch (Exception ex) {
            return;
         }

         Map<String, Object> theme = UserServiceHelper.getUserTheme(userID);
         clientViewProxy.invokeControlMethod(this.getView().getPageId(), "getUserTheme", new Object[]{theme});
         break;
      case "setUserTheme":
         userIDStr = RequestContext.get().getUserId();
         themeIDStr = e.getEventArgs();

         try {
            userID = Long.parseLong(userIDStr);
         } catch (Exception ex) {
            return;
         }

         try {
            // themeID stays 0 both for a non-numeric argument and for the argument 0, and both
            // then take the theme-number branch.
            themeID = Long.parseLong(themeIDStr);
         } catch (Exception ex) {
            themeID = 0L;
         }

         // A non-numeric argument is treated as a theme number
         if (themeID == 0L) {
            UserServiceHelper.setUserTheme(userID, themeIDStr);
         } else {
            UserServiceHelper.setUserTheme(userID, themeID);
         }

         Map<String, Object> result = new HashMap();
         result.put("themeNum", themeIDStr);
         // Example: user 100 choosing theme 3 stores the JSON of themeNum 3 under the key
         // theme100.
         AppCache.get("bos").put("theme" + userID, SerializationUtils.toJsonString(result));
         break;
      case "showMobileCtrl":
         this.preview("cos_component", "MobileBillFormModel");
      }

   }

   public void keyDown(KeyPressArgs keys) {
      // Ctrl+S
      if (keys.isCtrlKey() && keys.getKeyCode() == 83) {
         this.saveData();
      }

   }

   /**
    * Adds an application log entry for a successful save through ILogService.
    */
   private void buildLogInfo(String formId) {
      ILogService logService = ServiceFactory.getService(ILogService.class);
      String msg = ResManager.loadKDString("表单元数据保存成功", "FormDesignerPlugin_22", "bos-designer-plugin", new Object[0]);
      AppLogInfo logInfo = this.doBuildLogInfo(formId, msg);
      logService.addLog(logInfo);
   }

   /**
    * Fills the log entry from the request context: user, org, client type and login IP. The ide
    * app is the business app and the form key the business object. Long.valueOf throws on a
    * non-numeric user id.
    */
   private AppLogInfo doBuildLogInfo(String formId, String msg) {
      AppLogInfo logInfo = new AppLogInfo();
      logInfo.setUserID(Long.valueOf(RequestContext.get().getUserId()));
      logInfo.setBizAppID(BizAppServiceHelp.getAppIdByAppNumber("ide"));
      logInfo.setBizObjID(formId);
      logInfo.setOrgID(RequestContext.get().getOrgId());
      logInfo.setOpTime(new Date());
      logInfo.setClientType(RequestContext.get().getClient());
      logInfo.setClientIP(RequestContext.get().getLoginIP());
      logInfo.setOpName(ResManager.loadKDString("保存表单元数据", "FormDesignerPlugin_23", "bos-designer-plugin", new Object[0]));
      logInfo.setOpDescription(msg);
      return logInfo;
   }

   /**
    * Records a form-design metadata log under a new global id. Any failure is only written to the
    * class log, so the save still reports its result.
    */
   private void writeLog(String formId, String formNumber) {
      try {
         long fid = DB.genGlobalLongId();
         MetadataLogService logService = ServiceFactory.getService(MetadataLogService.class);
         logService.addMetaLog(formId, formNumber, MetaLogType.FormDesign.getValue(), fid, MetaType.Form.getValue());
      } catch (Exception e) {
         log.error("保存元数据日志失败，err：" + ExceptionUtils.getExceptionStackTraceMessage(e));
      }

   }

   /**
    * Derives an extension number. It lower-cases the number and adds the current ISV id and an
    * underscore in front, unless the ISV is blank, equals ISV_KINGDEE or is already the prefix. It
    * then appends _ext and keeps at most 25 characters, suffix included. Example: ISV abc and
    * BillA give abc_billa_ext.
    */
   public String autoExtendedNumber(String number) {
      String isv = ISVService.getISVInfo().getId();
      number = number.toLowerCase();
      if (!"kingdee".equalsIgnoreCase(isv) && StringUtils.isNotBlank(isv) && !number.startsWith(isv.toLowerCase() + "_")) {
         number = isv.toLowerCase() + "_" + number;
      }

      number = number + "_ext";
      // A 30-character result keeps its first 21 characters followed by _ext, 25 in total.
      if (number.length() > 25) {
         int tag_len = "_ext".length();
         number = number.substring(0, 25 - tag_len) + "_ext";
      }

      return number;
   }

   /**
    * Numbers of up to 25 characters get the extension count appended when it is above zero. Longer
    * ones are cut to 25 minus the tag length and the tag is added; with a count they are cut
    * further to fit its digits. Example: tag _ext and count 3 give the first 20 characters, _ext
    * and 3, 25 in all.
    */
   public String autoFormNumber(String formNumber, String tag, String formId, String masterId) {
      int formCounts = this.getExtFormCounts(formId, masterId);
      int tag_len;
      if (formNumber.length() <= 25) {
         if (formCounts > 0) {
            formNumber = formNumber + formCounts;
         }
      } else {
         tag_len = tag.length();
         formNumber = formNumber.substring(0, 25 - tag_len) + tag;
         if (formCounts > 0) {
            int i_len = String.valueOf(formCounts).length();
            formNumber = formNumber.substring(0, 25 - tag_len - i_len) + tag + formCounts;
         }
      }

      return formNumber;
   }

   public int getExtFormCounts(String formId, String masterId) {
      // The query counts the rows that share the master id.
      String sql = String.format("select count(1) from %s where FMASTERID = ? ", "T_META_FORMDESIGN");
      SqlParameter[] params = new SqlParameter[1];
      // The master id is used when present, otherwise the form id itself acts as the master.
      if (StringUtils.isBlank(masterId)) {
         params[0] = new SqlParameter(":FMASTERID", Types.VARCHAR, formId);
      } else {
         params[0] = new SqlParameter(":FMASTERID", Types.VARCHAR, masterId);
      }

      // A result with no row yields 0.
      return DB.query(DBRoute.meta, sql, params, new ResultSetHandler<Integer>() {
         public Integer handle(ResultSet rs) throws SQLException {
            int isvcount = 0;
            if (rs.next()) {
               isvcount = rs.getInt(1);
            }

            return isvcount;
         }
      });
   }

   /**
    * True when the entity sourceNum has at least one record matching the filters from
    * sourceBeloneToIsv.
    */
   private boolean sourceHasExtended(String sourceId, String sourceNum) {
      boolean flag = false;
      QFilter[] filters = this.sourceBeloneToIsv(sourceId);
      if (QueryServiceHelper.exists(sourceNum, filters)) {
         flag = true;
      }

      return flag;
   }

   /**
    * Selects extension rows of type 2 whose parentid is the source and whose isv is the current
    * ISV. For the ISV_KINGDEE id, a null isv or a single-space isv also matches.
    */
   private QFilter[] sourceBeloneToIsv(String sourceId) {
      String currentIsv = ISVService.getISVInfo().getId();
      QFilter q = new QFilter("parentid", "=", sourceId);
      q.and(new QFilter("type", "=", "2"));
      QFilter qIsv = new QFilter("isv", "=", currentIsv);
      if ("kingdee".equalsIgnoreCase(currentIsv)) {
         QFilter qIsvNull = new QFilter("isv", "is null", true);
         qIsvNull = qIsvNull.or(new QFilter("isv", "=", " "));
         qIsv = qIsv.or(qIsvNull);
      }

      return new QFilter[]{q, qIsv};
   }

   /**
    * Copies the business unit that links formId to bizAppId and saves a new unit-form relation for
    * newFormId in extAppId. Returns false when saving throws.
    */
   private boolean createFormRel(String bizAppId, String extAppId, String newFormId, String formId) {
      QFilter appFilter = new QFilter("bizapp", "=", bizAppId);
      QFilter formFilter = new QFilter("form", "=", formId);
      QFilter[] formFilters = new QFilter[]{appFilter, formFilter};
      DynamicObject unitRelForm = BusinessDataServiceHelper.loadSingleFromCache("bos_devportal_unitrelform", "bizunit", formFilters);
      String bizunitId = unitRelForm.getString("bizunit");
      DynamicObject newUnitrelform = BusinessDataServiceHelper.newDynamicObject("bos_devportal_unitrelform");
      newUnitrelform.set("bizapp", extAppId);
      newUnitrelform.set("bizunit", bizunitId);
      newUnitrelform.set("form", newFormId);
      MainEntityType unitrelformEntityType = EntityMetadataCache.getDataEntityType("bos_devportal_unitrelform");

      try {
         BusinessDataServiceHelper.save(unitrelformEntityType, new DynamicObject[]{newUnitrelform});
         return true;
      } catch (Exception ex) {
         return false;
      }
   }

   /**
    * Converts the content into form metadata and re-identifies it as an extension owned by the
    * current ISV. It gets a new id, the extension app, dev type 2, parent formId, key extFormNum
    * and an inherit path ending in formId. The master id is masterId or falls back to formId. The
    * entity id follows the new id only when the form was its own entity.
    */
   private FormMetadata createExtendFormMetadata(Map<String, Object> content, String modelType, String newFormId, String extAppId, String extFormNum, String formId, String masterId, String entityId) {
      DesignerData designerData = new DesignerData();
      FormMetadata metadata = (FormMetadata)designerData.convertTo(content, modelType);
      String currentIsv = ISVService.getISVInfo().getId();
      metadata.setIsv(currentIsv);
      metadata.setId(newFormId);
      metadata.setBizappId(extAppId);
      metadata.setDevType("2");
      String parentInheritPath = metadata.getInheritPath();
      String inheritPath = "";
      if (StringUtils.isNotBlank(parentInheritPath)) {
         // Example: a parent path a,b with formId c gives a,b,c; without a parent path the result
         // is just c.
         inheritPath = parentInheritPath + "," + formId;
      } else {
         inheritPath = formId;
      }

      // A whitespace-only formId would give a blank path, which is stored as an empty string.
      if (inheritPath != null && inheritPath.trim().length() == 0) {
         inheritPath = "";
      }

      metadata.setInheritPath(inheritPath);
      if (StringUtils.isNotBlank(masterId)) {
         metadata.setMasterId(masterId);
      } else {
         metadata.setMasterId(formId);
      }

      metadata.setParentId(formId);
      metadata.setKey(extFormNum);
      if (entityId.equals(formId)) {
         metadata.setEntityId(newFormId);
      }

      return metadata;
   }

   /**
    * Changes and returns the given entity metadata itself. Master id and inherit path are copied
    * from the form metadata, so createExtendFormMetadata must run first.
    */
   private EntityMetadata createExtendEntityMetadata(FormMetadata metadata, EntityMetadata entityMetadata, String newFormId, String extFormNum, String formId, String extAppId) {
      entityMetadata.setId(newFormId);
      entityMetadata.setKey(extFormNum);
      entityMetadata.setDevType("2");
      entityMetadata.setParentId(formId);
      entityMetadata.setMasterId(metadata.getMasterId());
      entityMetadata.setInheritPath(metadata.getInheritPath());
      entityMetadata.setBizappId(extAppId);
      return entityMetadata;
   }
}
