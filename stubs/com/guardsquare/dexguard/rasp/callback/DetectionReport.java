package com.guardsquare.dexguard.rasp.callback;

/**
 * Stand-in for the report of the commercial runtime protection (RASP) library, which is not
 * available here. It carries only the members the enabler reads; with no protection runtime
 * present nothing is detected, so every check answers false.
 */
public class DetectionReport {

    public String getDebugInfo() {
        return "";
    }

    public boolean isTampered() {
        return false;
    }

    public boolean isAppDebuggable() {
        return false;
    }

    public boolean isSignedWithDebugKeys() {
        return false;
    }

    public boolean isDebuggerAttached() {
        return false;
    }

    public boolean debugBlockerFailed() {
        return false;
    }

    public boolean debugBlockerAttacked() {
        return false;
    }

    public boolean isDeviceRooted() {
        return false;
    }
}
