/**
 * Implements decimal floating-point numbers held as an integer digit mantissa times ten to a
 * base-10 exponent, plus a type tag for NaN and signed infinities. add, sub, mul and div return a
 * new value, which round() cuts to prec digits and turns into infinity or zero once the exponent
 * passes ±MAX_E. The transcendental functions first reduce the argument (by ln 10, by powers of e,
 * by multiples of 2π, or to a reciprocal). They then sum a Taylor series or run Newton steps until
 * a step no longer changes the rounded result, bounded by a multiple of prec. Shared constants
 * come from BCDConst, whose derived entries are cleared whenever the default precision changes.
 */
class BCDFloat {
    // mantissa:
    //   doesn't have a 0.decimal-point
    BCDInteger mantissa;
    // exponent:
    //   base 10
    int exponent;
    // max presicion digits:
    int prec;
    // value type:
    int type;
    /**
     * Value kinds; for FINITE the value is mantissa × 10^exponent, e.g. mantissa 125 with exponent
     * -1 is 12.5.
     */
    final static int FINITE = 0, NAN = 1, P_INF = 2, N_INF = 3;
    
    // "infinite" exponent:
    final static int MAX_E = 1000;
    
    // default number parameters:
    static private int defaultPrec = 14; // maximum result precision
    
    /**
     * Only values constructed afterwards take the new precision, since init() reads defaultPrec;
     * existing numbers keep the prec they were built with.
     */
    static public void setDefaultPrec(int p) {
        defaultPrec = p;
        
        // reset cached constants:
        BCDConst.reset();
    }
    static public int getDefaultPrec() {
        return defaultPrec;
    }
    
    public BCDFloat() {
        init();
    }
    
    public BCDFloat(String init) {
        init();
        init(init);
    }
    
    public BCDFloat(int init) {
        init();
        mantissa.initFromInteger(init);
    }
    
    //////////////////////////////
    /*
     * trivial functions
     */
    public void init() {
        prec = defaultPrec;
        exponent = 0;
        mantissa = new BCDInteger();
        type = FINITE;
    }
    
    /**
     * Matches the special words exactly, otherwise takes an optional e/E exponent and one decimal
     * point; e.g. "12.5e3" sets exponent 3 and leaves "12.5", the dot lowers the exponent to 2,
     * and mantissa 125 yields 12500. An exponent that fails to parse is ignored, leaving the
     * exponent unchanged.
     */
    public void init(String init) {
        if (init.equals("NaN")) {
            type = NAN;
            return;
        }
        if (init.equals("+Inf")) {
            type = P_INF;
            return;
        }
        if (init.equals("-Inf")) {
            type = N_INF;
            return;
        }
        int ee = init.indexOf('e');
        if (ee == -1)
            ee = init.indexOf('E');
        if (ee != -1) {
            String ex = init.substring(ee + 1);
            try {
                exponent = Integer.parseInt(ex);
            } catch (NumberFormatException n) {
                // hmm...don't know what else we can do...
            }
            init = init.substring(0, ee);
        }
        int dot = init.indexOf('.');
        if (dot != -1) {
            // Each digit after the point lowers the exponent by one before the point is removed
            // from the digit string.
            exponent -= init.length() - dot - 1;
            init = init.substring(0,dot) + init.substring(dot + 1);
        }
        mantissa.initFromString(init);
    }
    
    /**
     * The copy gets defaultPrec from its constructor, not this value's prec.
     */
    public BCDFloat copy() {
        BCDFloat newFloat = new BCDFloat();
        newFloat.mantissa = mantissa.copy();
        newFloat.exponent = exponent;
        newFloat.type     = type;
        return newFloat;
    }
    
    /**
     * Strips trailing zero digits, d[0] being the lowest digit, and raises the exponent once per
     * digit, e.g. 1200 with exponent 0 becomes 12 with exponent 2; at least one digit is kept, and
     * an empty mantissa gets exponent 0.
     */
    public void normalize() {
        // move trailing zero digits of the mantissa
        // into the exponent:
        if (type != FINITE)
            return;
        mantissa.shorten();
        int mLength = mantissa.numDigits;
        while (mLength > 1 && mantissa.d[0] == 0) {
            mantissa = mantissa.shiftLeft(1);
            exponent += 1;
            mLength--;
        }
        if (mLength == 0)
            exponent = 0;
    }
    
