/*
 * Loads one bill or base data record, by id or by number plus an optional org number, and returns
 * it with its attachments. A convert-pk event fires first, before any id or number is read from
 * the request. The record is loaded with a clone of the cached entity type. Attachment panel and
 * url pairs are then attached under an _attachments property registered on the loaded object's
 * type.
 */
package kd.bos.entity.operate.webapi;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import kd.bos.bill.events.ConvertPkEvent;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.api.ApiResult;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class Load extends OperationApi {

    /**
     * Property name under which the attachment collection is returned with the record.
     */
    private static final String ATTACHMENT_FIELDNAME = "_attachments";
    private static final String ATTACHMENT_ENTITY = "bos_attachment";
    private static final String ATTACHMENT_URL = "furl";
    private static final String ATTACHMENT_PANEL = "fattachmentpanel";
    private static final String[] ATTACHMENT_Fields = new String[] {"furl","fattachmentpanel"};

    @Override
    public ApiResult execute() {
        // Fired before requestData is read, so the id and number read below are those present
        // after the plugin handlers run.
        ConvertPkEvent convertPkEvent = new ConvertPkEvent(this.getView(), this.getOperationNumber(), this.requestData);
        this.fireConvertPkEvent(convertPkEvent);
        String number = (String) this.requestData.get("number");
        Object pkId = this.requestData.get("id");

        FormConfig config = FormMetadataCache.getFormConfig(this.formId);
        BillEntityType dt = (BillEntityType) EntityMetadataCache.getDataEntityType(config.getEntityTypeId());
        BillEntityType newMainType = null;
        try {
            newMainType = (BillEntityType) dt.clone();
        }
        catch (CloneNotSupportedException exp) {
            throw new KDException(exp, new ErrorCode("Load.execute.clone", exp.getMessage()), new Object[] {});
        }

        // With no id, the number and org select the record. getPk returns null for an empty number
        // and throws when more than one record matches.
        if (pkId == null) {
            String orgNumber = (String) this.requestData.get("org");
            pkId = OpWebApiHelper.getPk(dt, pkId, number, orgNumber);
        }

        DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle(pkId, newMainType);
        if (dynamicObject == null) {
            // The message names the number when no id was resolved, and otherwise the id that
            // loaded nothing.
            return ApiResult.fail(pkId == null ? String.format("data number:%s does not exist", number)
                    : String.format("data id:%s does not exist", pkId));
        }

        loadAttachments(pkId, dynamicObject);

        return ApiResult.success(dynamicObject);
    }

    private void loadAttachments(Object pkId, DynamicObject dynamicObject) {
        // Map keys are panel names and values are URLs. The property is registered even when the
        // map is null, and in that case it is left unset.
        Map<String, String> attachmentMap = AttachmentServiceHelper.getAttachmentsForApi(formId, pkId);
        registerAttachmentField(dynamicObject.getDynamicObjectType());
        if (attachmentMap != null) {
            Collection<Attachment> attachments = new ArrayList<>(10);
            for (Map.Entry<String,String> item : attachmentMap.entrySet()) {
                Attachment attachment = new Attachment();
                attachment.setPanel(item.getKey());
                attachment.setUrl(item.getValue());
                attachments.add(attachment);
            }
            dynamicObject.set(ATTACHMENT_FIELDNAME, attachments);
        }
    }

    /**
     * Skips registration when the type already has the property, for example from an earlier load.
     */
    private void registerAttachmentField(DynamicObjectType dynamicObjectType) {
        if ( dynamicObjectType.getProperty(ATTACHMENT_FIELDNAME) != null) {
            return;
        }
        dynamicObjectType.registerProperty(ATTACHMENT_FIELDNAME, Collection.class, null, false);
    }

    /**
     * Value holder for one attachment: panel is marked as its primary key and url as a plain
     * simple property.
     */
    static class Attachment {
        private String panel;
        private String url;

        @SimplePropertyAttribute(isPrimaryKey = true)
        public String getPanel() {
            return panel;
        }

        public void setPanel(String panel) {
            this.panel = panel;
        }

        @SimplePropertyAttribute
        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

    }
}
