/*
 * Builds MainViewModel objects from five providers: Context, Bluetooth LE ScanSettings and
 * ScanFilter, a Bluetooth manager and a Bluetooth repository. Each get() reads every provider
 * once, in constructor order, and passes the values to newInstance. Whether the scan configuration
 * or the manager is shared across view models therefore rests on each provider's scoping. Two
 * create overloads accept javax.inject or Dagger provider types, and the javax form wraps each
 * provider first.
 */
package com.zensanex.opensyde.viewmodel;

import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.content.Context;

import com.zensanex.opensyde.di.BluetoothManager;
import com.zensanex.opensyde.repository.BluetoothRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.Providers;

public final class MainViewModel_Factory implements Factory<MainViewModel> {
  private final Provider<Context> contextProvider;

  /**
   * The BLE scan settings and filter come from the dependency graph, so changing their bindings
   * changes what each new MainViewModel receives.
   */
  private final Provider<ScanSettings> scanSettingsProvider;

  private final Provider<ScanFilter> scanFilterProvider;

  private final Provider<BluetoothManager> bluetoothManagerProvider;

  private final Provider<BluetoothRepository> repositoryProvider;

  public MainViewModel_Factory(Provider<Context> contextProvider,
      Provider<ScanSettings> scanSettingsProvider, Provider<ScanFilter> scanFilterProvider,
      Provider<BluetoothManager> bluetoothManagerProvider,
      Provider<BluetoothRepository> repositoryProvider) {
    this.contextProvider = contextProvider;
    this.scanSettingsProvider = scanSettingsProvider;
    this.scanFilterProvider = scanFilterProvider;
    this.bluetoothManagerProvider = bluetoothManagerProvider;
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public MainViewModel get() {
    // Each call yields a separate MainViewModel, since newInstance always invokes the constructor.
    return newInstance(contextProvider.get(), scanSettingsProvider.get(), scanFilterProvider.get(), bluetoothManagerProvider.get(), repositoryProvider.get());
  }

  public static MainViewModel_Factory create(
      javax.inject.Provider<Context> contextProvider,
      javax.inject.Provider<ScanSettings> scanSettingsProvider,
      javax.inject.Provider<ScanFilter> scanFilterProvider,
      javax.inject.Provider<BluetoothManager> bluetoothManagerProvider,
      javax.inject.Provider<BluetoothRepository> repositoryProvider) {
    // Wrapping converts each javax.inject provider so the constructor can store only Dagger's
    // Provider type.
    return new MainViewModel_Factory(Providers.asDaggerProvider(contextProvider), Providers.asDaggerProvider(scanSettingsProvider), Providers.asDaggerProvider(scanFilterProvider), Providers.asDaggerProvider(bluetoothManagerProvider), Providers.asDaggerProvider(repositoryProvider));
  }

  public static MainViewModel_Factory create(Provider<Context> contextProvider,
      Provider<ScanSettings> scanSettingsProvider, Provider<ScanFilter> scanFilterProvider,
      Provider<BluetoothManager> bluetoothManagerProvider,
      Provider<BluetoothRepository> repositoryProvider) {
    return new MainViewModel_Factory(contextProvider, scanSettingsProvider, scanFilterProvider, bluetoothManagerProvider, repositoryProvider);
  }

  /**
   * Static, so code that already holds all five dependencies can build a MainViewModel without a
   * factory.
   */
  public static MainViewModel newInstance(Context context, ScanSettings scanSettings,
      ScanFilter scanFilter, BluetoothManager bluetoothManager, BluetoothRepository repository) {
    return new MainViewModel(context, scanSettings, scanFilter, bluetoothManager, repository);
  }
}
