/*
 * Runs report queries for a page and stores their results in the report cache, where the task
 * parameters and query parameters were already placed under the page id. doQuery opens a report
 * read context and takes one of three paths: a tree plugin that returns tree nodes, a batched list
 * when a plugin returns a batch-by data set, or a single list built from a plugin, a query data
 * source entity or a configured data source. List paths put a sequence column first and cache the
 * data set; the single-list path also sums columns and reports progress from 70 to 100.
 * doQueryByBatch later re-runs the plugin for one batch index, using the batching info that
 * checkLargeData recorded in the cached query parameters.
 */
package kd.bos.mservice.report;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import kd.bos.algo.Algo;
import kd.bos.algo.CacheHint;
import kd.bos.algo.CachedDataSet;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.algo.GroupbyDataSet;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.algo.RowMetaFactory;
import kd.bos.algo.RowUtil;
import kd.bos.bdsync.BDSyncThreadContext;
import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.splittingread.ThreadReadWriteContext;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.filter.CompareTypeEnum;
import kd.bos.entity.filter.FilterBuilder;
import kd.bos.entity.filter.FilterField;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.MulComboProp;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.AbstractReportTreeDataPlugin;
import kd.bos.entity.report.DecimalReportColumn;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.FilterItemInfo;
import kd.bos.entity.report.IProgressRecorder;
import kd.bos.entity.report.IReportCache;
import kd.bos.entity.report.ReportBatchQueryInfo;
import kd.bos.entity.report.ReportByBatchTaskResult;
import kd.bos.entity.report.ReportCacheManager;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportColumnGroup;
import kd.bos.entity.report.ReportQueryBuilder;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.entity.report.ReportTaskParam;
import kd.bos.entity.report.ReportTaskResult;
import kd.bos.entity.report.TreeModel;
import kd.bos.entity.report.ds.DataSource;
import kd.bos.entity.report.queryds.ReportFilterField;
import kd.bos.entity.report.queryds.ReportFilterFieldConfig;
import kd.bos.entity.tree.TreeNode;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.orm.query.QFilter;
import kd.bos.report.ReportQuery;
import kd.bos.utils.LogPrintUtil;

/**
 * Holds only a lazily fetched cache handle and a sequence counter as instance state, so tree-list
 * numbering depends on seqIndex being reset before each walk.
 */
public class ReportServiceImpl implements ReportService {

    /**
     * Shared width for every column this class adds itself: the sequence column and the three
     * hidden tree columns.
     */
    private static final LocaleString width = new LocaleString("60px");
    /**
     * Resource project name passed with every localized message key in this class.
     */
    private static final String BOS_MSERVICE_REPORT = "bos-mservice-report";
    /**
     * Key of the row identity column in tree-list reports; it is also the key of the hidden column
     * added for them.
     */
    private static final String ROWID = "rowid";
    /**
     * Filled on first use by getReportCache, which subclasses may override.
     */
    private IReportCache reportCache;

    @Override
    public void doQuery(String pageId, String ctrlId) {
        // Task parameters are looked up per control, query parameters per page, both from the same
        // cache.
        ReportTaskParam param = getReportCache().getReportTaskParam(pageId, ctrlId);
        ReportQueryParam queryParam = getReportCache().getReportQueryParam(pageId);

        // Both contexts are closed when the chosen branch returns or throws, so every query path
        // runs inside the same report thread-read and basedata sync context.
        try (ThreadReadWriteContext ctx = DB.beginThreadRead("report");
                BDSyncThreadContext btc = BDSyncThreadContext.create("report")){
            if (param.isReportTree()) {
                queryTree(pageId, param);
            } else if(checkLargeData(pageId, param, queryParam)){
            	queryLargeDataList(pageId, ctrlId, param, queryParam);
            } else {
                queryList(pageId, ctrlId, param);
            }
        }
    }

    /**
     * Creates a new plugin instance through its no-argument constructor on each call; the
     * unchecked cast means a wrong plugin type only fails where the caller assigns the result.
     * Instantiation errors become a KDException carrying the class.
     */
    private <T> T initReportListDataPlugin(Class<?> reportPluginClass) {
        T reportPlugin = null;
        try {
            reportPlugin = (T) reportPluginClass.newInstance();

        } catch (InstantiationException | IllegalAccessException e) {
            throw new KDException(e, BosErrorCode.reportPluginInitError, new Object[]{reportPluginClass});
        }
        return reportPlugin;
    }

    /**
     * Resolves the class by name through TypesContainer and builds a fresh instance, so
     * checkLargeData, doPluginQuery and doQueryByBatch each work on their own plugin object.
     */
    private <T> T getReportPlugin(ReportTaskParam param) {
        Class<?> reportPluginClass = TypesContainer.getOrRegister(param.getPluginClassName());
        return initReportListDataPlugin(reportPluginClass);
    }

