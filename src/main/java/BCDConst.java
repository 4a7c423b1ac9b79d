/**
 * Lazily builds and caches shared BCDFloat constants: each getter creates its value on first
 * request and returns that same object afterwards, so a caller must copy a result before changing
 * it. The derived values are computed with BCDFloat arithmetic, so they take the precision in
 * effect when first requested. One, two, half and ten are parsed from short literals.
 */
class BCDConst {
    static private BCDFloat one = null, two = null, half = null, ten = null,
    euler = null, euler_inv = null, ln10 = null, pi = null, pi2 = null, hpi = null;
    
    /**
     * Clears only the computed constants so the next getter call rebuilds them at the current
     * default precision; one, half, two and ten stay cached.
     */
    static public void reset() {
        pi  = null;
        pi2 = null;
        hpi = null;
        ln10 = null;
        euler_inv = null;
        euler   = null;
    }
    
    static public BCDFloat getOne() {
        if (one == null)
            one = new BCDFloat("1");
        return one;
    }
    
    static public BCDFloat getHalf() {
        if (half == null)
            half = new BCDFloat("0.5");
        return half;
    }
    
    static public BCDFloat getTwo() {
        if (two == null)
            two = new BCDFloat("2");
        return two;
    }
    
    static public BCDFloat getTen() {
        if (ten == null)
            ten = new BCDFloat("10");
        return ten;
    }
    
    static public BCDFloat getE() {
        if (euler == null)
            euler = getOne().expI();
        return euler;
    }
    
    static public BCDFloat getEInv() {
        if (euler_inv == null)
            euler_inv = getOne().div(getE());
        return euler_inv;
    }
    
    static public BCDFloat getLn10() {
        if (ln10 == null)
            ln10 = getTen().ln();
        return ln10;
    }
    
    static public BCDFloat getPi() {
        if (pi == null) {
            // round() cuts the long literal back to the precision in effect when it is first
            // requested.
            pi = new BCDFloat("3.1415926535897932384626433832795028841971693993751058209749445923078164062862089986280348253421170679821480865132823066470938446095505822317253594081284811174502841027019385211055596446229489549303820");
            pi.round();
        }
        return pi;
    }
    
    static public BCDFloat get2Pi() {
        if (pi2 == null)
            pi2 = getPi().mul(getTwo());
        return pi2;
    }
    
    static public BCDFloat getPiHalf() {
        if (hpi == null)
            hpi = getPi().mul(getHalf());
        return hpi;
    }
};
