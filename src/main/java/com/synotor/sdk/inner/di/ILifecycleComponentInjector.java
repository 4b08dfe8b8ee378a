/*
 * Lets an implementer receive the main SynoTorComponent through a single inject call.
 */
package com.synotor.sdk.inner.di;

public interface ILifecycleComponentInjector {
    void inject(SynoTorComponent mainComponent);
}