    /**
     * Walks columns recursively through groups and, for each plain column whose field key maps to
     * a basedata property of the entity, copies that property's base entity id onto the column.
     * Columns with an empty key, or keys naming non-basedata properties, are left unchanged.
     */
    private void setReportColumnProp(List<AbstractReportColumn> acols, MainEntityType entityType) {
        for (AbstractReportColumn acol : acols) {
            if (acol instanceof ReportColumn) {
                ReportColumn col = (ReportColumn) acol;
                String fieldName = col.getFieldKey();
                if (StringUtils.isEmpty(fieldName)) {
                    continue;
                }
                DynamicProperty prop = entityType.getProperty(fieldName);
                if (prop instanceof BasedataProp) {
                    BasedataProp p = (BasedataProp) prop;
                    col.setEntityId(p.getBaseEntityId());
                }
            } else if (acol instanceof ReportColumnGroup) {
                ReportColumnGroup g = (ReportColumnGroup) acol;
                setReportColumnProp(g.getChildren(), entityType);
            }

        }
    }

    /**
     * Linear search for the configured filter field whose key and data source id both match;
     * returns null when none matches, which getQFilter treats as skip this filter item.
     */
    private ReportFilterField findDataSourceField(String fieldKey, String entityId,
            ReportFilterFieldConfig reportFilterFieldConfig) {
        for (ReportFilterField reportFilterField : reportFilterFieldConfig.getReportFilterFields()) {
            if (fieldKey.equals(reportFilterField.getKey()) && entityId.equals(reportFilterField.getDataSourceId())) {
                return reportFilterField;
            }

        }
        return null;
    }

    /**
     * Turns raw filter values into strings for the FilterBuilder, choosing by the field's property
     * type. DateProp is checked as a kind of DateTimeProp, so a date-time field is formatted down
     * to seconds while a date field keeps only the day. A multi-select combo value such as "a,b"
     * becomes two entries "a" and "b".
     */
    private List<Object> getFilterValueList(FilterField filterField, List<Object> valueList) {
        List<Object> newValueList = new ArrayList<>();
        if (filterField.getFieldProp() instanceof DateTimeProp && !(filterField.getFieldProp() instanceof DateProp)) {
            // A new formatter per call keeps SimpleDateFormat, which holds mutable state, out of
            // any shared field.
            SimpleDateFormat longTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            for (Object value : valueList) {
                newValueList.add(longTimeFormat.format(value));
            }
        } else if (filterField.getFieldProp() instanceof DateTimeProp) {
            SimpleDateFormat shortTimeFormat = new SimpleDateFormat("yyyy-MM-dd");
            for (Object value : valueList) {
                newValueList.add(shortTimeFormat.format(value));
            }
        } else if (filterField.getFieldProp() instanceof MulComboProp) {
            for (Object value : valueList) {
                String[] split = value.toString().split(",");
                newValueList.addAll(Arrays.asList(split));
            }
        } else {
            for (Object value : valueList) {
                newValueList.add(value.toString());
            }
        }
        return newValueList;
    }

    /**
     * Adds one condition for a filter item to the builder. A compare type configured on the report
     * filter field wins over the item's own compare type; a null value or empty string adds
     * nothing. A single basedata object filters on its primary key with that compare type, while a
     * collection always uses IN over all its primary keys.
     */
    private void setFilterField(FilterItemInfo filterItemInfo, FilterBuilder filterBuilder, MainEntityType entityType,
            ReportFilterField reportFilterField) {
        String fieldName = reportFilterField.getFieldName();
        FilterField filterField = FilterField.create(entityType, fieldName);
        // Thrown before the value is read, so a wrong field name fails even when the item has no
        // value.
        if (filterField == null) {
            throw new KDBizException(BosErrorCode.fieldNotExist, new Object[]{fieldName});
        }

        String compareTypeId = StringUtils.isNotEmpty(reportFilterField.getCompareTypeId())
                ? reportFilterField.getCompareTypeId() : filterItemInfo.getCompareType();

        Object filterVal = filterItemInfo.getValue();
        if (filterVal == null) {
            return;
        }
        if (filterVal instanceof DynamicObject) {
            filterVal = ((DynamicObject) filterVal).getPkValue();
            List<Object> valueList = new ArrayList<>();
            valueList.add(filterVal.toString());
            filterBuilder.addFilterField(fieldName, compareTypeId, "", "", valueList, "");
        } else if (filterVal instanceof DynamicObjectCollection) {
            List<Object> pkValues = new ArrayList<>();
            for (DynamicObject dynamicObject : (DynamicObjectCollection) filterVal) {
                pkValues.add(dynamicObject.getPkValue().toString());
            }
            filterBuilder.addFilterField(fieldName, CompareTypeEnum.IN.getId(), "", "", pkValues, "");
        } else if (filterVal instanceof String && !StringUtils.isEmpty((String) filterVal)
                || (!(filterVal instanceof String))) {
            List<Object> valueList = new ArrayList<>();
            valueList.add(filterVal);
            List<Object> filterValueList = getFilterValueList(filterField, valueList);
            filterBuilder.addFilterField(fieldName, compareTypeId, "", "", filterValueList, "");
        }
    }

