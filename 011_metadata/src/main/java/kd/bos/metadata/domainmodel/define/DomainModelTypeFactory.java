/*
 * Builds domain model types from definer files and caches them. At class load it reads the
 * built-in DomainModelTypeDefiners.xml plus any extension .model files, groups the definers by
 * type name, registers their service implementations and sums their versions into the extends
 * version. getDomainModelType resolves an id to its definers, loading a single .model file when
 * the name is not yet known. It then feeds the element and, if asked, property templates of each
 * definer and all its parents into a fresh serializer, deserializes a DomainModelType and caches
 * it per id, flag and locale.
 */
package kd.bos.metadata.domainmodel.define;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.serialization.DcxmlSerializer;
import kd.bos.dataentity.serialization.ListDcxmlBinder;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.lang.Lang;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.domainmodel.DomainModelType;
import kd.bos.metadata.domainmodel.DomainModelTypeBinder;
import kd.bos.metadata.domainmodel.Property;
import kd.bos.service.ServiceFactory;

import org.dom4j.Document;
import org.dom4j.io.SAXReader;

/** 领域模型依赖关系定义工厂类 */
public class DomainModelTypeFactory {

	/** 领域模型描述文件产品部分存放路径 */
	private final static String DOMAIN_MODEL_PRODUCT_PATH = "domainmodel/product/";

	/** 领域模型描述文件行业部分存放路径 */
	private final static String DOMAIN_MODEL_INDUSTRY_PATH = "domainmodel/industry/";

	/** 领域模型描述文件自定义部分存放路径 */
	private final static String DOMAIN_MODEL_CUSTOM_PATH = "domainmodel/custom/";

	/**
	 * Suffix used to build the prefixed extension model file names in the static block.
	 */
	private static final String MODEL = ".model";

	/** 领域模型定义 */
	private static Map<String, List<DomainModelTypeDefiner>> typeDefiners = new HashMap();

	/**
	 * Keyed by the requested id, the flag and the locale joined without separators, e.g.
	 * "BillFormModel", true, "zh_CN" gives "BillFormModeltruezh_CN".
	 */
	private static Map<String, DomainModelType> cacheDomainModelType = new ConcurrentHashMap<String, DomainModelType>();

	/**
	 * Extension file names, looked up only under the product folder by getExtendsModelFiles.
	 */
	private static List<String> extendModels = new ArrayList<String>();

	private static Log log = LogFactory.getLog("DomainModelTypeFactory");

	static {
		// 加载内置领域模型Extend部分
		extendModels.add("ExtendBillForm.model");
		extendModels.add("ExtendDynamicForm.model");
		extendModels.add("ExtendMobileBill.model");
		extendModels.add("ExtendMobileDynamicForm.model");
		// Default domain prefixes; the bos.extend.domains system property can add more.
		List<String> ets = new ArrayList<String>(20);
		ets.add("FI");
		ets.add("HR");
		ets.add("BD");
		ets.add("SCM");
		ets.add("DRP");
		try {
			String exts = System.getProperty("bos.extend.domains");
			if (exts != null) {
				// Entries are split on commas and added as they are, without trimming.
				String[] extendDomains = exts.split(",");
				ets.addAll(Arrays.asList(extendDomains));
			}
		} catch (Exception e) {
			log.error(e);
		}
		// Each prefix yields four names, e.g. "FI" gives FI_ExtendBillForm.model,
		// FI_ExtendDynamicForm.model, FI_ExtendMobileBillForm.model and
		// FI_ExtendMobileDynamicForm.model.
		for (String extendDomain : ets) {
			extendModels.add(extendDomain + "_" + "ExtendBillForm" + MODEL);
			extendModels.add(extendDomain + "_" + "ExtendDynamicForm" + MODEL);
			extendModels.add(extendDomain + "_" + "ExtendMobileBillForm" + MODEL);
			extendModels.add(extendDomain + "_" + "ExtendMobileDynamicForm" + MODEL);
		}

		// Running total of all definer versions, published through
		// DomainModelType.setExtendsVersion.
		long version = 0;

		List<DomainModelTypeDefiner> definers = loadDomainModelTypeDefiner();

		for (DomainModelTypeDefiner md : definers) {
			List<DomainModelTypeDefiner> mds = typeDefiners.get(md.getTypeName());
			if (mds == null) {
				mds = new ArrayList<DomainModelTypeDefiner>();
				typeDefiners.put(md.getTypeName(), mds);
			}
			mds.add(md);

			// Adds while the total stays below Long.MAX_VALUE; otherwise the else branch halves
			// the sum of the total and this version.
			if (Long.MAX_VALUE - md.getVersion() > version)
				version += md.getVersion();
			else
				version = (version + md.getVersion()) / 2;

			// Services with a blank name or blank class name are skipped.
			List<ServiceImpl> serviceImpls = md.getServiceImpls();
			if (serviceImpls != null) {
				for (ServiceImpl serviceImpl : serviceImpls) {
					if (!StringUtils.isBlank(serviceImpl.getServiceName())
							&& !StringUtils.isBlank(serviceImpl.getServiceImplClassName()))
						ServiceFactory.putService(serviceImpl.getServiceName(), serviceImpl.getServiceImplClassName());
				}
			}
		}
		DomainModelType.setExtendsVersion(version);
	}

