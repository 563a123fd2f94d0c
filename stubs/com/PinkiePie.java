// Stand-in for com.PinkiePie, the empty hook left where an ad load was called: it loads nothing.
package com;

public class PinkiePie {

    public static void DianePie() {
    }
}
