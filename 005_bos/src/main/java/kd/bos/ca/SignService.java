/*
 * Computes, stores and verifies electronic signatures for form data according to a per-form
 * signature scheme. A scheme is loaded by form number through queryScheme. Its field list decides
 * which header, entry and subentry values computeDigests serializes into one JSON digest text per
 * bill. When the bill parameter enables signing by organization, bills are grouped by main
 * organization, and a group gets digests only if its organization is a scheme organization or a
 * subordinate of one. Signatures go into the entity's '_SN' companion table through
 * saveSignMessage, and verifySign recomputes the digests, reloads the stored signature and the
 * signer's public key, and passes them to a CA service chosen from the CA parameters. All methods
 * are static and share no state besides the logger and constants.
 */
package kd.bos.ca;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.ca.bean.VerifySignResult;
import kd.bos.cfca.CFCAServcice;
import kd.bos.context.RequestContext;
import kd.bos.data.BusinessDataReader;
import kd.bos.data.BusinessDataWriter;
import kd.bos.data.ParameterHelper;
import kd.bos.dataentity.SqlParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ca.CertInfo;
import kd.bos.entity.ca.SignField;
import kd.bos.entity.ca.SignInfo;
import kd.bos.entity.ca.SignScheme;
import kd.bos.entity.ca.VerifySignInfo;
import kd.bos.entity.filter.FilterBuilder;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.param.BillParam;
import kd.bos.entity.property.MainOrgProp;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.org.api.IOrgService;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.query.WithEntityEntryDistinctable;
import kd.bos.orm.util.StringUtils;
import kd.bos.service.ServiceFactory;

public class SignService {
    private static Log log = LogFactory.getLog(SignService.class);
    
    private static final String SCHEMEENTITY = "sign_scheme"; // 电子签名方案实体
    private static final String ORGENTRY = "orgentry"; // 组织分录属性
    private static final String FILTERENTRY = "filterentry"; // 过滤条件分录属性
    private static final String FILTERCONDITION = "filtercondition"; // 过滤条件属性
    private static final String ENTITYID_ORG_STRUCTURE = "bos_org_structure"; // 组织机构视图实体
	/**
	 * Package-private, so other classes in kd.bos.ca can reach it; syncOrgEntry deletes this
	 * table's rows by scheme id before it saves the rebuilt organization rows.
	 */
	static final String TABLE_ORG = "t_bd_signschemeorg"; // 签名方案组织表 t_bd_signschemeorg
	static final String SIGNENTITY_ORG = "bos_signscheme_orgentity"; // 签名方案组织实体
	/**
	 * Fallback used by getOrgFuncId at every step where the form supplies no organization
	 * function.
	 */
	private static final String DEFAULT_ORGFUNCID = "15"; // 组织职能默认编码
    
    private static final String FUSERID = "FuserId"; // 用户id
    private static final String FCLEARTEXT = "FClearText"; // 原数据包内容
    private static final String FSIGNTEXT = "FSignText"; // 签名信息 
    private static final String FORGID = "FOrgID"; // 组织Id
    private static final String BOS_BUSINESS_DAO = "bos-business-dao"; // 多语言资源所属项目
    private static final String CAPROVIDER = "caProvider";// CA供应商
    private static final String ENABLE = "enable"; // 是否启用
    private static final String FORMNUMBER = "formnumber"; // 表单编码
    private static final String SIGNFIELD = "Signfield"; // 签名字段
    private static final String SIGNOPERATE = "Signoperate"; // 签名操作
	private static final String VERIFYOPETATE = "Verifyoperate"; // 验签操作
	/**
	 * Key of the verification flag in every map built by getOpSignResult and its variants; the
	 * signing flag uses the literal key 'sign'.
	 */
	private static final String VERIFYSIGN_KEY = "verifySign"; // 验签结果key
	private static final String OPKEY = ", opkey:";  // 日志前缀：操作key
	private static final String FORMIDPRE = ", formId:"; // 日志前缀：表单id
	private static final String OPSIGNRESULT = "opSignResult:"; // 日志前缀：操作签名结果
	private static final String ORGID = "orgid"; // 获取orgid
	private static final String ISINCLUDESUBORG = "isincludesuborg"; // 获取是否包含下级
	private static final String LONGNUMBER = "longnumber"; // 长编码
	
	/**
	 * Chooses the CA license code for a form. An empty version, or one below 4.0, keeps the
	 * built-in default. Otherwise the enabled bd_caconfig_license record whose number equals
	 * formId supplies the code, and a record that has an empty code throws KDBizException. With no
	 * matching record, the default is returned. Example: '3.6' returns the default without reading
	 * the cache, while '4.0' with a configured record returns that record's licensecode.
	 */
	public static String getCaLicneseCode(String formId,String productVersion) {
		// ca license 编码
		String licenseCode = "CP_IDA";
		// 未传产品版本时使用默认规格
		if (StringUtils.isEmpty(productVersion)) {
			return licenseCode;
		}
		// Float.parseFloat throws NumberFormatException for a non-numeric version, so callers must
		// pass a number such as '4.0'.
		float productV = Float.parseFloat(productVersion);
		if (productV < 4.0) {
			return licenseCode;
		}
		QFilter[] qFilters = new QFilter[] {new QFilter("number","=", formId)};
		qFilters[0].and(ENABLE, "=", "1");
		Map<Object, DynamicObject> configMap = BusinessDataReader.loadFromCache("bd_caconfig_license", qFilters);
		if (configMap != null && !configMap.isEmpty()) {
			// Only one record is used; if several enabled records share the number, the one taken
			// is whichever the map's values yield first.
			DynamicObject dynamicObject = configMap.values().stream().findFirst().get();
			licenseCode = dynamicObject.getString("licensecode");

			if (StringUtils.isEmpty(licenseCode)) {
				throw new KDBizException(ResManager.loadKDString("请配置许可编码", "SignService_7", BOS_BUSINESS_DAO));
			}
			
			return licenseCode;
		}
		
		return licenseCode;
	}
	
	/**
     * 将签名字符串写入到签名日志实体
     * @param signtexts 签名信息
     * @param cleartexts 原数据包
     */
    public static void writeLog(String formId, Map<Object, Object> signtexts, Map<Object, Object> cleartexts) {
        // Builds one bd_signmessagelog record per signtexts entry and inserts them all with a
        // single orm.insert call. Every key of signtexts must also be a key of cleartexts, and
        // each key's string form must parse as a long. Otherwise toString or Long.parseLong throws
        // before anything is inserted.
        ORM orm = ORM.create();
        DynamicObject dynamicObject = null;
		List<DynamicObject> objs = new ArrayList<DynamicObject>(16);
        for (Map.Entry<Object, Object> entry : signtexts.entrySet()) {
            dynamicObject = orm.newDynamicObject("bd_signmessagelog");
            Object pkId = entry.getKey();
            String signtext = entry.getValue().toString();
            String cleartext = cleartexts.get(pkId).toString();
            dynamicObject.set("formid", formId);
            dynamicObject.set("billpkId", Long.parseLong(String.valueOf(pkId)));
            // Signer and time come from the current request and clock, not from the maps, so the
            // record names the user who made this call.
            dynamicObject.set("signtime", new Date());
            dynamicObject.set("signer", RequestContext.get().getCurrUserId());
            dynamicObject.set("cleartext", cleartext);
            dynamicObject.set("signtext", signtext);   
            objs.add(dynamicObject);
        }
        orm.insert(objs);
        log.info("write sign log,logs:" + CASerializeUtils.toJsonString(objs) + " , current orgId:" + RequestContext.get().getOrgId());
    }
    
    /**
     * 将电子签名信息写入到自定义实体
     * @param formId
     * @param signtexts 签名信息
     * @param cleartexts 原数据包
     */
    public static void saveSignMessage(String formId, Map<Object, Object> signtexts, Map<Object, Object> cleartexts) {
    	// Upserts one row per signed bill into the entity's companion table, whose name is the
    	// entity table alias plus '_SN', using the entity's database route. Each bill is checked
    	// with getSignText first: a missing row becomes an INSERT and an existing row an UPDATE.
    	// The organization comes from collectOrgId, which takes the bill's main organization or
    	// the request organization. As in writeLog, cleartexts must hold every key of signtexts.
    	MainEntityType type = EntityMetadataCache.getDataEntityType(formId);
    	String primaryKey = type.getPrimaryKey().getAlias();
    	String tableName = type.getAlias() + "_SN";
    	DBRoute route = new DBRoute(type.getDBRouteKey());
    	List<SqlParameter> params = null; 
    	Map<String,Long> pkOrgMap = collectOrgId(signtexts.keySet(), formId);
        String inserSql = "INSERT INTO " + tableName + "(" + primaryKey + "," + FUSERID + "," + FCLEARTEXT + "," + FSIGNTEXT + "," + FORGID + ") VALUES (?,?,?,?,?)";  
        List<Object[]> saveParams = new ArrayList<>();
        // The SET order here fixes the parameter order of the else branch below: clear text,
        // signature, user, organization, then the key for WHERE.
        String updateSql = "UPDATE " + tableName + " SET " + FCLEARTEXT + " = ? , " + FSIGNTEXT + " = ? ," + FUSERID + " = ? , " + FORGID + " = ? WHERE " + primaryKey + " = ?"; 
        List<Object[]> updateParams = new ArrayList<>();
    	for (Map.Entry<Object, Object> entry : signtexts.entrySet()) {
            Object pkId = entry.getKey();
            String  signtext = entry.getValue().toString();
            String  cleartext = cleartexts.get(pkId).toString();
            // collectOrgId keys its map by the key's string form, so Long 1001 and String '1001'
            // find the same entry; a bill that the cache did not return gets orgId 0.
            long orgId = pkOrgMap.get(pkId.toString()) == null ? 0 : pkOrgMap.get(pkId.toString());
            SignInfo signText = getSignText(formId, pkId);
            if (signText == null) {
                params = new ArrayList<>();
                // The primary key is always bound as a long, so non-numeric keys are not supported
                // here.
                params.add(new SqlParameter(primaryKey, Types.BIGINT, Long.parseLong(pkId.toString())));
                // The stored user is the current request's user id, bound as VARCHAR; verifySign
                // later passes it to getPublicKey, which parses it as a long.
                params.add(new SqlParameter(FUSERID, Types.VARCHAR, RequestContext.get().getUserId()));
                params.add(new SqlParameter(FCLEARTEXT, Types.VARCHAR, cleartext)); 
                params.add(new SqlParameter(FSIGNTEXT , Types.VARCHAR, signtext)); 
                params.add(new SqlParameter(FORGID, Types.BIGINT, orgId));
                saveParams.add(params.toArray(new SqlParameter[params.size()]));
            } else {
                params = new ArrayList<>();
                params.add(new SqlParameter(FCLEARTEXT, Types.VARCHAR, cleartext)); 
                params.add(new SqlParameter(FSIGNTEXT , Types.VARCHAR, signtext)); 
                params.add(new SqlParameter(FUSERID, Types.VARCHAR, RequestContext.get().getUserId()));
                params.add(new SqlParameter(FORGID, Types.BIGINT, orgId));
                params.add(new SqlParameter(primaryKey, Types.BIGINT, Long.parseLong(pkId.toString())));
                updateParams.add(params.toArray(new SqlParameter[params.size()]));
            }
        }
        // Both batches run under one TX.required handle, inserts first; an empty batch is skipped,
        // so DB.executeBatch is never called without parameters.
        try (TXHandle tx = TX.required()) {
        	if(!saveParams.isEmpty()) {
        		DB.executeBatch(route, inserSql, saveParams);
        	}
        	
        	if(!updateParams.isEmpty()) {
        		DB.executeBatch(route, updateSql, updateParams);
        	}
		}
    }
    
