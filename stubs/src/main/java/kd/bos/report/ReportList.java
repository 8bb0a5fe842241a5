// Stand-in for the platform's ReportList: the grid of a report form, its columns, paging and the plug-in (or query data source) that gives its rows.
package kd.bos.report;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import org.apache.poi.xssf.streaming.SXSSFWorkbook;

import kd.bos.algo.Algo;
import kd.bos.algo.CachedDataSet;
import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.algo.RowUtil;
import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.print.PaperSetting;
import kd.bos.entity.report.IReportCache;
import kd.bos.entity.report.ReportBatchQueryInfo;
import kd.bos.entity.report.ReportByBatchTaskResult;
import kd.bos.entity.report.ReportCacheManager;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.entity.report.ReportTaskParam;
import kd.bos.entity.report.ReportTaskResult;
import kd.bos.exception.KDException;
import kd.bos.fileservice.FileItem;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.mservice.report.ReportService;
import kd.bos.mvc.export.GridExcelExporter;
import kd.bos.orm.ORM;
import kd.bos.report.events.SortAndFilterEvent;
import kd.bos.service.ServiceFactory;
import kd.bos.url.UrlService;

import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.rule.ClientBR;
import kd.bos.form.control.AbstractGrid;

public class ReportList extends AbstractGrid {

	private List<AbstractReportColumn> columns = new ArrayList<>();
	private String reportPluginClassName;
	private boolean showSeq = true;
	private String dataSource;
	private String dataSourceId;
	private List<ClientBR> clientRules = new ArrayList<>();
	private int pageRows = 200;

	@CollectionPropertyAttribute(collectionItemPropertyType = AbstractReportColumn.class)
	public List<AbstractReportColumn> getColumns() {
		return columns;
	}

	public void setColumns(List<AbstractReportColumn> columns) {
		this.columns = columns;
	}

	@SimplePropertyAttribute
	public String getReportPluginClassName() {
		return reportPluginClassName;
	}

	public void setReportPluginClassName(String reportPluginClassName) {
		this.reportPluginClassName = reportPluginClassName;
	}

	@SimplePropertyAttribute
	public boolean isShowSeq() {
		return showSeq;
	}

	public void setShowSeq(boolean showSeq) {
		this.showSeq = showSeq;
	}

	/** The external data source the report reads, when it reads one. */
	@SimplePropertyAttribute
	public String getDataSource() {
		return dataSource;
	}

	public void setDataSource(String dataSource) {
		this.dataSource = dataSource;
	}

	@SimplePropertyAttribute
	public String getDataSourceId() {
		return dataSourceId;
	}

	public void setDataSourceId(String dataSourceId) {
		this.dataSourceId = dataSourceId;
	}

	public List<ClientBR> getClientRules() {
		return clientRules;
	}

	public void setClientRules(List<ClientBR> clientRules) {
		this.clientRules = clientRules;
	}

	@SimplePropertyAttribute
	public int getPageRows() {
		return pageRows;
	}

	public void setPageRows(int pageRows) {
		this.pageRows = pageRows;
	}

	// ---- the query of the grid: the rows of this request, the count and parameter kept in the page cache ----

	private boolean asynQuery;
	private boolean defaultSelectRow;
	private transient DynamicObjectCollection rows;
	private final List<Consumer<PackageDataEvent>> packageDataListeners = new ArrayList<>();

	public void setAsynQuery(boolean asynQuery) {
		this.asynQuery = asynQuery;
	}

	public void setDefaultSelectRow(boolean defaultSelectRow) {
		this.defaultSelectRow = defaultSelectRow;
	}

	public void addPackageDataListener(Consumer<PackageDataEvent> listener) {
		packageDataListeners.add(listener);
	}

	/**
	 * Hands the query to the report service: the task of this control (its data plug-in, query data source or
	 * data source, its columns and the row picked in a left list or tree) and the parameter go to the report
	 * cache under the page and the control (an empty parameter where there is none yet). Then reads the cached rows of the result, and of each further batch
	 * of a report read in batches, keeps them in the order of the parameter's sort, and shows them.
	 */
	public void submitTask(ReportQueryParam queryParam, Object selectedObj) {
		String pageId = getView().getPageId();
		if (queryParam == null) {
			queryParam = new ReportQueryParam();
		}
		getView().getPageCache().put(getKey() + ".queryparam", SerializationUtils.serializeToBase64(queryParam));
		ReportTaskParam taskParam = new ReportTaskParam();
		taskParam.setPluginClassName(reportPluginClassName);
		taskParam.setQueryDataSource(dataSourceId);
		taskParam.setDataSource(dataSource);
		taskParam.setColumns(columns);
		taskParam.setOtherParam(selectedObj);
		IReportCache cache = ReportCacheManager.getInstance().getCache();
		cache.setReportTaskParam(pageId, getKey(), taskParam);
		cache.setReportQueryParam(pageId, queryParam);
		ReportService service = ServiceFactory.getService(ReportService.class);
		service.doQuery(pageId, getKey());
		ReportTaskResult result = cache.getReportTaskResult(pageId, getKey());
		CachedDataSet cached = Algo.getCacheDataSet(result.getCacheId());
		List<Object[]> values = new ArrayList<>();
		addRows(values, cached);
		if (result instanceof ReportByBatchTaskResult) {
			ReportBatchQueryInfo batchInfo = ((ReportByBatchTaskResult) result).getByBatchInfo();
			int batchByRows = Algo.getCacheDataSet(batchInfo.getBatchByDataSetCacheId()).getRowCount();
			String cacheId = "";
			for (int batch = 1; cacheId != null && batch * batchInfo.getCountPerBatch() < batchByRows; batch++) {
				cacheId = service.doQueryByBatch(pageId, getKey(), batch);
				if (cacheId != null) {
					addRows(values, Algo.getCacheDataSet(cacheId));
				}
			}
		}
		String sort = queryParam.getSortInfo();
		DataSet ds = Algo.create(getClass().getName()).createDataSet(values.iterator(), cached.getRowMeta());
		rows = ORM.create().toPlainDynamicObjectCollection(StringUtils.isBlank(sort) ? ds : ds.orderBy(sort.split(",")));
		getView().getPageCache().put(getKey() + ".totalrecords", String.valueOf(rows.size()));
		initGrid();
	}

