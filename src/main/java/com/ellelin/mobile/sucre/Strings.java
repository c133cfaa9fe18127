/*
 * Static string helpers for placeholder formatting, padding, joining, digit grouping, splitting on
 * a literal character and replacing every occurrence. Also includes null-aware emptiness and
 * equality tests.
 */
package com.ellelin.mobile.sucre;

import java.util.Collection;

public class Strings {

    public static final String EMPTY = "";

    @SuppressWarnings("MagicCharacter")
    static boolean isDigit(final char ch) {
        return (ch >= '0' && ch <= '9');
    }

    // - - - - -

    public static String format(final String str, final Object... params) {
        // {} takes the next sequential argument, and {n} takes index n without moving that
        // counter. A backslash before a brace emits the brace, and a lone } outside a placeholder
        // is copied. format("{} and {0} {}", "a", "b") gives "a and a b".
        final int length = str.length();
        final StringBuilder sb = new StringBuilder(length);
        String[] strParams = null;

        // idx stays -1 until a digit appears inside braces, which tells the closing brace to use
        // lastArg instead.
        int idx = -1;
        int lastArg = 0;
        boolean fmtStarted = false;
        char c;

        for (int i = 0; i < length; i += 1) {
            c = str.charAt(i);
            if (c == '\\' && i + 1 < length && "{}".indexOf(str.charAt(i + 1)) >= 0) {
                sb.append(str.charAt(i + 1));
                i += 1;
                continue;
            } else if (c == '{' && !fmtStarted) {
                fmtStarted = true;
                continue;
            } else if (isDigit(c) && fmtStarted) {
                if (idx < 0) {
                    idx = 0;
                }
                idx = idx * 10 + (c - '0');
                continue;
            } else if (c == '}' && fmtStarted) {
                if (idx == -1) {
                    idx = lastArg++;
                }

                if (strParams == null) {
                    strParams = new String[params.length];
                }

                // An index past the argument list throws, with a caret line pointing into the
                // format string.
                if (idx >= params.length) {
                    throw new IndexOutOfBoundsException(
                        "Unexpected argument index at:\n"
                        + str + "\n"
                        + Strings.replicate(" ", i - 1) + "^");
                }

                // Each argument is converted with String.valueOf at most once and reused if it
                // appears again; a null becomes "null".
                if (strParams[idx] == null) {
                    strParams[idx] = String.valueOf(params[idx]);
                }
                sb.append(strParams[idx]);

                idx = -1;
                fmtStarted = false;
                continue;
            } else if (!fmtStarted) {
                sb.append(c);
            } else {
                throw new IllegalArgumentException("Wrong format: " + str);
            }
        }

        return sb.toString();
    }

    /**
     * Zero times gives an empty string; only a negative count throws.
     */
    public static String replicate(final String s, final int times) {
        if (times < 0) {
            throw new IllegalArgumentException("Times should be positive");
        }

        if (s.isEmpty()) {
            return Strings.EMPTY;
        }

        final StringBuilder builder = new StringBuilder(s.length() * times);
        for (int i = 0; i < times; i++) {
            builder.append(s);
        }

        return builder.toString();
    }

    /**
     * Adds copies of c before str until it is len long; longer strings are returned untouched, not
     * cut. For example ("7", '0', 3) gives "007".
     */
    public static String paddLeft(String str, final char c, final int len) {
        int count = len - str.length();

        if (count > 0) {
            final StringBuilder buf = new StringBuilder(len);

            while (count > 0) {
                buf.append(c);
                count--;
            }

            buf.append(str);
            str = buf.toString();
        }

        return str;
    }

    public static String paddRight(String str, final char c, final int len) {
        int count = len - str.length();

        if (count > 0) {
            final StringBuilder buf = new StringBuilder(len);
            buf.append(str);

            while (count > 0) {
                buf.append(c);
                count--;
            }

            str = buf.toString();
        }
        return str;
    }

    /**
     * The first part goes through toString and the rest through string concatenation, so later
     * null parts show as "null".
     */
    public static String join(final String delimiter, final Object... parts) {
        if (parts.length == 0) {
            return Strings.EMPTY;
        } else {
            String result = parts[0].toString();
            for (int i = 1; i < parts.length; i++) {
                result += delimiter;
                result += parts[i];
            }

            return result;
        }
    }

    public static String join(final String[] parts) {
        return Strings.join(parts, Strings.EMPTY);
    }

    public static String join(final String[] parts, final String separator) {
        if (parts == null || parts.length == 0) {
            return Strings.EMPTY;
        }

        final StringBuilder builder = new StringBuilder(parts[0]);
        for (int idx = 1; idx < parts.length; idx++) {
            builder.append(separator).append(parts[idx]);
        }

        return builder.toString();
    }

    /**
     * Groups from the right so the short block comes first: ("1234567", " ", 3) appends "1", then
     * " 234" and " 567", giving "1 234 567". "123456" has no remainder and gives "123 456".
     */
    public static String separate(final String source, final String symbol, final int blockLen) {
        if(source.length() <= blockLen) {
            return source;
        }

        final StringBuilder stringBuilder = new StringBuilder(source.length() + symbol.length() * (source.length() / blockLen));
        final int restLen = source.length() % blockLen;

        int i;
        if(restLen != 0) {
            i = restLen;
            stringBuilder.append(source.substring(0, restLen));
        } else {
            i = blockLen;
            stringBuilder.append(source.substring(0, blockLen));
        }

        for( ; i <= source.length() - blockLen; i += blockLen) {
            stringBuilder.append(symbol);
            stringBuilder.append(source.substring(i, i + blockLen));
        }

         return stringBuilder.toString();
    }

    public static String join(final String delimiter, final Collection<String> parts) {
        return Strings.join(delimiter, parts.toArray(new Object[parts.size()]));
    }

    public static boolean isEmpty(final String string) {
        return string == null || string.isEmpty();
    }

    @Deprecated
    public static boolean isNullOrEmpty(final String string) {
        return string == null || string.isEmpty();
    }

    /**
     * A null sample gives false even when object is also null.
     */
    public static boolean equals(final String sample, final String object) {
        return sample != null && sample.equals(object);
    }

    public static String[] splitChar(final String string, final char symbol) {
        // Pattern.quote makes the character literal even if it is a regex metacharacter, and limit
        // -1 keeps trailing empty fields: "a.b." split on '.' gives "a", "b" and "".
        return string.split(java.util.regex.Pattern.quote(String.valueOf(symbol)), -1);
    }

    /**
     * Replaces every occurrence of searchFor in source with replaceWith.
     * @param source
     * @param searchFor
     * @param replaceWith
     * @return
     */
    public static String gsub(final String source, final String searchFor, final String replaceWith) {
        // Replaces recursively, one call per match, searching only the text after each match, so
        // inserted text is never rescanned: gsub("aa", "a", "aa") gives "aaaa".
        final int pos = source.indexOf(searchFor);

        if (pos >= 0) {
            final String sub = source.substring(searchFor.length() + pos);
            return source.substring(0, pos) + replaceWith + Strings.gsub(sub, searchFor, replaceWith);
        }

        return source;
    }

}