    /**
     * Same stripping, but it stops once the exponent reaches minExp, e.g. 1200 with exponent -3
     * and minExp -2 becomes 120 with exponent -2.
     */
    public void normalize(int minExp) {
        if (type != FINITE)
            return;
        mantissa.shorten();
        int mLength = mantissa.numDigits;
        while (mLength > 1 && mantissa.d[0] == 0 && exponent < minExp) {
            mantissa = mantissa.shiftLeft(1);
            exponent += 1;
            mLength--;
        }
        if (mLength == 0)
            exponent = 0;
    }
    
    public void round() {
        // check max precision
        if (type != FINITE)
            return;
        mantissa.shorten();
        int mLength = mantissa.numDigits;
        // Keeps the top prec digits and rounds half up on the first dropped digit, e.g. prec 3 and
        // 12355: d[1] is 5, the shift leaves 123 with exponent +2, and the round-up gives 124.
        if (mLength > prec) {
            boolean roundup = false;
            if (mantissa.d[mLength - prec - 1] >= 5)
                roundup = true;
            mantissa = mantissa.shiftLeft(mLength - prec);
            exponent += mLength - prec;
            if (roundup)
                mantissa = mantissa.addUnsigned(1);
        }
        
        // clip potentially "infinite" exponents:
        if (exponent > MAX_E) {
            if (mantissa.neg) type = N_INF;
            else              type = P_INF;
        }
        if (exponent < -MAX_E) {
            mantissa = new BCDInteger();
            exponent = 0;
        }
    }
    
    public boolean isZero() {
        return type == FINITE && mantissa.numDigits == 0;
    }
    
    //////////////////////////////
    /*
     * simple numerical functions
     */
    public BCDFloat add(BCDFloat second) {
        BCDFloat result = new BCDFloat();
        
        // nan & infinite results
        if (type == NAN || second.type == NAN
        || (type == P_INF && second.type == N_INF)
        || (type == N_INF && second.type == P_INF)) {
            result.type = NAN;
            return result;
        }
        // After the NaN cases, any remaining infinite operand decides the result.
        if (type == P_INF || second.type == P_INF) {
            result.type = P_INF;
            return result;
        }
        if (type == N_INF || second.type == N_INF) {
            result.type = N_INF;
            return result;
        }
        
        int ediff = Math.abs(exponent - second.exponent);
        // When the exponents differ by at least 2*prec+2 (30 at the default prec 14), the smaller
        // operand cannot reach the rounded digits, so the larger one is copied unrounded.
        if (ediff >= 2*prec + 2) {
            // with a great exponent difference the mantissa
            // of the smaller number is ignored; a zero is
            // always the smaller one, whatever its exponent
            if (second.isZero() || !isZero() && exponent > second.exponent) {
                result.mantissa = mantissa.copy();
                result.exponent = exponent;
            } else {
                result.mantissa = second.mantissa.copy();
                result.exponent = second.exponent;
            }
        } else {
            // Aligns both mantissas to the smaller exponent by shifting the other one up, e.g.
            // 12e2 + 3e0 becomes 1200 + 3 = 1203 with exponent 0.
            BCDInteger temp1 = mantissa;
            BCDInteger temp2 = second.mantissa;
            result.exponent = second.exponent;
            if (exponent > second.exponent)
                temp1 = mantissa.shiftRight(ediff);
            if (second.exponent > exponent) {
                temp2 = second.mantissa.shiftRight(ediff);
                result.exponent = exponent;
            }
            result.mantissa = temp1.add(temp2);
            // round because of possible extra digits
            // where all the adding is done
            result.round();
        }
        return result;
    }
    
    public BCDFloat sub(BCDFloat second) {
        // Adds a copy whose sign is flipped and whose infinity tag is swapped.
        BCDFloat temp = second.copy();
        temp.mantissa.neg = !temp.mantissa.neg;
        if (temp.type == P_INF)
            temp.type = N_INF;
        else if (temp.type == N_INF)
            temp.type = P_INF;
        return add(temp);
    }
    
