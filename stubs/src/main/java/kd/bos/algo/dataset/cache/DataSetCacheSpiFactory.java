// Stand-in for the platform's DataSetCacheSpiFactory: hands out the cache reader of cached data sets.
package kd.bos.algo.dataset.cache;

public class DataSetCacheSpiFactory {

	private static final DataSetCacheSpi SPI = new DataSetCacheSpi();

	private DataSetCacheSpiFactory() {
	}

	public static DataSetCacheSpi getSpi() {
		return SPI;
	}
}
