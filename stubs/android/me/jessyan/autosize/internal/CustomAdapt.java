// Stand-in for the screen-adaptation library (not served by any registry): its interface only.
package me.jessyan.autosize.internal;

public interface CustomAdapt {
    boolean isBaseOnWidth();

    float getSizeInDp();
}