    public BCDFloat mul(BCDFloat second) {
        // nan & infinite results
        BCDFloat result = new BCDFloat();
        if (type == NAN || second.type == NAN) {
            result.type = NAN;
            return result;
        }
        if ((type == P_INF && second.type == P_INF)
        || (type == N_INF && second.type == N_INF)) {
            result.type = P_INF;
            return result;
        }
        if ((type == P_INF && second.type == N_INF)
        || (type == N_INF && second.type == P_INF)) {
            result.type = N_INF;
            return result;
        }
        // The two-infinity cases are already handled, so here one infinite operand meets a finite
        // one and takes its sign from the finite mantissa.
        if ((type == N_INF && !second.mantissa.neg)
        || (type == P_INF && second.mantissa.neg)
        || (second.type == N_INF && !mantissa.neg)
        || (second.type == P_INF && mantissa.neg)) {
            result.type = N_INF;
            return result;
        }
        if ((type == P_INF && !second.mantissa.neg)
        || (type == N_INF && second.mantissa.neg)
        || (second.type == P_INF && !mantissa.neg)
        || (second.type == N_INF && mantissa.neg)) {
            result.type = P_INF;
            return result;
        }
        // Multiplies the mantissas and adds the exponents, e.g. 15e-1 times 2e0 gives 30e-1 before
        // rounding.
        result.mantissa = mantissa.mul(second.mantissa);
        result.exponent = exponent + second.exponent;
        result.round();
        return result;
    }
    
    public BCDFloat div(BCDFloat second) {
        BCDFloat result = new BCDFloat();
        // nan & infinite results
        if (type == NAN || second.type == NAN
        || (isZero() && second.isZero())
        || ((type == P_INF || type == N_INF) && (second.type == P_INF || second.type == N_INF))) {
            result.type = NAN;
            return result;
        }
        if ((type == P_INF && !second.mantissa.neg)
        || (type == N_INF && second.mantissa.neg)) {
            result.type = P_INF;
            return result;
        }
        if ((type == N_INF && !second.mantissa.neg)
        || (type == P_INF && second.mantissa.neg)) {
            result.type = N_INF;
            return result;
        }
        // result is still a finite zero, so a finite dividend over an infinite divisor returns
        // zero.
        if (second.type == P_INF || second.type == N_INF) {
            // else second is infinite => result will be 0
            return result;
        }
        // A finite value divided by zero gives an infinity with the dividend's sign.
        if (second.isZero()) {
            if (mantissa.neg)
                result.type = N_INF;
            else
                result.type = P_INF;
            return result;
        }
        
        int eold = exponent;
        result.exponent = exponent - second.exponent;
        
        BCDInteger mpart1 = mantissa.copy();
        mpart1.shorten();
        BCDInteger mpart2 = second.mantissa.copy();
        mpart2.shorten();
        
        // move first mantissa to where
        // each base-10 digit operation gives
        // one result-of-division digit
        // resulting quotient will then have
        // at minimum prec+1 digits
        if (mpart1.numDigits < prec + 1 + mpart2.numDigits) {
            int extra = prec + 1 + mpart2.numDigits - mpart1.numDigits;
            mpart1 = mpart1.shiftRight(extra);
            result.exponent -= extra;
        }
        result.mantissa = mpart1.div(mpart2);
        result.round();
        
        // if normalized the result down, keep the same
        // exponent as the previous value (otherwise
        // lots of rounding errors with integer division)
        if (result.exponent < eold)
            result.normalize(eold);
        
        // if normalized the result up, reduce
        // precision to operation requirement
        if (result.exponent > eold) {
            result.mantissa = result.mantissa.shiftRight(result.exponent - eold);
            result.exponent -= result.exponent - eold;
        }
        
        return result;
    }
    
    public BCDFloat sqrt() {
        BCDFloat result = new BCDFloat();
        // sqrt(0) is 0; the Newton step below would divide zero by zero.
        if (isZero())
            return result;
        if (mantissa.neg) {
            result.type = NAN;
            return result;
        }
        result.mantissa = mantissa.copy();
        // The starting guess keeps the mantissa digits and sets the exponent to (exponent -
        // numDigits)/2.
        result.exponent = (exponent - mantissa.numDigits)/2;
        BCDFloat half = BCDConst.getHalf();
        // f(x) = x^2 - this = 0, f'(x) = 2x
        // nRaphson: x_next = x_curr - (x_curr^2 - this)/(2 x_curr)
        //        =             (x_curr + this/x_curr)/2
        for (int i=0;i<10*prec;i++) {
            BCDFloat next = result.add(div(result)).mul(half);
            // Stops when a step leaves the rounded value unchanged or leaves FINITE.
            if (next.sub(result).isZero()
            || next.type != FINITE) { // maybe on overflow
                result = next;
                break;
            }
            result = next;
        }
        // Strips trailing zeros, but not past exponent (exponent+1)/2 of the argument.
        result.normalize((exponent+1)/2);
        return result;
    }
    
