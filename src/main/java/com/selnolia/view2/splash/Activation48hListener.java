/*
 * Callback fired by the activation panel's 48-hour emergency release button.
 */
package com.selnolia.view2.splash;

@FunctionalInterface
public interface Activation48hListener {

    void unBlock();
}
