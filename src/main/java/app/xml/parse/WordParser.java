package app.xml.parse;

import app.xml.Pair;

import com.soldedor.WordInfo;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads a word-service answer: key (word), ps (phonetics), pron (voice url), pos and acceptation
 * pairs (meaning) and sent elements holding orig and trans (examples).
 */
public class WordParser
{
	private Element root;

	public WordParser(Element root)
	{
		this.root = root;
	}

	/**
	 * Null when the answer has no acceptation, which is how the service marks an unknown word.
	 */
	public WordInfo parse()
	{
		NodeList acceptations = root.getElementsByTagName("acceptation");
		if(acceptations.getLength() == 0)
			return null;

		// Each meaning is its part of speech followed by its acceptation, one per line.
		NodeList posList = root.getElementsByTagName("pos");
		StringBuffer mean = new StringBuffer();
		for(int i = 0; i < acceptations.getLength(); i++)
		{
			if(i < posList.getLength())
				mean.append(posList.item(i).getTextContent().trim());
			mean.append(acceptations.item(i).getTextContent().trim()).append("\n");
		}

		List examples = new ArrayList();
		NodeList sents = root.getElementsByTagName("sent");
		for(int i = 0; i < sents.getLength(); i++)
		{
			Element sent = (Element)sents.item(i);
			examples.add(new Pair(firstText(sent, "orig"), firstText(sent, "trans")));
		}

		WordInfo info = new WordInfo();
		info.setWord(firstText(root, "key"));
		info.setPron(firstText(root, "ps"));
		info.setVoice(firstText(root, "pron"));
		info.setMean(mean.toString().trim());
		info.setExamples(examples);
		return info;
	}

	// Trimmed text of the first element named tag under parent, or null when there is none.
	private static String firstText(Element parent, String tag)
	{
		NodeList list = parent.getElementsByTagName(tag);
		return list.getLength() == 0 ? null : list.item(0).getTextContent().trim();
	}
}
