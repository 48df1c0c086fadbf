/*
 * Builds an AppDatabase from three providers: a context, a name and a version. The providers are
 * stored by the constructor or by the static create shortcut, and they are only read when get is
 * called.
 */
package com.dradarex;

import android.content.Context;

import com.google.android.datatransport.runtime.dagger.internal.Factory;

import javax.inject.Provider;

public final class DatabaseFactory implements Factory<AppDatabase> {
  private final Provider<Context> contextProvider;

  private final Provider<String> nameProvider;

  private final Provider<Integer> versionProvider;

  public DatabaseFactory(
      Provider<Context> contextProvider,
      Provider<String> nameProvider,
      Provider<Integer> versionProvider) {
    this.contextProvider = contextProvider;
    this.nameProvider = nameProvider;
    this.versionProvider = versionProvider;
  }

  public static DatabaseFactory create(
      Provider<Context> contextProvider,
      Provider<String> nameProvider,
      Provider<Integer> versionProvider) {
    return new DatabaseFactory(contextProvider, nameProvider, versionProvider);
  }

  @Override
  public AppDatabase get() {
    // Every call reads all three providers again and constructs a new AppDatabase, so repeated
    // calls return distinct objects built from whatever the providers supply at that moment.
    return new AppDatabase(contextProvider.get(), nameProvider.get(), versionProvider.get());
  }
}