    /**
     * Maps each bill key, in string form, to the organization getOrg picks for the cached bill.
     */
    private static Map<String,Long> collectOrgId(Set<Object> pks, String formId){
    	MainEntityType type = EntityMetadataCache.getDataEntityType(formId);
    	int dbType = type.getPrimaryKey().getDbType();
    	// When the primary key is BIGINT, the keys are converted to Long before loading from
    	// cache, because keys supplied as strings would not match.
    	if(dbType == Types.BIGINT) {
    		// Example: keys {'7', 8L} become {7L, 8L}; for other key types they are passed to the
    		// cache unchanged.
    		pks = pks.stream().map(pk -> Long.parseLong(pk.toString())).collect(Collectors.toSet());
    	}
    	Map<String,Long> pkOrgMap = new HashMap<>(16);
    	// Only bills that loadFromCache returns get an entry; any key it does not return is absent
    	// from pkOrgMap.
    	Map<Object, DynamicObject> entities = BusinessDataReader.loadFromCache(pks.toArray(), type);
    	for(Map.Entry<Object, DynamicObject> entry : entities.entrySet()) {
    		long orgid = getOrg(formId, entry.getValue());
    		pkOrgMap.put(entry.getKey().toString(), orgid);
    	}
		return pkOrgMap;
    }
    
    /**
     * 根据原报文id获取签名信息,返回SignInfo对象 
     * @param pkId 原数据包id
     * @return 签名信息实体
     */
    public static SignInfo getSignText(String formId, Object pkId) {
    	// Reads the row for one bill from the '_SN' table. The key is always bound as BIGINT, so
    	// pkId's string form must parse as a long. The handler overwrites info for each row, so
    	// with several rows the last one read wins. With none, the result is null, which
    	// saveSignMessage treats as a new insert and verifySign as a bill that is not yet signed.
    	MainEntityType type = EntityMetadataCache.getDataEntityType(formId);
    	String primaryKey = type.getPrimaryKey().getAlias();
    	String tableName = type.getAlias() + "_SN";
    	DBRoute route = new DBRoute(type.getDBRouteKey());
        String sql = "select " + primaryKey + "," + FUSERID + "," + FSIGNTEXT + "," + FCLEARTEXT + "," + FORGID + "  from " + tableName + " where " + primaryKey + " = ?";
        List<SqlParameter> params = new ArrayList<>();
        params.add(new SqlParameter(primaryKey, Types.BIGINT, Long.parseLong(pkId.toString())));
        SignInfo signText = DB.query(route, sql, params.toArray(new SqlParameter[params.size()]), new ResultSetHandler<SignInfo>() {
        	
            public SignInfo handle(ResultSet rs) throws SQLException {
            	SignInfo info = null;
                while (rs.next()) {
                    info = new SignInfo();
                    info.setPkId(rs.getObject(primaryKey));
                    info.setUserId(rs.getString(FUSERID));
                    info.setSignText(rs.getString(FSIGNTEXT));
                    info.setClearText(rs.getString(FCLEARTEXT));
                    info.setOrgId(rs.getObject(FORGID));
                }
                return info;
            }
        });
        return signText;
    }
    
    
    
    /**
     * 验证签名信息
     * @param formId
     * @param ids
     * @return 验签结果
     */
    public static Map<Object, VerifySignInfo> verifySignByIds(String formId, List<Object> ids) {
        // Loads the bills by id through ORM and delegates to verifySign; an id that loads no bill
        // gets no entry, because verifySign iterates only the loaded objects.
        ORM orm = ORM.create();
        DynamicObjectCollection objs = orm.getByIds(formId, ids);
		Map<Object, VerifySignInfo> verifyInfos = verifySign(formId, objs);
		log.info("verifySignByIds:" + CASerializeUtils.toJsonString(verifyInfos) + ", formId :" + formId + ", ids:" + CASerializeUtils.toJsonString(ids));
		return verifyInfos; 
    } 
    
    /**
     * 验证签名信息
     * @param formId
     * @param docs
     * @return 以Map的形式返回验签结果，Key为数据包ID
     */
    public static Map<Object, VerifySignInfo> verifySign(String formId, DynamicObjectCollection docs) {
    	// 用于存储验签结果的集合
        Map<Object, VerifySignInfo> verifySignInfos = new HashMap<>(); 
        // Verification recomputes each bill's digest from its current data, turns the digests into
        // clear texts with KSign.calculateSignTexts, and checks them against the signature saved
        // earlier, using the signer's public key. As a result, changing any sign field after
        // signing makes verification fail. Each document in docs gets exactly one entry in the
        // result, keyed by its primary key value.
        SignInfo info = null;
        VerifySignInfo verifyInfo = null;
        // 根据方案逻辑计算摘要原文
        Map<Object, Object> texts = computeDigests(formId, docs);
        // 根据摘要原文计算数据包签名信息明文
        Map<Object, Object> clearTexts = null;
        // If computing the clear texts fails, clearTexts stays null and every bill gets the
        // failure result made here.
        try {
        	clearTexts = KSign.calculateSignTexts(texts);	
		} catch (Exception e) {
			verifyInfo = new VerifySignInfo();
			verifyInfo.setSuccess(false);
			verifyInfo.setMessage(ResManager.loadKDString("验签时加密签名信息失败。", "SignService_0", BOS_BUSINESS_DAO));
			log.error("验签时加密签名信息失败。Texts:" + CASerializeUtils.toJsonString(texts), e);
		}
    	// Only bills that received a digest can be verified. Bills skipped by computeDigests (no
    	// scheme, no fields for their organization, organization 0) are missing from this set and
    	// fall to the else branch.
    	Set<Object> verifyIds = clearTexts == null ? new HashSet<>() : clearTexts.keySet();
    	// 获取CA参数
		Map<String, Object> caConfigs = CaConfigService.getCaParameter();
		// 指定对象完成验签
        for (DynamicObject obj : docs) {
        	Object pkId = obj.getPkValue();
        	// 判断此obj是否包含在待验签的id集合中
        	if (verifyIds.contains(pkId)) {
        		// 根据pkId从签名表获取签名明文
                info = getSignText(formId, pkId);
                log.info("getSignText,formId:" + formId + " , obj.pk:" + pkId);
                if (info != null) {
                    // The certificate looked up belongs to the user stored with the signature, not
                    // the current user; on success the public key travels in the message field.
                    verifyInfo = getPublicKey(info.getUserId());
                    log.info("getPublicKey:" + CASerializeUtils.toJsonString(verifyInfo) + "info.orgId:" + info.getOrgId());
                } else {
					verifyInfo = new VerifySignInfo(false, ResManager.loadKDString("该单据还未进行签名。", "SignService_1", BOS_BUSINESS_DAO));
					log.info("该单据还未进行签名,formId:" + formId + " ,obj.pk:" + pkId);
				}
                // Inside this branch clearTexts is never null, because a null map leaves verifyIds
                // empty.
                String cleartext = (clearTexts == null ? "" : (String) clearTexts.get(pkId));
                // 如果提取到了公钥，那么调用CA服务验签
                if (verifyInfo.isSuccess() && info != null) {
                	String serviceClassName = (String) caConfigs.get("CAServiceName"); // 获取实现类的名称
                	// 未配置实现类时按CA供应商选择
                	if (StringUtils.isEmpty(serviceClassName)) {
                		// A missing or null caProvider counts as 0; value 1 selects CFCAServcice
                		// and any other value selects TopESAService.
                		int provider = (caConfigs.containsKey(CAPROVIDER) && null != caConfigs.get(CAPROVIDER)) ? (int) (caConfigs.get(CAPROVIDER)) : 0;
                		if (provider == 1) {
                			serviceClassName = CFCAServcice.class.getName();
                		} else {
                			serviceClassName = TopESAService.class.getName();
                		}
                	}
                	// 获取具体实现类
                	ICAService service = CAServerFactory.getService(serviceClassName);
                	// verifyInfo.getMessage() still holds the public key placed there by
                	// getPublicKey, so it must be read here before setMessage below overwrites it
                	// with the CA result.
                	VerifySignResult result = service.verifySign(info.getSignText(), cleartext, verifyInfo.getMessage(), caConfigs);
                	verifyInfo.setSuccess(result.isSuccess());
                	String message = result.getMessage();
                	// A failed result without its own message gets a generic tamper warning; a
                	// successful result keeps whatever message the service returned, possibly
                	// empty.
                	if (!result.isSuccess() && StringUtils.isEmpty(message)) {
                		message = ResManager.loadKDString("验签不通过,请检查签名字符串是否被篡改。", "SignService_6", BOS_BUSINESS_DAO);
                	}
                	verifyInfo.setMessage(message);
                	log.info("formId:" + formId + " ,obj.pk:" + pkId + "verify result:" + CASerializeUtils.toJsonString(result) + " , obj:" + CASerializeUtils.toJsonString(obj) + ", clearText:" + cleartext);
                }
                verifySignInfos.put(pkId, verifyInfo);
        	} else {
        		// When clearTexts is null, verifyInfo still holds the failure built in the catch
        		// block, so every bill shares that one instance. Otherwise each skipped bill gets
        		// a new result saying its organization is outside the controlled range.
        		verifyInfo = clearTexts == null ? verifyInfo : new VerifySignInfo(false, ResManager.loadKDString("所在组织不在受控范围。", "SignService_2", BOS_BUSINESS_DAO));
        		verifySignInfos.put(pkId, verifyInfo);
        	}
            
        }
        return verifySignInfos;
    }
    
