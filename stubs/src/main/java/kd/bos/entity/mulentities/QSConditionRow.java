// Stand-in for the platform's QSConditionRow: one where condition of a query entity.
package kd.bos.entity.mulentities;

public class QSConditionRow {
}
