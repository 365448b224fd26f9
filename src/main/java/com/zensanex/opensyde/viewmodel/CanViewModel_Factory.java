/*
 * Creates CanViewModel from four injected dependencies: a Context, this app's BluetoothManager, a
 * BluetoothRepository and a PrefManager. get() resolves each provider in that order, then calls
 * newInstance, which passes them straight to the view model constructor. The two create overloads
 * differ only in how the providers arrive. javax.inject ones are wrapped first, and Dagger's own
 * are used as given.
 */
package com.zensanex.opensyde.viewmodel;

import android.content.Context;

import com.zensanex.opensyde.di.BluetoothManager;
import com.zensanex.opensyde.repository.BluetoothRepository;
import com.zensanex.opensyde.utils.PrefManager;

import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.Providers;

public final class CanViewModel_Factory implements Factory<CanViewModel> {
  private final Provider<Context> contextProvider;

  /**
   * Kept apart from the repository provider, so the view model and the repository each obtain a
   * manager through their own lookup. They hold the same object only if that binding hands back
   * one instance.
   */
  private final Provider<BluetoothManager> bluetoothManagerProvider;

  private final Provider<BluetoothRepository> repositoryProvider;

  private final Provider<PrefManager> prefManagerProvider;

  public CanViewModel_Factory(Provider<Context> contextProvider,
      Provider<BluetoothManager> bluetoothManagerProvider,
      Provider<BluetoothRepository> repositoryProvider,
      Provider<PrefManager> prefManagerProvider) {
    this.contextProvider = contextProvider;
    this.bluetoothManagerProvider = bluetoothManagerProvider;
    this.repositoryProvider = repositoryProvider;
    this.prefManagerProvider = prefManagerProvider;
  }

  @Override
  public CanViewModel get() {
    // The argument order must match the CanViewModel constructor: context, manager, repository,
    // preferences.
    return newInstance(contextProvider.get(), bluetoothManagerProvider.get(), repositoryProvider.get(), prefManagerProvider.get());
  }

  public static CanViewModel_Factory create(javax.inject.Provider<Context> contextProvider,
      javax.inject.Provider<BluetoothManager> bluetoothManagerProvider,
      javax.inject.Provider<BluetoothRepository> repositoryProvider,
      javax.inject.Provider<PrefManager> prefManagerProvider) {
    return new CanViewModel_Factory(Providers.asDaggerProvider(contextProvider), Providers.asDaggerProvider(bluetoothManagerProvider), Providers.asDaggerProvider(repositoryProvider), Providers.asDaggerProvider(prefManagerProvider));
  }

  public static CanViewModel_Factory create(Provider<Context> contextProvider,
      Provider<BluetoothManager> bluetoothManagerProvider,
      Provider<BluetoothRepository> repositoryProvider,
      Provider<PrefManager> prefManagerProvider) {
    return new CanViewModel_Factory(contextProvider, bluetoothManagerProvider, repositoryProvider, prefManagerProvider);
  }

  /**
   * No null checks; a null from any provider reaches the constructor unchanged.
   */
  public static CanViewModel newInstance(Context context, BluetoothManager bluetoothManager,
      BluetoothRepository repository, PrefManager prefManager) {
    return new CanViewModel(context, bluetoothManager, repository, prefManager);
  }
}
