/*
 * Registers CanViewModel with Hilt's view model lookup through two map contributions keyed by the
 * class. One binds the instance as a ViewModel, and the other marks the key as present.
 */
package com.zensanex.opensyde.viewmodel;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class CanViewModel_HiltModules {
  private CanViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * The class key is written as CanViewModel.class here but recorded as a class-name string,
     * matching the LazyMapKey holders.
     */
    @Binds
    @IntoMap
    @HiltViewModelMap
    @LazyClassKey(
        CanViewModel.class
    )
    public abstract ViewModel binds(CanViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @HiltViewModelMap.KeySet
    @LazyClassKey(
        CanViewModel.class
    )
    public static boolean provide() {
      // The value is always true; only the key's presence in the set matters.
      return true;
    }
  }
}
