// Stand-in for the platform's NlpAnalysisEsModel: the search-engine options sent with a natural-language search; none are set here.
package kd.bos.filter.model;

public class NlpAnalysisEsModel {
}
