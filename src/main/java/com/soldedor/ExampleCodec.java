/*
 * Converts a list of example Pairs to one string and back. Each pair's halves are joined with
 * "_____" and the pairs with "-----". WordQueryManager stores the string, and WordInfo parses it.
 */
package com.soldedor;

import app.xml.Pair;

import java.util.ArrayList;
import java.util.List;

public class ExampleCodec {

	public static String serializeExamples(List examples) {
		if (examples != null) {
			StringBuffer sb = new StringBuffer();
			for(int i=0; i<examples.size(); i++) {
				Pair pair = (Pair)examples.get(i);
				String first = pair.getFirst();
				String second = pair.getSecond();
				sb.append(first).append("_____").append(second).append("-----");
			}
			String result = sb.toString();
			int len = result.length();
			int separatorLength = "-----".length();
			// An empty list yields "" here. Otherwise the trailing separator is cut, so pairs
			// (a,b) and (c,d) give "a_____b-----c_____d".
			if(len>=4) {
		    	return result.substring(0, len-separatorLength);
			} else {
				return result;
			}
		}
		return null;
    }
	
	public static List parseExamples(String exampleContent) {
		if(exampleContent == null || exampleContent.trim().length() == 0)
    		return null;
		
		String[] array = exampleContent.split("-----");
    	
		List result = new ArrayList();
		
    	for(String item : array) {
    		String[] pair = item.split("_____");
    		// Pieces that do not split into exactly two parts are dropped, including ones whose
    		// second half is empty.
    		if(pair.length == 2) {
    			result.add(new Pair(pair[0], pair[1]));
    		}
    	}
    	return result;
    }
	
}
