/*
 * Registers JpViewModel in Hilt's view model maps under its lazy class key. KeyModule puts a true
 * entry into the key set, and BindsModule maps the same key to the JpViewModel binding typed as
 * ViewModel.
 */
package com.zensanex.opensyde.viewmodel;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class JpViewModel_HiltModules {
  private JpViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @HiltViewModelMap.KeySet
    @LazyClassKey(JpViewModel.class)
    public static boolean provide() {
      return true;
    }
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @HiltViewModelMap
    @LazyClassKey(JpViewModel.class)
    public abstract ViewModel binds(JpViewModel vm);
  }
}
