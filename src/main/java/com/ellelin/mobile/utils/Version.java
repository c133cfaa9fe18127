/*
 * Wraps a dotted version string, compares two versions part by part through split and isMore, and
 * carries an optional date field that toString shows only when set.
 */
package com.ellelin.mobile.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Version represents an application or system version name.
 */
public final class Version {

    /**
     * The value -1 marks the date as unset, and toString leaves it out in that case.
     */
    public long date = -1;
    public String version;

    public Version(String version) {

        if (version == null || version.isEmpty())
            throw new IllegalArgumentException("Version can not be null or empty.");

        this.version = version;
    }


    public Version() {
        this("0.0");
    }

    /**
     * Parts are compared as integers from the left, and a missing part counts as 0. For example,
     * "1.10" is more than "1.9" because 10 > 9, while "1.0" and "1" are equal, so the result is
     * false. A null argument returns true.
     */
    public boolean isMore(Version than) {
        boolean result = false;
        if (than != null) {
            List<String> thisParts = split(this.version, '.');
            List<String> thatParts = split(than.version, '.');

            int length = Math.max(thisParts.size(), thatParts.size());
            for (int i = 0; i < length; ++i) {
                // Integer.valueOf throws NumberFormatException for any part that is not a number,
                // including an empty part.
                int thisNum = (i < thisParts.size() ? Integer.valueOf(thisParts.get(i)) : 0);
                int thatNum = (i < thatParts.size() ? Integer.valueOf(thatParts.get(i)) : 0);

                if (thisNum > thatNum) {
                    result = true;
                    break;
                } else if (thisNum < thatNum) {
                    break;
                }
            }
        } else {
            result = true;
        }

        return result;
    }

    private List<String> split(String from, char what) {
        List<String> strings = new ArrayList<String>();
        char[] value = from.toCharArray();
        // A one-character string is added whole and is never checked for the separator.
        if (value.length == 1) {
            strings.add(from);
        } else {

            int index = 0;
            char[] arr = new char[value.length];
            for (int i = 0; i < value.length; i++) {
                if (value[i] != what) {
                    arr[index++] = value[i];
                } else {
                    // Closes the current part at each separator, so consecutive separators as in
                    // "1..2" produce an empty part.
                    char[] chars = new char[index];
                    System.arraycopy(arr, 0, chars, 0, index);
                    strings.add(new String(chars));
                    index = 0;
                    arr = new char[value.length];
                }
            }
            // Adds the trailing part after the last separator, which is empty when the string ends
            // with a separator.
            char[] chars = new char[index];
            System.arraycopy(arr, 0, chars, 0, index);
            strings.add(new String(chars));
        }

        return strings;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("Version[version=");
        builder.append(version);
        if (date != -1) {
            builder.append(", date=").append(date);
        }
        builder.append("]");

        return builder.toString();
    }
}
