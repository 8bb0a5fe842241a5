/*
 * Lets a user register the developer identifier, either from an uploaded qualification file or
 * from a pasted authorization code. An upload is read from the temporary file cache and kept as
 * text in the page cache until the OK button is clicked. The click handler passes that text, or
 * the text area value, to save(), which decodes it, checks the identifier format and looks for an
 * existing row in T_BAS_ISV. If a row exists, the new info is stored in the page cache and the
 * user is asked to confirm; on Yes the table is cleared before saving. A successful save sets a
 * flag that beforeClosed returns to the parent view.
 */
package kd.bos.form.isvconfig.plugin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.ResultSet;
import java.util.EventObject;
import java.util.Map;
import java.util.regex.Pattern;

import kd.bos.bill.OperationStatus;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.TempFileCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.entity.ISVInfo;
import kd.bos.entity.datamodel.events.BizDataEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.Button;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.isv.ISVService;
import kd.bos.mvc.cache.PageCache;
import kd.bos.servicehelper.ISVServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.session.EncreptSessionUtils;

/**
 * @Description: 资质文件导入开发商识别信息
 */
public class IsvImportPlugin extends AbstractFormPlugin implements UploadListener {

    @Override
    public void initialize() {
        // Without this registration click() is never called for the OK button.
        this.addClickListeners("btnok");
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        AttachmentPanel attap = this.getControl("attachmentpanelap");
        // Routes file uploads from the attachment panel to upload().
        attap.addUploadListener(this);
    }

    /**
     * Builds the form's data entity with the localized instruction texts and file import as the
     * default mode. It also shows the current identifier in a read-only field.
     */
    @Override
    public void createNewData(BizDataEventArgs e) {
        DynamicObject obj = (DynamicObject)this.getModel().getDataEntityType().createInstance();
        obj.set("textfield", ResManager.loadKDString("1.开发授权码是用以识别开发商身份的重要凭证，是其所开发产品能否通过金蝶认证的必备条件，开发过程中需要用到，且后续不能修改。","IsvImportPlugin_1", "bos-form-business", new Object[0]));
        obj.set("textfield1", ResManager.loadKDString("若其所开发的产品后续需要通过金蝶平台进行商业发布则必须正确初始化。","IsvImportPlugin_2", "bos-form-business", new Object[0]));
        obj.set("textfield2", ResManager.loadKDString("2.开发商资质文件请到","IsvImportPlugin_3", "bos-form-business", new Object[0]));
        obj.set("textfield3", ResManager.loadKDString("申请下载，帮助文档请参阅","IsvImportPlugin_4", "bos-form-business", new Object[0]));
        // 0 means file import; click() and save() test for "0" to choose between the page cache
        // and the text area.
        obj.set("radiogroupfield", Integer.valueOf(0));
        getView().setEnable(false,"textareafield");
        e.setDataEntity(obj);
        ISVInfo isv = ISVServiceHelper.getISVInfo();
        getView().setEnable(false,"textfieldisv1");
        // The field stays empty when no identifier is registered or its id is blank.
        if(isv!=null && StringUtils.isNotBlank(isv.getId())){
            obj.set("textfieldisv1", isv.getId());
        }
        Label label1 = this.getControl("labelap1");
        label1.setText(ResManager.loadKDString("2.开发商资质文件请到","IsvImportPlugin_3", "bos-form-business", new Object[0]));
        Label label2 = this.getControl("labelap2");
        label2.setText(ResManager.loadKDString("申请下载，帮助文档请参阅","IsvImportPlugin_4", "bos-form-business", new Object[0]));
    }

    /**
     * Runs after data binding, so the disabled state applies to controls that already hold their
     * values.
     */
    @Override
    public void afterBindData(EventObject e) {
        //不是管理员的才做控制，管理员可以正常使用开发商资质识别
        if(!PermissionServiceHelper.isAdminUser(Long.parseLong(RequestContext.get().getUserId()))){
            // Non-admin users can view the form but cannot upload, confirm or register.
            getView().setEnable(false,new  String[]{"btnok","buttonreg","attachmentpanelap"});
            getView().setStatus(OperationStatus.VIEW);
        }
    }

    @Override
    public void upload(UploadEvent evt) {
        // Runs the interface's default upload handling before reading the URLs.
        UploadListener.super.upload(evt);
        Object[] urls = evt.getUrls();
        if (urls != null && urls.length > 0) {
            // Only the first uploaded file is used, and each entry is a map carrying a "url" key.
            Map<String, Object> urlObj = (Map)urls[0];
            String url = (String)urlObj.get("url");
            String jsonStr = download(url);
            PageCache cache = (PageCache)this.getView().getPageCache();
            // Page cache values last across requests, so click() can read the file text later.
            cache.put("isvLicense", jsonStr);
        }
    }

