/*
 * The unit of work that ActivateTask passes to the DAO session's callInTx, so the save runs inside
 * that transaction.
 */
package hr.fenmera.adeokds.callable;

import hr.fenmera.adeokds.AdeoKDSApplication;
import hr.fenmera.adeokds.integration.restful.client.cloud.CloudModelConverter;
import hr.fenmera.adeokds.integration.restful.client.cloud.model.KdsActivateResponse;

import java.util.concurrent.Callable;

public class ActivationSaveDataCallable implements Callable<Object> {

    KdsActivateResponse activateResponse;
    AdeoKDSApplication app;

    public ActivationSaveDataCallable(AdeoKDSApplication app, KdsActivateResponse activateResponse) {
        this.app = app;
        this.activateResponse = activateResponse;
    }

    @Override
    public Object call() throws Exception {

        // Converts the response's parameter list into local parameter models and saves them
        // through the parameter repository. An exception thrown here propagates out of call, which
        // sends ActivateTask into its catch block.
        app.getRepositoryProvider().getParameterRepository().save(CloudModelConverter.convertToParameterList(activateResponse.getParameterList()));

        return null;
    }
}
