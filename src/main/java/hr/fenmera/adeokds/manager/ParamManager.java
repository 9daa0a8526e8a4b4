/*
 * Reads typed configuration values, kept as Parameter records with a string key and string value,
 * through the repository provider, and writes them back. Each getter looks up the record by key
 * and converts its value. The one-argument forms throw ParameterNotFoundException when no record
 * exists and, for numbers, ParameterTypeMismatchException when parsing fails. The forms with a
 * default return that default instead. saveOrUpdateParam is the write path.
 */
package hr.fenmera.adeokds.manager;

import hr.fenmera.adeokds.dao.IRepositoryProvider;
import hr.fenmera.adeokds.dao.generated.Parameter;
import hr.fenmera.adeokds.exception.AdeoKDSException;
import hr.fenmera.adeokds.exception.ParameterNotFoundException;
import hr.fenmera.adeokds.exception.ParameterTypeMismatchException;
import hr.fenmera.adeokds.util.NumberUtil;

public class ParamManager implements IParamManager {
	
	private IRepositoryProvider repositoryProvider;
	
	public ParamManager(IRepositoryProvider repositoryProvider) {
		this.repositoryProvider = repositoryProvider;
	}
	
	/**
	 * Not exception safe
	 * @see hr.fenmera.adeokds.manager.IParamManager#getBooleanParam(java.lang.String)
	 */
	@Override
	public boolean getBooleanParam(String key) throws ParameterNotFoundException {
		Parameter param = repositoryProvider.getParameterRepository().findByKey(key);
		if (param == null) {
			throw new ParameterNotFoundException("Parameter with key="+key+" not found.");
		}
		// Boolean.parseBoolean gives true only for "true" in any letter case, so stored text such
		// as "1" or "yes" reads as false rather than failing.
		return (Boolean.parseBoolean(param.getValue()));
	}

	@Override
	public Boolean getBooleanParam(String key, Boolean defaultValue) {
		// A missing record makes param.getValue() throw a NullPointerException inside the try, so
		// a missing key and any lookup failure both return defaultValue.
		try {
			Parameter param = repositoryProvider.getParameterRepository().findByKey(key);
			return(Boolean.parseBoolean(param.getValue()));
		} catch (Exception e) {
			return defaultValue;
		}
	}

	@Override
	public Long getLongParam(String key) throws ParameterNotFoundException, ParameterTypeMismatchException {
		Parameter param = repositoryProvider.getParameterRepository().findByKey(key);
		if (param == null) {
			throw new ParameterNotFoundException("Parameter with key="+key+" not found.");
		}
		try {
			return Long.valueOf(param.getValue());
		} catch (NumberFormatException nfe) {
			throw new ParameterTypeMismatchException("Parameter with key="+key+" is not of type long.");
		}
	}

	@Override
	public Long getLongParam(String key, Long defaultValue) {
		// Unlike the Boolean variant, the lookup runs outside the try, so a repository exception
		// propagates. Only a missing record, through a NullPointerException, or an unparsable
		// value such as "12.5" returns defaultValue.
		Parameter param = repositoryProvider.getParameterRepository().findByKey(key);
		try {
			return Long.valueOf(param.getValue());
		} catch (Exception e) {
			return defaultValue;
		}
	}

	@Override
	public Integer getIntegerParam(String key) throws ParameterNotFoundException, ParameterTypeMismatchException {
		Parameter param = repositoryProvider.getParameterRepository().findByKey(key);
		if (param == null) {
			throw new ParameterNotFoundException("Parameter with key="+key+" not found.");
		}
		try {
			return Integer.valueOf(param.getValue());
		} catch (NumberFormatException nfe) {
			throw new ParameterTypeMismatchException("Parameter with key="+key+" is not of type long.");
		}
	}

	@Override
	public Integer getIntegerParam(String key, Integer defaultValue) {
		// As in getLongParam, only failures after the lookup fall back to defaultValue, and a
		// value beyond the int range, such as "3000000000", also does.
		Parameter param = repositoryProvider.getParameterRepository().findByKey(key);
		try {
			return Integer.valueOf(param.getValue());
		} catch (Exception e) {
			return defaultValue;
		}
	}

	@Override
	public double getDoubleParam(String key, Double defaultValue){
		Parameter param = repositoryProvider.getParameterRepository().findByKey(key);
		try {
			// A missing record or any exception from NumberUtil.parseDouble returns defaultValue,
			// which is unboxed to the primitive double result.
			return NumberUtil.parseDouble(param.getValue());
		} catch (Exception e) {
			return defaultValue;
		}
	}
	
	@Override
	public String getStringParam(String key) throws ParameterNotFoundException {
		Parameter param = repositoryProvider.getParameterRepository().findByKey(key);
		if (param == null) {
			throw new ParameterNotFoundException("Parameter with key="+key+" not found.");
		}
		return param.getValue();
	}

	@Override
	public String getStringParam(String key, String defaultValue) {
		Parameter param = repositoryProvider.getParameterRepository().findByKey(key);
		// Only a missing record gives defaultValue; a record whose stored value is null is
		// returned as null.
		if (param == null)
			return defaultValue;
		return param.getValue();
	}

	@Override
	public Parameter saveOrUpdateParam(String key, String paramValue ) throws AdeoKDSException{
		Parameter param = repositoryProvider.getParameterRepository().findByKey(key);
		// Reusing the record found for the key lets saveOrUpdate act on that existing entity; a
		// new Parameter is created only when the key has none.
		if (param == null)
			param = new Parameter();
		param.setKey(key);
		param.setValue(paramValue);
		return repositoryProvider.getParameterRepository().saveOrUpdate(param);
	}
	


}