    /**
     * Builds QFilters only from filter items that have a configured field for this data source
     * entity; items without a match or with an empty field name are skipped. With no items at all
     * it returns a new empty ArrayList, so the caller can append to it.
     */
    private List<QFilter> getQFilter(ReportQueryParam queryParam, MainEntityType entityType, String entityId) {
        List<QFilter> qfilter = new ArrayList<>();

        FilterInfo filter = queryParam.getFilter();
        if (filter.getFilterItems().isEmpty()) {
            return qfilter;
        }
        FilterBuilder filterBuilder = new FilterBuilder(entityType);
        for (FilterItemInfo f : filter.getFilterItems()) {
            ReportFilterField reportFilterField = findDataSourceField(f.getPropName(), entityId,
                    queryParam.getReportFilterFieldConfig());
            if (reportFilterField == null || StringUtils.isEmpty(reportFilterField.getFieldName())) {
                continue;
            }
            setFilterField(f, filterBuilder, entityType, reportFilterField);
        }
        filterBuilder.buildFilter();
        return filterBuilder.getQFilters();
    }

    /**
     * Combines the item filters with the entity's common filter, when the filter info has one for
     * this entity id.
     */
    private List<QFilter> getQueryDataSourceFilter(ReportQueryParam queryParam, String entityId,
            MainEntityType entityType) {
        List<QFilter> qfilters = getQFilter(queryParam, entityType, entityId);
        QFilter commFilter = queryParam.getFilter().getCommFilter(entityId);
        if (commFilter != null) {
            qfilters.add(commFilter);
        }
        return qfilters;
    }

    /**
     * Runs a list plugin: it injects a progress recorder, the cached query parameters and the
     * selected object into the plugin's fields by reflection, marks batch 0 as current when
     * batching is on, calls the plugin's query and appends the plugin's columns to the caller's
     * list. The caller must close the returned data set.
     */
    private DataSet doPluginQuery(String pageId, ReportTaskParam param, List<AbstractReportColumn> columns) {
        ReportQueryParam queryParam = null;
        Object selectedObj = null;
        DataSet dataSet = null;

        AbstractReportListDataPlugin reportPlugin = getReportPlugin(param);
        try {
            setProgerssRecorder(pageId, reportPlugin, AbstractReportListDataPlugin.class);

            queryParam = getQueryParam(pageId, reportPlugin);
            selectedObj = getSelectObject(pageId, param, reportPlugin);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            throw new KDException(String.format(
                    ResManager.loadKDString("%s类不存在属性%s或%s或%s", "ReportServiceImpl_1",
                            BOS_MSERVICE_REPORT, new Object[0]),
                    "AbstractReportListDataPlugin", "progerssRecorder", "queryParam", "selectedObj"));
        }
        try {
        	// For a batched report the plugin's first query must see batch index 0, and the cache
        	// is updated so later reads of the query parameters agree with it.
        	if (getByBatchInfo(queryParam).isLargeData()) {
        		prepareCurrentBatch(pageId, queryParam, 0);
        	}
            dataSet = reportPlugin.query(queryParam, selectedObj);
            // getColumns receives the task's configured columns; its result is appended to the
            // caller's list, which the callers then prefix with the sequence column.
            columns.addAll(reportPlugin.getColumns(param.getColumns()));
            return dataSet;
        } catch (KDBizException e) {
            throw new KDBizException(e, BosErrorCode.reportQueryError, e.getMessage());
        } catch (Throwable e) {
            throw new KDException(e, BosErrorCode.reportQueryError, e.getMessage());
        }
    }

    /**
     * Sets the current batch on the batch info inside the query parameters and writes the whole
     * parameter object back to the cache under the page id.
     */
    private void prepareCurrentBatch(String pageId, ReportQueryParam queryParam, int batchIndex) {
        getByBatchInfo(queryParam).setCurrentBatchIndex(batchIndex);
        // 更新缓存
        getReportCache().setReportQueryParam(pageId, queryParam);
    }