    //////////////////////////////
    /*
     * Taylor-series-based numerical functions
     */
    
    // exp(x) = e^x
    public BCDFloat exp() {
        // Writes x = k·ln10 + r with k the truncated quotient, so e^x = e^r · 10^k and only the
        // exponent absorbs k; e.g. x = 5 gives k = 2, r ≈ 0.3948, e^r ≈ 1.4841 and a result of
        // about 148.41.
        BCDFloat base10 = BCDConst.getLn10();
        // toInteger() changes the fresh quotient in place, not this value.
        int ireduce = div(base10).toInteger();
        if (ireduce == 0)
            return expI();
        
        BCDFloat reduce = new BCDFloat(ireduce).mul(base10);
        BCDFloat result = sub(reduce).expI();
        result.exponent += ireduce;
        return result;
    }
    
    // exp(x) = e^x
    public BCDFloat expI() {
        BCDFloat n    = copy();
        BCDFloat nfac = BCDConst.getOne();
        BCDFloat result = BCDConst.getOne().add(this); // n == 1
        // n holds x^i and nfac holds i!; summing stops once a term no longer changes the rounded
        // sum or the sum overflows, after at most 10*prec - 2 terms.
        for (int i=2;i<10*prec;i++) {
            n    = n.mul(this);
            nfac = nfac.mul(new BCDFloat(i));
            BCDFloat nextResult = result.add(n.div(nfac));
            if (nextResult.sub(result).isZero()
            || nextResult.type != FINITE) // maybe on overflow
                return nextResult;
            result = nextResult;
        }
        return result;
    }
    
    // ln(x)
    public BCDFloat ln() {
        if (isZero()) { // -Inf
            BCDFloat result = new BCDFloat();
            result.type = N_INF;
            return result;
        }
        if (mantissa.neg) { // < 0
            BCDFloat result = new BCDFloat();
            result.type = NAN;
            return result;
        }
        
        // move the argument into (0,1) and then scale it
        // by powers of e towards 1/e before the series expansion
        BCDFloat one   = BCDConst.getOne();
        BCDFloat E     = BCDConst.getE();
        BCDFloat undoE = BCDConst.getEInv();
        BCDFloat arg   = this;
        boolean inverted = false;  // ln(1/x) = -ln(x)
        // Values of at least 1 are replaced by their reciprocal and the result is negated at the
        // end, so the argument lies in (0,1].
        if (arg.sub(one).mantissa.neg == false) {
            inverted = true;
            arg  = one.div(arg);
        }
        // find the largest needed power of two of e
        BCDFloat reduct = E;
        int epow = 1;
        BCDFloat probe = arg;
        while (probe.sub(undoE).mantissa.neg) {
            epow  *= 2;
            reduct = reduct.mul(reduct);
            probe  = arg.mul(reduct);
        }
        // multiply by e^step for decreasing powers of two,
        // stepping back once the argument reaches 1/e
        int ereduct = 0;
        BCDFloat currarg = arg;
        // For each step from epow/2 down to 1, multiplies by e^step while the argument stays below
        // 1/e and then backs off the last multiplication. An argument that started below 1/e ends
        // in [e^-2, e^-1) with k = ereduct; for 0.01, step 2 gives 0.0739 with k 2, step 1 gives
        // 0.2009 with k 3, and lnI(0.2009) - 3 ≈ -4.605.
        for (int step = epow / 2; step >= 1; step /= 2) {
            int pow = 1;
            BCDFloat factor = E;
            // Builds e^step by repeated squaring of e, which works because step is always a power
            // of two.
            while (pow != step) {
                pow   *= 2;
                factor = factor.mul(factor);
            }
            int lastReduct = ereduct;
            BCDFloat lastArg = currarg;
            while (currarg.sub(undoE).mantissa.neg) {
                lastReduct = ereduct;
                lastArg    = currarg;
                currarg    = currarg.mul(factor);
                ereduct   += step;
            }
            currarg = lastArg;
            ereduct = lastReduct;
        }
        
        // ln(x * e^k) - k
        BCDFloat result = currarg.lnI().sub(new BCDFloat(ereduct));
        if (inverted)
            result.mantissa.neg = !result.mantissa.neg;
        return result;
    }
    
