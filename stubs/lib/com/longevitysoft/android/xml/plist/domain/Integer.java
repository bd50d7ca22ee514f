// Stand-in for android-plist-parser (not on Maven Central): a plist <integer>.
package com.longevitysoft.android.xml.plist.domain;

public class Integer extends PListObject {
    private final long value;

    public Integer(long value) {
        this.value = value;
    }

    public long getValue() {
        return value;
    }
}
