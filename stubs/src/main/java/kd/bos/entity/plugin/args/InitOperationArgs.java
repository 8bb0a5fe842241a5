// Stand-in for the platform's InitOperationArgs: the event that an operation service has been set up.
package kd.bos.entity.plugin.args;

public class InitOperationArgs {
}
