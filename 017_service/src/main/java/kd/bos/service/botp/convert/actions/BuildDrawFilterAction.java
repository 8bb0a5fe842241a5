/*
 * Builds the filter that selects which source rows can be drawn into a target bill. Five builders
 * share one BuildDrawFilterContext and each returns a QFilter or null. A convert plugin event can
 * then add its own filter and replace the source layout. The pieces are joined, serialized and
 * stored in the result manager, and the source entry and sub-entry names are recorded as selected
 * entities. The rule context must already hold the plugin proxy that CreateConvertPlugAction
 * installs.
 */
package kd.bos.service.botp.convert.actions;

import kd.bos.entity.botp.plugin.args.AfterBuildDrawFilterEventArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.service.botp.convert.ConvertContext;
import kd.bos.service.botp.convert.ConvertResultManager;

public class BuildDrawFilterAction extends AbstractConvertAction {

    public BuildDrawFilterAction(ConvertContext context, ConvertResultManager resultManager) {
        super(context, resultManager);
    }

    @Override
    protected void doAction() {
        super.doAction();
        BuildDrawFilterContext buildDrawFilterContext = new BuildDrawFilterContext(getRuleContext(), getRuleResultManager());
        BuildDrawFilter runFilterBuilder = new BuildDrawRunFilter(buildDrawFilterContext);
        BuildDrawFilter dataFilterBuilder = new BuildDrawDataFilter(buildDrawFilterContext);
        BuildDrawFilter fieldFilterBuilder = new BuildDrawFieldOptionsFilter(buildDrawFilterContext);
        BuildDrawFilter orgFilterBuilder = new BuildDrawMainOrgFilter(buildDrawFilterContext);
        BuildDrawFilter billTypeFilterBuilder = new BuildDrawBillTypeFilter(buildDrawFilterContext);
        QFilter runFilter = runFilterBuilder.buildFilter();
        QFilter dataFilter = dataFilterBuilder.buildFilter();
        QFilter fieldFilter = fieldFilterBuilder.buildFilter();
        QFilter orgFilter = orgFilterBuilder.buildFilter();
        QFilter billTypeFilter = billTypeFilterBuilder.buildFilter();
        // The plugin event receives only the target data entity and the current source layout, not
        // the filters built above, so a plugin can add conditions but cannot see or remove them.
        AfterBuildDrawFilterEventArgs args = new AfterBuildDrawFilterEventArgs(buildDrawFilterContext.getTargetDataEntity());
        args.setSourceLayout(getResultManager().getDrawSourceLayout());
        ruleContext.getPlugInProxy().fireAfterBuildDrawFilter(args);
        QFilter plugFilter = args.getPlugFilter();
        // Write the layout back so any change the plugin made to it takes effect for the draw.
        getResultManager().setDrawSourceLayout(args.getSourceLayout());
        // The joins run in a fixed order: run, data, field options, main org, bill type, then the
        // plugin filter.
        QFilter qFilter = BuildDrawFilter.joinFilter(runFilter, dataFilter);
        qFilter = BuildDrawFilter.joinFilter(qFilter, fieldFilter);
        qFilter = BuildDrawFilter.joinFilter(qFilter, orgFilter);
        qFilter = BuildDrawFilter.joinFilter(qFilter, billTypeFilter);
        qFilter = BuildDrawFilter.joinFilter(qFilter, plugFilter);
        // When every piece is null, nothing is written and the draw filter in the result manager
        // is left as it was.
        if (qFilter != null) {
            String filterString = qFilter.toSerializedString();
            resultManager.setDrawFilter(filterString);
        }
        if (buildDrawFilterContext.getSourceEntry() != null) {
            resultManager.getDrawSelectedEntity().add(buildDrawFilterContext.getSourceEntry().getName());
            // A sub-entry name is recorded only when its parent entry exists, because this check
            // sits inside the entry check.
            if (buildDrawFilterContext.getSourceSubEntry() != null) {
                resultManager.getDrawSelectedEntity().add(buildDrawFilterContext.getSourceSubEntry().getName());
            }
        }
    }
}
