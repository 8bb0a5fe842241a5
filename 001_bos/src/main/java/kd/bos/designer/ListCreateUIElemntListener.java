/*
 * Handles a field or control dragged onto a list designer container. It either rejects the drop
 * with a tip notification or builds a new control definition and hands it to the designer.
 * createUIElemntByEntityItem resolves the parent control from the container map and picks a
 * `_Type_` value for a one-key request map, depending on the parent type. It turns that map into a
 * ControlAp through FormMetadataUtil, fills in id, parent id, name and properties from the dragged
 * item, and sends the control to the designer through createUIElement. Checkbox common filters
 * produce a group plus a nested child, and desktop common filters also produce a scheme filter
 * column. The mobile flag chooses the model type used for every lookup and serialization, so it
 * must be set before events arrive.
 */
package kd.bos.designer;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.designer.dao.FormMetadataUtil;
import kd.bos.entity.ThumbnailsParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.FormDesigner;
import kd.bos.form.control.events.CreateUIElemntByEntityItemEvent;
import kd.bos.form.control.events.CreateUIElemntListener;
import kd.bos.list.SeqColumnType;
import kd.bos.metadata.filter.CommonCheckBoxFilterColumnAp;
import kd.bos.metadata.filter.CommonCheckBoxGroupFilterColumnAp;
import kd.bos.metadata.filter.CommonFilterColumnAp;
import kd.bos.metadata.filter.FastSearchGridViewAp;
import kd.bos.metadata.filter.FilterColumnAp;
import kd.bos.metadata.filter.FilterGridViewAp;
import kd.bos.metadata.filter.SchemeFilterColumnAp;
import kd.bos.metadata.filter.SchemeFilterViewAp;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.mcontrol.MobCommonBaseDataFilterColumnAp;
import kd.bos.metadata.form.mcontrol.MobCommonDateFilterColumnAp;
import kd.bos.metadata.form.mcontrol.MobCommonFilterColumnAp;
import kd.bos.metadata.form.mcontrol.MobFilterPanelAp;
import kd.bos.metadata.form.mcontrol.MobFilterSortAp;
import kd.bos.metadata.form.mcontrol.MobSortColumnAp;
import kd.bos.metadata.form.mcontrol.MobSortPanelAp;
import kd.bos.metadata.form.mcontrol.MobileSearchAp;
import kd.bos.metadata.list.CardFlexPanelAp;
import kd.bos.metadata.list.CardRowPanelAp;
import kd.bos.metadata.list.DecimalListColumnAp;
import kd.bos.metadata.list.ListColumnAp;
import kd.bos.metadata.list.ListColumnGroupAp;
import kd.bos.metadata.list.ListGridViewAp;
import kd.bos.metadata.list.MergeListColumnAp;
import kd.bos.metadata.list.PictureListColumnAp;
import kd.bos.metadata.list.QingViewAp;
import kd.bos.servicehelper.DBServiceHelper;

public class ListCreateUIElemntListener implements CreateUIElemntListener {
   
    // 表单控件控件的Map的标识项
    private final static String TYPE = "_Type_";
    /**
     * Resource project name passed to every loadKDString call, so all tips come from the same
     * resource bundle.
     */
    private final static String BOS_DESIGNER_PLUGIN  = "bos-designer-plugin";
    private final static String MERGE_LIST_COLUMN_AP  = "MergeListColumnAp";
    private final static String DATA_TYPE  = "DataType";
    private final static String ENCRYPT  = "Encrypt";
    /**
     * Keys read from the dragged item map, which decide both whether a branch matches and which
     * control type is created.
     */
    private final static String COMMON_FILTER_AP_TYPE  = "CommonFilterApType";
    private final static String ENTRY_ENTITY  = "EntryEntity";
    private final static String SCHEME_FILTER_AP_TYPE  = "SchemeFilterApType";
    private final static String SEQTYPE = "SeqType";
    /**
     * Item key whose "MulBaseData" value blocks quick search, common, scheme and mobile filters as
     * well as mobile sorting.
     */
    private final static String BASEDATETYPE = "BaseDateType";
    
    /**
     * Type names used in two opposite ways: under list grid, merge column or column group parents
     * they are rejected, while under card panels they are kept unchanged instead of getting the
     * "Card" prefix.
     */
    private static Set<String> exceptControls = new HashSet<String>();
    
