// Stand-in for the portal program's MainPagePlugin: the plug-in of its main page, which this program does not ship; MVCService registers it by name.
package kd.bos.portal.plugin;

import kd.bos.form.plugin.AbstractFormPlugin;

public class MainPagePlugin extends AbstractFormPlugin {
}
