/*
 * Arbitrary-precision decimal calculator back end: public methods take numbers as strings, parse
 * them into BigDecimal, compute, and return a formatted string, with most of them returning the
 * text ERROR when the computation throws. exp, ln, pi, sin, cos, asin, atan and their relatives
 * are built from private BigDecimal routines. These routines work with about ten guard digits
 * above the requested scale and mostly round half-up at the end. All settings are static and
 * shared: output scale, pad width, scientific notation, degree mode and the decimal separator
 * affect every later parse and format, and reset restores them. Cached values of e, pi and ln 2
 * are replaced whenever a longer one is computed, so later requests at that scale or less are
 * served by rounding.
 */
package com.velritix.basiccore;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.MathContext;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Static-only class; every entry point shares the fields below, so a setting changed by one caller
 * affects the results every other caller sees.
 */
public final class DecimalMath {
    /**
     * Held and exposed through getDigits and setDigits; reset and the static block both set it to
     * 50.
     */
    private static int digits;
    /**
     * Negative means formatOutput strips trailing zeros; zero or more fixes that many decimal
     * places, rounding half-up, so 2 turns 1.005 into 1.01.
     */
    private static int outputScale;
    /**
     * Total width that pad fills with leading zeros; zero or negative turns padding off.
     */
    private static int padWidth;
    /**
     * When true, formatOutput hands values to formatNumber for mantissa-and-exponent output.
     */
    private static boolean scientific;
    /**
     * When true, sin, cos, tan and cot read their argument in degrees, and asin, acos and atan
     * return degrees.
     */
    private static boolean degrees;
    /**
     * Character that parse accepts and formatPlain writes in place of the period.
     */
    private static char decimalSeparator;
    public static final BigDecimal TWO;
    public static final BigDecimal FOUR;
    /**
     * Grows to the longest run of zeros pad has needed so far and is reused by slicing; it never
     * shrinks.
     */
    private static final StringBuilder zeroBuffer;
    /**
     * Each cache holds its value at its current scale; a request for that many places or fewer is
     * rounded from it, while a longer request recomputes and replaces it.
     */
    private static BigDecimal cachedE;
    private static BigDecimal cachedPi;
    private static BigDecimal cachedLn2;
    
    /**
     * Restores the defaults of the static block except the separator, which here comes from the
     * JVM default locale, so after reset a comma locale parses and prints commas. The caches and
     * zeroBuffer are left as they are.
     */
    public static void reset() {
        outputScale = -1;
        padWidth = -1;
        DecimalMath.digits = 50;
        DecimalMath.scientific = false;
        DecimalMath.degrees = false;
        final DecimalFormatSymbols dfs = new DecimalFormatSymbols(Locale.getDefault());
        decimalSeparator = dfs.getDecimalSeparator();
    }
    
    public static String truncate(final String x) {
        BigDecimal bd = parse(x);
        BigDecimal result = null;
        try {
            // Rounding mode 1 is ROUND_DOWN, dropping the fraction toward zero: -2.7 becomes -2.
            // parse sits before the try, so a malformed string throws instead of returning ERROR.
            result = bd.setScale(0, 1);
        }
        catch (Exception ex) {}
        return (result == null) ? "ERROR" : formatOutput(result);
    }
    
    public static String floor(final String x) {
        BigDecimal bd = parse(x);
        BigDecimal result = null;
        try {
            // Mode 3 is ROUND_FLOOR: -2.1 becomes -3 and 2.9 becomes 2.
            result = bd.setScale(0, 3);
        }
        catch (Exception ex) {}
        return (result == null) ? "ERROR" : formatOutput(result);
    }
    
    public static String ceil(final String x) {
        BigDecimal bd = parse(x);
        BigDecimal result = null;
        try {
            // Mode 2 is ROUND_CEILING: -2.9 becomes -2 and 2.1 becomes 3.
            result = bd.setScale(0, 2);
        }
        catch (Exception ex) {}
        return (result == null) ? "ERROR" : formatOutput(result);
    }
    
    public static String truncRemainder(final String x, final String y) {
        BigDecimal bdx = parse(x);
        BigDecimal bdy = parse(y);
        BigDecimal result = null;
        String s = "ERROR";
        try {
            // A zero divisor yields 0 rather than ERROR; compareTo ignores scale, so "0.00" counts
            // as zero too.
            if (bdy.compareTo(BigDecimal.ZERO) == 0) {
                result = BigDecimal.ZERO;
            }
            else {
                // The quotient needs enough digits to keep its integer part exact before
                // truncation. Ten guard digits above the larger operand precision, plus the
                // magnitude gap between the operands, cover that.
                final int scale = Math.max(bdx.precision(), bdy.precision()) + Math.max(0, (bdx.precision() - bdx.scale()) - (bdy.precision() - bdy.scale())) + 10;
                // Truncating toward zero gives the remainder the sign of x: for -7 and 2 the
                // quotient -3.5 becomes -3 and the remainder is -7 + 6 = -1.
                final BigDecimal quotient = bdx.divide(bdy, new MathContext(scale)).setScale(0, 1);
                // The product and the difference are exact BigDecimal operations, so only the
                // quotient is ever rounded.
                result = bdx.subtract(bdy.multiply(quotient));
            }
        }
        catch (Exception ex) {
            return s;
        }
        s = formatOutput(result);
        return s;
    }
    
    public static String floorRemainder(final String x, final String y) {
        BigDecimal bdx = parse(x);
        BigDecimal bdy = parse(y);
        BigDecimal result = null;
        String s = "ERROR";
        try {
            // As in truncRemainder, a zero divisor gives 0.
            if (bdy.compareTo(BigDecimal.ZERO) == 0) {
                result = BigDecimal.ZERO;
            }
            else {
                // Same guard-digit sizing as truncRemainder.
                final int scale = Math.max(bdx.precision(), bdy.precision()) + Math.max(0, (bdx.precision() - bdx.scale()) - (bdy.precision() - bdy.scale())) + 10;
                // Flooring gives the remainder the sign of y: for -7 and 2 the quotient -3.5
                // becomes -4 and the remainder is -7 + 8 = 1.
                final BigDecimal quotient = bdx.divide(bdy, new MathContext(scale)).setScale(0, 3);
                result = bdx.subtract(bdy.multiply(quotient));
            }
        }
        catch (Exception ex) {
            return s;
        }
        s = formatOutput(result);
        return s;
    }
    
    public static String constantE(final int precision) {
        BigDecimal result = null;
        String s = "ERROR";
        try {
            // Mode 4 is ROUND_HALF_UP, the final rounding used throughout this class.
            if (precision <= DecimalMath.cachedE.scale()) {
                result = DecimalMath.cachedE.setScale(precision, 4);
            }
            else {
                // exp of 1 gives e at the requested scale; storing it lets later calls at this
                // scale or below skip the series.
                result = exp(BigDecimal.ONE, precision);
                DecimalMath.cachedE = result;
            }
        }
        catch (Exception ex) {
            return s;
        }
        s = formatOutput(result);
        return s;
    }
    
