/*
 * Drives the second step of a page-creation wizard. It fills three card entries (bill pages,
 * reports, dynamic forms) with fixed template options, hides the entries that do not fit the
 * platform or the requested page type, and records the template the user clicks. On creation,
 * loadSettings copies the platform and createPageType parameters into the page cache, and every
 * later step reads them from there. A row click stores that row's id under pageType and clears the
 * selection in the other two entries. The Next button opens a modal form with the cached values;
 * when it closes with the matching action id, its return data is passed up and this form closes
 * too.
 */
package kd.bos.newdevportal.page;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.newdevportal.constant.PageType;
import kd.bos.url.UrlService;
import kd.bos.util.StringUtils;

/**
 * 页面创建向导页插件
 */
public class PageCreateGuidePlugin extends AbstractFormPlugin implements RowClickEventListener{
    
    /**
     * Settings must load first, because setDynamicFormTypeInfo and setFlexVisible read platform
     * and createPageType from the page cache that loadSettings fills.
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        
        //初始化配置值
        loadSettings();
        
        //设置单据头信息
        setBillTypeInfo();
        
        //设置报表信息
        setReportTypeInfo();
        
        //设置动态表单信息
        setDynamicFormTypeInfo();
        
        // Visibility is applied after all three entries are filled, so every entry is always
        // populated and hiding only affects which container the user sees.
        setFlexVisible();
    }
    
    /**
     * 对于一些平台场景下需要将某些分录卡片隐藏
     */
    private void setFlexVisible(){
        
        // loadSettings always caches a platform (falling back to pc), so this value is non-null;
        // on mob the report container flex_r is hidden.
        String platform=getPageCache().get("platform");
        if("mob".equals(platform)){
            this.getView().setVisible(false, new String[]{
                    "flex_r"
            });
        }
        String createPageType=getPageCache().get("createPageType");
        // createPageType is cached only when the show parameter carries it, so without it no
        // container is hidden beyond the mobile rule. A non-numeric value makes Integer.parseInt
        // throw NumberFormatException.
        if(StringUtils.isNotEmpty(createPageType)){
            PageType pt=PageType.valueOf(Integer.parseInt(createPageType));
            // Each listed case leaves one of the three containers visible: DynamicForm keeps
            // flex_d, BillLayOut keeps flex_b, and Report keeps flex_r. Any other PageType matches
            // no case and leaves visibility as it was.
            switch(pt){
                case DynamicForm:
                    this.getView().setVisible(false, new String[]{
                            "flex_b"
                    });
                    this.getView().setVisible(false, new String[]{
                            "flex_r"
                    });
                    break;
                case BillLayOut:
                    this.getView().setVisible(false, new String[]{
                            "flex_r"
                    });
                    this.getView().setVisible(false, new String[]{
                            "flex_d"
                    });
                    break;
                case Report:
                    this.getView().setVisible(false, new String[]{
                            "flex_b"
                    });
                    this.getView().setVisible(false, new String[]{
                            "flex_d"
                    });
            }
        }
        
    }
    
    /**
     * 加载配置值
     */
    private void loadSettings(){
        // A blank or missing platform parameter falls back to pc.
        String platform=(String)this.getView().getFormShowParameter().getCustomParam("platform");
        if(StringUtils.isBlank(platform)){
            platform="pc";
        }
        this.getPageCache().put("platform", platform);
        
        // An absent parameter leaves createPageType uncached, while a present but blank one
        // becomes "1". setFlexVisible treats the first case as having no page-type filter.
        if(this.getView().getFormShowParameter().getCustomParam("createPageType") != null){
            String createPageType = (String)this.getView().getFormShowParameter().getCustomParam("createPageType");
            if(StringUtils.isBlank(createPageType)){
                createPageType = "1";
            }
            this.getPageCache().put("createPageType", createPageType);
        }
    }
    
