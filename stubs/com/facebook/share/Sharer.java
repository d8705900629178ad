// Stand-in for the Facebook SDK (an outside SDK): nobody is signed in; shares go through Android's share chooser.
package com.facebook.share;

/** Something that shares content. */
public interface Sharer {
    /** The result of a share that was confirmed; the share chooser confirms none. */
    final class Result {
        private Result() {
        }
    }
}
