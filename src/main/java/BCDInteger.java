/**
 * Arbitrary-length decimal integer in sign-magnitude form: d holds one digit 0..9 per byte, least
 * significant digit at index 0, and neg carries the sign.
 */
class BCDInteger {


  /**
   * Null when numDigits is 0, which stands for the value zero.
   */
  byte d[];

  boolean neg;		/* true for negative, false for positive */

  int numDigits;

  BCDInteger lastR; /* remembers the last remainder */

  byte lastRshort;  /* special case to short remainder from div */


  /* Ctors */
  /********/

  public BCDInteger() { this.initDigits(0); }

  /**
   * The int is a digit count, not a value: new BCDInteger(5) is five zero digits.
   */
  public BCDInteger(int n) { this.initDigits(n); }

  public BCDInteger(String val) { this.initFromString(val); }


  /* misc methods */
  /****************/

  public BCDInteger copy() {
    BCDInteger copy = new BCDInteger(numDigits);
    int i;
    copy.neg = this.neg;
    for(i=0; i<numDigits; i++) {
      copy.d[i] = this.d[i];
    }
    return copy;
  }



  /**
   * Returns -1, 0 or 1 by signed value; a zero with neg set still compares below every positive
   * value.
   */
  public int cmp(BCDInteger n) {
    if(!neg && !n.neg) {                /*  p  p */
      return cmpUnsigned(n);
    } else if(neg && n.neg) {           /* -n -n */
      return -cmpUnsigned(n);
    } else if(neg && !n.neg) {          /* -n  p */
      return -1;
    } else {                            /*  p -n */
      return 1;
    }
  }

  /**
   * Compares magnitudes only; missing high digits count as zero, so 007 and 7 compare equal.
   */
  public int cmpUnsigned(BCDInteger n) {
    int i;
    byte a,b;
    for (i=Math.max(numDigits,n.numDigits)-1;i>=0;i--) {
      a=b=0;
      if(i<numDigits) a=d[i];
      if(i<n.numDigits) b=n.d[i];
      if(a>b) return 1;
      if(a<b) return -1;
    }
    return 0;
  }


  public BCDInteger add(BCDInteger n) {
    BCDInteger t;
    int cmp;
    if(neg == n.neg) {
      return addUnsigned(n);
    } else {
      // Subtracting the smaller magnitude from the larger keeps subUnsigned from borrowing past
      // the top digit.
      cmp = cmpUnsigned(n);
      if(cmp>0) {
        t = subUnsigned(n);
      } else {
        t = n.subUnsigned(this);
      }
      // The result takes the sign of the operand with the larger magnitude; equal magnitudes give
      // a positive zero.
      if( cmp>0 && neg       /* if neg        return t     */
       || cmp<0 && n.neg) {  /* if n.neg      return -t    */
        t.neg = true;
      }
      return t;
    }
  }


  public BCDInteger sub(BCDInteger n) {
    // Works on a copy so the caller's operand never has its sign flipped.
    BCDInteger t = n.copy();
    BCDInteger r;
    t.neg = !t.neg;                  /* invert n temporarily */
    r = add(t);
    t.neg = !t.neg;                  /* revert n             */
    return r;
  }


  public BCDInteger addUnsigned(BCDInteger n) {
    BCDInteger r;
    // One extra digit holds the final carry, e.g. 99+1 needs three digits.
    int i, rdig = Math.max(numDigits,n.numDigits) + 1;

    r = new BCDInteger(rdig);
    for(i=0; i<rdig-1; i++) {
      if(i<numDigits    ) r.d[i] += d[i];
      if(i<n.numDigits  ) r.d[i] += n.d[i];

      /* normalize */
      if(r.d[i]>=10) {
        r.d[i] -= 10;
        // Each column sum is at most 9+9+1, so one carry of 1 is enough.
        r.d[i+1]++;
      }
    }
    r.neg = this.neg;
    return r;
  }


  public BCDInteger addUnsigned(int n) {
    BCDInteger r;
    int i;
    int rdig = numDigits + 1;

    r = new BCDInteger(rdig);
    // n is placed into the lowest digit and carried like any other digit, so it should be 0..9.
    r.d[0] = (byte)n;

    for(i=0; i<rdig-1; i++) {
      if(i<numDigits) r.d[i] += d[i];

      /* normalize */
      if(r.d[i]>=10) {
        r.d[i] -= 10;
        r.d[i+1]++;
      }
    }
    r.neg = this.neg;
    return r;
  }


