/*
 * The hilt-work wrapper includes WorkerFactoryModule; this one includes no module.
 */
package androidx.hilt.work;

import dagger.Module;

/**
 * Stand-in for the module of the same name in androidx.hilt:hilt-work, which no registry here
 * serves. MyApplication_HiltComponents installs it in the singleton component. The app gives
 * WorkManager its own FirmwareFactory, so the module binds nothing.
 */
@Module
public abstract class HiltWrapper_WorkerFactoryModule {
    private HiltWrapper_WorkerFactoryModule() {
    }
}