	/**
	 * Recursive: each parent's own ancestors are added before the parent, so for C with parent B
	 * and B with parent A the result is [A, B]. Reads only definers already in the map and never
	 * loads missing ones.
	 */
	public static Set<String> getParentDomainType(String modelTypeId) {
		Set<String> parentModels = new LinkedHashSet<String>();
		List<DomainModelTypeDefiner> mds = typeDefiners.get(modelTypeId);
		if (mds != null) {
			for (DomainModelTypeDefiner md : mds) {
				if (StringUtils.isNotBlank(md.getParentTypeName())) {
					String parentModel = md.getParentTypeName();
					Set<String> grandModels = getParentDomainType(parentModel);
					parentModels.addAll(grandModels);
					parentModels.add(parentModel);
				}
			}
		}
		return parentModels;
	}

	public static DomainModelType getDomainModelType(String domainModelTypeId, boolean includeProperties) {
		// Uses the locale of the current language context.
		String locale = Lang.get().getLocale().toString();
		return getDomainModelType(domainModelTypeId, includeProperties, locale);
	}

	public static DomainModelType getDomainModelType(String domainModelTypeId, boolean includeProperties,
			String locale) {
		String modelTypeId = null;
		// Every id starting with ParameterFormModel except ParameterFormModel_public shares the
		// ParameterFormModel definers. The cache key still uses the original id, so each variant
		// gets its own entry.
		if (domainModelTypeId.equals("ParameterFormModel_public")) {
			modelTypeId = domainModelTypeId;
		} else if (domainModelTypeId.startsWith("ParameterFormModel"))
			modelTypeId = "ParameterFormModel";
		else
			modelTypeId = domainModelTypeId;
		String key = domainModelTypeId + includeProperties + locale;
		DomainModelType modelType = cacheDomainModelType.get(key);
		if (modelType == null) {
			List<DomainModelTypeDefiner> mds = getModelDefiners(modelTypeId);

			List<IDataEntityType> dts = DomainModelType.getDomainModelTypeEntityTypes();
			// A new serializer per cache miss keeps one type's templates out of another's.
			DcxmlSerializer ser = new DcxmlSerializer(new DomainModelTypeBinder(dts));

			addTemplates(includeProperties, mds, ser, locale);

			// The style attribute carries the resolved id, not the requested one.
			modelType = (DomainModelType) ser
					.deserializeFromString("<DomainModelType style=\"" + modelTypeId + "\"/>", null);
			cacheDomainModelType.put(key, modelType);
		}
		return modelType;
	}

