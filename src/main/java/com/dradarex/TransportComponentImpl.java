/*
 * Hand-wired dependency graph for the transport runtime: the constructor builds every provider
 * once, and getEventStore and getScheduler read from them. DoubleCheck-wrapped providers
 * (executor, backend registry, SQLite event store, runtime) create one instance lazily and return
 * it on every later call, while the plain factories build a new object on each get. The single
 * database provider is passed several times into the scheduler, uploader and work-initializer
 * factories, so they all share one store. Instances come only from the nested builder, which
 * requires a non-null Context.
 */
package com.dradarex;

import android.content.Context;

import com.google.android.datatransport.runtime.ExecutionModule_ExecutorFactory;
import com.google.android.datatransport.runtime.TransportRuntime;
import com.google.android.datatransport.runtime.TransportRuntime_Factory;
import com.google.android.datatransport.runtime.backends.CreationContextFactory_Factory;
import com.google.android.datatransport.runtime.backends.MetadataBackendRegistry_Factory;
import com.google.android.datatransport.runtime.dagger.internal.DoubleCheck;
import com.google.android.datatransport.runtime.dagger.internal.InstanceFactory;
import com.google.android.datatransport.runtime.dagger.internal.Preconditions;
import com.google.android.datatransport.runtime.scheduling.DefaultScheduler;
import com.google.android.datatransport.runtime.scheduling.DefaultScheduler_Factory;
import com.google.android.datatransport.runtime.scheduling.SchedulingModule_WorkSchedulerFactory;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.SchedulerConfig;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader_Factory;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkInitializer;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkInitializer_Factory;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkScheduler;
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;
import com.google.android.datatransport.runtime.scheduling.persistence.EventStoreModule_DbNameFactory;
import com.google.android.datatransport.runtime.scheduling.persistence.EventStoreModule_SchemaVersionFactory;
import com.google.android.datatransport.runtime.scheduling.persistence.EventStoreModule_StoreConfigFactory;
import com.google.android.datatransport.runtime.scheduling.persistence.SQLiteEventStore;
import com.google.android.datatransport.runtime.scheduling.persistence.SQLiteEventStore_Factory;
import com.google.android.datatransport.runtime.scheduling.persistence.SchemaManager_Factory;
import com.google.android.datatransport.runtime.time.TimeModule_EventClockFactory;
import com.google.android.datatransport.runtime.time.TimeModule_UptimeClockFactory;

import java.util.concurrent.Executor;

import javax.inject.Provider;

final class TransportComponentImpl extends TransportComponent {
  private Provider backendFactory;

  private Provider backendRegistry;

  private Provider<Context> contextProvider;

  private Provider<SQLiteEventStore> databaseProvider;

  /**
   * Holds the schema manager factory, not an event store.
   */
  private Provider eventStore;

  private Provider<Executor> executorProvider;

  /**
   * Plain factory: each get builds a new default SchedulerConfig.
   */
  private Provider<SchedulerConfig> jobInfoProvider;

  /**
   * Provides WorkInitializer instances.
   */
  private Provider<WorkInitializer> jobInitializerProvider;

  private Provider<WorkScheduler> jobSchedulingProvider;

  private Provider<DefaultScheduler> schedulerProvider;

  /**
   * Holds the single TransportRuntime that getScheduler returns.
   */
  private Provider<TransportRuntime> uploaderProvider;

  /**
   * Provides Uploader instances.
   */
  private Provider<Uploader> workInitializerProvider;

  private TransportComponentImpl(Context context) {
    initialize(context);
  }

  public static TransportComponent.TransportComponentBuilder builder() {
    return new TransportComponentImplBuilder();
  }

  // Wires up the providers of the transport runtime.
  private void initialize(Context context) {
    // DoubleCheck makes every consumer share one executor.
    this.executorProvider = DoubleCheck.provider(ExecutionModule_ExecutorFactory.create());
    // The Context is fixed for the component's lifetime and returned unchanged on each get.
    this.contextProvider = InstanceFactory.create(context);
    CreationContextFactory_Factory factory = CreationContextFactory_Factory.create(this.contextProvider, TimeModule_EventClockFactory.create(), TimeModule_UptimeClockFactory.create());
    this.backendFactory = factory;
    this.backendRegistry = DoubleCheck.provider(MetadataBackendRegistry_Factory.create(this.contextProvider, factory));
    // The schema manager takes its database name and schema version from the event store module.
    SchemaManager_Factory schemaFactory = SchemaManager_Factory.create(this.contextProvider, EventStoreModule_DbNameFactory.create(), EventStoreModule_SchemaVersionFactory.create());
    this.eventStore = schemaFactory;
    // One SQLite store for the whole component, built from the event clock, uptime clock, store
    // config and schema manager.
    this.databaseProvider = DoubleCheck.provider(SQLiteEventStore_Factory.create(TimeModule_EventClockFactory.create(), TimeModule_UptimeClockFactory.create(), EventStoreModule_StoreConfigFactory.create(), schemaFactory));
    // SystemTimeProvider::new serves as the Provider, so each config build gets a new
    // SystemTimeProvider.
    JobInfoFactory jobInfoFactory = JobInfoFactory.create(SystemTimeProvider::new);
    this.jobInfoProvider = jobInfoFactory;
    SchedulingModule_WorkSchedulerFactory jobSchedulingFactory = SchedulingModule_WorkSchedulerFactory.create(this.contextProvider, (Provider) this.databaseProvider, jobInfoFactory, TimeModule_UptimeClockFactory.create());
    this.jobSchedulingProvider = jobSchedulingFactory;
    // The raw casts let the same database provider fill parameters of other declared types.
    this.schedulerProvider = DefaultScheduler_Factory.create(this.executorProvider, this.backendRegistry, jobSchedulingFactory, (Provider) this.databaseProvider, (Provider) this.databaseProvider);
    this.workInitializerProvider = Uploader_Factory.create(this.contextProvider, this.backendRegistry, (Provider) this.databaseProvider, this.jobSchedulingProvider, this.executorProvider, (Provider) this.databaseProvider, TimeModule_EventClockFactory.create());
    this.jobInitializerProvider = WorkInitializer_Factory.create(this.executorProvider, (Provider) this.databaseProvider, this.jobSchedulingProvider, (Provider) this.databaseProvider);
    // Each provider must be assigned before a line that reads it; this one needs the scheduler,
    // uploader and work initializer providers from the lines above.
    this.uploaderProvider = DoubleCheck.provider(TransportRuntime_Factory.create(TimeModule_EventClockFactory.create(), TimeModule_UptimeClockFactory.create(), (Provider) this.schedulerProvider, this.workInitializerProvider, this.jobInitializerProvider));
  }

  @Override
  EventStore getEventStore() {
    // Returns the same store instance on every call.
    return this.databaseProvider.get();
  }

  @Override
  TransportRuntime getScheduler() {
    return this.uploaderProvider.get();
  }

  private static final class TransportComponentImplBuilder implements TransportComponent.TransportComponentBuilder {
    private Context context;

    @Override
    public TransportComponent build() {
      // Throws if setContext was never called.
      Preconditions.checkBuilderRequirement(this.context, Context.class);
      return new TransportComponentImpl(this.context);
    }

    @Override
    public TransportComponent.TransportComponentBuilder setContext(Context context) {
      bindContext(context);
      return this;
    }

    public TransportComponentImplBuilder bindContext(Context context) {
      // A null Context is rejected here, before build.
      Preconditions.checkNotNull(context);
      this.context = context;
      return this;
    }
  }
}
