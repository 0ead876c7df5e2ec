// Stand-in for Umeng share: content shared to WeChat Moments.
package com.umeng.socialize.weixin.media;

public class CircleShareContent extends WeiXinShareContent {}
