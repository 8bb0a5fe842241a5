/*
 * Looks up exchange rates between two currency ids and decides whether a currency pair should use
 * indirect conversion. A rate request goes from getExchangeRateByQuoteType to getExchangeRateMap.
 * That method queries enabled rate records through loadExchangeRate, retries with the two
 * currencies swapped when nothing is found, and fills a two-key map of direct and indirect rates.
 * getRateConversionConfig first checks the enabled-rule table. It then scans the entries of the
 * single configuration record and picks the most specific match, then the latest effective one.
 * All methods are static and share only constant property names.
 */
package kd.bos.servicehelper.basedata;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 汇率服务类
 */
public class ExchangeRateService {

    /**
     * Property names on the rate tree entity and the conversion config entity, used in query
     * filters, select lists and getters.
     */
    private static final String SOURCECUR = "sourcecur";
    private static final String TARGETCUR = "targetcur";
    private static final String ID = "id";
    private static final String ENTRY_ENTITY = "entryentity";
    private static final String EXCHANGE_RATE_ENTITY = "bd_exrate_tree";
    private static final String QUOTE_TYPE = "quoteType";
    /**
     * These two are keys of the result map built by getExchangeRateMap, not properties of any
     * entity.
     */
    private static final String DIRECT_EXCHANGE_RATE = "directRate";
    private static final String INDIRECT_EXCHANGE_RATE = "indirectRate";
    private static final String ORIGINAL_CUR = "orgcur";
    private static final String TARGET_CUR = "cur";
    private static final String EXCHANGE_RATE_TYPE = "exctable";
    private static final String EFFECT_DATE = "effectdate";
    private static final String DIRECT_RATE = "excval";
    private static final String INDIRECT_RATE = "indirectexrate";
    private static final String ENABLE = "enable";
    private static final String IS_ENABLED = "isenabled";
    private static final String EFFECTIVE_DATE = "effectivedate";
    private static final String EXCHANGE_RATE_ENABLED_RULE = "bd_enabledexrule";
    private static final String EXCHANGE_RATE_CONFIG_ENTITY = "bd_exrate_config";



    /**
     * Returns the indirect rate when quoteType is true and the direct rate otherwise, for
     * converting originalCurrency into targetCurrency as of conversionDate. It returns exactly one
     * when both ids are equal. It returns null when any argument is null, when no record exists in
     * either direction, or when the found record holds no value of the chosen kind.
     */
    public static BigDecimal getExchangeRateByQuoteType(Long originalCurrency, Long targetCurrency,
                                                        Long exchangeRateType, Date conversionDate, boolean quoteType) {
        // The null check must run first because compareTo would throw on a null id. Comparing by
        // value matters because == on two Long objects compares references.
        if (originalCurrency == null || targetCurrency == null
                || exchangeRateType == null || conversionDate == null) {
            // 必要参数为空时，不查询汇率，直接返回
            return null;
        } else if (originalCurrency.compareTo(targetCurrency) == 0) {
            // 原币与本位币相同，直接返回
            return BigDecimal.ONE;
        }

        BigDecimal rate = null;

        // 获取汇率信息
        Map<String, Object> exchangeRateMap = getExchangeRateMap(originalCurrency, targetCurrency,
                exchangeRateType, conversionDate);

        // Example: a stored USD to CNY record with excval 7.1 and indirectexrate 0.14 yields 7.1
        // when quoteType is false and 0.14 when it is true.
        if(quoteType){
            rate = exchangeRateMap.get(INDIRECT_EXCHANGE_RATE) != null? (BigDecimal)exchangeRateMap.get(INDIRECT_EXCHANGE_RATE):null;
        }else{
            rate = exchangeRateMap.get(DIRECT_EXCHANGE_RATE) != null? (BigDecimal)exchangeRateMap.get(DIRECT_EXCHANGE_RATE):null;
        }

        return rate;
    }

