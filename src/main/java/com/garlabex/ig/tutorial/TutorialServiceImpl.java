/*
 * Provides the tutorial hooks looked up through ARouter. These are an overlay inflated from a
 * layout whose how_to_use view posts a HowToUseEvent through the shared HowToUseClickListener, no
 * separate tutorial view, the launcher drawable id as the type value, and tutorials that are
 * always enabled.
 */
package com.garlabex.ig.tutorial;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.garlabex.genera_tutorial.service.TutorialService;
import com.garlabex.video.downloader.instagram.R;
import com.dradarex.AppHolder;
import kotlin.jvm.internal.Intrinsics;

@Route(path = "/home/tutorial_supported")
public final class TutorialServiceImpl implements TutorialService {
    @Override
    public void init(Context context) {
    }

    @Override // com.garlabex.genera_tutorial.service.TutorialService
    public View createTutorialOverlay(ViewGroup viewGroup) {
        Intrinsics.checkNotNullParameter(viewGroup, "container");
        // Inflates with the application context and attachToRoot false, so the container only
        // supplies layout params and the caller must add the returned view itself.
        View inflate = LayoutInflater.from(AppHolder.instance.getApplication()).inflate(R.layout.layout_how_to_use, viewGroup, false);
        inflate.findViewById(R.id.how_to_use).setOnClickListener(HowToUseClickListener.INSTANCE);
        return inflate;
    }

    @Override // com.garlabex.genera_tutorial.service.TutorialService
    public View createTutorialView(ViewGroup viewGroup) {
        Intrinsics.checkNotNullParameter(viewGroup, "container");
        return null;
    }

    @Override // com.garlabex.genera_tutorial.service.TutorialService
    public int getTutorialType() {
        return R.drawable.ic_launcher;
    }

    @Override // com.garlabex.genera_tutorial.service.TutorialService
    public boolean isTutorialEnabled() {
        return true;
    }
}