    private ReportBatchQueryInfo getByBatchInfo(ReportQueryParam queryParam) {
        return (ReportBatchQueryInfo) queryParam.byBatchInfo();
    }

    /**
     * Queries a configured entity directly: filters come from the page's filter items and common
     * filter, the select list is every non-empty data index among the configured columns including
     * nested groups, and the configured columns become the result columns after basedata columns
     * get their entity ids.
     */
    private DataSet doQueryDataSourceQuery(String pageId, ReportTaskParam param, List<AbstractReportColumn> columns) {
        ReportQuery reportQuery = new ReportQuery();
        ReportQueryBuilder reportQueryBuilder = new ReportQueryBuilder();
        ReportQueryParam queryParam = getReportCache().getReportQueryParam(pageId);

        MainEntityType entityType = EntityMetadataCache.getDataEntityTypeById(param.getQueryDataSource());
        List<QFilter> queryDataSourceFilter = getQueryDataSourceFilter(queryParam, param.getQueryDataSource(),
                entityType);
        reportQueryBuilder.setFilters(queryDataSourceFilter.toArray(new QFilter[0]));
        reportQueryBuilder.setEntityType(entityType);
        List<String> selectFieldsList = new ArrayList<>();
        for (AbstractReportColumn abstractReportColumn : param.getColumns()) {
            addSelectField(abstractReportColumn, selectFieldsList);
        }
        // With no selectable fields the query is refused instead of running with an empty select
        // list.
        if (selectFieldsList.isEmpty()) {
            throw new KDBizException(ResManager.loadKDString("没有配置查询数据源字段", "ReportServiceImpl_2",
                    BOS_MSERVICE_REPORT, new Object[0]));
        }
        reportQueryBuilder.setSelectFields(String.join(",", selectFieldsList));

        columns.addAll(param.getColumns());
        setReportColumnProp(columns, entityType);
        return reportQuery.queryData(reportQueryBuilder);
    }

    /**
     * Depth-first, so select fields keep column order; columns A, group(B, C), D give A, B, C, D.
     */
    private void addSelectField(AbstractReportColumn abstractReportColumn, List<String> selectFieldsList) {
        if (abstractReportColumn instanceof ReportColumn) {
            ReportColumn reportColumn = (ReportColumn) abstractReportColumn;
            if (StringUtils.isNotEmpty(reportColumn.getDateIndex())) {
                selectFieldsList.add(reportColumn.getDateIndex());
            }
        } else if (abstractReportColumn instanceof ReportColumnGroup) {
            ReportColumnGroup group = (ReportColumnGroup) abstractReportColumn;
            for (AbstractReportColumn column : group.getChildren()) {
                addSelectField(column, selectFieldsList);
            }
        }
    }

