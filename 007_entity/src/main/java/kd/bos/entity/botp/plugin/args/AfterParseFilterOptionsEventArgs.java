/*
 * Empty event argument type; it holds no data and defines no methods.
 */
package kd.bos.entity.botp.plugin.args;

import kd.bos.script.annotations.KSObject;

@KSObject
public class AfterParseFilterOptionsEventArgs {
}
