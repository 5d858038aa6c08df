// Stand-in for the Qiyu customer-service SDK, written for this project.
package com.qiyukf.nimlib.sdk;

/** How new-message notifications look; the stand-in posts none. */
public class StatusBarNotificationConfig {
}
