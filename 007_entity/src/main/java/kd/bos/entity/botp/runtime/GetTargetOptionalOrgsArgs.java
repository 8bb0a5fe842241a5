/*
 * Adds nothing to PushArgs and carries exactly the same push arguments under its own
 * script-exposed type.
 */
package kd.bos.entity.botp.runtime;

import kd.bos.script.annotations.KSObject;

@KSObject
public class GetTargetOptionalOrgsArgs extends PushArgs{
}