    /**
     * 设置动态表单类型信息
     */
    private void setDynamicFormTypeInfo(){
        // Rebuilds entryentity_d from getDynamicFormTypeData. Old rows are deleted, one row is
        // created per template map, and each map's values are copied into the _d-suffixed fields,
        // with the image path made into a full URL. The _b and _r entries follow the same pattern,
        // and that suffix is what entryRowClick uses to find the id field.
        String entryEntity="entryentity_d";
        this.getModel().beginInit();
        //首先清空所有分录数据
        this.getModel().deleteEntryData(entryEntity);
        List<Map<String,Object>> data=getDynamicFormTypeData();
        // Rows are created in list order, so row i holds data.get(i); the index loop depends on
        // that match.
        this.getModel().batchCreateNewEntryRow(entryEntity, data.size());
        DynamicObjectCollection entity=this.getModel().getEntryEntity(entryEntity);
        for(int i=0;i<data.size();i++)
        {
            entity.get(i).set("imageap_d", getDomainContextUrl()+data.get(i).get("imageap"));
            entity.get(i).set("type_d", data.get(i).get("type"));
            entity.get(i).set("description_d", data.get(i).get("description"));
            entity.get(i).set("id_d", data.get(i).get("id"));
        }
        this.getModel().endInit();
        // After endInit, updateView sends the rebuilt entry to the client.
        this.getView().updateView(entryEntity);
    }
    
    /**
     * 获取领域上下文地址
     * 
     * @return
     */
    private String getDomainContextUrl(){
        // A trailing slash is appended only when missing, so joining the result with a relative
        // path such as private/bos/devplat/... yields exactly one separator.
        String domainContextUrl=UrlService.getDomainContextUrl();
        if(!domainContextUrl.endsWith("/")){
            domainContextUrl=domainContextUrl+"/";
        }
        return domainContextUrl;
    }
    
    /**
     * 获取动态表单模板类型对应数据
     * 
     * @return
     */
    private List<Map<String,Object>> getDynamicFormTypeData(){
        // Each template is a four-key map. imageap is a path relative to the domain context, type
        // is the shown label, id is the value cached as pageType on click, and description is the
        // card text (a single space here).
        Map<String,Object> cardMap=new HashMap<>(6);
        cardMap.put("imageap", "private/bos/devplat/bos_card_52_42.png");
        cardMap.put("type", "卡片");
        cardMap.put("id", "form_card");
        cardMap.put("description", " ");
        
        Map<String,Object> lightCardMap=new HashMap<>(6);
        lightCardMap.put("imageap", "private/bos/devplat/bos_lightcard_62_52.png");
        lightCardMap.put("type", "轻量卡片");
        lightCardMap.put("id", "form_lightcard");
        lightCardMap.put("description", " ");
        
        Map<String,Object> dialogMap=new HashMap<>(6);
        dialogMap.put("imageap", "private/bos/devplat/bos_diaglog_43_42.png");
        dialogMap.put("type", "对话框");
        dialogMap.put("id", "form_dialog");
        dialogMap.put("description", " ");
        
        Map<String,Object> appHomeGridMap=new HashMap<>(6);
        appHomeGridMap.put("imageap", "private/bos/devplat/bos_grid_43_42.png");
        appHomeGridMap.put("type", "应用首页--栅格");
        appHomeGridMap.put("id", "form_appHomeGrid");
        appHomeGridMap.put("description", " ");
        
        Map<String,Object> gridMap=new HashMap<>(6);
        gridMap.put("imageap", "private/bos/devplat/bos_pc_62_52.png");
        gridMap.put("type", "栅格容器");
        gridMap.put("id", "form_grid");
        gridMap.put("description", " ");
        
        Map<String,Object> wizardMap=new HashMap<>(6);
        wizardMap.put("imageap", "private/bos/devplat/bos_pc_62_52.png");
        wizardMap.put("type", "向导模板");
        wizardMap.put("id", "form_guide");
        wizardMap.put("description", " ");
        
        Map<String,Object> voidMap=new HashMap<>(6);
        voidMap.put("imageap", "private/bos/devplat/bos_blank_43_42.png");
        voidMap.put("type", "空白");
        voidMap.put("id", "form_blank");
        voidMap.put("description", " ");
        
        
        Map<String,Object> templateMap=new HashMap<>(6);
        templateMap.put("imageap", "private/bos/devplat/bos_blank_43_42.png");
        templateMap.put("type", "参考模板创建");
        templateMap.put("id", "form_template");
        templateMap.put("description", " ");

        Map<String,Object> mobGuideMap=new HashMap<>(6);
        mobGuideMap.put("imageap", "private/bos/devplat/bos_grid_43_42.png");
        mobGuideMap.put("type", "移动新手向导");
        mobGuideMap.put("id", "form_mobGuide");
        mobGuideMap.put("description", " ");

        // The platform chooses the list: mob gives two rows (mobile guide, blank), and any other
        // value gives the eight PC rows in the order listed. Arrays.asList returns a fixed-size
        // list, which callers here only read.
        String platform=getPageCache().get("platform");
        if("mob".equals(platform)){
            return Arrays.asList(new Map[]{
                    mobGuideMap, voidMap
            });
        }else{
            return Arrays.asList(new Map[]{
                    cardMap, lightCardMap, dialogMap, appHomeGridMap, gridMap, wizardMap, voidMap, templateMap
            });
        }
        
    }
    
