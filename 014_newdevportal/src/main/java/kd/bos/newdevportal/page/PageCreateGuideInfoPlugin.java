/*
 * Collects a referenced entity, a number and a name, then on "next" creates a PC bill page layout
 * that inherits from that entity and opens it in the page designer. click checks the inputs with
 * isValidateInfo and reads platform, pageType and createPageType from the show parameters. It then
 * resolves the bizapp and bizunit and builds a parameter map, which resolvePCLayout completes
 * before calling DevportalUtil.buildNewLayout. Only the pc platform with the bill_form page type
 * builds a layout, and createPageType decides whether the dialog closes.
 */
package kd.bos.newdevportal.page;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.devportal.util.DevportalUtil;
import kd.bos.devportal.util.LayoutPageType;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.newdevportal.util.QueryUtils;

/**
 * 信息收集
 */
public class PageCreateGuideInfoPlugin extends AbstractFormPlugin {

    @Override
    public void registerListener(EventObject evt) {
        this.addClickListeners("btnnext");
    }

    @Override
    public void click(EventObject evt) {
        Control control = (Control) evt.getSource();
        String key = control.getKey();
        if ("btnnext".equals(key)) {
            // 检查必填项是否填写
            if (!this.isValidateInfo()) {
                // A missing input raises a business exception shown to the user, and nothing below
                // runs.
                throw new KDBizException("请完善信息");
            }
            FormShowParameter formShowParameter = this.getView().getFormShowParameter();
            String platform = (String) formShowParameter.getCustomParam("platform");
            String pageType = (String) formShowParameter.getCustomParam("pageType");
            String createPageType = (String) formShowParameter.getCustomParam("createPageType");
            // 挂靠实体
            DynamicObject refentity = (DynamicObject) this.getModel().getValue("refentity");
            // The entity id is used both for the relation lookup below and, through
            // resolvePCLayout, as the layout's base entity.
            String entityId = (String) refentity.get("dentityid");
            // The group the caller gives (the page list's), else the entity's relation, supplies the
            // bizapp and bizunit that the new layout is created under.
            String bizAppId = (String) formShowParameter.getCustomParam("bizappid");
            String bizUnitId = (String) formShowParameter.getCustomParam("bizunitid");
            // The relation is queried only when no bizunitid was passed, and then it replaces the
            // bizapp as well, even if one was given.
            if (StringUtils.isBlank(bizUnitId)) {
                DynamicObject dynamicObject = QueryUtils.getBizUnitRelation(entityId);
                bizAppId = (String) dynamicObject.get("bizapp");
                bizUnitId = (String) dynamicObject.get("bizunit");
            }
            Map<String, Object> params = new HashMap<>(10);
            // The entered number is sent as the layout's "id" key.
            params.put("id", this.getModel().getValue("number"));
            params.put("name", this.getModel().getValue("name"));
            params.put("bizappid", bizAppId);
            params.put("bizunitid", bizUnitId);
            Map<String, Object> message = new HashMap<>(10);
            if ("pc".equals(platform)) {
                if ("bill_form".equals(pageType)) {
                    // 如果是单据布局
                    message = this.resolvePCLayout(refentity, params);
                    // The designer opens only when the build result has no isvcheckresult value;
                    // otherwise no designer is opened here.
                    if (StringUtils.isBlank(message.get("isvcheckresult"))) {
                        String formId = (String) message.get("formid");
                        DevportalUtil.gotoPageDesinger(this.getView(), formId, "bos_devportal_bizpagelist");
                    }
                }
            }
            // The dialog closes whenever createPageType was passed, whether or not a layout was
            // built.
            if (StringUtils.isNotBlank(createPageType)) {
                // 关闭当前对话框
                this.getView().close();
            }
        }
    }

    private boolean isValidateInfo () {
        // All three must hold: a referenced entity is chosen, and the number and name are not
        // blank.
        return this.getModel().getValue("refentity") != null
                && StringUtils.isNotBlank(this.getModel().getValue("number"))
                && StringUtils.isNotBlank(this.getModel().getValue("name"));
    }

    /**
     * pc端单据页面布局
     * @param dataEntity 数据实体
     * @param params 参数
     */
    private Map<String, Object> resolvePCLayout(DynamicObject dataEntity, Map<String, Object> params) {
        // 是否创建默认布局
        params.put("islayout", Boolean.TRUE);
        // The layout is marked as a default layout with the Inherit page type; the entity id and
        // model type are copied from the referenced entity.
        params.put("pagetype", LayoutPageType.Inherit.toString());
        params.put("entityId", dataEntity.get("dentityid"));
        params.put("modelType", dataEntity.get("modelType"));
        // The bizapp and bizunit are read back from the same map that click filled, so they match
        // the resolved values.
        return DevportalUtil.buildNewLayout(params, (String) params.get("bizappid"), (String) params.get("bizunitid"), this.getView(), false);
    }

}
