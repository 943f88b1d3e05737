package com.mitanor.smartwatch.callhandlingpro.extension;

/**
 * Interface for updating the License Status
 */
public interface LicenseEventCallBack {
    /**
     * Reports a licence status text together with an integer event code.
     */
    public void notifyLicenceStatus(String status, int licenceEvent);
}
