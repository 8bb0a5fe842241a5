/*
 * Keeps the progress and outcome of a conversion task in a distributed cache, so one side can run
 * the task while another polls it by task id. Every value for a task lives under one cache type
 * built from the task id, with keys for progress and tip, finish, complete, error and message, the
 * conversion arguments and the JSON of the result. Readers treat a missing key as false, zero or
 * null, and clearCache drops all of a task's keys at once.
 */
package kd.bos.entity.botp.runtime;

import java.util.HashMap;
import java.util.Map;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;

public class ConvertOpProgressCache {

    /**
     * Shared by all tasks; values are stored as strings, so booleans and numbers are converted
     * with String.valueOf on write and parsed on read.
     */
    private static final DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache();
    private static final String CACHE_TYPE = "ConvertExecuter";
    private static final String CACHEKEY_COMPLETE = "complete";
    private static final String CACHEKEY_FINISH = "finish";
    private static final String CACHEKEY_CANCEL = "cancel";
    private static final String CACHEKEY_ERROR = "error";
    private static final String CACHEKEY_ERRORMESSAGE = "errormessage";

    public static final String CACHEKEY_PROGRESS = "progress";

    public static final String CACHEKEY_TIP = "tip";

    public static final String CACHEKEY_CONVERTARGS = "convertargs";

    public static final String CACHEKEY_RESULT = "result";


    /**
     * Gives each task its own cache type, e.g. task id abc becomes ConvertExecuter_abc, so
     * clearCache can remove one task's keys without touching other tasks.
     */
    private static String buildCacheType(String taskId) {
        return CACHE_TYPE + "_" + taskId;
    }


    public static boolean isFinished(String taskId) {
        String finish = cache.get(buildCacheType(taskId), CACHEKEY_FINISH);
        // A key that was never written, or was removed by clearCache, reads as not finished
        // instead of failing to parse.
        if (StringUtils.isBlank(finish)) {
            return false;
        }
        // Any text other than true, ignoring case, reads as false.
        return Boolean.parseBoolean(finish);
    }

    public static void setFinished(String taskId, boolean finisih) {
        cache.put(buildCacheType(taskId), CACHEKEY_FINISH, String.valueOf(finisih));
    }

    public static boolean isCompleted(String taskId) {
        String finish = cache.get(buildCacheType(taskId), CACHEKEY_COMPLETE);
        if (StringUtils.isBlank(finish)) {
            return false;
        }
        return Boolean.parseBoolean(finish);
    }

    public static void setCompleted(String taskId, boolean complete) {
        cache.put(buildCacheType(taskId), CACHEKEY_COMPLETE, String.valueOf(complete));
    }

    public static boolean isError(String taskId) {
        String error = cache.get(buildCacheType(taskId), CACHEKEY_ERROR);
        if (StringUtils.isBlank(error)) {
            return false;
        }
        return Boolean.parseBoolean(error);
    }

    /**
     * The flag and message go to the cache in one put call; a null message is stored as the text
     * null, because String.valueOf turns null into that text.
     */
    public static void setError(String taskId, boolean error, String errMssage) {
        Map<String, String> values = new HashMap<>();
        values.put(CACHEKEY_ERROR, String.valueOf(error));
        values.put(CACHEKEY_ERRORMESSAGE, String.valueOf(errMssage));
        cache.put(buildCacheType(taskId), values);
    }

    public static String getErrorMessage(String taskId) {
        return cache.get(buildCacheType(taskId), CACHEKEY_ERRORMESSAGE);
    }

    public static int getProgress(String taskId) {
        String value = cache.get(buildCacheType(taskId), CACHEKEY_PROGRESS);
        if (StringUtils.isBlank(value)) {
            return 0;
        }
        // A stored value that is not a whole number makes parseInt throw NumberFormatException.
        return Integer.parseInt(value);
    }

    /**
     * Progress and tip are passed to the cache in one put call, with the number stored as text,
     * e.g. 40 becomes "40".
     */
    public static void setProgress(String taskId, int process, String tip) {
        Map<String, String> values = new HashMap<>();
        values.put(CACHEKEY_PROGRESS, String.valueOf(process));
        values.put(CACHEKEY_TIP, tip);
        cache.put(buildCacheType(taskId), values);
    }

    public static String getProgressTip(String taskId) {
        return cache.get(buildCacheType(taskId), CACHEKEY_TIP);
    }

    public static String getConvertArgs(String taskId) {
        return cache.get(buildCacheType(taskId), CACHEKEY_CONVERTARGS);
    }

    public static void setConvertArgs(String taskId, String argJson) {
        cache.put(buildCacheType(taskId), CACHEKEY_CONVERTARGS, argJson);
    }

    public static ConvertOperationResult getCacheOperateResult(String taskId) {
        String json = cache.get(buildCacheType(taskId), CACHEKEY_RESULT);
        // Returns null when no result has been stored yet, so callers must check before use.
        if (StringUtils.isBlank(json)) {
            return null;
        }
        return SerializationUtils.fromJsonString(json, ConvertOperationResult.class);
    }

    /**
     * Storing the result also writes finish as true in the same put call, so isFinished turns true
     * once the result is written.
     */
    public static void setOperateResult(String taskId, ConvertOperationResult result) {
        String json = SerializationUtils.toJsonString(result);
        Map<String,String> cacheValues = new HashMap<>();
        cacheValues.put(CACHEKEY_RESULT,json);
        cacheValues.put(CACHEKEY_FINISH, String.valueOf(true));
        cache.put(buildCacheType(taskId), cacheValues);
    }

    /**
     * Removes every key under the task's type, including progress, error, arguments and result;
     * later reads then return the empty defaults.
     */
    public static void clearCache(String taskId){
        cache.removeType(buildCacheType(taskId));
    }
}
