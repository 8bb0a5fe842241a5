// Stand-in for the file service's StringUtils: the blank and empty checks, as commons-lang3 gives them.
package kd.bos.fs.util;

public class StringUtils extends org.apache.commons.lang3.StringUtils {
}
