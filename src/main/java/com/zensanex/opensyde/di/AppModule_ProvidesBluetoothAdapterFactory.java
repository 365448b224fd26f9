/*
 * Turns the platform Bluetooth manager into a BluetoothAdapter for injection: get() fetches the
 * manager from its provider and hands it to AppModule.providesBluetoothAdapter.
 */
package com.zensanex.opensyde.di;

import android.bluetooth.BluetoothAdapter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.Providers;

public final class AppModule_ProvidesBluetoothAdapterFactory implements Factory<BluetoothAdapter> {
  /**
   * Holds a provider of the platform manager, not this package's own BluetoothManager, hence the
   * full name.
   */
  private final Provider<android.bluetooth.BluetoothManager> bluetoothManagerProvider;

  public AppModule_ProvidesBluetoothAdapterFactory(
      Provider<android.bluetooth.BluetoothManager> bluetoothManagerProvider) {
    this.bluetoothManagerProvider = bluetoothManagerProvider;
  }

  @Override
  public BluetoothAdapter get() {
    return providesBluetoothAdapter(bluetoothManagerProvider.get());
  }

  /**
   * Wraps a javax.inject provider with Providers.asDaggerProvider; the other create overload takes
   * Dagger's Provider type directly.
   */
  public static AppModule_ProvidesBluetoothAdapterFactory create(
      javax.inject.Provider<android.bluetooth.BluetoothManager> bluetoothManagerProvider) {
    return new AppModule_ProvidesBluetoothAdapterFactory(Providers.asDaggerProvider(bluetoothManagerProvider));
  }

  public static AppModule_ProvidesBluetoothAdapterFactory create(
      Provider<android.bluetooth.BluetoothManager> bluetoothManagerProvider) {
    return new AppModule_ProvidesBluetoothAdapterFactory(bluetoothManagerProvider);
  }

  public static BluetoothAdapter providesBluetoothAdapter(android.bluetooth.BluetoothManager bluetoothManager) {
    // A null adapter from the module is not passed on, because checkNotNullFromProvides throws
    // instead.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.providesBluetoothAdapter(bluetoothManager));
  }
}
