/*
 * Declares the hook through which a SplashActivity receives its injected fields.
 */
package com.zensanex.opensyde.activity;

public interface SplashActivity_GeneratedInjector {
  void injectSplashActivity(SplashActivity splashActivity);
}
