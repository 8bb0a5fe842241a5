/*
 * Builds the client-side configuration map used to open a form, refuses the form when the license
 * or permission checks fail, and can later revoke rights cached on pages that are already open.
 * createConfig sends a show parameter to the FormService of the owning app and keeps a page cache
 * in the current session's memory. createConfigInCurrentAppService loads the user's saved setting
 * and lets the show parameter build the client config. It then runs checkLicenseRight before
 * checkShowFormRight; both report refusal by writing the cancel, errorCode and cancelMessage keys
 * into the shared result map. When all checks pass, it writes the serialized show parameter into
 * the page cache, and root pages also receive theme, tenant, language and icon-font data. The
 * cancel methods walk every session of the given users through RootPageCache and rewrite each
 * cached show parameter with its cancel flags set.
 */
package kd.bos.mvc;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.ObjLongConsumer;

import kd.bos.bill.BillShowParameter;
import kd.bos.ca.CaConfigService;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.dc.api.model.Account;
import kd.bos.dc.mc.LoginMCService;
import kd.bos.dc.utils.AccountUtils;
import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.PermissionControlType;
import kd.bos.entity.cache.AppCache;
import kd.bos.entity.cache.CacheKeyUtil;
import kd.bos.entity.gray.AppGroupUtils;
import kd.bos.entity.gray.MetaGrayInfo;
import kd.bos.entity.param.FormConfigParam;
import kd.bos.exception.ErrorPageCode;
import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.framework.gray.GrayStrategy;
import kd.bos.instance.Instance;
import kd.bos.inte.api.EnabledLang;
import kd.bos.inte.api.IInteService;
import kd.bos.license.api.LicenseCheckResult;
import kd.bos.list.ListShowParameter;
import kd.bos.log.api.AppLogInfo;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mc.webclient.WebClientFiles;
import kd.bos.metagray.MetaGrayService;
import kd.bos.mvc.cache.PageCache;
import kd.bos.mvc.cache.RootPageCache;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.permission.api.PermissionService;
import kd.bos.service.ServiceFactory;
import kd.bos.service.TimeService;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.devportal.BizAppServiceHelp;
import kd.bos.servicehelper.license.LicenseServiceHelper;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.servicehelper.user.UserConfigServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.bos.session.SessionInfo;
import kd.bos.session.SessionKeys;
import kd.bos.session.SessionQuery;
import kd.bos.tenant.TenantInfo;
import kd.bos.url.UrlService;
import kd.bos.utils.DbTypeConverter;
import kd.bos.utils.LogPrintUtil;
import kd.bos.utils.SecurityTypeEnum;

/**
 * Holds only static members and no per-instance state; most methods read the current user, tenant
 * and account from RequestContext, so they need a request context bound to the calling thread.
 */
public class FormConfigFactory {

    private static final Log log = LogFactory.getLog("FormView");
    /**
     * Model type whose forms always skip the license check, unless the earlier anonymous-user
     * exemption in isIgnoreLicense already matched.
     */
    private static final String FMODEL_TYPE_BASE_FORM = "base";
    private static final String FMODEL_TYPE_LIST = "list";

    /**
     * Result-map keys that the checks use to report a refusal; createConfigInCurrentAppService
     * stops as soon as CANCEL holds any non-null value.
     */
    private static final String CANCEL = "cancel";
    private static final String ERRORCODE = "errorCode";
    private static final String CANCEL_MESSAGE = "cancelMessage";

    private static final String FORM_CONFIG_FACTORY_2 = "FormConfigFactory_2";
    private static final String BOS_FORM_MVC = "bos-form-mvc";

    private static final String IS_USER_GUIDE = "isUserGuide";
    /**
     * Name of the distributed cache whose regions hold each page's cached entries; visitAllPage
     * reads and rewrites the region of every page it visits.
     */
    private static final String FORM_PAGECACHE = "form-pagecache";
    private static final String ROOT = ".root.";

    /**
     * Form ids that skip the license check, but only when the show parameter also carries the
     * isIgnoreLicense custom param; isIgnoreLicense tests both the opened entity id and the parent
     * form id against this list.
     */
    private static final List<String> IGNORE_LICENSE_WHITE_LIST = new ArrayList<>(15);

    static {
        // 维护忽略检查许可的单据白名单列表
        IGNORE_LICENSE_WHITE_LIST.add("wf_msg_center");// 消息中心
        IGNORE_LICENSE_WHITE_LIST.add("wf_apphome_new");// 移动审批界面apphome_new
        IGNORE_LICENSE_WHITE_LIST.add("wf_approvalpage_bac");// PC端 工作流 处理 流程配置页
        IGNORE_LICENSE_WHITE_LIST.add("wf_approvalpageview_bac");// PC端 工作流 查看 流程配置页
        IGNORE_LICENSE_WHITE_LIST.add("wf_approvalbill");// PC端 工作流 处理单据 实例页
        IGNORE_LICENSE_WHITE_LIST.add("wf_approvalbillmob");// PC端 工作流 处理单据 实例页-手机预览
        IGNORE_LICENSE_WHITE_LIST.add("wf_approvalpagemobile_bac");// 手机端 工作流 待我审批 流程配置页
        IGNORE_LICENSE_WHITE_LIST.add("wf_approvalpage_mob");// 手机端 工作流 待我审批 审批页面
        IGNORE_LICENSE_WHITE_LIST.add("wf_approvalmobileview_bac");// 手机端 工作流 查看 流程配置页
        IGNORE_LICENSE_WHITE_LIST.add("wf_approvalpageview_mob");// 手机端 工作流 查看 查看页面
        IGNORE_LICENSE_WHITE_LIST.add("wf_approvaldealpagemobile");// 手机端 工作流 待我审批 流程已读页面
        IGNORE_LICENSE_WHITE_LIST.add("wf_approvalopiniondet_mob");// 手机端 工作流 待我审批 流程意见页面
        IGNORE_LICENSE_WHITE_LIST.add("wf_approvalprogresspage");// 手机端 工作流 待我审批 流程进度页面
        IGNORE_LICENSE_WHITE_LIST.add("wf_approvalrejectmobile");
        IGNORE_LICENSE_WHITE_LIST.add("wf_feedbackmobile"); // 手机端 工作流 反馈 操作页面
        IGNORE_LICENSE_WHITE_LIST.add("wf_viewflowchartmobile");

        IGNORE_LICENSE_WHITE_LIST.add("wf_openbills");
        IGNORE_LICENSE_WHITE_LIST.add("wf_testinginput");
        IGNORE_LICENSE_WHITE_LIST.add("wf_approvalpageud_tile");// 平铺模式处理
        IGNORE_LICENSE_WHITE_LIST.add("wf_approvalpageud_tifull");// 平铺视口
        IGNORE_LICENSE_WHITE_LIST.add("wf_approvalpageud_float");// 浮动模式处理
        IGNORE_LICENSE_WHITE_LIST.add("wf_approvalpageud_flofull");// 浮动视口

        IGNORE_LICENSE_WHITE_LIST.add("wf_approvalbill_view"); // PC端 工作流 查看 实例页

        IGNORE_LICENSE_WHITE_LIST.add("wf_approvalbillmob_view"); // 手机端 工作流 查看 实例页

        IGNORE_LICENSE_WHITE_LIST.add("task_approval_spilt");// 待我审批分屏界面
        IGNORE_LICENSE_WHITE_LIST.add("task_quality_docheck");// 查检任务界面—手机版-简单质量查检结果
        IGNORE_LICENSE_WHITE_LIST.add("task_quality_dorectify");// 整改任务界面—手机版-简单质量记录
        IGNORE_LICENSE_WHITE_LIST.add("task_quality_doreview");// 整改复核任务界面—手机版-简单质量记录复核
        IGNORE_LICENSE_WHITE_LIST.add("task_approve"); // PC 新版审批界面task_approve

        IGNORE_LICENSE_WHITE_LIST.add("conm_filingapply"); // 合同备案申请单
        IGNORE_LICENSE_WHITE_LIST.add("conm_purcontract");// 采购合同移动审批
        IGNORE_LICENSE_WHITE_LIST.add("conm_pursupagrt");// 采购补充协议移动审批
        IGNORE_LICENSE_WHITE_LIST.add("conm_purendagrt");// 采购终止协议移动审批
        IGNORE_LICENSE_WHITE_LIST.add("conm_reviewapply");// 合同评审申请移动审批
        IGNORE_LICENSE_WHITE_LIST.add("conm_xpurcontract");// 新版采购合同移动端审批
    }