    private static BigDecimal ln(BigDecimal x, final int scale) {
        // Zero and negative arguments throw, which the public callers turn into ERROR.
        if (x.compareTo(BigDecimal.ZERO) <= 0) {
            throw new ArithmeticException();
        }
        if (x.compareTo(BigDecimal.ONE) == 0) {
            return BigDecimal.ZERO.setScale(scale, 4);
        }
        // ln2 is fetched only when x lies outside [0.75, 1.5], where powers of two get removed.
        final BigDecimal ln2 = (x.compareTo(new BigDecimal(1.5)) > 0 || x.compareTo(new BigDecimal(0.75)) < 0) ? ln2(scale + 10) : BigDecimal.ZERO;
        // An exact 2 is answered from ln2 alone; compareTo ignores scale, so 2.00 matches as well.
        if (x.compareTo(DecimalMath.TWO) == 0) {
            return ln2.setScale(scale, 4);
        }
        // Scales up to 250 take the series path; larger ones fall through to the AGM branch.
        if (scale <= 250) {
            final MathContext mc = new MathContext(scale + 10);
            // Series terms stop once they no longer move the sum by more than 10^-(scale+5).
            final BigDecimal EPSILON = BigDecimal.ONE.movePointLeft(scale + 5);
            BigDecimal ret = BigDecimal.ZERO;
            final BigDecimal x2 = new BigDecimal(1.5);
            final BigDecimal y2 = new BigDecimal(0.75);
            // bring x close to 1, counting the powers of two taken out
            if (x.compareTo(BigDecimal.ONE) > 0) {
                // For x = 10 the loop halves to 5, 2.5 and 1.25, leaving ret = 3, so ln 10 = 3·ln
                // 2 + ln 1.25 ≈ 2.0794 + 0.2231 = 2.3026.
                while (x.compareTo(x2) > 0) {
                    x = x.divide(DecimalMath.TWO, mc);
                    ret = ret.add(BigDecimal.ONE);
                }
            }
            else {
                // Values below 0.75 are doubled instead, each doubling subtracting one ln 2: 0.3
                // becomes 0.6 and then 1.2, with ret = -2.
                while (x.compareTo(y2) < 0) {
                    x = x.multiply(DecimalMath.TWO, mc);
                    ret = ret.subtract(BigDecimal.ONE);
                }
            }
            // ln(x) = 2 * atanh((x - 1) / (x + 1))
            BigDecimal y3 = x.subtract(BigDecimal.ONE).divide(x.add(BigDecimal.ONE), mc);
            final BigDecimal y4 = y3.multiply(y3);
            int i = 1;
            // b tracks y^(2i+1), and y3 starts as the first term y and then carries the running
            // sum.
            BigDecimal b = y3;
            while (true) {
                b = b.multiply(y4);
                final BigDecimal ret2 = y3.add(b.divide(new BigDecimal(2 * i + 1), mc));
                ++i;
                if (ret2.subtract(y3).abs().compareTo(EPSILON) <= 0) {
                    // The atanh sum is doubled and ret copies of ln2 are added; when ret is 0 the
                    // zero placeholder for ln2 contributes nothing.
                    return ret2.multiply(DecimalMath.TWO).add(ret.multiply(ln2)).setScale(scale, 4);
                }
                y3 = ret2;
            }
        }
        // large scales use the arithmetic-geometric mean
        final BigDecimal a = BigDecimal.ONE.movePointLeft(scale * 2);
        final BigDecimal s = agm(BigDecimal.ONE, a, scale * 2 + 1);
        final BigDecimal t = agm(BigDecimal.ONE, x.multiply(a), scale * 2 + 1);
        // 1/s is formed at scale + 100 places and 1/t at 2·scale + 1; mode 6 is ROUND_HALF_EVEN.
        final BigDecimal ret = BigDecimal.ONE.divide(s, scale + 100, 6).subtract(BigDecimal.ONE.divide(t, scale * 2 + 1, 6)).divide(DecimalMath.TWO, scale + 10, 6);
        return pi(scale + 10).multiply(ret).setScale(scale, 4);
    }
    
    /**
     * Computes ln r / ln s, so s is the base: logBase("2", "8", scale) gives 3. A base of 1 has ln
     * 0, so the division throws and ERROR comes back, as it does when either argument is at or
     * below 0.
     */
    public static String logBase(final String s, final String r, final int scale) {
        BigDecimal x = parse(r);
        BigDecimal y = parse(s);
        BigDecimal result = null;
        String sx = "ERROR";
        try {
            final MathContext mc = new MathContext(scale + 10);
            x = ln(x, scale + 10);
            y = ln(y, scale + 10);
            result = x.divide(y, mc).setScale(scale, 4);
        }
        catch (Exception ex) {
            return sx;
        }
        sx = formatOutput(result);
        return sx;
    }
    
    /**
     * Evaluates exp(exp · ln base), so a zero or negative base returns ERROR even for whole
     * exponents; power(String, int) handles those exactly.
     */
    public static String power(final String base, final String exp, final int scale) {
        BigDecimal x = parse(base);
        final BigDecimal y = parse(exp);
        final int scale2 = scale + 10;
        BigDecimal result = null;
        String sx = "ERROR";
        try {
            x = ln(x, scale2);
            x = y.multiply(x);
            x = exp(x, scale + 10);
            result = x.setScale(scale, 4);
        }
        catch (Exception ex) {
            return sx;
        }
        sx = formatOutput(result);
        return sx;
    }
    
    /**
     * Takes the rt-th root of r as exp(ln r / rt): root("3", "8", scale) is exp(2.0794 / 3) = 2. A
     * zero rt, or an r at or below 0, gives ERROR.
     */
    public static String root(final String rt, final String r, final int scale) {
        BigDecimal x = parse(r);
        final BigDecimal y = parse(rt);
        BigDecimal result = null;
        String sx = "ERROR";
        try {
            final MathContext mc = new MathContext(scale + 10);
            x = ln(x, scale + 10);
            x = x.divide(y, mc);
            x = exp(x, scale + 10);
            result = x.setScale(scale, 4);
        }
        catch (Exception ex) {
            return sx;
        }
        sx = formatOutput(result);
        return sx;
    }
    
    public static String acos(final String x, final int scale) {
        final BigDecimal bd = parse(x);
        final int scale2 = scale + 10;
        BigDecimal result = null;
        String s = "ERROR";
        try {
            // asin and pi both run at scale + 20, so π/2 - asin keeps ten spare digits after
            // rounding to scale + 10. Any degree conversion runs before the last rounding to
            // scale. Arguments outside [-1, 1] make asin throw and return ERROR.
            final int scale3 = scale2 + 10;
            BigDecimal asin = asin(bd, scale3);
            MathContext mc = new MathContext(scale2 + 10);
            result = pi(scale2 + 10).divide(DecimalMath.TWO, mc).subtract(asin).setScale(scale2, 4);
            if (DecimalMath.degrees) {
                result = toDegrees(result, scale + 10);
            }
            result = result.setScale(scale, 4);
        }
        catch (Exception ex) {
            return s;
        }
        s = formatOutput(result);
        return s;
    }
    
    /**
     * Multiplies 1·2·…·arg exactly, with the loop running arg times; 0 gives 1 and a negative
     * argument gives ERROR.
     */
    public static String factorial(final int arg) {
        BigDecimal result = null;
        String s = "ERROR";
        try {
            if (arg < 0) {
                throw new ArithmeticException("Cannot take factorial of a negative number " + arg);
            }
            result = BigDecimal.ONE;
            for (int i = 1; i <= arg; ++i) {
                result = result.multiply(new BigDecimal(i));
            }
        }
        catch (Exception ex) {
            return s;
        }
        s = formatOutput(result);
        return s;
    }
    
    public static String divideByPowerOfTen(final String x, final int exp) {
        BigDecimal bd = parse(x);
        BigDecimal result = null;
        try {
            // Only the decimal point moves, so nothing is rounded: "123" with exp 2 gives 1.23,
            // and a negative exp shifts right.
            result = bd.movePointLeft(exp);
        }
        catch (Exception ex) {}
        return (result == null) ? "ERROR" : formatOutput(result);
    }
    
