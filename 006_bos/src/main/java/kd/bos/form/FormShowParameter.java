/*
 * Describes how to open a form page: the form id, the page ids, the open style, the operation
 * status, permission flags, and free-form custom and client parameters. createFormShowParameter
 * builds the matching subclass from a map of request parameters. It picks the class through a
 * static table keyed by the form's model type, copies matching entries onto bean properties and
 * keeps the rest as custom parameters. createClientConfig later turns the parameter into the map a
 * client renders from. It loads the form configuration on demand and runs plugin events that can
 * cancel the open, add control metas or supply a watermark.
 */
package kd.bos.form;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import com.alibaba.fastjson.JSON;

import kd.bos.base.BaseShowParameter;
import kd.bos.base.MobileBaseShowParameter;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.MobileBillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.cache.CacheData;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.entity.ComplexPropertyAttribute;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.AppInfo;
import kd.bos.entity.BOSRuntime;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.cache.CacheKeyUtil;
import kd.bos.entity.datamodel.FmtInfoUtils;
import kd.bos.entity.flex.FlexEntityMetaUtils;
import kd.bos.entity.plugin.Plugin;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.ErrorPageCode;
import kd.bos.exception.KDException;
import kd.bos.fileservice.FileService;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.form.events.LoadCustomControlMetasArgs;
import kd.bos.form.events.LoadWaterMarkInfoEventArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.form.watermark.WaterMark;
import kd.bos.form.watermark.WaterMarkCache;
import kd.bos.inte.api.IInteService;
import kd.bos.lang.Lang;
import kd.bos.list.ListShowParameter;
import kd.bos.list.MobileListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mservice.attachment.IAttachmentService;
import kd.bos.parameter.ParameterShowParameter;
import kd.bos.report.ReportShowParameter;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.bos.service.ServiceFactory;
import kd.bos.share.ShareInfo;
import kd.bos.share.ShareUrlService;
import kd.bos.url.UrlService;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.beanutils.BeanUtilsBean;

@KSObject
public class FormShowParameter implements Serializable
{

 private static final long serialVersionUID = 8537231501643197810L;

 protected static final String FORM_SETTING = "FormSetting";

 private static final Log log = LogFactory.getLog("FormShowParameter");

 private boolean debugModel;

 private String parentFormId;

 private String formId;

 private OpenStyle openStyle;

 private String parentPageId;

 private String pageId;

 protected String appId;

 private String rootPageId;

 /**
  * Free-form parameters for the page. They are filled from unmatched open-parameter keys and read
  * through getCustomParam. The whole map can only be replaced while is_Initialized is false.
  */
 private Map<String, Object> customParams = new HashMap<>();

 /**
  * Extra values sent to the client. createClientConfig adds them under "clientParams" only when
  * the map has at least one entry.
  */
 private Map<String, Object> clientParams = new HashMap<>();

 private String caption;

 private String subSystemId;

 private AnimationType animationType = AnimationType.none;

 private boolean is_ShowTitle = true;

 private boolean is_ShowClose = true;

 private boolean is_ListentimerElapsed = false;

 protected FormConfig formConfig;

 // 当前用户是否拥有使用功能权限

 private boolean hasRight;

 // 对应重置功能权限项的ID

 private String permissionItemId;

 // 重置拥有的静态权限项

 private int cancelRight;

 // 不进行数据权限管控

 private boolean cancelDataRight;

 private CloseCallBack closeCallBack;

 private long cacheExpireTime;

 private boolean sendToClient;

 private boolean is_ShowFullScreen;

 /**
  * Defaults to true. When false, loadWaterMarkInfo returns at once and the client config gets no
  * "watermark" entry.
  */
 private boolean showWaterMark=Boolean.TRUE;

 private String shareId;//用户记录分享参数

 /**
  * ADDNEW by default. createFormShowParameter switches it to VIEW or EDIT only when a pkId is
  * given, and createClientConfig sends "status" only when it differs from ADDNEW.
  */
 protected OperationStatus status = OperationStatus.ADDNEW;

 /**
  * Guards setCustomParams. It is false until endInit and false again after beginInit, and only
  * while it is false can the custom parameter map be replaced.
  */
 private boolean is_Initialized;

 private static final String CONSTANT_FORMID = "formId";

 private static final String CONSTANT_APPID = "appId";

 private static final String MAINPAGEID = "mainPageId";

 private static final String PATCHVERSION = "patchVersion";

 private static final String COSMIC_BIZ = "cosmic_biz";

 private static final String COSMIC_BOS = "cosmic_bos";

 /**
  * Maps a form model type string to the show parameter class createFormShowParameter instantiates.
  * "mobilelist" and "mobiletreelist" both resolve to MobileListShowParameter.
  */
 private static Map<String, Class<?>> ptypes;

 private String sessionId;

 static {
  ptypes = new HashMap<>();
  ptypes.put("form", FormShowParameter.class);
  ptypes.put("bill", BillShowParameter.class);
  ptypes.put("base", BaseShowParameter.class);
  ptypes.put("list", ListShowParameter.class);
  ptypes.put("report", ReportShowParameter.class);
  ptypes.put("parameter", ParameterShowParameter.class);
  ptypes.put("mobilebase", MobileBaseShowParameter.class);
  ptypes.put("mobilebill", MobileBillShowParameter.class);
  ptypes.put("mobileform", MobileFormShowParameter.class);
  ptypes.put("mobilelist", MobileListShowParameter.class);
  ptypes.put("mobiletreelist", MobileListShowParameter.class);
 }

