/*
 * Fills a grid with recently modified form metadata and opens a designer for a row when its
 * hyperlink is clicked. afterCreateNewData loads up to 500 forms from a fixed set of business
 * apps, newest first, into "entryentity". The click handler then reads that row's copied model
 * type and number, and opens either the entity detail tab or the page designer.
 */
package kd.bos.newdevportal.home;

import java.util.Arrays;
import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.devportal.util.DevportalUtil;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IPageCache;
import kd.bos.form.OpenStyle;
import kd.bos.form.ShowType;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataReader;
import kd.bos.newdevportal.util.QueryUtils;
import kd.bos.orm.query.QFilter;

public class MyPageCardPlugin extends AbstractFormPlugin implements HyperLinkClickListener {

    @Override
    public void afterCreateNewData(EventObject e) {
        // Fixed app ids used in the in-filter; only forms belonging to these apps are listed.
        String[] bizAppIds = {"+HKZHSKFXOX","/BBRH+122=39","/KIUHEXROK3D","10MYBGBYHXDU","83bfebc8000017ac","83bfebc800001aac","d2bb1733000000ac"};
        QFilter filter = new QFilter("bizappid","in", bizAppIds);
        // 查询单据元数据最近修改的500条
        DynamicObjectCollection formMetas = QueryUtils.getFormMetas(filter, "modifydate desc", 500);

        IDataModel model = getModel();
        // 清除数据
        model.deleteEntryData("entryentity");
        model.batchCreateNewEntryRow("entryentity",formMetas.size());
        DynamicObjectCollection entryEntity = model.getEntryEntity("entryentity");
        for (int i = 0; i < formMetas.size(); i++) {
            DynamicObject formMeta = formMetas.get(i);
            DynamicObject target = entryEntity.get(i);
            target.set("id", formMeta.get("id"));
            target.set("name", formMeta.get("name"));
            target.set("number", formMeta.get("number"));
            target.set("modifydate", formMeta.get("modifydate"));
            // Modifier and parent go through the model by row index, unlike the plain fields that
            // are set directly on the row object.
            model.setValue("modifier", formMeta.get("modifierid"), i);
            model.setValue("parent", formMeta.get("parentid"), i);
            // The model type stored here is what hyperLinkClick later checks to pick the designer
            // for this row.
            target.set("type", formMeta.get("modeltype"));
        }

    }

    @Override
    public void initialize() {
        EntryGrid entryGrid = this.getControl("entryentity");
        // Registering this plugin as listener is what routes clicks on the grid's link cells to
        // hyperLinkClick.
        entryGrid.addHyperClickListener(this);
    }

    @Override
    public void hyperLinkClick(HyperLinkClickEvent event) {
        int row=event.getRowIndex();
        List<String> entityModels= Arrays.asList("BaseFormModel","BillFormModel");
        MetadataReader reader=new MetadataReader();
        // Only BaseFormModel and BillFormModel rows open the entity detail page; any other type
        // goes to the page designer branch.
        if (entityModels.contains(getModel().getValue("type",row).toString())) {
            //实体设计器
            String pagenumber = (String) getModel().getValue("number", event.getRowIndex());
            String formId = reader.loadIdByNumber(pagenumber, MetaCategory.Form);
            //在新页签中打开实体详情
            FormShowParameter param=new FormShowParameter();
            param.setFormId("bos_devpn_entitydetail");
            OpenStyle openStyle=new OpenStyle();
            openStyle.setShowType(ShowType.NewTabPage);
            openStyle.setTargetKey("_submaintab_");
            param.setOpenStyle(openStyle);
            param.setCustomParam("formNumber",pagenumber);
            param.setCustomParam("bizAppId",formId);
            //获取pageId
            IPageCache iPageCache= getView().getMainView().getService(IPageCache.class);
            // The home page's id is read from the main view's page cache under this key; when it
            // is blank, nothing is opened.
            String pageId=iPageCache.get("kd.bos.newdevportal.home.HomePlugin_pageId");
            if (StringUtils.isNotBlank(pageId)) {
                param.setParentPageId(pageId);
                this.getView().getView(pageId).showForm(param);
                // The form is shown on the home page's view rather than this card's view, so that
                // view's pending actions are sent from here.
                getView().sendFormAction(getView().getView(pageId));
            }
        }else {
            // 页面设计器
            String pagenumber = (String) getModel().getValue("number", event.getRowIndex());
            String formId = reader.loadIdByNumber(pagenumber, MetaCategory.Form);
            // Opens the page designer for the form id resolved from the row's number, passing the
            // fixed list form key.
            DevportalUtil.gotoPageDesinger(getView(), formId, "bos_devportal_bizpagelist");
        }
    }

}
