/*
 * Exposes ToolsViewModel's qualified name as the bind map key, with a typed field.
 */
package com.zensanex.opensyde.viewmodel;

public final class ToolsViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.zensanex.opensyde.viewmodel.ToolsViewModel";

  static ToolsViewModel keepFieldType;
}
