package kd.bos.entity.operate;

/**
 * Draft: keeps the bill as it stands, through the operation service's draft (a save that tracks
 * its links as a draft).
 */
public class Draft extends Save {
}
