/*
 * Pushes the selected source records into target bills. initialize reads the operation parameters
 * into fields. beforeInvokeOperation checks that a bill view's record is saved and then builds a
 * ConvertOpParameter through buildParameter; loadTargetBills, filterRules and filterBillType
 * supply the candidate target bills and their usable rules, and the view supplies the selected
 * rows. invokeOperation either opens a modal form that carries that parameter as JSON, so the user
 * picks a target and rule, or calls doPush, which runs the conversion and hands the result to
 * showTargetBill, showMultiTargetBills or showReport. invokeOperation dereferences the opParameter
 * field, which only beforeInvokeOperation assigns, so that call has to run first.
 */
package kd.bos.form.operate.botp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.base.BaseShowParameter;
import kd.bos.base.MobileBaseShowParameter;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.IBillView;
import kd.bos.bill.MobileBillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.botp.BillTypeMapParser;
import kd.bos.entity.botp.ConvertBill;
import kd.bos.entity.botp.ConvertOpType;
import kd.bos.entity.botp.ConvertRuleCache;
import kd.bos.entity.botp.ConvertRuleElement;
import kd.bos.entity.botp.ConvertRuleKeyPair;
import kd.bos.entity.botp.runtime.AbstractConvertServiceArgs;
import kd.bos.entity.botp.runtime.ConvertOpParameter;
import kd.bos.entity.botp.runtime.ConvertOpRule;
import kd.bos.entity.botp.runtime.ConvertOperationResult;
import kd.bos.entity.botp.runtime.PushArgs;
import kd.bos.entity.botp.runtime.SourceBillReport;
import kd.bos.entity.botp.runtime.SourceRowReport;
import kd.bos.entity.datamodel.IBillModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.LongProp;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IMobileView;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.operate.DefaultDynamicFormOperate;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.bill.MobileBillView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.botp.ConvertMetaServiceHelper;
import kd.bos.servicehelper.botp.ConvertServiceHelper;

/**
 * 单据转换下推操作。
 * 
 * 缺省参数。 <br/>
 * boolean hidepushform: 是否隐藏下推表单。<br/>
 * string targetbill: 下推目标单据编码。<br/>
 * string ruleid: 指定的转换规则主键值。<br/>
 * boolean ishasright: 是否使用新的操作权限。<br/>
 * boolean mustselectrule: 是否必须选择转换规则。
 */
public class Push extends DefaultDynamicFormOperate {
	/**
	 * 所有下推规则的标识。
	 */
	public static final String AllRule="@all";
	/**
	 * 源实体对象模型。
	 */
	private MainEntityType srcMainType;
	/**
	 * 单据转换操作参数。
	 */
	private ConvertOpParameter opParameter;
	/**
	 * 是否隐藏下推表单。如果为true，则按规则直接下推指定的目标单据。
	 */
	private boolean hidePushForm = false;
	/**
	 * 缺省的下推目标单据。
	 */
	private String defTargetBill = "";
	/**
	 * 缺省的转换规则id。
	 */
	private String defRuleId = "";
	/**
	 * 是否用新的操作权限。
	 */
	private boolean hasNewRight = false;
	/**
	 * 是否下推的过程中必须选择规则。默认为false，允许用户不选择任何规则。
	 */
	private boolean mustSelectRule = false;
	
	/**
	 * 国际化资源常量。
	 */
	private static final String BOS_FORM_BUSINESS = "bos-form-business";
	
	@Override
    public void initialize(Map<String, Object> initArgs) {
        super.initialize(initArgs);
        // Each key is applied only when present, so absent keys keep the field defaults. Values
        // are cast directly, so the boolean keys must hold Boolean values and the others must hold
        // String values.
        Map<String,Object> parameters=(Map<String, Object>)initArgs.get("parameter");

        if(parameters!=null){
        	if(parameters.containsKey("hidepushform")) {
        		this.hidePushForm=(Boolean)parameters.get("hidepushform");
        	}
        	if(parameters.containsKey("targetbill")) {
        		this.defTargetBill=(String)parameters.get("targetbill");
        		
        		// 如果没有指定下推的目标单据，则强制显示转换表单
        		if(StringUtils.isBlank(this.defTargetBill)) {
        			// The hidepushform key is read before targetbill, so a blank target bill
        			// always wins and forces the form to show, even when hidepushform was true.
        			this.hidePushForm=false;
        		}
        	}
        	if(parameters.containsKey("ruleid")) {
        		this.defRuleId=(String)parameters.get("ruleid");
        		if(StringUtils.isBlank(this.defRuleId)) {
        			// A blank ruleid becomes AllRule. doPush then leaves the single rule unset and
        			// passes every rule of the target bill instead.
        			this.defRuleId=AllRule;
        		}
        	}
        	if(parameters.containsKey("ishasright")) {
            	this.hasNewRight=(Boolean)parameters.get("ishasright");
        	}
        	if(parameters.containsKey("mustselectrule")) {
            	this.mustSelectRule=(Boolean)parameters.get("mustselectrule");
        	}
        }
        
    }
	
