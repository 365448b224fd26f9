/*
 * Supplies the platform Bluetooth manager for injection: get() pulls a Context from its provider
 * and passes it to AppModule.provideBluetoothManager, failing fast if that returns null.
 */
package com.zensanex.opensyde.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.Providers;

public final class AppModule_ProvideBluetoothManagerFactory implements Factory<android.bluetooth.BluetoothManager> {
  /**
   * Asked again on every get() call; nothing is cached in this factory.
   */
  private final Provider<Context> contextProvider;

  public AppModule_ProvideBluetoothManagerFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public android.bluetooth.BluetoothManager get() {
    return provideBluetoothManager(contextProvider.get());
  }

  public static AppModule_ProvideBluetoothManagerFactory create(
      javax.inject.Provider<Context> contextProvider) {
    return new AppModule_ProvideBluetoothManagerFactory(Providers.asDaggerProvider(contextProvider));
  }

  public static AppModule_ProvideBluetoothManagerFactory create(Provider<Context> contextProvider) {
    return new AppModule_ProvideBluetoothManagerFactory(contextProvider);
  }

  /**
   * The fully qualified return type keeps the platform manager apart from this package's own
   * BluetoothManager class. A null from the module method becomes a NullPointerException here.
   */
  public static android.bluetooth.BluetoothManager provideBluetoothManager(Context context) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideBluetoothManager(context));
  }
}
