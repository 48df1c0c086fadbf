/*
 * Shows the settings screen loaded from XML and keeps each list preference's summary in step with
 * its stored value. Stored values are numeric strings parsed into indexes into the matching entry
 * arrays. Clicks on import, export, token and clear items start tasks or activities, which are
 * picked by the item's title resource. The change listener is registered in onResume and removed
 * in onPause, so changes made while paused go unseen, and onResume rebuilds the summaries it
 * handles. Any change sets a flag that the host can read.
 */
package com.dradarex;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.webkit.CookieManager;

import io.github.fensalio.Ninja.Activity.ClearActivity;
import io.github.fensalio.Ninja.Activity.TokenActivity;
import io.github.fensalio.Ninja.View.ToastHelper;

public class SettingsFragment extends PreferenceFragment
        implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Set on any preference change and never cleared here; the host reads it through
     * isSettingsChanged.
     */
    private boolean settingsChanged = false;
    /**
     * Changed only through setRestartRequired; nothing in this class sets it.
     */
    private boolean restartRequired = false;

    private String[] searchEngineEntries;
    private ListPreference searchEnginePref;

    private String[] notificationEntries;
    private ListPreference notificationPref;

    private String[] anchorEntries;
    private ListPreference anchorPref;

    private String[] volumeEntries;
    private ListPreference volumePref;

    private String[] userAgentEntries;
    private ListPreference userAgentPref;

    private String[] renderingEntries;
    private ListPreference renderingPref;

    public boolean isRestartRequired() {
        return restartRequired;
    }

    public boolean isSettingsChanged() {
        return settingsChanged;
    }

    public void setRestartRequired(boolean isRestartRequired) {
        this.restartRequired = isRestartRequired;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(XmlIds.preference_setting);


    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so callbacks arrive only while the fragment is
        // resumed.
        getPreferenceScreen().getSharedPreferences()
                .unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public boolean onPreferenceTreeClick(final PreferenceScreen screen, Preference preference) {
        // Returns 0 when no title resource is set, so such preferences start no action.
        int titleResId = preference.getTitleRes();
        if (titleResId == StringIds.setting_title_export_whilelist) {
            new ExportWhitelistTask(getActivity()).execute();
        } else if (titleResId == StringIds.setting_title_import_whilelist) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("text/plain");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            // The activity, not the fragment, gets the result. Codes 259, 256 and 260 tell the
            // whitelist import, bookmark import and clear results apart.
            getActivity().startActivityForResult(intent, 259);
        } else if (titleResId == StringIds.setting_title_token) {
            Intent intent = new Intent(getActivity(), TokenActivity.class);
            getActivity().startActivity(intent);
        } else if (titleResId == StringIds.setting_title_export_bookmarks) {
            new ExportBookmarksTask(getActivity()).execute();
        } else if (titleResId == StringIds.setting_title_import_bookmarks) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("text/plain");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            getActivity().startActivityForResult(intent, 256);
        } else if (titleResId == StringIds.setting_title_clear_control) {
            Intent intent = new Intent(getActivity(), ClearActivity.class);
            getActivity().startActivityForResult(intent, 260);
        }

        // Runs after any action, so default preference handling still happens.
        return super.onPreferenceTreeClick(screen, preference);
    }

    @Override
    public void onResume() {
        super.onResume();

        SharedPreferences sp = getPreferenceScreen().getSharedPreferences();
        // Registered before the fields below are set. This is safe because callbacks arrive on the
        // same main thread after onResume returns.
        sp.registerOnSharedPreferenceChangeListener(this);

        searchEngineEntries = getResources().getStringArray(ArrayIds.setting_entries_search_engine);
        searchEnginePref = (ListPreference) findPreference(getString(StringIds.sp_search_engine));
        // Integer.valueOf throws NumberFormatException on a non-numeric stored value; a missing
        // key reads as "0".
        int searchEngine = Integer.valueOf(sp.getString(getString(StringIds.sp_search_engine), "0"));
        // Indexes 0 to 4 use the entry text; anything else, such as 5, shows the custom summary.
        if (searchEngine < 0 || searchEngine > 4) {
            String summary = getString(StringIds.setting_summary_search_engine_custom);
            searchEnginePref.setSummary(summary);
        } else {
            String summary = searchEngineEntries[searchEngine];
            searchEnginePref.setSummary(summary);
        }

        userAgentEntries = getResources().getStringArray(ArrayIds.setting_entries_user_agent);
        userAgentPref = (ListPreference) findPreference(getString(StringIds.sp_user_agent));
        int userAgent = Integer.valueOf(sp.getString(getString(StringIds.sp_user_agent), "0"));
        // Only 0 and 1 name built-in entries; anything else, such as 2, is treated as custom.
        if (userAgent < 0 || userAgent > 1) {
            String summary = getString(StringIds.setting_summary_user_agent_custom);
            userAgentPref.setSummary(summary);
        } else {
            String summary = userAgentEntries[userAgent];
            userAgentPref.setSummary(summary);
        }

        renderingEntries = getResources().getStringArray(ArrayIds.setting_entries_rendering);
        int rendering = Integer.valueOf(sp.getString(getString(StringIds.sp_rendering), "0"));
        // There is no custom fallback for rendering, so the stored index must lie within
        // renderingEntries.
        String summary = renderingEntries[rendering];
        renderingPref = (ListPreference) findPreference(getString(StringIds.sp_rendering));
        renderingPref.setSummary(summary);

        // These three get summaries only in onSharedPreferenceChanged, but their fields must be
        // set here because that method dereferences them.
        notificationEntries = getResources().getStringArray(ArrayIds.setting_entries_notification_priority);
        notificationPref = (ListPreference) findPreference(getString(StringIds.sp_notification_priority));
        anchorEntries = getResources().getStringArray(ArrayIds.setting_entries_anchor);
        anchorPref = (ListPreference) findPreference(getString(StringIds.sp_anchor));
        volumeEntries = getResources().getStringArray(ArrayIds.setting_entries_volume);
        volumePref = (ListPreference) findPreference(getString(StringIds.sp_volume));
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sp, String key) {
        // Set for every key, including keys this method does not otherwise handle.
        settingsChanged = true;

        if (key.equals(getString(StringIds.sp_search_engine))) {
            int indexSearch = Integer.valueOf(sp.getString(key, "0"));
            if (indexSearch < 0 || indexSearch > 4) {
                // Normalizes out-of-range values; a stored 7, for example, is replaced by "5", the
                // custom choice.
                searchEnginePref.setValue("5");

                // This is the resource-id overload of setSummary.
                searchEnginePref.setSummary(StringIds.setting_summary_search_engine_custom);
            } else {
                String summary = searchEngineEntries[indexSearch];
                searchEnginePref.setSummary(summary);
            }
        } else if (key.equals(getString(StringIds.sp_notification_priority))) {
            int indexNotify = Integer.valueOf(sp.getString(key, "0"));
            String summary = notificationEntries[indexNotify];
            notificationPref.setSummary(summary);
        } else if (key.equals(getString(StringIds.sp_anchor))) {
            // Anchor and volume default to index 1 when the key is missing, not 0.
            int indexAnchor = Integer.valueOf(sp.getString(key, "1"));
            String summary = anchorEntries[indexAnchor];
            anchorPref.setSummary(summary);
            // A new anchor takes effect only after a restart, hence the toast.
            ToastHelper.showToast(getActivity(), StringIds.toast_need_restart);
        } else if (key.equals(getString(StringIds.sp_volume))) {
            int indexVolume = Integer.valueOf(sp.getString(key, "1"));
            String summary = volumeEntries[indexVolume];
            volumePref.setSummary(summary);
        } else if (key.equals(getString(StringIds.sp_user_agent))) {
            int indexUserAgent = Integer.valueOf(sp.getString(key, "0"));
            if (indexUserAgent < 0 || indexUserAgent > 1) {
                // Mirrors the search engine branch, with "2" as the custom value.
                userAgentPref.setValue("2");

                userAgentPref.setSummary(StringIds.setting_summary_user_agent_custom);
            } else {
                String summary = userAgentEntries[indexUserAgent];
                userAgentPref.setSummary(summary);
            }
        } else if (key.equals(getString(StringIds.sp_rendering))) {
            int indexRendering = Integer.valueOf(sp.getString(key, "0"));
            String summary = renderingEntries[indexRendering];
            renderingPref.setSummary(summary);
        } else if (key.equals(getString(StringIds.sp_cookies))) {
            CookieManager cm = CookieManager.getInstance();
            // Applies the cookie choice to the WebView CookieManager at once; a missing key means
            // cookies are accepted.
            cm.setAcceptCookie(sp.getBoolean(getString(StringIds.sp_cookies), true));
        }
    }
}