    public static String add2(final String x, final String y) {
        BigDecimal bdx = parse(x);
        final BigDecimal bdy = parse(y);
        BigDecimal result = null;
        String s = "ERROR";
        try {
            // BigDecimal addition is exact, so no precision argument is needed.
            result = bdx.add(bdy);
        }
        catch (Exception ex) {
            return s;
        }
        s = ((result == null) ? "ERROR" : formatOutput(result));
        return s;
    }
    
    public static String divide2(final String x, final String y, final int precision) {
        BigDecimal bdx = parse(x);
        final BigDecimal bdy = parse(y);
        BigDecimal result = null;
        String s = "ERROR";
        try {
            // precision counts significant digits, not decimal places: 1/3 with 5 gives 0.33333
            // and 100/3 gives 33.333. A precision of 0 means unlimited, so a non-terminating
            // quotient throws and returns ERROR, as a zero divisor does.
            result = bdx.divide(bdy, new MathContext(precision));
        }
        catch (Exception ex) {
            return s;
        }
        s = ((result == null) ? "ERROR" : formatOutput(result));
        return s;
    }
    
    private static String formatPlain(final BigDecimal x) {
        // toPlainString never uses exponent notation and always writes a period, which is swapped
        // here for the configured separator.
        if (DecimalMath.decimalSeparator != '.') {
            return x.toPlainString().replace('.', DecimalMath.decimalSeparator);
        }
        return x.toPlainString();
    }
    
    /**
     * Square root by Newton's method. A negative argument is rejected; zero converges to 0.
     */
    private static BigDecimal sqrt(final BigDecimal x, final int scale) {
        if (x.compareTo(BigDecimal.ZERO) < 0) {
            throw new ArithmeticException("negative argument " + x.toString() + " of square root");
        }
        final MathContext mc = new MathContext(scale + 10);
        // n counts the digits of the integer part; 0.04 has integer part 0, so n = 1.
        int n = x.toBigInteger().toString().length();
        // Forcing n odd makes the first guess 10^(n/2) close to the root's magnitude: 12345 has n
        // = 5 and starts at 100, while 1234 becomes n = 3 and starts at 10.
        if (n % 2 == 0) {
            --n;
        }
        BigDecimal b = BigDecimal.ONE.movePointRight(n / 2);
        // Iteration ends when two successive estimates differ by at most 10^-(scale+5).
        final BigDecimal eps = BigDecimal.ONE.movePointLeft(scale + 5);
        BigDecimal a;
        // Newton iteration
        for (a = x.divide(b, mc).add(b).divide(DecimalMath.TWO, mc); a.subtract(b).abs().compareTo(eps) > 0; a = x.divide(b, mc).add(b).divide(DecimalMath.TWO, mc)) {
            // Each step averages b and x/b; starting from 100 for 12345, the next estimate is
            // (123.45 + 100) / 2 = 111.725.
            b = a;
        }
        return a.setScale(scale, 4);
    }
    
    /**
     * Arithmetic-geometric mean: each round replaces the pair with their average and the square
     * root of their product, until the two agree within 10^-(jmax+5). Averages use mode 6,
     * ROUND_HALF_EVEN, at jmax + 10 places.
     */
    private static BigDecimal agm(BigDecimal a, BigDecimal b, final int jmax) {
        final BigDecimal eps = BigDecimal.ONE.movePointLeft(jmax + 5);
        BigDecimal t2;
        BigDecimal t3;
        for (t2 = a.add(b).divide(DecimalMath.TWO, jmax + 10, 6), b = sqrt(a.multiply(b), jmax + 10), t3 = t2.subtract(b).abs(); t3.compareTo(eps) > 0; t3 = t2.subtract(b).abs()) {
            // t2 always holds the newest arithmetic mean and b the newest geometric mean; the
            // returned value is the last average.
            a = t2;
            t2 = a.add(b).divide(DecimalMath.TWO, jmax + 10, 6);
            b = sqrt(a.multiply(b), jmax + 10);
        }
        return t2;
    }
    
    public static void setOutputScale(final int scale) {
        DecimalMath.outputScale = scale;
    }
    
    public static void setScientific(final boolean value) {
        DecimalMath.scientific = value;
    }
    
    public static boolean isValid(final String value) {
        boolean result = false;
        try {
            // Any exception from parsing makes the result false, including a null argument failing
            // in parse's replace call.
            parse(value).multiply(BigDecimal.ONE);
            result = true;
        }
        catch (Exception ex) {}
        return result;
    }
    
    public static int getDigits() {
        return DecimalMath.digits;
    }
    
    public static String multiplyByPowerOfTen(final String value, final int n) {
        final BigDecimal bd = parse(value);
        BigDecimal result = null;
        try {
            // Exact decimal-point shift: "1.5" with n = 3 gives 1500.
            result = bd.movePointRight(n);
        }
        catch (Exception ex) {}
        return (result == null) ? "ERROR" : formatOutput(result);
    }
    
    public static String subtract2(final String left, final String right) {
        BigDecimal bdx = parse(left);
        final BigDecimal bdy = parse(right);
        BigDecimal result = null;
        String s = "ERROR";
        try {
            result = bdx.subtract(bdy);
        }
        catch (Exception ex) {
            return s;
        }
        s = ((result == null) ? "ERROR" : formatOutput(result));
        return s;
    }
    
    /**
     * Scientific layout: the value is scaled by powers of ten into a mantissa whose magnitude lies
     * in [1, 10).
     */
    private static String formatNumber(BigDecimal x) {
        // Zero is caught first because the normalising loops below would never end on it.
        if (x.compareTo(BigDecimal.ZERO) == 0) {
            return pad("0");
        }
        int exponent = 0;
        // 0.0042 moves right three times to 4.2 with exponent -3; movePointRight is exact, so no
        // digits are lost.
        while (x.abs().compareTo(BigDecimal.ONE) < 0) {
            x = x.movePointRight(1);
            --exponent;
        }
        // 12345 moves left four times to 1.2345 with exponent +4 and is printed as 1.2345E+4.
        while (x.abs().compareTo(BigDecimal.TEN) >= 0) {
            x = x.movePointLeft(1);
            ++exponent;
        }
        // An exponent of 0 means the value already lies in [1, 10), so it is printed without an E
        // part.
        if (exponent == 0) {
            if (DecimalMath.outputScale < 0) {
                return pad(formatPlain(x.stripTrailingZeros()));
            }
            return pad(formatPlain(x.setScale(DecimalMath.outputScale, 4)));
        }
        else {
            String sign = "";
            if (exponent > 0) {
                sign = "+";
            }
            if (DecimalMath.outputScale < 0) {
                // Padding applies to the mantissa only; the exponent is appended afterwards, so
                // the total width can exceed padWidth.
                return pad(formatPlain(x.stripTrailingZeros())) + "E" + sign + Integer.toString(exponent);
            }
            // A fixed output scale rounds the mantissa, not the original value: 12345 with
            // outputScale 2 prints 1.23E+4.
            return pad(formatPlain(x.setScale(DecimalMath.outputScale, 4))) + "E" + sign + Integer.toString(exponent);
        }
    }
    
    /**
     * Maps x into [-π/2, π/2] by removing multiples of π, the period of tan and cot.
     */
    private static BigDecimal reducePi(final BigDecimal x, final int scale) {
        int scale2 = scale + 10;
        final BigDecimal pi = pi(scale2);
        // Halving needs no MathContext because dividing by 2 always terminates.
        final BigDecimal piHalf = pi.divide(DecimalMath.TWO);
        // remainder keeps the sign of x and lies strictly inside (-π, π); x = 3 stays 3, which
        // exceeds π/2 and is shifted to 3 - π ≈ -0.1416.
        BigDecimal r = x.remainder(pi);
        if (r.compareTo(piHalf) > 0) {
            r = r.subtract(pi);
        }
        else if (r.compareTo(piHalf.negate()) < 0) {
            r = r.add(pi);
        }
        scale2 = scale;
        return r.setScale(scale2, 4);
    }
    