    /**
     * 启用按组织签名判断
     * @return ture:启用 false:禁用
     */
    private static boolean isEnableSignOrg(String formId) {
    	// Signing by organization counts as enabled only when the bill parameter and its overall
    	// parameter both exist and the flag is set; a form without a bill parameter is treated as
    	// not signing by organization.
    	BillParam billParam = ParameterHelper.getBillParam(formId);
    	return (billParam != null
				&& billParam.getOverallParam() != null
				&& billParam.getOverallParam().isEnableSignOrg());
	}
    
    /**
     * Finds the user's certificate through bd_userandcertrelation, taking the first relation row
     * when several exist, then loads bd_usercredentials by that certid. userid must be a numeric
     * string because it is parsed as a long. On success the public key is returned in the message
     * field, which verifySign relies on.
     */
    public static VerifySignInfo getPublicKey(String userid) {
        VerifySignInfo info = new VerifySignInfo(true); // 初始为成功
        ORM orm = ORM.create();
        QFilter[] filters = new QFilter[] { new QFilter("userid", "=", Long.parseLong(userid)) };
        DynamicObjectCollection dynColl = orm.getByFilter("bd_userandcertrelation", filters);
        String publicKey = null;
        if (dynColl == null || dynColl.isEmpty()) {
            info.setSuccess(false);
            info.setMessage(ResManager.loadKDString("验签失败。未找到该用户证书。", "SignService_4", BOS_BUSINESS_DAO));
        } else {
            String certid = dynColl.get(0).getString("certid"); 
            DynamicObject obj = orm.getById("bd_usercredentials", Long.parseLong(certid));
            log.info("certid:" + certid + " , usercredentials:" + CASerializeUtils.toJsonString(obj));
            // enable is compared with the string '1' through equals, so the credential's enable
            // value must be held as that string for the certificate to count as enabled.
            if (obj.get(ENABLE).equals("1")) {
                publicKey = obj.getString("publickey");
                info.setMessage(publicKey);
            } else {
            	info.setSuccess(false);
            	info.setMessage(ResManager.loadKDString("验签失败。证书已禁用。", "SignService_3", BOS_BUSINESS_DAO));
            }
        }
        return info;
    }
    
    /**
     * Reads the same relation and credential entities as getPublicKey but does not check enable;
     * the enable value is copied into the result for the caller to judge. A user without a
     * relation row gets an empty CertInfo rather than null.
     */
    public static CertInfo getCertInfo(String userid) {
    	CertInfo info = new CertInfo();
        ORM orm = ORM.create();
        QFilter[] filters = new QFilter[] { new QFilter("userid", "=", Long.parseLong(userid)) };
        DynamicObjectCollection dynColl = orm.getByFilter("bd_userandcertrelation", filters);
        if (dynColl != null && !dynColl.isEmpty()) {
            String certid = dynColl.get(0).getString("certid"); 
            DynamicObject obj = orm.getById("bd_usercredentials", Long.parseLong(certid));
            info.setPublicKey(obj.getString("publickey"));
            info.setSerialNumber(obj.getString("number"));
            String issue = obj.getString("issue");
            // When the credential has no issuer stored, a fixed issuer is filled in only when
            // caProvider is 2; for any other provider the issuer stays unset.
            if (StringUtils.isEmpty(issue)) {
            	Map<String, Object> caConfigs = CaConfigService.getCaParameter();
    			int provider = (caConfigs.containsKey(CAPROVIDER) && null != caConfigs.get(CAPROVIDER)) ? (int) (caConfigs.get(CAPROVIDER)) : 0;
    			if (provider == 2) {
    				info.setCertIssuer("C=CN, O=Sample, CN=示例CA");
    			}
            } else {
            	info.setCertIssuer(issue);
            }
            info.setEnable(obj.getInt("enable"));
        }

        return info;
    }

    /**
     * 根据方案计算摘要原文
     * @param 	formId 单据formId
     * @param 	docs 动态对象数据包，多条数据
     * @return    一个Map对象,Key为数据包ID,value为摘要原文
     */
    public static Map<Object, Object> computeDigests(String formId, DynamicObjectCollection docs) {
    	// Produces, for each bill in docs, the JSON text that is signed. Only the scheme's sign
    	// fields are taken, so changes to other fields do not affect signatures. The scheme is
    	// matched on form number alone. Without signing by organization, orgId 0 makes
    	// getSignField use the scheme's fields regardless of organization. Result keys are the
    	// bills' primary key values from getPkValue.
    	Map<Object, Object> resultClearTexts = new HashMap<>();
    	Map<Object, Map<String,Object>> resultMaps = null;
    	QFilter[] qFilter = new QFilter[] {new QFilter(FORMNUMBER, "=", formId)};
    	DynamicObjectCollection schemes = queryScheme(SCHEMEENTITY, qFilter);
		DynamicObject scheme = (schemes != null && !schemes.isEmpty()) ? schemes.get(0) : null;
		// With no scheme the map is empty, so verifySign later reports every bill as outside the
		// controlled organization range.
		if (scheme == null) {
			log.info("计算数据包明文时加载签名方案为空，退出计算");
			return resultClearTexts;
		}
		
		// 判断是否按组织签名
		if (isEnableSignOrg(formId)) {
			// 按组织签名则分组计算
			return computeDigestsByGroup(formId,docs,scheme);
		} 
			
		// 不用按组织签名则直接获取清单
		List<SignField> signFieldIds = getSignField(scheme, null, formId, 0L);
        resultMaps = getResultMaps(docs, signFieldIds);
    	resultClearTexts.putAll(getClearTextsFromResultMaps(resultMaps));
        log.info("computeDigests,resultMaps:" + CASerializeUtils.toJsonString(resultMaps) + "resultClearTexts:" + CASerializeUtils.toJsonString(resultClearTexts));
        return resultClearTexts;
    }

    /**
     * 按单据所属组织分组，根据方案计算摘要原文
     * @param 	formId 单据formId
     * @param 	docs 动态对象数据包，多条数据
     * @param 	scheme 签名方案
     * @return    一个Map对象,Key为数据包ID,value为摘要原文
     */
    private static Map<Object, Object> computeDigestsByGroup(String formId, DynamicObjectCollection docs, DynamicObject scheme) {
    	// Groups bills by main organization and computes the scheme's subordinate set once for all
    	// groups. A group whose organization is neither a scheme organization nor a subordinate of
    	// one marked to include subordinates gets no sign fields and is skipped. Its bills are
    	// then absent from the result. Bills whose organization resolves to 0 are already dropped
    	// by groupDataEntities.
    	Map<Object, Object> resultClearTexts = new HashMap<>();
    	Map<Object, Map<String,Object>> resultMaps = null;
        List<SignField> signFieldIds = null;
        // 将docs按照所属组织分类
        Map<Long, DynamicObjectCollection> docMap = groupDataEntities(formId, docs);
        // 获取方案下组织的所有下级组织
    	Set<Long> subordinateOrgIds = getSchemeAllSubordinates(scheme, formId);
    	// 循环获取每个分类的方案签名字段
        for (Map.Entry<Long, DynamicObjectCollection> entry : docMap.entrySet()) {
        	long orgId = entry.getKey();
        	DynamicObjectCollection orgDocs = entry.getValue();
    		signFieldIds = getSignField(scheme, subordinateOrgIds, formId, orgId);
            if (signFieldIds.isEmpty()) {
				String dataDocs = (entry.getValue() == null ? "" : CASerializeUtils.toJsonString(entry.getValue()));
				log.warn("form formId：" + formId + " orgid:" + orgId + " signFields is empty! selected dataEntities["
						+ dataDocs + "] will skip verifySign.");
    			continue;
    		}
            resultMaps = getResultMaps(orgDocs, signFieldIds);
            // Keys cannot collide across groups, because groupDataEntities puts each bill in
            // exactly one group.
            resultClearTexts.putAll(getClearTextsFromResultMaps(resultMaps));
            log.info("computeDigests,orgid:" + orgId + ",resultMaps:" + CASerializeUtils.toJsonString(resultMaps) + "resultClearTexts:" + CASerializeUtils.toJsonString(resultClearTexts));
        }
		return resultClearTexts;
    }
    
    /**
     * Each bill's nested field map becomes one JSON string through CASerializeUtils; that string
     * is the text passed on for signing or verification.
     */
    private static Map<Object, Object> getClearTextsFromResultMaps(Map<Object, Map<String,Object>> resultMaps){
    	Map<Object, Object> clearTexts = new HashMap<>(16);
    	Object id;
    	Map<String,Object> value;
    	for (Map.Entry<Object, Map<String, Object>> map : resultMaps.entrySet()) {
        	id = map.getKey();
        	value = map.getValue();
        	clearTexts.put(id, CASerializeUtils.toJsonString(value));
        }
        return clearTexts;
    }
    
