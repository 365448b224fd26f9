/*
 * Builds FirmwareFactory objects from two stored providers, one for a BluetoothManager and one for
 * a BluetoothRepository. Each get() call takes one value from each provider and passes them to the
 * FirmwareFactory constructor, manager first. The create overloads accept either Dagger or
 * javax.inject providers, and newInstance builds the object directly from given values.
 */
package com.zensanex.opensyde.worker;

import com.zensanex.opensyde.di.BluetoothManager;
import com.zensanex.opensyde.repository.BluetoothRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.Providers;

public final class FirmwareFactory_Factory implements Factory<FirmwareFactory> {
  private final Provider<BluetoothManager> managerProvider;

  private final Provider<BluetoothRepository> repositoryProvider;

  public FirmwareFactory_Factory(Provider<BluetoothManager> managerProvider,
      Provider<BluetoothRepository> repositoryProvider) {
    this.managerProvider = managerProvider;
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public FirmwareFactory get() {
    // Both providers are asked again on every call, so each get() constructs a new
    // FirmwareFactory.
    return newInstance(managerProvider.get(), repositoryProvider.get());
  }

  public static FirmwareFactory_Factory create(
      javax.inject.Provider<BluetoothManager> managerProvider,
      javax.inject.Provider<BluetoothRepository> repositoryProvider) {
    // Providers.asDaggerProvider wraps the javax.inject providers, so both create overloads store
    // the same dagger.internal.Provider type.
    return new FirmwareFactory_Factory(Providers.asDaggerProvider(managerProvider), Providers.asDaggerProvider(repositoryProvider));
  }

  public static FirmwareFactory_Factory create(Provider<BluetoothManager> managerProvider,
      Provider<BluetoothRepository> repositoryProvider) {
    return new FirmwareFactory_Factory(managerProvider, repositoryProvider);
  }

  public static FirmwareFactory newInstance(BluetoothManager manager,
      BluetoothRepository repository) {
    return new FirmwareFactory(manager, repository);
  }
}