    /**
     * 获取直接、间接汇率
     * @param originalCurrency 原币
     * @param targetCurrency 本位币
     * @param exchangeRateType 汇率类型
     * @param conversionDate 转换日期
     * @return 直接、间接汇率
     */
    private static Map<String, Object> getExchangeRateMap(Long originalCurrency, Long targetCurrency,
                                                          Long exchangeRateType, Date conversionDate) {
        // Both keys are seeded with null so callers always find them present, even when no record
        // matches in either direction.
        HashMap<String, Object> result = new HashMap<>(5);
        result.put(DIRECT_EXCHANGE_RATE, null);
        result.put(INDIRECT_EXCHANGE_RATE, null);

        // 加载对应汇率
        Map<Object, DynamicObject> dynamicObjectMap = loadExchangeRate(originalCurrency, targetCurrency,
                exchangeRateType, conversionDate);
        // Example of the fallback: asking for A to B when only a B to A record exists loads that
        // record, and its indirect rate becomes the A to B direct rate.
        if (dynamicObjectMap.isEmpty()) {
            // 既无直接汇率，又无间接汇率，交换汇率币种进行查询
            dynamicObjectMap = loadExchangeRate(targetCurrency, originalCurrency, exchangeRateType, conversionDate);
            if (dynamicObjectMap.isEmpty()) {
                // 交换币种仍未找到，则直接返回空值
                return result;
            } else {
                // 交换币种时，直接、间接的汇率值需要调换顺序填充
                return getExchangeRateMap(result, dynamicObjectMap, true);
            }
        } else {
            // 正常查询，直接查询出来的值，直接、间接按照查询顺序填充
            return getExchangeRateMap(result, dynamicObjectMap);
        }
    }

    private static Map<String, Object> getExchangeRateMap(HashMap<String, Object> result,
                                                          Map<Object, DynamicObject> dynamicObjectMap) {
        return getExchangeRateMap(result, dynamicObjectMap, false);
    }

    /**
     * 获取直接、间接汇率
     * @param result 结果集
     * @param dynamicObjectMap 源币、本位币、汇率类型、日期对应在表里的单据数据
     * @param swap 是否交换直接汇率、间接汇率的填充顺序
     * @return
     */
    private static Map<String, Object> getExchangeRateMap(HashMap<String, Object> result,
                                                          Map<Object, DynamicObject> dynamicObjectMap, boolean swap) {
        // Only one record is read: the first value the map yields, and any others are ignored. A
        // null rate field on that record is stored as a null entry.
        Optional<DynamicObject> first = dynamicObjectMap.values().stream().findFirst();
        if (first.isPresent()) {
            DynamicObject object = first.get();
            BigDecimal directRate = object.getBigDecimal(DIRECT_RATE);
            BigDecimal indirectRate = object.getBigDecimal(INDIRECT_RATE);

            if (swap) {
                result.put(DIRECT_EXCHANGE_RATE, indirectRate);
                result.put(INDIRECT_EXCHANGE_RATE, directRate);
            } else {
                result.put(DIRECT_EXCHANGE_RATE, directRate);
                result.put(INDIRECT_EXCHANGE_RATE, indirectRate);
            }
        }

        return result;
    }

    /**
     * 根据原币、本位币、汇率类型、转换日期加载汇率
     * @param originalCurrency 原币
     * @param targetCurrency 本位币
     * @param exchangeRateType 汇率类型
     * @param conversionDate 转换日期
     * @return 对应原币、本位币、汇率类型、日期对应在表里的单据数据
     */
    private static Map<Object, DynamicObject> loadExchangeRate(Long originalCurrency, Long targetCurrency,
                                                               Long exchangeRateType, Date conversionDate) {
        // Reads the id and both rate values. The filters keep enabled records of the given pair
        // and rate type whose effect date is on or before conversionDate, and newest effect date
        // first is requested.
        String selectProperties = ID + ", " + DIRECT_RATE + ", " + INDIRECT_RATE;
        String orderBys = EFFECT_DATE + " desc";
        QFilter[] qFilters = {new QFilter(ORIGINAL_CUR, "=", originalCurrency),
                new QFilter(TARGET_CUR, "=", targetCurrency),
                new QFilter(EXCHANGE_RATE_TYPE, "=", exchangeRateType),
                new QFilter(ENABLE, "=", '1'),
                new QFilter(EFFECT_DATE, "<=", conversionDate)};


        return BusinessDataServiceHelper.loadFromCache(EXCHANGE_RATE_ENTITY, selectProperties, qFilters, orderBys);
    }

    /**
     * True when at least one row of t_int_enabledexrule has fisenabled set to '1'. ResultSet::next
     * is the result handler, so the answer is whether the first next() call finds a row.
     */
    public static boolean isEnableIndirectRateConversion(){
        String sql = "SELECT fid FROM t_int_enabledexrule where fisenabled = '1'";

        return DB.query(DBRoute.basedata, sql, ResultSet::next);

    }

