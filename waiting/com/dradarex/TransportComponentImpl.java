package com.dradarex;

import android.content.Context;

import java.util.concurrent.Executor;

/**
 * Dependency graph for the transport runtime; all providers are built once in the constructor and
 * read by getEventStore and getScheduler.
 */
final class TransportComponentImpl extends TransportComponent {
  private Provider backendFactory;

  private Provider backendRegistry;

  private Provider<Context> contextProvider;

  private Provider<Database> databaseProvider;

  private Provider eventStore;

  private Provider<Executor> executorProvider;

  private Provider<com.google.android.datatransport.runtime.scheduling.jobscheduling.oO0o> jobInfoProvider;

  private Provider<com.google.android.datatransport.runtime.scheduling.jobscheduling.OooOO0> jobInitializerProvider;

  private Provider<com.google.android.datatransport.runtime.scheduling.jobscheduling.OooOOO0> jobSchedulingProvider;

  private Provider<SchedulerRuntime> schedulerProvider;

  private Provider<EventRuntime> uploaderProvider;

  private Provider<com.google.android.datatransport.runtime.scheduling.jobscheduling.OooO0O0> workInitializerProvider;

  /**
   * Private, so instances come only from the builder, which has already rejected a missing
   * context.
   */
  private TransportComponentImpl(Context context) {
    initialize(context);
  }

  public static TransportComponent.TransportComponentBuilder builder() {
    return new TransportComponentImplBuilder();
  }

  // Wires up the providers of the transport runtime.
  private void initialize(Context context) {
    this.executorProvider = ScopedProvider.of(ExecutorFactory.create());
    this.contextProvider = InstanceProvider.of(context);
    // Unscoped; only the registry below holds on to it.
    com.google.android.datatransport.runtime.backends.oOo00O0O factory = com.google.android.datatransport.runtime.backends.oOo00O0O.oO0o0OOo(this.contextProvider, EventClockFactory.create(), UptimeClockFactory.create());
    this.backendFactory = factory;
    this.backendRegistry = ScopedProvider.of(com.google.android.datatransport.runtime.backends.OooO00o.oO0o0OOo(this.contextProvider, factory));
    SchemaFactory schemaFactory = SchemaFactory.create(this.contextProvider, DbNameFactory.create(), SchemaVersionFactory.create());
    this.eventStore = schemaFactory;
    // One databaseProvider serves as several arguments below and also backs getEventStore, so the
    // scheduler, initializers and callers all draw from the same provider.
    this.databaseProvider = ScopedProvider.of(DatabaseFactory.create(EventClockFactory.create(), UptimeClockFactory.create(), StoreConfigFactory.create(), schemaFactory));
    JobInfoFactory jobInfoFactory = JobInfoFactory.create(EventClockFactory.create());
    this.jobInfoProvider = jobInfoFactory;
    JobSchedulingFactory jobSchedulingFactory = JobSchedulingFactory.create(this.contextProvider, (Provider) this.databaseProvider, jobInfoFactory, UptimeClockFactory.create());
    this.jobSchedulingProvider = jobSchedulingFactory;
    // Not wrapped in ScopedProvider itself; it is only read through the scoped uploaderProvider.
    this.schedulerProvider = SchedulerRuntimeFactory.create(this.executorProvider, this.backendRegistry, jobSchedulingFactory, (Provider) this.databaseProvider, (Provider) this.databaseProvider);
    this.workInitializerProvider = com.google.android.datatransport.runtime.scheduling.jobscheduling.OooO0OO.oO0o0OOo(this.contextProvider, this.backendRegistry, (Provider) this.databaseProvider, this.jobSchedulingProvider, this.executorProvider, (Provider) this.databaseProvider, EventClockFactory.create());
    this.jobInitializerProvider = com.google.android.datatransport.runtime.scheduling.jobscheduling.OooOO0O.oO0o0OOo(this.executorProvider, (Provider) this.databaseProvider, this.jobSchedulingProvider, (Provider) this.databaseProvider);
    // Built last because it depends on the scheduler and both initializer providers.
    this.uploaderProvider = ScopedProvider.of(EventRuntimeFactory.create(EventClockFactory.create(), UptimeClockFactory.create(), (Provider) this.schedulerProvider, this.workInitializerProvider, this.jobInitializerProvider));
  }

  @Override
  EventStore getEventStore() {
    return this.databaseProvider.get();
  }

  @Override
  EventRuntime getScheduler() {
    return this.uploaderProvider.get();
  }

  private static final class TransportComponentImplBuilder implements TransportComponent.TransportComponentBuilder {
    private Context context;

    @Override
    public TransportComponent build() {
      // Fails here if setContext was never called.
      Checks.checkBuilderRequirement(this.context, Context.class);
      return new TransportComponentImpl(this.context);
    }

    @Override
    public TransportComponent.TransportComponentBuilder setContext(Context context) {
      bindContext(context);
      return this;
    }

    /**
     * Rejects null at bind time, so build only has to check that a context was set.
     */
    public TransportComponentImplBuilder bindContext(Context context) {
      Checks.checkNotNull(context);
      this.context = context;
      return this;
    }
  }
}
