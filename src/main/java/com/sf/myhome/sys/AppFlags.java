/*
 * Holds two global flags: one fixed off, one settable at runtime.
 */
package com.sf.myhome.sys;

/**
 * 应用程序标志管理类
 * 集中管理各种功能标志位
 */
public class AppFlags {
    public static final boolean debugEnabled = false;

    public static boolean testEnabled = false;
}
