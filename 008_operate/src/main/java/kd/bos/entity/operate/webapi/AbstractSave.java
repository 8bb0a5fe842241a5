package kd.bos.entity.operate.webapi;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Supplier;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ImportDataEventArgs;
import kd.bos.entity.datamodel.events.ModelEventProxy;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.PKFieldProp;
import kd.bos.exception.KDBizException;
import kd.bos.form.operate.webapi.ApiPropConvertContext;
import kd.bos.form.operate.webapi.ApiPropConverter;
import kd.bos.form.operate.webapi.RowMapper;

/**
 * The base of the web API operations that write bills from a request's data: each bill's data is turned into
 * the form's model (a new bill, or the stored one it names), field by field through the converters of the
 * fields, base data looked up once for all rows. What cannot be converted is told by row: the result's message
 * is then the JSON of row number to messages (the bill is row 0, its entry rows follow).
 */
public abstract class AbstractSave extends OperationApi {

	private static final String OPTION = "option";

	private static final String ROW_NUM = "rowNum";

	/**
	 * The fields converted first, in this order, before the other fields of their kind; plug-ins may fill it
	 * when the request's data is handed to them.
	 */
	protected List<String> dataConvertOrder = new ArrayList<>();

	/**
	 * The conversion context of the request: the base data found so far, shared by its bills.
	 */
	private ApiPropConvertContext localeCache;

	/**
	 * Makes the model hold the bill the data is for (a new one, or the stored one it names) and runs the
	 * initializer, which puts the data's values into it; gives a failed result when the bill cannot be had.
	 */
	protected abstract OperationResult prepareDataEntity(IDataModel model, Map<String, Object> dataObject,
			Supplier<OperationResult> initializer);

	/**
	 * Whether the values of a stored bill are set with its property-changed events ("isfirepropchanged" of the
	 * request's option).
	 */
	protected boolean isFirePropChanged() {
		Object option = requestData.get(OPTION);
		return option instanceof Map
				&& Boolean.parseBoolean(String.valueOf(((Map<?, ?>) option).get("isfirepropchanged")));
	}

	/**
	 * Keeps (or, with null, drops) the conversion context the next bills of the request reuse.
	 */
	protected void updateLocaleCache(ApiPropConvertContext context) {
		this.localeCache = context;
	}

	/**
	 * Turns one bill's data into the model; a failed result tells why.
	 */
	protected OperationResult resolve(IDataModel model, Map<String, Object> sourceData) {
		numberEntryRows((EntityType) model.getDataEntityType(), sourceData, new int[] { 0 });
		Map<String, Map<String, String>> dbIdPool = new HashMap<>();
		Map<Integer, Set<String>> duplicateIds = EntryIdsValidate.validateSecond(model, dbIdPool, sourceData,
				EntryIdsValidate.validateFirst(model, dbIdPool, Collections.singletonList(sourceData)));
		OperationResult[] converted = new OperationResult[1];
		OperationResult result;
		try {
			result = prepareDataEntity(model, sourceData, () -> converted[0] = importData(model, sourceData));
		} catch (KDBizException e) {
			result = new OperationResult();
			result.setSuccess(false);
			result.setMessage(e.getMessage());
		}
		if (result == null || result.isSuccess() && converted[0] != null) {
			result = converted[0] != null ? converted[0] : new OperationResult();
		}
		EntryIdsValidate.buildResult(result, duplicateIds, 0);
		if (result.isSuccess()) {
			genPkValue(model);
		}
		return result;
	}

	/**
	 * A new bill takes its id before it is saved, so that the save's results are told by bill.
	 */
	private static void genPkValue(IDataModel model) {
		PKFieldProp pkProp = (PKFieldProp) model.getDataEntityType().getPrimaryKey();
		DynamicObject bill = model.getDataEntity();
		Object pkValue = pkProp.getValueComparator().compareValue(pkProp.getValueFast(bill)) ? pkProp.genPKValue() : null;
		if (pkValue != null) {
			pkProp.setValueFast(bill, pkValue);
		}
	}