 @Override
 public String toString()
 {
  return toJsonString(this);
 }

 public static String toJsonString(FormShowParameter type)
 {
  return ControlTypes.toJsonString(type);
 }

 /**
  * Inverse of toJsonString. The cast fails if the JSON describes an object that is not a
  * FormShowParameter.
  */
 public static FormShowParameter fromJsonString(String str)
 {
  return (FormShowParameter) ControlTypes.fromJsonStringToObj(str);
 }

 /**
  * 动态添加自定义插件,请注意此插件需要实现IFormPlugin接口
  */
 public void addCustPlugin(String pluginClassName){
  // The plugin is only recorded as a dynamic class name here. Instances are built later when
  // createPlugin or createClientConfig calls formConfig.createPlugin, so adding after that point
  // has no effect on the plugins already created.
  Plugin plugin = new Plugin();
  plugin.setDynamicPlugin(true);
  plugin.setClassName(pluginClassName);
  // Loads the form configuration from the metadata cache by form id first, so the plugin list
  // exists. A form id must therefore be set before this call.
  if(this.formConfig == null){
   this.getFormConfigFromMeta();
  }
  this.formConfig.getPlugins().add(plugin);
 }

 public List<IFormPlugin> createPlugin()
 {
  // Needs formConfig to be set already: unlike createClientConfig, this does not load it from
  // metadata.
  return formConfig.createPlugin(this.getScriptPluginClass(), getFormId());
 }

 public static FormShowParameter createFormShowParameter(Map<String, Object> openParameter)
 {
  // Read before any branch, because setShareFlag needs it for every type, including the list types
  // that never look up a form config.
  String formId = (String) openParameter.get(CONSTANT_FORMID);

  FormShowParameter showParameter = null;

  String type = (String) openParameter.get("type");

  // List types skip the form-config lookup and the formId check. They take their bound form from
  // "billFormId" instead, and their status stays at the default.
  if ("list".equals(type)) {
   ListShowParameter lShowParameter = new ListShowParameter();

   String billFormId = (String) openParameter.get("billFormId");
   lShowParameter.setBillFormId(billFormId);

   // Only a List value is used; any other type, or a missing key, is ignored without error.
   Object linkQueryPkIds = openParameter.get("linkQueryPkIds");
   if (linkQueryPkIds instanceof List) {
    List linkQueryPkIdList = (List) linkQueryPkIds;
    if (!linkQueryPkIdList.isEmpty()) {
     for (Object linkQueryPkId : linkQueryPkIdList) {
      lShowParameter.addLinkQueryPkId(linkQueryPkId);
     }
    }
   }

   // Each element must be a Long array whose first two slots are passed as a pair. For example
   // [100, 200] becomes addLinkQueryPkId(100, 200).
   Object linkQueryPkIdIntervals = openParameter.get("linkQueryPkIdIntervals");
   if (linkQueryPkIdIntervals instanceof List) {
    List<Long[]> linkQueryPkIdIntervalList = (List) linkQueryPkIdIntervals;
    if (!linkQueryPkIdIntervalList.isEmpty()) {
     for (Long[] linkQueryPkIdInterval : linkQueryPkIdIntervalList) {
      lShowParameter.addLinkQueryPkId(linkQueryPkIdInterval[0], linkQueryPkIdInterval[1]);
     }
    }
   }

   showParameter = lShowParameter;

  } else if ("mobilelist".equals(type)) {
   MobileListShowParameter mlShowParameter = new MobileListShowParameter();

   String billFormId = (String) openParameter.get("billFormId");
   mlShowParameter.setBillFormId(billFormId);

   showParameter = mlShowParameter;
  }
  else {
   // Every non-list type needs a form id, because the concrete class comes from that form's
   // configuration.
   if (openParameter.get(CONSTANT_FORMID) == null) {
    throw new KDException(BosErrorCode.variableNotFound);
   }
   FormConfig formConfig = FormMetadataCache.getFormConfig(formId);

   // The model type stored in the form configuration overrides any "type" sent in the request, and
   // a missing model type falls back to "form". For example, a form whose model type is "bill"
   // yields a BillShowParameter whatever the request said.
   type = formConfig.getModelType();

   if (type == null) {
    type = "form";
   }

   // A model type absent from ptypes gives a null class here.
   Class<?> clasz = ptypes.get(type);
   showParameter = (FormShowParameter) TypesContainer.createInstance(clasz);

   String pkId = (String) openParameter.get("pkId");

   // Opening with a record id means viewing or editing. Status "VIEW" is chosen only when the
   // "Status" entry equals the VIEW value as a decimal string, and any other value, including a
   // missing one, gives EDIT.
   if (StringUtils.isNotEmpty(pkId)) {
    String status = (String) openParameter.get("Status");

    if (Integer.toString(OperationStatus.VIEW.getValue()).equals(status)) {
     showParameter.status = OperationStatus.VIEW;
    }
    else {
     showParameter.status = OperationStatus.EDIT;
    }
   }
   showParameter.setFormConfig(formConfig);
  }
  // ----------------------------------------share parameter---------------------------------------------start
  if (openParameter.get("flag") != null) {
   // Runs before the bean copy so that the formId, pkId and Status entries it puts into the map go
   // through the same copy and custom-parameter steps below.
   setShareFlag(openParameter, formId, showParameter);
  }
  // ----------------------------------------share parameter---------------------------------------------end

  try {
   // These keys are dropped from the incoming map, so neither the bean copy nor the
   // custom-parameter loop can take the app id, ticket or permission fields from request input.
   openParameter.remove("appId");
   openParameter.remove("appid");
   openParameter.remove("ticket");
   openParameter.remove("hasRight");
   openParameter.remove("cancelRight");
   openParameter.remove("cancelDataRight");
   openParameter.remove("permissionItemId");

   // "app" is taken out before the copy and applied afterwards through setAppId, and only when it
   // is not blank.
   String appId = (String) openParameter.remove("app");

   Object ocp = openParameter.get("customParams");

   // A string value is URL-decoded as UTF-8, then parsed as a JSON object and merged into the
   // existing custom parameters. It is removed so the copy loop below does not store the raw
   // string again. A non-string value stays in the map.
   if (ocp instanceof String) {
    String strcp = URLDecoder.decode((String) ocp, "UTF-8");
    Map<String, Object> cp = (Map<String, Object>) SerializationUtils.fromJsonString(strcp, Map.class);
    showParameter.getCustomParams().putAll(cp);
    openParameter.remove("customParams");
   }

   // Copies every map entry whose key names a writable bean property. Entries without a matching
   // property are skipped here and picked up by the loop below.
   BeanUtils.copyProperties(showParameter, openParameter);
   // The caption is resolved again after the copy, so a per-language caption map replaces whatever
   // the copy did with that key.
   Object captionStr = getCaptionStrFromOpenParam(openParameter);
   if (StringUtils.isNotBlank(captionStr)) {
    showParameter.setCaption(captionStr.toString());
   }

   if (StringUtils.isNotBlank(appId)) {
    showParameter.setAppId(appId);
   }

   // Any key that is not a writable property of the concrete class becomes a custom parameter. For
   // example {"formId":"x","myKey":1} leaves formId on the bean and adds myKey=1 to customParams.
   if (openParameter != null && openParameter.size() > 0) {
    final Iterator<String> iter = openParameter.keySet().iterator();
    while (iter.hasNext()) {
     String propName = iter.next();
     boolean writable = BeanUtilsBean.getInstance().getPropertyUtils().isWriteable(showParameter, propName);
     if (!writable) {
      // 找不到可写的属性，表示是自定义参数
      showParameter.setCustomParam(propName, openParameter.get(propName));
     }
    }

   }
  }
  catch (IllegalAccessException e) {
   throw new RuntimeException(e.getMessage(), e);
  }
  catch (InvocationTargetException e) {
   throw new RuntimeException(e.getMessage(), e);
  } catch (UnsupportedEncodingException e) {
   throw new RuntimeException(e.getMessage(), e);
  }

  return showParameter;
 }