    /**
     * Shared across requests and keyed per cluster and tenant by getIconFontKey; it holds the last
     * fetched icon-font time stamp, JSON text and CSS URL, so the JSON file is downloaded again
     * only when the configured time stamp changes.
     */
    private static DistributeSessionlessCache iconfontcache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache("ICONFONT"); // 字体图标缓存

    /**
     * Rebuilds a typed show parameter from the raw open-parameter map, then delegates to the typed
     * overload.
     */
    public static Map<String, Object> createConfig(Map<String, Object> openParameter) {
        FormShowParameter showParameter = FormShowParameter.createFormShowParameter(openParameter);
        return createConfig(showParameter);
    }

    /**
     * 创建表单的基本信息
     */
    public static Map<String, Object> createConfig(FormShowParameter showParameter) {

        // Picks the app whose FormService builds the config, and a null id falls back to bos
        // below. Example: with a blank serviceAppId and a gray group active, the form's own appId
        // is used instead.
        String appId = showParameter.getServiceAppId();
        // 当且仅当灰度组有值且serviceAppId为空的情况下
        if (StringUtils.isBlank(appId) && AppGroupUtils.isGrayGroup()) {
            appId = showParameter.getAppId();
        }

        // The config map returned by the remote FormService call goes back to the caller
        // unchanged.
        Map<String, Object> map = (Map<String, Object>) DispatchServiceHelper.invokeBOSService(appId == null ? "bos" : appId, "FormService",
                "createConfig", new Object[] {showParameter});
        // After the remote call, creates a page cache for this page id and keeps it in the current
        // session's memory.
        IPageCache pageCache = new PageCache(showParameter.getPageId());
        SessionManager.getCurrent().putPageCacheInMemory(pageCache);
        return map;
    }

    /**
     * Builds the client config for a form inside the app service that owns it. It returns early
     * with the cancel keys set when the show parameter, the license check or the permission check
     * refuses the form.
     */
    public static Map<String, Object> createConfigInCurrentAppService(FormShowParameter showParameter) {

        Map<String, Object> setting;
        // The _noloadsetting_ custom param skips the saved user setting and uses an empty map,
        // while a missing param or false loads it; getSetting returns null when nothing is saved,
        // so setting can be null from here on.
        Boolean ls = (Boolean) showParameter.getCustomParam("_noloadsetting_");
        if (ls != null && ls) {
            setting = new HashMap<String, Object>();
        } else {
            setting = getSetting(showParameter);
        }

        // createClientConfig can refuse the form on its own by setting cancel. In that case the
        // setting key, both checks and the page-cache write are all skipped.
        Map<String, Object> ret = showParameter.createClientConfig(setting);
        if (ret.get(CANCEL) != null) {
            return ret;
        }
        ret.put("setting", setting);
        // 检查平台许可
        checkLicenseRight(showParameter, ret);
        // 检查权限
        checkShowFormRight(showParameter, ret);
        // checkShowFormRight does nothing when the license check already set cancel, so this
        // single test after both calls catches a refusal from either one.
        if (ret.get(CANCEL) != null) {
            return ret;
        }
        ret.put("licenseType", LicenseServiceHelper.getLicenseType());

        // Adds the user-guide flags only when the form config names a guide.
        setUserGuide(showParameter, ret);

        // 根页面客户端信息记录前端
        if (showParameter.getPageId().equals(showParameter.getRootPageId())) {
            // Only a root page, whose page id equals its root page id, receives the user, tenant,
            // language and icon-font block; putAll lets those keys overwrite any keys of the same
            // name already in ret.
            ret.putAll(createRootPageConfigInfo());
        }

        // 写pageCache
        IPageCache cache = SessionManager.getCurrent().getPageCache(showParameter.getPageId());

        // The main console form records its page id as the main page of its root page. The form id
        // is trimmed and compared ignoring case, so " PC_MAIN_CONSOLE " also matches.
        if ("pc_main_console".equalsIgnoreCase(showParameter.getFormId().trim())) {
            SessionManager.getCurrent().putMainPageId(showParameter.getRootPageId(), showParameter.getPageId());
        }
        // 非根页面且需要监听定时器时，注册定时器监听
        if (showParameter.isListentimerElapsed() && !showParameter.getPageId().equals(showParameter.getRootPageId())) {
            ListenTimerElapsedCache.addTimerElapsedListener(showParameter.getRootPageId(), showParameter.getPageId());
        }

        // 记录RootPage下面的页面id
        RootPageCache.addPageId(showParameter.getRootPageId(), showParameter.getPageId());
        // 记录缓存时间
        showParameter.setCacheExpireTime(System.currentTimeMillis());
        // The page cache fetched from the session receives the show parameter, serialized after
        // its expire time is set, under the class simple name; visitAllPage later looks up the
        // same key name in the distributed form-pagecache, and RootPageCache, filled just above,
        // is how it finds this page.
        cache.put(FormShowParameter.class.getSimpleName(), showParameter.toString());
        cache.saveChanges();

        // A formConfigShowLang custom param overrides the request language in the returned lang
        // value. Without it, the lang value is the current request's language.
        Object previewLang = showParameter.getCustomParam("formConfigShowLang");
        ret.put("lang", previewLang == null ? RequestContext.get().getLang().toString() : previewLang.toString());

        // 当单据已分享时，需要以查看方式打开单据
        if (StringUtils.isNotBlank(showParameter.getShareId())) {
            ret.put("allFormStatus", "view");
        }

        return ret;

    }