    /**
     * Builds one complete list result from the first source configured, in this order: plugin
     * class, query data source entity, data source definition. For tree lists each row gets an
     * fseq value from a depth-first walk of rowid/pid links and rows are reordered by it. The data
     * set is cached, a copy is summed for the summary row, and the task result is stored for the
     * control. On failure progress is set to 100 with the stack trace saved, then the error is
     * rethrown.
     */
    private void queryList(String pageId, String ctrlId, ReportTaskParam param) {
        ReportCacheManager.getInstance().getCache().setProgress(pageId, 70);
        // Every data set opened here is closed in the finally block, whichever path ran.
        DataSet dataSet = null, ds = null, orderDs = null, sumDataSet = null;
        try {
            ReportQueryParam queryParam = getReportCache().getReportQueryParam(pageId);
            List<AbstractReportColumn> columns = new ArrayList<>();
            if (!StringUtils.isEmpty(param.getPluginClassName())) {
                dataSet = doPluginQuery(pageId, param, columns);
            } else if (StringUtils.isNotEmpty(param.getQueryDataSource())) {
                dataSet = doQueryDataSourceQuery(pageId, param, columns);
            } else if (!StringUtils.isEmpty(param.getDataSource())) {
                Object selectedObj = getReportCache().getOtherQueryParam(param, pageId);
                DataSource dataSource = param.getDataSource(queryParam, selectedObj);
                dataSet = dataSource.getDataSet();
                // Here columns is replaced rather than appended to, unlike the other two branches.
                columns = dataSource.getColumns(param.getColumns());
            } else {
                throw new KDBizException(ResManager.loadKDString("没有设置报表数据源插件或没有设置报表数据源", "ReportServiceImpl_3",
                        BOS_MSERVICE_REPORT, new Object[0]));
            }
            // The sequence column goes in at index 0 before the tree columns are inserted at 1 to
            // 3.
            addSeqColumn(columns);

            if (queryParam.isTreeReportList()) {
                addTreeReportColumn(columns);

                // A copy is read so the original data set can still be iterated below; each row
                // adds rowid mapped to its parent id, in row order.
                DataSet copyDs = dataSet.copy();
                Map<String, String> allData = new LinkedHashMap<>();
                for (Row row : copyDs) {
                    allData.put(row.getString(ROWID), row.getString("pid"));
                }
                if (copyDs != null) {
                    copyDs.close();
                }

                // Root rows are those whose pid is "0", and numbering starts again at 1 for each
                // query through the shared counter.
                Map<String, Integer> seqMap = new HashMap<>();
                seqIndex.set(1);
                // Rows r1 (pid 0), r2 (pid 0), r3 (pid r1) give r1=1, r3=2, r2=3, so children
                // follow their parent before the next sibling.
                reSetRowData(seqMap, allData, "0");
                // The new meta is the old fields plus an integer fseq at the end, matching
                // rowAddField, which appends the value last.
                RowMeta seqRowMeta = rowMetaAddField(dataSet.getRowMeta(), "fseq", DataType.IntegerType);
                List<Object[]> seqRows = new ArrayList<>();
                for (Row row : dataSet) {
                    Row perRow = RowUtil.persist(row);
                    // Rows not reached from a root get a null fseq.
                    Object[] newRows = rowAddField(perRow, seqMap.get(row.getString(ROWID)));
                    seqRows.add(newRows);
                }
                // The persisted rows are rebuilt into a new data set so it can be sorted on fseq.
                ds = Algo.create(getClass().getName()).createDataSet(seqRows.iterator(), seqRowMeta);
                orderDs = ds.orderBy(new String[]{"fseq"});
            }

            ReportCacheManager.getInstance().getCache().setProgress(pageId, 80);
            CachedDataSet cachedDataSet = null;
            // The summed copy and the cached set come from the same data set, so the summary
            // matches the displayed rows.
            if (queryParam.isTreeReportList() && orderDs != null) {
                sumDataSet = orderDs.copy();
                cachedDataSet = orderDs.cache(CacheHint.getDefault());
            } else {
                sumDataSet = dataSet.copy();
                cachedDataSet = dataSet.cache(CacheHint.getDefault());
            }
            ReportCacheManager.getInstance().getCache().setProgress(pageId, 90);
            ReportTaskResult rs = new ReportTaskResult(cachedDataSet.getCacheId(), columns);
            rs.setSummaryValueMap(getSummary(rs.getReportColumnList(), sumDataSet));
            getReportCache().setReportTaskResult(pageId, ctrlId, rs);
            ReportCacheManager.getInstance().getCache().setProgress(pageId, 100);
        } catch (KDBizException e) {
            endProgressWithError(pageId, e);
            LogPrintUtil.printExceptionMessage(e, e.getMessage());
            throw new KDBizException(e.getMessage());
        } catch (Exception e) {
            endProgressWithError(pageId, e);
            LogPrintUtil.printExceptionMessage(e, e.getMessage());
            throw new KDException(e, BosErrorCode.reportQueryError, e.getMessage());
        } finally {
            if (dataSet != null) {
                dataSet.close();
            }
            if (ds != null) {
                ds.close();
            }
            if (orderDs != null) {
                orderDs.close();
            }
            if (sumDataSet != null) {
                sumDataSet.close();
            }
        }
    }
    
    /**
     * Decides whether a plugin report is batched: a non-null queryBatchBy result is cached, its
     * cache id and a large-data flag are stored in the query parameters, and those parameters are
     * written back to the cache. Reports without a plugin, and plugins returning null, are not
     * batched; tree lists with a batch-by set are rejected.
     */
    private boolean checkLargeData(String pageId, ReportTaskParam param, ReportQueryParam queryParam) {
		DataSet batchBy = null;
		try {
			if (StringUtils.isEmpty(param.getPluginClassName())) {
				return false;
			}
			
			AbstractReportListDataPlugin reportPlugin = getReportPlugin(param);
			batchBy = reportPlugin.queryBatchBy(queryParam);
			if (batchBy == null) {
				return false;
			}
			
			if (queryParam.isTreeReportList()) {
                throw new KDBizException("树形报表目前不支持分批取数，插件中queryBatchBy不需要实现");
            }
			
			CachedDataSet cachedBatchBy = batchBy.cache(CacheHint.getDefault());
			
			ReportBatchQueryInfo queryByBatchInfo = getByBatchInfo(queryParam);
			queryByBatchInfo.setLargeData(true);
			queryByBatchInfo.setBatchByDataSetCacheId(cachedBatchBy.getCacheId());
			
			// -1 means no batch size was set, so one is chosen from the batch-by row count: 50,000
			// rows is over 10,000 and gives 1,000 per batch, while 500 rows gives 10.
			if (queryByBatchInfo.getCountPerBatch() == -1) {
				int rowCount = cachedBatchBy.getRowCount();
				
				int countPerBatch;
				if (rowCount > 100000) {
				    countPerBatch = 10000;
				}
				else if (rowCount > 10000) {
				    countPerBatch = 1000;
				}
				else if (rowCount > 1000) {
				    countPerBatch = 100;
				}
				else {
				    countPerBatch = 10;
				}
				queryByBatchInfo.setCountPerBatch(countPerBatch);
			}
			
			// 更新缓存
			getReportCache().setReportQueryParam(pageId, queryParam);
			return true;
		}
		finally {
			if (batchBy != null) {
				batchBy.close();
			}
		}
	}
    
