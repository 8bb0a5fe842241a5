// Stand-in for the portal program's GridContainerPlugin: the plug-in of its card grid, which this program does not ship; MVCService registers it by name.
package kd.bos.portal.pluginnew;

import kd.bos.form.plugin.AbstractFormPlugin;

public class GridContainerPlugin extends AbstractFormPlugin {
}
