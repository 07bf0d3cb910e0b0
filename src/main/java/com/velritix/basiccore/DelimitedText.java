/*
 * String helpers that treat text as fields separated by a single delimiter char, numbered from 0.
 * Empty text counts as zero fields, and non-empty text has one more field than it has delimiters.
 * getField, insertField and removeField reach a field by repeated indexOf, each search starting
 * just after the previous delimiter.
 */
package com.velritix.basiccore;

public final class DelimitedText {
    /**
     * Counts delimiter occurrences and adds one; for example "a,b,,c" with ',' gives 4 and ","
     * gives 2, while "" gives 0.
     */
    public static int countFields(final String text, final char delimiter) {
        int count = 0;
        if (text.length() > 0) {
            int length = text.length();
            if (length < 0) {
                count = 0;
            } else {
                if (length > text.length()) {
                    length = text.length();
                }

                int index;
                for (index = 0; index < length && (index = text.indexOf(delimiter, index)) >= 0 && index < length;
                     ++count, ++index) {
                }
            }

            count = count + 1;
        }

        return count;
    }

    /**
     * Inserts field before the field at index, padding with delimiters when index is past the end;
     * insertField("a", "x", 2, ',') gives "a,,x".
     */
    public static String insertField(final String text, String field,
                                     final int index, final char delimiter) {
        String result;
        // An index of 0 or less prepends, e.g. insertField("b,c", "a", 0, ',') gives "a,b,c", and
        // inserting into "" gives the field alone with no delimiter.
        if (index <= 0) {
            result = field;
            if (text.length() > 0) {
                result = field + delimiter + text;
            }
        } else {
            String padded = text;
            int position = 0;
            int fieldIndex = 0;
            while (true) {
                if (fieldIndex >= index) {
                    break;
                }
                int found = padded.indexOf(delimiter, position);
                if (found < 0) {
                    padded = padded + delimiter;
                    position = padded.length();
                } else {
                    position = found + 1;
                }
                ++fieldIndex;
            }

            // A delimiter follows the new field only when text remains after the insertion point;
            // e.g. insertField("a,c", "b", 1, ',') reaches position 2 and gives "a," + "b," + "c".
            if (position < padded.length()) {
                field = field + delimiter;
            }

            if (position >= padded.length()) {
                result = padded + field;
            } else {
                if (position > 0) {
                    field = padded.substring(0, position) + field + padded.substring(position);
                } else {
                    field = field + padded;
                }
                result = field;
            }
        }

        return result;
    }

    /**
     * Returns "" for a negative index, for an index past the last field and for an empty field;
     * e.g. getField("a,,b", 2, ',') is "b", index 1 is "", and getField("a,", 1, ',') is "". An
     * index equal to countFields passes the first check but runs out of delimiters in the loop and
     * returns "".
     */
    public static String getField(final String text, final int index, final char delimiter) {
        String result = "";
        if (index >= 0) {
            if (index <= countFields(text, delimiter)) {
                int start = 0;
                int fieldIndex;
                for (fieldIndex = 0; fieldIndex < index; ++fieldIndex) {
                    int found = text.indexOf(delimiter, start);
                    if (found < 0) {
                        return result;
                    }

                    start = found + 1;
                }

                if (start >= 0) {
                    if (start < text.length()) {
                        int end;
                        // indexOf gives -1 when no later delimiter exists, which is below start,
                        // so the last field runs to the end of the text.
                        if ((end = text.indexOf(delimiter, start)) < start) {
                            end = text.length();
                        }

                        result = text.substring(start, end);
                    }
                }
            }
        }

        return result;
    }

    /**
     * A delimiter is added only when text is non-empty, so joining onto "" gives the bare field,
     * while joining "" onto "a" gives "a,".
     */
    public static String joinField(final String text, final String field, final char delimiter) {
        String result;
        if (text.length() > 0) {
            result = text + delimiter + field;
        } else {
            result = field;
        }

        return result;
    }

    /**
     * Removes the field together with one neighbouring delimiter: the one before it for the last
     * field, otherwise the one after it. For example, removeField("a,b,c", 2, ',') gives "a,b",
     * index 1 gives "a,c" and index 0 gives "b,c". An out-of-range index returns the text
     * unchanged, and index 0 of a text with fewer than two fields gives "".
     */
    public static String removeField(final String text, final int index, final char delimiter) {
        String result = text;
        int count = countFields(text, delimiter);
        if (index == 0 && count < 2) {
            result = "";
        } else if (index >= 0 && index < count) {
            int start = 0;
            int fieldIndex = 0;
            while (true) {
                if (fieldIndex >= index) {
                    break;
                }
                int found = text.indexOf(delimiter, start);
                if (found < 0) {
                    break;
                }

                start = found + 1;
                ++fieldIndex;
            }

            if (index == count - 1) {
                result = text.substring(0, start - 1);
            } else {
                result = text.substring(0, start) + text.substring(text.indexOf(delimiter, start)
                        + 1);
            }
        }

        return result;
    }
}