    /**
     * Gathers the per-user and per-tenant data the client receives once per root page. CA config
     * is merged last, so its keys overwrite any earlier key with the same name.
     */
    public static Map<String, Object> createRootPageConfigInfo() {
        Map<String, Object> ret = new HashMap<>(30);
        // A user id that is not a number, null included, is only logged and leaves userID at 0, so
        // the theme lookups and the cache key then use user 0.
        Long userID = 0l;
        String userIDStr = RequestContext.get().getUserId();
        try {
            userID = Long.parseLong(userIDStr);
        } catch (Exception ex) {
            log.error(ex);
        }
        Map<String, Object> result = UserServiceHelper.getUserThemeNumAndVer(userID);
        ret.put("themeNum", result.get("themeNum"));
        ret.put("themeName", result.get("themeName"));
        ret.put("themeVer", result.get("themeVer"));
        // Also stores the serialized theme result in the bos app cache under theme plus the user
        // id; for user 1001 the key is theme1001.
        AppCache.get("bos").put("theme" + userID, SerializationUtils.toJsonString(result));
        ret.put("themeInfo", UserServiceHelper.getUserThemeNumAndVerNew(userID));

        RequestContext rc = RequestContext.get();
        TenantInfo tenantInfo = AccountUtils.getTenantByid(rc.getTenantId());
        Account accountInfo = AccountUtils.getAccountById(rc.getAccountId());
        ret.put("userId", rc.getUserId());
        ret.put("userOpenId", rc.getUserOpenId());
        ret.put("eid", getCurrentUserEid());
        ret.put("tenantId", tenantInfo.getId());
        ret.put("tenantName", tenantInfo.getName());
        ret.put("instanceNumber", tenantInfo.getInstanceNumber());
        ret.put("joinImprovement", tenantInfo.isJoinImprovement());
        // The cookie name is derived from the tenant id.
        ret.put("cookieName", SessionKeys.getGlobalCookieSessionkey(tenantInfo.getId()));
        ret.put("accountId", rc.getAccountId());
        ret.put("accountName", accountInfo.getAccountName());

        FormConfigParam configParam = SystemParamServiceHelper.getConfig();
        ret.put("sysParam", configParam);

        ret.put("langSetting", getLangSetting());

        ret.put("domainUrl", UrlService.getDomainContextUrl());

        // The ide.globalhotkeys.enable system property defaults to true. Only a value other than
        // true, compared ignoring case, adds enableGlobalHotkeys=false, so the key is absent in
        // the default case.
        boolean enableHotkey = Boolean.parseBoolean(System.getProperty("ide.globalhotkeys.enable", "true")); // 全局快捷键定义，是否生效，默认true
        if (!enableHotkey) {
            ret.put("enableGlobalHotkeys", enableHotkey);
        }
        //设置字体图标缓存
        Map<String, String> iconfontMap = getIconfontInfoMap();
        // Adds the iconfont entry only when the helper reports the map as non-empty; a failed load
        // leaves the map empty and the key out.
        if (!CollectionUtils.isEmpty(iconfontMap)) {
            ret.put("iconfont", iconfontMap);
        }
        ret.putAll(CaConfigService.getCaConfig());
        return ret;
    }

    /**
     * 获取最新的字体图标配置信息并且映射到map对象中
     */
    private static Map<String, String> getIconfontInfoMap() {
        // The result has at most two keys, iconfontCssUrl and iconfontJson. If any step throws,
        // the map is returned empty because the catch only logs.
        Map<String, String> map = new HashMap<>(2);
        RequestContext rc = RequestContext.get();
        InputStream is = null;
        BufferedReader br = null;
        try {
            LoginMCService loginMCService = LoginMCService.create();
            // Reads the tenant's icon-font config through the management service. A blank value or
            // the literal text null means nothing is configured, and the method then returns null
            // rather than an empty map.
            String iconfontData = loginMCService.getMCData(rc.getTenantId(), "_tenant_iconfont_config_files_");
            if (StringUtils.isBlank(iconfontData) || "null".equals(iconfontData)) {
                return null;
            }
            log.info("FormConfigFactory--iconfontInfo:" + iconfontData);

            // The config is a JSON array, and only its first object is used: its time stamp
            // versions the files and its dir value names the sub folder. An empty array makes
            // get(0) throw, which the catch logs.
            List<Map<String, String>> dataList = (List<Map<String, String>>) SerializationUtils.fromJsonString(iconfontData, List.class);
            Map<String, String> dataMap = dataList.get(0);
            String time = dataMap.get("time");
            String dir = dataMap.get("dir");

            // Makes sure dir ends in a slash so a file name can be appended; for example set1
            // becomes set1/. A null dir stays null and is later concatenated as the text null.
            if (dir != null && !dir.endsWith("/")) {
                dir = dir + "/";
            }
            String beforeTime = "";
            Map<String, String> iconfontMapCache = null;

            // A cached entry counts only when its iconfontTime equals the current time stamp; a
            // missing entry leaves beforeTime blank, which forces a fresh download.
            String iconfontStr = iconfontcache.get(getIconFontKey());
            if (iconfontStr != null) {
                iconfontMapCache = (Map<String, String>) SerializationUtils.fromJsonString(iconfontStr, Map.class);
                beforeTime = iconfontMapCache.get("iconfontTime");
            }

            //若时间戳一致则使用缓存信息
            String json = null;
            String cssUrl = null;
            // On a cache hit, both values come from the cache and no HTTP request is made. On a
            // miss, both URLs are built from the ISV name, dir and time stamp; for ISV x, dir a/
            // and time 7 the CSS URL is ./isv/x/iconfont/a/iconfont.css?v=7. The JSON file is then
            // fetched through the request's full client context path.
            if (StringUtils.isNotBlank(beforeTime) && beforeTime.equals(time) && iconfontMapCache != null) {
                json = iconfontMapCache.get("iconfontJson");
                cssUrl = iconfontMapCache.get("iconfontCss");
            } else {
                //字体图标css链接
                cssUrl = "./isv/" + getISVFromWebClientFiles() + "/iconfont/" + dir + "iconfont.css?v=" + time;
                //字体图标json链接
                String jsonUrl = "isv/" + getISVFromWebClientFiles() + "/iconfont/" + dir + "iconfont.json" + "?v=" + time;
                is = new URL(rc.getClientFullContextPath() + jsonUrl).openStream();
                StringBuilder sb = new StringBuilder();

                // Reads with the platform default charset and joins the lines without separators;
                // the reader is closed here and again in finally.
                br = new BufferedReader(new InputStreamReader(is));
                String value;
                while ((value = br.readLine()) != null) {
                    sb.append(value);
                }
                json = sb.toString();
                br.close();

                //将最新字体图标信息放入缓存
                Map<String, String> iconfontMap = new HashMap<>();
                iconfontMap.put("iconfontTime", time);
                iconfontMap.put("iconfontJson", json);
                iconfontMap.put("iconfontCss", cssUrl);
                // Stored with the largest int timeout; the next time stamp change causes a miss,
                // and that miss overwrites this entry.
                iconfontcache.put(getIconFontKey(), SerializationUtils.toJsonString(iconfontMap), Integer.MAX_VALUE);
            }
            map.put("iconfontCssUrl", cssUrl);
            map.put("iconfontJson", json);
        } catch (Exception e) {
            log.error("获取字体图标出错", e);
        } finally {
            // The stream and the reader are closed separately, and a failure while closing is
            // logged, not thrown.
            try {
                if (is != null) {
                    is.close();
                }
                if (br != null) {
                    br.close();
                }
            } catch (IOException e) {
                log.error("获取字体图标出错", e);
            }
        }
        return map;
    }