    // ln(x) = sum_{n=1}^{inf} (-1)^{n+1} (x-1)^n/n
    public BCDFloat lnI() {
        BCDFloat delta = copy();
        delta = delta.sub(BCDConst.getOne());
        BCDFloat delta_n = delta.copy();
        BCDFloat result = delta.copy();
        // Term i is (x-1)^i/i, subtracted for even i; the series converges only for 0 < x ≤ 2, and
        // ln() passes values in [e^-2, 1].
        for (int i=2;i<10*prec;i++) {
            delta_n = delta_n.mul(delta);
            BCDFloat nextResult;
            if (i%2 == 0)
                nextResult = result.sub(delta_n.div(new BCDFloat(i)));
            else
                nextResult = result.add(delta_n.div(new BCDFloat(i)));
            if (nextResult.sub(result).isZero()
            || nextResult.type != FINITE) // maybe on overflow
                return nextResult;
            result = nextResult;
        }
        return result;
    }
    
    public BCDFloat cos() {
        // Uses cos x = sin(x + π/2).
        return add(BCDConst.getPiHalf()).sin();
    }
    public BCDFloat tan() {
        return sin().div(cos());
    }
    
    public BCDFloat sin() {
        BCDFloat arg = copy();
        boolean neg = false;
        if (arg.mantissa.neg) {
            neg = true;
            arg.mantissa.neg = false;
        }
        // Takes |x|, removes whole multiples of 2π using the truncated quotient, then uses sin(x -
        // π) = -sin x to bring the argument towards [0, π); e.g. x = 7 gives d = 1 and arg ≈
        // 0.7168.
        if (arg.sub(BCDConst.get2Pi()).mantissa.neg == false) {
            int d = arg.div(BCDConst.get2Pi()).toInteger();
            arg = arg.sub(BCDConst.get2Pi().mul(new BCDFloat(d)));
        }
        if (arg.sub(BCDConst.getPi()).mantissa.neg == false) {
            neg = !neg;
            arg = arg.sub(BCDConst.getPi());
        }
        BCDFloat result = arg.sinI();
        if (neg)
            result.mantissa.neg = !result.mantissa.neg;
        return result;
    }
    
    public BCDFloat sinI() {
        BCDFloat n  = this;
        BCDFloat n2 = n.mul(n);
        BCDFloat nfac = BCDConst.getOne();
        BCDFloat result = n;
        // Round i adds ±x^(2i+1)/(2i+1)!, subtracting for odd i, with n_new and nf_new built from
        // the previous round's power and factorial.
        for (int i=1;i<10*prec;i++) {
            BCDFloat n_new = n.mul(n2);
            BCDFloat nr_new;
            BCDFloat nf_new = nfac.mul(new BCDFloat(2*i)).mul(new BCDFloat(2*i+1));
            if (i%2 == 1)
                nr_new = result.sub(n_new.div(nf_new));
            else
                nr_new = result.add(n_new.div(nf_new));
            if (nr_new.sub(result).isZero()
            || nr_new.type != FINITE) // maybe on overflow
                return nr_new;
            result = nr_new;
            n    = n_new;
            nfac = nf_new;
        }
        return result;
    }
    