	/**
	 * 获取源实体对象模型。
	 * @return
	 */
	public MainEntityType getSrcMainType() {
		// Loads the source entity type on the first call and keeps it, so later calls return the
		// same instance without another cache lookup.
		if(this.srcMainType==null) {
			this.srcMainType=EntityMetadataCache.getDataEntityType(this.getEntityId());
		}
		return this.srcMainType;
	}
	
	/*
	 (non Javadoc)
	 * @see kd.bos.form.operate.DefaultDynamicFormOperate#beforeInvokeOperation(kd.bos.entity.operate.result.OperationResult)
	 */
	@Override
	protected boolean beforeInvokeOperation(OperationResult result) {
		// Stops at once if the superclass checks fail, before any view or metadata work is done.
		if(!super.beforeInvokeOperation(result)) {
			return false;
		}
		
		// 如果是单据界面，需要检查单据是否有主键值（已保存）。如果没有，则提示请保存后再操作。
		if(this.getView() instanceof IBillView) {
			IBillModel billModel=(IBillModel)this.getView().getModel();
			// A null primary key becomes an empty string. The string "0" is also treated as
			// unsaved, so both cases stop here with a tip.
			String pkValue=billModel.getPKValue()==null?"":billModel.getPKValue().toString();
			if(StringUtils.isBlank(pkValue)||pkValue.equals("0")) {
				this.getView().showTipNotification(ResManager.loadKDString("请先保存单据！", "Push_0", BOS_FORM_BUSINESS));
				return false;
			}
		}
		
		// 获取下推所需信息
		this.opParameter=this.buildParameter();
		if(this.opParameter.getBills().isEmpty()) {
			this.getView().showTipNotification(ResManager.loadKDString("没有找到正常启用的转换路线！", "Push_1", BOS_FORM_BUSINESS));
			return false;
		}
		return true;
	}

	
	/*
	 (non Javadoc)
	 * @see kd.bos.form.operate.DefaultDynamicFormOperate#invokeOperation()
	 */
	@Override
	protected OperationResult invokeOperation() {
		// The selected rows are null when the view is neither a list nor a bill view, and empty
		// when a list has nothing selected. Both cases end in a tip and the method returns null.
		if(this.opParameter.getSelectedRows()==null||this.opParameter.getSelectedRows().size()==0) {
			// 未选择下推数据
			this.getView().showTipNotification(ResManager.loadKDString("未选择需要下推的数据", "Push_2", BOS_FORM_BUSINESS));
		}else {
			// Mobile bill views never open the push form. They need a configured target bill and
			// always push directly.
			if(this.getView() instanceof MobileBillView) {
				if(StringUtils.isBlank(this.defTargetBill)) {
					this.getView().showTipNotification(ResManager.loadKDString("未配置下推目标单据", "Push_3", BOS_FORM_BUSINESS));
					return null;
				}else {
					this.doPush();
				}
				
			}else {
				// On other views only hidePushForm decides the path: false opens the selection
				// form and true pushes at once.
				if(!this.hidePushForm) {
					// 显示下推表单
					this.showPushForm();
				}else {
					// 直接下推
					this.doPush();
				}
			
			}
		}
		// Returns null on every path; the outcome reaches the user through forms and notifications
		// instead.
		return null;
	}

	@Override
	protected void afterInvokeOperation(OperationResult opResult) {
	}