    /**
     * 根据起始单位返回反算标记
     * @param originalCurrency
     * @param targetCurrency
     * @param conversionDate
     * @return
     */
    public static boolean getRateConversionConfig(Long originalCurrency, Long targetCurrency, Date conversionDate) {
        // Without both currencies and a date there is nothing to match against, so indirect
        // conversion is reported as off.
        if (originalCurrency == null || targetCurrency == null || conversionDate == null) {
            return false;
        }
        // 判断是否允许间接损益、反算汇率
        boolean ret = isEnableIndirectRateConversion();
        if (!ret) {
            return false;
        }

        // An empty filter array loads a single configuration record, whose entry rows hold the
        // per-pair settings.
        DynamicObject object = BusinessDataServiceHelper.loadSingleFromCache(EXCHANGE_RATE_CONFIG_ENTITY, new QFilter[]{});
        if (object == null) {
            return false;
        }
        DynamicObjectCollection collection = object.getDynamicObjectCollection(ENTRY_ENTITY);
        // 满足条件1：起始币别都有值且二者都能匹配上
        List<DynamicObject> matchedBoth = new ArrayList<>(16);
        // 满足条件2：起始币别为空且终止币别能匹配上
        List<DynamicObject> matchedOriginalNone = new ArrayList<>(16);
        // 满足条件3：起始币别能匹配上且终止币别为空
        List<DynamicObject> matchedTargetNone = new ArrayList<>(16);
        // Each entry is sorted into up to three lists by how its source and target currencies
        // match. An empty currency field counts as id 0, which then matches any currency on that
        // side.
        for (DynamicObject entry : collection) {
            // 大于指定日期的维护配置忽略
            if (entry.getDate(EFFECTIVE_DATE).getTime() > conversionDate.getTime()) {
                continue;
            }

            long originalCur = entry.get(SOURCECUR) != null
                    ? (long)((DynamicObject)entry.get(SOURCECUR)).get(ID) : 0L;
            long targetCur = entry.get(TARGETCUR) != null
                    ? (long)((DynamicObject)entry.get(TARGETCUR)).get(ID) : 0L;

            // These comparisons unbox the Long arguments to long, so they compare values. An entry
            // with both sides empty lands in no list.
            if (originalCur == originalCurrency && targetCur == targetCurrency) {
                matchedBoth.add(entry);
            }
            if (originalCur == 0 && targetCur == targetCurrency) {
                matchedOriginalNone.add(entry);
            }
            if (originalCur == originalCurrency && targetCur == 0) {
                matchedTargetNone.add(entry);
            }
        }

        // 获取优先级最高的币种转换配置
        List<DynamicObject> listByComparator = getDynamicObjectListByComparator(matchedBoth, matchedOriginalNone, matchedTargetNone);
        // Example: for USD to CNY, an exact USD to CNY entry dated January beats an empty-source
        // to CNY entry dated February. The exact-pair list is checked first, whatever the dates.
        if (listByComparator == null) {
            // 没找到对应数据，直接返回false
           return false;
        }

        // After the descending sort, index 0 holds the entry with the latest effective date not
        // after conversionDate, and its isindirect flag is the answer.
        return listByComparator.get(0).getBoolean("isindirect");
    }

    /**
     * Returns the first non-empty list in priority order: exact pair, then empty source, then
     * empty target. That list is sorted in place, newest first. Returns null when all three lists
     * are empty.
     */
    private static List<DynamicObject> getDynamicObjectListByComparator(List<DynamicObject> matchedBoth, List<DynamicObject> matchedOriginalNone, List<DynamicObject> matchedTargetNone) {
        CurConversionComparator comparator = new CurConversionComparator();

        if (!matchedBoth.isEmpty()) {
            // 条件1满足，获取生效日期最大值
            matchedBoth.sort(comparator);
            return matchedBoth;
        }
        if (!matchedOriginalNone.isEmpty()) {
            // 条件2满足，获取生效日期最大值
            matchedOriginalNone.sort(comparator);
            return matchedOriginalNone;
        }
        if (!matchedTargetNone.isEmpty()) {
            // 条件3满足，获取生效日期最大值
            matchedTargetNone.sort(comparator);
            return matchedTargetNone;
        }
        return null;
    }

    /**
     * Orders entries by effective date, descending: the arguments are swapped in Long.compare, so
     * a later date sorts first. Equal dates keep their scan order, since sorting an ArrayList is
     * stable.
     */
    static class CurConversionComparator implements Comparator<DynamicObject>{

        @Override
        public int compare(DynamicObject o1, DynamicObject o2) {
            long time1 = o1.getDate(EFFECTIVE_DATE).getTime();
            long time2 = o2.getDate(EFFECTIVE_DATE).getTime();
            return Long.compare(time2, time1);
        }
    }

}
