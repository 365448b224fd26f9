/*
 * Holds FlashBlockViewModel's full class name, the string key under which its ViewModel binding is
 * stored.
 */
package com.zensanex.opensyde.viewmodel;

public final class FlashBlockViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static FlashBlockViewModel keepFieldType;

  public static String lazyClassKeyName = "com.zensanex.opensyde.viewmodel.FlashBlockViewModel";
}