    /**
     * Builds the first part of a batched report: runs the plugin with batch 0, puts the sequence
     * column first, caches the data set and stores a batch task result carrying the page id and
     * batch info. No summary is computed; the summary map is left empty.
     */
    private void queryLargeDataList(String pageId, String ctrlId, ReportTaskParam param, ReportQueryParam queryParam) {
        ReportCacheManager.getInstance().getCache().setProgress(pageId, 70);
        DataSet dataSet = null;
        try {
            List<AbstractReportColumn> columns = new ArrayList<>();
            if (StringUtils.isEmpty(param.getPluginClassName())) {
                throw new KDBizException(ResManager.loadKDString("没有设置报表数据源插件或没有设置报表数据源", "ReportServiceImpl_3",
                        BOS_MSERVICE_REPORT, new Object[0]));
            }
            dataSet = doPluginQuery(pageId, param, columns);
            addSeqColumn(columns);
            
            ReportCacheManager.getInstance().getCache().setProgress(pageId, 80);
            CachedDataSet cachedDataSet = dataSet.cache(CacheHint.getDefault());
            ReportCacheManager.getInstance().getCache().setProgress(pageId, 90);
            
            ReportBatchQueryInfo byBatchInfo = getByBatchInfo(queryParam);
            ReportTaskResult rs = new ReportByBatchTaskResult(pageId, cachedDataSet.getCacheId(), columns, byBatchInfo);
            rs.setSummaryValueMap(new HashMap<String, Object>(16));
            getReportCache().setReportTaskResult(pageId, ctrlId, rs);
            ReportCacheManager.getInstance().getCache().setProgress(pageId, 100);
        } catch (KDBizException e) {
            endProgressWithError(pageId, e);
            throw new KDBizException(e.getMessage());
        } catch (KDException e) {
            endProgressWithError(pageId, e);
            throw new KDException(e, BosErrorCode.reportQueryError, e.getMessage());
        } finally {
            if (dataSet != null) {
                dataSet.close();
            }
        }
    }

    /**
     * Ends the query's progress and keeps the error's stack trace for the page.
     */
    private void endProgressWithError(String pageId, Exception e) {
        // Progress 100 marks the query as finished on failure just as on success.
        ReportCacheManager.getInstance().getCache().setProgress(pageId, 100);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        e.printStackTrace(new PrintStream(baos));
        ReportCacheManager.getInstance().getCache().setExceptionMsg(pageId, baos.toString());
    }

    /**
     * Sums every decimal column whose summary setting is non-zero, over all rows as one group.
     * Each sum is keyed by the column's data index, or by its field key when the data index is
     * null, and the result map translates back to field keys; a column with field key amount and
     * data index famount is summed as famount and reported as amount.
     */
    private Map<String, Object> getSummary(List<ReportColumn> columns, DataSet sumDataSet) {
        Map<String, Object> summaryValueMap = new HashMap<>(16);
        Map<String, String> fieldKeyMap = new HashMap<>(16);
        List<AbstractReportColumn> summaryColumns = new ArrayList<>(16);
        for (AbstractReportColumn column : columns) {
            int summary = 0;
            if (column instanceof DecimalReportColumn) {
                summary = ((DecimalReportColumn) column).getSummary();
                if (summary == 0) {
                    continue;
                }
                summaryColumns.add(column);
            }
        }
        // Grouping by null fields makes one group over all rows, giving a single summary row.
        GroupbyDataSet gDataSet = sumDataSet.groupBy(null);
        for (AbstractReportColumn summaryColumn : summaryColumns) {
            String sumKey = ((DecimalReportColumn) summaryColumn).getDateIndex() == null
                    ? ((DecimalReportColumn) summaryColumn).getFieldKey()
                    : ((DecimalReportColumn) summaryColumn).getDateIndex();
            fieldKeyMap.put(sumKey, ((DecimalReportColumn) summaryColumn).getFieldKey());
            gDataSet = gDataSet.sum(sumKey);
        }
        sumDataSet = gDataSet.finish();
        if (sumDataSet.hasNext()) {
            int count = sumDataSet.getRowMeta().getFieldCount();
            Field[] fields = sumDataSet.getRowMeta().getFields();
            Row next = sumDataSet.next();
            for (int i = 0; i < count; i++) {
                // Result field aliases are matched to sum keys through fieldKeyMap to recover each
                // column's field key.
                summaryValueMap.put(fieldKeyMap.get(fields[i].getAlias()), next.get(i));
            }

        }
        sumDataSet.close();
        return summaryValueMap;
    }