	/**
	 * 构建下推操作参数。
	 * @return
	 */
	protected ConvertOpParameter buildParameter() {
		ConvertOpParameter opParameter=new ConvertOpParameter();
		opParameter.setOpType(ConvertOpType.Push);

		// 在操作参数checkRightAppId中有可能指定了appId。
		String appId=this.getOption().getVariableValue("checkRightAppId", "");
		if(StringUtils.isNotBlank(appId)) {
			opParameter.setAppId(appId);
		}
		
		// 设置源实体
		String entityNumber=this.getEntityId();
		opParameter.setEntityNumber(entityNumber);
		
		// 构建转换参数中的目标单据规则信息。
		List<ConvertBill> bills=this.loadTargetBills();
		// A null result is tolerated here, although loadTargetBills as shown always returns a
		// list.
		if(bills!=null) {
			opParameter.getBills().addAll(bills);
		}
				
		// 转入选择的行数据
		if(this.getView() instanceof IListView) {
			IListView listView=(IListView)this.getView();
			// A list view passes on the rows the user selected.
			opParameter.setSelectedRows(listView.getSelectedRows());
		}else if(this.getView() instanceof IBillView) {
			IBillView billView=(IBillView)this.getView();
			IBillModel billModel=(IBillModel)billView.getModel();
			// A bill view passes a single row built from its current primary key. The flag records
			// whether that key property is a LongProp.
			ListSelectedRow row=new ListSelectedRow(billModel.getPKValue(),
					billModel.getDataEntityType().getPrimaryKey() instanceof LongProp);
			opParameter.setSelectedRows(new ListSelectedRowCollection());
			opParameter.getSelectedRows().add(row);
		}
		
		opParameter.setDefTargetBill(this.defTargetBill);
		opParameter.setDefRuleId(this.defRuleId);
		opParameter.setHasRight(this.hasNewRight);
		opParameter.setMustSelectRule(this.mustSelectRule);
		
		if(this.getOption()!=null) {
			// Every option variable is copied into the custom params, and doPush later copies them
			// on into PushArgs.
			opParameter.getCustomParams().putAll(this.getOption().getVariables());
		}
	
		return opParameter;
	}
	
	/**
	 * 显示下推表单，供用户选择下推目标单据类型和规则。
	 */
	private void showPushForm() {
		// 显示下推表单
		String opParameterJson=SerializationUtils.toJsonString(this.opParameter);
		FormShowParameter showParameter=new FormShowParameter();
		showParameter.setFormId("botp_convertop");
		showParameter.getCustomParams().put("opparam", opParameterJson);
		showParameter.getOpenStyle().setShowType(ShowType.Modal);
		showParameter.setCaption(ResManager.loadKDString("下推", "Push_4", BOS_FORM_BUSINESS));
		this.getView().showForm(showParameter);
	}
	
	/**
	 * 执行下推操作。
	 */
	private void doPush() {
		// 构建单据下推参数
		PushArgs pushArgs=new PushArgs();
		// The app id chosen in buildParameter wins; otherwise the calling form's checkRightAppId
		// is used.
		if(StringUtils.isNotBlank(this.opParameter.getAppId())) {
			pushArgs.setAppId(this.opParameter.getAppId());
		}else {
			pushArgs.setAppId(this.getView().getFormShowParameter().getCheckRightAppId());
		}
		pushArgs.setHasRight(this.opParameter.isHasRight());
		pushArgs.setSourceEntityNumber(this.opParameter.getEntityNumber());
		pushArgs.setTargetEntityNumber(this.defTargetBill);
		// Auto save and the conversion report are requested, so a failed push can still produce
		// bill reports for showReport.
		pushArgs.setAutoSave(true);
		// 将目标单据的下推规则列表设置到下推参数中。
		for(ConvertBill bill:this.opParameter.getBills()) {
			// Only the ConvertBill whose entity number matches defTargetBill, ignoring case, adds
			// rule ids, and the loop stops at the first match. If nothing matches, ruleIds stays
			// empty.
			if(!StringUtils.equalsIgnoreCase(this.defTargetBill, bill.getEntityNumber())) {
				continue;
			}
			for(ConvertOpRule rule:bill.getRules()) {
				pushArgs.getRuleIds().add(rule.getRuleId());
			}
			break;
		}
		// With AllRule the single rule id is left unset and the ruleIds list governs. Any other
		// value sets the specific rule id.
		if(!AllRule.equals(this.defRuleId)) {
			pushArgs.setRuleId(this.defRuleId);
		}
		
		pushArgs.setSelectedRows(this.opParameter.getSelectedRows());
		pushArgs.setBuildConvReport(true);
		pushArgs.getCustomParams().putAll(this.opParameter.getCustomParams());
		
		// 根据视图信息设置按单下推的标志
		Push.addPushByBillOption(this.getView(), pushArgs);
		
		// 执行下推。
		ConvertOperationResult convertResult=ConvertServiceHelper.push(pushArgs);
		// Success alone is not enough: at least one cached page or saved target id is required.
		// For example, isSuccess true with 0 pages and 0 ids falls through to the report.
		if(convertResult.isSuccess()
				&&(convertResult.getCachePageIds().size()+convertResult.getTargetBillIds().size())!=0) {
			// 下推成功并且生成了目标单据，
			// 如果下推完成后只生成一张单据，则直接打开该生成的单据，
			// 否则显示转换结果表单。
			if(convertResult.getCachePageIds().size()+convertResult.getTargetBillIds().size()==1) {
				Push.showTargetBill(this.getView(), pushArgs, convertResult, false);
			}else{
				// A total of 2 or more cannot be shown on mobile, so only a tip is shown there.
				if(this.getView() instanceof MobileBillView) {
					this.getView().showTipNotification(ResManager.loadKDString("移动端不支持一次下推生成多张目标单，请到PC端操作！",
							"Push_5", BOS_FORM_BUSINESS));
				}else
					Push.showMultiTargetBills(this.getView(), pushArgs, convertResult, false);
			}
		}else {
			// 显示下推报告
			Push.showReport(this.getView(), pushArgs, convertResult);
		}
	}
	
