// Stand-in for the platform's ErrorLevel: how grave an operation or validation message is.
package kd.bos.entity.validate;

/**
 * Level of an operation message; the order is the index that validator metadata ("levelId") names.
 */
public enum ErrorLevel {
	Info, Warning, Error, FatalError;
}
