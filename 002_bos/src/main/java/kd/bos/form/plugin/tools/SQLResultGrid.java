/*
 * Shows the result of an SQL query in the entry grid "entryentity" once the page data is bound.
 * The route name and SQL text come from the form's custom parameters. The query handler fills a
 * shared column list as a side effect and returns the rows. Column names from that list then drive
 * two client actions in a fixed order: a createGridColumns call that builds the columns, then a
 * data payload whose data index must match those column keys.
 */
package kd.bos.form.plugin.tools;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.events.LoadCustomControlMetasArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.util.StringUtils;

public class SQLResultGrid  extends AbstractFormPlugin {
			
	/**
	 * Serves as the data index of the sequence column, as the "seq" argument of createGridColumns
	 * and as position 1 in each row.
	 */
	private static final String FSEQ_NAME = "fseq";
	private static final String TABLE_KEY_ENTRYENTITY = "entryentity";
	//每页50行
	private static final int PAGE_ROW = 50;
	public static final String COLUMN_LIST = "columnList";
	public static final String DATA_LIST = "dataList";
	public static final String INDEX = "index";
	public static final String DBROUTE = "dbRoute";
	public static final String SQL = "sql";
	private static final String DATAINDEX = "dataIndex";
	private static final String HEADER = "header";
	
	
	 /**
     * 装入用户自定义控件属性的集合。
     * @param e - LoadCustomControlMetasArgs属性的集合
     */
	@Override
	public void loadCustomControlMetas(LoadCustomControlMetasArgs e) {
		super.loadCustomControlMetas(e);
	}
	/**
	 * 页面数据绑定后
	 */
	@Override
    public void afterBindData(EventObject e) {
		super.afterBindData(e);
        handleBusinessLogic();
	}
	
	 /**
     * 创建新数据对象后触发
     * @param e
     */
	@Override
    public void afterCreateNewData(EventObject e) {
		super.afterCreateNewData(e);
    }
	
	private void handleBusinessLogic() {
		Object dbRouteObject = this.getView().getFormShowParameter().getCustomParams().get(DBROUTE);
		Object sqlObject = this.getView().getFormShowParameter().getCustomParams().get(SQL);
		// Nothing is rendered unless a route value is present and the SQL parameter is a String.
		if(dbRouteObject != null && sqlObject instanceof String){//String != null
			String dbRouteText = (String) dbRouteObject;
			String sql = (String) sqlObject;
			// An empty route text keeps the basedata route.
			DBRoute dbRoute = DBRoute.basedata;//默认值
			//如果指定了数据库连接的话
			if(!StringUtils.isEmpty(dbRouteText)){
				dbRoute = DBRoute.of(dbRouteText);
			}
			List<Column> columnList= new ArrayList<Column>(16);
			// columnList starts empty and is filled inside the query handler, so its size
			// afterwards shows whether the query returned any columns.
			List<List<Object>> dataList = getData(dbRoute, sql,columnList); 
			if(columnList.size() >0){
				createGrid(this.getCoulumnList(columnList), TABLE_KEY_ENTRYENTITY);
				// Columns are created before rows are sent, so the grid already has the keys the
				// data index refers to.
				if(dataList != null){
					this.setGridData(this.getCoulumnList(columnList), dataList, TABLE_KEY_ENTRYENTITY);
				}
			}
		}
	}
	
	private List<List<Object>> getData(DBRoute dbRoute, String sql, List<Column> columnList) {
		List<List<Object>> rs= DB.query(dbRoute, sql, new ResultSetHandler<List<List<Object>>>(){
					@Override
					public List<List<Object>> handle(ResultSet rs) throws Exception {
						List<List<Object>> data = new ArrayList<List<Object>>();
						ResultSetMetaData meta = rs.getMetaData();
						int columnNumber = meta.getColumnCount();
						// JDBC metadata columns are numbered from 1.
						for (int i = 1; i <= columnNumber; i++) {
							Column column = new Column();
							column.setName(meta.getColumnName(i));
							column.setcType(meta.getColumnType(i));
							columnList.add(column);
						}
						int i = 0;
						while (rs.next()) {
							List<Object> row = new ArrayList<Object>();
							// 最多返回1000行
							if(++i > 1000){
								break;
							}
							int index = i;
							// Each row starts with its 1-based number twice, for example [3, 3,
							// ...] for the third row, matching positions 0 and 1 in getDataIndex.
							row.add(index);//这一列是rk，列名为rk
							row.add(index);//这一列是序号，列名为fseq
							for (int n = 1; n <= columnNumber; n++) {
								// Each value becomes a string, and SQL NULL becomes an empty
								// string.
								row.add(rs.getObject(n)==null?"":rs.getObject(n).toString());
							}
							data.add(row);
						}
						return data;
					}});
		return rs;
	}
	
