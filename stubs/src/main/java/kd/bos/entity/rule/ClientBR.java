// Stand-in for the platform's ClientBR: a business rule run on the client (grid styles and the like).
package kd.bos.entity.rule;

public class ClientBR extends BR {
}