    /**
     * Builds a nested map per bill that holds only the sign fields. A field whose id equals its
     * parentId is a header field and is stored directly. Otherwise, the text before the first dot
     * of parentId names the entry collection. With exactly one dot the field sits on entry rows;
     * with two or more dots, the text between the first and last dot names the subentry
     * collection. Example: 'entryentity.amount' puts amount into row maps under 'entryentity', and
     * 'entryentity.subentryentity.qty' puts qty into row maps under subentryentity.
     */
    private static Map<Object, Map<String,Object>> getResultMaps(DynamicObjectCollection objs, List<SignField> signFieldIds){
    	Map<Object, Map<String,Object>> resultMaps = new HashMap<>(); 
    	Map<String,Object> resultMap = null;
    	List<Map<String,Object>> resultEntryMaps = null;
    	Map<String,Object> resultEntryMap = null;
    	List<Map<String,Object>> resultSubEntryMaps = null;
    	Map<String,Object> resultSubEntryMap = null;
    	DynamicObjectCollection entrys = null;
    	DynamicObjectCollection subEntrys = null;
        String id = null;
        String parentId = null;
        String entryentityId = null;
        String subEntryentityId = null;
        for (DynamicObject obj : objs) {
        	resultMap = new HashMap<>(); 
        	for (SignField signFieldId : signFieldIds) {
        		id = signFieldId.getId();
                parentId = signFieldId.getParentId();
                // When a field's id differs from its parentId, parentId must contain a dot:
                // indexOf then returns -1 and substring(0, -1) throws.
                if (id.equals(parentId)) {
                	resultMap.put(id, getFormat(obj.get(id)));
                } else {
                	int startIndex = parentId.indexOf(".", 0); // 从指定索引0的位置开始，查找"."第一次出现的位置。若找不到，则返回-1
                    int endIndex = parentId.lastIndexOf("."); // 返回"."最后一次出现的位置。若找不到，则返回-1
                    entryentityId = parentId.substring(0, startIndex); // 取第一个"."之前的分录标识
                    entrys = obj.getDynamicObjectCollection(entryentityId);
                    // The first field of an entry creates its row list and later fields reuse it,
                    // so all fields of one entry end up in the same row maps.
                    if (resultMap.get(entryentityId) != null) {
                    	resultEntryMaps = (List<Map<String, Object>>)resultMap.get(entryentityId);
                    } else {
                    	resultEntryMaps = new ArrayList<>();
                    	resultMap.put(entryentityId, resultEntryMaps);
                    }
                    // 判断是分录还是子分录
                    if (startIndex == endIndex) {
                    	// The first field creates one row map per entry row; later fields fill the
                    	// existing maps by index i, which needs the same rows in the same order.
                    	// Example: fields a then b on a two-row entry give
                    	// [{a:..,b:..},{a:..,b:..}].
                    	if (resultEntryMaps.size() == 0) {
                    		for (int i=0;i<entrys.size();i++) {
                    			resultEntryMap = new HashMap<>(); 
                    			resultEntryMap.put(id, getFormat(entrys.get(i).get(id)));
                    			resultEntryMaps.add(resultEntryMap);
                    		}
                    	} else {
                    		for (int i=0;i<entrys.size();i++) {
                    			resultEntryMaps.get(i).put(id, getFormat(entrys.get(i).get(id)));
                    		}
                    	}
                    } else {
                    	// Subentries mirror the entry case one level deeper: when no entry row
                    	// maps exist yet, each entry row gets a map holding only its subentry
                    	// list, one map per subentry row.
                    	subEntryentityId = parentId.substring(startIndex + 1,endIndex); // 取第一个"."与最后一个"."之间的子分录标识
                    	if (resultEntryMaps.size() == 0) {
                    		for (int i=0;i<entrys.size();i++) {
                    			resultEntryMap = new HashMap<>(16); 
                    			resultEntryMaps.add(resultEntryMap);
                    			resultSubEntryMaps = new ArrayList<>(16);
                    			resultEntryMap.put(subEntryentityId, resultSubEntryMaps);
                    			subEntrys = entrys.get(i).getDynamicObjectCollection(subEntryentityId);
                    			for (int j=0;j<subEntrys.size();j++) {
                    				resultSubEntryMap = new HashMap<>(4); 
                        			resultSubEntryMap.put(id, getFormat(subEntrys.get(j).get(id)));
                        			resultSubEntryMaps.add(resultSubEntryMap);
                    			}
                    		}
                    	} else {
                    		for (int i=0;i<entrys.size();i++) {
                    			// Entry row maps may already exist from an entry field or another
                    			// subentry. The subentry list is created on first use for each
                    			// row, and later fields fill it by index j.
                    			if (resultEntryMaps.get(i).get(subEntryentityId) != null) {
                    				resultSubEntryMaps = (List<Map<String, Object>>)resultEntryMaps.get(i).get(subEntryentityId);
                    			} else {
                    				resultSubEntryMaps = new ArrayList<>(); 
                    				resultEntryMaps.get(i).put(subEntryentityId, resultSubEntryMaps);
                    			}
                    			subEntrys = entrys.get(i).getDynamicObjectCollection(subEntryentityId);
                    			if (resultSubEntryMaps.size() == 0) {
                    				for (int j=0;j<subEntrys.size();j++) {
                    					resultSubEntryMap = new HashMap<>(); 
                            			resultSubEntryMap.put(id, getFormat(subEntrys.get(j).get(id)));
                            			resultSubEntryMaps.add(resultSubEntryMap);
                        			}
                        		} else {
                        			for (int j=0;j<subEntrys.size();j++) {
                            			resultSubEntryMaps.get(j).put(id, getFormat(subEntrys.get(j).get(id)));
                            		}
                        		}
                    		}
                    	}
                    }
                }
        	}
            // The map is keyed by the bill's primary key value, which becomes the key of the
            // clear-text map and of the verification results.
            resultMaps.put(obj.getPkValue(), resultMap);
        }
        return resultMaps;
    }
    
    /**
     * Normalizes values so that equal data gives the same digest text. BigDecimal loses trailing
     * zeros and is rebuilt from plain notation, Strings are trimmed, and all other values pass
     * through unchanged. Example: 1.500 becomes 1.5, and 100.00 becomes 100 (stripTrailingZeros
     * gives 1E+2, and toPlainString gives '100'), so a change of stored scale does not alter the
     * signed text; ' abc ' becomes 'abc'.
     */
    private static Object getFormat(Object oldValue) {
    	if (oldValue instanceof BigDecimal) {
			oldValue = new BigDecimal(((BigDecimal) oldValue).stripTrailingZeros().toPlainString());
		} else if (oldValue instanceof String) {
			oldValue = oldValue.toString().trim();
		}
    	return oldValue;
    }

    /**
     * 根据方案获取签名字段
     * @param	formId formId
     * @param 	orgId orgId
     * @return 	一个List对象,value为SignField签名实体
     */
	public static List<SignField> getSignField(String formId, long orgId) {
		// Loads the scheme by form number and resolves its sign fields for one organization. The
		// subordinate set is computed only when orgId is nonzero and signing by organization is
		// enabled, and it stays null otherwise. The private overload reaches isMatchOrg, the only
		// reader of that set, only when signing by organization is enabled.
		QFilter[] qFilter = new QFilter[] { new QFilter(FORMNUMBER, "=", formId) };
		DynamicObjectCollection schemes = queryScheme(SCHEMEENTITY, qFilter);
		DynamicObject scheme = (schemes != null && !schemes.isEmpty()) ? schemes.get(0) : null;
		if (scheme == null) {
			log.info(formId + "获取签名字段时加载签名方案为空，退出计算");
			return new ArrayList<>();
		}
		Set<Long> subordinateOrgIds = (orgId != 0L && isEnableSignOrg(formId))
				? getSchemeAllSubordinates(scheme, formId) : null;
		return getSignField(scheme, subordinateOrgIds, formId, orgId);
	}
    
    /**
	 * 根据方案和formid获取签名字段
	 * 
	 * @param scheme 签名方案
	 * @return 一个List对象,value为SignField签名实体
	 */
	private static List<SignField> getSignField(DynamicObject scheme, Set<Long> subordinateOrgIds, String formId,
			long orgId) {
		// orgId 0 takes the scheme's fields without any organization check. A nonzero orgId goes
		// through getSignsByOrg and yields no fields when the organization does not match. Each
		// field map's Id and ParentId become a SignField, with null turned into an empty string.
		// An empty formId throws KDException before any lookup.
		if (StringUtils.isEmpty(formId)) {
			throw new KDException(
					ResManager.loadKDString("formId 不能为空, formId:", "SignService_5", BOS_BUSINESS_DAO) + formId);
		}
        List<Map<String,Object>> signs = null;
        List<SignField> signFieldIds = new ArrayList<>();
      
        if (orgId == 0L) {
        	signs = getSignsNew(scheme, formId);
        } else {
        	// 根据组织查询此组织对应的方案实体
        	signs = getSignsByOrg(scheme, subordinateOrgIds, orgId, formId);
        }

        if ((signs == null || signs.isEmpty())) {
            log.info("signs is empty! formId:" + formId);
            return signFieldIds;
        }
        
        // getSignFromScheme returns at most one map, so only the first element carries data.
        Map<String,Object> sign = signs.get(0);
        List<Map<String,Object>> fields = (List<Map<String,Object>>)sign.get(SIGNFIELD);
        if (fields == null || fields.isEmpty()) {
        	return signFieldIds;
        }
        
        for (Map<String,Object> field : fields) {
            String id = (field.get("Id") == null ? "" : field.get("Id").toString());
            String parentId = (field.get("ParentId") == null ? "" : field.get("ParentId").toString());
            SignField signField = new SignField(id, parentId);
            signFieldIds.add(signField);
        }
        return signFieldIds;
    }

	/**
	 * 将单据按照所属组织分组
	 * @param formId 表单编码
	 * @param dataEntities 单据
	 * @return 按组织分组后的单据map
	 */
	private static Map<Long, DynamicObjectCollection> groupDataEntities(String formId, DynamicObjectCollection dataEntities){
		// Groups bills by the organization getOrg returns. Since getOrg falls back to the request
		// organization, 0 occurs only when that is 0 too, and such bills are dropped. Each group's
		// collection takes the type of the first bill added to it, and the HashMap gives the
		// groups no set order.
		Map<Long, DynamicObjectCollection> map = new HashMap<>();
		for(DynamicObject entity : dataEntities) {
			long orgid = getOrg(formId, entity);
			if (orgid == 0) {
				continue;
			}
			
			DynamicObjectCollection entities = map.get(orgid);
			if (entities == null) {
				entities = new DynamicObjectCollection(entity.getDynamicObjectType(), null);
			}
			
			entities.add(entity);
			// For an existing group the put just stores the same collection again; for a new group
			// it registers the collection created above.
			map.put(orgid, entities);
		}
		
		return map;
	}
    
