/*
 * Fills MyApplication's workerFactory field with a FirmwareFactory taken from a provider. The
 * create overloads wrap the provider in an injector, and injectMembers pulls one value per call.
 */
package com.zensanex.opensyde;

import com.zensanex.opensyde.worker.FirmwareFactory;

import dagger.MembersInjector;
import dagger.internal.Provider;
import dagger.internal.Providers;

public final class MyApplication_MembersInjector implements MembersInjector<MyApplication> {
  private final Provider<FirmwareFactory> workerFactoryProvider;

  public MyApplication_MembersInjector(Provider<FirmwareFactory> workerFactoryProvider) {
    this.workerFactoryProvider = workerFactoryProvider;
  }

  public static MembersInjector<MyApplication> create(
      Provider<FirmwareFactory> workerFactoryProvider) {
    return new MyApplication_MembersInjector(workerFactoryProvider);
  }

  public static MembersInjector<MyApplication> create(
      javax.inject.Provider<FirmwareFactory> workerFactoryProvider) {
    // Overload for javax.inject providers, adapted through Providers.asDaggerProvider so both
    // provider forms reach the same constructor.
    return new MyApplication_MembersInjector(Providers.asDaggerProvider(workerFactoryProvider));
  }

  @Override
  public void injectMembers(MyApplication instance) {
    injectWorkerFactory(instance, workerFactoryProvider.get());
  }

  public static void injectWorkerFactory(MyApplication instance, FirmwareFactory workerFactory) {
    // Assigns the field directly, so workerFactory cannot be private.
    instance.workerFactory = workerFactory;
  }
}
