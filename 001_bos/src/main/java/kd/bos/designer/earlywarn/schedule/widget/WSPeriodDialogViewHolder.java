/*
 * Binds a warning schedule's run-cycle dialog to a WSPeriodBo: init fills the three choice lists,
 * show copies a period into the model, and buildPeriodData reads the model back into a new period.
 * propertyChange reacts to edits by toggling which value list is visible and regenerating the
 * read-only description from a freshly built period. checkData builds a period the same way and
 * shows the first missing setting as a tip. The holder keeps no state besides the view and model
 * it is given, so each call reads the current field values.
 */
package kd.bos.designer.earlywarn.schedule.widget;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.designer.earlywarn.kit.CollectionKit;
import kd.bos.designer.earlywarn.kit.StringKit;
import kd.bos.designer.earlywarn.schedule.bo.WSPeriodBo;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.earlywarn.warnschedule.runcycle.RunCyclePeriod;
import kd.bos.entity.earlywarn.warnschedule.runcycle.RunCyclePeriodType;
import kd.bos.entity.earlywarn.warnschedule.runcycle.RunCycleRangeType;
import kd.bos.form.IFormView;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.MulComboEdit;

public class WSPeriodDialogViewHolder {
    /**
     * Each key names both a model property and the view control of the same name; for example,
     * PERIOD_TYPE is passed to getControl and to model.setValue.
     */
    private static final String MONITOR_DESCRIPTION = "monitor_description";
    private static final String RANGE_TYPE = "range_type";
    private static final String START_DATE = "start_date";
    private static final String END_DATE = "end_date";
    private static final String PERIOD_TYPE = "period_type";
    private static final String PERIOD_WEEKS = "period_weeks";
    private static final String PERIOD_MONTH_DAYS = "period_month_days";
    private static final String RUN_TIME = "run_time";
    private static final String MONITOR_TIME_RANGE = "monitor_time_range";
    private static final String MONITOR_START_TIME = "monitor_start_time";
    private static final String FROM_START_DATE = "from_start_date";
    /**
     * Resource project passed to ResManager.loadKDString with each tip's key.
     */
    private static final String BOS_DESIGNER_PLUGIN = "bos-designer-plugin";

    private IDataModel model;
    private IFormView view;

    public WSPeriodDialogViewHolder(IFormView view, IDataModel model) {
        this.view = view;
        this.model = model;
    }

    /**
     * Must run before show or any edit, since the period type, weekday and month-day controls have
     * no items until it fills them from RunCyclePeriodType and RunCyclePeriod.
     */
    public void init() {

        List<ComboItem> periodTypeItems = new ArrayList<>(10);
        for (RunCyclePeriodType v : RunCyclePeriodType.values()) {
            ComboItem comboItem = new ComboItem();
            comboItem.setCaption(new LocaleString(v.getName()));
            comboItem.setValue(v.getValue());
            periodTypeItems.add(comboItem);
        }
        ComboEdit periodType = (ComboEdit) this.view.getControl(PERIOD_TYPE);
        periodType.setComboItems(periodTypeItems);

        List<ComboItem> weekItems = new ArrayList<>(10);
        // One instance supplies both the weekday list and the month-day list.
        RunCyclePeriod runCyclePeriod = new RunCyclePeriod();
        for (RunCyclePeriod v : runCyclePeriod.getWeeks()) {
            ComboItem comboItem = new ComboItem();
            comboItem.setCaption(new LocaleString(v.getName()));
            comboItem.setValue(v.getValue());
            weekItems.add(comboItem);
        }
        MulComboEdit weekCombo = (MulComboEdit) this.view.getControl(PERIOD_WEEKS);
        weekCombo.setComboItems(weekItems);

        List<ComboItem> monthDaysItems = new ArrayList<>(10);
        for (RunCyclePeriod v : runCyclePeriod.getMonthDays()) {
            ComboItem comboItem = new ComboItem();
            comboItem.setCaption(new LocaleString(v.getName()));
            comboItem.setValue(v.getValue());
            monthDaysItems.add(comboItem);
        }
        MulComboEdit monthDayCombo = (MulComboEdit) this.view.getControl(PERIOD_MONTH_DAYS);
        monthDayCombo.setComboItems(monthDaysItems);
    }