 @SimplePropertyAttribute
 @KSMethod
 public String getFormId()
 {
  return formId;
 }

 @KSMethod
 public void setFormId(String value)
 {
  // The id is stored lower-cased, so "BD_Material" and "bd_material" name the same form. A null
  // value throws.
  this.formId = value.toLowerCase();
 }

 @SimplePropertyAttribute
 @KSMethod
 public String getParentFormId()
 {
  return parentFormId;
 }

 @KSMethod
 public void setParentFormId(String parentFormId)
 {
  this.parentFormId = parentFormId;
 }

 @SimplePropertyAttribute
 @KSMethod
 public final String getParentPageId()
 {
  return parentPageId;
 }

 /**
  * 本页面的父页面ID，设置父子页面关系用。<br>
  * 比如: 订单列表=>订单A； 订单列表打开订单A是父子页面。
  *
  * @param value
  *   the parentPageId to set 父页面ID
  */
 @KSMethod
 public final void setParentPageId(String value)
 {
  this.parentPageId = value;
 }

 /**
  * 获取页面应用ID
  */
 @KSMethod
 @SimplePropertyAttribute
 public String getAppId()
 {
  return appId;
 }

 /**
  * 前台指定APPID
  */
 public void setAppId(String appId)
 {
  this.appId = appId;
 }

 /**
  * 服务返回所属应用ID
  */
 public String getServiceAppId()
 {
  // Resolution order: a non-blank "ServiceAppId" custom parameter, then the form config's app id
  // ("bos" when that is null), then the app id cached for the form id. The result then goes
  // through convertBOSAppId.
  String serviceAppId = "";

  // 用于指定ServiceAppId,界面菜单数据可以和代码App做一个映射关系，如果设置此属性，资源查找就会以这个AppId为基础
  if (StringUtils.isNotBlank((CharSequence) getCustomParam("ServiceAppId"))) {
   serviceAppId = (String) getCustomParam("ServiceAppId");
  }
  else if (formConfig != null) {
   serviceAppId = formConfig.getAppId();
   serviceAppId = serviceAppId == null ? "bos" : serviceAppId;
  }
  else {
   serviceAppId = FormMetadataCache.getFormAppId(getFormId());
  }
  serviceAppId = convertBOSAppId(serviceAppId);
  return serviceAppId;
 }

