/*
 * Supplies the Boolean value of FlashBlockViewModel's key-set entry by forwarding each get() to
 * the static module method through one shared factory.
 */
package com.zensanex.opensyde.viewmodel;

import dagger.internal.Factory;

public final class FlashBlockViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static FlashBlockViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return FlashBlockViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The JVM initializes this holder only when create() first reads INSTANCE, so one factory is
   * built lazily.
   */
  private static final class InstanceHolder {
    static final FlashBlockViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new FlashBlockViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
