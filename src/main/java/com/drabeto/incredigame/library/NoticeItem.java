/*
 * Plain public-field record of a notice's title, body and timestamp.
 */
package com.drabeto.incredigame.library;

public class NoticeItem {
    public String title;
    public String body;
    public long timestamp;
}