 /**
  * 解析BOS应用编码
  */
 protected String convertBOSAppId(String serviceAppId)
 {
  // Only the value "bos" is rewritten, and only when this page has its own appId. If that app's
  // cloud is not the BOS cloud, its number is used in place of "bos".
  if ("bos".equals(serviceAppId) && appId != null) {
   AppInfo appInfo = EntityMetadataCache.getAppInfo(appId);
   if (appInfo != null && !BOSRuntime.isBOSCloud(appInfo.getCloudId())) {
    serviceAppId = appInfo.getNumber();
   }
  }
  return serviceAppId;
 }

 /**
  * 检查权限ID
  */
 public String getCheckRightAppId()
 {
  // A non-blank "checkRightAppId" custom parameter wins. A blank or missing one falls back to the
  // page's appId, which may be null.
  String checkRightAppId = null;
  if (customParams.containsKey("checkRightAppId")) {
   checkRightAppId = (String) getCustomParam("checkRightAppId");
  }

  if (StringUtils.isBlank(checkRightAppId)) {
   checkRightAppId = appId;
  }

  return checkRightAppId;
 }

 /**
  * 当前页面ID
  */

 @SimplePropertyAttribute
 @KSMethod
 public final String getPageId()
 {
  // The id is created lazily on first read as a UUID with its dashes removed, and stays fixed
  // after that. Pages opened as NewWindow or IFrame get a "root" prefix and become their own root
  // page, which createClientConfig relies on to spot the main page.
  if(StringUtils.isBlank(this.pageId)){
   this.pageId = UUID.randomUUID().toString().replace("-", "");
   if(this.getOpenStyle().getShowType() == ShowType.NewWindow || this.getOpenStyle().getShowType() == ShowType.IFrame){
    this.pageId = "root" + this.pageId;
    this.rootPageId = this.pageId;
   }
  }
  return this.pageId;
 }

 @KSMethod
 public final void setPageId(String value)
 {
  this.pageId = value;
 }

 @SimplePropertyAttribute
 public final String getSessionId()
 {
  // Taken lazily from the current request context on first read. It stays null if there is no
  // context and none was set.
  if (StringUtils.isBlank(this.sessionId) && RequestContext.get() != null) {
   this.sessionId = RequestContext.get().getGlobalSessionId();
  }
  return this.sessionId;
 }

 public final void setSessionId(String value)
 {
  this.sessionId = value;
 }

 /**
  * 返回自定义的参数
  */
 @SimplePropertyAttribute
 @KSMethod
 public final Map<String, Object> getCustomParams()
 {
  return customParams;
 }

 @KSMethod
 public void setCustomParams(Map<String, Object> value)
 {
  // After endInit the map can only be changed entry by entry through setCustomParam.
  if (is_Initialized) {
   throw new RuntimeException(ResManager.loadKDString("不允许设置自定义参数对象，请使用 setCustomParam方法","FormShowParameter_0","bos-form-core",new Object[0]));
  }
  else if (value != null) {
   // The given map itself becomes the field, and its Map and List values are replaced in place, so
   // the caller's map changes too. A null value leaves the current map untouched.
   this.customParams = value;
   // Objects and arrays among the values are kept as JSON ones, as a page reads them back from its cache.
   for (Map.Entry<String, Object> param : value.entrySet()) {
    if (param.getValue() instanceof Map || param.getValue() instanceof List) {
     param.setValue(JSON.toJSON(param.getValue()));
    }
   }
  }
 }

 @SimplePropertyAttribute
 @KSMethod
 public final String getCaption()
 {
  return caption;
 }

 @KSMethod
 public final void setCaption(String value)
 {
  this.caption = value;
 }

 @KSMethod
 public String getFormName()
 {
  // An explicit caption wins over the form configuration's caption. A missing config caption gives
  // an empty string, but formConfig itself must not be null.
  if (StringUtils.isNotBlank(getCaption())) {
   return getCaption();
  }
  else {
   return getFormConfig().getCaption() == null ? "" : getFormConfig().getCaption().toString();
  }
 }

 public String getIdentifyFormId()
 {
  return getFormId();
 }

 @SimplePropertyAttribute
 public final String getSubSystemId()
 {
  return subSystemId;
 }

 public final void setSubSystemId(String value)
 {
  this.subSystemId = value;
 }

 public FormShowParameter()
 {
  this.openStyle = new OpenStyle();
 }

 @ComplexPropertyAttribute
 @KSMethod
 public OpenStyle getOpenStyle()
 {
  return openStyle;
 }

 /**
  * 打开样式和窗口信息
  *
  * @param value
  *   the openStyle to set
  */
 public void setOpenStyle(OpenStyle value)
 {
  this.openStyle = value;
 }

 @ComplexPropertyAttribute
 @KSMethod
 public FormConfig getFormConfig()
 {
  return formConfig;
 }

 public FormShowParameter getShowParameter()
 {
  return this;
 }

 public void setFormConfig(FormConfig config)
 {
  this.formConfig = config;
 }

 @KSMethod
 public boolean isShowTitle()
 {
  return is_ShowTitle;
 }