    /**
     * Writes the cached query parameters into the plugin's queryParam field by reflection; the
     * field is looked up on AbstractReportListDataPlugin because getDeclaredField does not see
     * fields inherited by the plugin subclass.
     */
    private ReportQueryParam getQueryParam(String pageId, AbstractReportListDataPlugin reportPlugin)
            throws NoSuchFieldException, IllegalAccessException {
        ReportQueryParam queryParam;
        queryParam = getReportCache().getReportQueryParam(pageId);
        java.lang.reflect.Field queryParamField = AbstractReportListDataPlugin.class.getDeclaredField("queryParam");
        queryParamField.setAccessible(true);
        queryParamField.set(reportPlugin, queryParam);
        return queryParam;
    }

    /**
     * Injects a new ReportProgressRecorder for the page into the progerssRecorder field declared
     * on the given base class, so list and tree plugins can share this method.
     */
    private <T> void setProgerssRecorder(String pageId, T instancePlugin, Class<?> reportPlugin)
            throws NoSuchFieldException, IllegalAccessException {
        java.lang.reflect.Field recorderField = reportPlugin.getDeclaredField("progerssRecorder");
        recorderField.setAccessible(true);
        IProgressRecorder progressRecorder = new ReportProgressRecorder(pageId);
        recorderField.set(instancePlugin, progressRecorder);
    }

    /**
     * The selected object is only written to the plugin when it is not null, but is returned
     * either way for the query call.
     */
    private Object getSelectObject(String pageId, ReportTaskParam param, AbstractReportListDataPlugin reportPlugin)
            throws NoSuchFieldException, IllegalAccessException {
        Object selectedObj;
        java.lang.reflect.Field selectedObjField = AbstractReportListDataPlugin.class.getDeclaredField("selectedObj");
        selectedObjField.setAccessible(true);
        selectedObj = getReportCache().getOtherQueryParam(param, pageId);
        if (selectedObj != null) {
            selectedObjField.set(reportPlugin, selectedObj);
        }
        return selectedObj;
    }

    /**
     * Builds a frozen integer column with key fseq and always places it at index 0.
     */
    private void addSeqColumn(List<AbstractReportColumn> columns) {
        ReportColumn seqCol = new ReportColumn();
        seqCol.setCaption(new LocaleString(ResManager.loadKDString("序号", "ReportServiceImpl_0", BOS_MSERVICE_REPORT,
                new Object[0])));
        seqCol.setWidth(width);
        seqCol.setFieldKey("fseq");
        seqCol.setFreeze(true);
        seqCol.setFieldType("integer");
        columns.add(0, seqCol);
    }

    /**
     * Tree reports require a plugin class; the plugin gets a progress recorder, then receives the
     * cached query parameters and the task's other param cast to String, and the returned nodes
     * are stored as the page's tree model. Any failure becomes a business error.
     */
    private void queryTree(String pageId, ReportTaskParam param) {
        if (StringUtils.isEmpty(param.getPluginClassName())) {
            throw new KDException(BosErrorCode.reportPluginNotFound, new Object[0]);
        }
        try {
            ReportCacheManager.getInstance().getCache().setProgress(pageId, 50);
            AbstractReportTreeDataPlugin reportPlugin = getReportPlugin(param);
            setProgerssRecorder(pageId, reportPlugin, AbstractReportTreeDataPlugin.class);
            List<TreeNode> treeNodes = reportPlugin.query(getReportCache().getReportQueryParam(pageId), (String) param.getOtherParam());
            getReportCache().setReportTreeModel(pageId, new TreeModel(treeNodes));
            ReportCacheManager.getInstance().getCache().setProgress(pageId, 100);
        } catch (Throwable e) {
            throw new KDBizException(e, BosErrorCode.reportQueryError, e.getMessage());
        }
    }

    /**
     * Takes the cache from ReportCacheManager once and reuses it for this instance.
     */
    protected IReportCache getReportCache() {
        if (reportCache == null) {
            reportCache = ReportCacheManager.getInstance().getCache();
        }
        return reportCache;
    }

