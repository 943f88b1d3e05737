package com.mitanor.smartwatch.callhandlingpro.extension;

/**
 * Interface for Updating the Phone State.
 */
public interface CallEventCallBack {
    /**
     * For OFFHOOK from PHONE_STATE and for IDLE, number holds a fixed marker rather than a phone
     * number.
     */
    public void notifyCall(String number, int state);
}
