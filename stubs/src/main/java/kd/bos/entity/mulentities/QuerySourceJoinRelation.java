// Stand-in for the platform's QuerySourceJoinRelation: how two entities of a query entity are joined.
package kd.bos.entity.mulentities;

public class QuerySourceJoinRelation {
}
