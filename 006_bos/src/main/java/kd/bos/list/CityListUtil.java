/*
 * Builds city lists for a city picker from the bd_admindivision entity, read through
 * BusinessDataReader's cache. getCityData loads enabled cities, either inside or outside the
 * country in CHINA_COUNTRY_ID, and turns each into a map of id, name, province, country and parent
 * division. It groups these maps by an initial letter and returns each group's first page, or,
 * when scrolling, the next slice of one group after a given city id. getSearchData matches a
 * keyword, and getHotCityData returns a fixed set of domestic cities. Province names come from
 * getChinaProvinceAndCity, and both sorting and grouping depend on the language of the current
 * request.
 */
package kd.bos.list;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.lang.Lang;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * @description: 获取城市数据
 */
public class CityListUtil {

    private static final Log logger = LogFactory.getLog(CityListUtil.class);

    /**
     * Flag value compared against both the iscity and enable fields, so only rows marked as
     * enabled cities are loaded.
     */
    private static final String YES = "1";/**是否使用标识**/

    private static final String ENTITY_BD_ADMINDIVISION = "bd_admindivision";/**城市数据实体**/

    /**
     * The Long form is passed to QFilter on the country field, while the String form below is
     * compared with getPkValue().toString() in getGroupCity.
     */
    private static final Long CHINA_COUNTRY_ID = 1000001L;/**中国区域id**/

    private static final String CHINA_COUNTRY_ID_STR = "1000001";/**中国区域id字符串**/

    /**
     * HAS_MORE, CLG and GR are the keys of each group map returned by getCityData, so the page can
     * tell whether to request another slice of the group.
     */
    private static final String HAS_MORE = "hasMore";/**hasMore-true表示当前分组还有更多数据**/

    private static final String CLG = "clg";/**clg-当前分组的城市集合**/

    private static final String COUNTRY = "country";/**国家**/

    private static final String NUMBER = "number";/**编码**/

    private static final String LONGNUMBER = "longnumber";/**长编码**/

    /**
     * Shared pinyin format set up once in the static block and used by getPinYinStr when sorting;
     * lowercase, without tones, and with ü written as "v".
     */
    private static final HanyuPinyinOutputFormat defaultFormat;

    private static final String IS_CITY = "iscity";/**城市标识**/

    private static final String ENABLE = "enable";/**是否有效**/

    private static final String NAME = "name";/**城市名称**/

    private static final String ID = "id";/**城市id**/

    private static final String GR = "gr";/**字母组**/

    private static final String LIKE_SIGN = "%";/**like值标识**/

    private static final String FULLSPELL = "fullspell";/**全拼**/

    private static final String PROVINCE = "province";/**省**/

    private static final String ILID = "ilid";/**区域id**/

    private static final String COUNTRY_NAME = "countryName";/**国家名称**/

    private static final String LAST_DIVISION = "lastDivision";/**上级行政区划**/

    private static final String PARENT = "parent";/**上级行政区划**/

