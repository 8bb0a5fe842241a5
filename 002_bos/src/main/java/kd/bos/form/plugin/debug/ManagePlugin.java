/*
 * Serves a debugging form whose buttons read, clear or inspect platform caches and metadata,
 * showing each result as indented text in code-editor controls. The click handler reads the user's
 * inputs from the model, branches on the clicked control's key to one helper, and writes that
 * helper's string into the "localcache" or "rediscache" editor after reflowing it with
 * JsonFormart. Another branch finds a live form view by page id and walks a method expression over
 * it by reflection, using ManagePlugInDebug descriptors to resolve each member. Two report methods
 * load entity numbers from the meta database, group the entities' tables by database route, read
 * each route's column catalog once through getFieldInfo, and list columns whose type or boolean
 * default disagrees with the metadata.
 */
package kd.bos.form.plugin.debug;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.DBType;
import kd.bos.db.FieldInfo;
import kd.bos.db.ResultSetHandler;
import kd.bos.db.SqlBuilder;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.cache.AppCache;
import kd.bos.entity.cache.IAppCache;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.IFieldHandle;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.IFormView;
import kd.bos.form.control.CodeEdit;
import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.form.plugin.debug.Impl.ManagePlugInDebug;
import kd.bos.form.plugin.debug.executor.DMethodParam;
import kd.bos.form.plugin.debug.executor.MethodExpr;
import kd.bos.instance.Instance;
import kd.bos.ksql.exception.ParserException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.BuildFormDesignMeta;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.devportal.AppReader;
import kd.bos.mvc.SessionManager;
import kd.bos.orm.datamanager.DataEntityCacheManager;
import kd.bos.servicehelper.DispatchServiceHelper;

import org.apache.commons.collections.map.CaseInsensitiveMap;

public class ManagePlugin extends AbstractFormPlugin {

    /**
     * Shared logger: records which app node served a metadata read, plus the errors that
     * reflective calls and the reports log and then skip.
     */
    private static Log log = LogFactory.getLog(ManagePlugin.class);

