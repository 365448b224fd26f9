/*
 * Creates FirmwareWorkManager workers by combining two values supplied on each call, a Context and
 * WorkerParameters, with a BluetoothRepository and a BluetoothManager drawn from stored providers.
 * The class has no argument-free get(), so every caller must pass the context and worker
 * parameters itself. The create overloads build the factory from Dagger or javax.inject providers,
 * and newInstance does the actual construction.
 */
package com.zensanex.opensyde.worker;

import android.content.Context;

import androidx.work.WorkerParameters;

import com.zensanex.opensyde.di.BluetoothManager;
import com.zensanex.opensyde.repository.BluetoothRepository;

import dagger.internal.Provider;
import dagger.internal.Providers;

public final class FirmwareWorkManager_Factory {
  private final Provider<BluetoothRepository> repositoryProvider;

  private final Provider<BluetoothManager> managerProvider;

  public FirmwareWorkManager_Factory(Provider<BluetoothRepository> repositoryProvider,
      Provider<BluetoothManager> managerProvider) {
    this.repositoryProvider = repositoryProvider;
    this.managerProvider = managerProvider;
  }

  public FirmwareWorkManager get(Context context, WorkerParameters workerParams) {
    // Each call draws fresh values from both providers and reorders the arguments to match the
    // constructor: context and worker parameters, then repository, then manager.
    return newInstance(context, workerParams, repositoryProvider.get(), managerProvider.get());
  }

  public static FirmwareWorkManager_Factory create(
      javax.inject.Provider<BluetoothRepository> repositoryProvider,
      javax.inject.Provider<BluetoothManager> managerProvider) {
    return new FirmwareWorkManager_Factory(Providers.asDaggerProvider(repositoryProvider), Providers.asDaggerProvider(managerProvider));
  }

  public static FirmwareWorkManager_Factory create(Provider<BluetoothRepository> repositoryProvider,
      Provider<BluetoothManager> managerProvider) {
    return new FirmwareWorkManager_Factory(repositoryProvider, managerProvider);
  }

  public static FirmwareWorkManager newInstance(Context appContext,
      WorkerParameters workerParams, BluetoothRepository repository, BluetoothManager manager) {
    return new FirmwareWorkManager(appContext, workerParams, repository, manager);
  }
}