	/**
	 * 获取签名方案
	 * @param orgId 组织ID
	 * @param formId 表单id
	 * @return 签名方案
	 */
	public static SignScheme getSignScheme(String orgId, String formId) {
		// 判断formid
		if (StringUtils.isEmpty(formId)) {
			throw new KDException(
					ResManager.loadKDString("formId 不能为空, formId:", "SignService_5", BOS_BUSINESS_DAO) + formId);
		}
		
		// 查询方案实体
        List<Map<String,Object>> signs = null;
        // Builds a SignScheme view for one form and organization and returns null when there is no
        // scheme. With signing by organization, orgId (or the request organization when orgId is
        // empty) must match the scheme's organizations or their subordinates; otherwise signs is
        // empty and null is returned. Without it, the scheme is reloaded through
        // getSignsNew(formId) and orgid stays 0 in the result.
        long orgid = 0L;
    	QFilter[] qFilter = new QFilter[] {new QFilter(FORMNUMBER, "=", formId)}; 
		DynamicObjectCollection schemes = queryScheme(SCHEMEENTITY, qFilter);
		DynamicObject scheme = (schemes != null && !schemes.isEmpty()) ? schemes.get(0) : null;
		if (scheme == null) {
			log.info(formId + "签名方案为空，退出");
			return null;
		}
		
		// 按组织签名判断
		if (isEnableSignOrg(formId)) {
			// 未传组织时取当前组织
			if (StringUtils.isEmpty(orgId)) {
				orgid = RequestContext.get().getOrgId();
			} else {
				// A non-numeric orgId makes Long.parseLong throw NumberFormatException.
				orgid = Long.parseLong(orgId);
			}
			// 获取方案下组织的所有下级组织
	    	Set<Long> subordinateOrgIds = getSchemeAllSubordinates(scheme, formId);
			// 按组织查询方案
			signs = getSignsByOrg(scheme, subordinateOrgIds, orgid, formId);
				
		} else {
			// 不用按组织签名时不考虑组织问题
			signs = getSignsNew(formId);
		}

        SignScheme signScheme = null;
        if (!signs.isEmpty()) {
            Map<String,Object> sign = signs.get(0);
            // 方案中的字段可能为空，需要判空
            String signField = (sign.get(SIGNFIELD) == null ? "" : CASerializeUtils.toJsonString(sign.get(SIGNFIELD)));
            String signOperate = (sign.get(SIGNOPERATE) == null ? "" : (String)sign.get(SIGNOPERATE));
            String verifyOperate = (sign.get(VERIFYOPETATE) == null ? "" : (String)sign.get(VERIFYOPETATE));
            // The second argument is always an empty string in this method.
            signScheme = new SignScheme(formId, "", orgid, signField, signOperate, verifyOperate);
        }
        return signScheme;
	}

	/**
	 * 返回按钮的操作签名结果
	 * @param 	formId 	表单id
	 * @param 	opKey 	操作key
	 * @param  dataEntities 单据数据动态对象
	 * @return  返回操作签名结果，此处返回的是多值对象集合
	 */
	public static Map<String, Boolean> getOpSignResult(String formId, String opKey, DynamicObjectCollection dataEntities) {
		// Returns two flags, 'sign' and 'verifySign', both false by default. They stay false when
		// formId or opKey is empty or the form has no scheme; otherwise the private overload sets
		// them from the scheme's operation lists.
		Map<String, Boolean> result = new HashMap<String, Boolean>();
		result.put("sign", false);
		result.put(VERIFYSIGN_KEY, false);
		// 直接返回表单id、操作key为空
		if (StringUtils.isEmpty(formId) || StringUtils.isEmpty(opKey)) {
			return result;
		}
		
	 	QFilter[] qFilter = new QFilter[] {new QFilter(FORMNUMBER, "=", formId)};
		DynamicObjectCollection schemes = queryScheme(SCHEMEENTITY, qFilter);
		if (schemes == null || schemes.isEmpty()) {
			return result;
		}
		
		return getOpSignResult(formId, opKey, dataEntities, schemes);
	}

	private static Map<String, Boolean> getOpSignResult(String formId, String opKey,
			DynamicObjectCollection dataEntities, DynamicObjectCollection schemes) {
		// 无数据或未启用按组织签名时不考虑组织问题
		if(dataEntities == null || dataEntities.isEmpty() || !isEnableSignOrg(formId)) {
			// Without bills, or without signing by organization, organizations play no part and
			// the scheme's operation lists decide directly.
			return getOpSignResultSingle(schemes, formId, opKey);
		}
		
		Map<String, Boolean> result = new HashMap<>();
		result.put("sign", false);
		result.put(VERIFYSIGN_KEY, false);
		// 直接返回表单id、操作key为空
		if (StringUtils.isEmpty(formId) || StringUtils.isEmpty(opKey)) {
			return result;
		}

		// 数据分组
		Map<Long, DynamicObjectCollection> entityMap = groupDataEntities(formId, dataEntities);

		DynamicObject scheme = schemes.get(0);
		// 获取方案下组织的所有下级组织
		Set<Long> subordinateOrgIds = getSchemeAllSubordinates(scheme, formId);
		// Every matching organization yields the same scheme's operation lists, so the first match
		// decides and the order of the groups cannot change the outcome. The flags can be true
		// only when at least one group's organization matches and the scheme lists opKey.
		for (Map.Entry<Long, DynamicObjectCollection> entry: entityMap.entrySet()) {
			long orgid = entry.getKey();
			// 根据组织查询此组织对应的方案实体
			List<Map<String, Object>> signs = getSignsByOrg(scheme, subordinateOrgIds, orgid, formId);
			if (!signs.isEmpty()) {
				result.put("sign", parseSign(signs, opKey, SIGNOPERATE));
				result.put(VERIFYSIGN_KEY, parseSign(signs, opKey, VERIFYOPETATE));
				log.info(OPSIGNRESULT + CASerializeUtils.toJsonString(result) + FORMIDPRE + formId + OPKEY + opKey);
				return result;
			}
		}

		return result;
	}

	/**
	 * Checks opKey against the scheme's operation lists without any organization check.
	 */
	public static Map<String, Boolean> getOpSignResultSingle(String formId, String opKey) {
		Map<String, Boolean> result = new HashMap<>();
		result.put("sign", false);
		result.put(VERIFYSIGN_KEY, false);
		// 直接返回表单id、操作key为空
		if (StringUtils.isEmpty(formId) || StringUtils.isEmpty(opKey)) {
			return result;
		}

		List<Map<String, Object>> signs = getSignsNew(formId);
		result.put("sign", parseSign(signs, opKey, SIGNOPERATE));
		result.put(VERIFYSIGN_KEY, parseSign(signs, opKey, VERIFYOPETATE));

		log.info(OPSIGNRESULT + CASerializeUtils.toJsonString(result) + FORMIDPRE + formId + OPKEY + opKey);

		return result;
	}


	private static Map<String, Boolean> getOpSignResultSingle(DynamicObjectCollection schemes, String formId, String opKey) {
		Map<String, Boolean> result = new HashMap<String, Boolean>();
		result.put("sign", false);
		result.put(VERIFYSIGN_KEY, false);
		// Works on an already loaded scheme list, taking its first element, so the scheme is not
		// queried a second time.
		DynamicObject scheme = (schemes != null && !schemes.isEmpty()) ? schemes.get(0) : null;
		// 直接返回表单id、操作key为空
		if (scheme == null || StringUtils.isEmpty(formId) || StringUtils.isEmpty(opKey)) {
			return result;
		}

		List<Map<String, Object>> signs = getSignsNew(scheme, formId);
		result.put("sign", parseSign(signs, opKey, SIGNOPERATE));
		result.put(VERIFYSIGN_KEY, parseSign(signs, opKey, VERIFYOPETATE));

		log.info(OPSIGNRESULT + CASerializeUtils.toJsonString(result) + FORMIDPRE + formId + OPKEY + opKey);

		return result;
	}

	/**
	 * Reads the comma-separated operation list stored under signOrVerifyOp in the first sign map
	 * and looks for an exact match of opKey; entries are not trimmed. Example: with 'save,submit',
	 * opKey 'submit' matches, but with 'save, submit' the entry is ' submit' and does not match.
	 * An empty list or an empty operation string gives false.
	 */
	private static boolean parseSign(List<Map<String, Object>> signs, String opKey, String signOrVerifyOp) {
		if (signs.size() > 0) {
			Map<String, Object> sign = signs.get(0);
			String operations = (String) (sign.get(signOrVerifyOp));
			if (!StringUtils.isEmpty(operations)) {
				for (String operation : operations.split(",")) {
					if (opKey.equals(operation)) {
						return true;
					}
				}
			}
		}

		return false;
	}
    
    /**
     * 根据表单id查询方案并获取签名数据包
     * @param formId           表单id
     * @return 如果可以查询到方案，那么返回方案中的签名项目数组
     */
    public static List<Map<String,Object>> getSignsNew(String formId) {
    	// Loads the scheme by form number and returns its sign data with no organization check; no
    	// scheme gives an empty list.
    	QFilter[] qFilter = new QFilter[] {new QFilter(FORMNUMBER, "=", formId)}; 
		DynamicObjectCollection schemes = queryScheme(SCHEMEENTITY, qFilter);
		if (schemes != null && !schemes.isEmpty()) {
	        DynamicObject scheme = schemes.get(0);
	        return getSignsNew(scheme, formId);
		}
        
        return new ArrayList<>();
    }
    
    /**
     * 获取签名数据包（不根据表单id查询方案实体）
     * @param scheme 签名方案
     * @return 如果可以查询到方案，那么返回方案中的签名项目数组
     */
    private static List<Map<String,Object>> getSignsNew(DynamicObject scheme, String formId) {
    	if (scheme == null) {
		    return new ArrayList<>();
		}
        
        return getSignFromScheme(scheme);
    }
    
