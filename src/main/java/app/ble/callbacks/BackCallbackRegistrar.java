/*
 * Stateless static helper around OnBackInvokedDispatcher, which exists only from API 33, so
 * callers may reach it only on those versions.
 */
package app.ble.callbacks;

import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

/**
 * Registers a back-invoked callback at default priority.
 */
public abstract class BackCallbackRegistrar {

    public static void registerBackCallback(OnBackInvokedDispatcher dispatcher, OnBackInvokedCallback callback) {
        dispatcher.registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT, callback);
    }
}
