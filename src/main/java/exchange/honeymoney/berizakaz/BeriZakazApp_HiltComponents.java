/*
 * Defines the Dagger component tree for BeriZakazApp as nested abstract classes, plus the builder
 * modules that link each child to its parent. SingletonC is the only @Component and the root.
 * Every other component is a @Subcomponent, attached to a parent when that parent installs the
 * matching builder module. The resulting tree is: SingletonC parents ActivityRetainedC and
 * ServiceC; ActivityRetainedC parents ActivityC and ViewModelC; ActivityC parents FragmentC and
 * ViewC; FragmentC parents ViewWithFragmentC. A child sees all of its ancestors' bindings, and
 * each scope annotation caches at most one instance per component instance. Hilt's runtime
 * managers reach these builders and factories through the entry-point interfaces each component
 * implements.
 */
package exchange.honeymoney.berizakaz;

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
import dagger.hilt.android.scopes.ActivityRetainedScoped;
import dagger.hilt.android.scopes.ActivityScoped;
import dagger.hilt.android.scopes.FragmentScoped;
import dagger.hilt.android.scopes.ServiceScoped;
import dagger.hilt.android.scopes.ViewModelScoped;
import dagger.hilt.android.scopes.ViewScoped;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedComponent;

import exchange.honeymoney.berizakaz.di.AppModule;
import exchange.honeymoney.berizakaz.di.MatrixModule;
import exchange.honeymoney.berizakaz.ui.admin.AdminAccountsViewModel_HiltModules;
import exchange.honeymoney.berizakaz.ui.auth.AuthViewModel_HiltModules;
import exchange.honeymoney.berizakaz.ui.call.GroupCallViewModel_HiltModules;
import exchange.honeymoney.berizakaz.ui.channels.ChannelViewModel_HiltModules;
import exchange.honeymoney.berizakaz.ui.chat.ChatInfoViewModel_HiltModules;
import exchange.honeymoney.berizakaz.ui.chat.ChatViewModel_HiltModules;
import exchange.honeymoney.berizakaz.ui.chat.InviteLinkViewModel_HiltModules;
import exchange.honeymoney.berizakaz.ui.chat.MediaGalleryViewModel_HiltModules;
import exchange.honeymoney.berizakaz.ui.chat.UserProfileViewModel_HiltModules;
import exchange.honeymoney.berizakaz.ui.chatlist.ChatListViewModel_HiltModules;
import exchange.honeymoney.berizakaz.ui.conference.ConferenceListViewModel_HiltModules;
import exchange.honeymoney.berizakaz.ui.finance.FinanceViewModel_HiltModules;
import exchange.honeymoney.berizakaz.ui.map.MapViewModel_HiltModules;
import exchange.honeymoney.berizakaz.ui.navigation.UpdateCheckHelper_HiltModules;
import exchange.honeymoney.berizakaz.ui.profile.ProfileViewModel_HiltModules;
import exchange.honeymoney.berizakaz.ui.recordings.RecordingsViewModel_HiltModules;
import exchange.honeymoney.berizakaz.ui.settings.AccountViewModel_HiltModules;
import exchange.honeymoney.berizakaz.ui.settings.ProxyViewModel_HiltModules;
import exchange.honeymoney.berizakaz.ui.settings.SessionsViewModel_HiltModules;
import exchange.honeymoney.berizakaz.ui.stories.StoriesViewModel_HiltModules;

import javax.inject.Singleton;

/**
 * A collection of components for {@link BeriZakazApp}.
 */
public final class BeriZakazApp_HiltComponents {
  /**
   * The private constructor keeps this holder uninstantiable; only its nested types carry meaning.
   */
  private BeriZakazApp_HiltComponents() {
  }

  @Subcomponent
  @ViewScoped
  public abstract static class ViewWithFragmentC implements ViewWithFragmentComponent,
      GeneratedComponent {
    /**
     * Dagger generates this builder. ViewWithFragmentCBuilderModule rebinds it to Hilt's
     * ViewWithFragmentComponentBuilder type, and FragmentC exposes that type through its entry
     * point.
     */
    @Subcomponent.Builder
    interface Builder extends ViewWithFragmentComponentBuilder {
    }
  }

  /**
   * Per-fragment component, a child of ActivityC through FragmentCBuilderModule. Installing
   * ViewWithFragmentCBuilderModule makes ViewWithFragmentC its child.
   * ViewWithFragmentComponentBuilderEntryPoint hands that builder to Hilt's view manager, and
   * FragmentEntryPoint supplies default ViewModel factory inputs for fragments.
   */
  @Subcomponent(
      modules = ViewWithFragmentCBuilderModule.class
  )
  @FragmentScoped
  public abstract static class FragmentC implements FragmentComponent,
      DefaultViewModelFactories.FragmentEntryPoint,
      ViewComponentManager.ViewWithFragmentComponentBuilderEntryPoint,
      GeneratedComponent {
    /**
     * Bound to FragmentComponentBuilder, which ActivityC exposes so Hilt's fragment manager can
     * build one FragmentC per fragment.
     */
    @Subcomponent.Builder
    interface Builder extends FragmentComponentBuilder {
    }
  }

