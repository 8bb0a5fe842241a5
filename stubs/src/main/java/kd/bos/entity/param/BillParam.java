// Stand-in for the platform's BillParam: a bill's parameters read from its parameter form (overall options, fuzzy search, mobile F7 picker).
package kd.bos.entity.param;

public class BillParam {

	private OverallParam overallParam;
	private FuzzySearch fuzzySearch;
	private MobileListF7Config mobileListF7Config = new MobileListF7Config(false);

	public OverallParam getOverallParam() {
		return overallParam;
	}

	public void setOverallParam(OverallParam overallParam) {
		this.overallParam = overallParam;
	}

	public FuzzySearch getFuzzySearch() {
		return fuzzySearch;
	}

	public void setFuzzySearch(FuzzySearch fuzzySearch) {
		this.fuzzySearch = fuzzySearch;
	}

	public MobileListF7Config getMobileListF7Config() {
		return mobileListF7Config;
	}

	public void setMobileListF7Config(MobileListF7Config mobileListF7Config) {
		this.mobileListF7Config = mobileListF7Config;
	}
}
