/*
 * Prepares the link entity map's source query before any rows are read. It puts the selected bill
 * ids, and entry ids where they apply, into the map's filters. Plug-ins may then change those
 * filters and add field aliases, and each new alias that resolves is registered as a source field.
 * Last, a BotpQueryParameter is built that reads the bill's own columns and routes base data
 * references to separate lookups keyed by id path.
 */
package kd.bos.service.botp.convert.actions;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.botp.plugin.args.AfterBuildQueryParemeterEventArgs;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.property.BasedataProp;
import kd.bos.orm.query.QFilter;
import kd.bos.service.botp.convert.ConvertContext;
import kd.bos.service.botp.convert.ConvertResultManager;
import kd.bos.service.botp.convert.compiler.LinkEntityMap;
import kd.bos.service.botp.convert.query.BotpQueryParameter;
import kd.bos.service.botp.convert.query.BotpRefQueryParameter;
import kd.bos.service.botp.convert.var.SourceFieldVariable;

/**
 * Builds the query of the source rows: the selected bills (and, when the rows were selected on
 * the rule's source entry, those entry rows), the fields plug-ins add, and, when the rule reads
 * only the bill's tables, the base data fields to read after the query.
 */
public class BuildQueryParameterAction extends AbstractConvertAction {

	public BuildQueryParameterAction(ConvertContext context, ConvertResultManager resultManager) {
		super(context, resultManager);
	}

	@Override
	protected void doAction() {
		super.doAction();
		LinkEntityMap linkEntityMap = ruleContext.getRuleCompiler().getLinkEntityMap();
		Set<Object> billIds = new LinkedHashSet<>();
		Set<Object> entryIds = new LinkedHashSet<>();
		// Entry filtering starts on only when the rule links at a source entry. Any selected row
		// with no entry id, or selected on another entry, turns it off for the whole selection:
		// two rows on the link entry plus one head row give a filter on bill ids only.
		boolean byEntry = StringUtils.isNotBlank(linkEntityMap.getSourceEntryKey());
		for (ListSelectedRow row : ruleContext.getSelectedRows()) {
			billIds.add(row.getPrimaryKeyValue());
			boolean entryRow = row.getEntryPrimaryKeyValue() != null && (StringUtils.isBlank(row.getEntryEntityKey())
					|| row.getEntryEntityKey().equalsIgnoreCase(linkEntityMap.getSourceEntryKey()));
			if (entryRow) {
				entryIds.add(row.getEntryPrimaryKeyValue());
			} else {
				byEntry = false;
			}
		}
		// Clearing first drops any filters the map already held, so only this selection's ids
		// apply.
		linkEntityMap.getQFilters().clear();
		linkEntityMap.getQFilters().add(new QFilter(linkEntityMap.getSourceBillPKName(), "in", billIds.toArray()));
		if (byEntry && !entryIds.isEmpty()) {
			linkEntityMap.getQFilters().add(new QFilter(linkEntityMap.getSourceEntryPKFullName(), "in", entryIds.toArray()));
		}

		AfterBuildQueryParemeterEventArgs e = new AfterBuildQueryParemeterEventArgs(linkEntityMap.getSrcFldAlias(),
				linkEntityMap.getQFilters());
		ruleContext.getPlugInProxy().fireAfterBuildQueryParemeter(e);
		// Only aliases the plug-in added are registered, and a key that does not resolve to a
		// SourceFieldVariable is skipped.
		for (String fieldKey : e.getSrcFldAlias().keySet()) {
			if (!linkEntityMap.getSrcFldAlias().containsKey(fieldKey)) {
				Object var = SourceFieldVariable.create(context.getSourceMainType(), fieldKey);
				if (var instanceof SourceFieldVariable) {
					linkEntityMap.addSourceField((SourceFieldVariable) var);
				}
			}
		}
		// The map's filters are replaced by whatever the event args now hold, so a plug-in can
		// drop or change the id filters built above.
		linkEntityMap.getQFilters().clear();
		linkEntityMap.getQFilters().addAll(e.getQFilters());
		linkEntityMap.setQueryParameter(buildQueryParameter(linkEntityMap));
	}

	/**
	 * The query that reads the bill's tables only: a field of referenced base data is read from
	 * the base data afterwards, by the id in the bill's own column.
	 */
	private BotpQueryParameter buildQueryParameter(LinkEntityMap linkEntityMap) {
		BotpQueryParameter parameter = new BotpQueryParameter(context.getSourceMainType().getName());
		Map<String, BotpRefQueryParameter> refParameters = new HashMap<>();
		for (Map.Entry<String, String> alias : linkEntityMap.getSrcFldAlias().entrySet()) {
			SourceFieldVariable var = linkEntityMap.getAllSourceFields().get(alias.getKey());
			// A field reached through base data is split: the base data id is queried from the
			// bill's column under the alias plus "_id", and its properties are filled later from
			// the base data entity.
			if (var.getRefProps().length > 0 && var.getSourceField() instanceof BasedataProp) {
				BasedataProp bdProp = (BasedataProp) var.getSourceField();
				String fullName = var.getFullPropName();
				// Cutting the variable's text off the end of its full name leaves its path prefix,
				// to which the base data field name is added: full name "e.m.n", var "m.n" and
				// field "m" give "e.m".
				String idPath = fullName.substring(0, fullName.length() - var.getVar().length()) + bdProp.getName();
				// Fields under the same base data reference share one id column and one ref
				// parameter, so that id is queried only once.
				BotpRefQueryParameter refParameter = refParameters.get(idPath);
				if (refParameter == null) {
					DynamicSimpleProperty idProp = parameter.addQueryField(idPath, alias.getValue() + "_id");
					refParameter = new BotpRefQueryParameter(bdProp.getBaseEntityId(), idProp);
					refParameters.put(idPath, refParameter);
					parameter.getQueryRefIdProps().put(idProp, refParameter);
				}
				parameter.addRefField(alias.getValue());
				refParameter.addRefProp(String.join(".", var.getRefProps()), alias.getValue());
			} else {
				parameter.addQueryField(var.getFullPropName(), alias.getValue());
			}
		}
		return parameter;
	}
}