    @Override
    public void click(EventObject evt) {
        Button btn = (Button)evt.getSource();
        if ("btnok".equals(btn.getKey())) {
            // Any value other than "0" is treated as pasted-code mode.
            String type = (String)this.getModel().getValue("radiogroupfield");
            String isvLicense = "";
            if ("0".equals(type)) {
                PageCache cache = (PageCache)this.getView().getPageCache();
                isvLicense = cache.get("isvLicense");
                if (StringUtils.isBlank(isvLicense)) {
                    this.getView().showMessage(ResManager.loadKDString("请导入开发商资质文件", "IsvRegisterPlugin_3", "bos-form-business", new Object[0]));
                    return;
                }
            } else {
                isvLicense = (String)this.getModel().getValue("textareafield");
                if (StringUtils.isBlank(isvLicense)) {
                    this.getView().showMessage(ResManager.loadKDString("请输入开发商授权码", "IsvRegisterPlugin_3", "bos-form-business", new Object[0]));
                    return;
                }
            }

            // Reached only with non-blank input from whichever source the mode selects.
            this.save(isvLicense);
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        if ("radiogroupfield".equals(e.getProperty().getName())) {
            String type = (String) this.getModel().getValue("radiogroupfield");
            this.changeImportType(type);
        }

    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent ce) {
        // Any other callback id, or a No answer, leaves the data untouched.
        if ("rebuildIsvCallBack".equals(ce.getCallBackId()) && MessageBoxResult.Yes.equals(ce.getResult())) {
            String isvInfoStr = getPageCache().get("isvInfo");
            if (StringUtils.isBlank(isvInfoStr)) {
                throw new KDException(BosErrorCode.bOS, new Object[]{ResManager.loadKDString("pageCache传递的开发商标识信息为空，无法继续执行删除重建", "IsvRegisterPlugin_5", "bos-form-business", new Object[0])});
            } else {
                // Existing rows are deleted first, and then the info cached by save() is
                // deserialized and saved.
                this.delIsv();
                ISVInfo isvInfo = SerializationUtils.fromJsonString(isvInfoStr, ISVInfo.class);
                this.doSave(isvInfo);
            }
        }
    }

    /**
     * Turns raw license text into an ISVInfo and either saves it directly or asks before replacing
     * an existing identifier.
     */
    private void save(String isvLicense) {
        Map<String, String> isvObj = null;
        String type = (String)this.getModel().getValue("radiogroupfield");

        try {
            // Any decode exception stops the save, and the tip wording depends on the selected
            // mode.
            isvObj = ISVService.decode(isvLicense);
        } catch (Exception e) {
            if ("0".equals(type)) {
                this.getView().showTipNotification("资质文件格式不正确，请重新上传");
            } else {
                this.getView().showTipNotification("授权码格式不正确，请重新输入");
            }

            return;
        }

        String isv = isvObj.get("isv");
        // The pattern accepts 1 to 4 characters: a lowercase letter, then lowercase letters or
        // digits. For example "ab12" passes, while "1abc" and "abcde" fail.
        boolean hasUpper = Pattern.matches("^[a-z][a-z0-9]{0,3}$",isv);

        // One hard-coded identifier is accepted even though it fails the pattern.
        if (!"kingdee".equals(isv) && !hasUpper) {
            this.getView().showMessage(ResManager.loadKDString("开发商标识必须使用小写字母或数字并且不能以数字开头，长度不能超过4位", "IsvRegisterPlugin_6", "bos-form-business", new Object[0]));
        } else {
            // String.valueOf yields the text "null" when the "isVid" key is missing.
            String isvId = String.valueOf(isvObj.get("isVid"));
            String isvType = isvObj.get("type");
            ISVInfo isvInfo = new ISVInfo();
            isvInfo.setId(isv);
            isvInfo.setName(isv);
            isvInfo.setType(isvType);
            isvInfo.setIsvId(isvId);
            // The pending info is kept in the page cache because confirmCallBack runs in a later
            // request.
            if (this.existIsv()) {
                this.getPageCache().put("isvInfo", SerializationUtils.toJsonString(isvInfo));
                this.getView().showConfirm(ResManager.loadKDString("已存在开发商标识，删除重建会导致原开发商标识的数据不能更改，确认需要删除重建开发商标识吗？", "IsvRegisterPlugin_7", "bos-form-business", new Object[0]), MessageBoxOptions.YesNo, new ConfirmCallBackListener("rebuildIsvCallBack"));
            } else {
                this.doSave(isvInfo);
            }

        }
    }

    /**
     * Reads only the first row of T_BAS_ISV and reports true when its FISVID is non-blank; an
     * empty table gives false.
     */
    private boolean existIsv() {
        String isvId = DB.query(DBRoute.meta, "select FISVID from T_BAS_ISV", new ResultSetHandler<String>() {
            @Override
            public String handle(ResultSet rs) throws Exception {
                String isv = null;
                if (rs.next()) {
                    isv = rs.getString(1);
                }

                return isv;
            }
        });
        return StringUtils.isNotBlank(isvId);
    }

    private void doSave(ISVInfo isvInfo) {
        if (ISVService.save(isvInfo)) {
            this.getView().showMessage(ResManager.loadKDString("保存成功", "IsvRegisterPlugin_8", "bos-form-business", new Object[0]));
            this.getView().getModel().setValue("textfieldisv1", isvInfo.getId());
            // "1" is the flag beforeClosed passes to the parent view.
            this.getPageCache().put("returndata", "1");
        } else {
            this.getView().showMessage(ResManager.loadKDString("已有开发商标识，保存失败", "IsvRegisterPlugin_9", "bos-form-business", new Object[0]));
        }

    }

    /**
     * Nothing is returned to the parent unless a save has succeeded during this form's lifetime.
     */
    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        String data = this.getPageCache().get("returndata");
        if (StringUtils.isNotBlank(data)) {
            this.getView().returnDataToParent(data);
        }

    }

