// Stand-in for the Qiyu customer-service SDK, written for this project.
package com.qiyukf.unicorn.api;

public class UICustomization {
    public int inputTextColor;
}
