// Stand-in for Umeng share: a failed authorization.
package com.umeng.socialize.exception;

/**
 * Carries no error code or message here, unlike Umeng's SocializeException, which reports both.
 */
public class SocializeException extends Exception {}
