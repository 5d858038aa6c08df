package com.zenbeto.ngdes.utils;

import com.zenbeto.ngdes.GlobalValue;
import com.zenbeto.ngdes.bean.AccountInfoBean;

/**
 * 邮箱手机号脱敏工具
 * The getters mask the signed-in account; with no one signed in they return "".
 */
public class AccountTool {

    public String getMaskEmail() {
        AccountInfoBean bean = GlobalValue.INSTANCE.getLoginBean();
        return bean == null ? "" : maskLocalEmail(bean.getEmail());
    }

    public String getMaskPhone() {
        AccountInfoBean bean = GlobalValue.INSTANCE.getLoginBean();
        return bean == null ? "" : maskLocalPhone(bean.getPhone());
    }

    /**
     * The account used to sign in: an email when it holds "@", else a phone number.
     */
    public String getMaskAccount() {
        String account = Preferences.INSTANCE.getAccount();
        return account.contains("@") ? maskLocalEmail(account) : maskLocalPhone(account);
    }

    /**
     * Keeps the first 3 and last 4 characters: 13812345678 gives 138****5678. Up to 7 characters
     * are shown as they are.
     */
    public String maskLocalPhone(String phone) {
        if (phone == null) return "";
        if (phone.length() <= 7) return phone;
        return phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
    }

    /**
     * Keeps the first 3 characters of the name before "@" and the domain: abcdef@mail.com gives
     * abc***@mail.com. Text without "@" is returned as it is.
     */
    public String maskLocalEmail(String email) {
        if (email == null) return "";
        int at = email.indexOf('@');
        if (at < 0) return email;
        String name = email.substring(0, at);
        return (name.length() > 3 ? name.substring(0, 3) + "***" : name) + email.substring(at);
    }

    /**
     * Only the last character stays: 张小明 gives **明.
     */
    public String maskName(String name) {
        if (name.length() <= 1) return name;
        return repeat(name.length() - 1) + name.substring(name.length() - 1);
    }

    /**
     * Keeps the first and last 4 characters; 8 characters or fewer are shown as they are.
     */
    public String maskIdNo(String idNo) {
        if (idNo.length() <= 8) return idNo;
        return idNo.substring(0, 4) + repeat(idNo.length() - 8) + idNo.substring(idNo.length() - 4);
    }

    private static String repeat(int count) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < count; i++) builder.append('*');
        return builder.toString();
    }
}