	private List<String> getCoulumnList(List<Column> columnList) {
		List<String> reutrnList = null;
		if(columnList!=null) {
			reutrnList = new ArrayList<String>(10);
			for(Column column : columnList) {
				// Names containing a dot get a middle dot instead. Both createGrid and setGridData
				// get their names from this method, so their keys stay equal.
				if(column.getName().indexOf(".")!=-1) {
					reutrnList.add(column.getName().replace(".", "·"));
				}else {
					reutrnList.add(column.getName());
				}
			}
			return reutrnList;
		}
		return null;
	}
	private void setGridData(List<String> colNames, List<List<Object>> rs,String gridKey) {
		Map<String, Object> data = new HashMap<String,Object>();
        data.put("dataindex", getDataIndex(colNames));
        data.put("rows", rs);
        data.put("datacount", rs.size());
        data.put("isSelectedAll", false);
        // The whole result, at most 1000 rows, goes to the client in one payload. Page values are
        // still sent for the grid's pager.
        data.put("isSplitPage", Boolean.FALSE);           
        data.put("pagerows", PAGE_ROW);
        data.put("pageindex", 1);
        // With 120 rows and 50 per page, the result is 3 pages.
        int pageCount = this.getPageCount(PAGE_ROW, rs.size());
        data.put("pagecount", pageCount);
        data.put("realPageCount", pageCount);
        data.put("rowcount", PAGE_ROW);
        IClientViewProxy clientViewProxy = this.getView().getService(IClientViewProxy.class);
        clientViewProxy.setEntryProperty(TABLE_KEY_ENTRYENTITY, "data", data);
	}
	
	
	private int getPageCount(int pageRow, int total){
		int pageCount = 0;
		// Integer division plus one extra page for any remainder: 120 / 50 = 2, remainder 20, so
		// 3. Zero rows give 0 pages.
		pageCount = total / pageRow;
		if(total % pageRow > 0){
			pageCount ++;
		}
		if(pageCount < 0){
			pageCount = 0;
		}
		return pageCount;
	}

	/**
	 * Maps each column key to its position in a row: rk at 0, fseq at 1, query columns from 2 on.
	 * If two names are equal, the later position replaces the earlier one.
	 */
	private Map<String, Integer> getDataIndex(List<String> colNames) {
		Map<String, Integer> dataIndex = new LinkedHashMap<String, Integer>(16);
		dataIndex.put("rk", 0);
		dataIndex.put(FSEQ_NAME, 1);
		for(int i=0;i<colNames.size();i++) {
			dataIndex.put(colNames.get(i), i+2);
		}
		return dataIndex;
	}

	/**
	 * 使用原生api形式动态创建列字段
	 * @param colNames
	 * @param gridKey
	 */
	private void createGrid(List<String> colNames,String gridKey) {
		Map<String, Object> meta = new HashMap<String, Object>();
		meta.put("key", gridKey);//上一步设置的分录页签标识
		meta.put("methodname", "createGridColumns");
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("rk", "rk");
		args.put("seq", FSEQ_NAME);
		args.put("columns", createColumns(colNames));
		// The control method takes its arguments as an array, here holding a single map.
		meta.put("args", new Map[] { args });
		IClientViewProxy clientViewProxy = this.getView().getService(IClientViewProxy.class);
		clientViewProxy.addAction("InvokeControlMethod", meta);
	}

	/**
	 * 设置列信息
	 * @param colNames
	 * @return
	 */
	public List<Map<String, Object>> createColumns(List<String> colNames){
		List<Map<String, Object>> cols = new ArrayList<Map<String, Object>>(10);
		// The rk and sequence columns come first, so the column order matches the row layout and
		// the data index.
		cols.add(genRKColumn());
		cols.add(genSeqColumn());
		Iterator<String> colIt = colNames.iterator();
		while(colIt.hasNext()) {
			 cols.add(this.createColumn(colIt.next()));
		}
		return cols;
	}
	
    public static Map<String, Object> genSeqColumn() {
		Map<String, Object> map = new HashMap<String, Object>(16);
		map.put(DATAINDEX, FSEQ_NAME);
		map.put(HEADER, new LocaleString(ResManager.loadKDString("序号", "SQLResultGrid_0", "bos-form-business", new Object[0])));
		map.put("isColPageFixed", Boolean.TRUE);
		map.put("type", "numberfield");
		map.put("width", 100);
		return map;
	}

	public static Map<String, Object> genRKColumn() {
		Map<String, Object> map = new HashMap<String, Object>(16);
		map.put(DATAINDEX, "rk");
		map.put(HEADER, new LocaleString("rk"));
		// The rk column holds a row key and is hidden from view.
		map.put("visible", false);
		map.put("width", "50");
		return map;
	}
	
	public Map<String, Object> createColumn(String key) {
    	Map<String, Object> map = new HashMap<String, Object>();
    	// The key is used unchanged as the header text and as the data index.
    	map.put(HEADER, new LocaleString(key));
    	map.put("visible", true);
    	map.put(DATAINDEX, key);
		return map;
	}
	
}
