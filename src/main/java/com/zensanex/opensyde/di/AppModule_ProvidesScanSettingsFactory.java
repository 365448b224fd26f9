/*
 * Supplies the ScanSettings from AppModule.providesScanSettings. The factory needs no
 * dependencies, so create() reuses one shared instance.
 */
package com.zensanex.opensyde.di;

import android.bluetooth.le.ScanSettings;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppModule_ProvidesScanSettingsFactory implements Factory<ScanSettings> {
  @Override
  public ScanSettings get() {
    return providesScanSettings();
  }

  public static AppModule_ProvidesScanSettingsFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static ScanSettings providesScanSettings() {
    // checkNotNullFromProvides turns a null module result into an exception.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.providesScanSettings());
  }

  /**
   * Holder idiom: the instance is created lazily on the first call to create().
   */
  private static final class InstanceHolder {
    private static final AppModule_ProvidesScanSettingsFactory INSTANCE = new AppModule_ProvidesScanSettingsFactory();
  }
}