    /**
     * Holds the key of the code editor that most actions write to; the methods below pass that key
     * as a literal string.
     */
    private static final String REDISCACHE = "rediscache";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Only these seven control keys raise click events, so a key added to the branches in
        // click must also be listed here or its button does nothing.
        this.addClickListeners("clearcache", "getcache", "getvalue", "getappcache",
                "getsessionlesscache", "cmpfieldtype", "booleanisnull");
    }

    @Override
    public void click(EventObject evt) {
        Control c = (Control) evt.getSource();
        // Called before any getValue so that the reads below see the model's refreshed state for
        // the fields the user just filled in.
        getModel().updateCache();
        // Clear-cache branch: the combo value says what kind of name the key is; an empty or
        // unknown combo value does nothing and shows no message.
        if ("clearcache".equals(c.getKey())) {
            Object cacheKey = getModel().getValue("cachekey");
            if (cacheKey == null) {
                getView().showMessage("key is null");
                return;
            }
            String cacheType = (String) getModel().getValue("combocache");
            // A "type" key is a class name, "number" and "meta" keys are form numbers, and an
            // "app" key names an app cache.
            if ("type".equals(cacheType))
                clearCacheByType((String) cacheKey);
            else if ("number".equals(cacheType))
                clearCacheByNumber((String) cacheKey);
            else if ("meta".equals(cacheType))
                clearMetaCacheByNumber((String) cacheKey);
            else if ("app".equals(cacheType))
                clearAppCache((String) cacheKey);
            else if ("appmeta".equals(cacheType)) {
                // The "appmeta" choice ignores the key's value, although the null check above
                // still requires the key to be filled in.
                clearAppMetaCache();
            }
        } else if ("getcache".equals(c.getKey())) {
            // Reads the same form from the target app's local cache and from its redis cache, so
            // the two editors can be compared side by side.
            String formNumber = (String) getModel().getValue("formnumber");
            String appid = (String) getModel().getValue("appid");
            if ((StringUtils.isBlank(formNumber)) || (StringUtils.isBlank(appid))) {
                // Both the form number and the app id must be non-blank before the remote service
                // is called.
                getView().showMessage("表单编码 或 appid is null");
                return;
            }
            String methodName = (String) getModel().getValue("methodname");
            String localcache = getMetaByLocalCache(appid, formNumber, methodName);
            CodeEdit localEdit = (CodeEdit) getControl("localcache");
            localEdit.setText(JsonFormart(localcache));
            String rediscache = getMetaByRedisCache(appid, formNumber, methodName);
            CodeEdit redisEdit = (CodeEdit) getControl("rediscache");
            redisEdit.setText(JsonFormart(rediscache));

        } else if ("getappcache".equals(c.getKey())) {
            // The app key is read from the "cachetype" field, the same field the sessionless
            // branch uses as its cache key.
            Object appid = getModel().getValue("cachetype");
            if (appid == null) {
                getView().showMessage("appnumber is null");
                return;
            }
            Object cacheparam = getModel().getValue("cacheparam");
            if (cacheparam == null) {
                getView().showMessage("cacheparam is null");
                return;
            }
            // Both casts assume the fields hold strings; the entry's text is reflowed and shown in
            // the rediscache editor.
            String val = getAppCache((String) appid, (String) cacheparam);
            CodeEdit redisEdit = (CodeEdit) getControl("rediscache");
            redisEdit.setText(JsonFormart(val));
        } else if ("getsessionlesscache".equals(c.getKey())) {
            // Region and cacheparam may both be null; a null cacheparam makes getSessionlessCache
            // return the whole value stored under the key.
            Object region = getModel().getValue("region");
            Object cachetype = getModel().getValue("cachetype");
            if (cachetype == null) {
                getView().showMessage("cachetype is null");
                return;
            }
            Object cacheparam = getModel().getValue("cacheparam");
            String val = getSessionlessCache((String) region, (String) cachetype, cacheparam);
            CodeEdit redisEdit = (CodeEdit) getControl("rediscache");
            redisEdit.setText(JsonFormart(val));
        } else if ("getvalue".equals(c.getKey())) {
            // Version 2 picks the parser-based path; any other value would take the dotted-chain
            // path in invokeMethod1.
            debugMethod(2);
        } else if ("cmpfieldtype".equals(c.getKey())) {
            // The report comes back as a JSON object keyed by table name and entity numbers,
            // reflowed for display.
            String val = getMetaDBTypeUnMatchFields();
            CodeEdit redisEdit = (CodeEdit) getControl("rediscache");
            redisEdit.setText(JsonFormart(val));
        } else if ("booleanisnull".equals(c.getKey())) {
            String val = getBooleanFieldDefaultIsBlank();
            CodeEdit redisEdit = (CodeEdit) getControl("rediscache");
            redisEdit.setText(JsonFormart(val));
        }
    }

    /**
     * Reads the page id, the expression text and the class type. Version 1 starts the chain from
     * the class-type descriptor; the parser path receives classtype but does not use it. The
     * result is shown as raw text for a String, toString for a Map, JSON for a DynamicObject, and
     * toString for any other value.
     */
    private void debugMethod(int ver) {
        String pageId = (String) getModel().getValue("pageid");
        String methodExpr = (String) getModel().getValue("methods");
        String classType = (String)getModel().getValue("classtype");
        Object obj ;
        if(ver==1){
            obj = invokeMethod1(pageId, methodExpr,classType);
        }
        else {
            obj = invokeMethod(pageId, methodExpr,classType);
        }
        CodeEdit redisEdit = (CodeEdit) getControl("rediscache");
        // Strings are shown as they are, unlike the other actions, whose output goes through
        // JsonFormart.
        if (obj instanceof String) {
            redisEdit.setText((String) obj);
        } else if (obj instanceof Map) {
            redisEdit.setText(obj.toString());
        } else if (obj instanceof DynamicObject) {
            // Serializing a DynamicObject to JSON shows its property values instead of the
            // object's default toString text.
            String oo = SerializationUtils.toJsonString(obj);
            redisEdit.setText(oo);
        } else {
            redisEdit.setText(obj.toString());
        }
    }

    /**
     * Calls the DebugMetadataService's getMetaByLocalCache on the app given by appId through the
     * BOS dispatch helper. It passes the method name and a one-element array of form numbers, and
     * casts the reply to String. The current app name is logged so the trace shows which node made
     * the call.
     */
    private String getMetaByLocalCache(String appId, String number, String methodName) {
        String appName = Instance.getAppName();
        log.info("kd.bos.form.plugin.ManagePlugin.getMetaByLocalCache:appName = " + appName);
        return (String) DispatchServiceHelper.invokeBOSService(appId,
                "DebugMetadataService", "getMetaByLocalCache",
                new Object[] {methodName, new String[] {number}});
    }

    /**
     * Does the same as getMetaByLocalCache but calls the service's redis-cache method, so both
     * reads use the same arguments and can be compared.
     */
    private String getMetaByRedisCache(String appId, String number, String methodName) {
        String appName = Instance.getAppName();
        log.info("kd.bos.form.plugin.ManagePlugin.getMetaByRedisCache:appName = " + appName);
        return (String) DispatchServiceHelper.invokeBOSService(appId,
                "DebugMetadataService", "getMetaByRedisCache",
                new Object[] {methodName, new String[] {number}});
    }

    /**
     * Reads one entry of the app-scoped cache as a String; the result is whatever the cache
     * returns for that key, including for a missing entry.
     */
    private String getAppCache(String appKey, String cacheparam) {
        return AppCache.get(appKey).get(cacheparam, String.class);
    }

    /**
     * Handles three shapes of cacheparam. Null returns the whole raw value stored under cacheKey.
     * A value with no comma reads one field and serializes it to JSON. A comma-separated list
     * reads several fields at once; for example "a,b" becomes ["a","b"].
     */
    private String getSessionlessCache(String region, String cacheKey, Object cacheparam) {
        DistributeSessionlessCache cache;
        cache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache(region);
        if (cacheparam == null) {
            return cache.get(cacheKey);
        }
        // The split does no trimming, so "a, b" looks up " b" with its leading space.
        String[] params = cacheparam.toString().split(",");
        if (params.length == 1) {
            return SerializationUtils.toJsonString(cache.get(cacheKey, params[0]));
        }
        return SerializationUtils.toJsonString(cache.get(cacheKey, params));
    }

    /**
     * Returns silently when the number has no entity type or the type has no table alias, because
     * the data cache manager is keyed by that alias.
     */
    private void clearCacheByNumber(String formNumber) {
        MainEntityType mt = EntityMetadataCache.getDataEntityType(formNumber);
        if ((mt == null) || (StringUtils.isBlank(mt.getAlias()))) {
            return;
        }
        DataEntityCacheManager cm = new DataEntityCacheManager(mt.getAlias());
        // removeByDt drops the cached data entities for that table.
        cm.removeByDt();
    }

    /**
     * Builds a small design-meta descriptor (id, number and, when known, table) so that
     * MetadataDao.clearCache can evict that one form's metadata.
     */
    private void clearMetaCacheByNumber(String formNumber) {
        String id = MetadataDao.getIdByNumber(formNumber, MetaCategory.Form);
        BuildFormDesignMeta meta = new BuildFormDesignMeta();
        meta.setId(id);
        meta.setNumber(formNumber);
        MainEntityType mt = EntityMetadataCache.getDataEntityType(formNumber);
        if (mt != null) {
            // The table name is set only when the entity type resolves; otherwise the descriptor
            // carries just the id and number.
            meta.setTableName(mt.getAlias());
        }
        // clearCache takes a list, so the single descriptor is wrapped in a one-element list.
        List<BuildFormDesignMeta> list = new ArrayList();
        list.add(meta);
        MetadataDao.clearCache(list);
    }

    /**
     * The class name must be fully qualified and loadable from here; an unknown name raises
     * KDException with actionClassNotFound. This is the only clear action that confirms success
     * with a message.
     */
    private void clearCacheByType(String className) {
        Class clazz;
        try {
            clazz = Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new KDException(e, BosErrorCode.actionClassNotFound,
                    new Object[] {"class not found"});
        }
        // The ORM entity type comes from the class itself, and it keys the cache manager in place
        // of a table alias.
        IDataEntityType type = OrmUtils.getDataEntityType(clazz);
        DataEntityCacheManager cacheManager = new DataEntityCacheManager(type);
        cacheManager.removeByDt();
        getView().showMessage(String.format("clear cache by type:%s", new Object[] {className}));
    }

    /**
     * Clears every entry of the app cache named by the key.
     */
    private void clearAppCache(String appKey) {
        IAppCache appCache = AppCache.get(appKey);
        appCache.clear();
    }

    /**
     * Clears the cached data of the business-app entity first, then AppReader's number-to-id maps,
     * so later app lookups reload from the database.
     */
    private void clearAppMetaCache() {
        clearCacheByNumber("bos_devportal_bizapp");
        AppReader.cleanAllAppNumberAndIdCache();
    }

    /**
     * Gets the view for the page id without its plugins and throws when none exists. A parse error
     * is logged at debug level and returned as an empty string, which debugMethod shows as an
     * empty editor.
     */
    private Object invokeMethod(String pageId, String methodExpr, String classType) {
        Object obj = getFormView(pageId);
        if (obj == null) {
            throw new KDException(BosErrorCode.bOS, new Object[] {"getFormView(pageId) is null."});
        }
        try {
            MethodExpr expr = MethodExpr.parseMethod(methodExpr);
            return execMethodExpr(expr,obj);
        } catch (ParserException e1) {
            log.debug(e1.getMessage());
            return "";
        }
    }

    /**
     * Evaluates one parsed node recursively and returns the member's value. The descriptor comes
     * from the declared return type, which defaults to FormView. Parameters are evaluated first:
     * nested expressions run against the same root object, and literal values stay strings. Blank
     * literal values are dropped, which moves later arguments one position left.
     */
    private Object execMethodExpr(MethodExpr expr,Object obj ) {
        String retType = expr.getReturnType();
        if (StringUtils.isBlank(retType))
            retType = "kd.bos.mvc.form.FormView";
        ManagePlugInDebug pd = ManagePlugInDebug.getType(retType);
        List<Object> paramList = new ArrayList();
        if (expr.getParams() != null) {
            for (DMethodParam param : expr.getParams()) {
                if (param.getExpr() != null)
                    paramList.add(execMethodExpr(param.getExpr(), obj));
                else if (StringUtils.isNotBlank(param.getValue())) {
                    paramList.add(param.getValue());
                }
            }
        }
        //instance -> expr -> expr ... -> objectName
        //instance -> value
        Object instance = obj;
        // Picks the receiver. With no instance part, it uses the root object and the return-type
        // descriptor. A nested instance expression is evaluated and its runtime class picks the
        // descriptor. A named instance picks the descriptor by that name and uses a null receiver.
        if (expr.getInstance() != null) {
            if (expr.getInstance().getExpr() != null) {
                instance = execMethodExpr(expr.getInstance().getExpr(), instance);
                Class instanceType = instance == null ? null : instance.getClass();
                // Walks up the superclasses until a registered descriptor is found. For example, a
                // result whose own class is unregistered but whose parent class is registered uses
                // the parent's descriptor.
                while(instanceType!=null){
                    pd = ManagePlugInDebug.getType(instanceType.getName());
                    if(pd!=null)
                        break;
                    else
                        instanceType = instanceType.getSuperclass();
                }
                if ((pd == null)||(instance==null))
                    throw new KDException(BosErrorCode.bOS, new Object[] { "instance is null." });
            }
            else {
                // A named instance is looked up as a type name and invoked with a null receiver,
                // which reflection accepts only for static methods and static fields.
                if (StringUtils.isNotBlank(expr.getInstance().getInstanceName())) {
                    pd = ManagePlugInDebug.getType(expr.getInstance().getInstanceName());
                    instance = null;
                }
                // An instance part with neither a nested expression nor a name is rejected.
                if (StringUtils.isBlank(expr.getInstance().getInstanceName())) {
                    throw new KDException(BosErrorCode.bOS, new Object[] { "expr.instance.instanceName is null." });
                }
            }
        }
        // The descriptor picks the member by name and by the parsed parameter list; the result is
        // a Method or, if not a Method, it is treated as a Field.
        AccessibleObject ao = pd.getAction(expr.getMethodName(), expr.getParams());
        return invokeMethod(paramList, instance, ao);
    }
    /**
     * Calls the method with the given arguments or reads the field from the instance. Each
     * argument is either a literal string or a nested result. A primitive boolean parameter is
     * parsed from its string. Other parameters go through Class.cast, so a string literal fits
     * only String or supertype parameters, and a mismatch throws ClassCastException, which the
     * catch below does not cover.
     */
    private Object invokeMethod(List<Object> paramList,Object instance,AccessibleObject ao){
        Object obj = null;
        if ((ao instanceof Method)) {
            try {
                if (paramList.isEmpty()) {
                    obj = ((Method) ao).invoke(instance, new Object[0]);
                } else {
                    Object[] pars = new Object[paramList.size()];
                    for (int i = 0; i < paramList.size(); i++) {
                        // Boolean.parseBoolean gives true only for "true" in any letter case, so
                        // "yes" or "1" becomes false; the String cast assumes a literal argument.
                        if (((Method) ao).getParameterTypes()[i] == Boolean.TYPE)
                            pars[i] = Boolean.parseBoolean((String) paramList.get(i));
                        else {
                            pars[i] = ((Method) ao).getParameterTypes()[i].cast(paramList.get(i));
                        }
                    }
                    obj = ((Method) ao).invoke(instance, pars);
                }
            } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
                // Reflection failures, including an exception thrown inside the called method, are
                // wrapped in a KDException carrying the message.
                throw new KDException(e, BosErrorCode.bOS, new Object[] { e.getMessage() });
            }
        } else {
            try {
                ((Field) ao).setAccessible(true);
                obj = ((Field) ao).get(instance);
            } catch (IllegalArgumentException | IllegalAccessException e) {
                throw new KDException(e, BosErrorCode.bOS, new Object[] { e.getMessage() });
            }
        }
        return obj;
    }
    private boolean isClassName(String instanceName) {
        return false;
    }

    /**
     * Looks up the view in the current session by page id, without plugins; callers check the
     * result for null.
     */
    private IFormView getFormView(String pageId) {
        return SessionManager.getCurrent().getViewNoPlugin(pageId);
    }

    /**
     * Reformats text by character only: it starts a new line after "{", "[" and ",", and puts "]"
     * and "}" on a new line one tab shallower. Quotes are not tracked, so a brace or comma inside
     * a string value also breaks the line. For example, {"a":[1,2]} becomes six lines whose depths
     * are 0,1,2,2,1,0 tabs.
     */
    private static String JsonFormart(String s) {
        if (StringUtils.isBlank(s))
            return "";
        int level = 0;
        StringBuilder jsonForMatStr = new StringBuilder();
        for (int index = 0; index < s.length(); index++) {
            char c = s.charAt(index);
            // Indentation is added just before the first character after a newline; level > 0
            // means something has already been appended, so charAt on the last position is in
            // range.
            if ((level > 0) && ('\n' == jsonForMatStr.charAt(jsonForMatStr.length() - 1))) {
                jsonForMatStr.append(getLevelStr(level));
            }
            switch (c) {
            case '{':
            case '[':
                jsonForMatStr.append(c).append("\n");
                level++;
                break;
            case ',':
                jsonForMatStr.append(c).append("\n");
                break;
            case ']':
            case '}':
                // Unbalanced input can drive the level below zero; getLevelStr then returns an
                // empty string and the output simply loses indentation.
                jsonForMatStr.append("\n");
                level--;
                jsonForMatStr.append(getLevelStr(level));
                jsonForMatStr.append(c);
                break;
            default:
                jsonForMatStr.append(c);
            }
        }
        return jsonForMatStr.toString();
    }

    /**
     * Returns one tab per level; a level of zero or less gives an empty string.
     */
    private static String getLevelStr(int level) {
        StringBuilder levelStr = new StringBuilder();
        for (int levelI = 0; levelI < level; levelI++) {
            levelStr.append("\t");
        }
        return levelStr.toString();
    }


    /**
     * Walks a dotted chain starting from the form view. The text is split at every dot, so a dot
     * inside an argument breaks the chain. A segment "name(arg)" passes the text between its first
     * "(" and its last character as one String argument, and "name" passes no arguments. For
     * example, "getModel.getValue(billno)" calls getModel() and then getValue("billno").
     */
    private Object invokeMethod1(String pageId, String methodExpr,String classType){
        Object obj = getFormView(pageId);
        if (obj == null) {
            throw new KDException(BosErrorCode.bOS, new Object[] {"getFormView(pageId) is null."});
        }
        String[] currentMethods;
        if (methodExpr.contains("."))
            currentMethods = methodExpr.split("\\.");
        else{
            currentMethods = new String[1];
            currentMethods[0] = methodExpr;
        }

        if(StringUtils.isBlank(classType))
            classType = "kd.bos.mvc.form.FormView";
        ManagePlugInDebug pd = ManagePlugInDebug.getType(classType);
        for (String methodName : currentMethods) {
            int idx = methodName.indexOf("(");
            // With no "(" the whole segment is the member name.
            String actionName = methodName.substring(0,(idx<0)?methodName.length():idx);
            String paramStr = "";
            // Arguments are taken only when "(" comes after at least one character, so a segment
            // that starts with "(" gets an empty name and no argument.
            if (idx > 0)
                paramStr = methodName.substring(methodName.indexOf("(") + 1, methodName.length() - 1);
            AccessibleObject ao = pd.getAction(actionName);
            if ((ao instanceof Method)) {
                try {
                    if (StringUtils.isBlank(paramStr))
                        obj = ((Method) ao).invoke(obj, new Object[0]);
                    else
                        obj = ((Method) ao).invoke(obj, new Object[] {paramStr});

                } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
                    // A failed call is logged at debug level, obj keeps its previous value, and
                    // the chain continues with the next descriptor.
                    log.debug(e.getMessage());
                }
                // The next descriptor comes from the declared return type, not from the runtime
                // class, so members declared only on a subclass cannot be reached.
                pd = ManagePlugInDebug.getType(((Method) ao).getReturnType().getName());
            } else {
                try {
                    ((Field) ao).setAccessible(true);
                    obj = ((Field) ao).get(obj);
                } catch (IllegalArgumentException | IllegalAccessException e) {
                    log.debug(e.getMessage());
                }
                pd = ManagePlugInDebug.getType(((Field) ao).getType().getName());
            }

        }
        return obj;
    }

    /**
     * Reports columns whose database type does not fit the type recorded in the entity metadata.
     * It lists entity numbers from t_meta_entity, records each field alias with its JDBC type,
     * queries the column catalog once per route, and keeps the columns for which compareType is
     * false.
     */
    private String getMetaDBTypeUnMatchFields(){
        String sql = "select fnumber from t_meta_entity where ftype = 11;";
        final List<String> list = DB.query(DBRoute.meta, sql, new ResultSetHandler<List<String>>(){
            public List<String> handle(ResultSet rs) throws Exception {
                List<String> list = new ArrayList(16);
                while (rs.next()) {
                    list.add(rs.getString(1));
                }

                return list;
            }
        });
        // When several entities share one table, their numbers are joined with "|", for example
        // "a|b", and shown in the result key.
        Map<String,String> tableNumbers = new CaseInsensitiveMap();	//tableName->entity numbers
        Map<String,String> aliasByTable = new CaseInsensitiveMap();	//tableName->alias
        // Only the key set of each route's map is used, to collect table names; the FieldInfo
        // lists stay empty.
        Map<String,Map<String,List<FieldInfo>>> tablesByRoute = new CaseInsensitiveMap();//dbRoute->tables

        Map<String,Map<String,Integer>> fieldTypesByTable = new CaseInsensitiveMap();	//table->name->type

        for(String number:list){
            MainEntityType met;
            try{
                // An entity whose metadata cannot be loaded is logged and skipped, and the scan
                // goes on.
                met = EntityMetadataCache.getDataEntityType(number);
            }
            catch(Exception ex){
                log.error("kd.bos.form.plugin.ManagePlugin.getMetaDBTypeUnMatchFields: number = "+number+" error ="+ex.getMessage());
                continue;
            }
            // Grouping tables by route key means each database's catalog is queried once.
            String dbRoute = met.getDBRouteKey();

            Map<String,List<FieldInfo>> tablesOfRoute = tablesByRoute.get(dbRoute);
            if(tablesOfRoute==null){
                tablesOfRoute = new CaseInsensitiveMap();
                tablesByRoute.put(dbRoute, tablesOfRoute);
            }
            String tabName = met.getAlias();
            String metaNumber = tableNumbers.get(tabName);
            if(StringUtils.isBlank(metaNumber)){
                metaNumber = number;
            }
            else{
                metaNumber = metaNumber +"|"+number;
            }
            tableNumbers.put(tabName,metaNumber);
            // Putting the table again for a shared table replaces its list with a new empty one,
            // which is harmless because the list is never filled.
            tablesOfRoute.put(tabName, new ArrayList<FieldInfo>());

            Map<String,Integer> fieldTypes = fieldTypesByTable.get(tabName);
            if(fieldTypes==null){
                fieldTypes = new CaseInsensitiveMap();
                fieldTypesByTable.put(tabName,fieldTypes);
            }

            // Fields that are BasedataProp or that implement IFieldHandle record alias → JDBC
            // type; both branches store the same thing. Other properties overwrite aliasByTable
            // for the table. The field maps are case-insensitive, so a later field with the same
            // alias replaces the earlier one.
            for(Entry<String,IDataEntityProperty> entry: met.getAllFields().entrySet()) {
                IDataEntityProperty dep = entry.getValue();
                try{
                    if(dep instanceof BasedataProp){
                        String fieldName = dep.getAlias();
                        int type = ((IFieldHandle) dep).getDbType();
                        fieldTypes.put(fieldName,type);
                    }
                    else if(dep instanceof IFieldHandle){
                        String fieldName = dep.getAlias();
                        int type = ((IFieldHandle) dep).getDbType();
                        fieldTypes.put(fieldName,type);
                    }
                    else{
                        aliasByTable.put(tabName, dep.getAlias());
                    }
                }
                catch(Exception ex){
                    // A field whose type lookup throws is logged and skipped; the entity's other
                    // fields are still recorded.
                    log.error(String.format("kd.bos.form.plugin.ManagePlugin.getMetaDBTypeUnMatchFields: number='%s' fieldName='%s' error='%s'",number,dep.getAlias(),ex.getMessage()));
                }
            }
        }
        Map<String,List<String>> unmatchedFieldsByTable = new CaseInsensitiveMap();
        for(Entry<String, Map<String,List<FieldInfo>>> entry:tablesByRoute.entrySet()){
            String dbRoute = entry.getKey();
            Object[] tableNames = entry.getValue().keySet().toArray();
            try{
                // A route whose catalog query or comparison fails is logged as a whole and
                // skipped, and the remaining routes are still checked.
                for (Entry<String, Map<String, Column>> dbTableEntry : getFieldInfo(DBRoute.of(dbRoute),tableNames).entrySet()) {
                    String tableName = dbTableEntry.getKey();
                    Map<String,Column> dbFieldMap = dbTableEntry.getValue();

                    // Table names match case-insensitively, because Oracle and DM report
                    // upper-case names while aliases may use any case.
                    Map<String,Integer> metaFieldMap = fieldTypesByTable.get(tableName);
                    for(Entry<String, Integer> metaFieldEntry: metaFieldMap.entrySet()){
                        String fieldName = metaFieldEntry.getKey();
                        Integer metaFieldType = metaFieldEntry.getValue();

                        // Metadata fields with no matching column, or a column with a blank type,
                        // are skipped rather than reported.
                        Column col = dbFieldMap.get(fieldName);
                        if(col!=null&& StringUtils.isNotBlank(col.type)){
                            // Only the upper-case type names listed in compareType can match; any
                            // other name returned by the catalog counts as a mismatch.
                            if(!compareType(metaFieldType,col.type)){
                                List<String> fieldlist = unmatchedFieldsByTable.get(tableName);
                                if(fieldlist==null){
                                    fieldlist = new ArrayList<>();
                                    unmatchedFieldsByTable.put(tableName,fieldlist);
                                }
                                fieldlist.add(fieldName);
                            }
                        }
                    }
                }
            }
            catch(Exception ex){
                log.error(String.format("kd.bos.form.plugin.ManagePlugin.getMetaDBTypeUnMatchFields: error='%s'",ex.getMessage()));
            }
        }
        // Each result key reads "table(numbers)", for example "t_x(a|b)", and maps to the list of
        // mismatched column names.
        Map<String,List<String>> result = new CaseInsensitiveMap();
        for(Entry<String, List<String>> entry:unmatchedFieldsByTable.entrySet()){
            String number = tableNumbers.get(entry.getKey());
            result.put(entry.getKey()+"(" +number+")",entry.getValue());
        }
        return SerializationUtils.toJsonString(result);
    }

    /**
     * Reports boolean columns whose database default counts as empty. It gathers entities the same
     * way as the type report, but keeps only BooleanProp fields and skips entities without a table
     * alias. Each column's default is then checked with defaultIsNull for the route's database
     * type.
     */
    private String getBooleanFieldDefaultIsBlank(){
        String sql = "select a.fnumber from t_meta_entity a where a.ftype = 11 ;";
        final List<String> list = DB.query(DBRoute.meta, sql, new ResultSetHandler<List<String>>(){
            public List<String> handle(ResultSet rs) throws Exception {
                List<String> list = new ArrayList();
                while (rs.next()) {
                    list.add(rs.getString(1));
                }

                return list;
            }
        });

        Map<String,String> tableNumbers = new CaseInsensitiveMap();	//tableName->entity numbers
        Map<String,String> aliasByTable = new CaseInsensitiveMap();	//tableName->alias
        Map<String,Map<String,List<FieldInfo>>> tablesByRoute = new CaseInsensitiveMap();//dbRoute->tables
        Map<String,Map<String,Integer>> fieldTypesByTable = new CaseInsensitiveMap();	//table->name->type

        for(String number:list){
            MainEntityType met;
            try{
                met = EntityMetadataCache.getDataEntityType(number);
            }
            catch(Exception ex){
                log.error("kd.bos.form.plugin.ManagePlugin.getMetaDBTypeUnMatchFields: number = "+number+" error ="+ex.getMessage());
                continue;
            }
            String tabName = met.getAlias();
            // Entities with no table alias are skipped here before any map is touched.
            if(StringUtils.isBlank(tabName)){
                continue;
            }
            String dbRoute = met.getDBRouteKey();

            Map<String,List<FieldInfo>> tablesOfRoute = tablesByRoute.get(dbRoute);
            if(tablesOfRoute==null){
                tablesOfRoute = new CaseInsensitiveMap();
                tablesByRoute.put(dbRoute, tablesOfRoute);
            }
            String metaNumber = tableNumbers.get(tabName);
            if(StringUtils.isBlank(metaNumber)){
                metaNumber = number;
            }
            else{
                metaNumber = metaNumber +"|"+number;
            }
            tableNumbers.put(tabName,metaNumber);
            tablesOfRoute.put(tabName, new ArrayList<FieldInfo>());

            Map<String,Integer> fieldTypes = fieldTypesByTable.get(tabName);
            if(fieldTypes==null){
                fieldTypes = new CaseInsensitiveMap();
                fieldTypesByTable.put(tabName,fieldTypes);
            }

            for(Entry<String,IDataEntityProperty> entry: met.getAllFields().entrySet()) {
                IDataEntityProperty dep = entry.getValue();
                try{
                    // Only boolean fields are recorded; their stored types are collected but never
                    // compared in this report.
                    if(dep instanceof BooleanProp){
                        String fieldName = dep.getAlias();
                        int type = ((IFieldHandle) dep).getDbType();
                        fieldTypes.put(fieldName,type);
                    }

                }
                catch(Exception ex){
                    log.error(String.format("kd.bos.form.plugin.ManagePlugin.getMetaDBTypeUnMatchFields: number='%s' fieldName='%s' error='%s'",number,dep.getAlias(),ex.getMessage()));
                }
            }
        }
        Map<String,List<String>> unmatchedFieldsByTable = new CaseInsensitiveMap();
        for(Entry<String, Map<String,List<FieldInfo>>> entry:tablesByRoute.entrySet()){
            String dbRoute = entry.getKey();
            Object[] tableNames = entry.getValue().keySet().toArray();
            try{
                for (Entry<String, Map<String, Column>> dbTableEntry : getFieldInfo(DBRoute.of(dbRoute),tableNames).entrySet()) {
                    String tableName = dbTableEntry.getKey();
                    Map<String,Column> dbFieldMap = dbTableEntry.getValue();

                    Map<String,Integer> metaFieldMap = fieldTypesByTable.get(tableName);
                    for(Entry<String, Integer> metaFieldEntry: metaFieldMap.entrySet()){
                        String fieldName = metaFieldEntry.getKey();
                        Integer metaFieldType = metaFieldEntry.getValue();

                        Column col = dbFieldMap.get(fieldName);
                        // fields missing from the table are skipped
                        if(col!=null&&defaultIsNull(DBRoute.of(dbRoute),col.defaultValue)){

                            List<String> fieldlist = unmatchedFieldsByTable.get(tableName);
                            if(fieldlist==null){
                                fieldlist = new ArrayList();
                                unmatchedFieldsByTable.put(tableName,fieldlist);
                            }
                            fieldlist.add(fieldName);
                        }
                    }
                }
            }
            catch(Exception ex){
                log.error(String.format("kd.bos.form.plugin.ManagePlugin.getMetaDBTypeUnMatchFields: error='%s'",ex.getMessage()));
            }
        }
        Map<String,List<String>> result = new CaseInsensitiveMap();
        for(Entry<String, List<String>> entry:unmatchedFieldsByTable.entrySet()){
            String number = tableNumbers.get(entry.getKey());
            // Keys use the same "table(numbers)" format as the type report.
            result.put(entry.getKey()+"(" +number+")",entry.getValue());
        }
        return SerializationUtils.toJsonString(result);
    }

    /**
     * Maps a catalog type name to the JDBC types it accepts. NUMBER accepts the integer types and
     * DECIMAL. The character types and NCLOB accept VARCHAR, NVARCHAR, CHAR, NCHAR and NCLOB. DATE
     * accepts DATE, TIME and TIMESTAMP, and BLOB accepts only BLOB. Any other name gives false.
     * For example, metadata VARCHAR against a NUMBER column gives false and is reported.
     */
    private boolean compareType( Integer metaFieldType,String dbFieldType){
        boolean match = false;
        switch(dbFieldType){
            case "NUMBER":
                match = (metaFieldType==Types.BIGINT)||(metaFieldType==Types.INTEGER)||(metaFieldType==Types.SMALLINT)||(metaFieldType==Types.TINYINT)||(metaFieldType==Types.DECIMAL);
                break;
            case "NVARCHAR2":
            case "VARCHAR2":
            case "CHAR":
            case "NCLOB":
                match = (metaFieldType==Types.VARCHAR)||(metaFieldType==Types.NVARCHAR)||(metaFieldType==Types.CHAR)||(metaFieldType==Types.NCHAR)||(metaFieldType==Types.NCLOB);
                break;
            case "DATE":
                match = (metaFieldType==Types.DATE)||(metaFieldType==Types.TIME)||(metaFieldType==Types.TIMESTAMP);
                break;
            case "BLOB":
                match = (metaFieldType==Types.BLOB);
                break;
        }
        return match;
    }

    /**
     * Decides whether a catalog default counts as empty. For Oracle and DM, a blank default is
     * empty. For PostgreSQL, the text before "::" is taken with its quotes removed: "'0'::bpchar"
     * gives "0" (not empty), and "''::character varying" gives "" (empty). MySQL is always false,
     * and other types throw.
     */
    private boolean defaultIsNull(DBRoute dbRoute,String defaultValue){
        DBType dbType = DB.getDBType(dbRoute);
        if (DBType.Oracle == dbType){
            return StringUtils.isBlank(defaultValue);
        }else if (DBType.DM == dbType){
            return StringUtils.isBlank(defaultValue);
        }else if (DBType.MySQL == dbType){
            return false;
        }else if (DBType.PostgreSQL == dbType){
            if (StringUtils.isBlank(defaultValue))
                return true;
            String[] parts = defaultValue.split("::");
            return StringUtils.isBlank(parts[0].replace("'", ""));

        }else{
            throw new RuntimeException("dbType " + dbType.name() + " not supported yet!");
        }
    }
    /**
     * Builds one catalog query for the route with an IN list of the table names and reads the
     * columns by position: table, column, data type and default. Oracle and DM read
     * USER_TAB_COLUMNS with the names upper-cased to match how the catalog stores them. MySQL is
     * limited to the current schema, and PostgreSQL searches information_schema.columns with no
     * schema filter.
     */
    private Map<String,Map<String,Column>> getFieldInfo(DBRoute dbRoute,Object[] tableNames){
        DBType dbType = DB.getDBType(dbRoute);
        SqlBuilder sql = new SqlBuilder();
        if (DBType.Oracle == dbType){
            Object[] obj = new Object[tableNames.length];
            for(int i = 0; i < tableNames.length; i++){
                obj[i] = StringUtils.upperCase((String)tableNames[i]);
            }
            sql.append("/*dialect*/SELECT TABLE_NAME, COLUMN_NAME, DATA_TYPE, DATA_DEFAULT FROM USER_TAB_COLUMNS WHERE", new Object[0]).appendIn("TABLE_NAME", obj);
        }else if (DBType.DM == dbType){
            Object[] obj = new Object[tableNames.length];
            for(int i = 0; i < tableNames.length; i++){
                obj[i] = StringUtils.upperCase((String)tableNames[i]);
            }
            sql.append("/*dialect*/SELECT TABLE_NAME, COLUMN_NAME, DATA_TYPE, DATA_DEFAULT FROM USER_TAB_COLUMNS WHERE", new Object[0]).appendIn("TABLE_NAME", obj);
        }else if (DBType.MySQL == dbType){
            sql.append("/*dialect*/SELECT TABLE_NAME, column_name,data_type, column_default FROM information_schema.COLUMNS WHERE table_schema = SCHEMA () and ", new Object[0]).appendIn("table_name", tableNames);
        }else if (DBType.PostgreSQL == dbType){
            sql.append("/*dialect*/SELECT TABLE_NAME, column_name,data_type, column_default FROM information_schema.columns WHERE ", new Object[0]).appendIn("table_name", tableNames);
        }else{
            throw new RuntimeException("dbType " + dbType.name() + " not supported yet!");
        }
        // Builds a case-insensitive map of table → column name → Column; tables that return no
        // rows are absent, so callers simply get no entry for them.
        Map<String,Map<String,Column>> columnsByTable = DB.query(dbRoute, sql, new ResultSetHandler<Map<String,Map<String,Column>>>(){
            public Map<String,Map<String,Column>> handle(ResultSet rs) throws Exception {
                Map<String ,Map<String,Column>> tableColumns = new CaseInsensitiveMap();
                while (rs.next()) {
                    String tableName = rs.getString(1);
                    Map<String,Column> columns = tableColumns.get(tableName);
                    if(columns==null){
                        columns = new CaseInsensitiveMap();
                        tableColumns.put(tableName,columns);
                    }
                    Column col = new Column(rs.getString(2),rs.getString(3));
                    col.setDefaultValue(rs.getString(4));
                    // Columns are keyed by name in a case-insensitive map, so metadata aliases in
                    // any letter case find them.
                    columns.put(rs.getString(2),col);
                }

                return tableColumns;
            }
        });
        return columnsByTable;
    }

    /**
     * Holds one catalog row: the column name, its type text and its raw default text. The default
     * is set after construction and stays null when the catalog reports none.
     */
    class Column{
        String name;
        String type;
        String defaultValue;

        public String getName() {
            return name;
        }

        public String getType() {
            return type;
        }

        public String getDefaultValue() {
            return defaultValue;
        }

        public void setDefaultValue(String defaultValue) {
            this.defaultValue = defaultValue;
        }
        Column(String name,String type){
            this.name = name;
            this.type = type;
        }
    }
}
