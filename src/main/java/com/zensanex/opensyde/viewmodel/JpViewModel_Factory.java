/*
 * Builds JpViewModel objects from four providers, which supply a Bluetooth manager, a preference
 * manager, a Bluetooth repository and a Context. Each get() reads every provider once, in
 * constructor order, and hands the values to newInstance. Whether dependencies are shared
 * therefore rests on each provider's own scoping. The two create overloads accept either
 * javax.inject or Dagger provider types, and the javax form wraps each provider before storing it.
 */
package com.zensanex.opensyde.viewmodel;

import android.content.Context;

import com.zensanex.opensyde.di.BluetoothManager;
import com.zensanex.opensyde.repository.BluetoothRepository;
import com.zensanex.opensyde.utils.PrefManager;

import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.Providers;

public final class JpViewModel_Factory implements Factory<JpViewModel> {
  private final Provider<BluetoothManager> managerProvider;

  private final Provider<PrefManager> prefManagerProvider;

  private final Provider<BluetoothRepository> repositoryProvider;

  private final Provider<Context> contextProvider;

  public JpViewModel_Factory(Provider<BluetoothManager> managerProvider,
      Provider<PrefManager> prefManagerProvider,
      Provider<BluetoothRepository> repositoryProvider, Provider<Context> contextProvider) {
    this.managerProvider = managerProvider;
    this.prefManagerProvider = prefManagerProvider;
    this.repositoryProvider = repositoryProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public JpViewModel get() {
    // Every call constructs a separate JpViewModel, because newInstance always invokes the
    // constructor.
    return newInstance(managerProvider.get(), prefManagerProvider.get(), repositoryProvider.get(), contextProvider.get());
  }

  public static JpViewModel_Factory create(
      javax.inject.Provider<BluetoothManager> managerProvider,
      javax.inject.Provider<PrefManager> prefManagerProvider,
      javax.inject.Provider<BluetoothRepository> repositoryProvider,
      javax.inject.Provider<Context> contextProvider) {
    // Wrapping lets the constructor store only Dagger's Provider type, whichever provider
    // interface the caller holds.
    return new JpViewModel_Factory(Providers.asDaggerProvider(managerProvider), Providers.asDaggerProvider(prefManagerProvider), Providers.asDaggerProvider(repositoryProvider), Providers.asDaggerProvider(contextProvider));
  }

  public static JpViewModel_Factory create(Provider<BluetoothManager> managerProvider,
      Provider<PrefManager> prefManagerProvider,
      Provider<BluetoothRepository> repositoryProvider, Provider<Context> contextProvider) {
    return new JpViewModel_Factory(managerProvider, prefManagerProvider, repositoryProvider, contextProvider);
  }

  /**
   * Static, so code that already holds the four dependencies can build the view model without a
   * factory instance.
   */
  public static JpViewModel newInstance(BluetoothManager manager, PrefManager prefManager,
      BluetoothRepository repository, Context context) {
    return new JpViewModel(manager, prefManager, repository, context);
  }
}
