/*
 * Backs a bill form that stores a third-party app's API credentials: a system password, a
 * symmetric key, and an RSA public/private key pair. Clicks on the two key text fields generate
 * fresh keys into the model. Saving rejects a weak new password, encodes any unencrypted key field
 * and replaces a changed password with its salted hash. After binding data and after every
 * operation, non-empty sensitive fields are masked in the client, and after every operation two
 * account-scoped local caches are also cleared.
 */
package kd.bos.form.plugin.open;

import java.security.KeyPair;
import java.util.Base64;
import java.util.EventObject;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.cache.CacheConfigInfo;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.LocalMemoryCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.encrypt.EncrypterFactory;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.TextEdit;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.mvc.bill.BillModel;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.session.RSAUtils;
import kd.bos.util.AESUtils;
import kd.bos.util.PasswordEncryptUtil;

public class Open3rdappsAPIPlugin extends AbstractBillPlugIn {
    private static final String KEY_SYSAUTH="syspwd";
    private static final String FPUBLICKEY="publickey";
    private static final String SECURITYPUBLICKEY="securitypublickey";
    private static final String SECURITYPRIVATEKEY="securityprivatekey";
    private static final String JWTASYMMETIC="jwtasymmetic";

    private static final String PWGFORMAT = "******";
    /**
     * The four lookaheads demand at least one non-word character, one uppercase letter, one digit
     * and one lowercase letter; underscore counts as a word character, so it doesn't meet the
     * special-character rule. Total length must be 16 to 50, so "Abcdefgh12345678!" (17
     * characters) matches and "Abcdefgh12345678_" doesn't.
     */
    private static final String PW_PATTERN = "^(?![A-Za-z0-9_]+$)(?![a-z0-9_\\W]+$)(?![A-Za-z_\\W]+$)(?![A-Z0-9_\\W]+$)[a-zA-Z0-9_\\W]{16,50}$";


    @Override
    public void registerListener(EventObject e){
        // Both key fields must be registered here, or clicks on them never reach click and no keys
        // are generated.
        super.registerListener(e);
        TextEdit fpublickey=this.getView().getControl(FPUBLICKEY);
        TextEdit securitypublickey=this.getView().getControl(SECURITYPUBLICKEY);
        fpublickey.addClickListener(this);
        securitypublickey.addClickListener(this);
    }

    @Override
    public void afterBindData(EventObject e){
        super.afterBindData(e);
        this.setPwdFormat();
    }


