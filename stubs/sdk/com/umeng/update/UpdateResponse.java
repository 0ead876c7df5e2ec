// Stand-in for Umeng update: the answer about a new version (the stand-in never finds one).
package com.umeng.update;

public class UpdateResponse {}
