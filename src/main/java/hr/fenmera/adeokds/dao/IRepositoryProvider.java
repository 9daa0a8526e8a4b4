/*
 * Contract that exposes one repository for parameters and one for orders.
 */
package hr.fenmera.adeokds.dao;

import hr.fenmera.adeokds.dao.repository.IOrderRepository;
import hr.fenmera.adeokds.dao.repository.IParameterRepository;

public interface IRepositoryProvider {
    IParameterRepository getParameterRepository();

    IOrderRepository getOrderRepository();

}