    /**
     * 返回缓存Key值
     * 格式:集群名称_iconfont_租户ID
     */
    private static String getIconFontKey() {
        // Example: cluster c1 and tenant t9 give the key c1_iconfont_t9, so tenants never share an
        // entry.
        return Instance.getClusterName() + "_iconfont_" + RequestContext.get().getTenantId();
    }

    /**
     * Returns the ISV name from the tenant's web client file settings. It keeps the built-in
     * default when there is no request context, no settings, or the lookup throws. On a cache miss
     * it is called twice, and each call makes its own lookup.
     */
    private static String getISVFromWebClientFiles() {
        //默认isv
        String isv = "kingdee";
        RequestContext context = RequestContext.get();
        if (context != null) {
            LoginMCService loginMCService = LoginMCService.create();
            try {
                WebClientFiles clientFiles = loginMCService.getWebClientFiles(context.getTenantId(), "_tenant_iconfont_config_files_");
                if (clientFiles != null) {
                    //获取isv
                    isv = clientFiles.getIsv();
                }
            } catch (Exception e) {
                log.error("获取ISV失败", e);
            }

        }
        return isv;
    }

    /**
     * Builds the language block for the client: defaultLang plus a langInfo list with the code, no
     * and name of each enabled language. If several languages are flagged default, the last one
     * wins; if none is flagged, zh_CN stays.
     */
    private static Map<String, Object> getLangSetting() {
        Map<String, Object> langSetting = new HashMap<>(16);
        List<Map<String, String>> langInfo = new ArrayList<>(10);
        IInteService service = ServiceFactory.getService(IInteService.class);
        List<EnabledLang> langs = service.getMultiLangEnabledLang();
        langSetting.put("defaultLang", "zh_CN"); // 作为默认字段，必须得先设置，避免defaultLang为空
        for (EnabledLang lang : langs) {
            Map<String, String> cn = new HashMap<>(16);
            cn.put("code", lang.getNumber());
            cn.put("no", lang.getLangCode());
            cn.put("name", lang.getName());
            if (lang.getIsDefault()) {
                langSetting.put("defaultLang", lang.getNumber());
            }
            langInfo.add(cn);
        }
        langSetting.put("langInfo", langInfo);
        return langSetting;
    }

    /**
     * 检查权限
     */
    private static void checkShowFormRight(FormShowParameter showParameter, Map<String, Object> ret) {
        // 调用权限过滤接口，检查是否有权限
        if (!showParameter.isHasRight() && ret.get(CANCEL) == null) {
            // Skipped when the show parameter already reports rights or an earlier check set
            // cancel. Otherwise the request's user id is parsed here, so a non-numeric id throws.
            long userId = Long.parseLong(RequestContext.get().getUserId());
            checkShowFormRightByUserID(showParameter, ret, userId);
        }
    }

