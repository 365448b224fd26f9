/*
 * Builds BluetoothRepository by constructor injection from the di package's BluetoothManager.
 * get() fetches the manager and calls newInstance.
 */
package com.zensanex.opensyde.repository;

import com.zensanex.opensyde.di.BluetoothManager;

import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.Providers;

public final class BluetoothRepository_Factory implements Factory<BluetoothRepository> {
  /**
   * Resolved again on every get(). Whether repositories share one manager depends on how the
   * manager is bound.
   */
  private final Provider<BluetoothManager> bluetoothManagerProvider;

  public BluetoothRepository_Factory(Provider<BluetoothManager> bluetoothManagerProvider) {
    this.bluetoothManagerProvider = bluetoothManagerProvider;
  }

  @Override
  public BluetoothRepository get() {
    return newInstance(bluetoothManagerProvider.get());
  }

  public static BluetoothRepository_Factory create(
      javax.inject.Provider<BluetoothManager> bluetoothManagerProvider) {
    return new BluetoothRepository_Factory(Providers.asDaggerProvider(bluetoothManagerProvider));
  }

  public static BluetoothRepository_Factory create(
      Provider<BluetoothManager> bluetoothManagerProvider) {
    return new BluetoothRepository_Factory(bluetoothManagerProvider);
  }

  /**
   * A plain constructor call with no null check, unlike the module-based repository factory, which
   * rejects a null result.
   */
  public static BluetoothRepository newInstance(BluetoothManager bluetoothManager) {
    return new BluetoothRepository(bluetoothManager);
  }
}
