/*
 * Downloads XML text from a URL and parses it into a DOM, exposing its root element. Any failure
 * is printed and leaves the document and the root null, so getRoot then returns null.
 */
package app.xml;

import com.common.util.io.UrlTextReader;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

public class XmlDocument
{
	private Document document;
	private Element root;
	
	public XmlDocument(String url)
	{
		
		try
		{
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			try
			{
				// keep external entities from being resolved
				dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			}
			catch(ParserConfigurationException e)
			{
				// not every parser supports these features
			}
			DocumentBuilder db = dbf.newDocumentBuilder();
			// If createSource failed it returns null, parse then throws, and the catch below
			// leaves both fields null.
			document = db.parse(createSource(url, "UTF-8"));
			root =document.getDocumentElement();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
    private InputSource createSource(String url ,String encoding)
    {
    	InputSource source = null;
    	try
    	{
    		// The text is decoded as UTF-8 here; the reader then supplies characters, so the
    		// encoding set below does not change how they are read.
    		String xml =  UrlTextReader.fetchText(url,"UTF-8");
    		StringReader reader = new StringReader(xml);
    		source = new InputSource(reader);
    		source.setEncoding(encoding);
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    	}
    	return source;
    	
    }
    
	public Element getRoot()
	{
		return root;
	}
}
