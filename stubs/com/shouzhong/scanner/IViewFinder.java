// Stand-in for the ID-card scanner library's IViewFinder: the overlay that tells the scan area.
package com.shouzhong.scanner;

import android.graphics.Rect;

public interface IViewFinder {
    Rect getFramingRect();
}
