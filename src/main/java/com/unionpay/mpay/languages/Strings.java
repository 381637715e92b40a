/*
 * One shared instance, current, holds mutable texts; views read a field when they build, so a
 * later change shows only in views built afterwards.
 */
package com.unionpay.mpay.languages;

/** The plug-in's texts in the current language. */
public final class Strings {
    public static Strings current = new Strings();

    public String title = "开通银联在线支付";
    public String loadingText = "正在加载，请稍候…";
    public String leftText = "返回";
    public String rightText = "同意并开通";
    public String submitLabel = "open_rules_submit";
    public String toggleText = "点击查看全部规则";
    public String errorText = "出错了（%d）";
}
