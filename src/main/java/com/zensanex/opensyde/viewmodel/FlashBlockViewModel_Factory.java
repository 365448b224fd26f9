/*
 * Builds FlashBlockViewModel from this app's BluetoothManager, a BluetoothRepository and a
 * Context. get() resolves the providers in that order and passes the results to newInstance, which
 * calls the constructor as is. The create overloads accept either javax.inject providers, which
 * are wrapped, or Dagger's own Provider type.
 */
package com.zensanex.opensyde.viewmodel;

import android.content.Context;

import com.zensanex.opensyde.di.BluetoothManager;
import com.zensanex.opensyde.repository.BluetoothRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.Providers;

public final class FlashBlockViewModel_Factory implements Factory<FlashBlockViewModel> {
  /**
   * Looked up separately from the repository's manager, so both refer to one object only when the
   * binding supplies a shared instance.
   */
  private final Provider<BluetoothManager> bluetoothManagerProvider;

  private final Provider<BluetoothRepository> repositoryProvider;

  private final Provider<Context> contextProvider;

  public FlashBlockViewModel_Factory(Provider<BluetoothManager> bluetoothManagerProvider,
      Provider<BluetoothRepository> repositoryProvider, Provider<Context> contextProvider) {
    this.bluetoothManagerProvider = bluetoothManagerProvider;
    this.repositoryProvider = repositoryProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public FlashBlockViewModel get() {
    // Each call builds a new view model. The argument order (manager, repository, context) must
    // match the constructor.
    return newInstance(bluetoothManagerProvider.get(), repositoryProvider.get(), contextProvider.get());
  }

  public static FlashBlockViewModel_Factory create(
      javax.inject.Provider<BluetoothManager> bluetoothManagerProvider,
      javax.inject.Provider<BluetoothRepository> repositoryProvider,
      javax.inject.Provider<Context> contextProvider) {
    return new FlashBlockViewModel_Factory(Providers.asDaggerProvider(bluetoothManagerProvider), Providers.asDaggerProvider(repositoryProvider), Providers.asDaggerProvider(contextProvider));
  }

  public static FlashBlockViewModel_Factory create(
      Provider<BluetoothManager> bluetoothManagerProvider,
      Provider<BluetoothRepository> repositoryProvider, Provider<Context> contextProvider) {
    return new FlashBlockViewModel_Factory(bluetoothManagerProvider, repositoryProvider, contextProvider);
  }

  /**
   * No null checks; whatever the caller passes goes straight to the constructor.
   */
  public static FlashBlockViewModel newInstance(BluetoothManager bluetoothManager,
      BluetoothRepository repository, Context context) {
    return new FlashBlockViewModel(bluetoothManager, repository, context);
  }
}
