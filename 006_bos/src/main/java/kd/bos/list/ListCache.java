package kd.bos.list;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.filter.FilterParameter;
import kd.bos.filter.FilterContainerFilterValues;
import kd.bos.form.IPageCache;

/**
 * What a list page's controls keep between requests, in the page's cache under the key of the
 * control: the conditions last searched, the linked bills, the archive and the tree's filter.
 */
public class ListCache {

	private static final String CACHED_FILTER_VALUES = "cachedFilterValues";

	private static final String LINK_QUERY_PKIDS = "linkQueryPkIdCollection";

	private static final String SELECTED_VALUES = "selectedValues";

	private static final String ROUTE_KEY = "routeKey";

	private static final String ARCHIVE_KEY = "archiveKey";

	private static final String TREE_LIST_FILTER = "treeListFilterParameter";

	private static final String TREE_ROOT_LIST_FILTER = "treeRootListFilterParameter";

	private final IPageCache pageCache;

	private final String key;

	private FilterContainerFilterValues cachedFilterValues;

	private String previousFilterValues;

	public ListCache(IPageCache pageCache, String key) {
		this.pageCache = pageCache;
		this.key = key;
	}

	private String get(String name) {
		return pageCache.get(key + "_" + name);
	}

	private void put(String name, String value) {
		if (value == null) {
			pageCache.remove(key + "_" + name);
		} else {
			pageCache.put(key + "_" + name, value);
		}
	}

	/**
	 * The conditions last searched; empty ones when there was no search yet.
	 */
	public FilterContainerFilterValues getCachedFilterValues() {
		if (cachedFilterValues == null) {
			cachedFilterValues = SerializationUtils.fromJsonString(get(CACHED_FILTER_VALUES),
					FilterContainerFilterValues.class);
			if (cachedFilterValues == null) {
				cachedFilterValues = new FilterContainerFilterValues();
			}
		}
		return cachedFilterValues;
	}

	public void setCachedFilterValues(FilterContainerFilterValues cachedFilterValues) {
		previousFilterValues = get(CACHED_FILTER_VALUES);
		this.cachedFilterValues = cachedFilterValues;
		put(CACHED_FILTER_VALUES, cachedFilterValues == null ? null : SerializationUtils.toJsonString(cachedFilterValues));
	}

	/**
	 * Puts back the conditions kept before the last ones were set, as a search that is refused leaves them.
	 */
	public void restoreCachedFilterValues() {
		cachedFilterValues = null;
		put(CACHED_FILTER_VALUES, previousFilterValues);
	}

	/**
	 * The entry last searched in, or null.
	 */
	public String getBillEntryEntity() {
		return getCachedFilterValues().getEntryEntity();
	}

	/**
	 * The bills the list was opened to show; empty when it was opened for all.
	 */
	public LinkQueryPkIdCollection getLinkQueryPkIdCollection() {
		LinkQueryPkIdCollection collection = new LinkQueryPkIdCollection();
		String json = get(LINK_QUERY_PKIDS);
		if (StringUtils.isNotBlank(json)) {
			collection.addAll(SerializationUtils.fromJsonStringToList(json, LinkQueryPkId.class));
		}
		return collection;
	}

	public void putLinkQueryPkIdCollection(LinkQueryPkIdCollection linkQueryPkIdCollection) {
		put(LINK_QUERY_PKIDS, linkQueryPkIdCollection == null || linkQueryPkIdCollection.isEmpty() ? null
				: SerializationUtils.toJsonString(linkQueryPkIdCollection));
	}

	/**
	 * The values of the fast search, by field name.
	 */
	@SuppressWarnings("unchecked")
	public Map<String, Object> getSelectedValues() {
		Map<String, Object> values = SerializationUtils.fromJsonString(get(SELECTED_VALUES), Map.class);
		return values == null ? new HashMap<>() : values;
	}

	public void putSelectedValues(Map<String, Object> selectedValues) {
		put(SELECTED_VALUES, selectedValues == null ? null : SerializationUtils.toJsonString(selectedValues));
	}

	/**
	 * The route of the archive chosen; "" when none was.
	 */
	public String getRouteKey() {
		String routeKey = get(ROUTE_KEY);
		return routeKey == null ? "" : routeKey;
	}

	public void putRouteKey(String routeKey) {
		put(ROUTE_KEY, routeKey);
	}

	public String getArchiveKey() {
		return get(ARCHIVE_KEY);
	}

	public void putArchiveKey(String archiveKey) {
		put(ARCHIVE_KEY, archiveKey);
	}

	/**
	 * The condition of the node chosen in the list's tree; none when no node was.
	 */
	public FilterParameter getTreeListFilterParameter() {
		return getFilterParameter(TREE_LIST_FILTER);
	}

	public void setTreeListFilterParameter(FilterParameter filterParameter) {
		put(TREE_LIST_FILTER, filterParameter == null ? null : SerializationUtils.serializeToBase64(filterParameter));
	}

	/**
	 * The condition of the root of the list's tree.
	 */
	public FilterParameter getTreeRootListFilterParameter() {
		return getFilterParameter(TREE_ROOT_LIST_FILTER);
	}

	public void setTreeRootListFilterParameter(FilterParameter filterParameter) {
		put(TREE_ROOT_LIST_FILTER, filterParameter == null ? null : SerializationUtils.serializeToBase64(filterParameter));
	}

	private FilterParameter getFilterParameter(String name) {
		Object parameter = SerializationUtils.deSerializeFromBase64(get(name));
		return parameter instanceof FilterParameter ? (FilterParameter) parameter : new FilterParameter();
	}

	/**
	 * Saves what was put in the page's cache.
	 */
	public void savePageCache() {
		pageCache.saveChanges();
	}
}
