/*
 * Holds one video's title and the link it is played from.
 */
package com.valtetro.musicophone;

public final class VideoInfo {
    String link;
    String title;

}
