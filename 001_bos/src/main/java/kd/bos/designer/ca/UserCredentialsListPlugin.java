/*
 * Backs a list of user certificates with toolbar actions to import a certificate, link it to a
 * user, show the linked user and delete it. Every toolbar click goes through itemClick, and every
 * action reads the current selection from the list control through getSelectRows. Delete and link
 * each take two steps. Delete shows a confirm dialog, and its callback id leads confirmCallBack to
 * deleteCert. Link opens a user list, and its close callback, keyed by the same id, creates or
 * updates a relation record so that a certificate has at most one user and a user at most one
 * certificate. A successful import, delete or first-time link writes an application log entry.
 */
package kd.bos.designer.ca;

import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ca.CertInfo;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.exception.KDBizException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.ShowType;
import kd.bos.form.control.Toolbar;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.list.BillList;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.log.api.AppLogInfo;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.log.LogServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;

/**
 * 用户证书列表插件
 *
 */
public class UserCredentialsListPlugin extends AbstractListPlugin{

	private static final String BAR_IMPORT = "bar_import";//导入证书
	private static final String BAR_RELATION = "bar_relation";//关联用户
    private static final String BAR_SHOW_USER = "bar_showuser";//显示用户
	private static final String BAR_DELETE = "bar_delete";//删除证书
	private static final String BILL_LIST_STAP = "billlistap";//列表控件标识
	private static final String BOS_USER = "bos_user";
	private static final String USER_ID = "userid";//用户标识
	private static final String CERT_ID = "certid";//证书id
	private static final String PUBLICKEY = "publickey";//公钥
	private static final String NUMBER = "number";//证书序列号
	private static final String BEGIN = "begin";//有效期开始
	private static final String END = "end";//有效期结束
	private static final String NAME = "name";
	private static final String ISSUER = "issue";//证书颁发机构
	private static final String ENABLE = "enable";
	private static final String STATUS = "status";
    private static final String CERT_NAME = "certname";//证书名称
    private static final String CREATE_TIME = "CREATETIME";//创建时间
    private static final String BD_USER_CREDENTIALS = "bd_usercredentials";//证书信息实体
	private static final String BD_USERANDCERT_RELATION = "bd_userandcertrelation";//证书用户关联实体
	private static final String BD_RELATION_USER = "bd_relationuser";//关联用户显示界面
    //提示信息
    private static final String MESSAGE = "未选中数据。";
    private static final String USER_CREDENTIA_LSLIST_PLUGIN_3 = "UserCredentialsListPlugin_3";
    private static final String BOS_DESIGNER_PLUGIN = "bos-designer-plugin";


    @Override
	public void initialize() {
		super.initialize();
		
	}
	
	/**
	 * Dispatches by toolbar item key; any other key gets only the base class handling.
	 */
	@Override
	public void itemClick(ItemClickEvent evt) {
		super.itemClick(evt);

		switch (evt.getItemKey()) {
			case BAR_IMPORT:
				importCert(evt);
				break;
			case BAR_RELATION:
				relateUser();
				break;
            case BAR_SHOW_USER:
               	showUser();
				break;
			case BAR_DELETE:
				doBeforeDelete();
				break;
		}	
	}
	
