// Stand-in for Umeng share: the share service's entity, passed back with a post's outcome.
package com.umeng.socialize.bean;

public class SocializeEntity {}
