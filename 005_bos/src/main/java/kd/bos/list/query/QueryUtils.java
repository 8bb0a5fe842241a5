/*
 * Turns a data set or row iterator into one page of list results for a QueryBuilder. Columns are
 * matched to properties of the builder's return entity type, rows inside the page window become
 * DynamicObjects, and bills are numbered with a sequence that rises whenever the primary key
 * changes. Totals for sum fields are accumulated over every row iterated, not only the page, and
 * idHistoryList keeps a header or entry amount from being counted once per detail row. Static
 * helpers turn SummaryResult lists into a comma-joined string of URL-encoded serialized objects
 * and back, the form read by PageRowCacheUtils.
 */
package kd.bos.list.query;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.NumberFormatProvider;
import kd.bos.entity.SubEntryType;
import kd.bos.entity.datamodel.FmtField;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.datamodel.NumberPrecision;
import kd.bos.entity.list.QueryBuilder;
import kd.bos.entity.list.QueryResult;
import kd.bos.entity.list.SummaryResult;
import kd.bos.entity.property.BasedataProp;
import kd.bos.ksql.util.StringUtil;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.io.ByteArrayOutputStream;

public class QueryUtils
{
  /**
   * Supplies start, limit, return entity type, primary key fields, sum fields and decimal fields.
   */
  QueryBuilder queryBuilder;
  /**
   * Holds bill ids and bill id + entry id strings already summed; nothing in this class clears it,
   * so the history carries over between calls on the same instance.
   */
  Set<String> idHistoryList = new HashSet();
  private static Log logger = LogFactory.getLog(QueryUtils.class);
  int startBillIndex = 1;

  public int getStartBillIndex() {
    return this.startBillIndex;
  }

  public void setStartBillIndex(int startBillIndex) {
    this.startBillIndex = startBillIndex;
  }

  public QueryUtils(QueryBuilder queryBuilder)
  {
    this.queryBuilder = queryBuilder;
  }

  /**
   * Skips getStart rows on the data set, then wraps the iterator so it ends after getLimit rows,
   * and closes the data set even when building fails. For start 20 and limit 10, rows 21 to 30
   * pass, and the data count set on the result is the page's row count.
   */
  public QueryResult getQueryResult(DataSet ds)
  {
    try {
      final Iterator iter = ds.iterator();

      for (int i = 0; (i < this.queryBuilder.getStart()) && (iter.hasNext()); ++i) {
        iter.next();
      }
      Iterator pagedIter = new Iterator<Row>()
      {
        int i = 0;

        public Row next()
        {
          return (Row)iter.next();
        }

        public boolean hasNext() {
          // The counter rises on every hasNext call, so the quota counts calls; the inner loop
          // calls hasNext once per row, letting exactly limit rows through.
          if (++this.i > QueryUtils.this.queryBuilder.getLimit()) {
            return false;
          }
          return iter.hasNext();
        }
      };
      // The inner method applies start and limit by row index, so it is given start 0 for rows
      // already offset here.
      return getQueryResult(pagedIter, ds.getRowMeta(), true, 0);
    } finally {
      ds.close();
    }
  }

