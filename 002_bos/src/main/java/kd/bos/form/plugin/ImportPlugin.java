/*
 * Import dialog that collects uploaded files and starts a data import on the parent list view.
 * Upload and remove events keep a Base64-serialized list of file-info maps in the page cache under
 * KEY_FILELIST. The OK button reads that list, copies each temporary file into attachment storage,
 * and passes the new URLs to importData(List). Rows in the grid for preinstalled files skip that
 * copy and import their stored URL directly. The download button opens the template form as a
 * modal, passing on the caller's custom parameters.
 */
package kd.bos.form.plugin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.TempFileCache;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.cache.CacheKeyUtil;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.fileservice.FileItem;
import kd.bos.fileservice.FileService;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;
import kd.bos.mvc.list.AbstractListView;

@Deprecated
public class ImportPlugin extends AbstractFormPlugin implements UploadListener, RowClickEventListener {

    /**
     * Custom-parameter key for the target form id, read from this form's show parameter and passed
     * both to the template form and to the import call.
     */
    private static final String BILLFORMID = "BillFormId";

    private static final String EXTENDDATA = "ExtendData";

    /**
     * Page-cache key whose value is a Base64-serialized List of upload maps carrying "url", "name"
     * and "uid".
     */
    private static final String KEY_FILELIST = "_file_list_";

    @Override
    public void initialize() {
        // Click, upload and row-click listeners must be registered here so the click, upload,
        // remove and entryRowClick handlers below receive events.
        addClickListeners(new String[]{"btnok", "btndownload"});

        AttachmentPanel attach = this.getControl("attachmentpanelap");
        attach.addUploadListener(this);

        AbstractGrid grid = this.getControl("entryentity");
        grid.addRowClickListener(this);
    }

    @Override
    public void afterCreateNewData(EventObject e) {

        // Optional list of preinstalled files; only each map's "url" entry is read, and no rows
        // are created when the parameter is absent.
        List<Map<String, Object>> preInsFiles = (List) this.getView().getFormShowParameter().getCustomParam("PreInsFiles");

        if (preInsFiles != null) {
            IDataModel model = this.getModel();
            // rows[i] is the index of the i-th new row, so each file maps to its own row; the file
            // name is the text after the last '/', e.g. "a/b/c.xlsx" gives "c.xlsx", and a URL
            // with no '/' is kept whole.
            int rows[] = model.batchCreateNewEntryRow("entryentity", preInsFiles.size());
            for (int i = 0; i < preInsFiles.size(); i++) {
                String url = (String) preInsFiles.get(i).get("url");
                model.setValue("preinsfile", url, rows[i]);
                model.setValue("filename", url.substring(url.lastIndexOf('/') + 1), rows[i]);
            }

        }
    }

    @Override
    public void entryRowClick(RowClickEvent evt) {

        // Imports only the clicked preinstalled file, bypassing the upload cache; rows with a
        // blank "preinsfile" do nothing.
        String preinsfile = (String) this.getModel().getValue("preinsfile", evt.getRow());

        if (StringUtils.isNotBlank(preinsfile)) {
            importData(Collections.singletonList(preinsfile));
        }

    }

    @Override
    public void click(EventObject evt) {
        // Keys other than the two registered buttons match no case and are ignored.
        switch (((Control) evt.getSource()).getKey()) {
            case "btnok":
                importData();
                break;
            case "btndownload":
                String billFormId = (String) this.getView().getFormShowParameter().getCustomParam(BILLFORMID);
                String importPlugin = (String) this.getView().getFormShowParameter().getCustomParam("ImportPlugin");

                // A blank form id stops here, so the template form only opens with a target form;
                // the "ImportPlugin" value is passed on unchecked.
                if (StringUtils.isBlank(billFormId)) {
                    getView().showMessage(ResManager.loadKDString("不支持的类型", "ImportPlugin_0", "bos-form-business"));
                    return;
                }

                FormShowParameter showParameter = new FormShowParameter();
                showParameter.setFormId("bos_downloadtemplate");
                showParameter.getOpenStyle().setShowType(ShowType.Modal);

                showParameter.setCustomParam(BILLFORMID, (Object) billFormId);
                showParameter.setCustomParam("ImportPlugin", (Object) importPlugin);
                showParameter.setCustomParam(EXTENDDATA, this.getView().getFormShowParameter().getCustomParam(EXTENDDATA));

                this.getView().showForm(showParameter);

                break;
        }
    }