    private static BigDecimal hypot(final BigDecimal x, final BigDecimal y, final int scale) {
        // pow(2) is exact, so only the square root rounds.
        final BigDecimal result = sqrt(x.pow(2).add(y.pow(2)), scale + 10);
        return result.setScale(scale, 4);
    }
    
    public static void setPadWidth(final int value) {
        DecimalMath.padWidth = value;
    }
    
    public static boolean isZero(final String left) {
        final BigDecimal bd = parse(left);
        // compareTo ignores scale, so "0.000" and "-0" both count as zero.
        return bd.compareTo(BigDecimal.ZERO) == 0;
    }
    
    /**
     * Returns the quotient and remainder as two strings, both ERROR on failure. The quotient is
     * truncated toward zero and the remainder takes the sign of left: 7 and 2 give 3 and 1, and -7
     * and 2 give -3 and -1. A zero divisor throws, as does an integer quotient that needs more
     * than precision digits.
     */
    public static String[] divRem(final String left, final String right, final int precision) {
        BigDecimal bdx = parse(left);
        final BigDecimal bdy = parse(right);
        BigDecimal[] result = null;
        final String s = "ERROR";
        final String[] sr = { s, s };
        try {
            result = bdx.divideAndRemainder(bdy, new MathContext(precision));
            if (result == null) {
                return sr;
            }
        }
        catch (Exception ex) {
            return sr;
        }
        sr[0] = formatOutput(result[0]);
        sr[1] = formatOutput(result[1]);
        return sr;
    }
    
    public static String formatValue(final String x) {
        final BigDecimal bd = parse(x);
        // Always uses the scientific layout, whatever the scientific flag says.
        return formatNumber(bd);
    }
    
    public static String round(final String x, final int scale) {
        final BigDecimal bd = parse(x);
        BigDecimal result = null;
        try {
            // Half-up at the given scale: 2.345 with scale 2 gives 2.35. A negative scale rounds
            // to tens or hundreds, so 1250 with -2 gives 1300.
            result = bd.setScale(scale, 4);
        }
        catch (Exception ex) {}
        return (result == null) ? "ERROR" : formatOutput(result);
    }
    
    public static String multiply2(final String x, final String y) {
        BigDecimal bdx = parse(x);
        final BigDecimal bdy = parse(y);
        BigDecimal result = null;
        String s = "ERROR";
        try {
            // Exact product; its scale is the sum of the operand scales until formatOutput strips
            // or fixes it.
            result = bdx.multiply(bdy);
        }
        catch (Exception ex) {
            return s;
        }
        s = ((result == null) ? "ERROR" : formatOutput(result));
        return s;
    }
    
    /**
     * Common exit for results: scientific mode wins; otherwise the value becomes a plain string,
     * either trimmed of trailing zeros or fixed to outputScale places. That string then gets the
     * configured separator and zero padding.
     */
    private static String formatOutput(final BigDecimal value) {
        if (DecimalMath.scientific) {
            return formatNumber(value);
        }
        if (DecimalMath.outputScale < 0) {
            // stripTrailingZeros can leave a negative scale, such as 1E+2 for 100, but
            // toPlainString still prints 100.
            return pad(formatPlain(value.stripTrailingZeros()));
        }
        return pad(formatPlain(value.setScale(DecimalMath.outputScale, 4)));
    }
    
    /**
     * Maps x into [0, 2π): -1 has remainder -1 and becomes 2π - 1 ≈ 5.2832, while 7 becomes 7 - 2π
     * ≈ 0.7168.
     */
    private static BigDecimal reduceTwoPi(final BigDecimal x, final int scale) {
        int scale2 = scale + 10;
        final BigDecimal pi = pi(scale2);
        final BigDecimal twoPi = pi.multiply(DecimalMath.TWO);
        BigDecimal r = x.remainder(twoPi);
        if (r.compareTo(BigDecimal.ZERO) < 0) {
            r = r.add(twoPi);
        }
        scale2 = scale;
        return r.setScale(scale2, 4);
    }
    
    public static void enableDegrees() {
        DecimalMath.degrees = true;
    }
    
    public static void setDigits(final int value) {
        DecimalMath.digits = value;
    }
    
    public static int signum2(final String left) {
        final BigDecimal bd = parse(left);
        // Gives -1, 0 or 1.
        return bd.signum();
    }
    
    public static int compare(final String left, final String right) {
        final BigDecimal bdx = parse(left);
        final BigDecimal bdy = parse(right);
        // The result is -1, 0 or 1 as left is below, equal to or above right, ignoring scale; -2
        // remains only if compareTo throws.
        int result = -2;
        try {
            result = bdx.compareTo(bdy);
        }
        catch (Exception ex) {}
        return result;
    }
    
    public static String piDigits(final int scale) {
        BigDecimal result = null;
        String s = "ERROR";
        try {
            // Served from the pi cache when scale fits, otherwise recomputed and cached.
            result = pi(scale);
        }
        catch (Exception ex) {
            return s;
        }
        s = formatOutput(result);
        return s;
    }
    
    public static String power(final String value, final int n) {
        final BigDecimal bd = parse(value);
        BigDecimal result = null;
        try {
            // pow with an int exponent is exact; a negative n, or one above 999999999, throws and
            // gives ERROR.
            result = bd.pow(n);
        }
        catch (Exception ex) {}
        return (result == null) ? "ERROR" : formatOutput(result);
    }
    
    private static BigDecimal toDegrees(final BigDecimal x, final int scale) {
        final MathContext mc = new MathContext(scale + 10);
        // Multiplies by 180/π computed to scale + 10 significant digits; π/2 gives 90 after
        // rounding.
        return x.multiply(new BigDecimal(180).divide(pi(scale + 10), mc)).setScale(scale, 4);
    }
    
    public static void disableDegrees() {
        DecimalMath.degrees = false;
    }
    
    public static String abs2(final String value) {
        final BigDecimal bd = parse(value);
        BigDecimal result = null;
        try {
            result = bd.abs();
        }
        catch (Exception ex) {}
        return (result == null) ? "ERROR" : formatOutput(result);
    }
    
    /**
     * Unlike most public methods, this has no try block. A negative argument throws
     * ArithmeticException to the caller.
     */
    public static String sqrt(final String x, final int scale) {
        final BigDecimal bd = parse(x);
        final BigDecimal result = sqrt(bd, scale);
        return formatOutput(result);
    }
    
    public static String max(final String s, final String r) {
        final BigDecimal bdx = parse(s);
        final BigDecimal bdy = parse(r);
        BigDecimal result = null;
        try {
            // On a tie by compareTo, max returns its first operand, so its scale is the one
            // formatted.
            result = bdx.max(bdy);
        }
        catch (Exception ex) {}
        return (result == null) ? "ERROR" : formatOutput(result);
    }
    
    private static BigDecimal toRadians(final BigDecimal x, final int scale) {
        final MathContext mc = new MathContext(scale + 10);
        // Multiplies by π/180 with ten guard digits; 180 gives π at the requested scale.
        return x.multiply(pi(scale + 10).divide(new BigDecimal(180), mc)).setScale(scale, 4);
    }
    
