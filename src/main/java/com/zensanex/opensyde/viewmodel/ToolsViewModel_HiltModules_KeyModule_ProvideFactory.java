/*
 * Supplies the Boolean for ToolsViewModel's key-set entry by forwarding each get() to the static
 * module method through one shared factory.
 */
package com.zensanex.opensyde.viewmodel;

import dagger.internal.Factory;

public final class ToolsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static ToolsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ToolsViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * Initialized only when create() first reads INSTANCE, so one factory is built lazily.
   */
  private static final class InstanceHolder {
    static final ToolsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ToolsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
