/*
 * Supplies the ScanFilter from AppModule.providesScanFilter. The factory has no inputs, so
 * create() hands out one shared instance.
 */
package com.zensanex.opensyde.di;

import android.bluetooth.le.ScanFilter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppModule_ProvidesScanFilterFactory implements Factory<ScanFilter> {
  @Override
  public ScanFilter get() {
    return providesScanFilter();
  }

  public static AppModule_ProvidesScanFilterFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static ScanFilter providesScanFilter() {
    // A null from the module throws rather than being returned.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.providesScanFilter());
  }

  /**
   * The single instance is built when create() first touches this holder class.
   */
  private static final class InstanceHolder {
    private static final AppModule_ProvidesScanFilterFactory INSTANCE = new AppModule_ProvidesScanFilterFactory();
  }
}
