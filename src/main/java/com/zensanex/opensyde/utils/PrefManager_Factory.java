/*
 * Builds PrefManager from a Context through constructor injection. get() resolves the context
 * provider on each call and passes the result to newInstance.
 */
package com.zensanex.opensyde.utils;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.Providers;

public final class PrefManager_Factory implements Factory<PrefManager> {
  /**
   * The only dependency; this factory keeps no instance between calls.
   */
  private final Provider<Context> contextProvider;

  public PrefManager_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public PrefManager get() {
    return newInstance(contextProvider.get());
  }

  public static PrefManager_Factory create(javax.inject.Provider<Context> contextProvider) {
    return new PrefManager_Factory(Providers.asDaggerProvider(contextProvider));
  }

  public static PrefManager_Factory create(Provider<Context> contextProvider) {
    return new PrefManager_Factory(contextProvider);
  }

  /**
   * A direct constructor call with no null check on the context.
   */
  public static PrefManager newInstance(Context context) {
    return new PrefManager(context);
  }
}
