// Stand-in for the platform's NoneParameter: the parameter of an operation that has none.
package kd.bos.metadata.entity.operation;

public class NoneParameter extends OperationParameter {
}