	/**
	 * 根据视图信息设置按单下推的标志
	 * @param curView 当前视图
	 * @param pushArgs 下推参数。
	 */
	public static void addPushByBillOption(IFormView curView,AbstractConvertServiceArgs pushArgs) {
		// 列表按单据合并行显示时，按单据下推
		if(curView instanceof IListView) {
			// Assumes that a list view's show parameter is a ListShowParameter; the cast throws
			// otherwise.
			ListShowParameter showParameter=(ListShowParameter)curView.getFormShowParameter();
			if(showParameter.getListUserOption()!=null&&showParameter.getListUserOption().isMergeRow()) {
				// The flag is stored as the string "true" and only when the user's list option
				// merges rows; in every other case the key is not added.
				pushArgs.addCustomParam("botp_pushByBill", String.valueOf(true));
			}
		}
	}
	
	/**
	 * 成功下推一张目标单后显示该目标单。
	 * @param view 调用下推的表单视图。
	 * @param pushArgs 下推配置参数。
	 * @param convertResult 下推执行结果。
	 * @param showReport 是否显示下推报告
	 */
	public static void showTargetBill(IFormView view,PushArgs pushArgs,ConvertOperationResult convertResult, boolean showReport) {
		// Picks the show parameter class along two axes: mobile or desktop, and basedata or bill
		// target entity.
		BillShowParameter showParameter = null;
		//判断是否是基础资料类型实体，用来后面分开处理打开下推生成目标单据时候的页面
		MainEntityType mainType = EntityMetadataCache.getDataEntityType(pushArgs.getTargetEntityNumber());
		boolean isBasedata = mainType instanceof BasedataEntityType;

		if(Push.isMobileView(view)) {
			// 移动端
			MobileBillShowParameter mShowParameter=null;
	        if (isBasedata) {
	        	mShowParameter = new MobileBaseShowParameter();
	        } else {
	        	mShowParameter = new MobileBillShowParameter();
	        }
	        // Prefers the mobile form id from the result. Otherwise it appends "_mob" to the
	        // target entity number, so a target "abc" opens "abc_mob".
	        if(StringUtils.isNotBlank(convertResult.getTargetMobFormId())) {
	        	mShowParameter.setFormId(convertResult.getTargetMobFormId());
	        }else {
	        	mShowParameter.setFormId(pushArgs.getTargetEntityNumber()+"_mob");
	        }
	        mShowParameter.getOpenStyle().setShowType(ShowType.Floating);
	        showParameter=mShowParameter;
		}else {
			// 非移动端
			if (isBasedata) {
				showParameter = new BaseShowParameter();
			} else {
				showParameter = new BillShowParameter();
			}
			// On desktop the form id always comes from the result's target layout, and the form
			// opens in a new main tab.
			showParameter.setFormId(convertResult.loadTargetLayoutFormId());
			showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
		}
		// 目标单未保存时以新增态打开缓存页面，已保存时以编辑态打开。
		if(convertResult.getTargetBillIds().isEmpty()) {
			showParameter.setStatus(OperationStatus.ADDNEW);
			showParameter.setCachePageId(convertResult.getCachePageIds().get(0));
		}else {
			showParameter.setStatus(OperationStatus.EDIT);
			showParameter.setPkId(convertResult.getTargetBillIds().iterator().next());
		}
		// Opens with the right check marked as passed and the isIgnoreLicense flag set in the
		// custom params.
		showParameter.setHasRight(true);
		showParameter.getCustomParams().put("isIgnoreLicense", true);
		// 添加转换跟踪插件
		showParameter.addCustPlugin("kd.bos.form.plugin.botp.ConvertTrackerEdit");
		// The flag is passed as a string, "true" or "false", for the opened form to read.
		showParameter.getCustomParams().put("showreport", String.valueOf(showReport));
		if(StringUtils.isNotBlank(pushArgs.getAppId())) {
			showParameter.getCustomParams().put("checkRightAppId", pushArgs.getAppId());
		}
		
		// 把转换结果缓存，供跟踪使用。
        String resultJson=SerializationUtils.toJsonString(convertResult);
        // The serialized result goes into the calling view's page cache under
        // ConvertOperationResult before the form opens. showMultiTargetBills and showReport use
        // the same key, so a later push overwrites it.
        IPageCache pageCache= view.getService(IPageCache.class);
        pageCache.put("ConvertOperationResult", resultJson); 
		
        view.showForm(showParameter);
	}
	