    public static String reducePiString(final String value, final int scale) {
        final BigDecimal bd = parse(value);
        String s = "ERROR";
        BigDecimal result = null;
        try {
            result = reducePi(bd, scale);
        }
        catch (Exception ex) {
            return s;
        }
        s = formatOutput(result);
        return s;
    }
    
    public static String hypot(final String s, final String r, final int scale) {
        final BigDecimal x = parse(s);
        final BigDecimal y = parse(r);
        String sx = "ERROR";
        BigDecimal result = null;
        try {
            result = hypot(x, y, scale);
        }
        catch (Exception ex) {
            return sx;
        }
        sx = formatOutput(result);
        return sx;
    }
    
    public static String min(final String s, final String r) {
        final BigDecimal bdx = parse(s);
        final BigDecimal bdy = parse(r);
        BigDecimal result = null;
        try {
            result = bdx.min(bdy);
        }
        catch (Exception ex) {}
        return (result == null) ? "ERROR" : formatOutput(result);
    }
    
    /**
     * 678: Negative arguments use exp(-x) = 1 / exp(x), so the series below only ever sees
     * positive x and all its terms are positive.
     */
    private static BigDecimal exp(final BigDecimal x, final int scale) {
        final int scale2 = scale + 10;
        final MathContext mc = new MathContext(scale2);
        BigDecimal result = null;
        if (x.compareTo(BigDecimal.ZERO) < 0) {
            result = BigDecimal.ONE.divide(exp(x.negate(), scale + 10), mc);
        }
        else if (x.compareTo(BigDecimal.ZERO) == 0) {
            result = BigDecimal.ONE;
        }
        else {
            // Taylor series
            BigDecimal iterationSum = BigDecimal.ONE;
            // s starts at 1 + x, the first two terms, and iterationSum counts the index n of the
            // next term.
            BigDecimal s = x.add(BigDecimal.ONE);
            final BigDecimal EPSILON = BigDecimal.ONE.movePointLeft(scale + 5);
            BigDecimal iterationTerm = x;
            do {
                iterationSum = iterationSum.add(BigDecimal.ONE);
                final BigDecimal div = x.divide(iterationSum, mc);
                // Each term is the previous one times x/n: for x = 1 the terms are 0.5, 0.1667,
                // 0.0417, … and s climbs through 2.5, 2.6667 and 2.7083 toward e.
                iterationTerm = iterationTerm.multiply(div);
                s = s.add(iterationTerm);
            } while (!(iterationTerm.compareTo(EPSILON) <= 0));
            result = s;
        }
        return result.setScale(scale, 4);
    }
    
    public static String reduceTwoPiString(final String value, final int scale) {
        final BigDecimal bd = parse(value);
        String s = "ERROR";
        BigDecimal result = null;
        try {
            result = reduceTwoPi(bd, scale);
        }
        catch (Exception ex) {
            return s;
        }
        s = formatOutput(result);
        return s;
    }
    
    private static BigDecimal pi(final int scale) {
        BigDecimal result = null;
        if (scale <= DecimalMath.cachedPi.scale()) {
            result = DecimalMath.cachedPi.setScale(scale, 4);
        }
        else {
            // Gauss-Legendre iteration
            final MathContext mc = new MathContext(scale + 10);
            final BigDecimal EPSILON = BigDecimal.ONE.movePointLeft(scale + 5);
            // a and b are the two means, g the correction sum starting at 1/4, and z the doubling
            // weight, all at scale + 10 places.
            BigDecimal a = BigDecimal.ONE.setScale(scale + 10);
            BigDecimal b = BigDecimal.ONE.divide(sqrt(DecimalMath.TWO, scale + 10), mc);
            BigDecimal g = new BigDecimal("0.25").setScale(scale + 10);
            BigDecimal z = BigDecimal.ONE.setScale(scale + 10);
            result = BigDecimal.ZERO;
            // Each round roughly doubles the number of correct digits; the loop ends when the two
            // means agree within 10^-(scale+5).
            while (a.subtract(b).abs().compareTo(EPSILON) > 0) {
                final MathContext mathContext = mc;
                final BigDecimal nextA = a.add(b).divide(DecimalMath.TWO, mathContext);
                b = sqrt(a.multiply(b), scale + 10);
                BigDecimal t = a.subtract(nextA);
                // g loses z·(a - nextA)², using the weight before it doubles.
                g = g.subtract(z.multiply(t.multiply(t)));
                z = DecimalMath.TWO.multiply(z);
                t = nextA.add(b);
                // The estimate (nextA + b)² / (4g) uses the new means and is recomputed every
                // round, so the last one is kept.
                result = t.multiply(t).divide(DecimalMath.FOUR.multiply(g), mc);
                a = nextA;
            }
            result = result.setScale(scale, 4);
            // The cache is replaced only here, after a request longer than its scale, so it never
            // loses digits.
            DecimalMath.cachedPi = result;
        }
        return result;
    }
    
    /**
     * Above the cached scale it computes 2·ln(√2) with ten guard digits and caches the rounded
     * result.
     */
    private static BigDecimal ln2(final int scale) {
        BigDecimal result = null;
        if (scale <= DecimalMath.cachedLn2.scale()) {
            result = DecimalMath.cachedLn2.setScale(scale, 4);
        }
        else {
            final int scale2 = scale + 10;
            // ln(2) = 2 * ln(sqrt(2))
            final BigDecimal ret = sqrt(DecimalMath.TWO, scale2);
            // sqrt(2) lies inside [0.75, 1.5], so ln does not ask for ln2 again.
            result = ln(ret, scale + 10);
            result = result.multiply(DecimalMath.TWO).setScale(scale, 4);
            DecimalMath.cachedLn2 = result;
        }
        return result;
    }
    
    public static String toDegreesString(final String value, final int scale) {
        final BigDecimal bd = parse(value);
        String s = "ERROR";
        BigDecimal result = null;
        try {
            result = toDegrees(bd, scale);
        }
        catch (Exception ex) {
            return s;
        }
        s = formatOutput(result);
        return s;
    }
    
    private static BigDecimal sin(BigDecimal x, final int scale) {
        MathContext mc;
        BigDecimal xmod2Pi;
        BigDecimal pi;
        // The loop handles sign, zero and reflection; after it, the working angle xmod2Pi lies in
        // (0, π/2].
        while (true) {
            mc = new MathContext(scale + 10);
            if (x.compareTo(BigDecimal.ZERO) < 0) {
                return sin(x.negate(), scale).negate();
            }
            if (x.compareTo(BigDecimal.ZERO) == 0) {
                return BigDecimal.ZERO;
            }
            xmod2Pi = reduceTwoPi(x, scale + 10);
            pi = pi(scale + 10);
            if (xmod2Pi.compareTo(pi) > 0) {
                // Angles in (π, 2π) use sin(x) = -sin(x - π).
                return sin(xmod2Pi.subtract(pi), scale).negate();
            }
            if (xmod2Pi.multiply(DecimalMath.TWO).compareTo(pi) <= 0) {
                break;
            }
            // sin(x) = sin(pi - x)
            x = pi.subtract(xmod2Pi);
        }
        // fourX compares the angle with π/4. Up to π/4, give or take EPSILON, the Taylor series is
        // used; above that, the complement π/2 - x, which lies below π/4, goes to cos.
        final BigDecimal fourX = xmod2Pi.multiply(DecimalMath.FOUR);
        final BigDecimal EPSILON = BigDecimal.ONE.movePointLeft(scale + 5);
        if (fourX.compareTo(pi) <= 0 || fourX.subtract(pi).abs().compareTo(EPSILON) <= 0) {
            BigInteger factorial = BigInteger.ONE;
            int i = 1;
            BigDecimal powX = xmod2Pi;
            BigDecimal iterationSum = xmod2Pi;
            while (true) {
                // factorial gains (2i)(2i+1) each round and so holds (2i+1)!, while powX
                // alternates in sign: for x = 0.5 the terms are 0.5, -0.0208, 0.00026 and so on.
                factorial = factorial.multiply(new BigInteger("" + 2 * i)).multiply(new BigInteger("" + (2 * i + 1)));
                powX = powX.multiply(xmod2Pi).multiply(xmod2Pi).negate();
                final BigDecimal n = powX.divide(new BigDecimal(factorial), mc);
                iterationSum = iterationSum.add(n);
                if (n.abs().compareTo(EPSILON) < 0) {
                    return iterationSum.setScale(scale, 4);
                }
                ++i;
            }
        }
        // The EPSILON band in the test above and the matching one in cos send an angle at π/4 to
        // its own series in both functions, so the two never hand the same angle back and forth.
        return cos(pi.divide(DecimalMath.TWO, mc).subtract(xmod2Pi), scale);
    }
    
