/*
 * The class-name string that keys CanViewModel's entry in the view model key set.
 */
package com.zensanex.opensyde.viewmodel;

public final class CanViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static CanViewModel keepFieldType;

  public static String lazyClassKeyName = "com.zensanex.opensyde.viewmodel.CanViewModel";
}