    /**
     * 设置报表类型信息
     */
    private void setReportTypeInfo(){
        // Same rebuild as the dynamic form entry, writing the _r fields; the report list does not
        // depend on the platform.
        String entryEntity="entryentity_r";
        this.getModel().beginInit();
        //首先清空所有分录数据
        this.getModel().deleteEntryData(entryEntity);
        List<Map<String,Object>> data=getReportTypeData();
        this.getModel().batchCreateNewEntryRow(entryEntity, data.size());
        DynamicObjectCollection entity=this.getModel().getEntryEntity(entryEntity);
        for(int i=0;i<data.size();i++)
        {
            entity.get(i).set("imageap_r", getDomainContextUrl()+data.get(i).get("imageap"));
            entity.get(i).set("type_r", data.get(i).get("type"));
            entity.get(i).set("description_r", data.get(i).get("description"));
            entity.get(i).set("id_r", data.get(i).get("id"));
        }
        this.getModel().endInit();
        this.getView().updateView(entryEntity);
    }
    
    /**
     * 获取报表类型对应数据
     * 
     * @return
     */
    private List<Map<String,Object>> getReportTypeData(){
        Map<String,Object> generalQueryReportMap=new HashMap<>(6);
        generalQueryReportMap.put("imageap", "private/bos/devplat/bos_report_51_42.png");
        generalQueryReportMap.put("type", "通用查询报表");
        generalQueryReportMap.put("id", "report_general");
        generalQueryReportMap.put("description", " ");
        
        Map<String,Object> groupReportMap=new HashMap<>(6);
        groupReportMap.put("imageap", "private/bos/devplat/bos_report_51_42.png");
        groupReportMap.put("type", "分组报表");
        groupReportMap.put("id", "report_group");
        groupReportMap.put("description", " ");
        
        Map<String,Object> qingReportMap=new HashMap<>(6);
        qingReportMap.put("imageap", "private/bos/devplat/bos_report_51_42.png");
        qingReportMap.put("type", "轻分析报表");
        qingReportMap.put("id", "report_qing");
        qingReportMap.put("description", " ");
        
        Map<String,Object> simpleReportMap=new HashMap<>(6);
        simpleReportMap.put("imageap", "private/bos/devplat/bos_report_51_42.png");
        simpleReportMap.put("type", "简单报表");
        simpleReportMap.put("id", "report_simple");
        simpleReportMap.put("description", " ");
        
        Map<String,Object> voidReportMap=new HashMap<>(6);
        voidReportMap.put("imageap", "private/bos/devplat/bos_blank_43_42.png");
        voidReportMap.put("type", "空白");
        voidReportMap.put("id", "report_blank");
        voidReportMap.put("description", "创建空白报表");
        
        Map<String,Object> templateMap=new HashMap<>(6);
        templateMap.put("imageap", "private/bos/devplat/bos_blank_43_42.png");
        templateMap.put("type", "参考模板创建");
        templateMap.put("id", "report_template");
        templateMap.put("description", " ");
        
        // Six report templates in display order; only report_blank has a non-blank description.
        return Arrays.asList(new Map[]{
                generalQueryReportMap, groupReportMap, qingReportMap, simpleReportMap,voidReportMap,templateMap
        });
    }
    
    /**
     * 设置单据头类型信息
     */
    private void setBillTypeInfo(){
        // Fills entryentity_b with the two bill page options, writing the _b fields.
        String entryEntity="entryentity_b";
        this.getModel().beginInit();
        //首先清空所有分录数据
        this.getModel().deleteEntryData(entryEntity);
        List<Map<String,Object>> data=getBillTypeData();
        this.getModel().batchCreateNewEntryRow(entryEntity, data.size());
        DynamicObjectCollection entity=this.getModel().getEntryEntity(entryEntity);
        for(int i=0;i<data.size();i++)
        {
            entity.get(i).set("imageap_b", getDomainContextUrl()+data.get(i).get("imageap"));
            entity.get(i).set("type_b", data.get(i).get("type"));
            entity.get(i).set("description_b", data.get(i).get("description"));
            entity.get(i).set("id_b", data.get(i).get("id"));
        }
        this.getModel().endInit();
        this.getView().updateView(entryEntity);
    }
    
