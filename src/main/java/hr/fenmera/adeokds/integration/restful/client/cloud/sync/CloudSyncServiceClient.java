/*
 * Syncs one KDS with the cloud: it announces the start, copies cloud parameters into the local
 * repository and reports success, and every request carries the GUID and version fixed at
 * construction. None of the three public methods checks that another ran first, and a false reply
 * from the cloud becomes an AdeoKDSException carrying a message resource.
 */
package hr.fenmera.adeokds.integration.restful.client.cloud.sync;

import android.content.Context;

import hr.fenmera.adeokds.AdeoKDSApplication;
import hr.fenmera.adeokds.R;
import hr.fenmera.adeokds.dao.IRepositoryProvider;
import hr.fenmera.adeokds.dao.generated.Parameter;
import hr.fenmera.adeokds.dao.repository.IParameterRepository;
import hr.fenmera.adeokds.events.EventFireHelper;
import hr.fenmera.adeokds.exception.AdeoKDSException;
import hr.fenmera.adeokds.integration.restful.client.cloud.CloudModelConverter;
import hr.fenmera.adeokds.integration.restful.client.cloud.ICloudServiceClient;
import hr.fenmera.adeokds.integration.restful.client.cloud.model.CloudParameter;
import hr.fenmera.adeokds.integration.restful.client.cloud.model.KDSSyncStartRequest;
import hr.fenmera.adeokds.integration.restful.client.cloud.model.KDSSyncSuccessRequest;
import hr.fenmera.adeokds.util.DateTimeUtil;
import hr.fenmera.adeokds.util.ParamKeys;

import java.util.List;

public class CloudSyncServiceClient implements ICloudSyncServiceClient {

    private final ICloudServiceClient cloudService;
    private final IRepositoryProvider repositoryProvider;
    private final String kdsGuid;
    private final String kdsVersion;
    private final AdeoKDSApplication app;

    /**
     * The context must be the AdeoKDSApplication instance or the cast throws ClassCastException;
     * the int version is stored as its decimal string, so 42 is sent as "42".
     */
    public CloudSyncServiceClient(Context context, ICloudServiceClient cloudService, IRepositoryProvider repositoryProvider, String kdsGuid, int kdsVersion) {
        this.cloudService = cloudService;
        this.repositoryProvider = repositoryProvider;
        this.kdsGuid = kdsGuid;
        this.app = ((AdeoKDSApplication)context);
        this.kdsVersion = String.valueOf(kdsVersion);
    }

    @Override
    public void syncStart() throws Exception {
        KDSSyncStartRequest request = new KDSSyncStartRequest();
        request.setKdsGuid(kdsGuid);
        request.setKdsVersion(kdsVersion);
        if (!cloudService.KDSSyncStart(request))  {
            throw new AdeoKDSException(R.string.msg_sync_start_error);
        }
    }

    @Override
    public void syncAllCloudToLocal(boolean resetStockUsage) throws Exception {
        syncParametersCloudToLocal();
    }

    @Override
    public void syncSuccess() throws Exception {
        KDSSyncSuccessRequest request = new KDSSyncSuccessRequest();
        request.setKdsGuid(kdsGuid);
        request.setKdsVersion(kdsVersion);
        request.setIsFullSynced(true);
        // A rejected report throws before LAST_SYNC_DATE_TIME is written, so the stored time
        // always marks the last sync the cloud confirmed.
        if (!cloudService.KDSSyncSuccess(request)) {
            throw new AdeoKDSException(R.string.msg_sync_success_error);
        }
        // ako je sve proslo ...
        app.getParamManager().saveOrUpdateParam(
                ParamKeys.LAST_SYNC_DATE_TIME,
                String.valueOf(DateTimeUtil.getCurrentDateTime().getTime())
        );
    }

    /**
     * Upserts each cloud parameter by key, then reloads basic data. The active flag is read before
     * any write because the reload can change it, and the old value is needed to spot a
     * deactivation.
     */
    private void syncParametersCloudToLocal() throws Exception {
        // dohvatiti parametre i kreirati/azurirati temeljem potrebe
        boolean oldKdsActiveStatus = app.getBasicData().isKdsIsActive();
        List<CloudParameter> cloudParameters = cloudService.GetKDSParameters(this.kdsGuid);

        IParameterRepository parameterRepository = repositoryProvider.getParameterRepository();
        Parameter localParameter;

        for (CloudParameter cloudParameter : cloudParameters) {

            Parameter newParameter = CloudModelConverter.convert(cloudParameter);

            localParameter = parameterRepository.findByKey(newParameter.getKey());

            // A key already stored locally keeps its row id, so update overwrites that row instead
            // of adding a duplicate; for example, a local row with id 7 for the same key is
            // updated in place as id 7, while an unknown key is saved as a new row.
            if (localParameter != null) {
                newParameter.setId(localParameter.getId());
                parameterRepository.update(newParameter);
            } else {
                parameterRepository.save(newParameter);
            }
        }

        // With an empty list nothing was written, so basic data is not reloaded and the check
        // below compares the same flag and fires nothing.
        if (!cloudParameters.isEmpty()) {
            app.loadBasicData();
        }

        // Only a change from active to inactive fires the event; turning active, or staying either
        // way, fires nothing.
        if (oldKdsActiveStatus && !app.getBasicData().isKdsIsActive()) {
            EventFireHelper.fireKdsDeactivatedEvent();
        }
    }
}