	/**
	 * Lookup order: the map, then one .model file from the product, industry or custom folder,
	 * then a full rescan of the built-in and extension definers for that name. Throws KDException
	 * when none match.
	 */
	private static synchronized List<DomainModelTypeDefiner> getModelDefiners(String domainModelTypeId) {
		// 获取领域模型参考关系定义
		List<DomainModelTypeDefiner> mds = typeDefiners.get(domainModelTypeId);
		if (mds == null) {
			// Null only when no such file exists on the classpath.
			mds = loadDomainModelTypeDefiner(domainModelTypeId);
			if (mds == null) {
				List<DomainModelTypeDefiner> definers = loadDomainModelTypeDefiner();
				for (DomainModelTypeDefiner md : definers) {
					if (StringUtils.equals(md.getTypeName(), domainModelTypeId)) {

						List<DomainModelTypeDefiner> list = typeDefiners.get(md.getTypeName());
						if (list == null) {
							list = new ArrayList<DomainModelTypeDefiner>();
							typeDefiners.put(md.getTypeName(), list);

						}
						list.add(md);
					}
				}
				mds = typeDefiners.get(domainModelTypeId);
				if (mds == null)
					throw new KDException(BosErrorCode.variableNameNotFound,
							new Object[] { String.format("DomainModelType %s not found!", domainModelTypeId) });
			}
		}
		return mds;
	}

	private static void addTemplates(boolean includeProperties, List<DomainModelTypeDefiner> mds,
			DcxmlSerializer ser, String locale) {
		for (DomainModelTypeDefiner md : mds) {
			addTemplate(includeProperties, ser, md, locale);
		}
	}

	/**
	 * Parent definers are handled first, so an ancestor's templates are added before its child's.
	 */
	private static void addTemplate(boolean includeProperties, DcxmlSerializer ser, DomainModelTypeDefiner md,
			String locale) {
		if (StringUtils.isNotBlank(md.getParentTypeName())) {
			addTemplates(includeProperties, getModelDefiners(md.getParentTypeName()), ser, locale);
		}

		// 添加ModelElement模板
		String defaultLocale = Lang.defaultLang().getLocale().toString();
		try {
			// 添加默认语言部分模板文件
			for (Resource res : md.getElementResources()) {
				URL url = getResourceURL(md, res);
				ser.addTemplate(defaultLocale, url);
			}
			// 添加当前语言的部分文件
			if (!StringUtils.equals(locale, defaultLocale)) {
				for (Resource res : md.getElementResources()) {
					URL url = getResourceURL(md, res);
					url = getResourceLangURL(url, locale);
					if (null != url) {
						ser.addTemplate(locale, url);
					}
				}
			}
			// Property templates are only loaded when the caller asks for properties, which is
			// part of the cache key.
			if (includeProperties) {
				for (Resource res : md.getPropertyResources()) {
					URL url = getResourceURL(md, res);
					ser.addTemplate(defaultLocale, url);
				}
				// 添加当前语言的部分文件
				if (!StringUtils.equals(locale, defaultLocale)) {
					for (Resource res : md.getPropertyResources()) {
						URL url = getResourceURL(md, res);
						url = getResourceLangURL(url, locale);
						if (null != url) {
							ser.addTemplate(locale, url);
						}
					}
				}
			}
		} catch (MalformedURLException e) {
			// Wraps the checked URL exception so callers need not declare it.
			throw new RuntimeException(e);
		}
	}

	/**
	 * Inner models resolve against the classpath root. External ones resolve next to their .model
	 * file, e.g. appLocation file:/a/b/X.model with file p.xml gives file:/a/b/p.xml; without any
	 * slash the appLocation itself is used as the URL.
	 */
	private static URL getResourceURL(DomainModelTypeDefiner md, Resource res) throws MalformedURLException {
		URL url = null;
		if (md.isInnerModel()) {
			url = Property.class.getResource("/" + res.getFileName());
		} else {
			String path = md.getAppLocation();
			int index = path.lastIndexOf("/");
			if (index > -1) {
				path = path.substring(0, index) + "/" + res.getFileName();
			}
			url = new URL(path);
		}
		return url;
	}

	/**
	 * 返回多语言文件路径
	 */
	private static URL getResourceLangURL(URL url, String locale) {
		if (null == url) {
			return null;
		}
		String path = url.toExternalForm();
		if (StringUtils.isBlank(path)) {
			return null;
		}
		if (!path.endsWith(".xml")) {
			return null;
		}
		// E.g. file:/a/p.xml with locale en_US becomes file:/a/p.en_US.xml.
		String tmp = path.substring(0, path.length() - ".xml".length());
		tmp = tmp + "." + locale + ".xml";
		SAXReader reader = new SAXReader();
		try {
			// 禁止解析外部实体
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			URL tmpUrl = new URL(tmp);
			// The file is parsed only to prove it exists and is well formed; any failure returns
			// null, so that locale is just skipped.
			Document doc = reader.read(tmpUrl);
			return doc == null ? null : tmpUrl;
		} catch (Exception e) {
			return null;
		}

	}

