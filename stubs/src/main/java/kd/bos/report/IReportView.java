// Stand-in for the platform's IReportView: the view of a report page, as its controls tell it from other views.
package kd.bos.report;

import kd.bos.form.IFormView;

public interface IReportView extends IFormView {
}
