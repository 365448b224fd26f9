/*
 * Declares the Dagger component tree for the application, with SingletonC as the root. Each nested
 * @Module names one child subcomponent in its subcomponents attribute and binds that child's
 * Builder to the matching Hilt builder interface. Following the module lists gives: SingletonC has
 * children ActivityRetainedC and ServiceC; ActivityRetainedC has ActivityC and ViewModelC;
 * ActivityC has FragmentC and ViewC; FragmentC has ViewWithFragmentC. Each component implements
 * entry-point and injector interfaces, and these are how Hilt's component managers reach child
 * builders and how injection methods become callable on a component.
 */
package com.zensanex.opensyde;

import androidx.hilt.work.HiltWrapper_WorkerFactoryModule;

import com.zensanex.opensyde.activity.DeviceSelectionActivity_GeneratedInjector;
import com.zensanex.opensyde.activity.MainActivity_GeneratedInjector;
import com.zensanex.opensyde.activity.SplashActivity_GeneratedInjector;
import com.zensanex.opensyde.di.AppModule;
import com.zensanex.opensyde.viewmodel.CanViewModel_HiltModules;
import com.zensanex.opensyde.viewmodel.ECUViewModel_HiltModules;
import com.zensanex.opensyde.viewmodel.FlashBlockViewModel_HiltModules;
import com.zensanex.opensyde.viewmodel.JpViewModel_HiltModules;
import com.zensanex.opensyde.viewmodel.MainViewModel_HiltModules;
import com.zensanex.opensyde.viewmodel.SettingsViewModel_HiltModules;
import com.zensanex.opensyde.viewmodel.ToolsViewModel_HiltModules;

import dagger.Binds;
import dagger.Component;
import dagger.Module;
import dagger.Subcomponent;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.android.components.ViewComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.components.ViewWithFragmentComponent;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.flags.HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.scopes.ActivityRetainedScoped;
import dagger.hilt.android.scopes.ActivityScoped;
import dagger.hilt.android.scopes.FragmentScoped;
import dagger.hilt.android.scopes.ServiceScoped;
import dagger.hilt.android.scopes.ViewModelScoped;
import dagger.hilt.android.scopes.ViewScoped;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_DefaultViewModelFactories_ActivityModule;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ViewModelModule;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_LifecycleModule;
import dagger.hilt.android.internal.managers.HiltWrapper_SavedStateHandleModule;
import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.HiltWrapper_ActivityModule;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedComponent;

import javax.inject.Singleton;

public final class MyApplication_HiltComponents {
    /**
     * Private constructor, so the class serves only as a namespace for the nested components and
     * modules.
     */
    private MyApplication_HiltComponents() {
    }

    /**
     * Child of SingletonC through ActivityRetainedCBuilderModule. It includes
     * ActivityCBuilderModule and ViewModelCBuilderModule, so both ActivityC and ViewModelC are
     * built from it. Each view model's KeyModule is installed here while its BindsModule goes into
     * ViewModelC, which splits every view model's registration between this parent and that child.
     */
    @Subcomponent(
            modules = {CanViewModel_HiltModules.KeyModule.class, ECUViewModel_HiltModules.KeyModule.class, FlashBlockViewModel_HiltModules.KeyModule.class, HiltWrapper_ActivityRetainedComponentManager_LifecycleModule.class, HiltWrapper_SavedStateHandleModule.class, JpViewModel_HiltModules.KeyModule.class, MainViewModel_HiltModules.KeyModule.class, ActivityCBuilderModule.class, ViewModelCBuilderModule.class, SettingsViewModel_HiltModules.KeyModule.class, ToolsViewModel_HiltModules.KeyModule.class}
    )
    @ActivityRetainedScoped
    public abstract static class ActivityRetainedC implements ActivityRetainedComponent, ActivityComponentManager.ActivityComponentBuilderEntryPoint, HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint, GeneratedComponent {
        // The class is abstract, so Dagger supplies the concrete subclass and this constructor
        // runs only through it.
        public ActivityRetainedC() {
        }

        // Dagger implements this Builder, and ActivityRetainedCBuilderModule exposes it as
        // ActivityRetainedComponentBuilder, so code holding only the Hilt interface can still
        // create this component.
        @Subcomponent.Builder
        interface Builder extends ActivityRetainedComponentBuilder {
        }
    }

    @Subcomponent(
            modules = {HiltWrapper_ActivityModule.class, HiltWrapper_DefaultViewModelFactories_ActivityModule.class, FragmentCBuilderModule.class, ViewCBuilderModule.class}
    )
    @ActivityScoped
    public abstract static class ActivityC implements DeviceSelectionActivity_GeneratedInjector, MainActivity_GeneratedInjector, SplashActivity_GeneratedInjector, ActivityComponent, DefaultViewModelFactories.ActivityEntryPoint, HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint, FragmentComponentManager.FragmentComponentBuilderEntryPoint, ViewComponentManager.ViewComponentBuilderEntryPoint, GeneratedComponent {
        public ActivityC() {
        }

        @Subcomponent.Builder
        interface Builder extends ActivityComponentBuilder {
        }
    }

    /**
     * Installs no modules of its own, so everything it provides is resolved from ActivityC and its
     * ancestors. It is attached through ViewCBuilderModule.
     */
    @Subcomponent
    @ViewScoped
    public abstract static class ViewC implements ViewComponent, GeneratedComponent {
        public ViewC() {
        }

        @Subcomponent.Builder
        interface Builder extends ViewComponentBuilder {
        }
    }

