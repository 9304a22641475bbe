/*
 * Plain song record: title, cover image URL and the server lookup link.
 */
package com.valtetro.musicophone;

public final class Song {
	String title, imageUrl, link;
}