  /**
   * Per-view component for views without a fragment, a child of ActivityC through
   * ViewCBuilderModule. It installs no modules, so its bindings come only from its ancestors.
   */
  @Subcomponent
  @ViewScoped
  public abstract static class ViewC implements ViewComponent, GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ViewComponentBuilder {
    }
  }

  /**
   * Per-ViewModel component, a child of ActivityRetainedC through ViewModelCBuilderModule, so
   * ViewModels see retained and singleton bindings but not activity ones. Its 20 BindsModule
   * entries pair one-to-one with the 20 KeyModule entries on ActivityRetainedC, so a new ViewModel
   * needs its module added to both lists. ViewModelFactoriesEntryPoint lets HiltViewModelFactory
   * read the ViewModel bindings from a freshly built ViewModelC.
   */
  @Subcomponent(
      modules = {
          HiltWrapper_HiltViewModelFactory_ViewModelModule.class,
              AccountViewModel_HiltModules.BindsModule.class,
              AdminAccountsViewModel_HiltModules.BindsModule.class,
              AuthViewModel_HiltModules.BindsModule.class,
              ChannelViewModel_HiltModules.BindsModule.class,
              ChatInfoViewModel_HiltModules.BindsModule.class,
              ChatListViewModel_HiltModules.BindsModule.class,
              ChatViewModel_HiltModules.BindsModule.class,
              ConferenceListViewModel_HiltModules.BindsModule.class,
              FinanceViewModel_HiltModules.BindsModule.class,
              GroupCallViewModel_HiltModules.BindsModule.class,
              InviteLinkViewModel_HiltModules.BindsModule.class,
              MapViewModel_HiltModules.BindsModule.class,
              MediaGalleryViewModel_HiltModules.BindsModule.class,
              ProfileViewModel_HiltModules.BindsModule.class,
              ProxyViewModel_HiltModules.BindsModule.class,
              RecordingsViewModel_HiltModules.BindsModule.class,
              SessionsViewModel_HiltModules.BindsModule.class,
              StoriesViewModel_HiltModules.BindsModule.class,
              UpdateCheckHelper_HiltModules.BindsModule.class,
              UserProfileViewModel_HiltModules.BindsModule.class
      }
  )
  @ViewModelScoped
  public abstract static class ViewModelC implements ViewModelComponent,
      HiltViewModelFactory.ViewModelFactoriesEntryPoint,
      GeneratedComponent {
    // Bound to ViewModelComponentBuilder; HiltViewModelFactory uses it to build a separate
    // ViewModelC for each ViewModel it creates.
    @Subcomponent.Builder
    interface Builder extends ViewModelComponentBuilder {
    }
  }

  /**
   * Per-activity component, a child of ActivityRetainedC. FragmentCBuilderModule and
   * ViewCBuilderModule make FragmentC and ViewC its children, and the two HiltWrapper activity
   * modules add activity-level bindings and default ViewModel factory inputs. Implementing
   * MainActivity_GeneratedInjector gives it injectMainActivity, so MainActivity's dependencies may
   * come from activity, retained or singleton bindings.
   */
  @Subcomponent(
      modules = {
          FragmentCBuilderModule.class,
              ViewCBuilderModule.class,
              HiltWrapper_ActivityModule.class,
              HiltWrapper_DefaultViewModelFactories_ActivityModule.class
      }
  )
  @ActivityScoped
  public abstract static class ActivityC implements ActivityComponent,
      DefaultViewModelFactories.ActivityEntryPoint,
      HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint,
      FragmentComponentManager.FragmentComponentBuilderEntryPoint,
      ViewComponentManager.ViewComponentBuilderEntryPoint,
      GeneratedComponent,
      MainActivity_GeneratedInjector {
    // Bound to ActivityComponentBuilder; ActivityRetainedC exposes it through
    // ActivityComponentBuilderEntryPoint so one ActivityC is built per activity instance.
    @Subcomponent.Builder
    interface Builder extends ActivityComponentBuilder {
    }
  }

  @Subcomponent(
      modules = {
          ActivityCBuilderModule.class,
              ViewModelCBuilderModule.class,
              HiltWrapper_SavedStateHandleModule.class,
              HiltWrapper_ActivityRetainedComponentManager_LifecycleModule.class,
              AccountViewModel_HiltModules.KeyModule.class,
              AdminAccountsViewModel_HiltModules.KeyModule.class,
              AuthViewModel_HiltModules.KeyModule.class,
              ChannelViewModel_HiltModules.KeyModule.class,
              ChatInfoViewModel_HiltModules.KeyModule.class,
              ChatListViewModel_HiltModules.KeyModule.class,
              ChatViewModel_HiltModules.KeyModule.class,
              ConferenceListViewModel_HiltModules.KeyModule.class,
              FinanceViewModel_HiltModules.KeyModule.class,
              GroupCallViewModel_HiltModules.KeyModule.class,
              InviteLinkViewModel_HiltModules.KeyModule.class,
              MapViewModel_HiltModules.KeyModule.class,
              MediaGalleryViewModel_HiltModules.KeyModule.class,
              ProfileViewModel_HiltModules.KeyModule.class,
              ProxyViewModel_HiltModules.KeyModule.class,
              RecordingsViewModel_HiltModules.KeyModule.class,
              SessionsViewModel_HiltModules.KeyModule.class,
              StoriesViewModel_HiltModules.KeyModule.class,
              UpdateCheckHelper_HiltModules.KeyModule.class,
              UserProfileViewModel_HiltModules.KeyModule.class
      }
  )
  @ActivityRetainedScoped
  public abstract static class ActivityRetainedC implements ActivityRetainedComponent,
      ActivityComponentManager.ActivityComponentBuilderEntryPoint,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint,
      GeneratedComponent {
    // Bound to ActivityRetainedComponentBuilder and exposed through SingletonC's builder entry
    // point, so retained components are created from the application-level component.
    @Subcomponent.Builder
    interface Builder extends ActivityRetainedComponentBuilder {
    }
  }

  @Subcomponent
  @ServiceScoped
  public abstract static class ServiceC implements ServiceComponent, GeneratedComponent {
    /**
     * Bound to ServiceComponentBuilder; SingletonC exposes it through
     * ServiceComponentBuilderEntryPoint.
     */
    @Subcomponent.Builder
    interface Builder extends ServiceComponentBuilder {
    }
  }

  @Component(
      modules = {
          AppModule.class,
              ApplicationContextModule.class,
              ActivityRetainedCBuilderModule.class,
              ServiceCBuilderModule.class,
              MatrixModule.class,
              HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule.class
      }
  )
  @Singleton
  public abstract static class SingletonC implements BeriZakazApp_GeneratedInjector,
      FragmentGetContextFix.FragmentGetContextFixEntryPoint,
      ServiceComponentManager.ServiceComponentBuilderEntryPoint,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint,
      SingletonComponent,
      GeneratedComponent {
  }

  /**
   * Installing this module, which ActivityC does, makes FragmentC a child of the installing
   * component and makes FragmentC.Builder injectable there.
   */
  @Module(
      subcomponents = FragmentC.class
  )
  interface FragmentCBuilderModule {
    @Binds
    FragmentComponentBuilder bind(FragmentC.Builder builder);
  }

  /**
   * Installed by ActivityC, which makes ViewC its child.
   */
  @Module(
      subcomponents = ViewC.class
  )
  interface ViewCBuilderModule {
    @Binds
    ViewComponentBuilder bind(ViewC.Builder builder);
  }

  /**
   * Installed by ActivityRetainedC, so ViewModelC hangs below the retained component rather than
   * below ActivityC.
   */
  @Module(
      subcomponents = ViewModelC.class
  )
  interface ViewModelCBuilderModule {
    @Binds
    ViewModelComponentBuilder bind(ViewModelC.Builder builder);
  }

  /**
   * Installed by FragmentC, which makes ViewWithFragmentC its child.
   */
  @Module(
      subcomponents = ViewWithFragmentC.class
  )
  interface ViewWithFragmentCBuilderModule {
    @Binds
    ViewWithFragmentComponentBuilder bind(ViewWithFragmentC.Builder builder);
  }

  /**
   * Installed by SingletonC, so each ActivityRetainedC inherits all singleton bindings.
   */
  @Module(
      subcomponents = ActivityRetainedC.class
  )
  interface ActivityRetainedCBuilderModule {
    @Binds
    ActivityRetainedComponentBuilder bind(ActivityRetainedC.Builder builder);
  }

  /**
   * Installed by ActivityRetainedC, which makes ActivityC its child.
   */
  @Module(
      subcomponents = ActivityC.class
  )
  interface ActivityCBuilderModule {
    @Binds
    ActivityComponentBuilder bind(ActivityC.Builder builder);
  }

  /**
   * Installed by SingletonC, which makes ServiceC its child.
   */
  @Module(
      subcomponents = ServiceC.class
  )
  interface ServiceCBuilderModule {
    @Binds
    ServiceComponentBuilder bind(ServiceC.Builder builder);
  }
}
