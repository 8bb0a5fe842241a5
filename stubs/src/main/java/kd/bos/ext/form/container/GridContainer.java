// Stand-in for the platform's GridContainer: the portal's container of cards, which this program does not ship; MVCService registers it by name.
package kd.bos.ext.form.container;

import kd.bos.form.container.Container;

public class GridContainer extends Container {
}
