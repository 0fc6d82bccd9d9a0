package com.parse;

/** Each Robolectric test makes a new application, whose onCreate initializes Parse again. */
public class ParseReset {

    public static void reset() {
        // the eventually queue's own teardown fails here, so it is dropped unused
        Parse.eventuallyQueue = null;
        Parse.destroy();
    }
}
