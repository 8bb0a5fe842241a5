/*
 * Keeps a FormShowParameter for a short time under a random 20-character id, scoped to the current
 * account, so it can be fetched again by id. Its lifetime comes from the
 * "mvc.aysnformparam.timeout" system property, 20 by default, and changes when that configuration
 * changes.
 */
package kd.bos.mvc.cache;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.util.ConfigurationUtil;

public class TempShowParamCache {
    private static DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache("form-pagecache");
    private static String timeOutKey = "mvc.aysnformparam.timeout";
    private static int keepTime = Integer.getInteger(timeOutKey, 20);
    
    static {
        // A blank new value is ignored, and the old keepTime stays in force.
        ConfigurationUtil.observeChange(timeOutKey, (key, value) -> {
            if (StringUtils.isNotBlank(value)) {
                keepTime = Integer.parseInt(value.toString());
            }
        });
    }
    
    /**
     * The parameter is stored as text from toString and read back with fromJsonString; get returns
     * null once the entry has gone.
     */
    public static String put(FormShowParameter fsp) {
        String id = createId(fsp);
        cache.put(getCacheKey(id), fsp.toString(), keepTime);
        return id;
    }

    public static FormShowParameter get(String id) {
        String data = cache.get(getCacheKey(id));
        if(data == null) {
            return null;
        }
        return FormShowParameter.fromJsonString(data);
    }

    public static void remove(String id) {
        cache.remove(getCacheKey(id));
    }

    private static String createId(FormShowParameter fsp) {
        // The id is random and does not depend on the parameter's content, so storing the same
        // parameter twice gives two entries.
        return kd.bos.util.StringUtils.randomWord(20);
    }

    private static String getCacheKey(String id) {
        RequestContext rs = RequestContext.get();
        // The key is "tempshowparam.<accountId>.<id>", so an id looked up under another account
        // finds nothing.
        return String.format("%s.%s.%s", "tempshowparam", rs.getAccountId(), id);
    }
}
