// Stand-in for the platform's KSInsertMethod: marks a plug-in event a script may take part in (there is no script host here).
package kd.bos.script.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface KSInsertMethod {
}