    /**
     * 按组织查询方案 （启用按组织签名判断时）
     * @param scheme
     * @param orgid
     * @param formId
     * @return
     */
    private static List<Map<String,Object>> getSignsByOrg(DynamicObject scheme, Set<Long> subordinateOrgIds, long orgid, String formId) {
    	// 判断是否启用按组织签名判断
	    if (isEnableSignOrg(formId)) {
	    	// 获取当前方案组织集
    		Set<Long> orgList = getOrgIdsFromScheme(scheme);
			// 完全匹配当前组织 || 找到包含下级为当前组织的方案
			if (isMatchOrg(orgList, subordinateOrgIds, orgid, formId)) {
				// A match returns the scheme's full sign data. The fields do not vary by
				// organization; the organization decides only whether the scheme applies.
				return getSignFromScheme(scheme);
			} 
			// 没找到对应组织的方案，直接返回空
			return new ArrayList<>();
		}
		
    	// With signing by organization disabled, the organization is ignored and the scheme always
    	// applies.
    	return getSignFromScheme(scheme);
    }
    
    /**
     * 判断组织orgid是方案组织，下级组织
     * @param orgList
     * @param subordinateOrgIds
     * @param orgid
     * @param formId
     * @return
     */
    private static boolean isMatchOrg(Set<Long> orgList, Set<Long> subordinateOrgIds, long orgid, String formId) {
		// Matches in two steps: first exact membership in the scheme's organization list, then
		// membership in the subordinate set built from organizations marked to include
		// subordinates. An empty scheme organization list never matches. subordinateOrgIds must be
		// non-null whenever orgid is not listed directly.
		if (orgList == null || orgList.isEmpty()) {
			return false;
		}
		
		if (orgList.contains(orgid)) {
			log.info("获取到完全匹配当前组织的方案：" + formId + "orgid:" + orgid);
			return true;
		} 
		
		if (subordinateOrgIds.contains(orgid)) {
			log.info("找到包含下级为当前组织的方案，" + formId + "orgid:" + orgid);
			return true;
		}
		
		return false;
	}

	/**
     * 获取方案和方案中其组织下属组织
     * @param scheme
     * @param formId
     * @return
     */
	private static Set<Long> getSchemeAllSubordinates(DynamicObject scheme, String formId) {
		// Collects the organizations of the scheme's org entry rows that have isincludesuborg set,
		// then asks IOrgService for all their subordinates under the organization function from
		// getOrgFuncId. Rows without an organization or without the flag are skipped;
		// organizations without the flag match only exactly, through getOrgIdsFromScheme.
		Set<Long> schemeSubordinates = new HashSet<>();
		if (scheme == null) {
			return schemeSubordinates;
		}
		
		// 组织集合
		DynamicObjectCollection orgEntry = scheme.getDynamicObjectCollection(ORGENTRY);
		if (orgEntry == null || orgEntry.isEmpty()) {
			return schemeSubordinates;
		}
		
		List<Long> orgList = new ArrayList<Long>();
		for (DynamicObject entry : orgEntry) {
			if (entry == null) {
				continue;
			}
			DynamicObject org = entry.getDynamicObject(ORGID);
			if (org == null) {
				continue;
			}
			
			// 只收集包含下级组织的方案组织
			boolean isincludesuborg = entry.getBoolean(ISINCLUDESUBORG);
			if (!isincludesuborg) {
				continue;
			}
			
			// Organization primary keys are cast to Long, so they must be held as Long values.
			orgList.add((Long)org.getPkValue());
		}
		
		// 获取所有下级
		IOrgService orgService = ServiceFactory.getService(IOrgService.class);
		List<Long> subordinateIds = orgService.getAllSubordinateOrgs(
				Long.parseLong(getOrgFuncId(formId)), orgList, false);
		// The returned ids go into a HashSet so that isMatchOrg can test membership directly.
		schemeSubordinates.addAll(subordinateIds);

		return schemeSubordinates;
	}
    
	private static Set<Long> getOrgIdsFromScheme(DynamicObject scheme) {
		// Unlike getSchemeAllSubordinates, this takes every organization row regardless of the
		// include-subordinates flag; these are the exact matches that isMatchOrg checks first.
		Set<Long> orgList = new HashSet<>();
		if (scheme == null) {
			return orgList;
		}
		
		// 组织集合
		DynamicObjectCollection orgEntry = scheme.getDynamicObjectCollection(ORGENTRY);
		if (orgEntry == null || orgEntry.isEmpty()) {
			return orgList;
		}
		
		for (DynamicObject entry : orgEntry) {
			if (entry == null) {
				continue;
			}
			DynamicObject org = entry.getDynamicObject(ORGID);
			if (org == null) {
				continue;
			}
			
			orgList.add((Long)org.getPkValue());
		}
		
		return orgList;
	}
    
    /**
     * 查询签名方案
     * 查询失败时，尝试同步签名组织实体后再查询
     * @param entityName 方案, filters 过滤项
     * @return
     */
    private static DynamicObjectCollection queryScheme(String entityName, QFilter[] filters) {
    	// Loads matching schemes from the business data cache. If that load throws, syncOrgEntry
    	// rebuilds the scheme's organization rows and the load is retried once; an exception from
    	// the retry reaches the caller. The result is never null. Because it is filled from map
    	// values, the 'first scheme' that callers take follows the map's value order.
    	Map<Object, DynamicObject> schemeMaps = new HashMap<>();
		try {
			schemeMaps = BusinessDataReader.loadFromCache(entityName, filters);
		} catch (Exception e) {
			// 同步组织实体后再查询
			syncOrgEntry(entityName, filters);
			schemeMaps = BusinessDataReader.loadFromCache(entityName, filters);
		}

    	DynamicObjectCollection schemes = new DynamicObjectCollection();
		if (schemeMaps != null && !schemeMaps.isEmpty()) {
			schemes.addAll(schemeMaps.values());
		}
    	
    	return schemes;
    }

    /**
     * 从方案中获取签名数据包
     * @param scheme 签名方案
     * @return 如果可以查询到方案，那么返回方案中的签名项目数组
     */
	private static List<Map<String, Object>> getSignFromScheme(DynamicObject scheme) {
       	// Packs the scheme into a single map holding the parsed Signfield JSON list and the raw
       	// sign and verify operation strings, under the keys that parseSign and getSignField read.
       	// A non-null scheme always gives exactly one map; an empty Signfield string gives an empty
       	// field list.
       	List<Map<String,Object>> signs = new ArrayList<>();
        if (scheme == null) {
        	log.warn("未找到匹配的当前组织的方案。");
        	return signs;
        }
        String signFieldStr = scheme.getString("Signfield");
        List<Map<String, Object>> signField = new ArrayList<Map<String, Object>>();
        if (!StringUtils.isEmpty(signFieldStr)) {
        	signField = (List<Map<String, Object>>) CASerializeUtils.fromJsonString(signFieldStr, List.class);
        }
        String signOperateStr = scheme.getString("Signoperate");
        String verifyOperateStr = scheme.getString("Verifyoperate");
        Map<String,Object> signFieldMap = new HashMap<>();
        signFieldMap.put(SIGNFIELD, signField);
		signFieldMap.put(SIGNOPERATE, signOperateStr);
        signFieldMap.put(VERIFYOPETATE, verifyOperateStr);
        signs.add(signFieldMap);
        return signs;
    }
    
    /**
	 * 获取单据主组织id，若主组织为空，获取当前组织
	 * 
	 * @param formId 表单id
	 * @param dataEntity 单据数据
	 * @return 操作组织的id orgId
	 */
	private static long getOrg(String formId, DynamicObject dataEntity) {
		// 组织id
		Long userOrgId = 0L;
		// Uses the bill's main organization when the form is a bill entity whose main organization
		// property is filled on this bill. Non-bill forms, a null bill, an empty main
		// organization, or a main organization with key 0 fall back to the current request's
		// organization.
		if (null != dataEntity) {
			IDataEntityType idt = EntityMetadataCache.getDataEntityType(formId);
			// 判断是否单据实体，若是获取单据主组织
			if (idt instanceof BillEntityType) {
				BillEntityType dt = (BillEntityType) idt;
				if (dt.getMainOrgProperty() != null
						&& dataEntity.getDynamicObject(dt.getMainOrgProperty().getName()) != null) {
					// 单据实体主组织属性的名字，存在返回id
					userOrgId = (Long) dataEntity.getDynamicObject(dt.getMainOrgProperty().getName()).getPkValue();
					log.info("获取到当前单据主组织：" + userOrgId);
				}
			}
		} 
		// 单据主组织为空，获取当前组织
		if (userOrgId == 0L ) {
			log.warn("单据主组织为空，将使用当前访问用户组：" + RequestContext.get().getOrgId());
		    userOrgId = RequestContext.get().getOrgId();
		}
		return userOrgId;
	}
	
	/**
	 * 获取组织职能编码
	 * @return
	 */
	private static String getOrgFuncId(String formId) {
		// Returns the organization function of the form's main organization property. It falls
		// back to DEFAULT_ORGFUNCID when the form id is empty, the entity type or main
		// organization is missing, or no function is set. getSchemeAllSubordinates parses the
		// result as a long for IOrgService.getAllSubordinateOrgs.
		if (StringUtils.isEmpty(formId)) {
			return DEFAULT_ORGFUNCID;
		}

		MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(formId);
		if (dataEntityType == null) {
			return DEFAULT_ORGFUNCID;
		}

		String mainOrg = dataEntityType.getMainOrg();
		if (StringUtils.isEmpty(mainOrg)) {
			return DEFAULT_ORGFUNCID;
		}

		MainOrgProp org = (MainOrgProp) dataEntityType.getProperty(mainOrg);
		if (org == null) {
			return DEFAULT_ORGFUNCID;
		}

		String orgfuncid = org.getOrgFunc();
		if (StringUtils.isEmpty(orgfuncid)) {
			return DEFAULT_ORGFUNCID;
		}

		return orgfuncid;
	}
	
