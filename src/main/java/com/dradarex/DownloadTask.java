/*
 * Models one parse task (index, source url, status code, timestamp, title and progress) that can
 * be written to and rebuilt from a Parcel. persistStatus saves a status change to the database on
 * the IO scheduler. Then, on the main thread, it updates the field and pushes the new status to
 * weakly held listeners, dropping any that were cleared or that track a different index. The
 * saving flag is shared by both threads and is also parcelled.
 */
package com.dradarex;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.collection.ArrayMap;

import com.garlabex.genera_parser.room.MediaDatabase;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

import java.lang.ref.WeakReference;
import java.util.Iterator;

public final class DownloadTask implements Parcelable {

   /**
    * Rebuilds a task through the Parcel constructor, which reads the fields in the same order that
    * writeToParcel writes them.
    */
   public static final Parcelable.Creator<DownloadTask> CREATOR = new Parcelable.Creator<DownloadTask>() {
      @Override public DownloadTask createFromParcel(Parcel parcel) {
         Intrinsics.checkNotNullParameter(parcel, "parcel");
         return new DownloadTask(parcel);
      }

      @Override public DownloadTask[] newArray(int size) {
         return new DownloadTask[size];
      }
   };
   /**
    * Listeners are keyed by their hashCode and held weakly, so this map alone does not keep a
    * listener reachable.
    */
   private final ArrayMap<Integer, WeakReference<ParsingStatusListener>> listeners = new ArrayMap<>();
   private int index;
   private String sourceUrl;
   private int status;
   /**
    * Volatile because persistStatus reads and writes it on both the IO thread and the main thread.
    */
   private volatile boolean saving;
   private long timestamp;
   private String title;
   private int progress;

   // Static accessors used by the asynchronous callbacks below.
   public static final ArrayMap<Integer, WeakReference<ParsingStatusListener>> getListeners(DownloadTask task) {
      return task.listeners;
   }

   public static final boolean isSaving(DownloadTask task) {
      return task.saving;
   }

   public static final void setSaving(DownloadTask task, boolean saving) {
      task.saving = saving;
   }

   @Override public int describeContents() {
      return 0;
   }

   public final void addListener(ParsingStatusListener listener) {
      if (listener != null) {
         // A null listener is ignored. A listener whose hashCode equals that of an earlier one
         // replaces the earlier entry.
         this.listeners.put(listener.hashCode(), new WeakReference<>(listener));
         return;
      }
   }

   public final String getTitle() {
      return this.title;
   }

   public final int getIndex() {
      return this.index;
   }

   public final int getProgress() {
      return this.progress;
   }

   public final int getStatus() {
      return this.status;
   }

   public final long getTimestamp() {
      return this.timestamp;
   }

   public final String getStatusText() {
      // Codes map as 1 to pending, 2 to parsing and 3 to new error. Any other value, including the
      // default 0, reads as parse error.
      switch (this.status) {
         case 2:
            return "parsing the url";
         case 1:
            return "pending";
         case 3:
            return "new error";
         default:
            return "parse error";
      }
   }

   /** The source's name, kept in title. */
   public final String getSourceName() {
      return this.title;
   }

   /** The source's colour, kept in progress. */
   public final int getSourceColor() {
      return this.progress;
   }

   public final String getSourceUrl() {
      return this.sourceUrl;
   }

   public final void setIndex(int index) {
      this.index = index;
   }

   public final void setTitle(String title) {
      this.title = title;
   }

   public final void setProgress(int progress) {
      this.progress = progress;
   }

   public final void setTimestamp(long timestamp) {
      this.timestamp = timestamp;
   }

   public final void setStatus(int status) {
      this.status = status;
   }

   public final void setSourceUrl(String sourceUrl) {
      this.sourceUrl = sourceUrl;
   }

   /**
    * The database write runs on the IO scheduler and the listener updates run on the main thread.
    * When nothing is emitted, the main-thread consumer never runs.
    */
   public final void persistStatus(final int status) {
      Observable.create(new ObservableOnSubscribe<Integer>() {
         @Override public final void subscribe(ObservableEmitter<Integer> emitter) {
            Intrinsics.checkNotNullParameter(emitter, "emitter");
            // Locking on the task makes the check, the field write and the insert one step with
            // respect to other persistStatus calls on the same task.
            synchronized (DownloadTask.this) {
               // Saves when the status changed or when an earlier save has not been cleared yet.
               // For example, with the current status 1 and saving false, a request for 1 is
               // skipped while a request for 2 is saved.
               if (status != DownloadTask.this.getStatus() || isSaving(DownloadTask.this)) {
                  setSaving(DownloadTask.this, true);
                  // The field is set before the insert so that the stored task carries the new
                  // status.
                  DownloadTask.this.status = status;
                  MediaDatabase.Companion.getInstance().getParsingDao().insert(DownloadTask.this);
                  emitter.onNext(Integer.valueOf(status));
               }
               Unit unit = Unit.INSTANCE;
            }
            // Completion is signalled whether or not a status was emitted.
            emitter.onComplete();
         }
      }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
         @Override public final void accept(Integer integer) {
            DownloadTask downloadTask = DownloadTask.this;
            if (integer != null) {
               downloadTask.setStatus(integer.intValue());
               Iterator<WeakReference<ParsingStatusListener>> iterator = getListeners(DownloadTask.this).values().iterator();
               while (iterator.hasNext()) {
                  ParsingStatusListener listener = iterator.next().get();
                  // Drops entries whose listener was collected or whose entity id differs from
                  // this task's index. Removal goes through the iterator so the map is not changed
                  // under it.
                  if (listener == null || listener.getEntityId() != DownloadTask.this.getIndex()) {
                     iterator.remove();
                  } else {
                     listener.setStatus(integer.intValue());
                  }
               }
               // Clearing the flag only after the listeners are notified keeps a repeat of the
               // same status saveable until this point.
               setSaving(DownloadTask.this, false);
               return;
            }
            Intrinsics.throwNpe();
         }
      });
   }

   /**
    * The field order here must match the Parcel constructor. saving is stored as byte 1 or 0.
    */
   @Override public void writeToParcel(Parcel parcel, int flags) {
      Intrinsics.checkNotNullParameter(parcel, "parcel");
      parcel.writeInt(this.index);
      parcel.writeString(this.sourceUrl);
      parcel.writeInt(this.status);
      parcel.writeLong(this.timestamp);
      parcel.writeString(this.title);
      parcel.writeInt(this.progress);
      parcel.writeByte(this.saving ? (byte) 1 : 0);
   }

  /**
   * Leaves every field at its default: status 0, which reads as parse error, and null strings.
   */
  public DownloadTask() {
  }

   public DownloadTask(Parcel parcel) {
      Intrinsics.checkNotNullParameter(parcel, "parcel");
      this.index = parcel.readInt();
      this.sourceUrl = parcel.readString();
      this.status = parcel.readInt();
      this.timestamp = parcel.readLong();
      this.title = parcel.readString();
      this.progress = parcel.readInt();
      // Any nonzero byte reads back as true.
      this.saving = parcel.readByte() != (byte)0;
   }
}
