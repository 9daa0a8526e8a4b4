/*
 * Declares the sync start, cloud-to-local copy and success report, each allowed to throw.
 */
package hr.fenmera.adeokds.integration.restful.client.cloud.sync;

public interface ICloudSyncServiceClient {
    void syncStart() throws Exception;
    void syncAllCloudToLocal(boolean resetStockUsage) throws Exception;
    void syncSuccess() throws Exception;
}
