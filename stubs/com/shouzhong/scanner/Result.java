// Stand-in for the ID-card scanner library's Result: the card's JSON data and the saved frame's path.
package com.shouzhong.scanner;

public class Result {
    public String data;
    public String path;
}