	private static List<DomainModelTypeDefiner> loadDomainModelTypeDefiner(String domainModelType) {
		List<IDataEntityType> dts = getDomainModelDefinerEntityTypes();
		DcxmlSerializer ser = new DcxmlSerializer(new ListDcxmlBinder(false, dts));
		URL url = getExtendsModelFile(domainModelType);

		if (url == null)
			return null;
		// The type name comes from the file content. If that name already has definers, this one
		// is not added and the existing list is returned.
		DomainModelTypeDefiner ret = (DomainModelTypeDefiner) ser.deserialize(url, null);
		// Keeps only protocol and path, which getResourceURL later uses to locate sibling resource
		// files.
		ret.setAppLocation(url.getProtocol() + ":" + url.getPath());
		ret.setInnerModel(false);
		List<DomainModelTypeDefiner> mds = typeDefiners.get(ret.getTypeName());
		if (mds == null) {
			mds = new ArrayList<DomainModelTypeDefiner>();
			mds.add(ret);
			typeDefiners.put(ret.getTypeName(), mds);

		}
		return mds;
	}

	private static URL getExtendsModelFile(String domainModelType) {
		URL url = null;
		// First match wins, in the order product, industry, custom.
		url = DomainModelTypeDefiner.class.getResource("/" + DOMAIN_MODEL_PRODUCT_PATH + domainModelType + ".model");
		if (url != null)
			return url;
		url = DomainModelTypeDefiner.class.getResource("/" + DOMAIN_MODEL_INDUSTRY_PATH + domainModelType + ".model");
		if (url != null)
			return url;
		url = DomainModelTypeDefiner.class.getResource("/" + DOMAIN_MODEL_CUSTOM_PATH + domainModelType + ".model");
		if (url != null)
			return url;
		return null;
	}

	/**
	 * 加载领域模型定义文件
	 */
	private static List<DomainModelTypeDefiner> loadDomainModelTypeDefiner() {
		List<IDataEntityType> dts = getDomainModelDefinerEntityTypes();
		DcxmlSerializer ser = new DcxmlSerializer(new ListDcxmlBinder(false, dts));
		// Built-in definers come from the classpath root; extension definers are appended after
		// them.
		URL url = Property.class.getResource("/DomainModelTypeDefiners.xml");
		DomainModelTypeDefiners mds = (DomainModelTypeDefiners) ser.deserialize(url, null);
		List<DomainModelTypeDefiner> ret = mds.getDefiners();

		List<URL> files = getExtendsModelFiles();
		DomainModelTypeDefiner md = null;
		for (URL typeNameFile : files) {
			md = (DomainModelTypeDefiner) ser.deserialize(typeNameFile, null);
			md.setAppLocation(typeNameFile.getProtocol() + ":" + typeNameFile.getPath());
			md.setInnerModel(false);
			ret.add(md);
		}
		return ret;
	}

	private static List<URL> getExtendsModelFiles() {

		List<URL> files = new ArrayList<URL>();
		for (String extmodel : extendModels) {
			// Missing extension files are skipped silently.
			URL url = DomainModelTypeDefiner.class.getResource("/" + DOMAIN_MODEL_PRODUCT_PATH + extmodel);
			if (url != null)
				files.add(url);
		}
		return files;
	}

	/**
	 * Entity types the ListDcxmlBinder needs to read the list wrapper, the definer and its
	 * resources.
	 */
	private static List<IDataEntityType> getDomainModelDefinerEntityTypes() {
		List<IDataEntityType> dts = new ArrayList<IDataEntityType>();
		dts.add(OrmUtils.getDataEntityType(DomainModelTypeDefiners.class));
		dts.add(OrmUtils.getDataEntityType(DomainModelTypeDefiner.class));
		dts.add(OrmUtils.getDataEntityType(Resource.class));
		return dts;
	}

}