    public static String toRadiansString(final String value, final int scale) {
        final BigDecimal bd = parse(value);
        String s = "ERROR";
        BigDecimal result = null;
        try {
            result = toRadians(bd, scale);
        }
        catch (Exception ex) {
            return s;
        }
        s = formatOutput(result);
        return s;
    }
    
    /**
     * Most public methods call parse outside their try blocks, so a malformed or null string
     * throws from here instead of producing ERROR. With a non-period separator only that character
     * is swapped; with the period default a comma is also accepted, so "3,5" reads as 3.5.
     */
    private static BigDecimal parse(final String value) {
        if (DecimalMath.decimalSeparator != '.') {
            return new BigDecimal(value.replace(DecimalMath.decimalSeparator, '.'));
        }
        return new BigDecimal(value.replace(',', '.'));
    }
    
    private static BigDecimal cos(final BigDecimal x, final int scale) {
        BigDecimal w = x;
        MathContext mc;
        // cos is even, so a negative angle is negated once and the loop exits.
        while (true) {
            mc = new MathContext(scale + 10);
            if (w.compareTo(BigDecimal.ZERO) >= 0) {
                break;
            }
            w = w.negate();
        }
        BigDecimal result = null;
        if (w.compareTo(BigDecimal.ZERO) == 0) {
            result = BigDecimal.ONE;
        }
        else {
            final BigDecimal xmod2Pi = reduceTwoPi(w, scale + 10);
            final BigDecimal pi = pi(scale + 10);
            // Past π, cos(x) = -cos(x - π); past π/2 the next branch uses -cos(π - x).
            if (xmod2Pi.compareTo(pi) > 0) {
                result = cos(xmod2Pi.subtract(pi), scale).negate();
            }
            else if (xmod2Pi.multiply(DecimalMath.TWO).compareTo(pi) > 0) {
                result = cos(pi.subtract(xmod2Pi), scale).negate();
            }
            else {
                // Holds four times the angle, so the test below compares the angle with π/4 just
                // as sin does.
                final BigDecimal twoX = xmod2Pi.multiply(DecimalMath.FOUR);
                final BigDecimal EPSILON = BigDecimal.ONE.movePointLeft(scale + 5);
                if (twoX.compareTo(pi) > 0 && twoX.subtract(pi).abs().compareTo(EPSILON) > 0) {
                    result = sin(pi.divide(DecimalMath.TWO, mc).subtract(xmod2Pi), scale);
                }
                else {
                    BigDecimal iterationSum = BigDecimal.ONE;
                    BigDecimal powX = BigDecimal.ONE;
                    BigInteger factorial = BigInteger.ONE;
                    int i = 1;
                    while (true) {
                        // factorial gains (2i-1)(2i) each round and so holds (2i)!; for x = 0.5
                        // the terms after 1 are -0.125, 0.0026 and so on.
                        factorial = factorial.multiply(new BigInteger("" + (2 * i - 1))).multiply(new BigInteger("" + 2 * i));
                        powX = powX.multiply(xmod2Pi).multiply(xmod2Pi).negate();
                        final BigDecimal n = powX.divide(new BigDecimal(factorial), mc);
                        iterationSum = iterationSum.add(n);
                        if (n.abs().compareTo(EPSILON) < 0) {
                            break;
                        }
                        ++i;
                    }
                    result = iterationSum;
                }
            }
        }
        return result.setScale(scale, 4);
    }
    
    /**
     * Left-pads with zeros to padWidth characters, keeping a leading minus first: with width 6,
     * "-12" becomes "-00012" and "3.5" becomes "0003.5". An empty string becomes padWidth zeros,
     * and a string already at or past the width is returned unchanged.
     */
    private static String pad(String result) {
        if (DecimalMath.padWidth > 0) {
            final int len = result.length();
            // The shared buffer is extended to at least the number of zeros needed and then
            // sliced.
            while (DecimalMath.zeroBuffer.length() < DecimalMath.padWidth - len) {
                DecimalMath.zeroBuffer.append('0');
            }
            if (DecimalMath.padWidth - len > 0) {
                if (len > 0) {
                    if (result.charAt(0) == '-') {
                        result = "-" + DecimalMath.zeroBuffer.substring(0, DecimalMath.padWidth - len) + result.substring(1);
                    }
                    else {
                        result = DecimalMath.zeroBuffer.substring(0, DecimalMath.padWidth - len) + result;
                    }
                }
                else {
                    result = DecimalMath.zeroBuffer.substring(0, DecimalMath.padWidth);
                }
            }
        }
        return result;
    }
    
    public static String exp(final String value, final int scale) {
        final BigDecimal bd = parse(value);
        BigDecimal result = null;
        String s = "ERROR";
        try {
            result = exp(bd, scale);
        }
        catch (Exception ex) {
            return s;
        }
        s = formatOutput(result);
        return s;
    }
    
    private static BigDecimal tan(final BigDecimal x, final int scale) {
        BigDecimal result = null;
        if (x.compareTo(BigDecimal.ZERO) == 0) {
            result = BigDecimal.ZERO;
        }
        else if (x.compareTo(BigDecimal.ZERO) < 0) {
            result = tan(x.negate(), scale).negate();
        }
        else {
            // Reducing by the period π keeps the sine and cosine arguments within [-π/2, π/2];
            // both run with ten extra digits. If the cosine comes out exactly zero, divide throws
            // and the public tan returns ERROR.
            final BigDecimal xmodPi = reducePi(x, scale + 10);
            final MathContext mc = new MathContext(scale + 10);
            result = sin(xmodPi, scale + 10).divide(cos(xmodPi, scale + 10), mc).setScale(scale, 4);
        }
        return result;
    }
    
    public static String ln(final String value, final int scale) {
        final BigDecimal bd = parse(value);
        BigDecimal result = null;
        String s = "ERROR";
        try {
            // ln at exactly the requested scale; arguments at or below 0 give ERROR.
            result = ln(bd, scale);
        }
        catch (Exception ex) {
            return s;
        }
        s = formatOutput(result);
        return s;
    }
    
    private static BigDecimal cot(final BigDecimal x, final int scale) {
        BigDecimal result = null;
        if (x.compareTo(BigDecimal.ZERO) == 0) {
            // Only an exact zero is rejected here; the public cot turns the exception into ERROR.
            throw new ArithmeticException("Cannot take cot of zero " + x.toString());
        }
        if (x.compareTo(BigDecimal.ZERO) < 0) {
            result = cot(x.negate(), scale).negate();
        }
        else {
            // Same reduction as tan, with cosine over sine; a sine of exactly zero makes divide
            // throw.
            final BigDecimal xmodPi = reducePi(x, scale + 10);
            final MathContext mc = new MathContext(scale + 10);
            result = cos(xmodPi, scale + 10).divide(sin(xmodPi, scale + 10), mc).setScale(scale, 4);
        }
        return result;
    }
    