    public BCDFloat atan() {
        BCDFloat arg = copy();
        boolean neg = false;
        if (arg.mantissa.neg) {
            arg.mantissa.neg = false;
            neg = true;
        }
        boolean first = false;
        // For |x| ≥ 1 it works on 1/|x| and uses atan x = π/2 - atan(1/x), so the Newton start
        // stays in [0,1].
        if (arg.sub(BCDConst.getOne()).mantissa.neg == false) {
            first = true;
            arg = BCDConst.getOne().div(arg);
        }
        
        // Newton iteration on tan(current) - arg = 0
        BCDFloat current=arg;
        for (int i=1;i<prec; i++) {
            BCDFloat t = current.tan();
            // Newton step on tan(c) - a with derivative 1 + tan²(c); at most prec-1 steps, and a
            // step that changes nothing or overflows is not kept.
            BCDFloat new_curr=current.sub(t.sub(arg).div(BCDConst.getOne().add(t.mul(t))));
            if (new_curr.sub(current).isZero() ||
            new_curr.type != FINITE) { // maybe on overflow
                break;
            }
            current = new_curr;
        }
        
        if (first)
            current=BCDConst.getPiHalf().sub(current);
        if (neg)
            current.mantissa.neg = !current.mantissa.neg;
        return current;
    }
    
    public BCDFloat asin() {
        BCDFloat arg = copy();
        boolean neg = false;
        if (arg.mantissa.neg) {
            arg.mantissa.neg = false;
            neg = true;
        }
        BCDFloat narc = arg.sub(BCDConst.getOne());
        // The cached π/2 is copied because its sign may be flipped below.
        BCDFloat result = BCDConst.getPiHalf().copy();  // narc == 0
        // |x| > 1 gives NaN; otherwise asin x = atan(x/√(1-x²)).
        if (!narc.isZero()) {
            if (narc.mantissa.neg == false) { // > 0
                result = new BCDFloat();
                result.type = NAN;
            } else
                result = arg.div(BCDConst.getOne().sub(arg.mul(arg)).sqrt()).atan();
        }
        if (neg)
            result.mantissa.neg = !result.mantissa.neg;
        return result;
    }
    
    public BCDFloat acos() {
        BCDFloat result = copy();
        result.mantissa.neg = !result.mantissa.neg;
        // acos x = asin(-x) + π/2.
        return result.asin().add(BCDConst.getPiHalf());
    }
    
    //////////////////////////////
    /*
     * other functions
     */
    
    public String toNativeString() {
        // Raw form: the mantissa text and exponent in parentheses, or a tag for non-finite values.
        String s = "";
        if (type == FINITE) {
            String m = mantissa.toString();
            s = "(" + m + "," + exponent + ")";
        }
        if (type == NAN)
            s = "(NaN)";
        if (type == P_INF)
            s = "(+Inf)";
        if (type == N_INF)
            s = "(-Inf)";
        return s;
    }
    
    public String toString() {
        if (type == NAN)
            return "NaN";
        if (type == P_INF)
            return "+Inf";
        if (type == N_INF)
            return "-Inf";
        String s = mantissa.toString();
        // s|m into mantissa and 10^exponent
        String m = "";
        // Drops the first character, the sign, from the mantissa text and keeps it apart.
        if (mantissa.neg) {
            m = "-";
            s = s.substring(1);
        }
        // e is the power of ten of the leading digit; exponent ≤ 0 with e ≥ -6 prints in fixed
        // notation, other values as d.dddEe. For example, 12345 with exponent -2 gives "123.45", 5
        // with exponent -3 is zero-padded to "0005" and gives "0.005", and 12 with exponent 3
        // gives "1.2E4".
        int i, e = exponent;
        e += s.length() - 1;
        if (exponent <= 0 && e >= -6) { // 1/1000000
            if (exponent != 0) {
                for (i=s.length();i<1-exponent;i++)
                    s = "0" + s;
                s = m + s.substring(0, i+exponent) + "." + s.substring(i+exponent);
            } else
                s = m + s;
        } else {
            if (s.length() > 1)
                s = s.substring(0,1) + "." + s.substring(1);
            s = m + s + "E" + e;
        }
        return s;
    }
    
    /**
     * Rewrites this value in place to exponent 0: a positive exponent appends zeros, and a
     * negative one drops the fractional digits, returning 0 at once when no integer digits remain;
     * e.g. 12345 with exponent -2 returns 123.
     */
    public int toInteger() {
        if (exponent > 0) {
            mantissa = mantissa.shiftRight(exponent);
            exponent = 0;
        }
        if (exponent < 0) {
            if (mantissa.numDigits <= -exponent)
                return 0;
            mantissa = mantissa.shiftLeft(-exponent);
            exponent = 0;
        }
        return mantissa.toInteger();
    }
    
};
