package com.ixdaro;

/**
 * getV indexes the program's hidden value table. That table is not part of this source, and it is
 * neither rebuilt nor decoded here, so every index answers null.
 */
public class Utils {
    public static String getV(int index) {
        return null;
    }
}