    static {
    	// 卡片行布局
    	exceptControls.add("CardFlexPanelAp");
    	exceptControls.add("CardSelectorAp");
    	exceptControls.add("LabelAp");
    	exceptControls.add("ButtonAp");
    	exceptControls.add("ImageAp");
    	//卡片新加的控件
    	exceptControls.add("IconAp");
    	exceptControls.add("VectorAp");
    	
    }
    
    /**
     * Column types that are always rejected under list grid, merge column and column group
     * parents, with the same tip as exceptControls.
     */
    private final static String[] nameSegControls = {"NameSegTextListColumnAp", 
    													"NameSegComboListColumnAp", 
    													"NameSegBaseDataListColumnAp"};
    
    /**
     * Form view used only to show tip notifications when a drop is refused.
     */
    private IFormView view;
    /**
     * Defaults to false, so the card-view model type is used until setMobList(true) is called.
     */
    private boolean isMobList;
    
    public ListCreateUIElemntListener(IFormView view) {
        this.view = view;
    }
    
    /**
     * Affects only events handled after the call, because getFormModelType reads the flag on each
     * lookup.
     */
    protected void setMobList(boolean isMobList) {
		this.isMobList = isMobList;
	}

	public void createUIElemntByEntityItem(CreateUIElemntByEntityItemEvent e) {
    	
    	// The item's own Type is used unchanged as the control type for list columns, filter sort
    	// panels and card cells that sit in exceptControls.
    	Object type =  e.getItem().get("Type");
    	// Items that stand for a whole list or entity are ignored silently, with no tip.
    	if (type != null && 
    		(type.equals("billList") 
    				|| type.equals("Entity")))
    		return;
    	// Drops into a QueryListFormAp container are also ignored silently, before the parent
    	// control is resolved.
    	if(e.getContainer().get(TYPE) != null && "QueryListFormAp".equals(e.getContainer().get(TYPE).toString())) {
    		return ;
    	}
        
    	// The branches below test this parent in order and the first match wins. A parent whose
    	// branch also needs an item key, such as FilterApType, falls through to later branches
    	// when that key is null, and can end at the final mismatch tip.
    	ControlAp<?> parent = FormMetadataUtil.getControlAp(getFormModelType(), e.getContainer());        
        // 创建子的节点
        Map<String, Object> newItem = new HashMap<>(1);
        Map<String, Object> subNewItem = null;
        // 轻分析视图
        if (parent instanceof QingViewAp 
				&& Boolean.parseBoolean(e.getItem().get("IsFieldPropAliasEmpty").toString())) {
        	this.getView().showTipNotification(
					ResManager.loadKDString("\u8f7b\u5206\u6790\u89c6\u56fe\u4e0d\u652f\u6301\u6ca1\u6709\u5b57\u6bb5\u540d\u7684\u5b57\u6bb5\u3002", "ListCreateUIElemntListener_0", BOS_DESIGNER_PLUGIN, new Object[0]));
			return ;
        }
        // 列表字段的时候
        else if(parent instanceof ListGridViewAp
        		|| parent instanceof MergeListColumnAp
        		|| parent instanceof ListColumnGroupAp        		
        		) {
        	// 合并列表字段不能嵌套
        	if(MERGE_LIST_COLUMN_AP.equals(type) 
        			&& parent instanceof MergeListColumnAp) {
        		this.getView().showTipNotification(
					ResManager.loadKDString("\u5408\u5e76\u5217\u8868\u5b57\u6bb5\u4e0d\u80fd\u5d4c\u5957\u4f7f\u7528\u3002", "ListCreateUIElemntListener_1", BOS_DESIGNER_PLUGIN, new Object[0]));
        		return ;
        	}else if(exceptControls.contains(type)){
        		this.getView().showTipNotification(
    					ResManager.loadKDString("\u60a8\u6dfb\u52a0\u7684\u5b57\u6bb5\u4e0d\u80fd\u7528\u4f5c\u4e3a\u5217\u8868\u7684\u5217\u5b57\u6bb5\u3002", "ListCreateUIElemntListener_2", BOS_DESIGNER_PLUGIN, new Object[0]));
			     return;	
        	}else if(Arrays.asList(nameSegControls).contains(type)) {
        		
        		this.getView().showTipNotification(
    					ResManager.loadKDString("\u60a8\u6dfb\u52a0\u7684\u5b57\u6bb5\u4e0d\u80fd\u7528\u4f5c\u4e3a\u5217\u8868\u7684\u5217\u5b57\u6bb5\u3002", "ListCreateUIElemntListener_2", BOS_DESIGNER_PLUGIN, new Object[0]));
			     return;
          }else if(parent instanceof MergeListColumnAp){
        		// 合并列表字段下不支持的处理
        		if("ListColumnGroupAp".equals(type)) {
        			this.getView().showTipNotification(
        					ResManager.loadKDString("\u5408\u5e76\u5217\u8868\u5b57\u6bb5\u4e0d\u652f\u6301\u5217\u8868\u5b57\u6bb5\u5206\u7ec4\u3002", "ListCreateUIElemntListener_3", BOS_DESIGNER_PLUGIN, new Object[0]));
        			return ;
        		}else if("DynamicTextListColumnAp".equals(type)) {
	        		this.getView().showTipNotification(
	    					ResManager.loadKDString("\u5408\u5e76\u5217\u8868\u5b57\u6bb5\u4e0d\u652f\u6301\u52a8\u6001\u6587\u672c\u5217\u8868\u5b57\u6bb5\u3002", "ListCreateUIElemntListener_4", BOS_DESIGNER_PLUGIN, new Object[0]));	        			
	        		return ;
        		}
        	}else if(parent instanceof ListColumnGroupAp){
        		// 字段分组下不支持的处理
        		if(MERGE_LIST_COLUMN_AP.equals(type)) {
        			this.getView().showTipNotification(
        					ResManager.loadKDString("\u5217\u8868\u5b57\u6bb5\u5206\u7ec4\u4e0d\u652f\u6301\u5408\u5e76\u5217\u8868\u5b57\u6bb5\u3002", "ListCreateUIElemntListener_5", BOS_DESIGNER_PLUGIN, new Object[0]));
        			return ;
        		}else if(e.getItem().get(SEQTYPE) != null 
        				&& SeqColumnType.EntitySeq.name().equals(e.getItem().get(SEQTYPE))) {
        			this.getView().showTipNotification(
        					ResManager.loadKDString("\u5217\u8868\u5b57\u6bb5\u5206\u7ec4\u4e0d\u652f\u6301\u5e8f\u53f7\u5b57\u6bb5\u3002", "ListCreateUIElemntListener_6", BOS_DESIGNER_PLUGIN, new Object[0]));
        			return ;
        		}        		
        	}
        	newItem.put(TYPE, type);
        }else if(parent instanceof CardRowPanelAp || parent instanceof CardFlexPanelAp) {
        	// 卡片不支持的控件的处理        
        	if("ListColumnGroupAp".equals(type)) {
        		this.getView().showTipNotification(
    					ResManager.loadKDString("\u4e0d\u652f\u6301\u5217\u8868\u5b57\u6bb5\u5206\u7ec4\u3002", "ListCreateUIElemntListener_7", BOS_DESIGNER_PLUGIN, new Object[0]));
    			return ;
        	}else if("DynamicTextListColumnAp".equals(type)) {
        		this.getView().showTipNotification(
    					ResManager.loadKDString("\u4e0d\u652f\u6301\u52a8\u6001\u6587\u672c\u5217\u8868\u5b57\u6bb5\u3002", "ListCreateUIElemntListener_8", BOS_DESIGNER_PLUGIN, new Object[0]));
    			return ;
        	}else if(MERGE_LIST_COLUMN_AP.equals(type)) {
        		 this.getView().showTipNotification(
     					ResManager.loadKDString("\u4e0d\u652f\u6301\u5408\u5e76\u5217\u8868\u5b57\u6bb5\u3002", "ListCreateUIElemntListener_9", BOS_DESIGNER_PLUGIN, new Object[0]));
        		 return ;
        	}else if("ListOperationColumnAp".equals(type)) {
        		 this.getView().showTipNotification(
     					ResManager.loadKDString("\u4e0d\u652f\u6301\u64cd\u4f5c\u5217\u3002", "ListCreateUIElemntListener_10", BOS_DESIGNER_PLUGIN, new Object[0]));
        		 return ;
        		
        	}else if("MobFilterPanelAp".equals(type)) {
       		 this.getView().showTipNotification(
    					ResManager.loadKDString("\u4e0d\u652f\u6301\u79fb\u52a8\u8fc7\u6ee4\u9879\u3002", "ListCreateUIElemntListener_21", BOS_DESIGNER_PLUGIN, new Object[0]));
       		 return ;
          	}else if("MobSortPanelAp".equals(type)) {
           		 this.getView().showTipNotification(
        					ResManager.loadKDString("\u4e0d\u652f\u6301\u79fb\u52a8\u6392\u5e8f\u9879\u3002", "ListCreateUIElemntListener_20", BOS_DESIGNER_PLUGIN, new Object[0]));
           		 return ;
          	}else if(exceptControls.contains(type)) {
        		newItem.put(TYPE, type);
            }else {
        		newItem.put(TYPE, getCardColType((String)type));
        	}
        }else if((parent instanceof FastSearchGridViewAp || parent  instanceof MobileSearchAp)
        		&& e.getItem().get("FilterApType") != null) {
        	// 快速搜索
        	if(!"text".equals(e.getItem().get(DATA_TYPE))) {
        		this.getView().showTipNotification(
    					e.getItem().get("Name") +
        				ResManager.loadKDString("\u5b57\u6bb5\u4e0d\u652f\u6301\u5feb\u901f\u8fc7\u6ee4\u3002", "ListCreateUIElemntListener_11", BOS_DESIGNER_PLUGIN, new Object[0]));
        		return;
        	}
        	// 对于加密字段不支持快速查询
        	if((e.getItem().get(ENCRYPT) != null && (boolean)e.getItem().get(ENCRYPT))
        			) {
        		this.getView().showTipNotification(
        				e.getItem().get("Name") +
        				ResManager.loadKDString("\u52a0\u5bc6\u5b57\u6bb5\u4e0d\u652f\u6301\u5feb\u901f\u8fc7\u6ee4\u3002", "ListCreateUIElemntListener_12", BOS_DESIGNER_PLUGIN, new Object[0]));
        		return;
        	}
            if(!validateMulBaseData(e)) return;
        	
        	newItem.put(TYPE, 
        			e.getItem().get("FilterApType")
        			);
        }else if(parent instanceof FilterGridViewAp 
        		&& e.getItem().get(COMMON_FILTER_AP_TYPE)!=null) {
        	// 常用过滤
        	if (e.getItem().get(ENTRY_ENTITY) != null && (boolean) e.getItem().get(ENTRY_ENTITY)) {
        		// 单据体字段不允许加入常用过滤
				this.getView()
						.showTipNotification(ResManager
								.loadKDString("\u5355\u636e\u4f53\u5b57\u6bb5\u4e0d\u5141\u8bb8\u52a0\u5165\u5e38\u7528\u8fc7\u6ee4\u3002",
										"ListCreateUIElemntListener_13", BOS_DESIGNER_PLUGIN,
										new Object[0]));
				return;
			}
        	// compareGroupId is compared as the string "8", not as a number.
        	if(e.getItem().get("compareGroupId") != null 
        			&& "8".equals(e.getItem().get("compareGroupId"))) {        		
        		this.getView()
				.showTipNotification(ResManager
								.loadKDString("\u591a\u7c7b\u522b\u57fa\u7840\u8d44\u6599\u5b57\u6bb5\u4e0d\u5141\u8bb8\u52a0\u5165\u5e38\u7528\u8fc7\u6ee4\u3002",
										"ListCreateUIElemntListener_14", BOS_DESIGNER_PLUGIN,
										new Object[0]));
				return;
			}
        	// 对于非基础资料的字段做过滤判断，只有日期和枚举类型的字段允许直接加入过滤
        	if(Boolean.FALSE.equals(e.getItem().get("IsBaseData")) 
        			&& !"date".equals(e.getItem().get(DATA_TYPE))
        			&& !"datetime".equals(e.getItem().get(DATA_TYPE))
        			&& !"enum".equals(e.getItem().get(DATA_TYPE))) {
        		this.getView().showTipNotification(
        				e.getItem().get("Name") +
        				ResManager.loadKDString("\u5b57\u6bb5\u4e0d\u652f\u6301\u5e38\u7528\u8fc7\u6ee4\u3002", "ListCreateUIElemntListener_15", BOS_DESIGNER_PLUGIN, new Object[0]));
        		return;        		
        	}
        	// 加密字段不支持常用过滤
        	if(e.getItem().get(ENCRYPT) != null && (boolean)e.getItem().get(ENCRYPT)) {
        		this.getView().showTipNotification(
        				e.getItem().get("Name") +
        				ResManager.loadKDString("\u52a0\u5bc6\u5b57\u6bb5\u4e0d\u652f\u6301\u5e38\u7528\u8fc7\u6ee4\u3002", "ListCreateUIElemntListener_16", BOS_DESIGNER_PLUGIN, new Object[0]));
        		return ;
        	}
        	// Time fields get the same tip as other unsupported data types, but are caught only
        	// after the encryption check.
        	if("time".equals(e.getItem().get(DATA_TYPE))) {
        		this.getView().showTipNotification(
        				e.getItem().get("Name") +
        				ResManager.loadKDString("\u5b57\u6bb5\u4e0d\u652f\u6301\u5e38\u7528\u8fc7\u6ee4\u3002", "ListCreateUIElemntListener_15", BOS_DESIGNER_PLUGIN, new Object[0]));
        		return;        		
        	}
        	
        	if(!validateMulBaseData(e)) return;

        	// 如果是checkbox，那么生成一个filterGroup
        	if("checkbox".equals(e.getItem().get("ClientType"))) {
        		newItem.put(TYPE, "CommonCheckBoxGroupFilterColumnAp");
        		subNewItem = new HashMap<String, Object>(1);
        		subNewItem.put(TYPE, e.getItem().get(COMMON_FILTER_AP_TYPE));
        	}else {
        		newItem.put(TYPE, 
        			e.getItem().get(COMMON_FILTER_AP_TYPE)
        			);
        	}
        }else if(parent instanceof CommonCheckBoxGroupFilterColumnAp
        		&& "checkbox".equals(e.getItem().get("ClientType"))
        		&& e.getItem().get(COMMON_FILTER_AP_TYPE)!=null
        		) {
        	// 单据体字段检测
        	if (e.getItem().get(ENTRY_ENTITY) != null && (boolean) e.getItem().get(ENTRY_ENTITY)) {
        		// 单据体字段不允许加入常用过滤
				this.getView()
						.showTipNotification(ResManager
								.loadKDString("\u5355\u636e\u4f53\u5b57\u6bb5\u4e0d\u5141\u8bb8\u52a0\u5165\u5e38\u7528\u8fc7\u6ee4\u3002",
										"ListCreateUIElemntListener_13", BOS_DESIGNER_PLUGIN,
										new Object[0]));
				return;
			}
        	newItem.put(TYPE, 
        			e.getItem().get(COMMON_FILTER_AP_TYPE)
        			);
        }else if(parent instanceof SchemeFilterViewAp
        		&& e.getItem().get(SCHEME_FILTER_AP_TYPE)!=null) {
        	// 方案过滤
        	if("time".equals(e.getItem().get(DATA_TYPE))) {
        		this.getView().showTipNotification(
        				e.getItem().get("Name") +
        				ResManager.loadKDString("\u5b57\u6bb5\u4e0d\u652f\u6301\u65b9\u6848\u8fc7\u6ee4\u3002", "ListCreateUIElemntListener_23", BOS_DESIGNER_PLUGIN, new Object[0]));
        		return ;
        	}
        	// 加密字段处理
        	if(e.getItem().get(ENCRYPT) != null && (boolean)e.getItem().get(ENCRYPT)) {
        		// 目前方案中支持加密字段并且加密字段不是日期类型的时候才支持
        		if ("date".equals(e.getItem().get(DATA_TYPE))
						|| "datetime".equals(e.getItem().get(DATA_TYPE))) {
					this.getView()
							.showTipNotification(
									e.getItem().get("Name") + ResManager.loadKDString("\u52a0\u5bc6\u5b57\u6bb5\u4e0d\u652f\u6301\u65b9\u6848\u8fc7\u6ee4\u3002",
											"ListCreateUIElemntListener_17", BOS_DESIGNER_PLUGIN,
											new Object[0]));
					return;
				}
        	}
            if(!validateMulBaseData(e)) return;

        	newItem.put(TYPE, e.getItem().get(SCHEME_FILTER_AP_TYPE));
        }else if(parent instanceof MobFilterPanelAp ) {
        	// 移动端
        	if(e.getItem().get("MobCommonFilterApType")==null) {
        		this.getView().showTipNotification(
            				e.getItem().get("Name") +
            				ResManager.loadKDString("\u4e0d\u652f\u6301\u8fc7\u6ee4\u3002", "ListCreateUIElemntListener_19", BOS_DESIGNER_PLUGIN, new Object[0]));
        		return ;
        	}
        	
            if(!validateMulBaseData(e)) return;
        	newItem.put(TYPE, 
        			e.getItem().get("MobCommonFilterApType")
        			);
        }else if(parent instanceof MobSortPanelAp ) {
        	if((e.getItem().containsKey(SEQTYPE) && !"NotSeq".equals(e.getItem().get(SEQTYPE)))
        			|| !e.getItem().containsKey(DATA_TYPE)
        			|| (e.getItem().containsKey(DATA_TYPE) && e.getItem().get(DATA_TYPE) == null)
        			|| (e.getItem().containsKey(BASEDATETYPE) && "MulBaseData".equals(e.getItem().get(BASEDATETYPE)))
        			) {
        		// 非数据库字段，不支持排序
        		this.getView().showTipNotification(
        				e.getItem().get("Name") +
        				ResManager.loadKDString("\u4e0d\u652f\u6301\u6392\u5e8f\u3002", "ListCreateUIElemntListener_22", BOS_DESIGNER_PLUGIN, new Object[0]));
        		return ;
        	}
        	newItem.put(TYPE, 
        			"MobSortColumnAp"
        			);
        }else if(parent instanceof MobFilterSortAp  ) {
        	// 移动过滤排序面板不受控，不能随意增加别的子控件
        	if(!("MobFilterPanelAp".equals(type) || "MobSortPanelAp".equals(type))) {
        		this.getView()
				.showTipNotification(ResManager
						.loadKDString("\u5bb9\u5668\u4e0e\u5b57\u6bb5\u4e0d\u5339\u914d", "ListCreateUIElemntListener_18", BOS_DESIGNER_PLUGIN,
								new Object[0]));
        		return;
        	}
        	newItem.put(TYPE, 
            		type
            		);
        	
        }else {
            this.getView().showTipNotification(ResManager.loadKDString(
                    "\u5bb9\u5668\u4e0e\u5b57\u6bb5\u4e0d\u5339\u914d",
                    "ListCreateUIElemntListener_18", BOS_DESIGNER_PLUGIN, new Object[0]));
            return;
        }
        
        ControlAp<?> ctl  = null;
        ControlAp<?> subCtl = null;
        // A type that FormMetadataUtil cannot resolve makes the method return silently, with no
        // tip and nothing created.
        ctl  = FormMetadataUtil.getControlAp(getFormModelType(), newItem);
        if(subNewItem != null) {
        	subCtl = FormMetadataUtil.getControlAp(getFormModelType(), subNewItem);
        }
        if(ctl==null) return;
        // Each drop gets a fresh id. The parent id ties the control to the resolved drop target.
        ctl.setId(DBServiceHelper.genStringId());
        ctl.setParentId(parent.getId());
        ctl.setName(new LocaleString((String)e.getItem().get("Name")));
        // 设置添加的field的属性
        if(ctl instanceof ListColumnAp ) {
        	ListColumnAp listColumnAp = (ListColumnAp)ctl;
        	listColumnAp.setProperties(e.getItem());
        	if(ctl instanceof DecimalListColumnAp) {
        		DecimalListColumnAp decimalColumnAp = (DecimalListColumnAp)ctl;
        		// ZeroShow is cast straight to boolean, so decimal items are expected to carry
        		// that key.
        		decimalColumnAp.setZeroShow((boolean)e.getItem().get("ZeroShow"));
        	}
        	if(ctl instanceof PictureListColumnAp) {
        		PictureListColumnAp picColAp = (PictureListColumnAp)ctl;
        		// ThumbnailsParam is round-tripped through JSON to get a typed list of
        		// ThumbnailsParameter for the picture column.
        		String jsonString = SerializationUtils.toJsonString(e.getItem().get("ThumbnailsParam"));
        		List<ThumbnailsParameter> parameters = SerializationUtils.fromJsonStringToList(jsonString,ThumbnailsParameter.class);
        		picColAp.setThumbnailsParamList(parameters);
        	}
        }else if(ctl instanceof FilterColumnAp) {
        	FilterColumnAp filterColumnAp = (FilterColumnAp)ctl;
        	// 如果是filterGroup的时候
        	if(ctl instanceof CommonCheckBoxGroupFilterColumnAp  && subCtl != null) {
        		CommonCheckBoxGroupFilterColumnAp commonCheckBoxGroupFilterColumnAp = (CommonCheckBoxGroupFilterColumnAp)ctl;
        		commonCheckBoxGroupFilterColumnAp.setProperties(e.getItem());
        		// filterColumnAp的设置
        		filterColumnAp = (CommonCheckBoxFilterColumnAp)subCtl;
        		filterColumnAp.setParentId(commonCheckBoxGroupFilterColumnAp.getId());
        		filterColumnAp.setId(DBServiceHelper.genStringId());
        		filterColumnAp.setName(new LocaleString((String)e.getItem().get("Name")));        		
        	}else if(ctl instanceof CommonCheckBoxFilterColumnAp) {
        		filterColumnAp = (CommonCheckBoxFilterColumnAp)ctl;
        	}
			// Fills the child for groups, and the control itself in every other filter case.
			filterColumnAp.setProperties(e.getItem());
			// Desktop common filter columns also get a matching scheme filter column, sent to the
			// designer before the main control. Mobile filter column types are excluded.
			if (ctl instanceof CommonFilterColumnAp && 
					!(ctl instanceof MobCommonFilterColumnAp) && 
					!(ctl instanceof MobCommonDateFilterColumnAp) &&
					!(ctl instanceof MobCommonBaseDataFilterColumnAp)){
				ControlAp<?> schemeCtl = createToScheme(e.getItem());
				createUIElement((FormDesigner)e.getSource(), e.getContainer(), schemeCtl);
			}
        }else if(ctl instanceof MobSortColumnAp) {
        	MobSortColumnAp mobSortColumnAp = (MobSortColumnAp)ctl;
        	mobSortColumnAp.setProperties(e.getItem());
        }
        // The returned map of the new control serves as the container for the child, which nests
        // the checkbox column under its group.
        Map<String, Object> controlItems = createUIElement((FormDesigner)e.getSource(), e.getContainer(), ctl);
        if(subCtl != null) {
        	createUIElement((FormDesigner)e.getSource(), controlItems, subCtl);
        }
    }
    
