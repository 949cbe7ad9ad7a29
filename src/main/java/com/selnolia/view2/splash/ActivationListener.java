/*
 * Callback that receives the trimmed activation key when the activation panel is confirmed.
 */
package com.selnolia.view2.splash;

@FunctionalInterface
public interface ActivationListener {

    void checkLicenseKey(String key);
}