    private void delIsv() {
        // No WHERE clause, so every registered identifier row is removed.
        DB.execute(DBRoute.meta, "delete from T_BAS_ISV");
    }

    /**
     * Reads the uploaded temp file fully as UTF-8 text; a null URL returns an empty string.
     */
    private String download(String url) {
        String jsonStr = "";
        if (url != null) {
            // The URL is passed through encryptSession before the temp file cache lookup.
            url = EncreptSessionUtils.encryptSession(url);
            TempFileCache downLoad = CacheFactory.getCommonCacheFactory().getTempFileCache();

            try {
                InputStream in = downLoad.getInputStream(url);
                Throwable inError = null;

                try {
                    ByteArrayOutputStream os = new ByteArrayOutputStream();
                    Throwable osError = null;

                    try {
                        // Copies in 512-byte chunks until read() returns -1, so files of any size
                        // are buffered whole.
                        byte[] buffer = new byte[512];

                        int length = 0;
                        while ((length = in.read(buffer)) != -1) {
                            os.write(buffer, 0, length);
                        }

                        jsonStr = new String(os.toByteArray(), "UTF-8");
                    } catch (Throwable t) {
                        osError = t;
                        throw t;
                    } finally {
                        if (os != null) {
                            // When the body has already failed, close errors are attached as
                            // suppressed so they do not hide the first error.
                            if (osError != null) {
                                try {
                                    os.close();
                                } catch (Throwable closeError) {
                                    osError.addSuppressed(closeError);
                                }
                            } else {
                                os.close();
                            }
                        }

                    }
                } catch (Throwable t) {
                    inError = t;
                    throw t;
                } finally {
                    if (in != null) {
                        if (inError != null) {
                            try {
                                in.close();
                            } catch (Throwable closeError) {
                                inError.addSuppressed(closeError);
                            }
                        } else {
                            in.close();
                        }
                    }

                }
            } catch (IOException e) {
                // I/O failures and all other exceptions become different KDException messages,
                // each built from the cause of the caught exception.
                throw new KDException(BosErrorCode.bOS, "资质文件读取失败", e.getCause());
            } catch (Exception e) {
                throw new KDException(BosErrorCode.bOS, "资质文件解析失败", e.getCause());
            }
        }

        return jsonStr;
    }

    /**
     * Sets the stored mode to 0 or 1 so that exactly one input, the attachment panel or the text
     * area, is enabled.
     */
    private void changeImportType(String type) {
        if ("0".equals(type)) {
            this.getModel().setValue("radiogroupfield", Integer.valueOf(0));
            getView().setEnable(false,"textareafield");
            getView().setEnable(true,"attachmentpanelap");
        } else {
            this.getModel().setValue("radiogroupfield", Integer.valueOf(1));
            getView().setEnable(false,"attachmentpanelap");
            getView().setEnable(true,"textareafield");
        }

    }


}
