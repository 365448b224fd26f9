/*
 * Fills the three dependency fields of a DeviceSelectionActivity from Dagger providers. A create
 * overload builds the injector from either Dagger's own Provider type or from javax.inject
 * providers, which are wrapped first. injectMembers then asks each provider for one value and
 * hands it to the matching static setter, which writes it straight into the activity's field.
 */
package com.zensanex.opensyde.activity;

import android.bluetooth.BluetoothAdapter;

import com.zensanex.opensyde.repository.BluetoothRepository;
import com.zensanex.opensyde.utils.PrefManager;

import dagger.MembersInjector;
import dagger.internal.Provider;
import dagger.internal.Providers;

public final class DeviceSelectionActivity_MembersInjector implements MembersInjector<DeviceSelectionActivity> {
  private final Provider<BluetoothAdapter> bluetoothAdapterProvider;

  private final Provider<PrefManager> prefManagerProvider;

  private final Provider<BluetoothRepository> repositoryProvider;

  public DeviceSelectionActivity_MembersInjector(
      Provider<BluetoothAdapter> bluetoothAdapterProvider,
      Provider<PrefManager> prefManagerProvider, Provider<BluetoothRepository> repositoryProvider) {
    this.bluetoothAdapterProvider = bluetoothAdapterProvider;
    this.prefManagerProvider = prefManagerProvider;
    this.repositoryProvider = repositoryProvider;
  }

  public static MembersInjector<DeviceSelectionActivity> create(
      Provider<BluetoothAdapter> bluetoothAdapterProvider,
      Provider<PrefManager> prefManagerProvider, Provider<BluetoothRepository> repositoryProvider) {
    return new DeviceSelectionActivity_MembersInjector(bluetoothAdapterProvider, prefManagerProvider, repositoryProvider);
  }

  /**
   * Overload for javax.inject providers: each one is wrapped by Providers.asDaggerProvider, so the
   * constructor only ever holds dagger.internal.Provider instances.
   */
  public static MembersInjector<DeviceSelectionActivity> create(
      javax.inject.Provider<BluetoothAdapter> bluetoothAdapterProvider,
      javax.inject.Provider<PrefManager> prefManagerProvider,
      javax.inject.Provider<BluetoothRepository> repositoryProvider) {
    return new DeviceSelectionActivity_MembersInjector(Providers.asDaggerProvider(bluetoothAdapterProvider), Providers.asDaggerProvider(prefManagerProvider), Providers.asDaggerProvider(repositoryProvider));
  }

  /**
   * Each call makes one get() on every provider, in the order adapter, preference manager,
   * repository. Whether the values are shared objects depends on how the providers were bound.
   */
  @Override
  public void injectMembers(DeviceSelectionActivity instance) {
    injectBluetoothAdapter(instance, bluetoothAdapterProvider.get());
    injectPrefManager(instance, prefManagerProvider.get());
    injectRepository(instance, repositoryProvider.get());
  }

  /**
   * These static setters assign package-visible fields without needing an injector instance, so
   * those fields cannot be private.
   */
  public static void injectBluetoothAdapter(DeviceSelectionActivity instance,
      BluetoothAdapter bluetoothAdapter) {
    instance.bluetoothAdapter = bluetoothAdapter;
  }

  public static void injectPrefManager(DeviceSelectionActivity instance, PrefManager prefManager) {
    instance.prefManager = prefManager;
  }

  public static void injectRepository(DeviceSelectionActivity instance,
      BluetoothRepository repository) {
    instance.repository = repository;
  }
}