 @KSMethod
 public void setShowTitle(boolean isShowTitle)
 {

  this.is_ShowTitle = isShowTitle;
 }

 public boolean isShowClose()
 {
  return is_ShowClose;
 }

 public void setShowClose(boolean showClose)
 {

  this.is_ShowClose = showClose;
 }
 @SimplePropertyAttribute(name = "isShowFullScreen")
 public boolean isShowFullScreen() {
  return is_ShowFullScreen;
 }

 public void setShowFullScreen(boolean isShowFullScreen) {
  this.is_ShowFullScreen = isShowFullScreen;
 }

 public boolean isShowWaterMark() {
  return showWaterMark;
 }

 public void setShowWaterMark(boolean showWaterMark) {
  this.showWaterMark = showWaterMark;
 }

 @SimplePropertyAttribute
 public String getShareId() {
  return shareId;
 }

 public void setShareId(String shareId) {
  this.shareId = shareId;
 }

 /**
  *
  * @Description 创建前端界面渲染时候需要的配置信息
  */
 public Map<String, Object> createClientConfig(Map<String, Object> settting)
 {
  // Loads the form configuration by form id when none was set, so a form id must be present before
  // building the config.
  if (this.formConfig == null) {
   getFormConfigFromMeta();
  }

  Map<String, Object> config = new HashMap<String, Object>(16);
  // The plugins created here are shared by the pre-open, control-meta and watermark steps below,
  // so all three see the same plugin instances.
  List<IFormPlugin> plugins = getFormConfig().createPlugin(this.getScriptPluginClass(), getFormId());

  // If any plugin cancels in preOpenForm, the client gets only the cancel flag, the message and a
  // 403 error code, and none of the remaining keys.
  if (couldnotShowForm(plugins, config)) {
   config.put("errorCode", ErrorPageCode.ERROR_403);
   return config;
  }

  config.put("parentPageId", getParentPageId());
  // Reading the page id here fixes it and, for a new window or iframe, sets rootPageId. The
  // main-page check further down depends on that.
  config.put("pageId", getPageId());
  config.put("appId", this.getServiceAppId());
  if(this.getCustomParam(MAINPAGEID) != null){
   config.put("mainPageId", this.getCustomParam(MAINPAGEID));
  }

  // ADDNEW is the default the client assumes, so it is never sent.
  if (this.status != OperationStatus.ADDNEW) {
   config.put("status", this.status.getValue());
  }

  if (StringUtils.isNotBlank(getCaption())) {
   config.put("caption", new LocaleString(getCaption()));
  }
  else {
   config.put("caption", getFormConfig().getCaption());
  }
  if (this.animationType != AnimationType.none) {
   config.put("animation", animationType);
  }

  // 优先去模板上的配置，再取元数据上配置的
  if (this.openStyle.getInlineStyleCss() != null && this.openStyle.getInlineStyleCss().getWidth() != null) {
   // The open style's inline CSS width takes precedence over the width in the form configuration.
   // If neither is set, no "width" key is written; height follows the same rule.
   config.put("width", this.openStyle.getInlineStyleCss().getWidth());
  }
  else if (this.formConfig.getWidth() != null) {
   config.put("width", getFormConfig().getWidth().toString());
  }

  if (this.openStyle.getInlineStyleCss() != null && this.openStyle.getInlineStyleCss().getHeight() != null) {
   config.put("height", this.openStyle.getInlineStyleCss().getHeight());
  }
  else if (this.formConfig.getHeight() != null) {
   config.put("height", getFormConfig().getHeight().toString());
  }

  // The title is reported hidden when either the form configuration or this parameter turns it
  // off. The second check can only write false, so it never shows a title that the configuration
  // hides.
  if (!formConfig.isShowTitle()) {
   config.put("isShowTitle", getFormConfig().isShowTitle());
  }

  if (!is_ShowTitle) {
   config.put("isShowTitle", is_ShowTitle);
  }

  if (!is_ShowClose) {
   config.put("isShowClose", false);
  }
  config.put("formId", getFormId());
  config.put("version", formConfig.getVersion());

  config.put("type", "kdform");
  if (isBOSDesigner()) {
   config.put("isCosmicUI", true);
  }

  loadCustomControlMetas(plugins, config);

  config.put("openStyle", this.openStyle.getConfig());
  if (this.clientParams.size() > 0) {
   config.put("clientParams", this.clientParams);
  }

  Map<String, Object> fmtInfo = new HashMap<>();
  Map<String, Object> numFmtInfo = getNumFmtInfo();
  fmtInfo.put("numFmtInfo", numFmtInfo);
  // 只有主页面的时候才放入用户格式化信息，子页面不再放入
  if ((getPageId().equals(getRootPageId())) || getOpenStyle().getClientShowType().equals(ShowType.ReplaceHomePage)) {
   // User format settings, main currency format and attachment settings go only to a root page or
   // one replacing the home page. Child pages get just the fixed number format.
   fmtInfo.put("userFmtInfo", getFmtInfo());
   fmtInfo.put("_MainCurrency_", FmtInfoUtils.getMainCurrencyFmt());
   IAttachmentService attService = ServiceFactory.getService(IAttachmentService.class);
   config.putAll(attService.getAttSetting());
  }
  config.put("fmtInfo", fmtInfo);
  
  String mobDomainUrl = UrlService.getMobileDomainContextUrl();
  config.put("mobdomainurl", mobDomainUrl);
  
  String fileServerUrl = UrlService.getImageFullUrl("");
  config.put("fileserver", fileServerUrl);
  
  config.put("imageurl",getDownloadImageFullUrl(""));

  String imageVersion = System.getProperty("imageserver.imageversion");
  // An empty "imageserver.imageversion" system property falls back to version "0.5".
  if (StringUtils.isEmpty(imageVersion)) {
   config.put("imgversion", "0.5");
  }
  else {
   config.put("imgversion", imageVersion);
  }

  if (isShowFullScreen()) {
   config.put("isShowFullScreen", isShowFullScreen());
  }
  RequestContext.get();
  String wsurl = System.getProperty("websocket.wsurl");
  Map<String, String> wsconfig = new HashMap<String, String>();
  // The "websocket.wsurl" system property wins. Only when it is blank is the URL taken from
  // UrlService.
  if (StringUtils.isBlank(wsurl)) {
   wsurl = UrlService.getWebSocketPreUrl();
  }
  wsconfig.put("wsurl", wsurl);
  config.put("wsconfig", wsconfig);

  // 对云附件、云图片进行支持
  String attachmentfileServerUrl = UrlService.getAttachmentFullUrl("");
  config.put("attachmentserver", attachmentfileServerUrl);

  config.put("imageUploadMaxSize", getFileService().getMaxUploadSize());
  // 服务端是否开启弹性域
  config.put("serveropenflex", FlexEntityMetaUtils.isServerSideOpen());
  // Runs last, so a watermark plugin sees the config after every other key has been filled in.
  loadWaterMarkInfo(plugins, config);
  return config;

 }

