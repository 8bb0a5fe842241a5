// Stand-in for the platform's IMobileBillView: the view of a bill page opened on a mobile client.
package kd.bos.bill;

import kd.bos.form.IMobileView;

public interface IMobileBillView extends IBillView, IMobileView {
}
