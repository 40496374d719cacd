/*
 * Mutable int holder whose arithmetic methods update the stored value in place and return the new
 * value.
 */
package GalnoVik;

public class Myint {
	int value;

	Myint(int temp) {
		value = temp;
	}

	public int add(int temp) {
		value = value + temp;
		return value;
	}
	public int subtract (int temp) {
		value = value - temp;
		return value;
	}
	public int multiply (int temp) {
		value = value * temp;
		return value;
	}
	/**
	 * Java integer division truncates toward zero, and a zero divisor throws ArithmeticException.
	 */
	public int divide (int temp) {
		value = value / temp;
		return value;
	}
	public int setValue (int temp) {
		value = temp;
		return value;
	}
	public void zero () {
		value = 0;
	}
	public int getValue () {
		return value;
	}
}
