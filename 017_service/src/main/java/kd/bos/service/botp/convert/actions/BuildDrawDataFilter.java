/*
 * Compiles the rule's row condition and joins its grid and custom QFilters with "and" into one
 * filter, returning null when there are none of either.
 */
package kd.bos.service.botp.convert.actions;

import java.util.ArrayList;
import java.util.List;

import kd.bos.orm.query.QFilter;
import kd.bos.service.botp.convert.compiler.CRConditionCompiler;
import kd.bos.service.botp.convert.compiler.ConvertRuleCompiler;

class BuildDrawDataFilter extends BuildDrawFilter {

    public BuildDrawDataFilter(BuildDrawFilterContext buildDrawFilterContext) {
        super(buildDrawFilterContext);
    }

    @Override
    public QFilter buildFilter() {

        ConvertRuleCompiler ruleCompiler = getBuildDrawFilterContext().getRuleContext().getRuleCompiler();
        CRConditionCompiler dataFilterCompiler = ruleCompiler.compileRowCondition();

        List<QFilter> qFilters = new ArrayList<>();

        qFilters.addAll(dataFilterCompiler.getGridQFilters());
        qFilters.addAll(dataFilterCompiler.getCustQFilters());

        if (qFilters.isEmpty()) {
            return null;
        }

        // The first filter is the base; each further filter is combined with and(), in
        // grid-then-custom order.
        QFilter firstFilter = qFilters.get(0);

        for (int i = 1; i < qFilters.size(); i++) {
            firstFilter = firstFilter.and(qFilters.get(i));
        }

        return firstFilter;
    }

}
