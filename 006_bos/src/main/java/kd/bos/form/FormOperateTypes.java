/*
 * Keeps a registry from operation type strings to implementation class names and builds operation
 * objects from operation metadata maps. The static block loads the built-in mappings.
 * createFormOperate reads the map's "type" and looks it up; on a miss it asks OperationTypeCache
 * for the form service class and registers it, so later calls for that type skip that lookup. The
 * class is then resolved and created through TypesContainer, cast to AbstractOperate and
 * initialized with the whole metadata map. Lookups match the type exactly, and every built-in key
 * is lowercase except "scanQRCode".
 */
package kd.bos.form;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.IOperate;
import kd.bos.entity.operate.OperationType;
import kd.bos.entity.operate.OperationTypeCache;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.util.StringUtils;

public class FormOperateTypes {

    /**
     * A synchronized HashMap, also written to by register at runtime from createFormOperate.
     */
    private static Map<String, String> types;
    static{
        // The synchronized wrapper makes each single get and put thread-safe. A lookup followed by
        // register in createFormOperate is still two steps, so concurrent misses for one type may
        // each register it, and the last put is kept.
        types = Collections.synchronizedMap(new HashMap<>());
        // enable, disable and statusconvert all map to this one StatusConvert class.
        String className = "kd.bos.entity.operate.StatusConvert";
        register("enable", className );
        register("disable",className);
        register("draft", "kd.bos.entity.operate.Draft");
        
        register("save", "kd.bos.entity.operate.Save");
        register("saveandnew", "kd.bos.entity.operate.SaveAndNew");
        register("submit", "kd.bos.entity.operate.Submit");
        register("submitandnew", "kd.bos.entity.operate.SubmitAndNew");
        register("unsubmit", "kd.bos.entity.operate.UnSubmit");
        register("audit", "kd.bos.entity.operate.Audit");
        register("unaudit", "kd.bos.entity.operate.UnAudit");
        // load has no class of its own and uses the generic DefaultEntityOperate.
        register("load", "kd.bos.entity.operate.DefaultEntityOperate");
        register("delete","kd.bos.entity.operate.Delete");
        register("donothing","kd.bos.entity.operate.Donothing");

        register("statusconvert","kd.bos.entity.operate.StatusConvert");
        register("invalid", "kd.bos.entity.operate.Invalid");
        register("valid", "kd.bos.entity.operate.Valid");
        register("pushandsave", "kd.bos.entity.operate.PushAndSave");

        register("newentry", "kd.bos.form.operate.formop.NewEntry");
        register("deleteentry", "kd.bos.form.operate.formop.DeleteEntry");
        register("insertentry", "kd.bos.form.operate.formop.InsertEntry");
        register("copyentryrow","kd.bos.form.operate.formop.CopyEntryRow");

        register("refresh", "kd.bos.form.operate.formop.Refresh");
        register("close", "kd.bos.form.operate.formop.Close");

        register("returndata","kd.bos.form.operate.listop.ReturnData");

        register("new", "kd.bos.form.operate.New");        
        register("newimporttemplate", "kd.bos.form.operate.NewImportTemplate");
        register("modify", "kd.bos.form.operate.Modify");
        register("view", "kd.bos.form.operate.View");
        register("filter", "kd.bos.form.operate.Filter");
        register("cooperation","kd.bos.form.operate.Cooperation");

        register("runscript","kd.bos.form.operate.formop.RunScript");
        
        register("imagereview", "kd.bos.form.operate.formop.ImageReview");

        register("copy", "kd.bos.form.operate.Copy");

        register("first","kd.bos.form.operate.listop.First");

        register("exportentry", "kd.bos.form.operate.formop.ExportEntry");
        register("importentry", "kd.bos.form.operate.formop.ImportEntry");

        register("last","kd.bos.form.operate.listop.Last");
        register("next","kd.bos.form.operate.listop.Next");
        register("previous","kd.bos.form.operate.listop.Previous");

        register("push", "kd.bos.form.operate.botp.Push");
        register("draw", "kd.bos.form.operate.botp.Draw");

        register("trackdown","kd.bos.form.operate.botp.TrackDown");
        register("trackup","kd.bos.form.operate.botp.TrackUp");
        register("trackall","kd.bos.form.operate.botp.TrackAll");

        register("moveentryup", "kd.bos.form.operate.MoveEntryUp");
        register("moveentrydown", "kd.bos.form.operate.MoveEntryDown");
        register("batchfillentry","kd.bos.form.operate.BatchFillEntry");
        
        register("batchcopyentry","kd.bos.form.operate.BatchCopyEntry");
        //打开单据列表而无需创建或修改单据列表
        register("calllist", "kd.bos.form.operate.CallList");

        register("printpreview", "kd.bos.form.operate.printop.PrintPreview");
        register("printsetting", "kd.bos.form.operate.printop.PrintSetting");
        register("print", "kd.bos.form.operate.printop.Print");
        register("selecttplprint","kd.bos.form.operate.printop.SelectTplPrint");//单据列表，打印单据
        register("listprintpreview","kd.bos.form.operate.printop.ListPrintPreview");//单据列表,预览表格打印效果
        register("exportexcel", "kd.bos.form.operate.ExportExcel");
        register("option", "kd.bos.form.operate.formop.Option");

        register("parametersave", "kd.bos.form.operate.formop.ParameterSave");
        register("reset", "kd.bos.form.operate.formop.Reset");
        register("assign","kd.bos.form.operate.Assign");
        register("unassign","kd.bos.form.operate.UnAssign");

        register("attachment","kd.bos.entity.operate.Attachment");
        register("attachmentview","kd.bos.entity.operate.AttachmentView");
        register("attachmentdownload","kd.bos.entity.operate.AttachmentDownload");

        register("importtemplate","kd.bos.entity.operate.ImportTemplate");   
        register("importtemplatelist","kd.bos.entity.operate.ImportTemplateList");
        register("importdata", "kd.bos.form.operate.listop.ImportData");
        register("importexport_userset","kd.bos.form.operate.formop.ImportExportUserSet");
        register("importdetails", "kd.bos.form.operate.listop.ImportDetails");
        register("exportlist", "kd.bos.form.operate.listop.ExportList");
        register("exportlist_expt", "kd.bos.form.operate.listop.ExportList_expt");
        register("exportdetails", "kd.bos.form.operate.listop.ExportDetails");
        register("exportlistdownload", "kd.bos.form.operate.listop.ExportListDownload");

        register("viewflowchart", "kd.bos.workflow.form.operate.ViewFlowchart");
        register("withdraw", "kd.bos.workflow.form.operate.Withdraw");
        
        register("configuregrid","kd.bos.form.operate.formop.ConfigureGrid");//动态表格
        register("configurereport","kd.bos.form.operate.formop.ConfigureReport");//填报类型报表
        register("reportmultifieldsort","kd.bos.form.operate.formop.ReportMultiFieldSort");//报表多字段排序
        
        // 同步导出excel
        register("syncexportexcel", "kd.bos.form.operate.report.SyncExportExcel");
        
        //移动扫码
        register("scanQRCode","kd.bos.form.operate.mobileop.MobileFormOp");
    }

