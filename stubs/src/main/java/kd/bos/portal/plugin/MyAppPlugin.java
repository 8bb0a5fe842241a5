// Stand-in for the portal program's MyAppPlugin: the plug-in of its my-apps page, which this program does not ship; MVCService registers it by name.
package kd.bos.portal.plugin;

import kd.bos.form.plugin.AbstractFormPlugin;

public class MyAppPlugin extends AbstractFormPlugin {
}