 private FileService getFileService()
 {
  return FileServiceFactory.getAttachmentFileService();
 }

 private Map<String, Object> getFmtInfo()
 {

  IInteService inteService = ServiceFactory.getService(IInteService.class);
  return inteService.getUserFormFormat(Long.parseLong(RequestContext.get().getUserId()));
 }

 private void loadCustomControlMetas(List<IFormPlugin> plugins, Map<String, Object> config)
 {
  // All plugins share one args object. Each can add items or invisible instructions, and the
  // "metas" key is written only when at least one of the two lists has an entry.
  LoadCustomControlMetasArgs e = new LoadCustomControlMetasArgs(this, config);
  for (IFormPlugin plugIn : plugins) {
   plugIn.loadCustomControlMetas(e);
  }
  List<Map<String, Object>> items = e.getItems();
  Map<String, Object> metas = new HashMap<String, Object>(2);
  if (e.getInvisibleInstructions().size() > 0) {
   metas.put("invisible", e.getInvisibleInstructions());
  }
  if (items.size() > 0) {
   metas.put("items", items);
  }
  if (!metas.isEmpty()) {
   config.put("metas", metas);
  }
 }

 protected boolean couldnotShowForm(List<IFormPlugin> plugins, Map<String, Object> config)
 {
  PreOpenFormEventArgs e = new PreOpenFormEventArgs(this);

  // Every plugin's preOpenForm runs even after an earlier one cancels, and the cancel message is
  // whatever the args hold after the last plugin.
  for (IFormPlugin plugIn : plugins) {
   plugIn.preOpenForm(e);
  }

  if (e.isCancel()) {
   config.put("cancel", true);
   config.put("cancelMessage", e.getCancelMessage());
   return true;
  }
  else {
   return false;
  }
 }

 protected Class<?> getScriptPluginClass()
 {
  return FormConfig.class;
 }

 private Map<String, Object> getNumFmtInfo()
 {
  Map<String, Object> numFmtInfo = new HashMap<String, Object>();
  // The same five fixed number-format entries are sent whatever the user's settings are.
  // User-specific formats go separately under "userFmtInfo".
  numFmtInfo.put("nds", ".");
  numFmtInfo.put("ngs", ",");
  numFmtInfo.put("cnp", "-");
  numFmtInfo.put("cpp", "");
  numFmtInfo.put("nsi", "");
  return numFmtInfo;
 }

 protected void getFormConfigFromMeta()
 {
  FormConfig fConfig = FormMetadataCache.getFormConfig(this.getFormId());
  this.setFormConfig(fConfig);
 }

 public IFormView createView()
 {
  // The view is instantiated by class name. Subclasses change the view type by overriding
  // getViewClass.
  return (IFormView) TypesContainer.createInstance(getViewClass());
 }

 public IFormView createViewForWebApi()
 {
  throw new RuntimeException("Form  no suport WebApi");
 }

 protected String getViewClass()
 {
  return "kd.bos.mvc.form.FormView";
 }

 @ComplexPropertyAttribute
 @KSMethod
 public CloseCallBack getCloseCallBack()
 {
  return closeCallBack;
 }

 @KSMethod
 public void setCloseCallBack(CloseCallBack closeCallBack)
 {
  this.closeCallBack = closeCallBack;
 }

 @KSMethod
 public <T> T getCustomParam(String name)
 {
  // Unchecked cast to whatever the caller expects. A wrong target type fails with
  // ClassCastException at the caller, not here.
  return (T) customParams.get(name);
 }

