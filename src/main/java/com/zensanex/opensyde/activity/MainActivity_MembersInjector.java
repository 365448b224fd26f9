/*
 * Supplies a MainActivity with its Bluetooth adapter, the app's BluetoothManager and the
 * BluetoothRepository, each taken from a provider held since construction. Either create overload
 * builds the injector. injectMembers reads every provider once and routes each value through the
 * matching static setter, which only assigns the activity field.
 */
package com.zensanex.opensyde.activity;

import android.bluetooth.BluetoothAdapter;

import com.zensanex.opensyde.di.BluetoothManager;
import com.zensanex.opensyde.repository.BluetoothRepository;

import dagger.MembersInjector;
import dagger.internal.Provider;
import dagger.internal.Providers;

public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  private final Provider<BluetoothAdapter> bluetoothAdapterProvider;

  private final Provider<BluetoothManager> bluetoothManagerProvider;

  private final Provider<BluetoothRepository> repositoryProvider;

  public MainActivity_MembersInjector(Provider<BluetoothAdapter> bluetoothAdapterProvider,
      Provider<BluetoothManager> bluetoothManagerProvider,
      Provider<BluetoothRepository> repositoryProvider) {
    this.bluetoothAdapterProvider = bluetoothAdapterProvider;
    this.bluetoothManagerProvider = bluetoothManagerProvider;
    this.repositoryProvider = repositoryProvider;
  }

  public static MembersInjector<MainActivity> create(
      Provider<BluetoothAdapter> bluetoothAdapterProvider,
      Provider<BluetoothManager> bluetoothManagerProvider,
      Provider<BluetoothRepository> repositoryProvider) {
    return new MainActivity_MembersInjector(bluetoothAdapterProvider, bluetoothManagerProvider, repositoryProvider);
  }

  /**
   * javax.inject providers are adapted with Providers.asDaggerProvider, so both overloads end up
   * storing the same field types.
   */
  public static MembersInjector<MainActivity> create(
      javax.inject.Provider<BluetoothAdapter> bluetoothAdapterProvider,
      javax.inject.Provider<BluetoothManager> bluetoothManagerProvider,
      javax.inject.Provider<BluetoothRepository> repositoryProvider) {
    return new MainActivity_MembersInjector(Providers.asDaggerProvider(bluetoothAdapterProvider), Providers.asDaggerProvider(bluetoothManagerProvider), Providers.asDaggerProvider(repositoryProvider));
  }

  /**
   * Values are fetched and assigned in a fixed order: adapter, manager, then repository. A
   * provider that throws leaves the fields after it unset.
   */
  @Override
  public void injectMembers(MainActivity instance) {
    injectBluetoothAdapter(instance, bluetoothAdapterProvider.get());
    injectBluetoothManager(instance, bluetoothManagerProvider.get());
    injectRepository(instance, repositoryProvider.get());
  }

  /**
   * Writes the field directly, so it needs no injector instance, and the field must be reachable
   * from this package.
   */
  public static void injectBluetoothAdapter(MainActivity instance,
      BluetoothAdapter bluetoothAdapter) {
    instance.bluetoothAdapter = bluetoothAdapter;
  }

  public static void injectBluetoothManager(MainActivity instance,
      BluetoothManager bluetoothManager) {
    instance.bluetoothManager = bluetoothManager;
  }

  public static void injectRepository(MainActivity instance, BluetoothRepository repository) {
    instance.repository = repository;
  }
}
