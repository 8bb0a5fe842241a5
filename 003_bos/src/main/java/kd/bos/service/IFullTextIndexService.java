package kd.bos.service;

/**
 * 表单的全文检索服务，作为表单视图的服务注册
 */
public interface IFullTextIndexService {
}
