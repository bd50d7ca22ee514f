/*
 * Base for the vcard requests; it holds the entrance that subclasses set and copy into each posted
 * result.
 */
package com.rallano.xmpp.baseinterface;

public class VcardInterface {

    protected VcardEntrance vcardEntrance;

    public enum VcardEntrance {
        MYVCARD(1), OTHER_VCARD(2), ACTIVITY_VCARD(3), DIFF_ROSTER_VCARD(4);
        private int value = 0;

        VcardEntrance(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }



}
