/*
 * Exposes SettingsViewModel's fully qualified name as the key module's map key, plus a typed
 * field.
 */
package com.zensanex.opensyde.viewmodel;

public final class SettingsViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.zensanex.opensyde.viewmodel.SettingsViewModel";

  static SettingsViewModel keepFieldType;
}
