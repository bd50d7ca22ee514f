package com.rallano.util.permission;

/**
 * The type Permission handler.
 */
public abstract class PermissionHandler {

    /**
     * On permission granted.
     */
    public abstract void onGranted();

    /**
     * On permission denied.
     */
    public void onDenied() {
    }

    /**
     * On permission never ask up. if you prefer you can use own dialog for NeverAsk permission type
     *
     * @return the boolean
     */
    public boolean onNeverAsk() {
        // Only onGranted is required. By default a denial does nothing and never-ask returns
        // false.
        return false;
    }
}
