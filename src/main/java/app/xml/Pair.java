/*
 * Holds two strings as a serializable pair; isComplete is true only when both of them are
 * non-null.
 */
package app.xml;

import java.io.Serializable;

public class Pair implements Serializable
{

	String first;
	String second;
	
	public Pair()
	{};
	
	public Pair(String first, String second)
	{
		this.first=first;
		this.second=second;
	}
	
	public boolean isComplete()
	{
		return first != null && second != null;
	}
	
	public String getFirst()
	{
		return first;
	}
	public String getSecond()
	{
		return second;
	}
	
}
