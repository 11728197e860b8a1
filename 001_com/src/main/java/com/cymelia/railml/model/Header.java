/*
 * Holds four strings plus an optional Record layout and Attachment; the copy constructor copies
 * the strings, builds new layout and attachment objects, and leaves null ones null.
 */
package com.cymelia.railml.model;

public class Header {

    public String key;
    public String label;
    public String subtitle;
    public String summary;
    public Record layout;
    public Attachment attachment;

    public Header() {}

    public Header(Header h) {
        key = h.key;
        label = h.label;
        subtitle = h.subtitle;
        summary = h.summary;
        layout = (h.layout == null) ? null : new Record(h.layout);
        attachment = (h.attachment == null) ? null : new Attachment(h.attachment);
    }

}
