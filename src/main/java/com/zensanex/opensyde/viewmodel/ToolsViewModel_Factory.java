/*
 * Builds ToolsViewModel objects from two providers, a Bluetooth manager and a Bluetooth
 * repository. It reads each provider once per get() and passes both values to newInstance. The two
 * create overloads accept javax.inject or Dagger provider types, and the javax form wraps each
 * provider first.
 */
package com.zensanex.opensyde.viewmodel;

import com.zensanex.opensyde.di.BluetoothManager;
import com.zensanex.opensyde.repository.BluetoothRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.Providers;

public final class ToolsViewModel_Factory implements Factory<ToolsViewModel> {
  private final Provider<BluetoothManager> bluetoothManagerProvider;

  private final Provider<BluetoothRepository> repositoryProvider;

  public ToolsViewModel_Factory(Provider<BluetoothManager> bluetoothManagerProvider,
      Provider<BluetoothRepository> repositoryProvider) {
    this.bluetoothManagerProvider = bluetoothManagerProvider;
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public ToolsViewModel get() {
    // Each call yields a separate ToolsViewModel; whether instances share one manager or
    // repository rests on the providers' scoping.
    return newInstance(bluetoothManagerProvider.get(), repositoryProvider.get());
  }

  public static ToolsViewModel_Factory create(
      javax.inject.Provider<BluetoothManager> bluetoothManagerProvider,
      javax.inject.Provider<BluetoothRepository> repositoryProvider) {
    // Wrapping lets the constructor store only Dagger's Provider type.
    return new ToolsViewModel_Factory(Providers.asDaggerProvider(bluetoothManagerProvider), Providers.asDaggerProvider(repositoryProvider));
  }

  public static ToolsViewModel_Factory create(
      Provider<BluetoothManager> bluetoothManagerProvider,
      Provider<BluetoothRepository> repositoryProvider) {
    return new ToolsViewModel_Factory(bluetoothManagerProvider, repositoryProvider);
  }

  /**
   * Static, so code that already holds both dependencies can build the view model directly.
   */
  public static ToolsViewModel newInstance(BluetoothManager bluetoothManager,
      BluetoothRepository repository) {
    return new ToolsViewModel(bluetoothManager, repository);
  }
}