    /**
     * 按指定用户检查表单权限
     * @param showParameter
     * @param ret
     * @param userId
     */
    public static void checkShowFormRightByUserID(FormShowParameter showParameter, Map<String, Object> ret, long userId) {
        // Runs three stages in order. First come the anonymous and gray-group exemptions, then the
        // functional permission on the permission item, and for bills finally the data rule on the
        // opened record. A refusal at either permission stage sets cancel, error code 403 and a
        // message.
        String permItem = showParameter.getPermissionItemId();
        String entityTypeId = getEntityTypeId(showParameter);
        String bizAppId;
        // Resolves the business app id. An explicit check-right app id wins; otherwise the form
        // config's biz app number is mapped to an app id, or the form number is used when that
        // number is blank. checkLicenseRight and cancelShowFormDataRights repeat the same
        // resolution.
        String appId = showParameter.getCheckRightAppId();// 用于界面要检测业务应用跟菜单应用不一样的情况
        if (StringUtils.isBlank(appId)) {
            FormConfig fc = FormMetadataCache.getFormConfig(entityTypeId);
            if (StringUtils.isBlank(fc.getBizAppNumber())) {
                bizAppId = BizAppServiceHelp.getAppIdByFormNum(entityTypeId);
            } else {
                bizAppId = BizAppServiceHelp.getAppIdByAppNumber(fc.getBizAppNumber());
            }
        } else {
            AppInfo app = AppMetadataCache.getAppInfo(appId);
            bizAppId = app.getId();
        }
        PermissionControlType permControlType = EntityMetadataCache.getPermissionControlType(entityTypeId);
        // User id -1 together with an entity whose permission control allows anonymous users
        // returns without any check or refusal.
        if (userId == -1 && permControlType != null && permControlType.isAnonymousUserControl()) {
            return;
        } else {
            // Gray-group exemption: if the user's app-group map has an entry for the check-right
            // appId, and that group's gray metadata lists this entity number, the form opens
            // without a permission check. The lookup uses appId as given, not the resolved
            // bizAppId.
            Map<String, String> map = GrayStrategy.getUserAppGroup(String.valueOf(userId),
                    RequestContext.get().getAccountId());

            if (map.containsKey(appId)) {
                String appgroup = map.get(appId);
                MetaGrayService mgs = new MetaGrayService();
                List<MetaGrayInfo> list = mgs.getGrayInfoByGroup(appgroup);
                if (!CollectionUtils.isEmpty(list)) {

                    for (MetaGrayInfo mg : list) {
                        if (entityTypeId.equals(mg.getNumber())) {
                            return;
                        }
                    }
                }
            }
        }

        // The functional check asks whether the user holds this permission item on the entity
        // within the resolved app; on failure, getPermForbidMessage also writes a security log
        // entry.
        boolean hasPerm = PermissionServiceHelper.hasSpecificPerm(userId, bizAppId, entityTypeId, permItem);
        if (!hasPerm) {
            ret.put(CANCEL, Boolean.TRUE);
            ret.put(ERRORCODE, ErrorPageCode.ERROR_403);
            ret.put(CANCEL_MESSAGE, getPermForbidMessage(permItem, entityTypeId, bizAppId));
            return;
        }

        // Only bill forms get a record-level check. The raw pk id is converted to the database
        // type of the entity's primary key, and a null result skips the data-rule stage.
        Object pkId = null;
        if (showParameter instanceof BillShowParameter) {
            BillShowParameter billParam = (BillShowParameter) showParameter;
            String entityId = billParam.getFormConfig().getEntityTypeId();
            MainEntityType entityType = EntityMetadataCache.getDataEntityType(entityId);
            int dbType = entityType.getPrimaryKey().getDbType();
            pkId = DbTypeConverter.safeConvert(dbType, billParam.getPkId());
        }

        if (pkId != null) {
            // Matches the user's data rules against a filter of id equal to the key, which tells
            // whether this single record is visible under the permission item.
            QFilter[] qfilters = new QFilter[] {new QFilter("id", "=", pkId)};
            PermissionService permissionService = ServiceFactory.getService(PermissionService.class);
            hasPerm = permissionService.matchDataRule(userId, bizAppId, entityTypeId, permItem, qfilters);
            if (!hasPerm) {
                ret.put(CANCEL, Boolean.TRUE);
                ret.put(ERRORCODE, ErrorPageCode.ERROR_403);
                ret.put(CANCEL_MESSAGE, getDataPermForbidMessage(permItem, entityTypeId));
            }
        }
    }

    /**
     * 检查license
     *
     * @param showParameter
     * @param ret
     */
    private static void checkLicenseRight(FormShowParameter showParameter, Map<String, Object> ret) {
        // The user id is parsed before any exemption is tried, so a non-numeric id throws even for
        // forms that would be ignored.
        Long userId = Long.parseLong(RequestContext.get().getUserId());
        String appId = showParameter.getCheckRightAppId();
        String entityTypeId = getEntityTypeId(showParameter);
        log.info("checkLicenseRight:userId=" + userId + ",appId=" + appId + ",entityTypeId=" + entityTypeId);
        // 获取要忽略许可判断的场景
        FormShowParameter parentShowParameter = SessionManager.getCurrent().getFormShowParameter(showParameter.getParentPageId());
        // The parent page's show parameter, taken from the session and possibly null, lets
        // isIgnoreLicense exempt forms opened from whitelisted, designer or preview parents.
        if (isIgnoreLicense(showParameter, parentShowParameter, entityTypeId)) {
            return;
        }
        String bizAppId = null;
        if (StringUtils.isBlank(appId)) {
            FormConfig fc = FormMetadataCache.getFormConfig(entityTypeId);
            if (StringUtils.isBlank(fc.getBizAppNumber())) {
                bizAppId = BizAppServiceHelp.getAppIdByFormNum(entityTypeId);
            } else {
                bizAppId = BizAppServiceHelp.getAppIdByAppNumber(fc.getBizAppNumber());
            }
        } else {
            AppInfo app = AppMetadataCache.getAppInfo(appId);
            bizAppId = app.getId();
        }

        LicenseCheckResult checkResult = null;
        boolean hasLicenseRight = true;
        // The same gray-group exemption as the permission check, keyed by the check-right appId;
        // here the raw user id string is passed.
        Map<String, String> map = GrayStrategy.getUserAppGroup(RequestContext.get().getUserId(),
                RequestContext.get().getAccountId());

        if (map.containsKey(appId)) {
            String appgroup = map.get(appId);
            MetaGrayService mgs = new MetaGrayService();
            List<MetaGrayInfo> list = mgs.getGrayInfoByGroup(appgroup);
            if (!CollectionUtils.isEmpty(list)) {
                for (MetaGrayInfo mg : list) {
                    if (entityTypeId.equals(mg.getNumber())) {
                        return;
                    }
                }
            }
        }
        // A null check result counts as licensed; otherwise its hasLicense flag decides.
        checkResult = LicenseServiceHelper.checkLicenseRight(userId, bizAppId, entityTypeId);
        if (checkResult != null) {
            hasLicenseRight = checkResult.getHasLicense();
        }
        // 未通过指定实体的许可判断时，判断该实体是否有数据, 如果没有数据，就允许继续
        if (!hasLicenseRight) {
            // Applies only when the license.environment system property is true: an unlicensed
            // entity is then let through when checkEntityMaxData returns false. Any other property
            // value keeps the refusal.
            boolean licEnv = Boolean.parseBoolean(System.getProperty("license.environment"));
            if (licEnv && !checkEntityMaxData(entityTypeId)) {
                hasLicenseRight = true;
            }
        }
        if (!hasLicenseRight) {
            ret.put(CANCEL, Boolean.TRUE);
            ret.put(ERRORCODE, ErrorPageCode.ERROR_403);
            // The refusal message comes from the license result when there is one, and is empty
            // otherwise.
            if (checkResult != null) {
                ret.put(CANCEL_MESSAGE, checkResult.getMsg());
            } else {
                ret.put(CANCEL_MESSAGE, "");
            }
        }

    }