    /**
     * Model type used for every control lookup and serialization in this class.
     */
    private String getFormModelType() {
		return this.isMobList? "MobileListModel" : "BillListCardViewModel";
	}

	/**
	 * Shows the "not supported" filter tip and returns false when the item's BaseDateType is
	 * "MulBaseData". Callers stop on false.
	 */
	private boolean validateMulBaseData(CreateUIElemntByEntityItemEvent e) {
		
		if(e.getItem().containsKey(BASEDATETYPE) 
    			&& "MulBaseData".equals(e.getItem().get(BASEDATETYPE))) {
    		this.getView().showTipNotification(
    				e.getItem().get("Name") +
    				ResManager.loadKDString("\u4e0d\u652f\u6301\u8fc7\u6ee4\u3002", "ListCreateUIElemntListener_19", BOS_DESIGNER_PLUGIN, new Object[0]));
    		return false ;
    	}
		return true;
	}

	private IFormView getView() {
        return this.view;
    }
    
    
    /**
     * Serializes the control with the current model type and asks the designer to add it to the
     * container. The map is returned so callers can use it as the container for a child.
     */
    private Map<String, Object> createUIElement(FormDesigner designer, Map<String, Object> container, ControlAp<?> ctl) {
    	
    	Map<String, Object> controlItems  =  FormMetadataUtil.controlApToMap(getFormModelType(), ctl);
        designer.createUIElement(controlItems, container);
        
        return controlItems;
    }
    
    /**
     * Prefixes the list column type, for example "DecimalListColumnAp" becomes
     * "CardDecimalListColumnAp".
     */
    private String getCardColType(String colType) {
    	return "Card" + colType;
    }
    
	/**
	 * Builds a scheme filter column from the item's SchemeFilterApType. Its parent id is fixed to
	 * "schemefilterview", and its name and properties come from the same item as the common filter
	 * column.
	 */
	private ControlAp<?> createToScheme(Map<String, Object> item) {
		Map<String, Object> newItem = null;
		newItem = new HashMap<>(1);
		newItem.put(TYPE, item.get(SCHEME_FILTER_AP_TYPE));
		ControlAp<?> ctl = FormMetadataUtil.getControlAp(getFormModelType(), newItem);
		ctl.setId(DBServiceHelper.genStringId());
		ctl.setParentId("schemefilterview");
		ctl.setName(new LocaleString((String) item.get("Name")));
		SchemeFilterColumnAp schemeFilterColumnAp = (SchemeFilterColumnAp)ctl;
		schemeFilterColumnAp.setProperties(item);
		return ctl;
	}

}
