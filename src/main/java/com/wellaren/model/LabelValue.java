/*
 * A label with its value, as the statistics card's rows take them.
 */
package com.wellaren.model;

public final class LabelValue
{
	public String label;
	public String value;
}