    /**
     * 清除这些用户缓存过的所有列表的数据权限
     *
     * @param userIds
     */
    public static void cancelShowFormDataRights(List<Long> userIds) {
        // Marks every cached list page of the given users so its data rights are applied again.
        // Non-list pages reach the consumer but are left unchanged, and visitAllPage writes each
        // visited parameter back either way. The list only counts the marked pages for the log
        // line.
        log.info("【cancelShowFormDataRights】 total FormShowParameter: useIds count " + userIds.size());
        List<FormShowParameter> list = new ArrayList<>();
        visitAllPage(userIds, (o, u) -> {
            if (o instanceof ListShowParameter) {
                list.add(o);
                o.setCancelDataRight(true);
            }
        });
        log.info("【cancelShowFormDataRights】 total FormShowParameter:" + list.size());
    }

    /**
     * 根据传入参数，清除用户缓存过的指定单据数据权限
     *
     * @param userIds
     * @param entityIds
     */
    public static void cancelShowFormDataRights(List<Long> userIds, List<Map<String, String>> entityIds) {
        // Returns without visiting any page when either list is empty.
        if (CollectionUtils.isEmpty(entityIds)) {
            return;
        }
        if (CollectionUtils.isEmpty(userIds)) {
            return;
        }
        log.info("【cancelShowFormDataRights】 total FormShowParameter: useIds count " + userIds.size() + " entityids count " + entityIds.size());
        // Flattens every entry of every map into an appId|entityId key; for example {app1: bill1}
        // gives app1|bill1. A map with several entries yields several keys, so each map key is
        // treated as an app id and each value as an entity id.
        Set<String> set = new HashSet<>(entityIds.size());
        for (Map<String, String> entityId : entityIds) {
            for (Map.Entry<String, String> keyValue : entityId.entrySet()) {
                String key = keyValue.getKey() + "|" + keyValue.getValue();
                set.add(key);
            }
        }

        List<FormShowParameter> list = new ArrayList<>();
        visitAllPage(userIds, (o, u) -> {
            if (o instanceof ListShowParameter) {
                // Resolves the page's entity id and business app id exactly as
                // checkShowFormRightByUserID does. A page is marked only when both together equal
                // an entry of the set.
                String entityId = getEntityTypeId(o);
                String appId = o.getCheckRightAppId(); // 用于界面要检测业务应用跟菜单应用不一样的情况
                String bizAppId;
                if (StringUtils.isBlank(appId)) {
                    FormConfig fc = FormMetadataCache.getFormConfig(entityId);
                    if (StringUtils.isBlank(fc.getBizAppNumber())) {
                        bizAppId = BizAppServiceHelp.getAppIdByFormNum(entityId);
                    } else {
                        bizAppId = BizAppServiceHelp.getAppIdByAppNumber(fc.getBizAppNumber());
                    }
                } else {
                    AppInfo app = AppMetadataCache.getAppInfo(appId);
                    bizAppId = app.getId();
                }
                String key = bizAppId + "|" + entityId;
                if (set.contains(key)) {
                    list.add(o);
                    o.setCancelDataRight(true);
                }
            }
        });
        log.info("【cancelShowFormDataRights】 total FormShowParameter:" + list.size());
    }

    /**
     * Flags every cached page that has a permission item as needing its rights checked again. A
     * cancelRight of 0 becomes 1, any other value is kept, and each visited page is counted for
     * the log.
     */
    public static void cancelShowFormRights(List<Long> userIds) {
        List<FormShowParameter> list = new ArrayList<>();
        visitAllPage(userIds, (formShowParameter, userId) -> {
            list.add(formShowParameter);
            if (formShowParameter.getCancelRight() == 0) {
                formShowParameter.setCancelRight(1);
            }
        });
        log.info("【cancelShowFormRights】 total FormShowParameter:" + list.size());
    }

    /**
     * Walks from users to sessions, then to root pages, then to page ids. It loads each page's
     * cached show parameter from form-pagecache, passes it to the consumer, and writes it back
     * with the standard page-cache timeout. Users without a session are skipped, and a root page
     * whose page list cannot be read is logged and skipped so the rest are still visited.
     */
    private static void visitAllPage(List<Long> userIds, ObjLongConsumer<FormShowParameter> consumer) {
        if (CollectionUtils.isEmpty(userIds)) {
            return;
        }
        log.info("【visitAllPage】 user count:" + userIds.size() + " user[0]=" + userIds.get(0));
        // Sessions are fetched once for the whole account and grouped by user id, rather than
        // queried once per user.
        Map<Long, List<SessionInfo>> mapUserSession = getAllUserSession();
        DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache(FORM_PAGECACHE);
        String accountId = CacheKeyUtil.getAcctId();
        for (Long userId : userIds) {
            if (!mapUserSession.containsKey(userId)) {
                continue;
            }
            for (SessionInfo sessionInfo : mapUserSession.get(userId)) {
                List<String> rootPageList = RootPageCache.getRootPageIds(sessionInfo.getGloableSessionId());
                for (String rootPage : rootPageList) {
                    List<String> pageIds = null;
                    try {
                        pageIds = RootPageCache.getPageIds(rootPage);
                    } catch (Exception ex) {
                        log.error("【visitAllPage】 get page ids failed, rootPage=" + rootPage, ex);
                        continue;
                    }
                    for (String pageId : pageIds) {
                        // Each page has its own region; for account 42 and page p1 the region key
                        // is 42.pagecache.p1.
                        String regionKey = accountId + ".pagecache." + pageId;
                        Map<String, String> pageCacheMap = cache.getAll(regionKey);
                        String formShowParamterKey = FormShowParameter.class.getSimpleName();
                        String parameter = pageCacheMap.get(formShowParamterKey);
                        if (StringUtils.isNotBlank(parameter)) {
                            FormShowParameter formShowParameter = FormShowParameter.fromJsonString(parameter);
                            // Finishes initializing the deserialized parameter before the
                            // permission item is read and the consumer changes any flag.
                            formShowParameter.endInit();
                            // Only pages with a permission item reach the consumer and are written
                            // back; all others stay in the cache untouched.
                            if (StringUtils.isNotEmpty(formShowParameter.getPermissionItemId())) {
                                consumer.accept(formShowParameter, userId);
                                cache.put(regionKey, formShowParamterKey, FormShowParameter.toJsonString(formShowParameter),
                                        CacheKeyUtil.getPageCacheKeyTimeout(), TimeUnit.SECONDS);
                            }
                        }
                    }
                }
            }
        }
    }

