// Stand-in for the portal program's MainConsoleDesignerPlugin: the plug-in of its main console designer page, which this program does not ship; MVCService registers it by name.
package kd.bos.portal.plugin;

import kd.bos.form.plugin.AbstractFormPlugin;

public class MainConsoleDesignerPlugin extends AbstractFormPlugin {
}
