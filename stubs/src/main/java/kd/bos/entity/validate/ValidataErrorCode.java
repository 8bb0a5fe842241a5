// Stand-in for the platform's ValidataErrorCode: why a validator rejected a data entity.
package kd.bos.entity.validate;

public enum ValidataErrorCode {
	AttTimeout
}
