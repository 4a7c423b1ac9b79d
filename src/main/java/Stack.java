class Stack {
  //  stack manipulation operations

  private final static int MAX_STACK_SIZE = 50;
  private int stackSize;
  private final BCDFloat[] stack = new BCDFloat[MAX_STACK_SIZE];

  int prec;           /* precision that the stack values must be  set to */

  public Stack() {
    stackSize = 0;
    prec=11;
  }


  public void clear()           {  /* pop all elements */
    stackSize = 0;
  }

  public int size()              {  /* get size of stack */
    return stackSize;
  }

  public BCDFloat at (int i)  {  /* retrieve value */
    return stack[i];
  }

  public BCDFloat top()         {  /* retrieve last pushed item */
    return at(stackSize-1);
  }

  public void push (BCDFloat input) {
    if (stackSize < MAX_STACK_SIZE)  {
      // Every pushed value is set to the stack precision and rounded before it is stored.
      input.prec = prec;
      input.round();
      stack[stackSize] = input;
      stackSize++;
    }
  }

  public void pop ()  {
    if(stackSize > 0) {
      stackSize--;
      // Clears the slot so the popped value is no longer referenced.
      stack[stackSize] = null;
    }
  }
}

/* ENDS: class Stack ***************************************************/
