package kd.bos.service.botp.track.opcontroller;

/**
 * A cancelled bill no longer counts in the business flow: its links are removed as on delete,
 * undoing what the rules wrote back.
 */
class CancelController extends DeleteController {
}
