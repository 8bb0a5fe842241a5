/*
 * First wizard step: shows PC and mobile as two card rows and, on Next, opens the page-type guide
 * form modally with the chosen platform. afterCreateNewData fills the rows, click resolves the
 * selection through getCurrentSelectPlatform, and closedCallBack forwards the guide's return data
 * to this form's parent before closing.
 */
package kd.bos.newdevportal.page;

import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDBizException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.url.UrlService;

/**
 * 创建页面选择平台页插件
 */
public class PageCreatePlugin extends AbstractFormPlugin{
    
    @Override
    public void afterCreateNewData(EventObject e) {
        //设置平台信息
        setSelectPlatInfo();
    }
    
    /**
     * 设置平台选择信息
     */
    private void setSelectPlatInfo(){
        // Rows get only image, label and description; the platform id is not stored in the entry,
        // so getCurrentSelectPlatform recovers it by row index.
        String entryEntity="entryentity";
        this.getModel().beginInit();
        //首先清空所有分录数据
        this.getModel().deleteEntryData(entryEntity);
        List<Map<String,Object>> data=getSelectPlatData();
        this.getModel().batchCreateNewEntryRow(entryEntity, data.size());
        DynamicObjectCollection entity=this.getModel().getEntryEntity(entryEntity);
        for(int i=0;i<data.size();i++)
        {
            entity.get(i).set("imageap", getDomainContextUrl()+data.get(i).get("imageap"));
            entity.get(i).set("type", data.get(i).get("type"));
            entity.get(i).set("description", data.get(i).get("description"));
        }
        this.getModel().endInit();
        this.getView().updateView(entryEntity);
    }
    
    /**
     * 获取领域上下文地址
     * 
     * @return
     */
    private String getDomainContextUrl(){
        // Appends a slash only when missing, so the relative image paths join with one separator.
        String domainContextUrl=UrlService.getDomainContextUrl();
        if(!domainContextUrl.endsWith("/")){
            domainContextUrl=domainContextUrl+"/";
        }
        return domainContextUrl;
    }
    
    /**
     * 获取平台选择信息对应数据
     * 
     * @return
     */
    private List<Map<String,Object>> getSelectPlatData(){
        // List order fixes row order: index 0 is pc and index 1 is mob.
        Map<String,Object> formMap=new HashMap<>(6);
        formMap.put("imageap", "private/bos/devplat/bos_pc_62_52.png");
        formMap.put("type", "PC端");
        formMap.put("id", "pc");
        formMap.put("description", "");
        
        Map<String,Object> mobMap=new HashMap<>(6);
        mobMap.put("imageap", "private/bos/devplat/bos_mob_58_52.png");
        mobMap.put("type", "移动端");
        mobMap.put("id", "mob");
        mobMap.put("description", "");
        
        return Arrays.asList(new Map[]{
                formMap, mobMap
        });
    }
    
    @Override
    public void click(EventObject evt) {
        
        String key=((Control)evt.getSource()).getKey();
        if("btnnext".equals(key)){
            FormShowParameter formShowParameter=new FormShowParameter();
            formShowParameter.setFormId("bos_devpn_crtpggd");
            formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
            // getCurrentSelectPlatform throws before showForm when nothing is selected, so the
            // guide never opens without a platform.
            formShowParameter.setCustomParam("platform", getCurrentSelectPlatform());
            // createPageType, bizappid and bizunitid are passed on unchanged from this form's own
            // show parameters.
            formShowParameter.setCustomParam("createPageType",this.getView().getFormShowParameter().getCustomParam("createPageType"));
            formShowParameter.setCustomParam("bizappid",this.getView().getFormShowParameter().getCustomParam("bizappid"));
            formShowParameter.setCustomParam("bizunitid",this.getView().getFormShowParameter().getCustomParam("bizunitid"));
            CloseCallBack callBack = new CloseCallBack(this, "entranceWindowClose");
            formShowParameter.setCloseCallBack(callBack);
            this.getView().showForm(formShowParameter);
        }
    }
    
   
    /**
     * 获取当前选择的平台
     * 
     * @return
     */
    private String getCurrentSelectPlatform(){
        // Only the first selected row counts. Its index is looked up in a freshly built
        // getSelectPlatData list, which lines up with the rows because both use the same order;
        // selecting the second card gives index 1 and returns mob.
        CardEntry cardEntry = (CardEntry)this.getControl("entryentity");
        int[] selectRows = cardEntry.getSelectRows();
        if(selectRows.length == 0){
            throw new KDBizException("请选择平台");
        }
        return (String)getSelectPlatData().get(selectRows[0]).get("id");
    }
    
    @Override
    public void registerListener(EventObject e) {
        this.addClickListeners("btnnext");
    }
    
    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        // Relays the guide's return data to this form's parent and closes, continuing the chain
        // back to whoever opened this form.
        if ("entranceWindowClose".equals(e.getActionId())) {
            this.getView().returnDataToParent(e.getReturnData());
            this.getView().close();
        }
    }

}
