/*
 * Exposes FlashBlockViewModel's fully qualified name as a key string, with a field typed to that
 * class.
 */
package com.zensanex.opensyde.viewmodel;

public final class FlashBlockViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.zensanex.opensyde.viewmodel.FlashBlockViewModel";

  static FlashBlockViewModel keepFieldType;
}
