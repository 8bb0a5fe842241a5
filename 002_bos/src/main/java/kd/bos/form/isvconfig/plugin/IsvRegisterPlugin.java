/*
 * Form plugin for registering a developer identifier and its type, where radio value "1" reads the
 * identifier from textfieldisv1 and "2" from textfieldisv2. createNewData pre-fills the form from
 * the stored ISV info, afterCreateNewData fills the three help text areas, and afterBindData and
 * propertyChanged switch which fields are editable. Clicking btnok validates the identifier and
 * calls save: with no row in T_BAS_ISV it calls doSave at once, otherwise it parks the values in
 * the page cache and asks for confirmation. On Yes, confirmCallBack deletes the table's rows
 * before calling doSave. A successful save sets "returndata", which beforeClosed hands back to the
 * parent view.
 */
package kd.bos.form.isvconfig.plugin;

import java.sql.ResultSet;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.entity.ISVInfo;
import kd.bos.entity.datamodel.events.BizDataEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.Button;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.isv.ISVService;
import kd.bos.servicehelper.ISVServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/**
 * @Description 开发商注册界面插件
 */
public class IsvRegisterPlugin extends AbstractFormPlugin {

    private static final String KEY_BTNOK = "btnok";
    private static final String KEY_RADIOGROUPFIELD = "radiogroupfield";
    private static final String KEY_TEXTFIELDISV1 = "textfieldisv1";
    private static final String KEY_TEXTFIELDISV2 = "textfieldisv2";
    /**
     * Resource group used for every ResManager text lookup in this plugin.
     */
    private static final String BOS_FORM_BUSINESS = "bos-form-business";
    private static final String KEY_BUTTONREG = "buttonreg";

    @Override
    public void initialize() {
        // Only btnok gets a click listener here, so click reacts to no other button; buttonreg is
        // only enabled or disabled by this code.
        addClickListeners(KEY_BTNOK);
    }

    @Override
    public void createNewData(BizDataEventArgs e) {
        //获取开发商信息
        ISVInfo isv = ISVServiceHelper.getISVInfo();
        // When no identifier is stored, no entity is set here, so the model builds its default new
        // data.
        if (isv != null && StringUtils.isNotBlank(isv.getId())) {
            DynamicObject obj = (DynamicObject) getModel().getDataEntityType().createInstance();
            //默认自研
            String type = "1";
            // A blank type keeps the default "1"; any other non-blank type, such as "2", puts the
            // id into textfieldisv2 instead.
            if (StringUtils.isNotBlank(isv.getType())) {
                type = isv.getType();
            }
            obj.set(KEY_RADIOGROUPFIELD, type);
            if ("1".equals(type)) {
                obj.set(KEY_TEXTFIELDISV1, isv.getId());
            } else {
                obj.set(KEY_TEXTFIELDISV2, isv.getId());
            }
            e.setDataEntity(obj);
        }
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        // Runs after createNewData, so the help texts are written even onto an entity pre-filled
        // from stored ISV info.
        DynamicObject obj = getModel().getDataEntity();
        //说明
        String s1 = String.format(ResManager.loadKDString(
                "说明：开发授权码是用以识别开发商身份的重要凭证，是其所开发产品能否通过金蝶认证的必备条件，开发过程中需要用到，且后续不能修改。"
                        +
                        "若其所开发的产品后续需要通过金蝶平台进行商业发布则必须正确初始化，对于学习研究、企业内部使用、项目交付等开发则不受此限制"
                        + "。开发授权码规则：由小写字母或数字组成并且不能以数字开头，长度不超过4位。", "IsvRegisterPlugin_0", BOS_FORM_BUSINESS));
        obj.set("textareafield", s1);
        //适用场景
        String s2 = String.format(ResManager.loadKDString(
                "手工输入适用场景：%s \t      1. 所开发的产品仅用于学习、企业内部使用、项目交付等不需要公开发布的生产场景%s \t     "
                        +
                        "2. 开发环境无法接入互联网，但已在金蝶云协同开发云平台(open.kingdee.com)申请了授权码",
                "IsvRegisterPlugin_1", BOS_FORM_BUSINESS), System.lineSeparator(), System.lineSeparator());
        obj.set("textareafield1", s2);
        //自动获取适用场景
        String s3 = String.format(ResManager.loadKDString(
                "协同帐号获取适用场景：%s \t      1. 当前企业/开发商已在协同开发云平台注册成为金蝶云伙伴,并通过资质认证,用以获取的协同帐号可以是所属企业的任意成员。",
                "IsvRegisterPlugin_2", BOS_FORM_BUSINESS), System.lineSeparator());
        obj.set("textareafield2", s3);
    }