	/**
	 * 显示多张目标单据自动下推的结果。
	 * @param view 调用下推的表单视图。
	 * @param pushArgs 下推配置参数。
	 * @param convertResult 下推执行结果。
	 * @param showReport 是否显示下推报告
	 */
	public static void showMultiTargetBills(IFormView view,PushArgs pushArgs,ConvertOperationResult convertResult, boolean showReport) {
		FormShowParameter showParameter=new FormShowParameter();
		showParameter.setFormId("botp_convertresult");
		showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
		// ServiceAppId is the app id from the target entity's form config, looked up through
		// getAppNumber.
		showParameter.getCustomParams().put("ServiceAppId", Push.getAppNumber(pushArgs.getTargetEntityNumber()));

		// 缓存转换结果。
        String resultJson=SerializationUtils.toJsonString(convertResult);
        IPageCache pageCache= view.getService(IPageCache.class);
        // Caches the full result JSON in the calling view, under the same key showTargetBill uses.
        pageCache.put("ConvertOperationResult", resultJson); 
        // 目标单据实体。
        showParameter.getCustomParams().put("targetentitynumber", pushArgs.getTargetEntityNumber());
        // The flag reaches botp_convertresult as a string. doPush always passes false here.
        showParameter.getCustomParams().put("showreport", String.valueOf(showReport));
        view.showForm(showParameter);
	}
	
	private static String getAppNumber(String entityNumber) {
		// Calls getAppId directly on the returned form config, so the target entity needs a form
		// config.
		return FormMetadataCache.getFormConfig(entityNumber).getAppId();
	}
	
	/**
	 * 显示下推的转化报告。
	 * @param view 调用下推的表单视图。
	 * @param convertArgs 下推配置参数。
	 * @param convertResult 下推执行结果。
	 */
	public static void showReport(IFormView view,AbstractConvertServiceArgs convertArgs,ConvertOperationResult convertResult) {
		// With no bill reports there is nothing to list, so only the overall message is shown and
		// no form opens.
		if(convertResult.getBillReports().isEmpty()) {
			view.showErrorNotification(convertResult.getMessage());
			return;
		}else {
			if(Push.isMobileView(view)) {
				// On mobile a single error message replaces the report form, and the result is not
				// cached.
				Push.showMobileReport(view, convertArgs, convertResult);
				return;
			}
			String resultJson=SerializationUtils.toJsonString(convertResult);
	        IPageCache pageCache= view.getService(IPageCache.class);
	        // Caches the result in the calling view, and the report form locates it through the
	        // page id passed below.
	        pageCache.put("ConvertOperationResult", resultJson); 
	        
        	FormShowParameter showParameter=new FormShowParameter();
        	showParameter.setFormId("botp_convertreport");
        	showParameter.getOpenStyle().setShowType(ShowType.Modal);
        	showParameter.getOpenStyle().setInlineStyleCss(new StyleCss());
        	// Fixes the modal report size at 850 wide and 410 high.
        	showParameter.getOpenStyle().getInlineStyleCss().setHeight("410");
        	showParameter.getOpenStyle().getInlineStyleCss().setWidth("850");
        	showParameter.setShowTitle(true);
        	// 添加标识，从该报表获取转换结果，以便于与普通报表区分。
            showParameter.getCustomParams().put("convertresultpageid", view.getPageId());
            // 目标单据实体。
            showParameter.getCustomParams().put("targetentitynumber", convertArgs.getTargetEntityNumber());
            // 标识该转换结果报表将立即释放。
            showParameter.getCustomParams().put("releaseresult", String.valueOf(true));
             
	        view.showForm(showParameter);
		}
	}
	
