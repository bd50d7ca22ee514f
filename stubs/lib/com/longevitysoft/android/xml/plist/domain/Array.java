// Stand-in for android-plist-parser (not on Maven Central): a plist <array>.
package com.longevitysoft.android.xml.plist.domain;

import java.util.ArrayList;
import java.util.List;

public class Array extends PListObject {
    private final List<PListObject> items = new ArrayList<>();

    public int size() {
        return items.size();
    }

    public PListObject get(int index) {
        return items.get(index);
    }

    public void add(PListObject item) {
        items.add(item);
    }
}
