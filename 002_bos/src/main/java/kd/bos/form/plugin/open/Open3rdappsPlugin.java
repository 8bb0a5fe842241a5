/*
 * Form plugin for the same third-party app bill. It masks the secret fields, shows the public key
 * field only while jwtasymmetic is on, and checks and hashes the system password on save.
 * afterBindData and propertyChanged control visibility. click calls refreshSecurity with one flag
 * set for the clicked key field, and beforeDoOperation validates through isComplextPassword before
 * it replaces the password with a salted hash. afterDoOperation evicts the account's cached app
 * list after any operation and masks the key fields again after a save.
 */
package kd.bos.form.plugin.open;

import java.security.KeyPair;
import java.util.Base64;
import java.util.EventObject;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.bill.BillShowParameter;
import kd.bos.cache.CacheConfigInfo;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.LocalMemoryCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.TextEdit;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.session.RSAUtils;
import kd.bos.util.AESUtils;
import kd.bos.util.PasswordEncryptUtil;

public class Open3rdappsPlugin extends AbstractBillPlugIn {
    private static final String KEY_SYSAUTH="syspwd";
    private static final String FPUBLICKEY="publickey";
    private static final String SECURITYPUBLICKEY="securitypublickey";
    private static final String SECURITYPRIVATEKEY="securityprivatekey";
    private static final String JWTASYMMETIC="jwtasymmetic";
    private static final String PW_PATTERN = "^(?![A-Za-z0-9]+$)(?![a-z0-9\\W]+$)(?![A-Za-z\\W]+$)(?![A-Z0-9\\W]+$)[a-zA-Z0-9\\W]{8,}$";


    @Override
    public void afterBindData(EventObject e){

        // Masking runs only when the form was opened with a primary key. The password is masked
        // even when empty; the two key fields are masked only when they hold a value.
        BillShowParameter parameter=(BillShowParameter) this.getView().getFormShowParameter();
        if (parameter.getPkId()!=null){
            IClientViewProxy proxy= this.getView().getService(IClientViewProxy.class);
            proxy.setFieldProperty(KEY_SYSAUTH,"v","********");
            if (!ObjectUtils.isEmpty(this.getModel().getDataEntity().get(FPUBLICKEY)))
                proxy.setFieldProperty(FPUBLICKEY,"v","********");

            if (!ObjectUtils.isEmpty(this.getModel().getDataEntity().get(SECURITYPUBLICKEY)))
                proxy.setFieldProperty(SECURITYPUBLICKEY,"v","********");

        }
        // The private key field is hidden in every case. The public key field follows the boolean
        // jwtasymmetic value, which must not be null for the unboxing cast.
        this.getView().setVisible(false,new String[]{SECURITYPRIVATEKEY});
        boolean value=(boolean) this.getView().getControl(JWTASYMMETIC).getModel().getValue(JWTASYMMETIC);
        this.getView().setVisible(value,new String[]{SECURITYPUBLICKEY});
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs evt){
        AbstractOperate operate = (AbstractOperate) evt.getSource();
        if ("save".equals(operate.getOperateKey())) {
            boolean needverifypwdlength = true;
            String syspwd = (String) this.getModel().getValue(KEY_SYSAUTH);
            Long pkValue = (Long) this.getModel().getDataEntity().getPkValue();
            // A zero key means there is no stored value to compare. Otherwise an unchanged stored
            // password, which is already a hash, returns at once and skips both the complexity
            // check and rehashing.
            if (pkValue.longValue() != 0L) {
                DynamicObject obj = BusinessDataServiceHelper.loadSingleFromCache(pkValue, "open_3rdapps", "syspwd");
                if (obj != null && syspwd.equals(obj.getString("syspwd"))) {
                    needverifypwdlength = false;
                    return;
                }
            }

            // isComplextPassword checks for a length of 16 to 50 before it runs the pattern, so
            // the pattern's own minimum of 8 never decides the result.
            if (needverifypwdlength && !this.isComplextPassword(syspwd)) {
                this.getView().showErrorNotification(ResManager.loadKDString("“系统密码”不符合密码复杂性及长度要求（16~50位字符，大小写及数字、特殊符号混合）。", "Open3rdappsPlugin_1", "bos-form-business", new Object[0]));
                evt.setCancel(true);
                return;
            }
            String encryptedPassword = PasswordEncryptUtil.getEncryptePasswordWithSalt(syspwd);
            this.getModel().setValue(KEY_SYSAUTH, encryptedPassword);
        }
    }

