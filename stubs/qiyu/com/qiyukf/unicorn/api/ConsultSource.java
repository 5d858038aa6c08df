// Stand-in for the Qiyu customer-service SDK, written for this project.
package com.qiyukf.unicorn.api;

/** Where a consultation starts from: a page's uri and title, and free text for the agent. */
public class ConsultSource {
    public final String uri;
    public final String title;
    public final String custom;

    public ConsultSource(String uri, String title, String custom) {
        this.uri = uri;
        this.title = title;
        this.custom = custom;
    }
}
