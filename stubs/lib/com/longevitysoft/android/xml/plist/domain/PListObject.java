// Stand-in for android-plist-parser (not on Maven Central): the base of every plist value.
package com.longevitysoft.android.xml.plist.domain;

public abstract class PListObject {
}