	/**
	 * 显示移动端下推报告。
	 * @param view
	 * @param convertArgs
	 * @param convertResult
	 */
	private static void showMobileReport(IFormView view,AbstractConvertServiceArgs convertArgs,ConvertOperationResult convertResult) {
		// Picks the message in this order: the first fail message of the first bill report, then
		// the first row report's fail message, then the overall result message.
		String failMessage=convertResult.getMessage();
		if(!convertResult.getBillReports().isEmpty()) {
			SourceBillReport billReport=convertResult.getBillReports().get(0);
			if(!billReport.getFailMessages().isEmpty()) {
				failMessage=billReport.getFailMessages().get(0);
			}else if(!billReport.getLinkEntityRowReports().isEmpty()) {
				SourceRowReport rowReport=billReport.getLinkEntityRowReports().get(0);
				failMessage=rowReport.getFailMessage();
			}
		}
		
		view.showErrorNotification(failMessage);

	}
	
	/**
	 * 是否是移动端视图。
	 * @param view 视图
	 * @return
	 */
	public static boolean isMobileView(IFormView view) {
		// True only for views that implement IMobileView; every other view counts as desktop.
		if(view instanceof IMobileView) {
			return true;
		}else
			return false;
	}
	
	/**
     * 加载目标单据列表，过滤掉未启用以及处于隐藏状态的规则以及单据。
     * @return
     */
    private List<ConvertBill> loadTargetBills(){
    	List<ConvertBill> list=new ArrayList<>(10);
    	
    	// 获取下推目标单据清单。
    	String sourceEntityNumber=this.getEntityId();
		List<ConvertBill> bills=null;
		// When the form is hidden and a target is set, only a bare ConvertBill for that target is
		// considered and the configured route list is not loaded.
		if(this.hidePushForm&&StringUtils.isNotBlank(this.defTargetBill)) {
			bills=new ArrayList<>();
			ConvertBill targetBill=new ConvertBill();
			targetBill.setEntityNumber(this.defTargetBill);
			bills.add(targetBill);
		}else {
			bills=ConvertMetaServiceHelper.loadConvertBills(sourceEntityNumber, ConvertOpType.Push);
		}
    	if(bills.isEmpty()) {
    		return list;
    	}
    	
    	// 批量获取下推规则。
    	List<ConvertRuleKeyPair> crKeys=new ArrayList<>(bills.size());
    	for(ConvertBill bill:bills) {
    		ConvertRuleKeyPair crKey=new ConvertRuleKeyPair(this.getEntityId(),bill.getEntityNumber());
    		crKeys.add(crKey);
    	}
    	Map<ConvertRuleKeyPair,List<ConvertRuleElement>> allRules=ConvertRuleCache.batchLoadRules(crKeys);
    	
    	// 获取源单据类型。
    	Set<Long> srcBillTypeIds=this.getSrcBillTypeIds();
    	
	    for(ConvertBill bill:bills) {
	    	List<ConvertOpRule> opRules=this.filterRules(bill, srcBillTypeIds,allRules);
	    	if(opRules.isEmpty()) {
	    		continue;
	    	}
	    	// Appends the filtered rules to the ConvertBill objects themselves. A bill with no
	    	// usable rule is left out of the returned list.
	    	bill.getRules().addAll(opRules);
	    	list.add(bill);
	    }
		
	    return list;
    }
    
    /**
     * 对转换规则进行最终的过滤。
     * @param bill 下游单据。
     * @param srcBillTypeIds 源单的单据类型集合，为空时表示无或者不参与过滤。
     * @param allRules 所有规则清单。
     * @return
     */
    private List<ConvertOpRule> filterRules(ConvertBill bill,Set<Long> srcBillTypeIds,Map<ConvertRuleKeyPair,List<ConvertRuleElement>> allRules){
    	List<ConvertOpRule> opRules=new ArrayList<>(10);

    	//获取下推该类转换路线对象
		List<ConvertRuleElement> rules=this.loadRules(this.getEntityId(),bill.getEntityNumber(),allRules);
    	
		if(rules.isEmpty()) {
			return opRules;
		}
		
		// 是否根据单据类型进行过滤。
		boolean existBillTypePolicy=false;
    	// 在存在源单单据类型的情况下，如果配置了单据类型映射策略，则需要根据该策略进行过滤。
		if(srcBillTypeIds!=null&&!srcBillTypeIds.isEmpty()) {
			for(ConvertRuleElement rule:rules) {
				if(!rule.isEnabled()) {
					continue;
				}
				if(!rule.getBillTypeMapPolicy().getItems().isEmpty()) {
					existBillTypePolicy=true;
					break;
				}
			}
		}
		
		if(existBillTypePolicy) {
			return this.filterBillType(bill,rules,srcBillTypeIds);
		}

		// 无需对单据类型进行过滤，则取所有启用且可用的规则。
		for(ConvertRuleElement rule:rules) {
			if(!rule.isEnabled()) {
				continue;
			}
			// With the form hidden, invisible rules are included as well. The visible flag is
			// copied so later steps can still tell them apart.
			if(this.hidePushForm||rule.isVisibled()) {
				ConvertOpRule opRule=new ConvertOpRule(rule.getId(),rule.getName().toString());
				opRule.setVisibled(rule.isVisibled());
				opRules.add(opRule);
			}
		}
		
    	return opRules;
    }
    
