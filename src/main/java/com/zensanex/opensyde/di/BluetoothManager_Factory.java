/*
 * Creates this package's BluetoothManager from a Context and a BluetoothAdapter. get() resolves
 * both providers, context first, and passes them to newInstance. newInstance calls the constructor
 * directly.
 */
package com.zensanex.opensyde.di;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.Providers;

public final class BluetoothManager_Factory implements Factory<BluetoothManager> {
  private final Provider<Context> contextProvider;

  /**
   * Each get() asks this provider again. A new manager gets the same adapter only if the adapter
   * binding hands back one object.
   */
  private final Provider<BluetoothAdapter> adapterProvider;

  public BluetoothManager_Factory(Provider<Context> contextProvider,
      Provider<BluetoothAdapter> adapterProvider) {
    this.contextProvider = contextProvider;
    this.adapterProvider = adapterProvider;
  }

  @Override
  public BluetoothManager get() {
    return newInstance(contextProvider.get(), adapterProvider.get());
  }

  public static BluetoothManager_Factory create(javax.inject.Provider<Context> contextProvider,
      javax.inject.Provider<BluetoothAdapter> adapterProvider) {
    return new BluetoothManager_Factory(Providers.asDaggerProvider(contextProvider), Providers.asDaggerProvider(adapterProvider));
  }

  public static BluetoothManager_Factory create(Provider<Context> contextProvider,
      Provider<BluetoothAdapter> adapterProvider) {
    return new BluetoothManager_Factory(contextProvider, adapterProvider);
  }

  /**
   * Callable directly with a context and an adapter, bypassing the providers. Unlike the module
   * factories, it does not reject null arguments or a null result.
   */
  public static BluetoothManager newInstance(Context context, BluetoothAdapter adapter) {
    return new BluetoothManager(context, adapter);
  }
}