    @Override
    public void afterBindData(EventObject e) {
        Object textfieldisv1 = getModel().getValue(KEY_TEXTFIELDISV1);
        Object textfieldisv2 = getModel().getValue(KEY_TEXTFIELDISV2);
        //开发商标识未设置时，按所选类型控制可编辑字段
        if ((textfieldisv1 == null && textfieldisv2 == null) || (StringUtils.isBlank(textfieldisv1)
                &&
                StringUtils.isBlank(textfieldisv2))) {
            Object radiogroupVal = getModel().getValue(KEY_RADIOGROUPFIELD);
            setEnable(radiogroupVal);
        } else {
            //含有管理权限可以更新开发商标识，没有管理权限不能更新开发商标识
            if (!PermissionServiceHelper.isAdminUser(Long.parseLong(RequestContext.get().getUserId()))) {
                getView().setEnable(false, KEY_BTNOK, KEY_BUTTONREG);
                getView().setStatus(OperationStatus.VIEW);
            }
        }
    }

    @Override
    public void click(EventObject evt) {
        Button btn = (Button) evt.getSource();
        if (KEY_BTNOK.equals(btn.getKey())) {
            // Any value other than "1" takes the generated path and reads textfieldisv2.
            String radiogroupVal = (String) getModel().getValue(KEY_RADIOGROUPFIELD);
            Object isv = null;
            //自研
            if (radiogroupVal.equals("1")) {
                isv = getModel().getValue(KEY_TEXTFIELDISV1);
                if (isv == null || StringUtils.isBlank(isv.toString())) {
                    getView().showMessage(
                            ResManager.loadKDString("请输入开发商标识", "IsvRegisterPlugin_3", BOS_FORM_BUSINESS));
                    return;
                }
            } else {
                //生成
                isv = getModel().getValue(KEY_TEXTFIELDISV2);
                if (isv == null || StringUtils.isBlank(isv.toString())) {
                    getView().showMessage(
                            ResManager.loadKDString("请先获取开发商标识", "IsvRegisterPlugin_4", BOS_FORM_BUSINESS));
                    return;
                }
            }
            save(isv.toString(), radiogroupVal);
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        if (e.getProperty().getName().equals(KEY_RADIOGROUPFIELD)) {
            // Only the first change-set entry's new value drives the field toggling.
            Object val = e.getChangeSet()[0].getNewValue();
            setEnable(val);
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent ce) {
        // Acts only on Yes to the rebuild prompt; No leaves both the stored row and the cached
        // values untouched.
        if ("rebuildIsvCallBack".equals(ce.getCallBackId()) && MessageBoxResult.Yes.equals(ce.getResult())) {
            String isv = getPageCache().get("isv");
            String type = getPageCache().get("type");
            // These values were put by save just before showing the prompt; if either is blank the
            // table is not deleted.
            if (StringUtils.isBlank(isv) || StringUtils.isBlank(type)) {
                throw new KDException(BosErrorCode.bOS, ResManager.loadKDString("pageCache传递的开发商标识信息为空，无法继续执行删除重建！",
                        "IsvRegisterPlugin_5", BOS_FORM_BUSINESS));
            }
            // Rows are removed before saving so the new identifier replaces the old one, since
            // doSave reports failure as an identifier already existing.
            delIsv();
            doSave(isv, type);
        }
    }

    /***
     * 根据选择的类型进行事件响应
     * @param radiogroupVal
     */
    private void setEnable(Object radiogroupVal) {
        // Only "1" and "2" are handled; null or any other value leaves the current enable state
        // unchanged.
        if (radiogroupVal != null && radiogroupVal.toString().equals("1")) {
            getView().setEnable(false, "textfielduser", "textfieldpwd", "textfieldisv2", KEY_BUTTONREG);
            getView().setEnable(true, KEY_TEXTFIELDISV1);
        } else if (radiogroupVal != null && radiogroupVal.toString().equals("2")) {
            getView().setEnable(false, KEY_TEXTFIELDISV1);
            getView().setEnable(true, "textfielduser", "textfieldpwd", "textfieldisv2", KEY_BUTTONREG);
        }
    }

    /****
     * 校验并保存开发商标识及类型
     * @param isv
     * @param type
     */
    private void save(String isv, String type) {
        // Requires a lowercase first letter followed by up to three lowercase letters or digits,
        // so 1 to 4 characters: "ab12" passes, while "1abc", "Ab" and "abcde" fail.
        boolean hasUpper = Pattern.matches("^[a-z][a-z0-9]{0,3}$", isv);
        if (!hasUpper) {
            getView().showMessage(ResManager
                    .loadKDString("开发商标识必须使用小写字母或数字并且不能以数字开头，长度不能超过4位！",
                            "IsvRegisterPlugin_6", BOS_FORM_BUSINESS));
            return;
        }
        //已存在开发商标识时，确认后删除重建
        if (existIsv()) {
            // The confirm answer arrives later in confirmCallBack, a separate event, so the
            // pending identifier and type travel through the page cache under "isv" and "type".
            Map<String, String> isvMap = new HashMap<String, String>();
            isvMap.put("isv", isv);
            isvMap.put("type", type);
            getPageCache().put(isvMap);
            getView()
                    .showConfirm(
                            ResManager
                                    .loadKDString("已存在开发商标识，删除重建会导致原开发商标识的数据不能更改，确认需要删除重建开发商标识吗？",
                                            "IsvRegisterPlugin_7", BOS_FORM_BUSINESS),
                            MessageBoxOptions.YesNo, new ConfirmCallBackListener("rebuildIsvCallBack"));
        } else {
            doSave(isv, type);
        }
    }

    /**
     * 判断是否存在ISV信息
     *
     * @return
     */
    private boolean existIsv() {
        // Reads only the first row's FISVID; an empty table yields null, so existIsv returns
        // false.
        String isvId = DB.query(DBRoute.meta, "select FISVID from T_BAS_ISV", new ResultSetHandler<String>() {
            @Override
            public String handle(ResultSet rs) throws Exception {
                String isv = null;
                if (rs.next()) {
                    isv = rs.getString(1);
                }
                return isv;
            }
        });
        // Any non-blank identifier counts as existing, whatever its value.
        if (StringUtils.isNotBlank(isvId)) {
            return true;
        }
        return false;
    }

    /**
     * Builds an ISVInfo whose name is the identifier itself, then persists it through ISVService.
     */
    private void doSave(String isv, String type) {
        ISVInfo isvInfo = new ISVInfo();
        isvInfo.setId(isv);
        isvInfo.setType(type);
        isvInfo.setName(isv);
        // On success the OK button is disabled and the form goes to view mode, so the same session
        // cannot save again.
        if (ISVService.save(isvInfo)) {
            getView().showMessage(
                    ResManager.loadKDString("保存成功！", "IsvRegisterPlugin_8", BOS_FORM_BUSINESS));
            //保存成功后禁用确认按钮
            getView().setEnable(false, KEY_BTNOK);
            getView().setStatus(OperationStatus.VIEW);
            // The "1" marker tells beforeClosed that a save succeeded in this page.
            getPageCache().put("returndata", "1");
        } else {
            getView().showMessage(
                    ResManager.loadKDString("已有开发商标识，保存失败！", "IsvRegisterPlugin_9", BOS_FORM_BUSINESS));
        }
    }

    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        // Data returns to the parent only after a successful doSave; a form closed without saving
        // returns nothing.
        String data = getPageCache().get("returndata");
        if (StringUtils.isNotBlank(data)) {
            getView().returnDataToParent(data);
        }
    }

    /**
     * 删除ISV信息，重新录入开发商标识时使用
     */
    private void delIsv() {
        // Deletes every row of T_BAS_ISV, not just the current identifier's; it is reached only
        // after the user confirms Yes.
        DB.execute(DBRoute.meta, "delete from T_BAS_ISV");
    }

}