    private void setPwdFormat(){
        // A record without a primary key is skipped. Only the client's displayed value "v" is
        // replaced with asterisks; the model keeps the real value, which is what save reads.
        if(((BillModel)getModel()).getPKValue()!=null){
            IClientViewProxy proxy = this.getView().getService(IClientViewProxy.class);
            if (!ObjectUtils.isEmpty(this.getModel().getDataEntity().get(KEY_SYSAUTH)))
                proxy.setFieldProperty(KEY_SYSAUTH, "v", PWGFORMAT);
            if (!ObjectUtils.isEmpty(this.getModel().getDataEntity().get(FPUBLICKEY)))
                proxy.setFieldProperty(FPUBLICKEY, "v", PWGFORMAT);
            if (!ObjectUtils.isEmpty(this.getModel().getDataEntity().get(SECURITYPUBLICKEY)))
                proxy.setFieldProperty(SECURITYPUBLICKEY, "v", PWGFORMAT);
        }
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        if (evt.getSource() instanceof TextEdit){
            TextEdit textEdit=(TextEdit) evt.getSource();
            // Keys are compared ignoring case; clicks on any other TextEdit pass through with no
            // effect.
            if (FPUBLICKEY.equalsIgnoreCase(textEdit.getKey())){
                this.refreshDigst();
            }else if(SECURITYPUBLICKEY.equalsIgnoreCase(textEdit.getKey())){
                this.refreshJWT();
            }
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        AbstractOperate operate = (AbstractOperate) args.getSource();
        // Every operation other than "save" passes through untouched.
        if ("save".equals(operate.getOperateKey())) {
            String syspwd = (String) this.getModel().getValue(KEY_SYSAUTH);
            Long pkValue = (Long) this.getModel().getDataEntity().getPkValue();
            boolean pwdUnchanged = false;
            // A primary key of 0 means a new record, so there is no stored password to compare
            // against and the new one is always checked and hashed.
            if (pkValue.longValue() != 0L) {
                DynamicObject obj = BusinessDataServiceHelper.loadSingleFromCache(pkValue, "open_3rdapps", "syspwd");
                // An unchanged field still equals the stored salted hash written below. It skips
                // the complexity check and the hashing, so the hash is not hashed again; the key
                // encoding still runs.
                pwdUnchanged = obj != null && syspwd.equals(obj.getString("syspwd"));
            }

            // This check runs before any field is rewritten, so a cancelled save leaves the key
            // fields and the password exactly as the user entered them.
            if (!pwdUnchanged && !this.isComplextPassword(syspwd)) {
                TextEdit edit = (TextEdit) this.getControl(KEY_SYSAUTH);
                String name = edit.getProperty().getDisplayName().toString();
                this.getView().showErrorNotification(ResManager.loadKDString(String.format("“%s”不符合密码复杂性及长度要求（16~50位字符，大小写及数字、特殊符号混合）。", name), "Open3rdappsPlugin_2", "bos-form-business", new Object[0]));
                args.setCancel(true);
                return;
            }

            String fpublickey = this.getModel().getValue(FPUBLICKEY).toString();
            // The isEncrypted guard keeps repeated saves from encoding an already-encoded value a
            // second time.
            if(!EncrypterFactory.getEncrypter().isEncrypted(fpublickey))
                this.getModel().setValue(FPUBLICKEY, EncrypterFactory.getEncrypter().encode(fpublickey));

            String fsecuritypublickey = this.getModel().getValue(SECURITYPUBLICKEY).toString();
            if(!EncrypterFactory.getEncrypter().isEncrypted(fsecuritypublickey))
                this.getModel().setValue(SECURITYPUBLICKEY, EncrypterFactory.getEncrypter().encode(fsecuritypublickey));

            String fsecurityprivatekey = this.getModel().getValue(SECURITYPRIVATEKEY).toString();
            if(!EncrypterFactory.getEncrypter().isEncrypted(fsecurityprivatekey))
                this.getModel().setValue(SECURITYPRIVATEKEY, EncrypterFactory.getEncrypter().encode(fsecurityprivatekey));

            // Hashing comes after all other model updates and only for a changed password, so the
            // model holds the hash that the next save will compare against.
            if (!pwdUnchanged) {
                String encryptedPassword = PasswordEncryptUtil.getEncryptePasswordWithSalt(syspwd);
                this.getModel().setValue(KEY_SYSAUTH, encryptedPassword);
            }
        }
    }

    private boolean isComplextPassword(String password) {
        // Blank or null passwords fail without reaching the regex.
        if (StringUtils.isBlank(password)) {
            return false;
        }
        return password.matches(PW_PATTERN);
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        CacheConfigInfo localConfig = new CacheConfigInfo();
        // Both caches use a limit of 5000 items and a timeout of 600.
        localConfig.setMaxItemSize(5000);
        localConfig.setTimeout(600);
        LocalMemoryCache localMemoryCache = CacheFactory.getCommonCacheFactory().$getOrCreateLocalMemoryCache("login_region", "basedata", localConfig);
        // Only this account's app-list entry is dropped; the rest of the login_region cache is
        // kept.
        localMemoryCache.remove(new String[]{"cosmic_local_applist".concat(RequestContext.get().getAccountId())});

        LocalMemoryCache lMCOpen3rdAppsApi = CacheFactory.getCommonCacheFactory().$getOrCreateLocalMemoryCache("OpenAPI".concat(RequestContext.get().getAccountId()), "Open3rdAppsApi", localConfig);
        // The whole per-account API cache is emptied, so later readers must reload the saved
        // values.
        lMCOpen3rdAppsApi.clear();
        // Save may have written new hashed or encoded values into the model, so the mask is
        // applied again.
        this.setPwdFormat();
    }


    private void refreshDigst() {
        try {
            String base64EncodeKey = AESUtils.getBase64EncodeKey();
            this.getModel().setValue(FPUBLICKEY, base64EncodeKey);
        } catch (Exception e) {
            this.getView().showErrorNotification("对称加密秘钥生成失败!");
        }

    }

    private void refreshJWT() {
        //生成非对称密钥对
        KeyPair keyPair = RSAUtils.generateKeyPair();
        // Each key's encoded bytes are Base64-encoded into text so the key can be stored in a text
        // field.
        String publicKey = new String(Base64.getEncoder().encode(keyPair.getPublic().getEncoded()));
        String privateKey = new String(Base64.getEncoder().encode(keyPair.getPrivate().getEncoded()));
        this.getModel().setValue(SECURITYPUBLICKEY, publicKey);
        this.getModel().setValue(SECURITYPRIVATEKEY, privateKey);
        // Setting this flag to "1" records that an asymmetric key pair was generated; it is
        // written after both keys are in place.
        this.getModel().setValue(JWTASYMMETIC, "1");
    }
}
