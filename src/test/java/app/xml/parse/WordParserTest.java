/*
 * Parses dictionary answers into DOM with root, passes them to WordParser and checks the WordInfo
 * built from a full answer, and that an answer holding only a key gives null.
 */
package app.xml.parse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import app.xml.Pair;

import com.soldedor.WordInfo;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Element;

public class WordParserTest {
	static Element root(String xml) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
	}

	@Test
	public void fullAnswerGivesEveryFieldAndAnAnswerWithoutMeaningNone() throws Exception {
		WordInfo info = new WordParser(root("<?xml version=\"1.0\" encoding=\"UTF-8\"?><dict><key>light</key>"
				+ "<ps>laɪt</ps><pron>http://res.example/light-uk.mp3</pron><ps>laɪt2</ps><pron>http://res.example/light-us.mp3</pron>"
				+ "<pos>n.</pos><acceptation>光；灯；\n</acceptation><pos>adj.</pos><acceptation>轻的；</acceptation>"
				+ "<sent><orig>\nTurn on the &lt;em&gt;light&lt;/em&gt;.\n</orig><trans>\n开灯。\n</trans></sent>"
				+ "<sent><orig>A light bag.</orig><trans>一个轻的包。</trans></sent></dict>")).parse();
		assertEquals("light", info.getWord());
		// Only the first ps and the first pron are used; the second pair is ignored.
		assertEquals("laɪt", info.getPron());
		assertEquals("http://res.example/light-uk.mp3", info.getVoice());
		// Each pos is joined directly to the acceptation after it, keeping that acceptation's own
		// line break, and the two pairs follow each other with nothing between.
		assertEquals("n.光；灯；\nadj.轻的；", info.getMean());
		assertEquals(2, info.getExamples().size());
		Pair first = (Pair) info.getExamples().get(0);
		// Example text is trimmed of its surrounding line breaks, and the escaped tags come back
		// as literal em markup once the XML parser decodes them.
		assertEquals("Turn on the <em>light</em>.", first.getFirst());
		assertEquals("开灯。", first.getSecond());
		assertEquals("一个轻的包。", ((Pair) info.getExamples().get(1)).getSecond());

		assertNull(new WordParser(root("<dict><key>qwzx</key></dict>")).parse());
	}
}