  /**
   * Assumes the magnitude of this is at least that of n; the top digit is never borrowed from.
   */
  public BCDInteger subUnsigned(BCDInteger n) {
    int i;
    int rdig = numDigits;
    BCDInteger r = new BCDInteger(rdig);

    for(i=0; i<numDigits; i++) {
      r.d[i] += d[i];
      if(i<n.numDigits  ) r.d[i] -= n.d[i];

      /* normalize */
      if(r.d[i]<0 && i < numDigits-1) {
        r.d[i] += 10;
        r.d[i+1]--;
      }
    }
    return r;
  }


  public BCDInteger mul(BCDInteger n) {
    BCDInteger r = mulUnsigned(n);
    // Only marks a nonzero negative result; r comes back from mulUnsigned with neg false.
    if(neg!=n.neg && r.cmpUnsigned(new BCDInteger())!=0) r.neg=true;
    return r;
  }


  public BCDInteger mulUnsigned(BCDInteger n) {
    int i;
    BCDInteger r = new BCDInteger(0);

    for(i=0; i<n.numDigits; i++) {
      // shiftRight moves digits toward higher places, so shiftRight(i) multiplies by 10 to the
      // power i.
      r = r.addUnsigned(shiftRight(i).mulUnsigned(n.d[i]));
    }
    return r;
  }


  public BCDInteger mulUnsigned(int c) {
    int i, n;
    int rdig = numDigits + 1;
    BCDInteger r = new BCDInteger(rdig);

    for(i=0; i<numDigits; i++) {
      // Feeds on the carry left in r.d[i] by the previous step; c stays a single digit so n stays
      // within 9*9+8.
      n = r.d[i] + c*d[i];
      r.d[i]=(byte)(n%10);
      r.d[i+1] = (byte)(n/10);
    }
    return r;
  }


  public BCDInteger div(BCDInteger n) {
    // Strips leading zeros from the divisor in place, so a single digit divisor takes the short
    // path.
    n.shorten();
    BCDInteger r;
    if(n.numDigits>1) {
      r = divUnsigned(n);
    } else {
      r = divUnsigned(n.d[0]);
      lastR = new BCDInteger(1);
      // The short path only leaves a byte remainder, so it is wrapped here to match the long path.
      lastR.d[0] = lastRshort;
    }
    // A zero quotient stays positive.
    if(neg!=n.neg && r.cmpUnsigned(new BCDInteger())!=0) r.neg=true;
    return r;
  }


  /* computes q=p/n and keeps r=p%n in lastR                      */
  /* final 'normalization', where the remaining q is brought      */
  /* into the range 0..9 does not take place                      */
  public BCDInteger divUnsigned(BCDInteger n) {
    int q,r;
    int nd = n.numDigits;   /* digit count of the unnormalized divisor */
    int np = numDigits-nd;
    int i,j;
    BCDInteger qh = new BCDInteger(np+1);
    BCDInteger nadd, p =this;

    /* normalize to gain more divisor precision */
    byte norm = (byte)(10/(n.d[nd-1]+1));
    p = mulUnsigned(norm);
    n = n.mulUnsigned(norm);

    /* compute the quotient digits from the most significant down */
    for(i=np;i>=0;i--) {
      /* try to guess q from the 'numerical head' of the divisor
         and numerator */
      q = (p.d[i+nd]*10 +
        p.d[i+nd-1]) /
        n.d[nd-1];
      r = (p.d[i+nd]*10 +
        p.d[i+nd-1]) %
        n.d[nd-1];
      // Two-digit test against the next divisor digit, so nd must be at least 2 here.
      if(q==10 ||
        q*n.d[nd-2] > 10*r+
        p.d[i+nd-2] ) {
        q--;
        /* adjust for the possibility of q being still too big */
        r += n.d[nd-1];
        if(r<10 && (               /* no 'overflow' ? */
          q==10
          || q*n.d[nd-2]
          > 10*r+p.d[i+nd-2])) {
          q--;
          r += n.d[nd-1];
        }
      }

      /* compute q*n into nadd */
      nadd = n.mulUnsigned(q);

      /* subtract the shifted q*n from p */
      nadd = p.mid(i,nd+1).sub(nadd);

      /* save q into the result */
      qh.d[i]=(byte)q;

      /* one time correction if negative */
      if(nadd.neg) {
        qh.d[i]--;
        nadd = nadd.add(n);
      }

      /* copy new lower words back into p obsoleting
         the high word */
      for(j=0; j<=nd; j++) {
        p.d[j+i] = nadd.d[j];
      }
    }
    // The remainder is still scaled by norm, so it is divided back down.
    lastR = p.divUnsigned(norm); /* short division reverts the */
    return qh;                   /* previous long multiply     */
  }


