/*
 * Factory that builds the default SchedulerConfig, using the supplied TimeProvider's nowMillis as
 * its clock. Each get() takes a TimeProvider from the provider and builds a new config; nothing is
 * cached.
 */
package com.dradarex;

import com.google.android.datatransport.runtime.dagger.internal.Factory;
import com.google.android.datatransport.runtime.dagger.internal.Preconditions;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.SchedulerConfig;

import javax.inject.Provider;

public final class JobInfoFactory implements Factory<SchedulerConfig> {
  private final Provider<TimeProvider> provider;

  public JobInfoFactory(Provider<TimeProvider> provider) {
    this.provider = provider;
  }

  public static SchedulerConfig provideJobInfo(TimeProvider timeProvider) {
    // The method reference binds the given TimeProvider, so the config reads time from that
    // instance.
    SchedulerConfig jobInfo = SchedulerConfig.getDefault(timeProvider::nowMillis);
    // A null default config fails here with this message rather than later in a consumer.
    Preconditions.checkNotNull(jobInfo, "Cannot return null from a non-@Nullable @Provides method");
    return jobInfo;
  }

  public static JobInfoFactory create(Provider<TimeProvider> provider) {
    return new JobInfoFactory(provider);
  }

  @Override
  public SchedulerConfig get() {
    return provideJobInfo(this.provider.get());
  }
}
