package com.soldedor;

import java.io.Serializable;
import java.util.List;

/**
 * Carries one dictionary entry between the database, the network parser and WordActivity. Being
 * Serializable lets it travel as an Intent extra.
 */
public class WordInfo implements Serializable {

	private String word;
	private String pron;
	private String voice;
	private String mean;
	/**
	 * A list of Pair, or null when the stored example string is null or blank.
	 */
	private List examples;
	
	public WordInfo() {
		
	}
	
	/**
	 * Takes the examples in ExampleCodec's string form and parses them into Pairs.
	 */
	public WordInfo(String word, String pron, String voice, String mean, String examples) {
		this.word = word;
		this.pron = pron;
		this.voice = voice;
		this.mean = mean;
		this.examples = ExampleCodec.parseExamples(examples);
	}

	public String getWord() {
		return word;
	}

	public void setWord(String word) {
		this.word = word;
	}

	public void setExamples(List examples) {
		this.examples = examples;
	}

	public String getPron() {
		return pron;
	}

	public void setPron(String pron) {
		this.pron = pron;
	}

	public String getMean() {
		return mean;
	}

	public void setMean(String mean) {
		this.mean = mean;
	}

	public List getExamples() {
		return examples;
	}
	
	public void setVoice(String voice) {
    	this.voice = voice;
    }
	
	public String getVoice() {
    	return voice;
    }

}
