/*
 * Maps one string to another; implementations define the conversion.
 */
package app.download;

public interface StringMapper {

	public String convert(String text);
}