    /**
     * A later call replaces an earlier one for the same type, so a built-in mapping can be
     * overridden. Only the name is stored; the class is first loaded when createFormOperate needs
     * it.
     */
    public static void register(String type, String className) {
        types.put(type, className);
    }

    public static IOperate createFormOperate( Map<String, Object> opMeta) {
        // FormMetadataProvide's default operation map supplies the lowercased key here, so a key
        // such as "Save" reaches the built-in "save" entry.
        String type = (String) opMeta.get("type");
        String typeName = types.get(type);
        // A blank registered name is treated like a missing entry and goes to the fallback.
        if (typeName == null || StringUtils.isBlank(typeName)) {
            OperationType opType = OperationTypeCache.LoadSingle(type);
            // Without an OperationType or a form service class name, the type can be neither built
            // nor registered, so the error message names the type.
            if (opType == null || StringUtils.isBlank(opType.getFormServiceClass())) {
                throw new KDException(BosErrorCode.cannotLoadBeanClass,
                        new Object[]{type + ResManager.loadKDString(" 操作未定义实现类！", "FormOperateTypes_0", BOSFORMCORE, new Object[0])});
            }
            // Registering the resolved name caches it, so a type absent from the static list goes
            // to OperationTypeCache only on its first call.
            register(type, opType.getFormServiceClass());
            typeName = types.get(type);
        }
        
        // The registered class must extend AbstractOperate, or the cast below fails with
        // ClassCastException. initialize then receives the full metadata map, such as the type,
        // key and name entries.
        Class<?> cls = TypesContainer.getOrRegister(typeName);
        AbstractOperate opInst = (AbstractOperate) TypesContainer.createInstance(cls);
        opInst.initialize(opMeta);
        return opInst;
    }
    
    /**
     * Resource group for the localized error message in createFormOperate.
     */
    private static final String BOSFORMCORE = "bos-form-core";
    private static final String KD_BOS_ENTITY_OPERATE_STATUS_CONVERT = "kd.bos.entity.operate.StatusConvert";
    
}
