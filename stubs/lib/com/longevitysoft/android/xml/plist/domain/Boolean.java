// Stand-in for android-plist-parser (not on Maven Central): a plist <true/> or <false/>.
package com.longevitysoft.android.xml.plist.domain;

public class Boolean extends PListObject {
    private final boolean value;

    public Boolean(boolean value) {
        this.value = value;
    }

    public boolean getValue() {
        return value;
    }
}
