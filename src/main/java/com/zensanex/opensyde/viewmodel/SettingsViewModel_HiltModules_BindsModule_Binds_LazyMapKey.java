/*
 * Exposes SettingsViewModel's fully qualified name as the bind map key, plus a typed field.
 */
package com.zensanex.opensyde.viewmodel;

public final class SettingsViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.zensanex.opensyde.viewmodel.SettingsViewModel";

  static SettingsViewModel keepFieldType;
}