    /**
     * 需要根据单据类型映射策略过滤规则。
     * @param bill 下游单据
     * @param rules 当前目标单据规则清单
     * @param srcBillTypeIds 源单单据类型集合
     * @return
     */
    private List<ConvertOpRule> filterBillType(ConvertBill bill,List<ConvertRuleElement> rules,Set<Long> srcBillTypeIds){
    	// Returns the enabled rules that pass the visibility check, keeping only those whose
    	// mapping allows at least one source bill type.
    	MainEntityType targetMainType=EntityMetadataCache.getDataEntityType(bill.getEntityNumber());
    	
    	List<ConvertOpRule> opRules=new ArrayList<>();

    	// 获取目标单据单据类型对象结构值。
    	IDataEntityProperty targetBillTypeProp=null;
    	// Only a BillEntityType with a non-blank bill type field yields a property. Without one,
    	// every rule that passes the checks below is enabled without any mapping.
    	if(targetMainType instanceof BillEntityType) {
    		if(StringUtils.isNotBlank(((BillEntityType)targetMainType).getBillType())) {
    			targetBillTypeProp=targetMainType.findProperty(((BillEntityType)targetMainType).getBillType());
    		}
    	}
    	// 获取实际的目标单据单据类型对象值。
    	Map<Object,DynamicObject> objMap=null;
    	DynamicObject[] targetBillTypeObjs=null;
    	if(targetBillTypeProp!=null) {
    		objMap=this.loadTargetBillTypeObjs(targetMainType.getName());
    		// Only the values of the loaded map are used, as the candidate target bill types for
    		// the parser.
    		targetBillTypeObjs=objMap.values().toArray(new DynamicObject[0]);
    	}
    	
    	// 开始逐条规则进行过滤。
    	BillTypeMapParser parser=new BillTypeMapParser();
		for(ConvertRuleElement rule:rules) {
			if(!rule.isEnabled()) {
				continue;
			}
			// Same visibility rule as filterRules: invisible rules are kept only when the push
			// form is hidden.
			if(!this.hidePushForm&&!rule.isVisibled()) {
				// 非隐藏下推表单并且不可见的规则不需要进行过滤，直接跳过。
				continue;
			}
			
			ConvertOpRule opRule=new ConvertOpRule(rule.getId(),rule.getName().toString());
			opRule.setVisibled(rule.isVisibled());
			
			boolean enabled=false;
			// The first source bill type that allows pushing decides the rule. For example, with
			// source types {A, B}: A cannot push any, B maps to [T1, T2], so the rule is enabled
			// with default T1 and bill types T1, T2. If no source type allows pushing, the rule is
			// dropped.
			if(!srcBillTypeIds.isEmpty()&&targetBillTypeProp!=null) {
				// 存在源单单据类型，并且目标单据存在单据类型，则需要根据映射策略过滤。
				for(Long srcBillTypeId:srcBillTypeIds) {
					// One parser serves every rule and type, and its outputs are read only right
					// after this call.
					parser.tryGetTargetBillTypeIds(rule.getBillTypeMapPolicy(), srcBillTypeId, targetBillTypeObjs);
					if(parser.isCannotPushAnyOne()) {
						continue;
					}else if(parser.isCanPushAll()) {
						// Push-all marks the rule for every bill type and records the types that
						// are excluded.
						enabled=true;
						opRule.setAllBillType(true);
						opRule.getInvalidBillTypeIds().addAll(parser.getOutCannotPushBillTypeIds());
						opRule.getBillTypeIds().addAll(parser.getOutBillTypeIds());
						break;
					}else if(!parser.getOutBillTypeIds().isEmpty()) {
						enabled=true;
						// A partial mapping makes the first mapped bill type the default one.
						opRule.setDefBillType(parser.getOutBillTypeIds().get(0));
						opRule.getBillTypeIds().addAll(parser.getOutBillTypeIds());
						break;
					}
				}
			}else {
				// 如果任意一个不存在，则不需要参与过滤。
				enabled=true;
			}
			if(enabled) {
				opRules.add(opRule);
			}
			
		}
    	
		return opRules;
    }
    
