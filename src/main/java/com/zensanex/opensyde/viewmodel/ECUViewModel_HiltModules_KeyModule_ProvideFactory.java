/*
 * Exposes KeyModule's always-true marker for ECUViewModel as a Factory, served from one lazily
 * created shared instance.
 */
package com.zensanex.opensyde.viewmodel;

import dagger.internal.Factory;

public final class ECUViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    // The boolean result is boxed to fit Factory<Boolean>.
    return provide();
  }

  public static ECUViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ECUViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final ECUViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ECUViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