	/**
	 * Only opens a confirmation; the deletion itself runs in confirmCallBack when the dialog
	 * closes with Yes. The callback id BAR_DELETE ties the answer back to this request.
	 */
	private void doBeforeDelete() {
        //先判断所选行是否存在
        ListSelectedRowCollection selectRows = this.getSelectRows();
        if(selectRows == null || selectRows.size() == 0){
            this.getView().showTipNotification(ResManager.loadKDString(MESSAGE, USER_CREDENTIA_LSLIST_PLUGIN_3, BOS_DESIGNER_PLUGIN));
        }else{
            ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener(BAR_DELETE, this);
            this.getView().showConfirm(ResManager.loadKDString("您确认要删除证书吗？","UserCredentialsListPlugin_12",BOS_DESIGNER_PLUGIN),
                    MessageBoxOptions.YesNo, ConfirmTypes.Delete,
                    confirmCallBacks);
        }
	}
	//确认回调
	@Override
	public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
		super.confirmCallBack(messageBoxClosedEvent);
        // Both checks are needed: any other confirm dialog raised on this form also lands here,
        // and a No answer must leave the data untouched. The id comparison ignores case.
        if (StringUtils.equalsIgnoreCase(BAR_DELETE, messageBoxClosedEvent.getCallBackId())
                && (messageBoxClosedEvent.getResult() == MessageBoxResult.Yes)) {
            deleteCert();
        }
	}

	/**
	 * The certificate details come from the Toolbar that raised the click, not from the list. The
	 * serial number is the uniqueness key: an existing record with the same number stops the
	 * import with an error. Otherwise a new record is saved as enabled with status A and the
	 * current time as its creation time.
	 */
	private void importCert(ItemClickEvent evt) {
		//导入加载证书
		Toolbar bar = (Toolbar)evt.getSource();
		CertInfo certInfo = bar.getCertInfo();
		// Only the public key field is loaded, since the result is used just to test existence.
		DynamicObject usercert = BusinessDataServiceHelper.loadSingle(BD_USER_CREDENTIALS, PUBLICKEY, new QFilter[]{new QFilter(NUMBER,"=",certInfo.getSerialNumber())});
		//判断是否存在相同证书
		if( usercert!= null ){
			this.getView().showErrorNotification(ResManager.loadKDString("已存在该证书。", "UserCredentialsListPlugin_0", BOS_DESIGNER_PLUGIN));
		}else{
			usercert = BusinessDataServiceHelper.newDynamicObject(BD_USER_CREDENTIALS);
			//将得到的信息传给实体
			usercert.set(NUMBER,certInfo.getSerialNumber());//证书序列号
			usercert.set(PUBLICKEY,certInfo.getPublicKey());//公钥
			usercert.set(CERT_NAME,certInfo.getCertName());//证书名称
			// Begin and end are stored as the values returned by getTime on the certificate's
			// validity bounds.
			usercert.set(BEGIN,certInfo.getBegin().getTime());//有效期开始
			usercert.set(END,certInfo.getEnd().getTime());//有效期结束
			// The issuer from getIssuer goes into the name field, while getCertIssuer fills the
			// issue field.
			usercert.set(NAME,certInfo.getIssuer());
			usercert.set(ISSUER,certInfo.getCertIssuer());//证书颁发机构
			usercert.set(ENABLE, "1");//启用
			usercert.set(STATUS, "A");//证书使用状态
			usercert.set(CREATE_TIME,new Date());//创建时间

			SaveServiceHelper.save(new DynamicObject[]{usercert});
			String msg = ResManager.loadKDString("证书：", "UserCredentialsListPlugin_1", BOS_DESIGNER_PLUGIN)+ certInfo.getSerialNumber() +
					ResManager.loadKDString("已导入", "UserCredentialsListPlugin_2", BOS_DESIGNER_PLUGIN);
			// The view is refreshed before the notification so the new row shows in the list.
			this.getView().updateView();
			this.getView().showSuccessNotification(msg);
			writeLogInfo(ResManager.loadKDString("导入", "UserCredentialsListPlugin_14", BOS_DESIGNER_PLUGIN),msg);
		}
	}

	/**
	 * Exactly one row must be selected. The user list then opens, and the user picked there is
	 * handled in closedCallBack under the BAR_RELATION action id. That handler reads the
	 * certificate from the list selection at that later moment.
	 */
	private void relateUser() {
		ListSelectedRowCollection selectRows = this.getSelectRows();
		if(selectRows.size() == 0 || selectRows == null){
			this.getView().showTipNotification(ResManager.loadKDString(MESSAGE, USER_CREDENTIA_LSLIST_PLUGIN_3, BOS_DESIGNER_PLUGIN));
		} else if (selectRows.size() > 1){
			this.getView().showErrorNotification(ResManager.loadKDString("不能同时关联多张证书。", "UserCredentialsListPlugin_4", BOS_DESIGNER_PLUGIN));
		} else	{
			//关联用户
			FormShowParameter para = ShowFormHelper.createShowListForm(BOS_USER, false);
			para.setCloseCallBack(new CloseCallBack(this, BAR_RELATION));
			getView().showForm(para);
		}
	}

	/**
	 * Finds the relation record for the single selected certificate by its cert id. If one is
	 * found, it resolves the user's name through UserServiceHelper and opens the bd_relationuser
	 * form modally, passing the certificate name and the user name as custom parameters. With no
	 * relation record it shows an error instead.
	 */
	private void showUser() {
		ListSelectedRowCollection selectRows = this.getSelectRows();
		if(selectRows == null || selectRows.size() == 0){
			this.getView().showTipNotification(ResManager.loadKDString(MESSAGE, USER_CREDENTIA_LSLIST_PLUGIN_3, BOS_DESIGNER_PLUGIN));
		} else if (selectRows.size() > 1){
			this.getView().showErrorNotification(ResManager.loadKDString("不能同时显示多条数据的关联用户。", "UserCredentialsListPlugin_5", BOS_DESIGNER_PLUGIN));
		} else	{
			//弹窗显示关联用户
			DynamicObject certMessage = BusinessDataServiceHelper.loadSingle(selectRows.get(0).getPrimaryKeyValue(),BD_USER_CREDENTIALS);
			DynamicObject userObj = BusinessDataServiceHelper.loadSingle(BD_USERANDCERT_RELATION, USER_ID, new QFilter[]{new QFilter(CERT_ID,"=",selectRows.get(0).getPrimaryKeyValue())});
			if(null != userObj){
				String name = (String)(UserServiceHelper.getUserInfoByID(userObj.getLong(USER_ID)).get(NAME));
				FormShowParameter parameter = new FormShowParameter();
				parameter.getOpenStyle().setShowType(ShowType.Modal);
				parameter.setFormId(BD_RELATION_USER);
				parameter.setCustomParam(CERT_NAME,certMessage.get(CERT_NAME));
				parameter.setCustomParam(NAME,name);
				this.getView().showForm(parameter);
			}else{
				this.getView().showErrorNotification(ResManager.loadKDString("该证书未关联用户。", "UserCredentialsListPlugin_6", BOS_DESIGNER_PLUGIN));
			}
		}
	}
	
	/**
	 * Relation rows are removed first, filtered by cert id over the selected keys, so no link is
	 * left pointing at a removed certificate. The certificate records are then deleted by primary
	 * key through their entity metadata. The keys are read from the current list selection, not
	 * from the moment the confirm dialog opened.
	 */
	private void deleteCert() {
		ListSelectedRowCollection selectRows = this.getSelectRows();
		Object[] pks = selectRows.getPrimaryKeyValues();
		DeleteServiceHelper.delete(BD_USERANDCERT_RELATION,new QFilter[]{new QFilter(CERT_ID,"in",selectRows.getPrimaryKeyValues())});
		MainEntityType met = EntityMetadataCache.getDataEntityType(BD_USER_CREDENTIALS);
		DeleteServiceHelper.delete(met, pks);
		this.getView().updateView();
		BillList billList = this.getView().getControl(BILL_LIST_STAP);
		// Clears the selection so that later actions do not run on the keys of deleted rows.
		billList.clearSelection();
		String msg = ResManager.loadKDString("证书及其关联信息删除成功。", "UserCredentialsListPlugin_7", BOS_DESIGNER_PLUGIN);
		this.getView().showSuccessNotification(msg);
		writeLogInfo(ResManager.loadKDString("删除", "UserCredentialsListPlugin_16", BOS_DESIGNER_PLUGIN),msg);
	}

	/**
	 * Returns whatever the billlistap list control reports as selected.
	 */
	private ListSelectedRowCollection getSelectRows() {
		ListSelectedRowCollection selectRows = new ListSelectedRowCollection();
		BillList billList = this.getView().getControl(BILL_LIST_STAP);
		selectRows = billList.getSelectedRows();
		return selectRows;
	}

	@Override
	public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
		super.closedCallBack(closedCallBackEvent);
		// Only the relate action is handled. Null return data means the user list closed without a
		// choice, and nothing changes.
		if( BAR_RELATION.equals(closedCallBackEvent.getActionId())) {
			//关联用户操作之后的回调
			ListSelectedRowCollection returnDatas = (kd.bos.entity.datamodel.ListSelectedRowCollection)closedCallBackEvent.getReturnData();
			if( returnDatas != null ) {
				ListSelectedRowCollection selectRows = this.getSelectRows();
				//用户id为主键
				String primaryKey = returnDatas.get(0).getPrimaryKeyValue().toString();
				Long userId = Long.parseLong(primaryKey);
				String name  = returnDatas.get(0).getName();
				//判断该证书是否已经被关联
				MainEntityType met = EntityMetadataCache.getDataEntityType(BD_USERANDCERT_RELATION);
				// usercert is the existing link of the selected certificate, loaded with its id,
				// user and cert fields so it can be updated in place. certForUser is any link the
				// chosen user already has.
				DynamicObject usercert = BusinessDataServiceHelper.loadSingle(BD_USERANDCERT_RELATION,met.getPrimaryKey().getAlias() + "," + USER_ID + "," + CERT_ID,new QFilter[] { new QFilter(CERT_ID,"=",selectRows.get(0).getPrimaryKeyValue()) });
				//判断该用户是否已经关联证书
				DynamicObject certForUser = BusinessDataServiceHelper.loadSingle(BD_USERANDCERT_RELATION,met.getPrimaryKey().getAlias(),new QFilter[] { new QFilter(USER_ID,"=",userId) });

				// There are four outcomes. If neither link exists, a new one is created. If the
				// certificate is already linked to this same user, an error is shown. If the user
				// already has another link, an error is shown. If the certificate is linked to
				// someone else and the user is free, it is reassigned. The order matters: in the
				// second case certForUser is also non-null, so testing it first would hide the
				// "already linked to this user" message.
				if( usercert == null && certForUser == null ) {
					//证书未被关联，并且用户也没有关联证书情况下直接关联
					DynamicObject user = BusinessDataServiceHelper.newDynamicObject(BD_USERANDCERT_RELATION);
					user.set(USER_ID,userId);
					String certIdStr = String.valueOf(selectRows.get(0).getPrimaryKeyValue());
					Long certId = Long.parseLong(certIdStr);
					user.set(CERT_ID,certId);
					// Before the save, a missing certificate throws KDBizException, which aborts
					// the handler and leaves no relation record behind.
					certExist(certId);//检测证书是否存在
					SaveServiceHelper.save(new DynamicObject[] { user });
					this.getView().updateView();
					String msg = ResManager.loadKDString("关联成功。 该证书已关联：", "UserCredentialsListPlugin_8", BOS_DESIGNER_PLUGIN)+ name;
					this.getView().showSuccessNotification(msg);
					writeLogInfo(ResManager.loadKDString("关联", "UserCredentialsListPlugin_15", BOS_DESIGNER_PLUGIN),msg);
				} else if(usercert!= null && userId.equals(usercert.getLong(USER_ID))) {
					this.getView().showErrorNotification(ResManager.loadKDString("已关联过该用户：", "UserCredentialsListPlugin_9", BOS_DESIGNER_PLUGIN)+ name);
				} else if(certForUser != null) {
					this.getView().showErrorNotification(ResManager.loadKDString("该用户已经关联证书，一个用户只能拥有一张证书：", "UserCredentialsListPlugin_10", BOS_DESIGNER_PLUGIN) + name);
				} else {
					//替换被关联的证书，只需要将用户id替换到证书关联记录即可
					usercert.set(USER_ID,userId);
					SaveServiceHelper.save(new DynamicObject[] { usercert });
					this.getView().updateView();
					this.getView().showSuccessNotification(ResManager.loadKDString("重新关联用户成功。 该证书已关联：", "UserCredentialsListPlugin_11", BOS_DESIGNER_PLUGIN) + name);
				}
			}
		}
	}

	/**
	 * Loads only the primary key field to test existence, and throws with the localized message
	 * when the record is absent.
	 */
	private void certExist(Long certId) {
		MainEntityType userCredentialType = EntityMetadataCache.getDataEntityType(BD_USER_CREDENTIALS);
		String msg = ResManager.loadKDString("证书不存在，可能已经被删除。", "UserCredentialsListPlugin_13", BOS_DESIGNER_PLUGIN);
		DynamicObject obj = BusinessDataServiceHelper.loadSingle(certId,BD_USER_CREDENTIALS,userCredentialType.getPrimaryKey().getAlias());
    	if(null == obj ){
			throw new KDBizException(msg);
		}
	}

	/**
	 * Fills the operator, org, client IP, client type and time from RequestContext, parsing the
	 * user id from its string form to a long. The business app is looked up by the app id of this
	 * form's show parameter, and the business object by the number bd_usercredentials. Both
	 * lookups read from cache, and their primary keys are stored as strings.
	 */
	private void writeLogInfo(String opName,String opDesc){
		AppLogInfo appLogInfo = new AppLogInfo();
		appLogInfo.setUserID(Long.parseLong(RequestContext.get().getUserId()));
		appLogInfo.setOrgID(RequestContext.get().getOrgId());
		appLogInfo.setClientIP(RequestContext.get().getLoginIP());
		appLogInfo.setOpTime(new Date());
		appLogInfo.setClientType(RequestContext.get().getClient());
		appLogInfo.setOpDescription(opDesc);
		appLogInfo.setOpName(opName);

		DynamicObject bizApp = BusinessDataServiceHelper.loadSingleFromCache("bos_devportal_bizapp",
				new QFilter[] { new QFilter("number", "=", this.getView().getFormShowParameter().getAppId()) });
		appLogInfo.setBizAppID(String.valueOf(bizApp.getPkValue()));

		DynamicObject bizObj = BusinessDataServiceHelper.loadSingleFromCache("bos_entityobject",
				new QFilter[] { new QFilter("number", "=", "bd_usercredentials") });
		appLogInfo.setBizObjID(String.valueOf(bizObj.getPkValue()));

		LogServiceHelper.addLog(appLogInfo);
	}
}
