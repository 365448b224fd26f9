/*
 * Builds the BluetoothRepository binding from this package's own BluetoothManager by delegating to
 * AppModule.providesBluetoothRepository. get() resolves the manager through its provider on each
 * call, so whether repositories share a manager depends on how that provider is bound.
 */
package com.zensanex.opensyde.di;

import com.zensanex.opensyde.repository.BluetoothRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.Providers;

public final class AppModule_ProvidesBluetoothRepositoryFactory implements Factory<BluetoothRepository> {
  /**
   * The unqualified BluetoothManager here is this package's class, not the Android system service.
   */
  private final Provider<BluetoothManager> bluetoothManagerProvider;

  public AppModule_ProvidesBluetoothRepositoryFactory(
      Provider<BluetoothManager> bluetoothManagerProvider) {
    this.bluetoothManagerProvider = bluetoothManagerProvider;
  }

  @Override
  public BluetoothRepository get() {
    return providesBluetoothRepository(bluetoothManagerProvider.get());
  }

  public static AppModule_ProvidesBluetoothRepositoryFactory create(
      javax.inject.Provider<BluetoothManager> bluetoothManagerProvider) {
    return new AppModule_ProvidesBluetoothRepositoryFactory(Providers.asDaggerProvider(bluetoothManagerProvider));
  }

  public static AppModule_ProvidesBluetoothRepositoryFactory create(
      Provider<BluetoothManager> bluetoothManagerProvider) {
    return new AppModule_ProvidesBluetoothRepositoryFactory(bluetoothManagerProvider);
  }

  public static BluetoothRepository providesBluetoothRepository(
      BluetoothManager bluetoothManager) {
    // Throws NullPointerException if the module method returns null, so callers never receive a
    // null repository.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.providesBluetoothRepository(bluetoothManager));
  }
}
