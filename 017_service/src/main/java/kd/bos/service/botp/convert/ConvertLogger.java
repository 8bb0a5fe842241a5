package kd.bos.service.botp.convert;

/**
 * The log of one conversion run, held by its result manager; the engine writes its summary to the
 * application log itself.
 */
public class ConvertLogger {
}