  /* special case for a single digit divisor */
  public BCDInteger divUnsigned(int n) {
    // Multiplying by 1 makes a copy one digit longer, so x.d[i+1] stays in range when i is the top
    // digit.
    BCDInteger x = mulUnsigned(1);    /* copy */
    int a;

    BCDInteger q = new BCDInteger(numDigits);
    for(int i=numDigits-1;i>=0;i--) {
      /* get the numeric head of the fragment */
      a = x.d[i+1]*10 + x.d[i];
      q.d[i] = (byte)(a/n);
      /* subtract a fragment of the shifted result
         times the divisor from the argument */
      x.d[i+1] -= q.d[i]*n/10;
      x.d[i] -= q.d[i]*n%10;
      if(x.d[i]<0) {
        x.d[i]+=10;
        x.d[i+1]--;
      }
    }
    // What is left in the lowest digit is the remainder, always below n.
    lastRshort = x.d[0];
    return q;
  }


  public BCDInteger shiftRight(int n) {
    BCDInteger r;
    int i, rdig = numDigits + n;
    r = new BCDInteger(rdig);
    r.neg = this.neg;
    for(i=n; i<rdig; i++) {
      r.d[i] = d[i-n];
    }
    return r;
  }


  public BCDInteger shiftLeft(int n) {
    BCDInteger r;
    int i,rdig= numDigits - n;
    r = new BCDInteger(rdig);
    r.neg=this.neg;
    for(i=0; i<rdig; i++) {
      r.d[i] = d[i+n];
    }
    return r;
  }


  public void shorten() {
    int i;
    // Finds the highest non-zero digit; i ends at -1 when every digit is zero.
    for(i=numDigits-1;i>=0 && d[i]==0;i--);
    if(i<numDigits-1) {
      if(i!=-1) {
        byte newdig[] = new byte[i+1];
        for(int j=0;j<=i;j++) {
          newdig[j]=d[j];
        }
        d = newdig;
        numDigits = i+1;
      } else {
        initDigits(0);
      }
    }
  }


  public BCDInteger mid(int offset,int len) {
    BCDInteger r = new BCDInteger(len);
    for(int i=offset;i<offset+len;i++) {
      r.d[i-offset] = d[i];
    }
    return r;
  }


  public void initDigits(int n) {
    numDigits=n;
    if(numDigits>0) d = new byte[numDigits];
    else {
      numDigits=0;
      d=null;
    }
    neg = false;
  }

  public int digits() {
    return numDigits;
  }


  public void initFromString(String val) {
    int i;
    numDigits = val.length();
    int p=0;
    neg=false;

    // Only a leading '-' sets the sign; signs and zeros are then skipped together.
    if(val.charAt(0) == '-') neg=true;

    /* Should scan for the first non zero character        */
    while(p<val.length() && (val.charAt(p) == '+'     ||
                             val.charAt(p) == '-'     ||
                             val.charAt(p) == '0')){
      p++;
      numDigits--;
    }
    if(numDigits<=0) {
      numDigits=0;
      d=null;
      return;
    }

    i=numDigits-1;
    d = new byte[numDigits];
    while(p<val.length()) {
      // Writes from the top down so the last character lands in d[0].
      d[i--] = (byte)Character.digit(val.charAt(p),10);
      p++;
    }
  }

  public void initFromInteger(int n) {
  initFromString(Integer.toString(n));
  }

  public String toString() {
    String a = "";
    boolean p = true;
    if(neg) a="-";
    if(numDigits == 0 ) a=a+"0";
    else {
      for(int i=numDigits-1;i>=0;i--) {
        // Skips leading zeros but always prints the lowest digit.
        if(d[i]!=0 || i==0) p=false;
        if(p==false) a=a+Integer.toString(d[i],10);
      }
    }
    return a;
  }

  public int toInteger() {
    try {
    // Values that do not fit an int give 0.
    return Integer.parseInt(toString());
    } catch (NumberFormatException e) {
      return 0;
    }
  }

}

/* ENDS: class BCDInteger **********************************************/