    public static String sin(final String value, final int scale) {
        final BigDecimal bd = parse(value);
        BigDecimal result = null;
        String s = "ERROR";
        try {
            // In degree mode the argument is converted to radians with ten extra places before sin
            // runs, so 30 gives 0.5 after rounding.
            result = sin(DecimalMath.degrees ? toRadians(bd, scale + 10) : bd, scale);
        }
        catch (Exception ex) {
            return s;
        }
        s = formatOutput(result);
        return s;
    }
    
    private static BigDecimal asin(BigDecimal x, final int scale) {
        final MathContext mc = new MathContext(scale + 10);
        if (x.compareTo(BigDecimal.ONE) > 0 || x.compareTo(BigDecimal.ONE.negate()) < 0) {
            throw new ArithmeticException("Out of range argument " + x.toString() + " of asin");
        }
        BigDecimal result = null;
        if (x.compareTo(BigDecimal.ZERO) == 0) {
            result = BigDecimal.ZERO;
        }
        else if (x.compareTo(BigDecimal.ONE) == 0) {
            // Exactly 1 gives π/2; -1 reaches this branch through the negative case below.
            result = pi(scale + 10).divide(DecimalMath.TWO, mc).setScale(scale, 4).setScale(scale, 4);
        }
        else if (x.compareTo(BigDecimal.ZERO) < 0) {
            result = asin(x.negate(), scale).negate();
        }
        else if (x.compareTo(new BigDecimal(0.7)) > 0) {
            // series around 1 for faster convergence
            final BigDecimal temp = BigDecimal.ONE.subtract(x);
            // With y = (1 - x)/4, the i-th term is y^i · (1·3·…·(2i-1)) / (i!·(2i+1)), and the sum
            // times √(2(1 - x)) is taken from π/2. For x = 0.8, y = 0.05: 1 + 0.01667 + 0.00075 …
            // times √0.4 ≈ 0.6325 gives about 0.6435, so asin is 1.5708 - 0.6435 = 0.9273.
            final BigDecimal y = temp.divide(FOUR, mc);
            BigDecimal iterationSum = BigDecimal.ONE;
            BigDecimal iterationTerm = BigDecimal.ONE;
            BigInteger nFact = BigInteger.ONE;
            BigInteger nPlusOneFact = BigInteger.ONE;
            final BigDecimal EPSILON = BigDecimal.ONE.movePointLeft(scale + 5);
            int i = 1;
            while (true) {
                nFact = nFact.multiply(new BigInteger("" + (2 * i - 1)));
                nPlusOneFact = nPlusOneFact.multiply(new BigInteger(String.valueOf(i)));
                if (i == 1) {
                    iterationTerm = y;
                }
                else {
                    iterationTerm = iterationTerm.multiply(y);
                }
                final BigDecimal term2 = iterationTerm.multiply(new BigDecimal(nFact));
                final BigDecimal term3 = term2.divide(new BigDecimal(nPlusOneFact.multiply(new BigInteger("" + (2 * i + 1)))), mc);
                iterationSum = iterationSum.add(term3);
                if (term3.abs().compareTo(EPSILON) < 0) {
                    break;
                }
                ++i;
            }
            final BigDecimal t = sqrt(temp.multiply(DecimalMath.TWO), scale + 10);
            result = t.multiply(iterationSum);
            result = pi(scale + 10).divide(DecimalMath.TWO, mc).subtract(result);
            result = result.setScale(scale, 4);
        }
        else {
            // Maclaurin series: x is reused as the running odd power, and the coefficient
            // (1·3·…·(2j-1)) / (2·4·…·2j) / (2j+1) gives x³/6 first, then 3x⁵/40.
            final BigDecimal z = x.multiply(x);
            BigDecimal iterationSum2 = x.plus();
            BigInteger nFact2 = BigInteger.ONE;
            BigInteger nPlusOneFact2 = BigInteger.ONE;
            final BigDecimal EPSILON2 = BigDecimal.ONE.movePointLeft(scale + 5);
            int j = 1;
            while (true) {
                nFact2 = nFact2.multiply(new BigInteger("" + (2 * j - 1)));
                nPlusOneFact2 = nPlusOneFact2.multiply(new BigInteger("" + 2 * j));
                x = x.multiply(z);
                final BigDecimal term4 = x.multiply(new BigDecimal(nFact2));
                final BigDecimal term5 = term4.divide(new BigDecimal(nPlusOneFact2.multiply(new BigInteger("" + (2 * j + 1)))), mc);
                iterationSum2 = iterationSum2.add(term5);
                if (term5.abs().compareTo(EPSILON2) < 0) {
                    break;
                }
                ++j;
            }
            result = iterationSum2.setScale(scale, 4);
        }
        return result.setScale(scale, 4);
    }
    
    public static String cos(final String value, final int scale) {
        final BigDecimal bd = parse(value);
        BigDecimal result = null;
        String s = "ERROR";
        try {
            // Degree mode converts the argument as in sin, so 60 gives 0.5.
            result = cos(DecimalMath.degrees ? toRadians(bd, scale + 10) : bd, scale);
        }
        catch (Exception ex) {
            return s;
        }
        s = formatOutput(result);
        return s;
    }
    
    private static BigDecimal atan(BigDecimal x, final int scale) {
        BigDecimal result = null;
        if (x.compareTo(BigDecimal.ZERO) < 0) {
            result = atan(x.negate(), scale).negate();
        }
        else {
            if (x.compareTo(BigDecimal.ZERO) == 0) {
                return BigDecimal.ZERO;
            }
            // For x = 1 the inner argument is √2 - 1 ≈ 0.4142, whose arctangent 0.3927 doubles to
            // 0.7854. The inner argument equals x / (√(1+x²) + 1), which is always below x and
            // under about 0.721 for x under 3, so the recursion soon reaches the series.
            if (x.compareTo(new BigDecimal("0.7")) > 0 && x.compareTo(new BigDecimal("3")) < 0) {
                // atan(x) = 2 * atan((sqrt(1 + x^2) - 1) / x)
                result = atan(hypot(BigDecimal.ONE, x, scale + 10).subtract(BigDecimal.ONE).divide(x, new MathContext(scale + 10)), scale + 10);
                result = result.multiply(DecimalMath.TWO);
                result = result.setScale(scale, 4);
            }
            else if (x.compareTo(new BigDecimal("0.7")) <= 0) {
                // Alternating series x - x³/3 + x⁵/5 - …: x2 holds -x², and x is reused as the
                // running power.
                final BigDecimal x2 = x.multiply(x).negate();
                BigDecimal iterationSum = x.plus();
                final BigDecimal EPSILON = BigDecimal.ONE.movePointLeft(scale + 5);
                BigDecimal term = null;
                final MathContext mc = new MathContext(scale + 10);
                int i = 1;
                while (true) {
                    x = x.multiply(x2);
                    term = x.divide(new BigDecimal(2 * i + 1), mc);
                    iterationSum = iterationSum.add(term);
                    if (term.abs().compareTo(EPSILON) < 0) {
                        break;
                    }
                    ++i;
                }
                result = iterationSum.setScale(scale, 4);
            }
            else {
                // For x of 3 or more, atan x = π/2 - 1/x + 1/(3x³) - …, with y starting at -1/x
                // and gaining a factor -1/x² each round. For x = 3 this gives 1.5708 - 0.3333 +
                // 0.0123 - … ≈ 1.2490.
                final MathContext mc = new MathContext(scale + 10);
                BigDecimal ret = pi(scale + 10).divide(DecimalMath.TWO, mc);
                BigDecimal y = BigDecimal.ONE.negate().divide(x, mc);
                final BigDecimal y2 = y.multiply(y).negate();
                final BigDecimal EPSILON2 = BigDecimal.ONE.movePointLeft(scale + 5);
                int j = 0;
                while (true) {
                    final BigDecimal term2 = y.divide(new BigDecimal(2 * j + 1), mc);
                    ret = ret.add(term2);
                    if (term2.abs().compareTo(EPSILON2) < 0) {
                        break;
                    }
                    y = y.multiply(y2);
                    ++j;
                }
                result = ret;
            }
        }
        return result.setScale(scale, 4);
    }
    