    private static Map<Long, List<SessionInfo>> getAllUserSession() {
        // A session whose user id is not numeric throws here and aborts the whole walk.
        List<SessionInfo> sessionIds = SessionQuery.getUserSessions(RequestContext.get().getAccountId());
        Map<Long, List<SessionInfo>> mapUserSession = new HashMap<>();

        for (SessionInfo sessionInfo : sessionIds) {
            Long userId = Long.parseLong(sessionInfo.getUserId());
            List<SessionInfo> list;
            if (!mapUserSession.containsKey(userId)) {
                list = new ArrayList<>();
                mapUserSession.put(userId, list);
            } else {
                list = mapUserSession.get(userId);
            }
            list.add(sessionInfo);
        }
        return mapUserSession;
    }

    /**
     * 判断是否要忽略许可检查的场景 showParameter与parentShowParameter不相等一般是弹窗
     */
    private static boolean isIgnoreLicense(FormShowParameter showParameter, FormShowParameter parentShowParameter, String entityTypeId) {
        // 匿名用户自定义权限
        PermissionControlType permControlType = EntityMetadataCache.getPermissionControlType(entityTypeId);
        // Exemptions are tried in order, and the first match returns true. Anonymous access to an
        // anonymously controlled entity and base-model forms are always exempt. With the flag set,
        // the scene, whitelist, tracker, convert-list, push and voucher cases are checked.
        // Designer and preview parents are exempt with or without the flag.
        if (permControlType != null && permControlType.isAnonymousUserControl()
                && "-1".equalsIgnoreCase(RequestContext.get().getUserId())) {
            log.info("checkLicenseRight perm return");
            return true;
        }
        String modelType = FormMetadataCache.getFormConfig(entityTypeId).getModelType();
        // 忽略基础页面
        if (FMODEL_TYPE_BASE_FORM.equals(modelType)) {
            log.info("checkLicenseRight BASE_FORM return");
            return true;
        }

        // 带有忽略许可参数时，以下场景跳过license检查
        Object param = showParameter.getCustomParam("isIgnoreLicense");
        // The flag may arrive as a String or a Boolean. For a String only the exact text true
        // counts, so TRUE is false, and any other type throws ClassCastException at the cast.
        Boolean isIgnoreLicense;
        if (param instanceof String) {
            isIgnoreLicense = "true".equals(param);
        } else { // 如果不是String，直接转为Boolean，可能为null
            isIgnoreLicense = (Boolean) param;
        }

        if (isIgnoreLicense != null && isIgnoreLicense) {

            String scene = (String) showParameter.getCustomParam("scene");
            if ("wf_mbillsummary_cfg".equals(scene)) {
                log.info("checkLicenseRight wf return");
                return true;
            }

            if (IGNORE_LICENSE_WHITE_LIST.contains(entityTypeId)) {
                log.info("checkLicenseRight ignoreLicenseWhiteList return");
                return true;
            }

            // The parent-based exemptions below need a parent page; without one, only the scene
            // and the entity whitelist can apply.
            if (parentShowParameter != null) {
                String parentFormId = parentShowParameter.getFormId();
                if (IGNORE_LICENSE_WHITE_LIST.contains(parentFormId)) {
                    log.info("checkLicenseRight ignoreLicenseWhiteList return");
                    return true;
                }
                if ("botp_lookuptracker".equals(parentFormId)) {
                    return true;
                }

                // 转单列表，转下推的场景需要忽略许可判断
                if ("botp_convertop".equals(parentFormId) && showParameter instanceof ListShowParameter) {
                    return true;
                }

                // 下推场景：父页面缓存中存在转换结果
                if (isPush(showParameter, parentShowParameter, entityTypeId)) {
                    return true;
                }

                // 凭证相关界面
                if ("gl_voucher".equals(parentFormId) || "gl_voucher".equals(entityTypeId)) {
                    return true;
                }

            }
        }

        // Forms opened from the form designer or a page preview skip the license check even
        // without the isIgnoreLicense flag.
        if (parentShowParameter != null) {
            String parentFormId = parentShowParameter.getFormId();
            if ("ide_formdesigner".equals(parentFormId) || "bos_devp_pagepreview".equals(parentFormId)
                    || "bos_devportal_bizpagelist".equals(parentFormId) || "bos_mobilepreview".equals(parentFormId)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Treats the form as a push target when the parent page's live view holds a non-blank
     * ConvertOperationResult in its page cache. A missing parent or view means no push, and the
     * show parameter and entity id are not consulted.
     */
    private static boolean isPush(FormShowParameter showParameter, FormShowParameter parentShowParameter, String entityTypeId) {
        if (parentShowParameter == null) {
            return false;
        }

        IFormView parentView = SessionManager.getCurrent().getViewNoPlugin(parentShowParameter.getPageId());
        if (parentView == null) {
            return false;
        }
        IPageCache pageCache = parentView.getService(IPageCache.class);
        String convertResultJson = pageCache.get("ConvertOperationResult");
        return StringUtils.isNotBlank(convertResultJson);
    }

    /**
     * Returns false without asking the license service when the entity's alias, the table name, is
     * empty; otherwise the service decides. Under the license environment, a false result here
     * lets an unlicensed form open.
     */
    private static boolean checkEntityMaxData(String entityTypeId) {
        boolean ifMaxData = false;
        String tableName = EntityMetadataCache.getDataEntityType(entityTypeId).getAlias();
        if (StringUtils.isNotEmpty(tableName)) {
            return LicenseServiceHelper.checkEntityMaxData(entityTypeId);
        }

        return ifMaxData;
    }

    /**
     * Picks the entity whose rights are checked. For a list it is the entity of its bill form, or
     * the list's own form id when no bill form is set. Bill and mobile forms use the entity of
     * their form config, and any other form uses its form id.
     */
    private static String getEntityTypeId(FormShowParameter showParameter) {
        String entityTypeId = null;
        if (showParameter instanceof ListShowParameter) {
            String formId = ((ListShowParameter) showParameter).getBillFormId();
            if (StringUtils.isBlank(formId)) {
                entityTypeId = ((ListShowParameter) showParameter).getFormId();
            } else {
                FormConfig fc = FormMetadataCache.getFormConfig(formId);
                entityTypeId = fc.getEntityTypeId();
            }
        } else if (showParameter instanceof BillShowParameter || showParameter instanceof MobileFormShowParameter) {
            entityTypeId = showParameter.getFormConfig().getEntityTypeId();
        } else {
            entityTypeId = showParameter.getFormId();
        }
        return entityTypeId;
    }

    /**
     * Builds the 403 text for a missing functional permission. Two fixed permission item ids each
     * pick their own message and operation name, and any other id gets the query message. The
     * refusal is also written to the security log as an over-permission event with org id 0, so
     * buildLogInfo uses the request's org.
     */
    private static String getPermForbidMessage(String permItem, String formId, String bizAppId) {
        FormConfig config = FormMetadataCache.getFormConfig(formId);
        String formName = config.getCaption().toString();
        String permForbid = "";
        String opName = "";
        if ("47156aff000000ac".equals(permItem)) {
            permForbid = String.format(ResManager.loadKDString("无\"%1$s\"的新增权限，请联系管理员。", "FormConfigFactory_6",
                    BOS_FORM_MVC, new Object[0]), formName);
            opName = ResManager.loadKDString("新增", "FormConfigFactory_9", BOS_FORM_MVC, new Object[0]);
        } else if ("4715a0df000000ac".equals(permItem)) {
            permForbid =
                    String.format(ResManager.loadKDString("无\"%1$s\"的修改权限，请联系管理员。", "FormConfigFactory_7", BOS_FORM_MVC,
                            new Object[0]), formName);
            opName = ResManager.loadKDString("修改", "FormConfigFactory_10", BOS_FORM_MVC, new Object[0]);
        } else {
            permForbid = String.format(ResManager.loadKDString("无\"%1$s\"的查询权限，请联系管理员。", "FormConfigFactory_8",
                    BOS_FORM_MVC, new Object[0]), formName);
            opName = ResManager.loadKDString("查询", "FormConfigFactory_11", BOS_FORM_MVC, new Object[0]);
        }
        LogPrintUtil.writeLog(SecurityTypeEnum.OVERPERMISSION, buildLogInfo(permForbid, 0l, bizAppId, formId, opName));
        return permForbid;
    }

    /**
     * Fills an audit record from the request context. An org id of null or 0 falls back to the
     * current request's org, and the time comes from the server's TimeService.
     */
    private static AppLogInfo buildLogInfo(String msg, Long orgId, String bizAppId, String entityId, String opName) {
        AppLogInfo logInfo = new AppLogInfo();
        logInfo.setUserID(Long.valueOf(RequestContext.get().getUserId()));
        logInfo.setBizAppID(bizAppId);
        logInfo.setBizObjID(entityId);
        if (orgId == null || Long.compare(0, orgId) == 0) {
            logInfo.setOrgID(RequestContext.get().getOrgId());
        } else {
            logInfo.setOrgID(orgId);
        }
        TimeService timeService = new TimeService();
        logInfo.setOpTime(timeService.getCurrentSystemTime());

        logInfo.setClientType(RequestContext.get().getClient());
        logInfo.setClientIP(RequestContext.get().getLoginIP());
        logInfo.setOpName(opName);
        logInfo.setOpDescription(msg);
        return logInfo;
    }

    /**
     * Uses the same item-to-operation mapping as getPermForbidMessage, but inserts the operation
     * name as fixed text into the data-rule message and writes no log entry.
     */
    private static String getDataPermForbidMessage(String permItem, String formId) {
        FormConfig config = FormMetadataCache.getFormConfig(formId);
        String formName = config.getCaption().toString();
        String permForbid = "";
        String operateName = "";
        if ("47156aff000000ac".equals(permItem)) {
            operateName = "新增";
        } else if ("4715a0df000000ac".equals(permItem)) {
            operateName = "修改";
        } else {
            operateName = "查询";
        }
        permForbid =
                String.format(
                        ResManager.loadKDString("很抱歉。您没有[%s][%s]的数据规则权限，请联系管理员。", "OperateDataPermValidator_0",
                                "bos-mservice-operation", new Object[0]), operateName, formName);
        return permForbid;
    }

    /**
     * Decides whether the client shows the form's user guide. It is shown when the user has no
     * saved guidesetting for the guide, or when the saved formId differs from this form. Example:
     * guide g saved with formId a is shown again when form b opens; for form a, isUserGuide is
     * false.
     */
    private static void setUserGuide(FormShowParameter showParameter, Map<String, Object> ret) {
        // 用户指南相关
        String userGuide = showParameter.getFormConfig().getUserGuide();
        if (userGuide == null) {
            return;
        }

        String guideSetting = getSetting(userGuide + ".guidesetting");
        // 如果数据是空的，说明没看过指南
        if (StringUtils.isBlank(guideSetting)) {
            ret.put(IS_USER_GUIDE, Boolean.TRUE);
            ret.put("userGuide", userGuide);
        } else {
            Map<String, Object> setMap = (Map<String, Object>) SerializationUtils.fromJsonString(guideSetting, Map.class);
            String formId = setMap.get("formId").toString();
            if (!formId.equals(showParameter.getFormId())) {
                ret.put(IS_USER_GUIDE, Boolean.TRUE);
                ret.put("userGuide", userGuide);
            } else {
                ret.put(IS_USER_GUIDE, Boolean.FALSE);
            }
        }
    }

    /**
     * Loads the user's setting saved under the show parameter's setting key and parses it as a
     * JSON map; a blank value returns null.
     */
    private static Map<String, Object> getSetting(FormShowParameter showParameter) {
        String setting = UserConfigServiceHelper.getSetting(Long.parseLong(RequestContext.get().getUserId()),
                showParameter.getSettingKey());
        if (StringUtils.isBlank(setting)) {
            return null;
        }
        return (Map<String, Object>) SerializationUtils.fromJsonString(setting, Map.class);
    }

    private static String getSetting(String key) {
        return UserConfigServiceHelper.getSetting(Long.parseLong(RequestContext.get().getUserId()), key);
    }

    /**
     * Returns the eid field of the current user's cached bos_user record, or an empty string when
     * no record is found.
     */
    private static String getCurrentUserEid() {
        DynamicObject userObj = BusinessDataServiceHelper.loadSingleFromCache(Long.parseLong(RequestContext.get().getUserId()), "bos_user",
                "eid");
        if (userObj == null) {
            return "";
        }
        return userObj.getString("eid");
    }

    private static void putConfigCSRFToken(Map<String, Object> ret) {
        String kdCsrfToken = SessionManager.getCSRFTokenValue(RequestContext.get().getGlobalSessionId());
        if (kd.bos.util.StringUtils.isNotEmpty(kdCsrfToken)) {
            ret.put("kd-csrf-token", kdCsrfToken);
        }
    }
}
