/*
 * Growable list of integer counts indexed by non-negative ints, where indices never written read
 * as 0.
 */
package ch.velsatec.test.sampling.core;

import java.util.ArrayList;

public final class CountVector
{
	private ArrayList<Integer> values;
	private Integer defaultValue;

	private CountVector(Integer def)
	{
		defaultValue = def;
		values = new ArrayList<>();
	}

	public CountVector()
	{
		this(Integer.valueOf(0));
	}

	public final Integer getValue(int i)
	{
		return values.size() <= i
			? defaultValue
			: values.get(i);
	}

	public final void addTo(int i, Integer value)
	{
		ensureSize(i);
		values.set(i, value + values.get(i));
	}

	public final void setValue(int i, Integer value)
	{
		ensureSize(i);
		values.set(i, value);
	}

	/**
	 * Pads with the default up to and including index i, so writes never go out of range.
	 */
	private void ensureSize(int i)
	{
		while(i >= values.size())
		{
			values.add(defaultValue);
		}
	}
}
