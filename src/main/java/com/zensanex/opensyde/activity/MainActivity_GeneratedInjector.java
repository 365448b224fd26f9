/*
 * Declares the hook through which a MainActivity receives its injected fields.
 */
package com.zensanex.opensyde.activity;

public interface MainActivity_GeneratedInjector {
  void injectMainActivity(MainActivity mainActivity);
}
