// Stand-in for the platform's FullTextIndexService: the full-text search service a form view registers; no search engine runs here.
package kd.bos.servicehelper.filter;

import kd.bos.service.IFullTextIndexService;

public class FullTextIndexService implements IFullTextIndexService {
}
