/*
 * Sends print requests to a remote print service and does two local jobs: copying print template
 * metadata and merging PDF bytes. Most public methods wrap their arguments in PrintJob objects, or
 * pass them as they are, to DispatchServiceHelper.invokeBOSService against the PRINT_SERVICE of an
 * app id. That app id is chosen on each call, either svc-print or the app that owns the form.
 * Shorter overloads fill in defaults and delegate, so the createPdfUrl and createPrintJob variants
 * end in their List<PrintJob> versions. When the caller gives no printer, the script print
 * variants take the current user's default printer from the database. The class keeps no mutable
 * state, only constants and a logger.
 */
package kd.bos.servicehelper;

import com.kingdee.bos.ctrl.reportone.r1.print.data.IPrintDataProvider;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.pdf.BadPdfFormatException;
import com.lowagie.text.pdf.PdfCopy;
import com.lowagie.text.pdf.PdfReader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.SqlParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.exception.OrmException;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.isv.ISVService;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.dao.MetadataWriter;
import kd.bos.metadata.form.PrintMetadata;
import kd.bos.mservice.form.FormService;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.print.PrintJob;
import kd.bos.service.ServiceFactory;
import kd.bos.service.lookup.ServiceLookup;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class PrintServiceHelper {

    /**
     * Error text thrown with BosErrorCode.nullError by the script print methods when the template
     * id is empty by ObjectUtils.isEmpty.
     */
    private static final String ID_TEMPLATE_PK_ID_NOTNULL = "模板ID[templatePkId]参数不允许为空。";

    private static final Log log = LogFactory.getLog(PrintServiceHelper.class);

    /**
     * Remote service name passed as the second argument of every invokeBOSService call in this
     * class.
     */
    private static final String PRINT_SERVICE = "PrintService";
    /**
     * Despite its name, this message is the one thrown when the printer id is empty, in the same
     * way as ID_TEMPLATE_PK_ID_NOTNULL is thrown for the template id.
     */
    private static final String PRINT_ID_TEMPLATE_PK_ID = "打印机ID[templatePkId]参数不允许为空。";
    /**
     * Serves both as the column read from the result set and as the map key stored and read back
     * in getPrinterIdByUserId, so the lookup and the later get always use the same string.
     */
    private static final String FPRINTERID = "fprinterid";
    /**
     * Resource package passed to ResManager.loadKDString for localized messages; some calls below
     * pass the same value as a literal instead.
     */
    private static final String PACKAGE_NAME_KEY = "bos-servicehelper";

    /**
     * The constructor always throws IllegalStateException, so no instance can be made even by
     * reflection; every member is static.
     */
    private PrintServiceHelper() {
        super();
        throw new IllegalStateException("Utility class");
    }

    /**
     * 需要各个样本使用样本数据在预览使自动生成预览样本。
     * 样本预览时可以使用样本数据，也可以使用真实数据
     *
     * @param pageId         页面ID
     * @param formId         单据FormID 单据编号
     * @param templateFormId 可编辑的模板的FormID 模板编号
     * @return 预览样本PDF URL
     * @see #createPdfUrl(String, String, Map)
     */
    public static String createSamplePdfUrl(String pageId, String formId, String templateFormId) {
        // Returns an empty string rather than null when the template or form id is blank, and then
        // makes no metadata lookup and no remote call.
        if (StringUtils.isBlank(templateFormId) || StringUtils.isBlank(formId)) {
            return "";
        }
        // Converts the template number into its Form metadata id, because the job carries the
        // metadata id rather than the number.
        String tplId = MetadataDao.getIdByNumber(templateFormId, MetaCategory.Form);
        PrintJob job = new PrintJob(pageId, formId);
        job.setSample(true); // 设置为使用样本数据
        job.setTemplateId(tplId); // 设置当前选定的模板ID
        try {
            // Passes no filter and 1 as the last argument, and uses only the first returned key.
            // When a key exists, that bill's real data goes along with the sample data.
            List<Object> pkids = QueryServiceHelper.queryPrimaryKeys(formId, null, null, 1);
            if (!CollectionUtils.isEmpty(pkids)) {
                Object firstPk = pkids.get(0);
                job.setBillId(firstPk); // 附上真实数据
            }
        } catch (Exception e) {
            // 取不到真实数据时仅使用样本数据
        }

        // Capacity 1 because this path always builds exactly one job.
        List<PrintJob> jobs = new ArrayList<>(1);
        jobs.add(job);

        // Routing rule used throughout the class: if the service lookup for svc-print returns a
        // different id (compared ignoring case), the call goes instead to the app id that
        // FormService reports for formId.
        String appId = "svc-print";
        String loopupAppid = ServiceLookup.getServiceAppId(appId);
        if (!appId.equalsIgnoreCase(loopupAppid)) {
            FormService service = ServiceFactory.getService(FormService.class);
            appId  = service.getAppId(formId);
        }
        log.info("##print-路由id：" + appId);
        // The service result is cast straight to String, so a null result is returned as null
        // here, unlike createPdfUrl(List), which calls toString.
        Object url = DispatchServiceHelper.invokeBOSService(appId, PRINT_SERVICE,
                "createPdfUrl", jobs);
        return (String) url;
    }

    /**
     * 使用默认样本，所有页面打印，远程服务调用。
     *
     * @param pageId         页面ID，用于在弹出框中进行选择层级
     * @param formId         单据编号
     * @param templateFormId 可编辑的模板的FormID 模板编号
     * @return 预览PDF URL
     * @see #createPdfUrl(String, String, Map)
     */
    public static String createPdfUrl(String pageId, String formId, String templateFormId) {
        // The (Object) cast is needed: a bare null would pick the more specific Object[] overload.
        // With the cast, one job is built whose bill id is null.
        return createPdfUrl(pageId, formId, templateFormId, (Object) null);
    }

    /**
     * 使用默认样本，指定单据，远程服务调用。
     *
     * @param pageId         页面ID，用于在弹出框中进行选择层级
     * @param formId         单据编号
     * @param templateFormId 可编辑的模板的FormID 模板编号
     * @param pkid           指定的单据数据ID
     * @return 预览PDF URL
     * @see #createPdfUrl(String, String, Map)
     */
    public static String createPdfUrl(String pageId, String formId, String templateFormId,
                                      Object pkid) {
        // Held in a typed local so that null binds to the IPrintDataProvider overload. A bare null
        // would be ambiguous with the overload that takes a Map of entry filters.
        IPrintDataProvider dataProvider = null; // 自定义数据提取类

        return createPdfUrl(pageId, formId, templateFormId, pkid, dataProvider);
    }

    /**
     * 普通打PDF接口，使用可编辑模板，指定单据，远程服务调用。
     *
     * @param pageId         页面ID，用于在弹出框中进行选择层级
     * @param formId         单据编号
     * @param templateFormId 可编辑的模板的FormID 模板编号
     * @param pkid           指定的单据数据ID
     * @param dataProvider   特定的数据提供者
     * @return 预览PDF URL
     * @see #createPdfUrl(String, String, Map)
     */
    public static String createPdfUrl(String pageId, String formId, String templateFormId,
                                      Object pkid, IPrintDataProvider dataProvider) {
        if (StringUtils.isBlank(templateFormId) || StringUtils.isBlank(formId)) {
            return "";
        }
        String tplId = MetadataDao.getIdByNumber(templateFormId, MetaCategory.Form);
        // Builds exactly one job even when pkid is null; the print service then receives a job
        // without a bill id.
        List<PrintJob> jobs = new ArrayList<>(); // 打印列表
        PrintJob job = new PrintJob(pageId, formId);
        job.setBillId(pkid); // 设置要打印的单据ID
        job.setTemplateId(tplId); // 设置当前选定的模板ID
        job.setDataProvider(dataProvider); // 设置一个特别的样本数据提供者
        jobs.add(job);
        return createPdfUrl(jobs);
    }

    /**
     * 普通打PDF接口，使用可编辑模板，指定单据，远程服务调用。
     *
     * @param pageId         页面ID，用于在弹出框中进行选择层级
     * @param formId         单据编号
     * @param templateFormId 可编辑的模板的FormID 模板编号
     * @param pkids          指定的单据数据ID
     * @return 预览PDF URL
     * @see #createPdfUrl(String, String, Map)
     */
    public static String createPdfUrl(String pageId, String formId, String templateFormId,
                                      Object[] pkids) {
        // Typed local for the same overload reason: with Object[] pkids and a bare null, the calls
        // taking (Object[], IPrintDataProvider) and (Object, Map) would both match.
        IPrintDataProvider dataProvider = null; // 自定义数据提取类
        return createPdfUrl(pageId, formId, templateFormId, pkids, dataProvider);
    }

    /**
     * 普通打PDF接口，使用可编辑模板，指定单据，远程服务调用。
     *
     * @param pageId         页面ID，用于在弹出框中进行选择层级
     * @param formId         单据编号
     * @param templateFormId 可编辑的模板的FormID 模板编号
     * @param pkids          指定的单据数据ID
     * @param dataProvider   特定的数据提供者
     */
    public static String createPdfUrl(String pageId, String formId, String templateFormId,
                                      Object[] pkids, IPrintDataProvider dataProvider) {
        if (StringUtils.isBlank(templateFormId) || StringUtils.isBlank(formId)) {
            return "";
        }
        String tplId = MetadataDao.getIdByNumber(templateFormId, MetaCategory.Form);
        List<PrintJob> jobs = new ArrayList<>(); // 打印列表
        PrintJob job = null;

        // A null or empty pkids still produces one job with no bill id, not zero jobs. For
        // example, pkids = {} gives 1 job, and pkids = {a, b, c} gives 3 jobs.
        if (pkids == null || pkids.length == 0) {
            job = new PrintJob(pageId, formId);
            // 设置当前选定的模板ID
            job.setTemplateId(tplId);
            job.setDataProvider(dataProvider);
            jobs.add(job);
        } else {
            // One job per key, kept in array order; all jobs share tplId and the same data
            // provider.
            for (int i = 0; i < pkids.length; i++) {
                job = new PrintJob(pageId, formId);
                job.setBillId(pkids[i]); // 设置要打印的单据ID
                job.setTemplateId(tplId); // 设置当前选定的模板ID
                job.setDataProvider(dataProvider); // 设置一个特别的样本数据提供者
                jobs.add(job);
            }
        }
        return createPdfUrl(jobs);
    }

    /**
     * 跨实体打PDF，使用不同实体，不同单据ID
     *
     * @param pageId  页面ID，用于在弹出框中进行选择层级
     * @param formId  当前页面的实体编码
     * @param pkidMap 单据ID与模板ID的对应关系
     * @return 预览PDF URL
     */

    public static String createPdfUrl(String pageId, String formId, Map<Object, String> pkidMap) {
        // Stays empty, so a null or empty map or a blank formId returns "" without a remote call.
        String url = "";
        List<PrintJob> jobs = new ArrayList<>();
        if (pkidMap != null && pkidMap.size() > 0 && StringUtils.isNotBlank(formId)) {
            PrintJob job = null;
            // Unlike the other overloads, the map values are used directly as template ids with no
            // number-to-id lookup. Job order follows the map's iteration order, and every job gets
            // the same formId.
            for (Map.Entry<Object, String> mp : pkidMap.entrySet()) {
                job = new PrintJob(pageId, formId);
                job.setBillId(mp.getKey()); // 设置要打印的单据
                job.setTemplateId(mp.getValue()); // 设置当前选定的模板
                jobs.add(job);
            }
            url = createPdfUrl(jobs);
        }
        return url;
    }

    /**
     * 打印任务可选择不同实体，单据ID，此外打印的页码多页时将会被合并
     *
     * @param fileName 不再使用
     * @param jobs     打印任务
     * @return 生成的PDF地址。
     * @deprecated 首个参数已不再使用，请使用 {@link #createPdfUrl(List)}。
     */
    @Deprecated
    public static String createPdfUrl(LocaleString fileName, List<PrintJob> jobs) {
        // fileName is ignored entirely.
        return createPdfUrl(jobs);
    }

    public static String createPdfUrl(List<PrintJob> jobs) {
        // Only the first job's formId is used for routing. An empty or null list gives "", and the
        // method then skips the call and returns "".
        String formId = CollectionUtils.isEmpty(jobs) ? "" : jobs.get(0).getFormId();
        Object url = "";
        if (StringUtils.isNotBlank(formId)) {
            String appId = "svc-print";
            String loopupAppid = ServiceLookup.getServiceAppId(appId);
            if (!appId.equalsIgnoreCase(loopupAppid)) {
                FormService service = ServiceFactory.getService(FormService.class);
                appId  = service.getAppId(formId);
            }
            log.info("##print-路由id：" + appId);
            url = DispatchServiceHelper.invokeBOSService(appId, PRINT_SERVICE,
                    "createPdfUrl", jobs);
        }
        // url starts as "", so a skipped call yields an empty string.
        return url.toString();
    }

    /**
     * 远程服务，生成excel打印文件
     *
     * @param jobs 打印作业
     * @return 打印结果
     */
    public static String createXlsUrl(List<PrintJob> jobs) {
        // Delegates with a null extension map, which is forwarded to the remote createXlsUrl as
        // is.
        return createXlsUrl(jobs, null);
    }

    /**
     * 远程服务，生成excel打印文件
     *
     * @param jobs 打印作业
     * @param para 拓展参数
     * @return 打印结果
     */
    public static String createXlsUrl(List<PrintJob> jobs, Map<String, Object> para) {
        // Follows the same routing and empty-list rules as createPdfUrl(List); the only difference
        // is that para is passed as an extra remote argument.
        String formId = CollectionUtils.isEmpty(jobs) ? "" : jobs.get(0).getFormId();
        Object url = "";
        if (StringUtils.isNotBlank(formId)) {
            String appId = "svc-print";
            String loopupAppid = ServiceLookup.getServiceAppId(appId);
            if (!appId.equalsIgnoreCase(loopupAppid)) {
                FormService service = ServiceFactory.getService(FormService.class);
                appId  = service.getAppId(formId);
            }
            log.info("##print-路由id：" + appId);
            url = DispatchServiceHelper.invokeBOSService(appId, PRINT_SERVICE,
                    "createXlsUrl", jobs, para);
        }
        return url.toString();
    }

    /**
     * 远程服务，普通打印，使用默认样本，所有页面打印
     *
     * @param pageId         页面ID，用于在弹出框中进行选择层级
     * @param formId         单据编号
     * @param templateFormId 可编辑的模板的FormID 模板编号
     * @param printerId      指定打印机ID
     */
    public static boolean createPrintJob(String pageId, String formId, String templateFormId,
                                         Object printerId) {
        // The (Object) cast selects the single-key overload over the Object[] one, so one job with
        // a null bill id is printed.
        return createPrintJob(pageId, formId, templateFormId, printerId, (Object) null);
    }

    /**
     * 远程服务，普通打印，使用默认样本，所有页面打印
     *
     * @param pageId         页面ID，用于在弹出框中进行选择层级
     * @param formId         单据编号
     * @param templateFormId 可编辑的模板的FormID 模板编号
     * @param printerId      指定打印机ID
     * @param pkid           指定的单据数据ID
     */
    public static boolean createPrintJob(String pageId, String formId, String templateFormId,
                                         Object printerId, Object pkid) {
        return createPrintJob(pageId, formId, templateFormId, printerId, pkid, null);
    }

    /**
     * 远程服务，普通打印，使用默认样本，所有页面打印
     *
     * @param pageId         页面ID，用于在弹出框中进行选择层级
     * @param formId         单据编号
     * @param templateFormId 可编辑的模板的FormID 模板编号
     * @param printerId      指定打印机ID
     * @param pkid           指定的单据数据ID
     * @param dataProvider   特定的数据提供者
     */
    public static boolean createPrintJob(String pageId, String formId, String templateFormId,
                                         Object printerId, Object pkid, IPrintDataProvider dataProvider) {
        // Returns false without any remote call when the template, form or printer id is blank.
        if (StringUtils.isBlank(templateFormId) || StringUtils.isBlank(formId)
                || StringUtils.isBlank(printerId)) {
            return false;
        }
        String tplId = MetadataDao.getIdByNumber(templateFormId, MetaCategory.Form);
        List<PrintJob> jobs = new ArrayList<>(); // 打印列表
        PrintJob job = new PrintJob(pageId, formId);
        job.setBillId(pkid); // 设置要打印的单据ID
        job.setTemplateId(tplId); // 设置当前选定的模板ID
        job.setPrinterId(printerId); // 设置打印机
        job.setPageId(pageId);
        job.setFormId(formId);
        job.setDataProvider(dataProvider); // 设置一个特别的样本数据提供者
        jobs.add(job);
        return createPrintJob(jobs);
    }

    /**
     * 远程服务，普通打印，使用默认样本，所有页面打印
     *
     * @param pageId         页面ID，用于在弹出框中进行选择层级
     * @param formId         单据编号
     * @param templateFormId 可编辑的模板的FormID 模板编号
     * @param printerId      指定打印机ID
     * @param pkids          指定的单据数据ID
     */
    public static boolean createPrintJob(String pageId, String formId, String templateFormId,
                                         Object printerId, Object[] pkids) {
        // Unlike the PDF variant, a null or empty pkids array returns false instead of printing
        // one job without a bill id. This path also sets no data provider.
        if (pkids == null || pkids.length == 0 || StringUtils.isBlank(templateFormId)
                || StringUtils.isBlank(formId) || StringUtils.isBlank(printerId)) {
            return false;
        }
        String tplId = MetadataDao.getIdByNumber(templateFormId, MetaCategory.Form);
        // Presized to pkids.length because exactly one job is added per key.
        List<PrintJob> jobs = new ArrayList<>(pkids.length); // 打印列表
        for (int i = 0; i < pkids.length; i++) {
            PrintJob job = new PrintJob(pageId, formId);
            job.setBillId(pkids[i]); // 设置要打印的单据ID
            job.setTemplateId(tplId); // 设置当前选定的模板ID
            job.setPrinterId(printerId); // 设置打印机
            job.setPageId(pageId);
            job.setFormId(formId);
            jobs.add(job);
        }
        return createPrintJob(jobs);

    }

    /**
     * 打印任务可选择不同实体，单据ID，此外打印的页码多页时将会被合并
     *
     * @param jobs 打印任务
     * @return 打印成功状态
     */
    public static boolean createPrintJob(List<PrintJob> jobs) {
        // No blank check guards this method: the remote call is made whatever jobs holds, and
        // routing uses formId "" when the list is empty or null.
        String formId = CollectionUtils.isEmpty(jobs) ? "" : jobs.get(0).getFormId();
        String appId = "svc-print";
        String loopupAppid = ServiceLookup.getServiceAppId(appId);
        if (!appId.equalsIgnoreCase(loopupAppid)) {
            FormService service = ServiceFactory.getService(FormService.class);
            appId  = service.getAppId(formId);
        }
        Object result = DispatchServiceHelper.invokeBOSService(appId, PRINT_SERVICE,
                "createPrintJob", jobs);
        // The result is cast to Boolean and unboxed into the primitive return.
        return (Boolean) result;
    }

    /**
     * 打印多个实体到一个打印机中
     *
     * @param fileName 不再使用
     * @param jobs     打印任务列表
     * @return 打印结果状态
     * @deprecated 首个参数已不再使用，请使用 {@link #createPrintJob(List)}。
     */
    @Deprecated
    public static boolean createPrintJob(LocaleString fileName, List<PrintJob> jobs) {
        return createPrintJob(jobs);
    }

    /**
     * 生成单个单据的PDF
     *
     * @param pageId         页面ID，用于在弹出框中进行选择层级
     * @param formId         单据编号
     * @param templateFromId 单据选择的当前模板
     * @param pkId           指定的单据数据ID
     */
    public static byte[] createSinglePdf(String pageId, String formId, String templateFromId,
                                         Object pkId) {

        Object result = null;

        // The template number (templateFromId) is sent as is; unlike the PrintJob paths, no
        // metadata id lookup happens here.
        String appId = "svc-print";
        String loopupAppid = ServiceLookup.getServiceAppId(appId);
        if (!appId.equalsIgnoreCase(loopupAppid)) {
            FormService service = ServiceFactory.getService(FormService.class);
            appId  = service.getAppId(formId);
        }
        log.info("##print-路由id：" + appId);
        result = DispatchServiceHelper.invokeBOSService(appId, PRINT_SERVICE,
                "createSinglePdf", pageId, formId, templateFromId, pkId);

        // A null result gives null; any other result is cast to a byte array.
        return result == null ? null : (byte[]) result;
    }

    /**
     * 打印任务可选择不同实体，单据ID，此外打印的页码多页时将会被合并
     *
     * @param jobs 打印任务
     * @return 生成的PDF字节流。
     */
    public static byte[] createCrossPdf(List<PrintJob> jobs) {
        // The first job's formId picks the route. Unlike createPdfUrl(List), the call is still
        // made when the list is empty.
        String formId = CollectionUtils.isEmpty(jobs) ? "" : jobs.get(0).getFormId();
        String appId = "svc-print";
        String loopupAppid = ServiceLookup.getServiceAppId(appId);
        if (!appId.equalsIgnoreCase(loopupAppid)) {
            FormService service = ServiceFactory.getService(FormService.class);
            appId  = service.getAppId(formId);
        }
        log.info("##print-路由id：" + appId);
        Object result = DispatchServiceHelper.invokeBOSService(appId, PRINT_SERVICE,
                "createCrossPdf", jobs);

        return result == null ? null : (byte[]) result;
    }

    /**
     * 脚本打印机打印
     *
     * @param formId       操作所在动态表单编号
     * @param billPkId     单据ID
     * @param printerPkId  选择的打印机ID
     * @param templatePkId 模板ID
     * @return 打印脚本执行是否成功
     */
    public static boolean createScriptPrintJob(String formId, Object billPkId,
                                               String templatePkId, String printerPkId) {
        // Both ids are checked here before delegating, and the target overload checks them again.
        if (ObjectUtils.isEmpty(templatePkId)) {
            throw new KDException(BosErrorCode.nullError, PrintServiceHelper.ID_TEMPLATE_PK_ID_NOTNULL);
        }
        if (ObjectUtils.isEmpty(printerPkId)) {
            throw new KDException(BosErrorCode.nullError, PrintServiceHelper.PRINT_ID_TEMPLATE_PK_ID);
        }
        // Delegates with an empty separator and isShowLastSep false.
        return createScriptPrintJob(formId, billPkId, templatePkId, printerPkId, "", false);
    }

    /**
     * 脚本打印机打印，使用用户默认打印机
     *
     * @param formId       操作所在动态表单编号
     * @param billPkId     单据ID
     * @param templatePkId 模板ID
     * @return 打印脚本执行是否成功
     */
    public static boolean createScriptPrintJob(String formId, Object billPkId, Object templatePkId) {
        // Delegates with an empty separator and false; the printer is then taken from the user's
        // setting.
        return createScriptPrintJob(formId, billPkId, templatePkId, "", false);
    }

    /**
     * 脚本打印机打印，使用用户默认打印机
     *
     * @param formId        操作所在动态表单编号
     * @param billPkId      单据ID
     * @param templatePkId  模板ID
     * @param separator     分隔符
     * @param isShowLastSep 是否显示最后一个分隔符
     * @return 打印脚本执行是否成功
     */
    public static boolean createScriptPrintJob(String formId, Object billPkId, Object templatePkId,
                                               String separator, Boolean isShowLastSep) {

        // The template id is checked before the database lookup, so a missing template fails
        // before any query.
        if (ObjectUtils.isEmpty(templatePkId)) {
            throw new KDException(BosErrorCode.nullError, PrintServiceHelper.ID_TEMPLATE_PK_ID_NOTNULL);
        }

        /**获取 用户个人设置中，设置的默认打印机**/
        Object printerPkId = getPrinterIdByUserId();
        // The lookup returns null when the user has no printer setting row, and throws when the
        // bound printer record is missing or disabled. A blank result here raises the "no default
        // printer" error.
        if (StringUtils.isBlank(printerPkId)) {
            throw new KDException(BosErrorCode.nullError, ResManager.loadKDString("没有找到默认的打印机。", "PrintServiceHelper_1", PACKAGE_NAME_KEY, new Object[0]));
        }
        // toString on both ids selects the String-typed overload, which checks them again and
        // passes false for isSplitEntry.
        return createScriptPrintJob(formId, billPkId, templatePkId.toString(), printerPkId.toString(), separator, isShowLastSep);

    }

    /**
     * 脚本打印机打印，使用用户默认打印机
     *
     * @param formId        操作所在动态表单编号
     * @param billPkId      单据ID
     * @param templatePkId  模板ID
     * @param separator     分隔符
     * @param isShowLastSep 是否显示最后一个分隔符
     * @param isSplitEntry  是否分单打印
     * @return 打印脚本执行是否成功
     */
    public static boolean createScriptPrintJob(String formId, Object billPkId, Object templatePkId,
                                               String separator, Boolean isShowLastSep, Boolean isSplitEntry) {

        if (ObjectUtils.isEmpty(templatePkId)) {
            throw new KDException(BosErrorCode.nullError, PrintServiceHelper.ID_TEMPLATE_PK_ID_NOTNULL);
        }


        /**获取 用户个人设置中，设置的默认打印机**/
        Object printerPkId = getPrinterIdByUserId();
        // Same default-printer rule as the five-argument variant; this one also forwards
        // isSplitEntry.
        if (StringUtils.isBlank(printerPkId)) {
            throw new KDException(BosErrorCode.nullError, ResManager.loadKDString("没有找到默认的打印机。", "PrintServiceHelper_1", PACKAGE_NAME_KEY, new Object[0]));
        }

        return createScriptPrintJob(formId, billPkId, templatePkId.toString(), printerPkId.toString(), separator, isShowLastSep, isSplitEntry);

    }

    /**
     * 脚本打印机打印，不按分录拆分
     *
     * @param formId        操作所在动态表单编号
     * @param billPkId      单据ID
     * @param templatePkId  模板ID
     * @param printerPkId   打印机ID
     * @param separator     分隔符
     * @param isShowLastSep 是否显示最后一个分隔符
     * @return 打印脚本执行是否成功
     */
    public static boolean createScriptPrintJob(String formId, Object billPkId, String templatePkId,
                                               String printerPkId, String separator, Boolean isShowLastSep) {
        if (ObjectUtils.isEmpty(templatePkId)) {
            throw new KDException(BosErrorCode.nullError, PrintServiceHelper.ID_TEMPLATE_PK_ID_NOTNULL);
        }
        if (ObjectUtils.isEmpty(printerPkId)) {
            throw new KDException(BosErrorCode.nullError, PrintServiceHelper.PRINT_ID_TEMPLATE_PK_ID);
        }

        // Passes false for isSplitEntry, so the entries are not split.
        return createScriptPrintJob(formId, billPkId, templatePkId, printerPkId, separator, isShowLastSep, false);
    }

    /**
     * 脚本打印机打印
     *
     * @param formId        操作所在动态表单编号
     * @param billPkId      单据ID
     * @param templatePkId  模板ID
     * @param printerPkId   打印机ID
     * @param separator     分隔符
     * @param isShowLastSep 是否显示最后一个分隔符
     * @param isSplitEntry  是否按分录拆分
     * @return 打印脚本执行是否成功
     */
    public static boolean createScriptPrintJob(String formId, Object billPkId, String templatePkId, String printerPkId,
                                               String separator, Boolean isShowLastSep, Boolean isSplitEntry) {

        if (ObjectUtils.isEmpty(templatePkId)) {
            throw new KDException(BosErrorCode.nullError, PrintServiceHelper.ID_TEMPLATE_PK_ID_NOTNULL);
        }
        if (ObjectUtils.isEmpty(printerPkId)) {
            throw new KDException(BosErrorCode.nullError, PrintServiceHelper.PRINT_ID_TEMPLATE_PK_ID);
        }

        // Every script print variant ends here; this method makes the only remote
        // createScriptPrintJob call.
        String appId = "svc-print";
        String loopupAppid = ServiceLookup.getServiceAppId(appId);
        if (!appId.equalsIgnoreCase(loopupAppid)) {
            FormService service = ServiceFactory.getService(FormService.class);
            appId  = service.getAppId(formId);
        }
        Object result = DispatchServiceHelper.invokeBOSService(appId, PRINT_SERVICE,
                "createScriptPrintJob", formId, billPkId, templatePkId, printerPkId, separator, isShowLastSep, isSplitEntry);

        // A null result from the service counts as failure.
        return result == null ? false : (Boolean) result;
    }

    /**
     * 脚本打印机打印，未指定打印机时使用用户默认打印机
     *
     * @param formId        操作所在动态表单编号
     * @param templatePkId  模板ID
     * @param printerPkId   打印机ID
     * @param printParamMap 打印的键值对（可以为空）
     * @return 打印脚本执行是否成功
     */
    public static boolean createScriptPrintJob(String formId, Object templatePkId, Object printerPkId, Map<String, String> printParamMap) {

        if (ObjectUtils.isEmpty(templatePkId)) {
            throw new KDException(BosErrorCode.nullError, PrintServiceHelper.ID_TEMPLATE_PK_ID_NOTNULL);
        }
        // The caller's printer wins when it is not blank; otherwise the user's default is looked
        // up. If both are empty, the printer-id error is thrown.
        Object printerPK = printerPkId;
        if (StringUtils.isBlank(printerPkId)) {
            printerPK = getPrinterIdByUserId();
        }
        if (ObjectUtils.isEmpty(printerPK)) {
            throw new KDException(BosErrorCode.nullError, PrintServiceHelper.PRINT_ID_TEMPLATE_PK_ID);
        }
        String appId = "svc-print";
        String loopupAppid = ServiceLookup.getServiceAppId(appId);
        if (!appId.equalsIgnoreCase(loopupAppid)) {
            FormService service = ServiceFactory.getService(FormService.class);
            appId  = service.getAppId(formId);
        }
        // Calls a different remote method, createEasyScriptPrintJob, which takes no bill id.
        // printParamMap may be null and is forwarded as it is.
        Object result = DispatchServiceHelper.invokeBOSService(appId, PRINT_SERVICE,
                "createEasyScriptPrintJob", formId, templatePkId, printerPK, printParamMap);

        return result == null ? false : (Boolean) result;
    }

    /**
     * 生成打印命令，暂不支持
     *
     * @param formId      操作所在动态表单编号
     * @param printerPkId 选择的打印机ID
     * @param pkId        单据ID
     * @return 打印脚本
     */
    public static String createPrintCommand(String formId, Object printerPkId, Object pkId) {
        // Always throws, whatever the arguments.
        throw new IllegalStateException("还没支持");
    }

    /**
     * 获取动态表单上默认的打印机，暂不支持
     *
     * @param formId 操作所在动态表单编号
     * @return 打印机信息
     */
    public static Map<String, String> getPrinter(String formId) {
        // Always throws, whatever the arguments.
        throw new IllegalStateException("还没支持");
    }

    /**
     * 获取用户绑定的默认打印机信息
     *
     * @return 打印机ID，未设置时返回null
     */
    private static Object getPrinterIdByUserId() {

        // The table name is fixed text formatted into the statement; the user id is bound as a
        // parameter, not concatenated.
        String sql = String.format("select fprinterid,fid from %s where fuserid = ? ", "t_bas_userprintersetting");
        SqlParameter[] params = new SqlParameter[1];
        // Binds the current request's user id as a BIGINT.
        params[0] = new SqlParameter(":fuserid", java.sql.Types.BIGINT, RequestContext.get().getUserId());

        Map<String, String> query = DB.query(DBRoute.base, sql, params, new ResultSetHandler<Map<String, String>>() {
            @Override
            public Map<String, String> handle(ResultSet rs) throws Exception {
                Map<String, String> codeRuleMap = new HashMap<>();
                // Only the first row is read, and any further rows for the same user are ignored.
                // With no rows the map stays empty, so fid is null and the method returns null.
                if (rs.next()) {
                    String fprinterid = rs.getString(FPRINTERID);
                    String fid = rs.getString("fid");
                    codeRuleMap.put(FPRINTERID, fprinterid);
                    codeRuleMap.put("fid", fid);
                }
                return codeRuleMap;
            }
        });

        if (query != null && !StringUtils.isEmpty(query.get("fid"))) {
            // Loads the bos_userprinter record by the setting row's fid. A missing record throws
            // instead of returning null.
            DynamicObject userprinter = BusinessDataServiceHelper.loadSingle(query.get("fid"), "bos_userprinter");
            if (userprinter == null) {
                throw new KDException(BosErrorCode.nullError, ResManager.loadKDString("没有找到打印机，请检查打印机是否配置或禁用。",
                        "PrintServiceHelper_2", "bos-servicehelper", new Object[0]));
            } else {
                Object fenable = userprinter.get("enable");
                // Only an enable value whose string form is "1" counts as enabled. Any other value
                // throws the same message as a missing record.
                if ("1".equals(fenable.toString())) {
                    // Returns the fprinterid column value, not the setting row's fid.
                    return query.get(FPRINTERID);
                } else {
                    throw new KDException(BosErrorCode.nullError, ResManager.loadKDString("没有找到打印机，请检查打印机是否配置或禁用。",
                            "PrintServiceHelper_2", "bos-servicehelper", new Object[0]));
                }
            }
        }
        return null;
    }

    /**
     * 复制打印模板元数据，并绑定到指定的业务单元
     * 1、复制模板的id为新生成，保证id的唯一性
     * 2、使用新的编码和名称
     * 3、在指定的业务单元下产生一个新的对应关系
     *
     * @param tplId     源模板ID
     * @param bizAppId  应用ID
     * @param bizUnitId 业务单元ID
     * @param newNumber 新模板编码
     * @param newName   新模板名称
     * @return 保存结果
     */
    public static Map<String, Object> copyPrintMetadata(String tplId, String bizAppId, String bizUnitId, String newNumber, LocaleString newName) {
        // The cast fails with ClassCastException if tplId does not load as PrintMetadata.
        PrintMetadata metadata = (PrintMetadata) MetadataDao.readMeta(tplId, MetaCategory.Form);
        metadata.setKey(newNumber);
        // A freshly generated id means saving creates a new template and leaves the source
        // untouched; the key and name are also replaced by newNumber and newName.
        metadata.setId(DBServiceHelper.genStringId());
        metadata.setName(newName);
        metadata.setBizappId(bizAppId);
        // The copy is stamped with the ISV id of the current environment, not the source
        // template's.
        String currentIsv = ISVService.getISVInfo().getId();//设置为当前isv信息
        metadata.setIsv(currentIsv);

        Map<String, Object> saveResult = new HashMap<>(4);
        // The metadata save and the business unit binding run under the same TX.required handle,
        // which try-with-resources closes.
        try (TXHandle h = TX.required()) {
            MetadataWriter writer = new MetadataWriter("PrintModel");
            saveResult = writer.save(Boolean.FALSE, new AbstractMetadata[]{metadata});
            // Expects the writer's result to hold a boolean under "success"; on false, no binding
            // is saved and the writer's result is returned as is.
            boolean isSuccess = (boolean) saveResult.get("success");
            if (isSuccess) {
                //绑定业务单元
                saveResult.put("id", metadata.getId());
                // The relation record links the business unit and app to the new form id.
                DynamicObject dObject = BusinessDataServiceHelper.newDynamicObject("bos_devportal_unitrelform");
                if (StringUtils.isNotBlank(bizAppId)) {
                    dObject.set("bizapp", bizAppId);// 指定了应用时优先采用
                } else {
                    dObject.set("bizapp", metadata.getBizappId());//否则，采用模板的bizappId
                }
                dObject.set("bizunit", bizUnitId);
                dObject.set("form", metadata.getId());
                SaveServiceHelper.save(new DynamicObject[]{dObject});
            }
        } catch (Throwable e) {
            // KDException and OrmException are rethrown unchanged; any other Throwable is wrapped
            // in a KDException carrying its message.
            if (e instanceof KDException) {
                throw (KDException) e;
            } else if (e instanceof OrmException) {
                throw (OrmException) e;
            } else {
                throw new KDException(e, BosErrorCode.bOS, String.format("Error:%s.", e.getMessage()));
            }
        }
        // Fills in a failure flag and a localized message when the save result map came back
        // empty.
        if (saveResult.size() == 0) {
            saveResult.put("success", Boolean.FALSE);
            saveResult.put("message", ResManager.loadKDString("复制打印模板元数据错误，请查看日志！", "PrintServiceHelper_0", "bos-servicehelper", new Object[0]));
        }
        return saveResult;
    }


    /**
     * 多个二进制pdf合并为一个
     *
     * @param pdfPages 二进制pdf列表
     * @return 合并后的pdf
     */
    public static byte[] mergeMultiPdf(List<byte[]> pdfPages) {

        ByteArrayOutputStream newOutput = new ByteArrayOutputStream();

        Document document = new Document();
        try {
            // 需要在document打开前创建
            PdfCopy copy = new PdfCopy(document, newOutput);
            // 打开文件document
            document.open();

            // Inputs are merged in list order, each with its pages in order. For example, inputs
            // of 2 and 3 pages give a 5-page result.
            int i = 0;
            while (i < pdfPages.size()) {

                PdfReader reader;
                // An input that cannot be read is logged and skipped, and the remaining inputs are
                // still merged.
                try {
                    reader = new PdfReader(pdfPages.get(i));

                    int n = reader.getNumberOfPages();
                    // The counter is pre-incremented inside the call because PdfReader pages are
                    // numbered from 1: with n = 3, pages 1, 2 and 3 are imported. A page that
                    // fails with BadPdfFormatException is logged and skipped.
                    for (int page = 0; page < n; ) {
                        try {
                            copy.addPage(copy.getImportedPage(reader, ++page));
                        } catch (BadPdfFormatException e) {
                            log.error(e.getMessage());
                        }
                    }

                    // Releases the reader's imported data from the copy before the reader is
                    // closed.
                    copy.freeReader(reader);
                    reader.close();
                } catch (IOException e) {
                    log.error(e.getMessage());
                }
                i++;
            }
        } catch (DocumentException e) {
            log.error(e.getMessage());
        } finally {
            // 关闭resource和资源
            if (document.isOpen()) {
                // Closing the document finishes the PDF output before the bytes are read.
                document.close();
            }
            try {
                if (null != newOutput) {
                    // Closing a ByteArrayOutputStream has no effect, so toByteArray below still
                    // works.
                    newOutput.close();
                }
            } catch (IOException ioe) {
                log.error(ioe.getMessage());
            }
        }
        return newOutput.toByteArray();
    }

    /**
     * 单个单据生成二进制pdf
     *
     * @param pageId         页面Id
     * @param formId         单据FormID 单据编号
     * @param templateFromId 模板FormID 模板编号
     * @param billPkId       单据ID
     * @param printLinkMap   分录过滤条件
     * @return 预览PDF byte[]
     */
    public static byte[] createPdfBytes(String pageId, String formId, String templateFromId, Object billPkId, Map<String, List<String>> printLinkMap) {

        Object result = null;

        // The template number and the entry filter map go to the service unchanged; a null result
        // gives null.
        String appId = "svc-print";
        String loopupAppid = ServiceLookup.getServiceAppId(appId);
        if (!appId.equalsIgnoreCase(loopupAppid)) {
            FormService service = ServiceFactory.getService(FormService.class);
            appId  = service.getAppId(formId);
        }
        log.info("##print-路由id：" + appId);
        result = DispatchServiceHelper.invokeBOSService(appId, PRINT_SERVICE,
                "createPdfBytes", pageId, formId, templateFromId, billPkId, printLinkMap);

        return result == null ? null : (byte[]) result;
    }

    /**
     * 单个单据生成pdf并返回地址
     *
     * @param pageId         页面Id
     * @param formId         单据FormID 单据编号
     * @param templateFromId 模板FormID 模板编号
     * @param billPkId       单据ID
     * @param printLinkMap   分录过滤条件
     * @return 预览PDF URL
     */
    public static String createPdfUrl(String pageId, String formId, String templateFromId, Object billPkId, Map<String, List<String>> printLinkMap) {

        Object result = null;

        // Remote counterpart of createPdfBytes that returns a URL instead. It does no blank checks
        // and no logging, and returns the result's string form.
        String appId = "svc-print";
        String loopupAppid = ServiceLookup.getServiceAppId(appId);
        if (!appId.equalsIgnoreCase(loopupAppid)) {
            FormService service = ServiceFactory.getService(FormService.class);
            appId  = service.getAppId(formId);
        }
        result = DispatchServiceHelper.invokeBOSService(appId, PRINT_SERVICE,
                "createPdfUrl", pageId, formId, templateFromId, billPkId, printLinkMap);

        return result.toString();
    }

}
