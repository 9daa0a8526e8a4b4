/*
 * Gives screens typed access to the application object holding shared services.
 */
package hr.fenmera.adeokds.activity;

import hr.fenmera.adeokds.AdeoKDSApplication;

public interface KdsInterface {
    AdeoKDSApplication getApp();
}
