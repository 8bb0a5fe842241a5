// Stand-in for the platform's KSQL FormatOptions: how a translated statement is written out; the defaults are used.
package kd.bos.ksql.formater;

public class FormatOptions {
}
