package com.dradarex;

public final class JobInfoFactory implements Factory<com.google.android.datatransport.runtime.scheduling.jobscheduling.oO0o> {
  private final Provider<TimeProvider> provider;

  public JobInfoFactory(Provider<TimeProvider> provider) {
    this.provider = provider;
  }

  /**
   * Throws instead of returning null if the module yields none.
   */
  public static com.google.android.datatransport.runtime.scheduling.jobscheduling.oO0o provideJobInfo(TimeProvider timeProvider) {
    com.google.android.datatransport.runtime.scheduling.jobscheduling.oO0o jobInfo = JobInfoModule.create(timeProvider);
    Checks.checkNotNullWithMessage(jobInfo, "Cannot return null from a non-@Nullable @Provides method");
    return jobInfo;
  }

  public static JobInfoFactory create(Provider<TimeProvider> provider) {
    return new JobInfoFactory(provider);
  }

  /**
   * No caching; every call reads the time provider and calls provideJobInfo again.
   */
  @Override
  public com.google.android.datatransport.runtime.scheduling.jobscheduling.oO0o get() {
    return provideJobInfo(this.provider.get());
  }
}
