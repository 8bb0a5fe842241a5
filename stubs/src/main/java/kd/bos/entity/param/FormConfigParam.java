// Stand-in for the platform's FormConfigParam: the system settings sent to the client with a form's config; this setup sets none.
package kd.bos.entity.param;

public class FormConfigParam {
}
