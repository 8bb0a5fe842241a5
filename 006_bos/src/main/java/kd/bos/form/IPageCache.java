package kd.bos.form;

import java.util.List;
import java.util.Map;

/**
 * <h1>页面缓存对象接口。</h1>
 * <pre>
 *      案例：
 *       IPageCache pageCache = this.getView().getPageCache();
 *       String backfromURL = pageCache.get("backURL");
 *       pageCache.put("backURL", backfromURL);
 * </pre>
 *
 */
public interface IPageCache {
    /**
     * <pre>
     *	描述：
     *	  获取pageId
     * </pre>
     * <pre>
     *	使用方法：
     *		String pageId = pageCache.getPageId();
     * </pre>
     *
     * @return 当前页面id
     */
    public String getPageId();

    /**
     * <pre>
     * 	描述：
     * 	  往页面缓存添加键值对
     * </pre>
     * <pre>
     * 	使用方法：
     * 		pageCache.put("backURL", "/bos/bd/BillUrl500_page/index.jsp");
     * </pre>
     *
     * @param key 键
     * @param value 值
     */
    public void put(String key, String value);

    /**
     * <pre>
     * 	描述：
     * 	  往页面缓存添加多个键值对
     * </pre>
     * <pre>
     * 	使用方法：
     *  		Map<String, String> maps = new HashMap<String, String>();
     *  		maps.put("backURL", "/bos/bd/BillUrl500_page/index.jsp");
     * 		maps.put("key", "value");
     * 		pageCache.put(maps);
     * </pre>
     *
     * @param maps 键值对
     */
    public void put(Map<String, String> maps);

    /**
     * <pre>
     * 	描述：
     * 	  根据键获取值
     * </pre>
     * <pre>
     * 	使用方法：
     * 		String url = pageCache.get("url");
     * </pre>
     *
     * @param key
     *            键
     * @return 值
     */
    public String get(String key);

    /**
     * <pre>
     * 	描述：
     * 	  根据键从页面缓存中移除该键值对
     * </pre>
     * <pre>
     * 	使用方法：
     * 		pageCache.remove("url");
     * </pre>
     *
     * @param key
     *            键
     */
    public void remove(String key);

    /**
     * 设置缓存过期时间
     * @param ttl 过期时间
     */
	public void expireAfter(int ttl);
	
	/**
	 * 返回当前pageCache的所有值
	 * 
	 * @return 所有键值对
	 */
	public Map<String, String> getAll();
	
    /**
     * 将大量数据放入缓存区。
     * @param key 存储的名字
     * @param data 数据
     */
	public void putBigObject(String key, String data);

    /**
     * 以指定名称获取数据
     * @param key 存储的名字
     * @return 数据
     */
	public String getBigObject(String key);

    /**
     * 以指定名称删除数据。
     * @param key 存储的名字
     */
	public void removeBigObject(String key);

    /**
     * 保存所有修改。
     */
    public void saveChanges();

    /**
     * 批量删除缓存
     * @param keyList
     */
    public void batchRemove(List<String> keyList);
}
