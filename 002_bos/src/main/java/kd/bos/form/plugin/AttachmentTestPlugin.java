/*
 * Binds files to the current record as attachments through AttachmentServiceHelper. An upload
 * listener on the "tbmain" toolbar takes each uploaded file's "url", URL-decodes it, collapses
 * leading double slashes, and reads its size by path; the file is then bound under key
 * "attachmentfield" to the entity type name and the record pk. The "bindingatt" toolbar item does
 * the same for the first row of the "attachmentfield" collection, cutting the path out of its url
 * and binding it under "attachmentpanel". Both paths refresh the view and show a success notice,
 * or show the message returned on failure. The other event methods are empty or only call the base
 * class.
 */
package kd.bos.form.plugin;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.entity.datamodel.events.BizDataEventArgs;
import kd.bos.entity.datamodel.events.LoadDataEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.control.Toolbar;
import kd.bos.form.control.events.AttachmentOperaClickEvent;
import kd.bos.form.control.events.AttachmentOperaClickListener;
import kd.bos.form.control.events.BeforeUploadEvent;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.servicehelper.AttDto;
import kd.bos.servicehelper.AttachmentServiceHelper;

public class AttachmentTestPlugin extends AbstractFormPlugin implements UploadListener, AttachmentOperaClickListener {
    @Override
    public void registerListener(EventObject e) {//向该页面注册一些相应的监听器
        super.registerListener(e);
        this.addItemClickListeners("tbmain");//针对工具条添加
        // The upload listener must be added on the toolbar control itself, apart from the item
        // click listener above.
        Toolbar toolbar = this.getControl("tbmain");//附件的功能条
        toolbar.addUploadListener(this);//特有的监听器
    }

    //页面在加载数据的时候调用loaddata
    @Override
    public void loadData(LoadDataEventArgs e) {
        e.getSource();
    }

    @Override
    public void attachmentOperaClick(AttachmentOperaClickEvent e) {
    }

    @Override
    public void upload(UploadEvent evt) {
        Object[] urls = evt.getUrls();
        for (Object urlPath : urls) {
            // Each uploaded item is a map whose "url" entry holds the stored path.
            String path = (String) ((Map<?, ?>) urlPath).get("url");
            // A new one-element list is built per file, so each file is bound in its own call.
            List<AttDto> attDtoList = new ArrayList<>();
            AttDto attDto = new AttDto();
            try {
                path = URLDecoder.decode(path,"utf-8");//URL解码
                // replaceAll turns every "//" in the path into "/", and the loop repeats while a
                // leading "//" is left, e.g. "///a//b" becomes "//a/b" and then "/a/b".
                while (path.startsWith("//")) {//得出路径
                    path = path.replaceAll("//", "/");
                }
                attDto.setPath(path);
                attDto.setAttKey("attachmentfield");//附件字段的key
                // The size from the service is turned into a long by way of its string form.
                attDto.setSize(Long.parseLong(String.valueOf(AttachmentServiceHelper.getFileSizeByPath(attDto.getPath()))));
            } catch (Exception e) {
                // A decode or size failure is only printed, and the loop still goes on to bind
                // this file.
                e.printStackTrace();
            }
            try {
                attDtoList.add(attDto);
                Map<String, Object> bindingParam = //绑定参数
                        AttachmentServiceHelper.genBindingParam(this.getModel().getDataEntityType().getName(), this.getModel().getDataEntity().getPkValue().toString(), attDtoList);
                Map<String, Object> resultMap = //绑定动作
                        AttachmentServiceHelper.bindingAttachment(bindingParam);
                // The bind result map carries a Boolean "success" and, on failure, a "message".
                if (((Boolean) resultMap.get("success")).equals(true)) {
                    this.getView().updateView();//刷新界面数据
                    this.getView().showSuccessNotification("绑定成功");
                } else {
                    this.getView().showErrorNotification("绑定失败 : " + resultMap.get("message"));
                }
            } catch (Exception e) {
                this.getView().showErrorNotification("绑定失败 : " + e);
            }
        }
    }

    @Override
    public void afterUpload(UploadEvent evt) {

    }

    @Override
    public void beforeUpload(BeforeUploadEvent evt) {

    }

    public void propertyChanged(PropertyChangedArgs e) {

    }

    public void beforePropertyChanged(PropertyChangedArgs e) {

    }

    public void afterBindData(EventObject e) {//在每次绑定数据的时候调用该方法
    }

    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
    }

    public void createNewData(BizDataEventArgs e) {
        System.out.println();
    }

    public void afterCreateNewData(EventObject e) {

    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        if ("bindingatt".equals(evt.getItemKey())) {//绑定附件的按钮
            List<AttDto> attDtoList = new ArrayList<>();
            AttDto attDto = new AttDto();
            String path;
            try {
                // Reads the url of the first attachment row; an empty collection throws here,
                // which ends in an error notification and a return.
                path = this.getModel().getDataEntity().getDynamicObjectCollection("attachmentfield").get(0).
                        getDynamicObject("fbasedataid").getString("url");
                // Keeps the text after the first "path=", e.g. "...?path=%2F%2Fa" gives "%2F%2Fa",
                // which decodes to "//a" and is collapsed to "/a".
                path = path.split("path=")[1];
                path = URLDecoder.decode(path, "utf-8");
                while (path.startsWith("//")) {
                    path = path.replaceAll("//", "/");
                }
                attDto.setPath(path);
                attDto.setAttKey("attachmentpanel");//attachmentpanel是 动态实体下附件的后台字段名
                attDto.setSize(Long.parseLong(String.valueOf(AttachmentServiceHelper.getFileSizeByPath(attDto.getPath()))));
            } catch (Exception e) {
                e.printStackTrace();
                this.getView().showErrorNotification("绑定失败 : " + e);
                return;
            }
            try {
                attDtoList.add(attDto);
                // The binding uses the entity type name and the record pk as text, as in upload.
                Map<String, Object> bindingParam = AttachmentServiceHelper.genBindingParam(this.getModel().getDataEntityType().getName()
                        , this.getModel().getDataEntity().getPkValue().toString(), attDtoList);
                Map<String, Object> resultMap = AttachmentServiceHelper.bindingAttachment(bindingParam);
                if (((Boolean) resultMap.get("success")).equals(true)) {
                    this.getView().updateView();//刷新界面数据
                    this.getView().showSuccessNotification("绑定成功");
                } else {
                    this.getView().showErrorNotification("绑定失败 : " + resultMap.get("message"));
                }
            } catch (Exception e) {
                this.getView().showErrorNotification("绑定失败 : " + e);
            }
        }
    }
}