	private static void addRows(List<Object[]> values, CachedDataSet cached) {
		for (Row row : cached.getList(0, cached.getRowCount())) {
			values.add(RowUtil.toArray(row));
		}
	}

	/** Sends the columns and the rows to the client. */
	public void initGrid() {
		clientViewProxy.invokeControlMethod(getKey(), "initGrid", SerializationUtils.toJsonString(columns),
				plainRows(), defaultSelectRow, asynQuery);
	}

	/** The rows as the client reads them: each a map of its values by field. */
	private List<Map<String, Object>> plainRows() {
		List<Map<String, Object>> plain = new ArrayList<>();
		if (rows != null) {
			for (DynamicObject row : rows) {
				Map<String, Object> values = new LinkedHashMap<>();
				for (IDataEntityProperty property : row.getDataEntityType().getProperties()) {
					values.put(property.getName(), row.get(property));
				}
				plain.add(values);
			}
		}
		return plain;
	}

	public void initEmptyGrid() {
		clientViewProxy.invokeControlMethod(getKey(), "initGrid", SerializationUtils.toJsonString(columns),
				new ArrayList<>(), false, asynQuery);
	}

	/** The number of rows of the last query. */
	public int getTotalRecords() {
		String total = getView().getPageCache().get(getKey() + ".totalrecords");
		return total == null ? 0 : Integer.parseInt(total);
	}

	/** Writes the rows of the last query to an Excel file and returns its download address. */
	public String exportExcel() {
		DynamicObjectCollection data = rows;
		if (data == null) {
			String param = getView().getPageCache().get(getKey() + ".queryparam");
			submitTask(param == null ? null : (ReportQueryParam) SerializationUtils.deSerializeFromBase64(param), null);
			data = rows;
		}
		try (SXSSFWorkbook workbook = new SXSSFWorkbook(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
			workbook.createSheet("sheet1");
			GridExcelExporter<AbstractReportColumn> exporter = new GridExcelExporter<>();
			exporter.setWb(workbook);
			exporter.setSize(data.size());
			exporter.setCaption(getView().getFormShowParameter().getCaption());
			for (AbstractReportColumn column : columns) {
				// a column reads its cells through the field of the rows' type that it names
				if (column instanceof ReportColumn && ((ReportColumn) column).getFieldProperty() == null) {
					ReportColumn reportColumn = (ReportColumn) column;
					reportColumn.setFieldProperty(data.getDynamicObjectType().getProperty(reportColumn.getFieldKey()));
				}
			}
			exporter.export(columns, data, null);
			workbook.write(out);
			String name = getKey() + ".xlsx";
			return UrlService.getAttachmentFullUrl(FileServiceFactory.getAttachmentFileService().upload(new FileItem(name,
					"/report/" + UUID.randomUUID() + "/" + name, new ByteArrayInputStream(out.toByteArray()))));
		} catch (IOException e) {
			throw new KDException(e.getMessage());
		}
	}

	/** Printing to PDF is the print service's work, which is not part of this code; there is no file. */
	public String exportPdf(PaperSetting paperSetting, Map<String, Object> columnSetting) {
		return "";
	}

	/** How each column of the grid may be sorted and filtered. */
	public List<SortAndFilterEvent> getAllColumns() {
		List<SortAndFilterEvent> all = new ArrayList<>();
		for (AbstractReportColumn column : columns) {
			if (column instanceof ReportColumn) {
				SortAndFilterEvent event = new SortAndFilterEvent(((ReportColumn) column).getFieldKey());
				event.setDisplayName(column.getCaption());
				all.add(event);
			}
		}
		return all;
	}

	/** Drops the rows of the last query. */
	public void close() {
		rows = null;
		getView().getPageCache().remove(getKey() + ".totalrecords");
		getView().getPageCache().remove(getKey() + ".queryparam");
	}
}
