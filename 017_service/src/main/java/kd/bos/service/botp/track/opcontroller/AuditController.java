package kd.bos.service.botp.track.opcontroller;

/**
 * An audit writes back by the rules that write on save and on audit.
 */
class AuditController extends AbstractOpController {
}
