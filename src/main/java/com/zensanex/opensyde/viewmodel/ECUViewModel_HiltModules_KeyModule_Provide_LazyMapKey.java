/*
 * Class-name string for ECUViewModel's entry in the view model key set.
 */
package com.zensanex.opensyde.viewmodel;

public final class ECUViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static ECUViewModel keepFieldType;

  public static String lazyClassKeyName = "com.zensanex.opensyde.viewmodel.ECUViewModel";
}