  /**
   * Serializes with Java serialization, maps each byte to one character via ISO-8859-1, then
   * URL-encodes so no comma survives and sRListToStr can join with commas. Returns null after
   * logging on failure.
   */
  public static String objToStr(Object obj) {
    String serStr = null;
    try (ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
         ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream)) {
      objectOutputStream.writeObject(obj);
      serStr = byteArrayOutputStream.toString("ISO-8859-1");
      serStr = URLEncoder.encode(serStr, "UTF-8");
    }
    catch (Exception exception) {
      logger.error(exception.getMessage(), exception);
    }
    return serStr;
  }

  /**
   * Reverses objToStr: URL-decode, back to bytes through ISO-8859-1, then deserialize; any failure
   * is logged and null is returned.
   */
  public static Object strToObj(String serStr) {
    Object obj = null;
    try {
      String deserStr = URLDecoder.decode(serStr, "UTF-8");
      ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(deserStr.getBytes("ISO-8859-1"));

      ObjectInputStream objectInputStream = new ObjectInputStream(byteArrayInputStream);
      obj = objectInputStream.readObject();
    } catch (Exception e) {
      logger.error(e.getMessage(), e);
    }
    return obj;
  }

  /**
   * A null or empty string gives an empty list; a piece that fails to decode is added as null.
   */
  public static List<SummaryResult> getSRList(String sRStr) {
    List result = new ArrayList();
    if (!StringUtil.isEmpty(sRStr)) {
      String[] arr = sRStr.split(",");
      for (String str : arr) {
        result.add((SummaryResult)strToObj(str));
      }
    }
    return result;
  }

  /**
   * An empty list gives an empty string; "a" and "b" encoded give "a,b" with no trailing comma.
   */
  public static String sRListToStr(List<SummaryResult> list) {
    StringBuilder sbStr = new StringBuilder();
    int size = list.size();
    for (int i = 0; i < size; ++i) {
      if (i < size - 1) {
        sbStr.append(objToStr(list.get(i)));
        sbStr.append(',');
      } else {
        sbStr.append(objToStr(list.get(i)));
      }
    }
    return sbStr.toString();
  }

  /**
   * Subentry fields are always summed; entry fields only when bill id + entry id has not been
   * seen; header fields only when the bill id has not been seen. For example, a header amount on
   * rows for bill 1 with entries e1 and e2 is added on the first row and skipped on the second.
   */
  private boolean isNeedSum(ListField listField, String thisId, String thisEntryId, String thisSubEntryId)
  {
    IDataEntityType dataEntityType = listField.getSrcFieldProp().getParent();
    return ((((dataEntityType instanceof SubEntryType)) || ((dataEntityType instanceof EntryType)) && (!(dataEntityType instanceof SubEntryType)) && (!this.idHistoryList.contains(thisId + thisEntryId)))) || ((!(((dataEntityType instanceof EntryType)) || ((dataEntityType instanceof SubEntryType)))) && (!this.idHistoryList.contains(thisId)));
  }

  /**
   * Reads the bill id, and the entry and subentry ids when there are two or three primary key
   * fields, from the row via mappers; these columns must be mapped and non-null. Sum values are
   * added as BigDecimal built from their text.
   */
  public void addRowSummaryResult(Row row, Map<String, Mapper> mappers, Map<String, SummaryResult> sumResultsMap)
  {
    String thisId;
    String thisSubEntryId;
    String thisEntryId = thisSubEntryId = "";

    List<ListField> list = this.queryBuilder.getPkFields();

    thisId = row.get(mappers.get(list.get(0).getFieldName()).index).toString();

    if (list.size() == 2)
      thisEntryId = row.get(mappers.get(list.get(1).getFieldName()).index).toString();
    else if (list.size() == 3) {
      thisEntryId = row.get(mappers.get(list.get(1).getFieldName()).index).toString();
      thisSubEntryId = row.get(mappers.get(list.get(2).getFieldName()).index).toString();
    }

    for (ListField sumField : this.queryBuilder.getSumFields()) {
      Mapper mapper = mappers.get(sumField.getFieldName());
      if ((mapper != null) && 
        (isNeedSum(sumField, thisId, thisEntryId, thisSubEntryId))) {
        Object value = row.get(mapper.index);
        if (value != null) {
          // Lookup key matches the one built in getQueryResult, with dots in the list field key
          // replaced by underscores.
          sumResultsMap.get(sumField.getListFieldKey().replace('.', '_')).addResult(new BigDecimal(value.toString()));
        }
      }

    }

    // Ids are recorded only after summing, so the first row of each bill or entry is still
    // counted.
    if (list.size() == 1)
      this.idHistoryList.add(thisId);
    else if (list.size() >= 2) {
      this.idHistoryList.add(thisId);
      this.idHistoryList.add(thisId + thisEntryId);
    }
  }

  /**
   * Swaps in the formatter's precision for each summary field while keeping the total already
   * accumulated.
   */
  private void setSummaryResult(NumberFormatProvider numberFormatProvider, List<SummaryResult> summaryResults)
  {
    for (SummaryResult summaryResult : summaryResults) {
      NumberPrecision numberPrecision = numberFormatProvider.getFormatPrecision(summaryResult.getFieldName(), null);
      numberPrecision.setResult(summaryResult.getNumberPrecision().getResult());
      summaryResult.setNumberPrecision(numberPrecision);
    }
  }

  /**
   * Numbers bills from 1, bumping the sequence when two consecutive non-null keys differ: keys A,
   * A, B, C give 1, 1, 2, 3 and lastBillIndex 3. Only rows with index in start to start + limit -
   * 1 become objects, but all rows feed the sums and the data count. Summaries are attached only
   * when isFirst is true.
   */
  private QueryResult getQueryResult(Iterator<Row> iter, Map<String, Mapper> mappers, boolean isFirst, int start)
  {
    Mapper seqMapper = new Mapper();
    seqMapper.property = this.queryBuilder.getReturnEntityType().getProperty(this.queryBuilder.getSeqField());
    Object prePK = null;
    int seqIndex = 1;
    int rowIndex = 0;
    DynamicObjectCollection dynamicObjectCollection = new DynamicObjectCollection(this.queryBuilder.getReturnEntityType(), null);

    QueryResult queryResult = new QueryResult();

    // Looked up by lower-cased name, as mappers are keyed; without a key column every curPK is
    // null and the sequence stays at 1.
    Mapper pkMapper = mappers.get(this.queryBuilder.getReturnEntityType().getPrimaryKey().getName().toLowerCase());

    List summaryResults = new ArrayList(16);
    Map sumResultsMap = new HashMap(16);

    for (ListField sumField : this.queryBuilder.getSumFields()) {
      SummaryResult summaryResult = new SummaryResult(sumField.getListFieldKey().replace('.', '_'), new BigDecimal("0"), sumField.getSummary());

      sumResultsMap.put(summaryResult.getFieldName(), summaryResult);
      summaryResults.add(summaryResult);
    }

    while (iter.hasNext()) {
      Row row = iter.next();
      Object curPK = null;
      if (pkMapper != null) {
        curPK = row.get(pkMapper.index);
      }
      if ((prePK != null) && (curPK != null) && (!curPK.equals(prePK))) {
        ++seqIndex;
      }
      // A null key is stored too, so keys A, null, B keep the sequence at 1.
      prePK = curPK;

      if ((rowIndex >= start) && (rowIndex < start + this.queryBuilder.getLimit())) {
        DynamicObject obj = new DynamicObject(this.queryBuilder.getReturnEntityType());
        for (Map.Entry entry : mappers.entrySet()) {
          ((Mapper)entry.getValue()).property.setValueFast(obj, row.get(((Mapper)entry.getValue()).index));
        }

        if (seqMapper.property != null) {
          seqMapper.property.setValueFast(obj, seqIndex);
        }

        dynamicObjectCollection.add(obj);
      }

      if (!this.queryBuilder.getSumFields().isEmpty()) {
        addRowSummaryResult(row, mappers, sumResultsMap);
      }
      ++rowIndex;
    }

    queryResult.setLastBillIndex(seqIndex);
    // Referenced data is loaded only for the page's objects, which also feed the number formatting
    // below.
    BusinessDataReader.loadRefence(dynamicObjectCollection.toArray(new DynamicObject[dynamicObjectCollection.size()]), dynamicObjectCollection.getDynamicObjectType());

    List fmtFields = new ArrayList(16);
    for (ListField field : this.queryBuilder.getDecimalFields()) {
      FmtField fmtField = new FmtField(field.getSrcFieldProp(), field.getListFieldKey().replace('.', '_'), field.getControlField() != null ? field.getControlField().getFieldName() : "");

      fmtField.setControlFieldKey(field.getControlField() != null ? field.getControlField().getListFieldKey() : "");
      fmtFields.add(fmtField);
    }
    NumberFormatProvider numberFormatProvider = new NumberFormatProvider(fmtFields, dynamicObjectCollection);

    queryResult.setNumberFormatProvider(numberFormatProvider);

    if (isFirst) {
      setSummaryResult(numberFormatProvider, summaryResults);
      queryResult.setSummaryResults(summaryResults);
    }
    queryResult.setCollection(dynamicObjectCollection);
    queryResult.setDataCount(rowIndex);
    return queryResult;
  }

  /**
   * Applies the builder's start itself, so the iterator should begin at the first row.
   */
  public QueryResult getQueryResult(Iterator<Row> iter, RowMeta rowMeta, boolean isFirst) {
    return getQueryResult(iter, rowMeta, isFirst, this.queryBuilder.getStart());
  }

  /**
   * Keys mappers by lower-cased column name; columns without a matching property are skipped, and
   * base data properties are mapped to their ref id property so the id value is stored.
   */
  private QueryResult getQueryResult(Iterator<Row> iter, RowMeta rowMeta, boolean isFirst, int start) {
    int n = rowMeta.getFieldCount();
    Map mappers = new HashMap();

    for (int i = 0; i < n; ++i) {
      IDataEntityProperty property = this.queryBuilder.getReturnEntityType().getProperty(rowMeta.getField(i).getName());
      if (property == null)
        continue;
      Mapper mapper = new Mapper();
      mapper.index = i;

      if ((property instanceof BasedataProp))
        mapper.property = ((BasedataProp)property).getRefIdProp();
      else {
        mapper.property = property;
      }
      mappers.put(rowMeta.getField(i).getName().toLowerCase(), mapper);
    }

    return getQueryResult(iter, mappers, isFirst, start);
  }
}