    /**
     * Adds hidden pid, isgroupnode and rowid columns at positions 1 to 3, right after the sequence
     * column, so the list must already hold at least one column.
     */
    private void addTreeReportColumn(List<AbstractReportColumn> columns) {
        ReportColumn parentColumn = new ReportColumn();
        parentColumn.setCaption(new LocaleString("pid"));
        parentColumn.setWidth(width);
        parentColumn.setFieldKey("pid");
        parentColumn.setHide(true);
        parentColumn.setFieldType("text");
        columns.add(1, parentColumn);

        ReportColumn groupColumn = new ReportColumn();
        groupColumn.setCaption(new LocaleString("isgroupnode"));
        groupColumn.setWidth(width);
        groupColumn.setFieldKey("isgroupnode");
        groupColumn.setHide(true);
        groupColumn.setFieldType("boolean");
        columns.add(2, groupColumn);

        ReportColumn currentColumn = new ReportColumn();
        currentColumn.setCaption(new LocaleString(ROWID));
        currentColumn.setWidth(width);
        currentColumn.setFieldKey(ROWID);
        currentColumn.setHide(true);
        currentColumn.setFieldType("text");
        columns.add(3, currentColumn);
    }

    /**
     * Running sequence number for reSetRowData; queryList sets it to 1 before each walk.
     */
    private AtomicInteger seqIndex = new AtomicInteger();

    /**
     * Depth-first numbering: each child of parentId, in map order, takes the next number and then
     * has its own children numbered before its next sibling.
     */
    private void reSetRowData(Map<String, Integer> seqMap, Map<String, String> allData, String parentId) {
        for (Map.Entry<String, String> entry : allData.entrySet()) {
            if (parentId.equals(entry.getValue())) {
                seqMap.put(entry.getKey(), seqIndex.getAndIncrement());
                reSetRowData(seqMap, allData, entry.getKey());
            }
        }
    }

    /**
     * Copies the row's values and appends one value at the end, matching the field order
     * rowMetaAddField builds.
     */
    private Object[] rowAddField(Row row, Object fieldValue) {
        Object[] rowValues = RowUtil.toArray(row);
        int len = rowValues.length;

        Object[] newValues = new Object[len + 1];
        System.arraycopy(rowValues, 0, newValues, 0, len);
        newValues[len] = fieldValue;

        return newValues;
    }

    /**
     * Fields (rowid, pid, amount) plus fseq give four fields with fseq last, typed as passed in.
     */
    private RowMeta rowMetaAddField(RowMeta rowMeta, String fieldName, DataType fieldType) {
        int count = rowMeta.getFieldCount();
        String[] fieldNames = new String[count + 1];
        DataType[] dataTypes = new DataType[count + 1];
        List<DataType> dsDataType = rowMeta.getTypes();
        for (int i = 0; i < count; i++) {
            fieldNames[i] = rowMeta.getFieldName(i);
            dataTypes[i] = dsDataType.get(i);
        }
        fieldNames[count] = fieldName;
        dataTypes[count] = fieldType;
        return RowMetaFactory.createRowMeta(fieldNames, dataTypes);
    }

    /**
     * Fetches one batch of a batched report: a fresh plugin is created, the batch index is written
     * into the cached query parameters and the plugin query result is cached. Returns the cache
     * id, or null when the batch has no rows. Unlike doPluginQuery, nothing is injected into the
     * plugin and null is passed as the selected object.
     */
    @Override
    public String doQueryByBatch(String pageId, String ctrlId, int batchIndex) {
    	ReportTaskParam param = getReportCache().getReportTaskParam(pageId, ctrlId);
        ReportQueryParam queryParam = getReportCache().getReportQueryParam(pageId);

        try (ThreadReadWriteContext ctx = DB.beginThreadRead("report");
                BDSyncThreadContext btc = BDSyncThreadContext.create("report")){
        	DataSet dataSet = null;
            try {
	            AbstractReportListDataPlugin reportPlugin = getReportPlugin(param);
	            prepareCurrentBatch(pageId, queryParam, batchIndex);
	            dataSet = reportPlugin.query(queryParam, null);
	            CachedDataSet cachedDataSet = dataSet.cache(CacheHint.getDefault());
	            if (cachedDataSet.getRowCount() == 0) {
	            	return null;
	            } else {
	                return cachedDataSet.getCacheId();
	            }
				
			} catch (KDBizException e) {
                throw new KDBizException(e.getMessage());
            } catch (KDException e) {
                throw new KDException(e, BosErrorCode.reportQueryError, e.getMessage());
            } catch (Throwable e) {
                throw new KDBizException(e.getMessage());
            } finally {
                if (dataSet != null) {
                    dataSet.close();
                }
            }
        }
    }
}