    /**
     * 获取当前单据的组织标识。
     * @return
     */
    public Set<Long> getSrcOrgIds(){
    	// In a list view every selected row's main org id counts, except 0. In a bill view the
    	// primary key of the main org field's value counts, and it is cast to Long. Other views
    	// return an empty set.
    	Set<Long> orgIds=new HashSet<>();
		if(this.getView() instanceof IListView){
			for(ListSelectedRow row:this.getListSelectedData()) {
				if(Long.compare(0L, row.getMainOrgId())!=0) {
					orgIds.add(row.getMainOrgId());
				}
			}
		}else if(this.getView() instanceof IBillView) {
			String mainOrgKey=this.getView().getModel().getDataEntityType().getMainOrg();
			if(StringUtils.isNotBlank(mainOrgKey)) {
				DynamicObject orgObj=(DynamicObject)this.getView().getModel().getValue(mainOrgKey);
				if(orgObj!=null) {
					orgIds.add((Long)orgObj.getPkValue());
				}
			}
		}
		return orgIds;
    }
    
    /**
     * 获取当前源单的单据类型id清单。
     * @return 当前源单的单据类型id清单。
     */
    private Set<Long> getSrcBillTypeIds() {
    	Set<Long> billTypeIds=new HashSet<>();
		if(this.getView() instanceof IListView){
			for(ListSelectedRow row:this.getListSelectedData()) {
				// Skips rows whose bill type id is null or 0, so an empty set means filterRules
				// does no bill-type filtering.
				if(row.getBillTypeID()!=null&&Long.compare(0L, row.getBillTypeID())!=0) {
					billTypeIds.add(row.getBillTypeID());
				}
			}
		}else if(this.getView() instanceof IBillView) {
			// Assumes that a bill view's entity type is a BillEntityType; the cast throws
			// otherwise.
			String billTypeKey=((BillEntityType)this.getView().getModel().getDataEntityType()).getBillType();
			if(StringUtils.isNotBlank(billTypeKey)) {
				DynamicObject billTypeObj=(DynamicObject)this.getView().getModel().getValue(billTypeKey);
				if(billTypeObj!=null) {
					// The bill type's primary key is cast to Long, so it must hold a Long value.
					billTypeIds.add((Long)billTypeObj.getPkValue());
				}
			}
		}
		return billTypeIds;
    }

    /**
     * 从所有规则中加载指定源单与下游单的规则清单
     * @param sourceEntityNumber 源实体编码
     * @param targetEntityNumber 目标实体编码
     * @param allRules 所有转换规则
     * @return
     */
    private List<ConvertRuleElement> loadRules(String sourceEntityNumber,String targetEntityNumber,Map<ConvertRuleKeyPair,List<ConvertRuleElement>> allRules) {
		ConvertRuleKeyPair key=new ConvertRuleKeyPair(sourceEntityNumber,targetEntityNumber);
		// Looks rules up in the batch map by (source, target) key. A missing key yields an empty
		// list.
		List<ConvertRuleElement> rules=allRules.get(key);
		if(rules==null) {
			return new ArrayList<>(0);
		}
		// Returns a new list that holds only the enabled rules and leaves the cached list in the
		// map as it was.
		List<ConvertRuleElement> enableRules=new ArrayList<>();
		for(ConvertRuleElement rule:rules) {
			if(rule.isEnabled()) {
				enableRules.add(rule);
			}
		}
		
		return enableRules;
    }
    
   /**
    * 加载指定目标单据实体编码的单据类型。
    * @param entityNumber 目标单据实体编码，用于过滤单据类型。
    * @return
    */
   private Map<Object,DynamicObject> loadTargetBillTypeObjs(String entityNumber){
	   // A blank entity number returns an empty map without a query.
	   if(StringUtils.isBlank(entityNumber)) {
		   return new HashMap<>();
	   }
	   QFilter[] filters=new QFilter[] {
			   new QFilter("billformid", "=", entityNumber)
	   };
	   // Loads, through the cache, the bos_billtype records whose billformid equals the target
	   // entity.
	   return BusinessDataServiceHelper.loadFromCache("bos_billtype",
				"id, number, name, status, enable, isdefault", filters);
   }
}
