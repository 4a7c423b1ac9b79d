/*
 * Checks the decimal number types through strings: parsing and printing, rounding to a set digit
 * count, division with its remainder, and the NaN and infinity results of bad operands. Each case
 * prints its result, so printing is tested along with every operation.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * The rules of the decimal arithmetic that the stack and the keys rest on.
 */
public class BCDFloatTest {

    private static String div(String a, String b) {
        return new BCDFloat(a).div(new BCDFloat(b)).toString();
    }

    @Test
    public void parseAndToString() {
        assertEquals("12.345", new BCDFloat("12.345").toString());
        // -5E-3 prints as -0.005, while 0.00000015 below prints as 1.5E-7, so these cases mark
        // where printing switches to exponent form.
        assertEquals("-0.005", new BCDFloat("-5E-3").toString());
        assertEquals("0.000001", new BCDFloat("0.000001").toString());
        assertEquals("1.5E-7", new BCDFloat("0.00000015").toString());
        assertEquals("1.234E6", new BCDFloat("1234e3").toString());
        assertEquals("NaN", new BCDFloat("NaN").toString());
        assertEquals("+Inf", new BCDFloat("+Inf").toString());
        assertEquals("-Inf", new BCDFloat("-Inf").toString());
        assertEquals("-7", new BCDInteger("-007").toString());
        assertEquals("0", new BCDInteger("000").toString());
    }

    @Test
    public void roundToPrec() {
        BCDFloat down = new BCDFloat("12345");
        // 12345 keeps the three digits 123 and drops 45, which rounds down, giving 1.23E4.
        down.prec = 3;
        down.round();
        assertEquals("1.23E4", down.toString());
        BCDFloat up = new BCDFloat("-0.012351");
        up.prec = 4;
        // -0.012351 keeps the digits 1235, and the dropped 1 leaves them unchanged.
        up.round();
        assertEquals("-0.01235", up.toString());
    }

    @Test
    public void divisionExponent() {
        assertEquals("4", div("8", "2"));
        assertEquals("2.5", div("10", "4"));
        assertEquals("3E5", div("6E5", "2"));
        assertEquals("0.33333333333333", div("1", "3"));
        assertEquals("-0.0125", div("-1", "80"));
        BCDInteger r = new BCDInteger("1000000");
        // 37 × 27027 = 999999, so lastR holds the remainder 1 of the last div.
        assertEquals("27027", r.div(new BCDInteger("37")).toString());
        assertEquals("1", r.lastR.toString());
        // 3 / -5 truncates to zero, which, like the zero products below, prints with no sign.
        assertEquals("0", new BCDInteger("3").div(new BCDInteger("-5")).toString());
        assertEquals("0", new BCDInteger("-5").mul(new BCDInteger("0")).toString());
        assertEquals("0", new BCDInteger("0").mul(new BCDInteger("-5")).toString());
    }

    @Test
    public void nanAndInfinity() {
        assertEquals("+Inf", div("1", "0"));
        assertEquals("-Inf", div("-1", "0"));
        assertEquals("NaN", div("0", "0"));
        assertEquals("NaN", new BCDFloat("-4").sqrt().toString());
        assertEquals("-Inf", new BCDFloat("0").ln().toString());
        assertEquals("NaN", new BCDFloat("-1").ln().toString());
        assertEquals("NaN", new BCDFloat("NaN").add(new BCDFloat("1")).toString());
        assertEquals("NaN", new BCDFloat("+Inf").sub(new BCDFloat("+Inf")).toString());
    }
}
