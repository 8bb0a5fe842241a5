package kd.bos.service;

import java.util.Date;

/**
 * The server's clock and time zones, as models and filters ask for them.
 */
public interface ITimeService {

	Date now();

	Date getCurrentSystemTime();
}
