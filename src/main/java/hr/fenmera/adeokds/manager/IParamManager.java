/*
 * Contract for reading and writing named parameters as typed values. Each type comes in two forms:
 * the one without a default declares ParameterNotFoundException (the integer and long forms also
 * ParameterTypeMismatchException), while the forms taking a default declare none. KdsJobsHelper
 * reads the update URL through the string form with null as its default. saveOrUpdateParam takes
 * the value as a String and returns the stored Parameter.
 */
package hr.fenmera.adeokds.manager;

import hr.fenmera.adeokds.dao.generated.Parameter;
import hr.fenmera.adeokds.exception.AdeoKDSException;
import hr.fenmera.adeokds.exception.ParameterNotFoundException;
import hr.fenmera.adeokds.exception.ParameterTypeMismatchException;

public interface IParamManager {
    String getStringParam(String paramName) throws ParameterNotFoundException;

    String getStringParam(String paramName, String defaultValue);

    Boolean getBooleanParam(String paramName, Boolean defaultValue);

    boolean getBooleanParam(String paramName) throws ParameterNotFoundException;

    double getDoubleParam(String paramName, Double defaultValue);

    Integer getIntegerParam(String paramName) throws ParameterNotFoundException, ParameterTypeMismatchException;

    Integer getIntegerParam(String paramName, Integer defaultValue);

    Long getLongParam(String paramName) throws ParameterNotFoundException, ParameterTypeMismatchException;

    Long getLongParam(String paramName, Long defaultValue);

    Parameter saveOrUpdateParam(String paramName, String paramValue) throws AdeoKDSException;
}
