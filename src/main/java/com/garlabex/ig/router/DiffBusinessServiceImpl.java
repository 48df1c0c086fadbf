/*
 * Supplies the business hooks of a DiffBusinessService and is registered with ARouter under a path
 * so it can be looked up at runtime. It keeps no state, and init does nothing. Most hooks return
 * fixed answers, while the remote-config defaults and the ad-drawer config come from the
 * DownloadGuideConfig singleton. Only isDiffable and handleWithActivity make real decisions: the
 * first depends on the extractor factory type and whether a package is installed, and the second
 * may show a dialog and consume the url.
 */
package com.garlabex.ig.router;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.garlabex.genera_parser.router.DiffBusinessService;
import com.dradarex.AppLauncher;
import com.dradarex.JustSupportDialog;
import com.dradarex.DownloadGuideConfig;
import com.dradarex.PostParser;
import com.dradarex.StoryParser;
import com.dradarex.FacebookExtractorFactory;
import com.dradarex.ExtractorFactory;
import kotlin.text.StringsKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.Map;
import java.util.regex.Pattern;

@Route(path = "/home/business_supported")
public final class DiffBusinessServiceImpl implements DiffBusinessService {
    @Override
    public void init(Context context) {
    }

    /**
     * Shows a new JustSupportDialog on the activity's support fragment manager under the tag
     * JustSupportIG, so the fragment manager can find it again by that tag.
     */
    private final void showJustSupportDialog(FragmentActivity activity) {
        new JustSupportDialog().show(activity.getSupportFragmentManager(), "JustSupportIG");
    }

    @Override // com.garlabex.genera_parser.router.DiffBusinessService
    public boolean isDiffable(ExtractorFactory extractorFactory) {
        // Returns false only when the factory is a PostParser, StoryParser or
        // FacebookExtractorFactory and the package named here is installed. For example, a
        // StoryParser with that package installed gives false, the same StoryParser without it
        // gives true, and any other factory gives true whatever is installed.
        return !((extractorFactory instanceof PostParser) || (extractorFactory instanceof StoryParser) || (extractorFactory instanceof FacebookExtractorFactory)) || !AppLauncher.isInstalled("com.garlabex.video.downloader.facebook");
    }

    @Override // com.garlabex.genera_parser.router.DiffBusinessService
    public Map<Pattern, ExtractorFactory> getDiffRules() {
        return null;
    }

    @Override // com.garlabex.genera_parser.router.DiffBusinessService
    public String getAdDrawerConfig() {
        return DownloadGuideConfig.instance.getAdDrawerConfig();
    }

    @Override // com.garlabex.genera_parser.router.DiffBusinessService
    public Map<String, Object> getRemoteConfigDefaults() {
        return DownloadGuideConfig.instance.getDefaultConfigs();
    }

    @Override // com.garlabex.genera_parser.router.DiffBusinessService
    public boolean isFeatureEnabled(String featureName) {
        return false;
    }

    @Override // com.garlabex.genera_parser.router.DiffBusinessService
    public boolean handleDeepLink(String webUrl, String url) {
        Intrinsics.checkNotNullParameter(webUrl, "webUrl");
        Intrinsics.checkNotNullParameter(url, "url");
        return false;
    }

    @Override // com.garlabex.genera_parser.router.DiffBusinessService
    public boolean isSupportedUrl(String url) {
        Intrinsics.checkNotNullParameter(url, "url");
        // Accepts every url, including an empty one.
        return true;
    }

    @Override // com.garlabex.genera_parser.router.DiffBusinessService
    public boolean handleWithFragment(Fragment fragment, String originUrl) {
        Intrinsics.checkNotNullParameter(fragment, "parent");
        Intrinsics.checkNotNullParameter(originUrl, "originUrl");
        return false;
    }

    @Override // com.garlabex.genera_parser.router.DiffBusinessService
    public boolean handleWithActivity(String url, FragmentActivity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        // Shows the dialog and consumes the url only when the guide download flag is on and the
        // url is null or lacks instagram.com, matched ignoring case. For example, with the flag
        // on, a url containing INSTAGRAM.COM returns false, while any other url shows the dialog
        // and returns true. With the flag off, nothing is shown.
        if (DownloadGuideConfig.instance.isGuideDownloadEnabled() && (url == null || !StringsKt.contains(url, "instagram.com", true))) {
            showJustSupportDialog(activity);
            return true;
        }
        return false;
    }
}
