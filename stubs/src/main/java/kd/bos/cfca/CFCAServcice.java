// Stand-in for the platform's CFCA service: the CFCA toolkit is not available, so it checks a signature as the CA stand-in TopESAService does.
package kd.bos.cfca;

import kd.bos.ca.TopESAService;

public class CFCAServcice extends TopESAService {
}