	/**
	 * Gives every entry row of the data (and of its sub-entries) its row number, in order after the bill's.
	 */
	@SuppressWarnings("unchecked")
	private static void numberEntryRows(EntityType type, Map<String, Object> data, int[] rowNum) {
		for (Map.Entry<String, Object> item : data.entrySet()) {
			IDataEntityProperty prop = type.getProperties().get(item.getKey());
			if (!(prop instanceof EntryProp) || !(item.getValue() instanceof List)) {
				continue;
			}
			for (Object row : (List<?>) item.getValue()) {
				if (row instanceof Map) {
					((Map<String, Object>) row).put(ROW_NUM, ++rowNum[0]);
					numberEntryRows((EntityType) ((EntryProp) prop).getItemType(), (Map<String, Object>) row, rowNum);
				}
			}
		}
	}

	private ApiPropConvertContext getConvertContext(IDataModel model) {
		if (localeCache == null || localeCache.getModel() != model) {
			ApiPropConvertContext context = new ApiPropConvertContext(model);
			Object option = requestData.get(OPTION);
			context.setCheckImportable(
					option instanceof Map && Boolean.TRUE.equals(((Map<?, ?>) option).get("importmode")));
			updateLocaleCache(context);
		}
		localeCache.getErrorInfos().clear();
		return localeCache;
	}

	/**
	 * Puts the data's values into the model's bill: all values of a field are read first (so base data is looked
	 * up once), then set; fields go in their converters' order (plain values, organisations, base data).
	 */
	private OperationResult importData(IDataModel model, Map<String, Object> sourceData) {
		ApiPropConvertContext context = getConvertContext(model);
		DynamicObject head = model.getDataEntity();
		Map<IDataEntityProperty, ApiPropConverter> converters = new LinkedHashMap<>();
		Map<ApiPropConverter, List<Object[]>> cells = new HashMap<>();
		collect(model, (EntityType) model.getDataEntityType(), head, new RowMapper(0, sourceData, head, null), -1,
				context, converters, cells);
		List<ApiPropConverter> ordered = new ArrayList<>(converters.values());
		ordered.sort((a, b) -> a.getConvertSeq() != b.getConvertSeq() ? Integer.compare(a.getConvertSeq(), b.getConvertSeq())
				: Integer.compare(orderOf(a), orderOf(b)));
		int seq = Integer.MIN_VALUE;
		for (ApiPropConverter converter : ordered) {
			if (converter.getConvertSeq() != seq) {
				seq = converter.getConvertSeq();
				context.setMainOrgId(getMainOrgId(model, head));
			}
			List<Object[]> fieldCells = cells.get(converter);
			for (Object[] cell : fieldCells) {
				converter.beginParseValue((RowMapper) cell[0], cell[2]);
			}
			converter.endParseValue();
			for (Object[] cell : fieldCells) {
				RowMapper mapper = (RowMapper) cell[0];
				try {
					converter.setValue(mapper, (DynamicObject) cell[1], cell[2]);
				} catch (RuntimeException e) {
					// a value the field cannot take fails its row, not the request
					IDataEntityProperty prop = converter.getProp();
					context.addErrorInfo(mapper.getExcelRowIndex(), String.format("%s: %s",
							prop.getDisplayName() == null ? prop.getName() : prop.getDisplayName().toString(),
							e.getMessage()));
				}
			}
		}
		ModelEventProxy eventProxy = model.getService(ModelEventProxy.class);
		if (eventProxy != null) {
			eventProxy.fireAfterImportData(new ImportDataEventArgs(model, sourceData));
		}
		OperationResult result = new OperationResult();
		if (!context.getErrorInfos().isEmpty()) {
			Map<Integer, List<String>> rowErrors = new TreeMap<>();
			for (ApiPropConvertContext.ErrorInfo error : context.getErrorInfos()) {
				rowErrors.computeIfAbsent(Math.max(error.getRowIndex(), 0), k -> new ArrayList<>())
						.add(error.getMessage());
			}
			result.setSuccess(false);
			result.setMessage(JSONObject.toJSONString(rowErrors));
		}
		return result;
	}