	/**
	 * 获取签名方案过滤条件
	 * 
	 * @param formId 表单id
	 * @return 过滤构造类
	 */
	public static FilterBuilder getSignSchemeFilter(String formId) {
		// Builds a FilterBuilder from the first filter row of the scheme that is enabled, has
		// filtertype '1' and a non-empty condition; any later rows are ignored. The condition is
		// stored as JSON and deserialized into a FilterCondition for the form's entity type.
		// Returns null when there is no scheme or no such row.
		QFilter[] qFilter = new QFilter[] { new QFilter(FORMNUMBER, "=", formId) };
		DynamicObjectCollection schemes = queryScheme(SCHEMEENTITY, qFilter);
		DynamicObject scheme = (schemes != null && !schemes.isEmpty()) ? schemes.get(0) : null;
		if (scheme == null) {
			return null;
		}
		
		// 获取过滤条件
		DynamicObjectCollection filterEntry = scheme.getDynamicObjectCollection(FILTERENTRY);
		for (DynamicObject filter : filterEntry) {
			if (filter == null) {
				continue;
			}
			// A missing enable value counts as disabled.
			boolean enable = (filter.get(ENABLE) == null ? false : filter.getBoolean(ENABLE));
			if (!enable) {
				continue;
			}
			String filterStr = filter.getString(FILTERCONDITION);
			String filterType = filter.getString("filtertype");
			if (StringUtils.isEmpty(filterStr) || StringUtils.isEmpty(filterType) || !"1".equals(filterType)) {
				continue;
			}
			// 存在启用单据条件进行构造
			FilterCondition filterCondition = CASerializeUtils.fromJsonString(filterStr, FilterCondition.class);
			MainEntityType dt = EntityMetadataCache.getDataEntityType(formId);
			return new FilterBuilder(dt, filterCondition, true);
		}

		return null;
	}
	
	/**
     * 根据QFilters从数据库中查询符合条件的数据主键
     * @param type dynamicObjectType对象 查询方案所需
     * @param filters 过滤项
     * @return  一个List对象,value为pkid
     */
	private static List<Object> getFilterData(DynamicObjectType type, QFilter[] filters) {
		// Runs a DataSet query over the entity's id field with the given filters and collects the
		// first column of each row; try-with-resources closes the DataSet even if iteration
		// throws.
		List<Object> idList = new ArrayList<>();
		try (DataSet ds = ORM.create().queryDataSet("SignService", type.getName(), "id", filters, null, -1,
				WithEntityEntryDistinctable.get())) {
			ds.forEach(row -> idList.add(row.get(0)));
		}

		return idList;
	}
	
	/**
	 * 同步组织实体
	 * 
	 * @param entityName
	 * @param filters
	 */
	private static void syncOrgEntry(String entityName, QFilter[] filters) {
		// 新增实体
		ORM orm = ORM.create();
		// Queries the scheme joined with its org entry, one result row per organization row, and
		// rebuilds the bos_signscheme_orgentity rows from them. Every rebuilt row takes the id of
		// the first result row.
		String selectFileds = "id, formnumber, signfield, signoperate, verifyoperate, orgentry.orgid orgid, orgentry.isincludesuborg isincludesuborg";
		DynamicObjectCollection cols = orm.query(SCHEMEENTITY, selectFileds, filters);
		// With no matching rows nothing is rebuilt, and queryScheme's retry runs against unchanged
		// data.
		if (cols == null || cols.isEmpty()) {
			return;
		}

		String id = cols.get(0).getString("id");
		DynamicObject[] orgs = new DynamicObject[cols.size()];
		DynamicObjectType dt = EntityMetadataCache.getDataEntityType(SIGNENTITY_ORG);
		for (int i = 0; i < cols.size(); i++) {
			DynamicObject col = cols.get(i);
			DynamicObject org = new DynamicObject(dt);
			org.set("id", id);
			org.set("orgid", col.get(ORGID));
			org.set("isincludesuborg", col.get(ISINCLUDESUBORG));
			orgs[i] = org;
		}
		
		// 保存之前删除 orgentry 内容（事务内执行）
		try (TXHandle h = TX.beginRequired()) {
			try {
				SqlParameter[] params = new SqlParameter[1];
				params[0] = new SqlParameter(":Fid", Types.CHAR, id);
				String SQL = String.format("delete from %s where Fid = ?;", TABLE_ORG);
				DB.execute(DBRoute.basedata, SQL, params);
				BusinessDataWriter.save(dt, orgs);
			} catch (Exception e) {
				h.markRollback();
			}
		}
	}
	
    @Deprecated
    public static boolean isSign(String formId, String opKey) {
        // Checks opKey against the scheme's sign operations with no organization check, giving the
        // same answer as the 'sign' flag of getOpSignResultSingle.
        if (StringUtils.isEmpty(formId) || StringUtils.isEmpty(opKey)) {
            return false;
        }
        List<Map<String,Object>> signs = getSignsNew(formId);
        // 此处采用更新之后的方法
        return parseSign(signs, opKey, SIGNOPERATE);
    }
    
    @Deprecated
    public static boolean isVerify(String formId, String opKey) {
    	// Checks opKey against the scheme's verify operations with no organization check, like the
    	// 'verifySign' flag of getOpSignResultSingle.
    	if (StringUtils.isEmpty(formId) || StringUtils.isEmpty(opKey)) {
            return false;
        }
        List<Map<String,Object>> signs = getSignsNew(formId);
        // 此处采用更新之后的方法
        return parseSign(signs, opKey, VERIFYOPETATE);
    }
    
    /**
     * 旧版本获取签名数据包
     * @param formId formId
     * @return 如果可以查询到方案，那么返回方案中的签名项目数组
     */
    @Deprecated
    public static List<Map<String,Object>> getSigns(String formId) {
    	// Reads schemes straight from T_BD_SIGNSCHEME by form number and the current request
    	// organization, bypassing the cache and the org entry rows. Each matching row becomes one
    	// sign map, so unlike getSignFromScheme the list can hold several maps. The organization
    	// id is bound as VARCHAR.
    	SqlParameter[] sqlParams = new SqlParameter[]{new SqlParameter("FFORMNUMBER", Types.VARCHAR, formId), new SqlParameter(FORGID, Types.VARCHAR, RequestContext.get().getOrgId())};
        // 按表单编码和当前组织查询方案
        String sql = "select FSIGNFIELD, FSIGNOPERATE, FVERIFYOPERATE, FORGID from T_BD_SIGNSCHEME where FFORMNUMBER = ? and FORGID = ?";
        List<Map<String,Object>> signs = DB.query(DBRoute.basedata, sql, sqlParams, new ResultSetHandler<List<Map<String,Object>>>() {
        	// The list lives in the handler instance, which is created fresh for every call, so
        	// results never carry over between calls.
        	private List<Map<String,Object>> signs = new ArrayList<>();
            public List<Map<String,Object>> handle(ResultSet rs) throws SQLException {
                while (rs.next()) {
                    String signFieldStr = rs.getString(1);
                    List<Map<String,Object>> signField = (List<Map<String,Object>>)(CASerializeUtils.fromJsonString(signFieldStr, List.class));
                	String signOperateStr = rs.getString(2);
                    String verifyOperateStr = rs.getString(3);
                    Map<String,Object> signFieldMap = new HashMap<>();
                    signFieldMap.put(SIGNFIELD, signField);
                    signFieldMap.put(SIGNOPERATE, signOperateStr);
                    signFieldMap.put(VERIFYOPETATE, verifyOperateStr);
                    this.signs.add(signFieldMap);
                }
                return this.signs;
            }
        });
        return signs;
    }
    
    
    /**  
     * 根据表单id获取签名数据包
     * @param formId 单据formId 查询方案所需formId 
     * @param dataEntity 单据数据（未使用）
     * @return 如果可以查询到方案，那么返回方案中的签名项目数组
     */
    @Deprecated
    public static List<Map<String,Object>> getSignsNew(String formId, DynamicObject dataEntity) {
    	List<Map<String,Object>> signs = getSignsNew(formId);
        
        return signs;
    }
    
    @Deprecated
    public static boolean isSubOrg(String orgFunction, Long subOrgID, Long superiorOrgID) {
        // Decides whether subOrgID lies below superiorOrgID in the default view of the given
        // organization function by comparing long numbers; unless the query returns exactly two
        // rows, the answer is false. Example: superior '01' and sub '01!03' give true, because the
        // sub starts with '01!'; sub '010' gives false, because the '!' separator keeps a plain
        // text prefix from matching.
        boolean isSubOrg = false;
        String subOrgLongNumber = null;
        String superiorOrgLongNumber = null;
        String selectFields = "id, org.id orgId, longnumber";
        QFilter viewFilter = new QFilter("view.treetype", "=", orgFunction); 
        QFilter isDefaultViewFilter = new QFilter("view.isdefault", "=", "1"); 
        List<Long> orgIdList = new ArrayList<>();
        orgIdList.add(subOrgID);
        orgIdList.add(superiorOrgID);
        QFilter orgFilter = new QFilter("org", "in", orgIdList); 
        QFilter[] filters = new QFilter[]{viewFilter, isDefaultViewFilter, orgFilter};
        DynamicObjectCollection orgCollection = ORM.create().query(ENTITYID_ORG_STRUCTURE, selectFields, filters);
        if (orgCollection == null || orgCollection.size() != 2) {
            return isSubOrg;
        }
        // The query result is not sorted, so the row belonging to subOrgID is found by comparing
        // org ids.
        if (subOrgID.equals(orgCollection.get(0).getLong(ORGID))) {
            subOrgLongNumber = orgCollection.get(0).getString(LONGNUMBER);
            superiorOrgLongNumber = orgCollection.get(1).getString(LONGNUMBER);
        } else {
            subOrgLongNumber = orgCollection.get(1).getString(LONGNUMBER);
            superiorOrgLongNumber = orgCollection.get(0).getString(LONGNUMBER);
        }
        if (StringUtils.isEmpty(subOrgLongNumber) || StringUtils.isEmpty(superiorOrgLongNumber)) {
            return isSubOrg;
        }
        if (subOrgLongNumber.startsWith(superiorOrgLongNumber + '!')) {
           isSubOrg = true;
        }
        return isSubOrg;
    }
    
