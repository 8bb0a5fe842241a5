package kd.bos.form.plugin;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.EventObject;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Control;

/**
 * The date picker of a date field (bos_dateselect): it shows the field's date (value), or the start and end of a
 * range ("start,end"), in the field's format; OK gives the date (the range) picked back to the field, once picked and
 * between minDate and maxDate.
 */
public class DateSelectPlugin extends AbstractFormPlugin {

	private static final String START = "startdate";
	private static final String END = "enddate";
	private static final String BTN_OK = "btnok";

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		addClickListeners(BTN_OK, "btncancel");
	}

	@Override
	public void afterCreateNewData(EventObject e) {
		String value = getView().getFormShowParameter().getCustomParam("value");
		String[] dates = StringUtils.isBlank(value) ? new String[0] : value.split(",", -1);
		if (dates.length > 0) {
			getModel().setValue(START, parse(dates[0]));
		}
		if (dates.length > 1) {
			getModel().setValue(END, parse(dates[1]));
		} else {
			getView().setVisible(Boolean.FALSE, END);
		}
	}

	@Override
	public void click(EventObject evt) {
		if (BTN_OK.equals(((Control) evt.getSource()).getKey())) {
			FormShowParameter parameter = getView().getFormShowParameter();
			String value = parameter.getCustomParam("value");
			boolean range = value != null && value.contains(",");
			Date start = (Date) getModel().getValue(START);
			Date end = (Date) getModel().getValue(END);
			if (start == null || (range && end == null)) {
				getView().showTipNotification(ResManager.loadKDString("请选择日期。", "DateSelectPlugin_0", "bos-form-core"));
				return;
			}
			Date min = parse(parameter.getCustomParam("minDate"));
			Date max = parse(parameter.getCustomParam("maxDate"));
			if ((min != null && start.before(min)) || (max != null && (range ? end : start).after(max))) {
				getView().showTipNotification(ResManager.loadKDString("日期不在可选的范围内。", "DateSelectPlugin_1", "bos-form-core"));
				return;
			}
			getView().returnDataToParent(range ? format().format(start) + "," + format().format(end) : format().format(start));
		}
		getView().close();
	}

	/** The format of the field's dates, that in which the field sends and takes them. */
	private SimpleDateFormat format() {
		String dateType = getView().getFormShowParameter().getCustomParam("dateType");
		return new SimpleDateFormat("date".equals(dateType) ? "yyyy-MM-dd" : "yyyy-MM-dd HH:mm:ss");
	}

	private Date parse(String date) {
		if (StringUtils.isBlank(date)) {
			return null;
		}
		try {
			return format().parse(date);
		} catch (ParseException e) {
			throw new KDException(e, BosErrorCode.parse);
		}
	}
}