    /**
     * 执行文件导入
     */
    private void importData() {
        // A blank value means nothing has been uploaded yet, or every upload was removed.
        String cacheUrls = this.getPageCache().get(KEY_FILELIST);
        if (StringUtils.isBlank(cacheUrls)) {
            this.getView().showMessage(ResManager.loadKDString("请上传文件或者等待文件上传完成！", "ImportPlugin_1", "bos-form-business"));
            return;
        }

        List<Map<String, Object>> filelist = (List<Map<String, Object>>) SerializationUtils.deSerializeFromBase64(cacheUrls);

        List<String> urls = new ArrayList<>(4);

        FileService service = FileServiceFactory.getAttachmentFileService();
        TempFileCache tempFile = CacheFactory.getCommonCacheFactory().getTempFileCache();
        // A random UUID folder under the account's import path keeps each run's copies apart, e.g.
        // "/public/attachment/<acct>/import/<uuid>/data.xlsx".
        String path = "/public/attachment/" + CacheKeyUtil.getAcctId() + "/import/" + UUID.randomUUID().toString() + "/";
        String url, fileName;
        for (Map<String, Object> file : filelist) {
            url = (String) file.get("url");
            fileName = (String) file.get("name");

            // Reads the temporary file by its cached URL and uploads it under its original name;
            // the URL returned by the file service replaces the temporary one.
            url = service.upload(new FileItem(fileName, path + fileName, tempFile.getInputStream(url)));

            urls.add(url);

        }

        importData(urls);
    }

    private void importData(List<String> filelist) {

        IFormView parent = this.getView().getParentView();
        FormShowParameter showParam = this.getView().getFormShowParameter();

        // Only entries whose "Enabled" value is Boolean.TRUE contribute a class name, in list
        // order; a string "true" is skipped.
        List<Map<String, Object>> plugins = (List<Map<String, Object>>) showParam.getCustomParam("plugins");
        List<String> pluginClasses = new ArrayList<>(8);

        if (plugins != null) {
            for (Map<String, Object> plugin : plugins) {

                if (Boolean.TRUE.equals(plugin.get("Enabled"))) {
                    // 填充类名
                    pluginClasses.add((String) plugin.get("ClassName"));
                }
            }
        }

        // The import runs against the parent view, using the "importtype" chosen on this form.
        AbstractListView.importData(parent, filelist, (String) this.getModel().getValue("importtype"), pluginClasses,
                (String) showParam.getCustomParam(BILLFORMID), (String) showParam.getCustomParam(EXTENDDATA));

        // Flushes the actions queued on the parent during the import to the client before this
        // dialog closes.
        this.getView().sendFormAction(parent);

        this.getView().close();
    }

    /**
     * Drops every cached entry whose "uid" matches any removed file, then writes the list back, an
     * empty one included.
     */
    public void remove(UploadEvent evt) {

        String cacheUrls = this.getPageCache().get(KEY_FILELIST);

        List<Map<String, Object>> filelist = StringUtils.isBlank(cacheUrls) ? new ArrayList<Map<String, Object>>(4)
                : (List<Map<String, Object>>) SerializationUtils.deSerializeFromBase64(cacheUrls);

        for (Object urlInfo : evt.getUrls()) {
            filelist.removeIf(file -> file.get("uid").equals(((Map) urlInfo).get("uid")));
        }

        this.getPageCache().put(KEY_FILELIST, SerializationUtils.serializeToBase64(filelist));

    }

    @Override
    public void upload(UploadEvent evt) {

        String cacheUrls = this.getPageCache().get(KEY_FILELIST);

        List<Map<String, Object>> filelist = StringUtils.isBlank(cacheUrls) ? new ArrayList<Map<String, Object>>(4)
                : (List<Map<String, Object>>) SerializationUtils.deSerializeFromBase64(cacheUrls);

        // Each uploaded map is appended as received, with no duplicate check.
        for (Object url : evt.getUrls()) {
            filelist.add((Map<String, Object>) url);
        }

        this.getPageCache().put(KEY_FILELIST, SerializationUtils.serializeToBase64(filelist));
    }
}