    private static final String SIMPLESPELL = "simplespell";/**简拼**/
    static {
        // 设置拼音格式
        defaultFormat = new HanyuPinyinOutputFormat();
        defaultFormat.setVCharType(HanyuPinyinVCharType.WITH_V);
        defaultFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);

    }

    /**
     * 获取城市数据
     * @param isDomestic 是否为国内 true:国内 false:国外
     * @param isFirst 是否首次查询 true:首次 false:滚动分页
     * @param dataPerPage 每个字母组初始化数据量
     * @param gr 字母组
     * @param lastCityId 该字母组最后一个城市id
     * @return
     */
    public static List<Map<String, Object>> getCityData(boolean isDomestic, boolean isFirst, int dataPerPage, String gr, String lastCityId) {
        // Each call reloads all matching cities and rebuilds every group, and a scroll request
        // does the same, so one page costs as much as the first load.
        long start = System.currentTimeMillis();
        List<Map<String, Object>> cityGroups = new ArrayList<>(10);
        /**无需拼接省的城市id集合**/
        List<Long> noProvinceCityIds = Arrays.asList(123L,2675L,141L,3134L);
        Map<Object, DynamicObject> dynamicObjectMap = getCityDynamicObject(isDomestic);
        // With no matching cities both the first load and a scroll request return an empty list,
        // and the timing log line is skipped.
        if (CollectionUtils.isEmpty(dynamicObjectMap)) {
            return cityGroups;
        }
        Map<String, List<Map<String, Object>>> groupMap = getGroupCity(noProvinceCityIds,dynamicObjectMap);
        Lang lang = RequestContext.get().getLang();
        // A scroll request needs isFirst false and both gr and lastCityId non-empty; if either
        // string is empty the call falls through and returns every group's first page.
        if(!isFirst && !StringUtils.isEmpty(gr) && !StringUtils.isEmpty(lastCityId)){
            /**获取下一页城市数据**/
            HashMap<String, Object> resMap = reducePageCity(dataPerPage, gr, lastCityId, groupMap,lang);
            cityGroups.add(resMap);
            return cityGroups;
        }
        /**首次加载**/
        for (Map.Entry<String, List<Map<String, Object>>> entry : groupMap.entrySet()) {
            HashMap<String, Object> groupResMap = new HashMap<>(16);
            String group = entry.getKey();//字母组
            List<Map<String, Object>> cityList = entry.getValue();//城市集合
            // Sorting before slicing keeps this first page in the same order that reducePageCity
            // later uses to find lastCityId.
            sortCityList(lang, cityList);
            groupResMap.put(GR,group);
            // A dataPerPage of zero or less means no limit. For example, a group of 25 cities with
            // dataPerPage 10 returns the first 10 and hasMore true, while a group of 8 returns all
            // 8 and hasMore false.
            if(dataPerPage > 0 && cityList.size() > dataPerPage){
                groupResMap.put(HAS_MORE,true);
                // subList is a view of cityList, so the returned page is backed by the group list
                // built in this call.
                groupResMap.put(CLG,cityList.subList(0,dataPerPage));
            }else {
                groupResMap.put(HAS_MORE,false);
                groupResMap.put(CLG,cityList);
            }
            cityGroups.add(groupResMap);
        }
        logger.info(String.format("CityListUtil getCityData method query time is %sms",(System.currentTimeMillis()-start)));
        return cityGroups;
    }

    /**
     * 获取城市数据
     * @param isDomestic 是否为国内 true:国内 false:国外
     * @return
     */
    private static Map<Object, DynamicObject> getCityDynamicObject(boolean isDomestic) {
        // Filters are ANDed by loadFromCache: an enabled city whose country either equals or
        // differs from the China id, depending on isDomestic. The result is keyed by the row's
        // primary key.
        QFilter filter = new QFilter(IS_CITY, "=", YES);//是否城市标识
        QFilter enableFilter = new QFilter(ENABLE, "=", YES);//是否有效
        QFilter domesticFilter;
        if (isDomestic) {//国内
            domesticFilter = new QFilter(COUNTRY, "=", CHINA_COUNTRY_ID);
        } else {//国外
            domesticFilter = new QFilter(COUNTRY, "<>", CHINA_COUNTRY_ID);
        }
        return BusinessDataReader.loadFromCache(ENTITY_BD_ADMINDIVISION, new QFilter[]{filter,enableFilter,domesticFilter});
    }

    /**
     * 根据关键字模糊搜索城市
     * @return
     */
    public static List<Map<String, Object>> getSearchData(String keyword) {
        long start = System.currentTimeMillis();
        List<Map<String, Object>> searchCityList = new ArrayList<>(10);
        /**搜索内容支持简拼、全拼、名称的模糊搜索**/
        /**搜索城市不区分国内外**/
        QFilter filter = new QFilter(IS_CITY, "=", YES);//是否城市标识
        QFilter enableFilter = new QFilter(ENABLE, "=", YES);//是否有效
        // The keyword is wrapped as "%keyword%" in three LIKE filters that are ORed, so a city
        // matches if any of simple spell, full spell or name contains it; the country is not
        // restricted.
        QFilter simpleSpellLikeFilter = new QFilter(SIMPLESPELL, "like", LIKE_SIGN + keyword + LIKE_SIGN);//简拼
        QFilter fullSpellLikeFilter = new QFilter(FULLSPELL, "like", LIKE_SIGN + keyword + LIKE_SIGN);//全拼
        QFilter nameLikeFilter = new QFilter(NAME, "like", LIKE_SIGN + keyword + LIKE_SIGN);//名称
        QFilter propLikeFilter = simpleSpellLikeFilter.or(fullSpellLikeFilter).or(nameLikeFilter);
        DynamicObject[] dynamicObjects = BusinessDataReader.loadFromCache(ENTITY_BD_ADMINDIVISION, new QFilter[]{filter,enableFilter,propLikeFilter}).values().toArray(new DynamicObject[0]);
        Map<String, String> chinaProvinceCityMap = new HashMap<>(16);
        // The province map is only built when at least one city matched, which saves two cache
        // loads on an empty search.
        if(dynamicObjects.length != 0){
            chinaProvinceCityMap = getChinaProvinceAndCity();
        }
        for (DynamicObject dynamicObject : dynamicObjects) {
            DynamicObject countryDy = (DynamicObject) dynamicObject.get(COUNTRY);
            // Cities without a country are dropped from the results.
            if(countryDy != null){
                Long countryId = (Long) countryDy.getPkValue();
                Map<String, Object> cityMap = new HashMap<>(16);
                cityMap.put(ID, dynamicObject.getString(ID));//城市id
                cityMap.put(NAME, dynamicObject.getString(NAME));//城市名
                // Province lookup uses the China map keyed by city number, so a match outside
                // China normally gets an empty province. Unlike getGroupCity, no city ids are
                // excluded here and the China country name is kept.
                String province = chinaProvinceCityMap.get(dynamicObject.getString(NUMBER));
                cityMap.put(PROVINCE, province != null ? province : "");//省
                cityMap.put(ILID, countryId.toString());//国家id
                cityMap.put(COUNTRY_NAME, countryDy.getString(NAME));//国家名称
                String parentName = dynamicObject.getDynamicObject(PARENT) == null ? "" : dynamicObject.getDynamicObject(PARENT).getString(NAME);
                cityMap.put(LAST_DIVISION,parentName);//上级行政区划
                searchCityList.add(cityMap);
            }
        }
        Lang lang = RequestContext.get().getLang();
        sortCityList(lang, searchCityList);
        // Results are sorted first and then cut to the first 500, so the cap keeps the earliest
        // names in the language's sort order.
        if(searchCityList.size() > 500){
            logger.info(String.format("CityListUtil getSearchData method query time is %sms",(System.currentTimeMillis()-start)));
            return searchCityList.subList(0,500);
        }
        logger.info(String.format("CityListUtil getSearchData method query time is %sms",(System.currentTimeMillis()-start)));
        return searchCityList;
    }

    /**
     * 获取热门城市数据
     * @param isDomestic 是否为国内 true:国内 false:国外
     * @return
     */
    public static List<Map<String, Object>> getHotCityData(boolean isDomestic){
        List<Map<String, Object>> result = new ArrayList<>(10);
        // Only the domestic case produces hot cities; a foreign request returns an empty list
        // without touching the cache.
        if(!isDomestic){/**国外热点城市暂返回空**/
            return result;
        }
        Map<Object, DynamicObject> cityDynamicObject = getCityDynamicObject(isDomestic);
        if(CollectionUtils.isEmpty(cityDynamicObject)){
            return result;
        }
        Map<String, String> chinaProvinceCityMap = getChinaProvinceAndCity();
        // Only cities whose id is in this list and whose country is the China id are returned, in
        // the iteration order of the loaded map, without sorting.
        List<Long> hotCityIds = Arrays.asList(123L,2675L,383L,407L,2818L,2216L,2933L,3534L);
        List<Long> noProvinceCityIds = Arrays.asList(123L,2675L,141L,3134L);
        for (DynamicObject dynamicObject : cityDynamicObject.values()) {
            DynamicObject countryDy = (DynamicObject) dynamicObject.get(COUNTRY);
            if(countryDy == null){
                continue;
            }
            Long countryId = (Long) countryDy.getPkValue();
            Long cityId = dynamicObject.getLong(ID);
            if(countryId != null && countryId.equals(CHINA_COUNTRY_ID) && hotCityIds.contains(cityId)){
                Map<String, Object> cityDetail = new HashMap<>();
                cityDetail.put(ID, cityId.toString());
                cityDetail.put(NAME, dynamicObject.getString(NAME));
                String province = chinaProvinceCityMap.get(dynamicObject.getString(NUMBER));
                // Ids in noProvinceCityIds override the lookup with an empty province, in the same
                // way as in getGroupCity.
                if(noProvinceCityIds.contains(cityId)){
                    province = "";
                }
                cityDetail.put(COUNTRY_NAME,countryDy.getString(NAME));//国家名称
                cityDetail.put(PROVINCE, province != null ? province : "");//省
                cityDetail.put(ILID, countryId.toString());
                String parentName = dynamicObject.getDynamicObject(PARENT) == null ? "" : dynamicObject.getDynamicObject(PARENT).getString(NAME);
                cityDetail.put(LAST_DIVISION,parentName);//上级行政区划
                result.add(cityDetail);
            }
        }
        return result;
    }

    /**
     * 根据字母组和当前分页城市截取要加在页面的城市data
     * @param dataPerPage 每页数据
     * @param gr 当前字母组
     * @param lastCityId 该字母组最后一个城市id
     * @param groupMap 字母组城市map
     * @param lang
     * @return
     */
    private static HashMap<String, Object> reducePageCity(int dataPerPage, String gr, String lastCityId, Map<String, List<Map<String, Object>>> groupMap, Lang lang) {
        HashMap<String, Object> resMap = new HashMap<>(16);
        // The group list is rebuilt by getCityData on each call, so sorting it here does not
        // affect any other request.
        List<Map<String, Object>> cityList = groupMap.get(gr);
        resMap.put(GR,gr);
        // An unknown or empty group returns hasMore false with an empty clg, while still echoing
        // gr.
        if(CollectionUtils.isEmpty(cityList)){
            resMap.put(HAS_MORE,false);
            resMap.put(CLG,Collections.EMPTY_LIST);
            return resMap;
        }
        sortCityList(lang, cityList);
        /**获取该字母组城市id集合**/
        List<String> cityIds = cityList.stream().map(map -> map.get(ID).toString()).collect(Collectors.toList());
        /**当前分页最后一个城市在该字母组城市data中的位置**/
        int lastIndex = cityIds.indexOf(lastCityId);
        int listEndIndex = cityList.size() - 1;
        // When the last shown city is the final one in the group, nothing is left to send.
        if(lastIndex == listEndIndex){/**已无下一页数据**/
            resMap.put(HAS_MORE,false);
            resMap.put(CLG,Collections.EMPTY_LIST);
            return resMap;
        }
        /**end指针**/
        int endIndex = lastIndex + 1 + dataPerPage;
        // When endIndex equals the size, the remaining cities fill exactly one page and hasMore is
        // false, so the client does not ask for an empty page.
        if(endIndex < cityList.size()){
            resMap.put(HAS_MORE,true);
            resMap.put(CLG,cityList.subList(lastIndex + 1,endIndex));
        }else {
            resMap.put(HAS_MORE,false);
            resMap.put(CLG,cityList.subList(lastIndex + 1,cityList.size()));
        }
        return resMap;
    }

    /**
     * 按首字母分组城市,返回各分组集合
     * @param dynamicObjectMap 城市动态对象
     */
    private static Map<String,List<Map<String, Object>>> getGroupCity(List<Long> noProvinceCityIds , Map<Object, DynamicObject> dynamicObjectMap){
        Map<String, List<Map<String, Object>>> groupMap = new HashMap<>(16);
        /**中国省份及下属城市**/
        Map<String, String> chinaProvinceCityMap = getChinaProvinceAndCity();
        for (DynamicObject dynamicObject : dynamicObjectMap.values()) {
            // Whitespace is stripped before the blank check, so getGroupStr can safely read the
            // first character of simpleSpell.
            String simpleSpell = StringUtils.deleteWhitespace(dynamicObject.getString(SIMPLESPELL));
            if(StringUtils.isBlank(simpleSpell)){
                continue;
            }
            // A null group, which can come from getFirstAlphaFormStr on an empty name or a pinyin
            // failure, drops the city from every group.
            String group = getGroupStr(simpleSpell,dynamicObject.getString(NAME));
            if(group == null){
                continue;
            }
            DynamicObject countryDy = (DynamicObject) dynamicObject.get(COUNTRY);
            if(countryDy == null){
                continue;
            }

            /**字母组集合，存在即加入到该集合;不存在，即添加新分组**/
            List<Map<String, Object>> cities = groupMap.get(group);
            // Groups are created only when their first city arrives, so no letter appears with an
            // empty list.
            if(CollectionUtils.isEmpty(cities)){
                cities = new ArrayList<>(16);
                groupMap.put(group,cities);
            }
            /**城市详情**/
            Map<String, Object> cityDetail = new HashMap<>(16);
            String cityId = dynamicObject.getString(ID);
            cityDetail.put(ID,cityId);
            cityDetail.put(NAME,dynamicObject.getString(NAME));
            String number = dynamicObject.getString(NUMBER);
            String province = chinaProvinceCityMap.get(number) == null ? "" : chinaProvinceCityMap.get(number);
            // The id string is parsed as a Long to compare with the exclusion list, so a
            // non-numeric id would throw here.
            if(noProvinceCityIds.contains(Long.valueOf(cityId))){/**指定城市的省置为空**/
                province = "";
            }
            cityDetail.put(PROVINCE, province);

            String countryId = countryDy.getPkValue().toString();
            cityDetail.put(ILID,countryId);
            // Cities in China get an empty country name, while other countries show their own
            // name; ilid always carries the country id.
            if(CHINA_COUNTRY_ID_STR.equals(countryId)){
                cityDetail.put(COUNTRY_NAME, "");
            }else {
                cityDetail.put(COUNTRY_NAME,countryDy.getString(NAME));//国家名称
            }
            String parentName = dynamicObject.getDynamicObject(PARENT) == null ? "" : dynamicObject.getDynamicObject(PARENT).getString(NAME);
            cityDetail.put(LAST_DIVISION,parentName);//上级行政区划
            cities.add(cityDetail);
        }
        return groupMap;
    }

    /**
     * 方法描述 根据当前语言对城市进行排序(中简、中繁按照拼音排序，其他语言按照字母排序)
     * @param lang
     * @param cityList
     **/
    private static void sortCityList(Lang lang, List<Map<String, Object>> cityList) {
        if(CollectionUtils.isEmpty(cityList)){
            return;
        }
        // Both Chinese locales compare the full pinyin of the names, so the order follows
        // pronunciation rather than character codes; any other language compares the raw names
        // with String.compareTo.
        if(lang.equals(Lang.zh_CN) || lang.equals(Lang.zh_TW)){//中简、中繁
            cityList.sort((o1, o2) -> {
                // The pinyin is recomputed on every comparison, so each sort converts each name
                // several times.
                String name1 = getPinYinStr((String) o1.get(NAME));
                String name2 = getPinYinStr((String) o2.get(NAME));
                return name1.compareTo(name2);
            });
        }else {//其他字母
            cityList.sort((o1, o2) -> {
                String name1 = (String) o1.get(NAME);
                String name2 = (String) o2.get(NAME);
                return name1.compareTo(name2);
            });
        }
    }

    /**
     * 获取中国城市所属省
     * @return
     */
    private static Map<String,String> getChinaProvinceAndCity(){
        QFilter filter = new QFilter(IS_CITY, "=", YES);//是否城市标识
        // Unlike the other loads, this one has no enable filter, so disabled China cities still
        // contribute province mappings.
        QFilter countryFilter = new QFilter(COUNTRY, "=", CHINA_COUNTRY_ID);
        DynamicObject[] dynamicObjects = BusinessDataReader.loadFromCache(ENTITY_BD_ADMINDIVISION, new QFilter[]{filter,countryFilter}).values().toArray(new DynamicObject[0]);
        Map<String,String> provinceCityMap = new HashMap<>(16);;
        for (DynamicObject object : dynamicObjects) {
            String number = object.getString(NUMBER);
            String longNumber = object.getString(LONGNUMBER);
            if(!StringUtils.isBlank(longNumber)){
                String provinceNumber = "";
                // The province number is the first segment of the long number, split at "!" if
                // present, otherwise at ".". For example, long number "P!C" for city number "C"
                // maps C to P. A long number with neither separator adds no entry.
                if(longNumber.contains("!")){
                    provinceNumber = StringUtils.substringBefore(longNumber,"!");
                }else if(longNumber.contains(".")){
                    provinceNumber = StringUtils.substringBefore(longNumber,".");
                }
                // A row whose own number equals the first segment is the province itself and is
                // left out, so only cities under a province are mapped.
                if(StringUtils.isNotEmpty(provinceNumber) && !number.equals(provinceNumber)){//排除自身
                    provinceCityMap.put(number,provinceNumber);
                }
            }
        }
        // A second cache load fetches the provinces by number so that the numbers collected above
        // can be replaced with names.
        QFilter provincesFilter = new QFilter(NUMBER, "in", provinceCityMap.values());
        DynamicObject[] provinces = BusinessDataReader.loadFromCache(ENTITY_BD_ADMINDIVISION, provincesFilter.toArray()).values().toArray(new DynamicObject[0]);
        /**根据编码获取中国省name**/
        Map<String,String> map = new HashMap<>(16);
        for (DynamicObject province : provinces) {
            String number = province.getString(NUMBER);
            String name = province.getString(NAME);
            map.put(number,name);
        }
        /**将各城市所属省转换为name**/
        for (Map.Entry<String, String> entry : provinceCityMap.entrySet()) {
            String provinceNumber = entry.getValue();
            // Values are replaced in place. A province number that was not loaded becomes null,
            // which callers treat as an empty province.
            entry.setValue(map.get(provinceNumber));
        }
        return provinceCityMap;
    }

    /**
     * 方法描述 获取城市首拼后按照字母分组
     *
     * @param simpleSpell
     * @return java.lang.String
     */
    private static String getGroupStr(String simpleSpell,String name) {
        String group;
        Lang lang = RequestContext.get().getLang();
        // English and both Chinese locales group by the first character of the name; any other
        // language takes the first letter of the simple spell, so "bj" gives group "B".
        if (lang.equals(Lang.en_US) || lang.equals(Lang.zh_CN) || lang.equals(Lang.zh_TW)) {
            group = CityListUtil.getFirstAlphaFormStr(name, simpleSpell);
        } else {
            group = Character.toString(simpleSpell.charAt(0)).toUpperCase();
        }
        return group;
    }

    /**
     * 将中文转换为汉语拼音
     *
     * @param input 要转换的汉字字符串
     * @return 转换后的拼音（小写）
     */
    private static String getPinYinStr(String input) {
        // Null and empty names sort as the empty string and come first.
        if (input == null || "".equals(input)) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        char[] arr = input.toCharArray();
        // Each character is replaced by its first pinyin reading when it has one; any other
        // character, such as a letter, digit or symbol, or one whose conversion throws, is kept as
        // it is.
        for (char c : arr) {
            try {
                String[] temp = PinyinHelper.toHanyuPinyinStringArray(c, defaultFormat);
                if (temp != null && temp.length > 0) {
                    sb.append(temp[0]);
                } else {
                    sb.append(c);
                }
            } catch (BadHanyuPinyinOutputFormatCombination badHanyuPinyinOutputFormatCombination) {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * 方法描述 获取input的首字母,依据首字符判断是否是字母、汉字、其他 (仅适用于：中文简、中文繁、美国)
     *
     * @param input
     * @param simpleSpell
     * @return java.lang.String
     */
    private static String getFirstAlphaFormStr(String input, String simpleSpell) {
        String result = null;
        // An empty name returns null, and getGroupCity then skips the city.
        if (input == null || input.toCharArray().length <= 0) {
            return result;//返回空
        }
        char firstChar = input.charAt(0);
        // Latin letters group under their upper-case form, so "beijing" and "Beijing" share group
        // "B".
        if (isAlpha(firstChar)) {//字符为字母
            result = Character.toString(firstChar).toUpperCase();
        } else if (isHan(firstChar)) {//字符为汉字
            // 设置拼音格式
            HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
            defaultFormat.setVCharType(HanyuPinyinVCharType.WITH_V);
            defaultFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
            defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
            try {
                String[] temp = PinyinHelper.toHanyuPinyinStringArray(firstChar, defaultFormat);
                // When the first character has more than one reading, the pinyin alone cannot
                // settle the letter, so the first character of the stored simple spell is used
                // instead.
                if (temp.length > 1) {//多音字
                    result = Character.toString(simpleSpell.charAt(0)).toUpperCase();
                } else {
                    // A single reading gives its first letter upper-cased, for example "bei"
                    // becomes "B".
                    result = temp[0].toUpperCase().substring(0, 1);
                }
            } catch (Exception e) {
                return result;//返回空
            }
        } else {//字符为其他
            // Any other first character, such as a digit or punctuation mark, becomes its own
            // group exactly as written.
            result = String.valueOf(firstChar);
        }
        return result;
    }

    /**
     * 方法描述 判断是否为汉字
     *
     * @param c
     * @return boolean
     */
    private static boolean isHan(char c) {
        // The range is the basic CJK Unified Ideographs block, so ideographs in extension blocks
        // are treated as other characters.
        return c >= 0x4E00 && c <= 0x9FA5;
    }

    /**
     * 方法描述 判断是否为英文字母
     *
     * @param c
     * @return boolean
     */
    private static boolean isAlpha(char c) {
        // Only ASCII letters count here; accented Latin letters go to the catch-all branch in
        // getFirstAlphaFormStr.
        return c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z';
    }

}
