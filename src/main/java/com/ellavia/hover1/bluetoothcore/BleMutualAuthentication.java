package com.ellavia.hover1.bluetoothcore;

import android.util.Log;

/**
 * Authentication with the board, started 600 ms after its services are found. Nothing waits on
 * it: startAuth asks the board, recieveResult notes that it answered.
 */
public class BleMutualAuthentication {

    /**
     * No payload stands in the code for the request, so it is one plain text command in the form
     * of its neighbour GETDEVID; the board answers AUTH_OK.
     */
    private static final String REQUEST = "GETAUTH";
    private static final String ANSWER = "AUTH_OK";
    private static final BleMutualAuthentication authentication = new BleMutualAuthentication();

    private volatile boolean answered;

    public static BleMutualAuthentication getBleAuthentication() {
        return authentication;
    }

    public BleMutualAuthentication reset() {
        answered = false;
        return this;
    }

    public void startAuth() {
        LFBluetootService.getInstent().sendString(REQUEST);
    }

    /** Called with the text of every notification; only the board's answer is noted. */
    public void recieveResult(String result) {
        if (ANSWER.equals(result)) {
            answered = true;
            Log.i("BleMutualAuthentication", "board answered the authentication");
        }
    }
}