    /**
     * Blank input, and any length outside 16..50, returns false without running the regex. The
     * pattern needs a special character, an uppercase letter, a lowercase letter and a digit, and
     * its character class has no underscore. So "Abcdefgh1234567!" passes, while
     * "Abcdefgh_234567!" fails on the underscore.
     */
    private boolean isComplextPassword(String password) {
        if (!StringUtils.isBlank(password) && password.length() >= 16 && password.length() <= 50) {
            return password.matches("^(?![A-Za-z0-9]+$)(?![a-z0-9\\W]+$)(?![A-Za-z\\W]+$)(?![A-Z0-9\\W]+$)[a-zA-Z0-9\\W]{8,}$");
        } else {
            return false;
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs){

        // The app list entry for the current account is removed after every operation, whatever
        // its key.
        CacheConfigInfo localConfig = new CacheConfigInfo();
        localConfig.setMaxItemSize(5000);
        localConfig.setTimeout(600);
        LocalMemoryCache localMemoryCache = CacheFactory.getCommonCacheFactory().$getOrCreateLocalMemoryCache("login_region", "basedata", localConfig);
        localMemoryCache.remove(new String[]{"cosmic_local_applist".concat(RequestContext.get().getAccountId())});

        AbstractOperate operate = (AbstractOperate)afterDoOperationEventArgs.getSource();
        // Only save masks the fields again, and only the two key fields; the password field is not
        // touched here.
        if (("save".equals(operate.getOperateKey()))){
            IClientViewProxy proxy =this.getView().getService(IClientViewProxy.class);
            if (!ObjectUtils.isEmpty(this.getModel().getDataEntity().get(FPUBLICKEY)))
                proxy.setFieldProperty(FPUBLICKEY,"v","********");

            if (!ObjectUtils.isEmpty(this.getModel().getDataEntity().get(SECURITYPUBLICKEY)))
                proxy.setFieldProperty(SECURITYPUBLICKEY,"v","********");

        }
    }

    @Override
    public void registerListener(EventObject e){
        super.registerListener(e);
        TextEdit fpublickey= (TextEdit) this.getView().getControl(FPUBLICKEY);
        TextEdit securitypublickey=(TextEdit) this.getView().getControl(SECURITYPUBLICKEY);
        fpublickey.addClickListener(this);
        securitypublickey.addClickListener(this);
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e){
        if (JWTASYMMETIC.equalsIgnoreCase(e.getProperty().getName())){
            // Only the first entry of the change set is read, and its new value must be a Boolean
            // for the cast.
            ChangeData changeData=e.getChangeSet()[0];
            boolean open=(boolean) changeData.getNewValue();
            this.getView().setVisible(open,new String[]{SECURITYPUBLICKEY});
        }
    }
    @Override
    public void click(EventObject evt) {
        if (evt.getSource() instanceof TextEdit){
            TextEdit textEdit=(TextEdit) evt.getSource();
            if (FPUBLICKEY.equalsIgnoreCase(textEdit.getKey())){
                // Each click sets exactly one flag. One key is regenerated, and
                // removeContextVariable is called for the other field or fields.
                this.refreshSecurity(true,false);
            }else if(SECURITYPUBLICKEY.equalsIgnoreCase(textEdit.getKey())){
                this.refreshSecurity(false,true);
            }
        }
    }

    /**
     * A true flag generates a new key into the field's model. A false flag calls
     * removeContextVariable on the matching field, or on both the public and private key fields
     * for the asymmetric pair.
     */
    private void refreshSecurity(boolean fpublickey,boolean securitypublickey){
        // 对称加密密钥
        if (fpublickey){
            try {
                String base64EncodeKey = AESUtils.getBase64EncodeKey();
                this.getView().getControl(FPUBLICKEY).getModel().setValue(FPUBLICKEY,base64EncodeKey);
            }catch (Exception e){
                // A failed AES key generation only shows a notification, and the field keeps its
                // previous value.
                this.getView().showErrorNotification("对称加密秘钥生成失败!");
            }
        }else{
            this.getView().getControl(FPUBLICKEY).getModel().removeContextVariable(FPUBLICKEY);
        }
        // 非对称密钥对
        if (securitypublickey){
            //生成非对称密钥对
            KeyPair keyPair = RSAUtils.generateKeyPair();
            // Both keys are stored as Base64 text of their encoded bytes, and jwtasymmetic is set
            // to "1" together with them.
            String publicKey = new String(Base64.getEncoder().encode(keyPair.getPublic().getEncoded()));
            String privateKey = new String(Base64.getEncoder().encode(keyPair.getPrivate().getEncoded()));
            this.getView().getControl(SECURITYPUBLICKEY).getModel().setValue(SECURITYPUBLICKEY, publicKey);
            this.getView().getControl(SECURITYPRIVATEKEY).getModel().setValue(SECURITYPRIVATEKEY, privateKey);
            this.getView().getControl(JWTASYMMETIC).getModel().setValue(JWTASYMMETIC, "1");
        }else{
            this.getView().getControl(SECURITYPUBLICKEY).getModel().removeContextVariable(SECURITYPUBLICKEY);
            this.getView().getControl(SECURITYPRIVATEKEY).getModel().removeContextVariable(SECURITYPRIVATEKEY);
        }
    }

}
