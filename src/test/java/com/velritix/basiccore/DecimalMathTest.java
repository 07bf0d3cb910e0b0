package com.velritix.basiccore;

import static org.junit.Assert.assertEquals;

import java.util.Locale;

import org.junit.Before;
import org.junit.Test;

public class DecimalMathTest {

    @Before
    public void setUp() {
        Locale.setDefault(Locale.US);
        DecimalMath.reset();
    }

    @Test
    public void arithmeticKeepsEveryDigit() {
        assertEquals("100000000000000000000", DecimalMath.add2("99999999999999999999", "1"));
        assertEquals("121932631137021795235845145443336229223190", DecimalMath.multiply2("123456789012345678901", "987654321098765432190"));
        assertEquals("0.33333", DecimalMath.divide2("1", "3", 5));
    }

    @Test
    public void nonTerminatingDivisionWithoutPrecisionIsAnError() {
        assertEquals("ERROR", DecimalMath.divide2("1", "3", 0));
    }

    @Test
    public void scientificAndDegreeModesShapeResults() {
        DecimalMath.setScientific(true);
        assertEquals("1.5E+3", DecimalMath.add2("1000", "500"));
        assertEquals("2.5E-3", DecimalMath.multiply2("0.05", "0.05"));
        DecimalMath.setScientific(false);
        DecimalMath.enableDegrees();
        assertEquals("0.5", DecimalMath.sin("30", 10));
    }
}
