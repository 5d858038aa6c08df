package com.zenbeto.ngdes.utils.qiyu;

import com.qiyukf.unicorn.api.YSFOptions;

/**
 * Holds the one set of customer-service options, filled in when the app starts.
 */
public class DemoCache {
    public static YSFOptions ysfOptions = new YSFOptions();
}
