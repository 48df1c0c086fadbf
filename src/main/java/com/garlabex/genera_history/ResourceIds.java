/*
 * Holds six resource id ints; the three assigned in the static block are not compile-time
 * constants, so other classes read them at run time.
 */
package com.garlabex.genera_history;

public final class ResourceIds {
    public static final int drawer_setting = 2131558401;
    public static final int feedback = 2131558402;
    public static final int menu_download_completed;
    public static final int menu_download_paring;
    public static final int menu_history_list;
    public static final int menu_tutorial = 2131558406;

    static {
        menu_download_completed = 2131558403;
        menu_download_paring = 2131558404;
        menu_history_list = 2131558405;
    }
}