    /**
     * Writes the period's values into the model field by field; start and end dates go in as their
     * string forms, not as Date values.
     */
    public void show(WSPeriodBo period) {
        model.setValue(MONITOR_DESCRIPTION, period.getDescription());
        model.setValue(RANGE_TYPE, period.getRangeType());
        model.setValue(START_DATE, period.getStartDateStr());
        model.setValue(END_DATE, period.getEndDateStr());

        RunCyclePeriodType periodType = period.getPeriodType();
        model.setValue(PERIOD_TYPE, periodType.getValue());
        // The period value string goes only to the list matching the type; for Day, or any other
        // type, neither list is written and both keep their values.
        if (RunCyclePeriodType.Week == periodType) {
            String periodValue = period.getPeriodValueStr();
            model.setValue(PERIOD_WEEKS, periodValue);
        } else if (RunCyclePeriodType.Month == periodType) {
            String periodValue = period.getPeriodValueStr();
            model.setValue(PERIOD_MONTH_DAYS, periodValue);
        }


        Integer runTime = period.getRunTime();
        // A missing run time is shown as an empty field, which buildPeriodData turns back into
        // null.
        model.setValue(RUN_TIME, null == runTime ? "" : String.valueOf(runTime));

        // The description is generated by propertyChange, so the user cannot edit it.
        view.setEnable(false, MONITOR_DESCRIPTION);
        refreshPeriodValueWidgets(periodType);
    }

    /**
     * Builds a new period from the current model values each time; show and propertyChange depend
     * on this, and it changes nothing in the model.
     */
    public WSPeriodBo buildPeriodData() {
        WSPeriodBo period = new WSPeriodBo();
        String rangeType = StringKit.toSafeString(model.getValue(RANGE_TYPE));
        period.setRangeType(RunCycleRangeType.getByName(rangeType));

        Date startDate;
        // when counting from the monitor start, the monitor start time is the start date
        if (FROM_START_DATE.equals(model.getDataEntity().get("range_type"))) {
            startDate = (Date) this.model.getDataEntity().get("monitor_start_time");
        } else {
            startDate = (Date) model.getValue(START_DATE);
        }
        period.setStartDate(startDate);
        // The end date is read for every range type; checkData requires it only for DateRange.
        Date endDate = (Date) model.getValue(END_DATE);
        period.setEndDate(endDate);

        String periodTypeStr = StringKit.toSafeString(model.getValue(PERIOD_TYPE));
        RunCyclePeriodType periodType = RunCyclePeriodType.getByValue(periodTypeStr);
        period.setPeriodType(periodType);

        // Only Week and Month read a value list; any other type, including a null type, gets an
        // empty list, so a Day period never has period values.
        List<RunCyclePeriod> periodValues;
        if (RunCyclePeriodType.Week == periodType) {
            String periodWeekValue = StringKit.toSafeString(model.getValue(PERIOD_WEEKS));
            periodValues = RunCyclePeriod.getList(periodWeekValue);
            period.setPeriodValues(periodValues);
        } else if (RunCyclePeriodType.Month == periodType) {
            String periodMonthValue = StringKit.toSafeString(model.getValue(PERIOD_MONTH_DAYS));
            periodValues = RunCyclePeriod.getList(periodMonthValue);
            period.setPeriodValues(periodValues);
        } else {
            periodValues = new ArrayList<>();
        }
        period.setPeriodValues(periodValues);

        String runTimeStr = StringKit.toSafeString(model.getValue(RUN_TIME));
        // A blank field becomes null; a non-numeric string makes Integer.valueOf throw
        // NumberFormatException.
        Integer runTime = StringKit.isBlank(runTimeStr) ? null : Integer.valueOf(runTimeStr);
        period.setRunTime(runTime);

        return period;
    }

