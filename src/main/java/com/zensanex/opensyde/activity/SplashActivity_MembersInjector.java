/*
 * Gives a SplashActivity its single PrefManager dependency. A create overload wraps the provider
 * if needed, and injectMembers asks it for one value and assigns that value to the activity's
 * field.
 */
package com.zensanex.opensyde.activity;

import com.zensanex.opensyde.utils.PrefManager;

import dagger.MembersInjector;
import dagger.internal.Provider;
import dagger.internal.Providers;

public final class SplashActivity_MembersInjector implements MembersInjector<SplashActivity> {
  private final Provider<PrefManager> prefManagerProvider;

  public SplashActivity_MembersInjector(Provider<PrefManager> prefManagerProvider) {
    this.prefManagerProvider = prefManagerProvider;
  }

  public static MembersInjector<SplashActivity> create(Provider<PrefManager> prefManagerProvider) {
    return new SplashActivity_MembersInjector(prefManagerProvider);
  }

  /**
   * A javax.inject provider is wrapped with Providers.asDaggerProvider before being stored.
   */
  public static MembersInjector<SplashActivity> create(
      javax.inject.Provider<PrefManager> prefManagerProvider) {
    return new SplashActivity_MembersInjector(Providers.asDaggerProvider(prefManagerProvider));
  }

  @Override
  public void injectMembers(SplashActivity instance) {
    injectPrefManager(instance, prefManagerProvider.get());
  }

  /**
   * Static, so the field can be set without building an injector.
   */
  public static void injectPrefManager(SplashActivity instance, PrefManager prefManager) {
    instance.prefManager = prefManager;
  }
}
