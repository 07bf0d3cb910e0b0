package com.velritix.basiccore;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DelimitedTextTest {

    @Test
    public void fieldsAreZeroBasedAndCountedByDelimiters() {
        assertEquals(0, DelimitedText.countFields("", ','));
        assertEquals(3, DelimitedText.countFields("a,,b", ','));
        assertEquals("c", DelimitedText.getField("a;b;c", 2, ';'));
        assertEquals("", DelimitedText.getField("a,b", 5, ','));
    }

    @Test
    public void insertPadsPastTheEndAndRemoveDropsTheDelimiter() {
        assertEquals("a,,x", DelimitedText.insertField("a", "x", 2, ','));
        assertEquals("a,x,b", DelimitedText.insertField("a,b", "x", 1, ','));
        assertEquals("a", DelimitedText.removeField("a,b", 1, ','));
        assertEquals("b", DelimitedText.removeField("a,b", 0, ','));
    }
}