    /**
     * Compares the string forms of the old and new values, so an edit that leaves the text the
     * same returns early without rebuilding the description.
     */
    public void propertyChange(IDataEntityProperty property, ChangeData data) {
        String newVal = StringKit.toSafeString(data.getNewValue());
        String oldVal = StringKit.toSafeString(data.getOldValue());
        if (newVal.equals(oldVal)) {
            return;
        }
        String name = property.getName();
        // Only a period type change affects which value list is shown; every other change just
        // refreshes the description.
        if (PERIOD_TYPE.equals(name)) {
            String periodType = StringKit.toSafeString(model.getValue(PERIOD_TYPE));
            refreshPeriodValueWidgets(RunCyclePeriodType.getByValue(periodType));
        }

        // The description is rebuilt from every field at once, so it shows a change to any of
        // them, and three controls are redrawn so the view reflects the new values.
        WSPeriodBo period = buildPeriodData();
        model.setValue(MONITOR_DESCRIPTION, period.getDescription());
        view.updateView(MONITOR_DESCRIPTION);
        view.updateView(MONITOR_TIME_RANGE);
        view.updateView(MONITOR_START_TIME);
    }

    /**
     * A null or unrecognised type leaves the visibility of both lists unchanged.
     */
    private void refreshPeriodValueWidgets(RunCyclePeriodType periodType) {
        if (RunCyclePeriodType.Day == periodType) {
            view.setVisible(false, PERIOD_WEEKS, PERIOD_MONTH_DAYS);
        } else if (RunCyclePeriodType.Week == periodType) {
            view.setVisible(true, PERIOD_WEEKS);
            view.setVisible(false, PERIOD_MONTH_DAYS);
        } else if (RunCyclePeriodType.Month == periodType) {
            view.setVisible(true, PERIOD_MONTH_DAYS);
            view.setVisible(false, PERIOD_WEEKS);
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure, so only one tip shows per call;
     * true means every check passed.
     */
    public boolean checkData() {
        WSPeriodBo period = buildPeriodData();
        if (null == period.getRangeType()) {
            view.showTipNotification(ResManager.loadKDString("请设置周期设定。", "WSPeriodDialogViewHolder_0", BOS_DESIGNER_PLUGIN));
            return false;
        }

        if (null == period.getStartDate()) {
            view.showTipNotification(ResManager.loadKDString("请设置时间范围的开始日期。", "WSPeriodDialogViewHolder_1", BOS_DESIGNER_PLUGIN));
            return false;
        }

        if (RunCycleRangeType.DateRange == period.getRangeType()
                && null == period.getEndDate()) {
            view.showTipNotification(ResManager.loadKDString("请设置时间范围的结束日期。", "WSPeriodDialogViewHolder_2", BOS_DESIGNER_PLUGIN));
            return false;
        }

        if (null == period.getPeriodType()) {
            view.showTipNotification(ResManager.loadKDString("请设置执行周期类型。", "WSPeriodDialogViewHolder_3", BOS_DESIGNER_PLUGIN));
            return false;
        }

        // An empty value list fails only for Week and Month; Day falls through because
        // buildPeriodData always gives it an empty list.
        if (CollectionKit.isEmpty(period.getPeriodValues())) {
            if (RunCyclePeriodType.Week == period.getPeriodType()) {
                view.showTipNotification(ResManager.loadKDString("请设置每周需要执行的星期。", "WSPeriodDialogViewHolder_4", BOS_DESIGNER_PLUGIN));
                return false;
            } else if (RunCyclePeriodType.Month == period.getPeriodType()) {
                view.showTipNotification(ResManager.loadKDString("请设置每月需要执行的日期。", "WSPeriodDialogViewHolder_5", BOS_DESIGNER_PLUGIN));
                return false;
            }
        }

        if (null == period.getRunTime()) {
            view.showTipNotification(ResManager.loadKDString("请设置执行时间。", "WSPeriodDialogViewHolder_6", BOS_DESIGNER_PLUGIN));
            return false;
        }

        return true;
    }
}