	private int orderOf(ApiPropConverter converter) {
		int index = dataConvertOrder.indexOf(converter.getProp().getName());
		return index < 0 ? Integer.MAX_VALUE : index;
	}

	/**
	 * Gathers, for the row and the rows of its entries, the converter of each field the data gives and the
	 * (row, data row, value) it converts; entry rows are matched to the bill's rows by their id, else added.
	 */
	@SuppressWarnings("unchecked")
	private void collect(IDataModel model, EntityType type, DynamicObject row, RowMapper mapper, int rowIndex,
			ApiPropConvertContext context, Map<IDataEntityProperty, ApiPropConverter> converters,
			Map<ApiPropConverter, List<Object[]>> cells) {
		for (Map.Entry<String, Object> item : mapper.getSourceObj().entrySet()) {
			IDataEntityProperty prop = type.getProperties().get(item.getKey());
			if (prop == null) {
				continue;
			}
			if (prop instanceof EntryProp) {
				if (!(item.getValue() instanceof List)) {
					continue;
				}
				EntityType entryType = (EntityType) ((EntryProp) prop).getItemType();
				if (rowIndex < 0 && !row.getDataEntityState().getFromDatabase()) {
					// a new bill's entry holds the data's rows, not the rows the entry starts with
					model.deleteEntryData(prop.getName());
				}
				for (Object value : (List<?>) item.getValue()) {
					if (!(value instanceof Map)) {
						continue;
					}
					Map<String, Object> entryData = (Map<String, Object>) value;
					int index = findEntryRow(model, row, (EntryProp) prop, entryData.get("id"), rowIndex);
					DynamicObjectCollection rows = (DynamicObjectCollection) prop.getValue(row);
					Object rowNum = entryData.get(ROW_NUM);
					RowMapper entryMapper = new RowMapper(rowNum instanceof Integer ? (Integer) rowNum : 0, entryData,
							rows.get(index), mapper);
					collect(model, entryType, rows.get(index), entryMapper, index, context, converters, cells);
				}
			} else {
				ApiPropConverter converter = converters.computeIfAbsent(prop, p -> ApiPropConverter.create(p, context));
				cells.computeIfAbsent(converter, c -> new ArrayList<>())
						.add(new Object[] { mapper, row, item.getValue() });
			}
		}
	}

	/**
	 * The index of the entry row with the id; a new row (with the entry's defaults for rows of the bill itself)
	 * when there is none.
	 */
	private static int findEntryRow(IDataModel model, DynamicObject parent, EntryProp prop, Object id, int parentIndex) {
		DynamicObjectCollection rows = (DynamicObjectCollection) prop.getValue(parent);
		if (id != null && StringUtils.isNotBlank(id.toString())) {
			for (int i = 0; i < rows.size(); i++) {
				if (String.valueOf(rows.get(i).getPkValue()).equals(id.toString())) {
					return i;
				}
			}
		}
		if (parentIndex < 0) {
			model.createNewEntryRow(prop.getName());
		} else {
			rows.addNew();
		}
		return rows.size() - 1;
	}

	private static Long getMainOrgId(IDataModel model, DynamicObject head) {
		String mainOrg = model.getDataEntityType().getMainOrg();
		Object org = StringUtils.isBlank(mainOrg) || head.getDataEntityType().getProperties().get(mainOrg) == null
				? null
				: head.get(mainOrg);
		if (org instanceof DynamicObject) {
			org = ((DynamicObject) org).getPkValue();
		}
		return org == null ? 0L : Long.valueOf(org.toString());
	}
}
