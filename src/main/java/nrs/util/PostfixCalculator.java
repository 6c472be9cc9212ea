package nrs.util;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class provides a reverse Polish (postfix) notation calculator.
 * You can create a calculation using these methods by adding numbers
 * and operands, non-argument constants or Math methods to this calculator 
 * object in the right order (this is important).
 * <p>Below are valid operands:
 *  <ul>
 *   <li>%
 *   <li>+
 *   <li>-
 *   <li>*
 *   <li>/
 *   <li>^
 *   <li>p (pow() method)
 *   <li>|
 *   <li>&amp;
 *   <li>&lt;&lt;
 *   <li>&gt;&gt;
 *   <li>&gt;&gt;&gt;
 *   <li>~
 *  </ul>
 * Below are valid constants (the non-argument class variables in Math):
 *  <ul>
 *   <li>PI
 *   <li>E
 *  </ul>
 * Valid Math methods are the static methods of java.lang.Math that take one
 * or two double arguments, plus random.
 * <p>
 * These operands and methods can be added to this calculator in the same
 * way as numbers are. You may submit a String consisting of a number, 
 * operand or method to be added in the correct syntax. Operands apply to 
 * the previous two numbers or the top two elements on the stack. Methods
 * can have one or two arguments on the stack or one if the method (e.g.
 * Math.cos(double) is used).
 * <p>
 * This class is not thread safe.
 * <p>
 * Example of good calculation:
 * </p>
 * <pre>
 *   100 100 + 5 *
 * </pre>
 * <p>
 * The method {@link #parseCalculation(String)} allows you to create a
 * calculator from a String consisting of numbers, operands or methods separated
 * by spaces. See doc for this method.
 * <p>
 * This class can be run from the command line, setting the arguments in the
 * same way as {@link #parseCalculation(String)}, as in the example:
 * java PostfixCalculator 50 50 + 10 *
 */
public class PostfixCalculator {
	private Stack<Object> stack = new Stack<Object>();
	private final static String[] OPERANDS = {
		"+", "-", "/", "*", "%", "&", "|", "^", "p", "~", "<<", ">>", ">>>"};
	private final static String[] CONSTANTS = {"E", "PI"};
	private static final Logger log = 
		Logger.getLogger(PostfixCalculator.class.getName());
	private static Map<String, Integer> argCounts = new HashMap<String, Integer>(22);

	static {
		// Logging is forced to ALL for this class regardless of external configuration.
		log.setLevel(Level.ALL);
		// the operands are sorted for the binary search in isOperand()
		Arrays.sort(OPERANDS);
		// get all the java.lang.Math methods and read their parameters
		Method[] methods = Math.class.getDeclaredMethods();
		// Math overloads share names, so argCounts maps a name to the arity of whichever matching
		// overload comes last; only double-only signatures of one or two parameters count, plus
		// random with none.
		for (int i = 0; i < methods.length; i++) {
			Method method = methods[i];
			Class[] methodArgs = method.getParameterTypes();
			if (methodArgs.length == 1 && 
				methodArgs[0].equals(Double.TYPE)) 
			{
				argCounts.put(method.getName(), Integer.valueOf(1));
			} else if (methodArgs.length == 2 &&
					   methodArgs[0].equals(Double.TYPE) && 
					   methodArgs[1].equals(Double.TYPE))
			{
				argCounts.put(method.getName(), Integer.valueOf(2));
			} else if (methodArgs.length == 0 && 
					   method.getName().equals("random")) {
				// random() is a 'method' but has no args
				argCounts.put(method.getName(), Integer.valueOf(0));
			}
		}
	}

	/**
	 * Indicates whether the String supplied is one of the operands in this
	 * calculator class
	 * @param  param  the String to test
	 * @return true if the param is one of the operands
	 */
	public static boolean isOperand(String param) {
		return param != null && Arrays.binarySearch(OPERANDS, param) > -1; 
	}

	/**
	 * Indicates whether the String supplied is one of the mathematical
	 * constants in java.lang.Math
	 * @param  param the String to test
	 * @return true if the param is one of the constants
	 */
	public static boolean isConstant(String param) {
		return param != null && Arrays.binarySearch(CONSTANTS, param) > -1; 
	}

	/**
	 * Indicates whether the String supplied is one of the mathematical
	 * methods in java.lang.Math
	 */
	public static boolean isMathFunction(String param) {
		return param != null && argCounts.get(param) != null; 
	}

	// adds a generic Object to the stack - which should be one of the 
	// wrapper classes for primitive number types
	private void add(Object item) throws IllegalArgumentException {
		log.entering("PostfixCalculator", "add", item);
		// The declared exception type is IllegalArgumentException, but a null item raises
		// NullPointerException instead.
		if (item == null) {
			throw new NullPointerException("Item is null");
		}
		if (item instanceof Number) {
			addNumber((Number)item);
			return;
		} else if (item instanceof String) {
			// Anything Double.valueOf accepts is a number, so tokens such as "NaN" or "Infinity"
			// are pushed as numbers before operand or function checks.
			try {
				addNumber(Double.valueOf(item.toString()));
				return;
			} catch (NumberFormatException nfex) {
				// ignore this - it's an operands or method name, which is 
				// another type of object
			}
			String sitem = item.toString();
			if (isOperand(sitem)) {
				addCheckedOperand(sitem);
				return;
			} else if (isConstant(sitem)) {
				addConstant(sitem);
				return;
			} else if (isMathFunction(sitem)) {
				addMathFunction(sitem);
				return;
			} 
		}
		throw new IllegalArgumentException(item+
										   " isn't a number, operand or function");
	}

	/**
	 * Adds a long value to the top of the stack for use by operands
	 * @param num the long to put on the stack
	 */
	private void add(long num) {
		addNumber(Long.valueOf(num));
	}

	/**
	 * Adds a double value to the top of the stack for use by operands
	 * @param num the double to put on the stack
	 */
	private void add(double num) {
		addNumber(Double.valueOf(num));
	}

	/**
	 * Adds a numeric value to the stack - can be Long or Double
	 * @param num the number to add
	 */
	private void addNumber(Number num) {
		log.entering("PostfixCalculator", "addNumber", num);
		stack.push(num);
	}

	/**
	 * Add constants (e.g. PI) to the stack
	 * @param constant the constant to add
	 */
	private void addConstant(String constant) {
		log.entering("PostfixCalculator", "addConstant", constant);
		if (constant.equals("PI")) {
			stack.push(Double.valueOf(Math.PI));
		} else if (constant.equals("E")) {
			stack.push(Double.valueOf(Math.E));
		}
	}

	/**
	* We do our own checks on items on the stack before the operand is 
	* used.
	* @param op the operand to add
	*/
	private void addCheckedOperand(String op) {
		log.entering("PostfixCalculator", "addCheckedOperand", op);
		int size = stack.size();
		// can't have an empty stack
		if (size == 0 || 
			(op.equals("~") && size < 1) ||
			(!op.equals("~") && size < 2)) 
		{
			throw new IllegalArgumentException("Not enough numbers "+
				"on stack for operand "+op);
		}
		// add to stack for calculate()
		stack.push(op);
		// now calculate
		calculate();
		log.exiting("PostfixCalculator", "addCheckedOperand");
	}

	/**
	 * Add a calculation operand to the stack.
	 * @param op the operand to add.
	 * @throws IllegalArgumentException if an illegal operand is entered
	 */
	private void addOperand(String op) throws IllegalArgumentException {
		log.entering("PostfixCalculator", "addOperand", op);
		if (isOperand(op)) {
			addCheckedOperand(op);
		} else {
			throw new IllegalArgumentException(op+
											   " is not an allowed operand");
		}
		log.exiting("PostfixCalculator", "addOperand");
	}

	/**
	 * Gets the number of arguments of this math function
	 * @param function the function
	 * @throws IllegalArgumentException if the function is not a Math function
	 */
	private int getMathArguments(String function) {
		log.entering("PostfixCalculator", "getMathArguments");
		Integer argI = argCounts.get(function);
		if (argI == null) {
			throw new IllegalArgumentException(function+
											   " is not a legal function");
		}
		log.exiting("PostfixCalculator", "getMathArguments");
		return argI.intValue();
	}

	/**
	 * Add a Math method to the stack
	 * @param function the math method to add.
	 * @throws IllegalArgumentException if an illegal function is entered
	 */
	private void addMathFunction(String function) 
		throws IllegalArgumentException 
	{
		log.entering("PostfixCalculator", "addMathFunction", function);
		if (function == null) {
			throw new IllegalArgumentException("No function specified"); 
		} else if (function.equals("random")) {
			addNumber(new Double(Math.random()));
			return;
		}
		int argCount = getMathArguments(function);
		Class[] methArgs = null;
		if (argCount == 1) {
			methArgs = new Class[1];
			methArgs[0] = Double.TYPE;
		} else if (argCount == 2) {
			methArgs = new Class[2];
			methArgs[0] = Double.TYPE;
			methArgs[1] = Double.TYPE;
		} else if (argCount != 0) {
			throw new IllegalArgumentException(function+
											   " is not a legal function");
		}

		try {
			// With argCount 0 methArgs stays null, which getDeclaredMethod treats as no
			// parameters.
			Method meth = Math.class.getDeclaredMethod(function, methArgs);
			// A resolved Method is pushed like an operand so calculate() can pop and run it.
			stack.add(meth);
			calculate();
		} catch (NoSuchMethodException nsmex) {
			log.log(Level.WARNING, "Math function not found "+function, nsmex);
			throw new IllegalArgumentException(function+
											   " is not a legal function");
		}
	}

	/**
	 * Reset this calculator to its initial state
	 */
	public void reset() {
		stack.removeAllElements();
		return;
	}

	/**
	 * Return the calculated result
	 */
	public Double getResult() {
		// Returns null when the stack is empty or the top is not a number; with several numbers
		// left only the top is returned.
		log.entering("PostfixCalculator", "getResult");
		Double d = null;
		if (stack.size() > 0) {
			Object o = stack.peek();
			if (o instanceof Number) {
				Number num = (Number)o;
				d = new Double(num.doubleValue());
			}
		}
		log.exiting("PostfixCalculator", "getResult", d);
		return d;
	}

	/**
	 * Throws an exception if the top of the stack isn't a number
	 */
	private void checkTopOfStackIsNumber() {
		Object item = stack.peek();
		if (!(item instanceof Number)) {
			throw new IllegalStateException("Top of stack isn't a number");
		}
	}

	/**
	 * Calculate this java.lang.Math method. Arguments are expected to be on 
	 * the stack and the Double result put there.
	 */
	private void calculateMethod(Method meth) {
		log.entering("PostfixCalculator", "calculateMethod", meth);
		Object[] cargs;
		// Two-argument functions take the deeper value first: "2 3 pow" calls pow(2, 3) = 8.
		int argCount = getMathArguments(meth.getName());
		if (stack.size() < argCount) {
			throw new IllegalArgumentException("Not enough numbers "+
				"on stack for function "+meth.getName());
		}
		// first arg - always there
		checkTopOfStackIsNumber();
		Number num1 = (Number)stack.pop();
		if (argCount == 1) {
			cargs = new Object[1];
			cargs[0] = Double.valueOf(num1.doubleValue());
		} else {
			cargs = new Object[2];
			// second arg
			checkTopOfStackIsNumber();
			Number num2 = (Number)stack.pop();
			cargs[0] = Double.valueOf(num2.doubleValue());
			cargs[1] = Double.valueOf(num1.doubleValue());
		}
		try {
			// Registered Math methods return double, or long and int (round, getExponent), which
			// invoke boxes as a Number.
			stack.push((Number)meth.invoke(null, cargs));
		} catch (Exception ex) {
			log.log(Level.WARNING, "Cannot invoke "+meth.getName(), ex);
			throw new IllegalArgumentException("Cannot invoke "+
											   meth.getName());
		}
		log.exiting("PostfixCalculator", "calculateMethod");
	}

	private void calculateOperator(String op) {
		log.entering("PostfixCalculator", "calculateOperator", op);
		Number temp;
		Number num2;
		// The operand was checked for enough values when it was added, so these casts and pops
		// rely on addCheckedOperand.
		Number num1 = (Number)stack.pop();
		// bitwise negation
		if (op.equals("~")) {
			// bitwise operations work on the int value
			stack.push(Integer.valueOf(~num1.intValue()));
			return;
		} 
		num2 = (Number)stack.pop();
		// Swap so num1 is the deeper value: "10 4 -" computes 10 - 4 = 6, not -2.
		temp = num1; num1 = num2; num2 = temp;
		if (op.equals("+")) {
			stack.push(add(num1, num2));
		} else if (op.equals("-")) {
			stack.push(subtract(num1, num2));
		} else if (op.equals("*")) {
			stack.push(multiply(num1, num2));
		} else if (op.equals("/")) {
			stack.push(divide(num1, num2));
		} else if (op.equals("%")) {
			stack.push(remainder(num1, num2));
		} else if (op.equals("p")) {
			stack.push(power(num1, num2));
		} else if (op.equals("^")) {
			// "^" is bitwise xor on int values; power is "p", so "2 3 ^" gives 1 and "2 3 p" gives
			// 8.
			stack.push(xor(num1, num2));
		} else if (op.equals("|")) {
			stack.push(or(num1, num2));
		} else if (op.equals("&")) {
			stack.push(and(num1, num2));
		} else if (op.equals("<<")) {
			stack.push(leftShift(num1, num2));
		} else if (op.equals(">>")) {
			stack.push(rightShift(num1, num2));
		} else if (op.equals(">>>")) {
			stack.push(rightShiftZeroFill(num1, num2));
		}
		log.exiting("PostfixCalculator", "calculateOperator");
	}

	/**
	 * Calculate and push the results to the stack
	 * @exception IllegalArgumentException thrown if an illegal number 
	 *                                     of arguments has been specified
	 */
	private void calculate() 
		throws IllegalArgumentException, IllegalStateException 
	{
		log.entering("PostfixCalculator", "calculate");

		// Calling this with an empty stack throws EmptyStackException from peek.
		Object obj = stack.peek();
		if (obj instanceof Number) {
			throw new IllegalArgumentException("Last item isn't an operand or function");
		}

		if (stack.size() < 2) {
			throw new IllegalStateException("Not enough arguments to perform calculation");
		}

		// at this point, the stack will have at least an operand and a number
		Object op = stack.peek();
		if (!(op instanceof String) && !(op instanceof Method)) {
			throw new IllegalStateException("Top of stack isn't an operand"+
											" or function");
		}

		op = stack.pop();
		if (op instanceof String) {
			calculateOperator((String)op);
		} else if (op instanceof Method) {
			calculateMethod((Method)op);
		}

		log.exiting("PostfixCalculator", "calculate");
	}

	// arithmetic operators work on double values
	private Double add(Number num1, Number num2) {
		return Double.valueOf(num1.doubleValue() + num2.doubleValue());
	}

	private Double subtract(Number num1, Number num2) {
		return Double.valueOf(num1.doubleValue() - num2.doubleValue());
	}

	private Double multiply(Number num1, Number num2) {
		return Double.valueOf(num1.doubleValue() * num2.doubleValue());
	}

	private Double divide(Number num1, Number num2) {
		return Double.valueOf(num1.doubleValue() / num2.doubleValue());
	}

	private Double power(Number num1, Number num2) {
		return Double.valueOf(Math.pow(num1.doubleValue(), num2.doubleValue()));
	}

	private Double remainder(Number num1, Number num2) {
		return Double.valueOf(num1.doubleValue() % num2.doubleValue());
	}

	private Integer and(Number num1, Number num2) {
		return Integer.valueOf(num1.intValue() & num2.intValue());
	}

	private Integer or(Number num1, Number num2) {
		return Integer.valueOf(num1.intValue() | num2.intValue());
	}

	private Integer xor(Number num1, Number num2) {
		return Integer.valueOf(num1.intValue() ^ num2.intValue());
	}

	private Integer leftShift(Number num1, Number num2) {
		return Integer.valueOf(num1.intValue() << num2.intValue());
	}

	private Integer rightShift(Number num1, Number num2) {
		return Integer.valueOf(num1.intValue() >> num2.intValue());
	}

	private Integer rightShiftZeroFill(Number num1, Number num2) {
		return Integer.valueOf(num1.intValue() >>> num2.intValue());
	}

	/**
	 * Accepts a calculation of numbers, operands, constants and Math
	 * functions separated by spaces, for example:
	 * <p>1 2.4 + 3.35 *
	 * <p>
	 * @param calculation the String to parse into lexical tokens
	 * @exception IllegalArgumentException if a token isn't a number, operand
	 *                                     or function
 	 */
	public void parseCalculation(String calculation) {
		log.entering("PostfixCalculator", "parseCalculation", calculation);
		// A null calculation throws NullPointerException. Tokens are split on spaces only, so tabs
		// remain inside a token and make it invalid.
		StringTokenizer st = new StringTokenizer(calculation.trim(), " ");
		String token;
		while (st.hasMoreTokens()) {
			token = st.nextToken();
			// A bad token stops parsing but leaves earlier tokens and results on the stack; call
			// reset() or clear() before reusing the calculator.
			add(token);
		}
		log.exiting("PostfixCalculator", "parseCalculation");
	}

	/**
	 * Clear this calculator
	 */
	public void clear() {
		stack.clear();
	}
	
	/**
	 * Returns a String representation of this calculator
	 * @return a String representation of this calculator
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer(stack.size()*2);
		Enumeration enm = stack.elements();
		while (enm.hasMoreElements()) {
			String item = enm.nextElement().toString();
			sb.append(item);
			sb.append("\n");
		}
		return sb.toString();
	}

	/**
	 * Allows calculations to be input from the command-line, in the same
	 * way as {@link #parseCalculation(String)}
	 * @param args the calculation
	 */
	public static void main(String[] args) {
		if (args.length < 1) {
			System.out.println("Please specify the calculation on the command "+
							   "line separated by spaces");
			System.exit(-1);
		}
		PostfixCalculator pc = new PostfixCalculator();
		StringBuffer sb = new StringBuffer(args.length);
		for (int i = 0; i < args.length; i++) {
			sb.append(args[i]);
			sb.append(" ");
		}
		try {
			pc.parseCalculation(sb.toString().trim());
			Double result = pc.getResult();
			// getResult can return null, making doubleValue throw; the catch then prints that
			// exception's message.
			System.out.println(sb.toString().trim()+" = "+result.doubleValue());
		} catch (Exception ex) {
			System.out.println(ex.getMessage());
		}
	}
}