    /**
     * Per-fragment component under ActivityC. ViewWithFragmentCBuilderModule makes
     * ViewWithFragmentC its only child, and the fragment view-model factory entry point is served
     * from here.
     */
    @Subcomponent(
            modules = {ViewWithFragmentCBuilderModule.class}
    )
    @FragmentScoped
    public abstract static class FragmentC implements FragmentComponent, DefaultViewModelFactories.FragmentEntryPoint, ViewComponentManager.ViewWithFragmentComponentBuilderEntryPoint, GeneratedComponent {
        public FragmentC() {
        }

        @Subcomponent.Builder
        interface Builder extends FragmentComponentBuilder {
        }
    }

    @Subcomponent
    @ViewScoped
    public abstract static class ViewWithFragmentC implements ViewWithFragmentComponent, GeneratedComponent {
        public ViewWithFragmentC() {
        }

        @Subcomponent.Builder
        interface Builder extends ViewWithFragmentComponentBuilder {
        }
    }

    /**
     * Direct child of SingletonC through ServiceCBuilderModule, so service injection sees
     * singleton-level bindings but none from the activity branch.
     */
    @Subcomponent
    @ServiceScoped
    public abstract static class ServiceC implements ServiceComponent, GeneratedComponent {
        public ServiceC() {
        }

        @Subcomponent.Builder
        interface Builder extends ServiceComponentBuilder {
        }
    }

    /**
     * Per-view-model component and child of ActivityRetainedC through ViewModelCBuilderModule. It
     * installs each view model's BindsModule together with the view-model factory module, and
     * HiltViewModelFactory reaches those bindings through ViewModelFactoriesEntryPoint.
     */
    @Subcomponent(
            modules = {CanViewModel_HiltModules.BindsModule.class, ECUViewModel_HiltModules.BindsModule.class, FlashBlockViewModel_HiltModules.BindsModule.class, HiltWrapper_HiltViewModelFactory_ViewModelModule.class, JpViewModel_HiltModules.BindsModule.class, MainViewModel_HiltModules.BindsModule.class, SettingsViewModel_HiltModules.BindsModule.class, ToolsViewModel_HiltModules.BindsModule.class}
    )
    @ViewModelScoped
    public abstract static class ViewModelC implements ViewModelComponent, HiltViewModelFactory.ViewModelFactoriesEntryPoint, GeneratedComponent {
        public ViewModelC() {
        }

        @Subcomponent.Builder
        interface Builder extends ViewModelComponentBuilder {
        }
    }

    @Singleton
    @Component(
            modules = {AppModule.class, ApplicationContextModule.class, HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule.class, HiltWrapper_WorkerFactoryModule.class, ActivityRetainedCBuilderModule.class, ServiceCBuilderModule.class}
    )
    public abstract static class SingletonC implements MyApplication_GeneratedInjector, FragmentGetContextFix.FragmentGetContextFixEntryPoint, HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint, ServiceComponentManager.ServiceComponentBuilderEntryPoint, SingletonComponent, GeneratedComponent {
        public SingletonC() {
        }
    }

    @Module(
            subcomponents = {ViewWithFragmentC.class}
    )
    interface ViewWithFragmentCBuilderModule {
        // A one-parameter @Binds aliases the Builder implementation to
        // ViewWithFragmentComponentBuilder, so no method body is needed; FragmentC installs this
        // module.
        @Binds
        ViewWithFragmentComponentBuilder bind(ViewWithFragmentC.Builder builder);
    }

    /**
     * ActivityC installs this, so fragment components hang off activity components.
     */
    @Module(
            subcomponents = {FragmentC.class}
    )
    interface FragmentCBuilderModule {
        // Lets FragmentComponentManager's builder entry point on ActivityC return the FragmentC
        // builder.
        @Binds
        FragmentComponentBuilder bind(FragmentC.Builder builder);
    }

    /**
     * ActivityC installs this, which makes ViewC a sibling of FragmentC.
     */
    @Module(
            subcomponents = {ViewC.class}
    )
    interface ViewCBuilderModule {
        // Backs the ViewComponentBuilderEntryPoint that ActivityC implements.
        @Binds
        ViewComponentBuilder bind(ViewC.Builder builder);
    }

    /**
     * ActivityRetainedC installs this rather than ActivityC, so ViewModelC cannot see
     * activity-scoped bindings.
     */
    @Module(
            subcomponents = {ViewModelC.class}
    )
    interface ViewModelCBuilderModule {
        // Aliases ViewModelC.Builder to ViewModelComponentBuilder for the view-model factory.
        @Binds
        ViewModelComponentBuilder bind(ViewModelC.Builder builder);
    }

    /**
     * ActivityRetainedC installs this, so every ActivityC is built under a retained component.
     */
    @Module(
            subcomponents = {ActivityC.class}
    )
    interface ActivityCBuilderModule {
        // Backs the ActivityComponentBuilderEntryPoint that ActivityRetainedC implements.
        @Binds
        ActivityComponentBuilder bind(ActivityC.Builder builder);
    }

    /**
     * SingletonC installs this, making ActivityRetainedC the root of the activity branch.
     */
    @Module(
            subcomponents = {ActivityRetainedC.class}
    )
    interface ActivityRetainedCBuilderModule {
        // Backs the retained-builder entry point that SingletonC implements.
        @Binds
        ActivityRetainedComponentBuilder bind(ActivityRetainedC.Builder builder);
    }

    /**
     * SingletonC installs this alongside the retained builder module.
     */
    @Module(
            subcomponents = {ServiceC.class}
    )
    interface ServiceCBuilderModule {
        // Backs ServiceComponentBuilderEntryPoint on SingletonC.
        @Binds
        ServiceComponentBuilder bind(ServiceC.Builder builder);
    }
}
