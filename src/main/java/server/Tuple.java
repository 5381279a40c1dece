package server;

import java.io.Serializable;

/**
 * A pair of values; it travels inside the messages, so both values must be serializable.
 */
public class Tuple<A, B> implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * No equals or hashCode, so two tuples compare by identity.
	 */
	public A first;
	public B second;

	public Tuple(A first, B second) {
		this.first = first;
		this.second = second;
	}
}