 @KSMethod
 public void setCustomParam(String name, Object value)
 {
  customParams.put(name, value);
 }

 @KSMethod
 public void setClientParam(String name, Object value){
  clientParams.put(name, value);
 }

 @SimplePropertyAttribute
 @KSMethod
 public String getRootPageId()
 {
  return this.rootPageId;
 }

 public void setRootPageId(String rootPageId)
 {
  this.rootPageId = rootPageId;
 }

 @KSMethod
 public OperationStatus getStatus()
 {
  return this.status;
 }

 @KSMethod
 public void setStatus(OperationStatus value)
 {
  this.status = value;
 }

 @SimplePropertyAttribute
 public int getStatusValue()
 {
  return this.status.getValue();
 }

 public void setStatusValue(int statusValue)
 {
  // Converts the stored integer back through OperationStatus.forValue, so serialized status values
  // round-trip through getStatusValue.
  this.status = OperationStatus.forValue(statusValue);
 }

 public String getSettingKey()
 {
  // For example, form id "bd_material" gives "bd_material.FormSetting".
  return new StringBuilder().append(this.getFormId()).append(".").append(FormShowParameter.FORM_SETTING).toString();
 }

 public void beginInit()
 {
  this.is_Initialized = false;
 }

 public void endInit()
 {
  this.is_Initialized = true;
 }

 public boolean isInitialized()
 {
  return this.is_Initialized;
 }

 public boolean isListentimerElapsed()
 {
  return is_ListentimerElapsed;
 }

 public void setListentimerElapsed(boolean isListentimerElapsed)
 {
  is_ListentimerElapsed = isListentimerElapsed;
 }

 /**
  * @return the debugModel
  */
 @SimplePropertyAttribute(name = "DebugModel")
 public boolean isDebugModel()
 {
  return debugModel;
 }

 /**
  * @param debugModel
  *   the debugModel to set
  */
 public void setDebugModel(boolean debugModel)
 {
  this.debugModel = debugModel;
 }

 public AnimationType getAnimationType()
 {
  return this.animationType;
 }

 public void setAnimationType(AnimationType animationType)
 {
  this.animationType = animationType;
 }

 /**
  * @return the hasRight
  */
 @SimplePropertyAttribute(name = "HasRight")
 public boolean isHasRight()
 {
  return hasRight;
 }

 /**
  * @param hasRight
  *   the hasRight to set
  */
 public void setHasRight(boolean hasRight)
 {
  this.hasRight = hasRight;
 }

 /**
  * @return the cancelRight
  */
 @SimplePropertyAttribute(name = "CancelRight")
 public int getCancelRight()
 {
  return cancelRight;
 }

 /**
  * @param cancelRight
  *   the cancelRight to set
  */
 public void setCancelRight(int cancelRight)
 {
  this.cancelRight = cancelRight;
 }

 /**
  * @return the cancelDataRight
  */
 @SimplePropertyAttribute(name = "CancelDataRight")
 public boolean isCancelDataRight()
 {
  return cancelDataRight;
 }

 /**
  * @param cancelDataRight
  *   the cancelDataRight to set
  */
 public void setCancelDataRight(boolean cancelDataRight)
 {
  this.cancelDataRight = cancelDataRight;
 }

 /**
  * @return the permissionItemId
  */
 public String getPermissionItemId()
 {
  // A blank stored id falls back to one fixed permission item id.
  return StringUtils.isBlank(permissionItemId) ? "47150e89000000ac" : permissionItemId;
 }

 /**
  * @param permissionItemId
  *   the permissionItemId to set
  */
 public void setPermissionItemId(String permissionItemId)
 {
  this.permissionItemId = permissionItemId;
 }

 /**
  * @return the cacheExpireTime
  */
 @SimplePropertyAttribute
 public long getCacheExpireTime()
 {
  return cacheExpireTime;
 }

 /**
  * @param cacheExpireTime
  *   the cacheExpireTime to set
  */
 public void setCacheExpireTime(long cacheExpireTime)
 {
  this.cacheExpireTime = cacheExpireTime;
 }

 public boolean isMeetExpireThreshold()
 {
  // Milliseconds elapsed since the stored cacheExpireTime timestamp.
  long expireThreshold = System.currentTimeMillis() - this.cacheExpireTime;
  Random random = new SecureRandom();
  // val falls in [1.2, 2.2), so the threshold varies between calls. With a timeout of 60 the limit
  // is 60/1.2*1000 = 50000 at most and about 60/2.2*1000 = 27273 at least, which spreads out when
  // different pages pass it.
  Double val = (random.nextDouble() + 1.2);
  return expireThreshold > CacheKeyUtil.getPageCacheKeyTimeout() / val * 1000;
 }

 // get QingCachedFormParameter
 public QingCachedFormParameter createQingCachedFormParameter()
 {
  // The custom parameter map is handed over as is, not copied here.
  return new QingCachedFormParameter(this.getFormId(), this.getAppId(), this.getCaption(), this.getCustomParams());
 }

 public boolean isSendToClient()
 {
  return sendToClient;
 }

