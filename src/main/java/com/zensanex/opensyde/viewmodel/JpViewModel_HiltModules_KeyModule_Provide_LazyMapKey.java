/*
 * Exposes JpViewModel's qualified name as the key module's map key, with a typed field.
 */
package com.zensanex.opensyde.viewmodel;

public final class JpViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.zensanex.opensyde.viewmodel.JpViewModel";

  static JpViewModel keepFieldType;
}
