/*
 * Builds ECUViewModel from this app's BluetoothManager, a BluetoothRepository and a Context. get()
 * resolves the three providers in that order and hands the results to newInstance, which calls the
 * constructor unchanged. The parameter order differs from CanViewModel, which takes the context
 * first.
 */
package com.zensanex.opensyde.viewmodel;

import android.content.Context;

import com.zensanex.opensyde.di.BluetoothManager;
import com.zensanex.opensyde.repository.BluetoothRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.Providers;

public final class ECUViewModel_Factory implements Factory<ECUViewModel> {
  /**
   * The manager and the repository are looked up independently. They share one manager only if its
   * binding returns the same object.
   */
  private final Provider<BluetoothManager> bluetoothManagerProvider;

  private final Provider<BluetoothRepository> repositoryProvider;

  private final Provider<Context> contextProvider;

  public ECUViewModel_Factory(Provider<BluetoothManager> bluetoothManagerProvider,
      Provider<BluetoothRepository> repositoryProvider, Provider<Context> contextProvider) {
    this.bluetoothManagerProvider = bluetoothManagerProvider;
    this.repositoryProvider = repositoryProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public ECUViewModel get() {
    // The order must follow the constructor: manager, repository, context.
    return newInstance(bluetoothManagerProvider.get(), repositoryProvider.get(), contextProvider.get());
  }

  public static ECUViewModel_Factory create(javax.inject.Provider<BluetoothManager> bluetoothManagerProvider,
      javax.inject.Provider<BluetoothRepository> repositoryProvider,
      javax.inject.Provider<Context> contextProvider) {
    // javax.inject providers are adapted to Dagger's Provider before the factory is built.
    return new ECUViewModel_Factory(Providers.asDaggerProvider(bluetoothManagerProvider), Providers.asDaggerProvider(repositoryProvider), Providers.asDaggerProvider(contextProvider));
  }

  public static ECUViewModel_Factory create(Provider<BluetoothManager> bluetoothManagerProvider,
      Provider<BluetoothRepository> repositoryProvider, Provider<Context> contextProvider) {
    return new ECUViewModel_Factory(bluetoothManagerProvider, repositoryProvider, contextProvider);
  }

  public static ECUViewModel newInstance(BluetoothManager bluetoothManager,
      BluetoothRepository repository, Context context) {
    // No null checks on any argument.
    return new ECUViewModel(bluetoothManager, repository, context);
  }
}
