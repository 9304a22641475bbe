/*
 * Holds the shared server base URL, which the artists fetch extends with /artists.
 */
package com.valtetro.musicophone;

import android.app.Activity;

public final class ServerConfig {
    private Activity activity;
    public static String baseUrl = "https://server.example";

    public ServerConfig(Activity activity){
        this.activity = activity;
    }
}
