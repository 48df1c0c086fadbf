/*
 * Guide dialog with three controls: an OK button that closes it, a download control that launches
 * the package named in DownloadGuideConfig and then closes, and a third text view that forwards
 * its click to the download control. Listeners are attached in onActivityCreated, after
 * onCreateView has inflated the layout, so view lookups can find the root view. All lookups go
 * through a map filled lazily from that root, and onDestroyView empties the map so that views from
 * a destroyed hierarchy are not reused.
 */
package com.dradarex;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.garlabex.video.downloader.instagram.R;

import java.util.HashMap;

import kotlin.jvm.internal.Intrinsics;

public final class GuideDownloadDialog extends DialogFragment {
   private HashMap viewCache;

   @Override
   public void onActivityCreated(Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);
      ((Button) this.getCachedView(com.garlabex.ig.ViewIds.button_ok)).setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View it) {
            // dismissAllowingStateLoss closes the dialog even after the host's state has been
            // saved, where dismiss would throw.
            GuideDownloadDialog.this.dismissAllowingStateLoss();
         }
      });
      ((TextView) this.getCachedView(com.garlabex.ig.ViewIds.button_download)).setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View it) {
            AppLauncher.launch(DownloadGuideConfig.instance.getGuideDownloadPackageName());
            // Closes the dialog only after the launch call has returned.
            GuideDownloadDialog.this.dismissAllowingStateLoss();
         }
      });
      ((TextView) this.getCachedView(com.garlabex.ig.ViewIds.video_downloader)).setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View it) {
            ((TextView) GuideDownloadDialog.this.getCachedView(com.garlabex.ig.ViewIds.button_download)).performClick();
         }
      });
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      Intrinsics.checkNotNullParameter(inflater, "inflater");
      return inflater.inflate(R.layout.fragment_guide_download, container, false);
   }

   @Override
   public int getTheme() {
      return R.style.ResourceNotFoundDialog;
   }

   public void clearViewCache() {
      if (this.viewCache != null) {
         this.viewCache.clear();
      }

   }

   // Looks up views by id once and caches them; returns null while there is no view.
   public View getCachedView(int id) {
      if (this.viewCache == null) {
         this.viewCache = new HashMap();
      }

      View view;
      // A cached null, left by an id the layout lacks, counts as a miss and is looked up again.
      if ((view = (View)this.viewCache.get(id)) == null) {
         View root = this.getView();
         if (root == null) {
            // Nothing is cached when there is no root view, so a later call can still succeed.
            return null;
         }

         view = root.findViewById(id);
         this.viewCache.put(id, view);
      }

      return view;
   }

   @Override
   public void onDestroyView() {
      super.onDestroyView();
      this.clearViewCache();
   }
}
