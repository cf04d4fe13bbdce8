// Stand-in for the ID-card scanner library's Callback: receives the scan result.
package com.shouzhong.scanner;

public interface Callback {
    void result(Result result);
}
