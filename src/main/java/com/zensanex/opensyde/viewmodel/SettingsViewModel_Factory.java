/*
 * Builds SettingsViewModel objects from four providers: a Bluetooth manager, a Bluetooth
 * repository, a preference manager and a Context. Each get() reads every provider once, in
 * constructor order, and hands the values to newInstance. Any sharing of dependencies between view
 * models therefore rests on each provider's scoping. Two create overloads take javax.inject or
 * Dagger provider types, and the javax form wraps each provider before storing it.
 */
package com.zensanex.opensyde.viewmodel;

import android.content.Context;

import com.zensanex.opensyde.di.BluetoothManager;
import com.zensanex.opensyde.repository.BluetoothRepository;
import com.zensanex.opensyde.utils.PrefManager;

import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.Providers;

public final class SettingsViewModel_Factory implements Factory<SettingsViewModel> {
  private final Provider<BluetoothManager> bluetoothManagerProvider;

  private final Provider<BluetoothRepository> repositoryProvider;

  private final Provider<PrefManager> prefManagerProvider;

  /**
   * Reaches the view model under the parameter name appContext; the binding in the graph decides
   * which Context that is, not this class.
   */
  private final Provider<Context> contextProvider;

  public SettingsViewModel_Factory(Provider<BluetoothManager> bluetoothManagerProvider,
      Provider<BluetoothRepository> repositoryProvider,
      Provider<PrefManager> prefManagerProvider, Provider<Context> contextProvider) {
    this.bluetoothManagerProvider = bluetoothManagerProvider;
    this.repositoryProvider = repositoryProvider;
    this.prefManagerProvider = prefManagerProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public SettingsViewModel get() {
    // Each call constructs a separate SettingsViewModel, since newInstance always invokes the
    // constructor.
    return newInstance(bluetoothManagerProvider.get(), repositoryProvider.get(), prefManagerProvider.get(), contextProvider.get());
  }

  public static SettingsViewModel_Factory create(
      javax.inject.Provider<BluetoothManager> bluetoothManagerProvider,
      javax.inject.Provider<BluetoothRepository> repositoryProvider,
      javax.inject.Provider<PrefManager> prefManagerProvider,
      javax.inject.Provider<Context> contextProvider) {
    // Wrapping lets the constructor store only Dagger's Provider type.
    return new SettingsViewModel_Factory(Providers.asDaggerProvider(bluetoothManagerProvider), Providers.asDaggerProvider(repositoryProvider), Providers.asDaggerProvider(prefManagerProvider), Providers.asDaggerProvider(contextProvider));
  }

  public static SettingsViewModel_Factory create(
      Provider<BluetoothManager> bluetoothManagerProvider,
      Provider<BluetoothRepository> repositoryProvider, Provider<PrefManager> prefManagerProvider,
      Provider<Context> contextProvider) {
    return new SettingsViewModel_Factory(bluetoothManagerProvider, repositoryProvider, prefManagerProvider, contextProvider);
  }

  /**
   * Static, so code that holds all four dependencies can build the view model without a factory.
   */
  public static SettingsViewModel newInstance(BluetoothManager bluetoothManager,
      BluetoothRepository repository, PrefManager prefManager, Context appContext) {
    return new SettingsViewModel(bluetoothManager, repository, prefManager, appContext);
  }
}