 /**
  * 仅在开启 allowformsendToClient 或 audit.enable 系统属性时设置才生效
  */
 @KSMethod
 public void setSendToClient(boolean sendToClient)
 {
  // Without either system property set to "true" the call is ignored and the flag keeps its
  // current value.
  if ("true".equals(System.getProperty("allowformsendToClient"))
      || "true".equals(System.getProperty("audit.enable"))) {
   this.sendToClient = sendToClient;
  }
 }

 private void loadWaterMarkInfo(List<IFormPlugin> plugins, Map<String, Object> config)
 {
  if(!showWaterMark){
   return;
  }
  LoadWaterMarkInfoEventArgs e = new LoadWaterMarkInfoEventArgs(this);
  WaterMark waterMark=null;
  // Plugins run in order, and the watermark left in the args after the last one wins. Only when
  // none sets one is the form's stored watermark setting used.
  for (IFormPlugin plugIn : plugins) {
   plugIn.setWaterMarkInfo(e);
  }
  if(e.getWaterMark()!=null){
   waterMark =  e.getWaterMark();
  }else{
   waterMark = getWaterMarkInfoFromSetting();
  }
  // The resolved watermark, possibly null, is both cached and sent to the client under
  // "watermark".
  WaterMarkCache.setWaterMarkText(waterMark);
  config.put("watermark", waterMark);
 }

 /**
  * 关联实体水印显示逻辑解析
  */
 private WaterMark getWaterMarkInfoFromSetting()
 {
  // Watermark settings are keyed by the entity type id. List pages use their bill form id, and a
  // blank key falls back to the form id.
  String formPkId = formConfig.getEntityTypeId();
  if(this instanceof ListShowParameter){
   formPkId = ((ListShowParameter)this).getBillFormId();
  }
  if (StringUtils.isEmpty(formPkId)) {
   formPkId = formId;
  }
  // The form designer page never gets a stored watermark.
  if(!"ide_formdesigner".equals(formPkId)&&!StringUtils.isEmpty(formPkId)){
   return WaterMarkCache.loadFromCache(formPkId);
  }else{
   return null;
  }
 }

 private String getDownloadImageFullUrl(String path)
 {
  String domianUrl = UrlService.getDomainContextUrl();
  // A leading slash is stripped because both branches add their own separator.
  if (path.startsWith("/")) {
   path = path.substring(1);
  }
  // Without a domain URL the "image.fileserver" system property is used as the base, with a
  // trailing slash added if missing.
  if (domianUrl == null) {
   String str = System.getProperty("image.fileserver");
   if (!str.endsWith("/")) {
    str = str + "/";
   }
   return  str+ path;
  }
  // For example, the empty path used by createClientConfig gives domain +
  // "/image/downloadImage.do?path=/".
  return domianUrl + "/image/downloadImage.do?path=/" + path;
 }

 private boolean isBOSDesigner()
 {
  // Either of the two designer form ids makes createClientConfig add "isCosmicUI".
  return "ide_formdesigner".equals(getFormId())||"ide_printdesigner".equals(getFormId());
 }

 private static Object getCaptionStrFromOpenParam(Map<String, Object> openParameter)
 {
  // A string caption is returned as is. A map caption is read for the current language and falls
  // back to the zh_CN entry. Any other type gives null. For example {"zh_CN":"订单","en_US":"Order"}
  // yields "Order" under en_US and "订单" under a language that has no entry.
  if (openParameter.get(PARAMKEY_CAPTION) == null) {
   return null;
  }
  if(openParameter.get(PARAMKEY_CAPTION) instanceof String) {
   return openParameter.get(PARAMKEY_CAPTION).toString();
  }
  if(openParameter.get(PARAMKEY_CAPTION) instanceof Map) {
   Map captionMap = ((Map) openParameter.get(PARAMKEY_CAPTION));
   Object str = captionMap.get(Lang.get().toString());
   return captionMap.get(Lang.get().toString()) == null ? captionMap.get(Lang.zh_CN.toString()) : str;
  }
  return null;
 }

 private static final String NUMBER = "number";
 private static final String PHONE = "phone";
 private static final String PARAMKEY_CAPTION = "caption";

 /**
  * 分享权限控制
  */
 private static void setShareFlag(Map<String, Object> openParameter, String formId, FormShowParameter showParameter)
 {
  // Only called when "flag" is non-null, so String.valueOf never turns a missing value into the
  // text "null" here.
  Object str = openParameter.get("flag");
  String flag = String.valueOf(str);

  if (StringUtils.isNotBlank(flag)) {
   // The cached share key is looked up by form id and flag joined with no separator. For example,
   // form "a" with flag "x" reads key "ax".
   String shareFlag = CacheData.getAttribute("flag",formId + flag);
   if (StringUtils.isNotBlank(shareFlag)) {
    ShareInfo shareInfo = ShareUrlService.getShareInfo(shareFlag);
    if (shareInfo != null) {
     // Opens the shared record in status "2" and marks the page to skip the license check. These
     // entries go into the open-parameter map so the later copy step applies them.
     openParameter.put(CONSTANT_FORMID, formId);
     openParameter.put("pkId", shareInfo.getPkId());
     openParameter.put("Status", "2");
     showParameter.getCustomParams().put("isIgnoreLicense", true);

     showParameter.setShareId(shareFlag);
    }
   }
  }
 }
}
