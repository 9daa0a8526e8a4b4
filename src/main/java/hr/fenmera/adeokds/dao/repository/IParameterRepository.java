/*
 * Declares parameter storage: lookup by id, by key or by filter, and single or bulk insert,
 * insert-or-replace, update and delete, with every write signalling failure through
 * AdeoKDSException.
 */
package hr.fenmera.adeokds.dao.repository;

import hr.fenmera.adeokds.dao.filter.ParameterFilter;
import hr.fenmera.adeokds.dao.generated.Parameter;
import hr.fenmera.adeokds.exception.AdeoKDSException;

import java.util.List;

public interface IParameterRepository {

    Parameter find(long id);

    Parameter findByKey(String key);

    List<Parameter> find(ParameterFilter parameterFilter);

    Parameter save(Parameter parameter) throws AdeoKDSException;

    void save(List<Parameter> parameters) throws AdeoKDSException;

    Parameter saveOrUpdate(Parameter parameter) throws AdeoKDSException;

    void update(Parameter parameter) throws AdeoKDSException;

    void delete(Parameter parameter) throws AdeoKDSException;

    /**
     * Removes a parameter given only its id, without the caller holding the entity.
     */
    void delete(long id) throws AdeoKDSException;

}