    /**
     * 获取单据头类型对应数据
     * 
     * @return
     */
    private List<Map<String,Object>> getBillTypeData(){
        Map<String,Object> formMap=new HashMap<>(6);
        formMap.put("imageap", "private/bos/devplat/bos_pc_62_52.png");
        formMap.put("type", "表单");
        formMap.put("id", "bill_form");
        formMap.put("description", "创建实体对应的表单页面");
        
        Map<String,Object> mobMap=new HashMap<>(6);
        mobMap.put("imageap", "private/bos/devplat/bos_pc_62_52.png");
        mobMap.put("type", "列表");
        mobMap.put("id", "bill_list");
        mobMap.put("description", "创建实体对应的列表页面");
        
        return Arrays.asList(new Map[]{
                formMap, mobMap
        });
    }

    /**
     * Records the clicked template and keeps the selection single across the three card entries.
     */
    @Override
    public void entryRowClick(RowClickEvent evt) {
        CardEntry entryentity_b = (CardEntry)this.getControl("entryentity_b");
        CardEntry entryentity_d = (CardEntry)this.getControl("entryentity_d");
        CardEntry entryentity_r = (CardEntry)this.getControl("entryentity_r");
        List<CardEntry> allCardEntries = new ArrayList<>(10);
        allCardEntries.add(entryentity_b);
        allCardEntries.add(entryentity_d);
        allCardEntries.add(entryentity_r);
        // remove drops the entry whose control equals the event source, and the two that remain
        // have their selection state cleared.
        allCardEntries.remove(evt.getSource());
        for(CardEntry cardEntry : allCardEntries){
            cardEntry.clearEntryState();
        }
        int row = evt.getRow();
        String key = ((Control)evt.getSource()).getKey();
        // The suffix includes the underscore. For key entryentity_d it is "_d", so the lookup
        // reads id_d at the clicked row; row 0 on PC gives form_card.
        String suffix = key.substring(key.lastIndexOf('_'));
        // The id is kept in the page cache because click reads pageType from there when Next is
        // pressed.
        this.getPageCache().put("pageType", (String)this.getModel().getValue("id" + suffix, row));
    }
    
    /**
     * Row clicks on all three card entries reach entryRowClick, and btnnext is routed to click.
     */
    @Override
    public void registerListener(EventObject e) {
        CardEntry entryentity_b = (CardEntry)this.getControl("entryentity_b");
        CardEntry entryentity_d = (CardEntry)this.getControl("entryentity_d");
        CardEntry entryentity_r = (CardEntry)this.getControl("entryentity_r");
        entryentity_b.addRowClickListener(this);
        entryentity_d.addRowClickListener(this);
        entryentity_r.addRowClickListener(this);
        this.addClickListeners("btnnext");
    }
    
    /**
     * Opens the next step, bos_devpn_crtpggdinf, as a modal window. It forwards the cached
     * platform, pageType and createPageType, plus bizappid and bizunitid taken from this form's
     * own show parameters.
     */
    @Override
    public void click(EventObject evt) {
        String key=((Control)evt.getSource()).getKey();
        if("btnnext".equals(key)){
            FormShowParameter formShowParameter=new FormShowParameter();
            formShowParameter.setFormId("bos_devpn_crtpggdinf");
            formShowParameter.setCustomParam("platform", this.getPageCache().get("platform"));
            formShowParameter.setCustomParam("pageType", this.getPageCache().get("pageType"));
            formShowParameter.setCustomParam("createPageType", this.getPageCache().get("createPageType"));
            formShowParameter.setCustomParam("bizappid", this.getView().getFormShowParameter().getCustomParam("bizappid"));
            formShowParameter.setCustomParam("bizunitid", this.getView().getFormShowParameter().getCustomParam("bizunitid"));
            formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
            // closedCallBack matches the action id entranceWindowClose to recognise this child
            // closing.
            CloseCallBack callBack = new CloseCallBack(this, "entranceWindowClose");
            formShowParameter.setCloseCallBack(callBack);
            this.getView().showForm(formShowParameter);
        }
    }
    
    /**
     * Passes the child's return data to this form's parent and then closes this form, so a result
     * from a later step travels back up through each wizard window.
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        if ("entranceWindowClose".equals(e.getActionId())) {
            this.getView().returnDataToParent(e.getReturnData());
            this.getView().close();
        }
    }

}