    public static String tan(final String value, final int scale) {
        final BigDecimal bd = parse(value);
        BigDecimal result = null;
        String s = "ERROR";
        try {
            result = tan(DecimalMath.degrees ? toRadians(bd, scale + 10) : bd, scale);
        }
        catch (Exception ex) {
            return s;
        }
        s = formatOutput(result);
        return s;
    }
    
    public static String cot(final String value, final int scale) {
        final BigDecimal bd = parse(value);
        BigDecimal result = null;
        String s = "ERROR";
        try {
            // An argument of zero throws inside cot before any series runs, giving ERROR.
            result = cot(DecimalMath.degrees ? toRadians(bd, scale + 10) : bd, scale);
        }
        catch (Exception ex) {
            return s;
        }
        s = formatOutput(result);
        return s;
    }
    
    public static String asin(final String value, final int scale) {
        final BigDecimal bd = parse(value);
        final int scale2 = scale + 10;
        BigDecimal result;
        String s;
        try {
            // Internal work at scale + 10, then any degree conversion, then a final rounding to
            // scale.
            result = asin(bd, scale2);
            if (DecimalMath.degrees) {
                result = toDegrees(result, scale + 10);
            }
            result = result.setScale(scale, 4);
        }
        catch (Exception ex) {
            s = "ERROR";
            return s;
        }
        s = formatOutput(result);
        return s;
    }
    
    public static String atan(final String value, final int scale) {
        final BigDecimal bd = parse(value);
        final int scale2 = scale + 10;
        BigDecimal result;
        String s;
        try {
            // Same order as asin: ten guard digits, degree conversion, and final rounding; atan
            // accepts any real argument.
            result = atan(bd, scale2);
            if (DecimalMath.degrees) {
                result = toDegrees(result, scale + 10);
            }
            result = result.setScale(scale, 4);
        }
        catch (Exception ex) {
            s = "ERROR";
            return s;
        }
        s = formatOutput(result);
        return s;
    }
    
    static {
        // The initial state matches reset, except that the separator is fixed to a period instead
        // of being read from the locale. The three caches start with preloaded decimal values
        // whose scales decide how far pi, e and ln 2 can be served by rounding before any series
        // runs.
        DecimalMath.digits = 50;
        DecimalMath.outputScale = -1;
        DecimalMath.padWidth = -1;
        DecimalMath.scientific = false;
        DecimalMath.degrees = false;
        DecimalMath.decimalSeparator = '.';
        TWO = new BigDecimal("2");
        FOUR = new BigDecimal("4");
        zeroBuffer = new StringBuilder();
        DecimalMath.cachedE = new BigDecimal("2.71828182845904523536028747135266249775724709369995957496696762772407663035354759457138217852516642742746639193200305992181741359662904357290033429526059563073813232862794349076323382988075319525101901157383418793070215408914993488416750924476146066808226480016847741185374234544243710753907774499206955170276183860626133138458300075204493382656029760673711320070932870912744374704723069697720931014169283681902551510865746377211125238978442505695369677078544996996794686445490598793163688923009879312773617821542499922957635148220826989519366803318252886939849646510582093923982948879332036250944311730123819706841614039701983767932068328237646480429531180232878250981945581530175671736133206981125099618188159304169035159888851934580727386673858942287922849989208680582574927961048419844436346324496848756023362482704197862320900216099023530436994184914631409343173814364054625315209618369088870701676839642437814059271456354906130310720851038375051011574770417189861068739696552126715468895703503540212340784981933432106817012100562788023519303322474501585390473041995777709350366041699732972508868769664035557071622684471625607988265178713419512466520103059212366771943252786753985589448969709640975459185695638023637016211204774272283648961342251644507818244235294863637214174023889344124796357437026375529444833799801612549227850925778256209262264832627793338656648162772516401910590049164499828931");
        DecimalMath.cachedPi = new BigDecimal("3.14159265358979323846264338327950288419716939937510582097494459230781640628620899862803482534211706798214808651328230664709384460955058223172535940812848111745028410270193852110555964462294895493038196442881097566593344612847564823378678316527120190914564856692346034861045432664821339360726024914127372458700660631558817488152092096282925409171536436789259036001133053054882046652138414695194151160943305727036575959195309218611738193261179310511854807446237996274956735188575272489122793818301194912983367336244065664308602139494639522473719070217986094370277053921717629317675238467481846766940513200056812714526356082778577134275778960917363717872146844090122495343014654958537105079227968925892354201995611212902196086403441815981362977477130996051870721134999999837297804995105973173281609631859502445945534690830264252230825334468503526193118817101000313783875288658753320838142061717766914730359825349042875546873115956286388235378759375195778185778053217122680661300192787661119590921642019893809525720106548586327886593615338182796823030195203530185296899577362259941389124972177528347913151557485724245415069595082953311686172785588907509838175463746493931925506040092770167113900984882401285836160356370766010471018194295559619894676783744944825537977472684710404753464620804668425906949129331367702898915210475216205696602405803815019351125338243003558764024749647326391419927260426992279678235478163600934172164121992458631503028618297455570674983850549458858692699569092721079750930295532116534498720275596023648066549911988183479775356636980742654252786255181841757467289097777279380008164706001614524919217321721477235014");
        DecimalMath.cachedLn2 = new BigDecimal("0.69314718055994530941723212145817656807550013436025525412068000949339362196969471560586332699641868754200148102057068573368552023575813055703267075163507596193072757082837143519030703862389167347112335011536449795523912047517268157493206515552473413952588295045300709532636664265410423915781495204374043038550080194417064167151864471283996817178454695702627163106454615025720740248163777338963855069526066834113727387372292895649354702576265209885969320196505855476470330679365443254763274495125040606943814710468994650622016772042452452961268794654619316517468139267250410380254625965686914419287160829380317271436778265487756648508567407764845146443994046142260319309673540257444607030809608504748663852313818167675143866747664789088143714198549423151997354880375165861275352916610007105355824987941472950929311389715599820565439287170007218085761025236889213244971389320378439353088774825970171559107088236836275898425891853530243634214367061189236789192372314672321720534016492568727477823445353476481149418642386776774406069562657379600867076257199184734022651462837904883062033061144630073719489002743643965002580936519443041191150608094879306786515887090060520346842973619384128965255653968602219412292420757432175748909770675268711581705113700915894266547859596489065305846025866838294002283300538207400567705304678700184162404418833232798386349001563121889560650553151272199398332030751408426091479001265168243443893572472788205486271552741877243002489794540196187233980860831664811490930667519339312890431641370681397776498176974868903887789991296503619270710889264105230924783917373501229842420499568935992206602204654941510613");
    }
}