	/**
	 * 旧版本构建数据包时，构造结果集实体，仅包含签名字段。
	 * 新版本中不再使用此方法。
	 * 
	 * @param objs
	 * @param dt 动态实体类型
	 * @param signFieldIds 签名字段id集合
	 * @return 一个集合,含有所选所有实体值
	 */
	@Deprecated
	private static DynamicObjectCollection getResultDynObjs(DynamicObjectCollection objs, DynamicObjectType dt,
			List<SignField> signFieldIds) {
		// 最终结果集合
		DynamicObjectCollection resultObjs = new DynamicObjectCollection(dt, null);
		// Builds a copy of each bill that holds only the sign fields, reading parentId the same
		// way as getResultMaps. Unlike getResultMaps, later fields find their entry and subentry
		// rows by primary key instead of by index, so row order does not matter, and rows with no
		// counterpart by key are skipped.
		DynamicObject resultObj = null;
		DynamicObject resultentryObj = null;
		DynamicObject subResultObj = null;
		// 值集对应实体动态集合
		DynamicObjectCollection entrys = null;
		DynamicObjectCollection resultEntrys = null;
		DynamicObjectCollection subEntrys = null;
		DynamicObjectCollection subResultEntrys = null;
        String id = null;
        String parentId = null;
        String entryentityId = null;
        String subEntryentityId = null;
		for (DynamicObject obj : objs) {
			resultObj = new DynamicObject(dt, obj.getPkValue());
			// 循环签名字段
			for (SignField signFieldId : signFieldIds) {
        		id = signFieldId.getId();
                parentId = signFieldId.getParentId();
                if (id.equals(parentId)) {
                	resultObj.set(id, obj.get(id));
                } else {
                	int startIndex = parentId.indexOf(".", 0); // 从指定索引0的位置开始，查找"."第一次出现的位置。若找不到，则返回-1
                    int endIndex = parentId.lastIndexOf("."); // 返回"."最后一次出现的位置。若找不到，则返回-1
                    entryentityId = parentId.substring(0, startIndex); 
                    entrys = obj.getDynamicObjectCollection(entryentityId);
                    resultEntrys = resultObj.getDynamicObjectCollection(entryentityId);
                    // 判断是分录还是子分录
                    if (startIndex == endIndex) {
                    	if (resultEntrys.size() == 0) {
                    		for (DynamicObject entry : entrys) {
                    			resultentryObj = new DynamicObject(resultEntrys.getDynamicObjectType(), entry.getPkValue());
                    			resultentryObj.set(id, entry.get(id));
                    			resultEntrys.add(resultentryObj);
                    		}
                    		resultObj.set(entryentityId, resultEntrys);
                    	} else {
                    		for (DynamicObject entry : entrys) {
                    			for (DynamicObject resultEntry : resultEntrys) {
                    				if (entry.getPkValue().equals(resultEntry.getPkValue())) {
                    					resultEntry.set(id, entry.get(id));
                    					break;
                    				}
                    			}
                    		}
                    	}
                    } else {
                    	subEntryentityId = parentId.substring(startIndex + 1,endIndex); // 取第一个"."与最后一个"."之间的子分录标识
                    	if (resultEntrys.size() == 0) {
                    		for (DynamicObject entry : entrys) {
                    			resultentryObj = new DynamicObject(resultEntrys.getDynamicObjectType(), entry.getPkValue());
                    			subEntrys = entry.getDynamicObjectCollection(subEntryentityId);
                    			subResultEntrys = resultentryObj.getDynamicObjectCollection(subEntryentityId);
                    			for (DynamicObject subEntry : subEntrys) {
                    				subResultObj = new DynamicObject(subResultEntrys.getDynamicObjectType(), subEntry.getPkValue());
                    				subResultObj.set(id, subEntry.get(id));
                    				subResultEntrys.add(subResultObj);
                    			}
                    			resultEntrys.add(resultentryObj);
                    		}
                    	} else {
                    		for (DynamicObject entry : entrys) {
                    			for (DynamicObject resultEntry : resultEntrys) {
                    				if (entry.getPkValue().equals(resultEntry.getPkValue())) {
                    					subEntrys = entry.getDynamicObjectCollection(subEntryentityId);
                        				subResultEntrys = resultEntry.getDynamicObjectCollection(subEntryentityId);
                        				if (subResultEntrys.size() == 0) {
                        					for (DynamicObject subEntry : subEntrys) {
                            					subResultObj = new DynamicObject(subResultEntrys.getDynamicObjectType(), subEntry.getPkValue());
                            					subResultObj.set(id, subEntry.get(id));
                            					subResultEntrys.add(subResultObj);
                            				}
                        				} else {
                        					for (DynamicObject subEntry : subEntrys) {
                        						for (DynamicObject subResultEntry : subResultEntrys) {
                                            		if (subEntry.getPkValue().equals(subResultEntry.getPkValue())) {
                                            			subResultEntry.set(id, subEntry.get(id));
                                            			break;
                                            		}
                                            	}
                        					}
                        				}
                    					// Once the matching entry row has been handled, the break
                    					// stops scanning the remaining result rows.
                    					break;
                    				}
                    			}
                    		}
                    	}
                    }
                }
        	}
			resultObjs.add(resultObj);
		}
		return resultObjs;
	}
    
	/**
	 * 旧版本构建数据包时返回字段集合
	 * 新版本中不再使用此方法。
	 * 
	 * @param signFieldIds 签名字段数组
	 * @return 字段名称集合
	 */
	@Deprecated
	private static List<String> getSelectFields(List<SignField> signFieldIds) {
		// Collects only the field ids; the parent ids are dropped.
		List<String> selectedFields = new ArrayList<>(16);
		for (SignField signField : signFieldIds) {
			selectedFields.add(signField.getId());
		}
		return selectedFields;
	}
	
	/**
	 * 构建数据包时，将结果集实体转换为指定格式化清单
	 * 新版本中不再使用此方法。
	 * @param resultobjs
	 * @return 一个Map对象,Key为数据包ID,value为摘要原文
	 */
	@Deprecated
    private static Map<Object, Object> getClearTextsFromobjs(DynamicObjectCollection resultobjs) {
		// Serializes each whole dynamic object to JSON, keyed by its primary key value.
		Map<Object, Object> clearTexts = new HashMap<>();
    	for (DynamicObject obj :resultobjs) {
        	clearTexts.put(obj.getPkValue(), CASerializeUtils.toJsonString(obj));
        }
        return clearTexts;
    }
	
	/**
	 * 按签名方案的过滤条件筛选需要签名验签的单据
	 * @param formId formId
	 * @param opKey 操作key
	 * @param successObjs 动态对象数据包，多条数据
	 * @return 可进行计算的动态对象清单
	 */
	@Deprecated
	public static DynamicObject[] buildDataEntityByFilter(String formId, String opKey, DynamicObject[] successObjs) {
		// 数据为空直接返回
		if (successObjs == null || successObjs.length <= 0) {
			return successObjs;
		}

		// 保存直接返回
		if ("save".equals(opKey)) {
			return successObjs;
		}

		// Keeps only the bills that match the scheme's enabled filter. The input array itself is
		// returned when it is empty, when the operation is save, when the operation needs neither
		// signing nor verification, or when the scheme has no usable filter. Otherwise the
		// database is queried with the filter plus an 'in' condition on the bills' keys, and the
		// bills whose keys come back are kept in their original order.
		DynamicObjectCollection cols = new DynamicObjectCollection();
		cols.addAll(Arrays.asList(successObjs));
		Map<String, Boolean> signResult = getOpSignResult(formId, opKey, cols);
		// Every path of getOpSignResult puts both keys into its map, so unboxing here always finds
		// a value.
		boolean sign = signResult.get("sign");
		boolean verifySign = signResult.get(VERIFYSIGN_KEY);
		if (!sign && !verifySign) {
			log.info(String.format("表单：%s，操作：%s无需签名验签", formId, opKey));
			return successObjs;
		}

		// 获取过滤条件
		FilterBuilder filterBuilder = getSignSchemeFilter(formId);
		if (filterBuilder == null) {
			log.info(String.format("formId:%s无有效过滤条件，无需过滤", formId));
			return successObjs;
		}
		
		MainEntityType dt = EntityMetadataCache.getDataEntityType(formId);
		String pk = dt.getPrimaryKey().getName();
		List<Object> pkIds = new ArrayList<>();
		for (DynamicObject col : cols) {
			pkIds.add(col.getPkValue());
		}
		
		// 获取过滤条件的数据
		List<Object> filterIds = new ArrayList<Object>();
		filterBuilder.buildFilter(true);
		QFilter[] qFilters = new QFilter[] {
				filterBuilder.getQFilter(), 
				new QFilter(pk, "in", pkIds)};
		filterIds.addAll(getFilterData(dt, qFilters));
		log.info(String.format("当前表单：%s，操作数据：%s条，使用过滤条件为：%s，匹配：%s条，匹配pkid为：%s", formId, cols.size(), filterBuilder.getFilterStringDesc(), filterIds.size(), CASerializeUtils.toJsonString(filterIds)));
		
		// 拼装生成新的结果集实体数组
		List<DynamicObject> newCols = new ArrayList<>();
		for (DynamicObject col : cols) {
			Object pkId = col.getPkValue();
			// List.contains compares with equals, so a bill is kept only if the key returned by
			// the query has the same type as getPkValue; for example, Long 5 does not equal
			// Integer 5.
			if (filterIds.contains(pkId)) {
				newCols.add(col);
			}
		}

		DynamicObject[] filterObjs = new DynamicObject[newCols.size()];
		filterObjs = newCols.toArray(filterObjs);

		return filterObjs;
	}
	
	/**
	 * 返回按钮的操作签名结果
	 * 
	 * @param dataEntity 未使用
	 * @return 返回操作的签名结果
	 */
	@Deprecated
	public static Map<String, Boolean> getOpSignResultSingle(String formId, String opKey, DynamicObject dataEntity) {
		return getOpSignResultSingle(formId, opKey);
	}
}
