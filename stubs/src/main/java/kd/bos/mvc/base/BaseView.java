// Stand-in for the platform's BaseView: the view of a form as the events of its plug-ins hand it (the source of a load event).
package kd.bos.mvc.base;

import kd.bos.form.IFormView;

public interface BaseView extends IFormView {
}
