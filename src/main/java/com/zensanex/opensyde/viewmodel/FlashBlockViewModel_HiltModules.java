/*
 * Registers FlashBlockViewModel with Hilt's view model lookup. A @Binds entry maps its class key
 * to the instance as a ViewModel, and a @Provides entry records the same key in the key set.
 */
package com.zensanex.opensyde.viewmodel;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class FlashBlockViewModel_HiltModules {
  private FlashBlockViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * The class key is stored as a name string rather than a loaded Class, as the LazyMapKey
     * holder shows.
     */
    @Binds
    @IntoMap
    @HiltViewModelMap
    @LazyClassKey(
        FlashBlockViewModel.class
    )
    public abstract ViewModel binds(FlashBlockViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @HiltViewModelMap.KeySet
    @LazyClassKey(
        FlashBlockViewModel.class
    )
    public static boolean provide() {
      // The constant true is a placeholder value; presence of the key is what counts.
      return true;
    }
  }
}
