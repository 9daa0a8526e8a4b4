/*
 * Builds one parameter repository and one order repository over the same DaoSession and returns
 * those same instances on every call. Both therefore share that session's DAOs and identity scope.
 */
package hr.fenmera.adeokds.dao;

import hr.fenmera.adeokds.dao.generated.DaoSession;
import hr.fenmera.adeokds.dao.repository.IOrderRepository;
import hr.fenmera.adeokds.dao.repository.IParameterRepository;
import hr.fenmera.adeokds.dao.repository.OrderRepository;
import hr.fenmera.adeokds.dao.repository.ParameterRepository;

public class RepositoryProvider implements IRepositoryProvider {
    private IParameterRepository parameterRepository;
    private IOrderRepository orderRepository;

    /**
     * The session must already be open, because both repositories are created here, eagerly.
     */
    public RepositoryProvider(DaoSession daoSession) {
        this.parameterRepository = new ParameterRepository(daoSession);
        this.orderRepository = new OrderRepository(daoSession);
    }

    @Override
    public IParameterRepository getParameterRepository() {
        return parameterRepository;
    }

    @Override
    public IOrderRepository getOrderRepository() {
        return orderRepository;
    }
}
