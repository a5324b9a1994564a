/*
 * Receives SAX callbacks for a theme file and copies values into the static fields of XML. The
 * root element's version attribute goes to XML.thmver, and each other element gives one Color,
 * Source or Value attribute to XML.entries.
 */
package nortalin.theme;

import nortalin.TEA2M;

import org.xml.sax.Attributes;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

class SAXHandler extends DefaultHandler
{
	/**
	 * The XML argument is not kept, because every result goes to static fields.
	 */
	SAXHandler(XML xml) {}

	public void startDocument() {}

	/* Получаем информацию из свойств
	 * <Battery_bar Anchor="4" X="6" Y="6" Width="179" Height="4" Value="3"/>
	 */
	public void startElement(String namespaceURI, String name, String qName, Attributes atts)
	{
		try
		{
			if ( qName.equals(XML.ROOT_ELEMENT) ) XML.thmver = atts.getValue("version"); 
			else
			{
				// The key is "element attribute", so <Battery_bar Value="3"/> stores "Battery_bar
				// Value" -> "3"; the break keeps only the first matching attribute of an element.
				for (int i=0; i<atts.getLength(); i++)
				{
					if( atts.getQName(i).equalsIgnoreCase("Color") ||
						atts.getQName(i).equalsIgnoreCase("Source") ||
						atts.getQName(i).equalsIgnoreCase("Value") )
					{
						XML.entries.put( (qName +" "+ atts.getQName(i) ), atts.getValue(i));
						break;
					}
				}
			}
		}
		catch (Exception e)
		{
			TEA2M.prt("Ошибка обработки пункта " + qName);
		}
	}

	public void error(SAXParseException exception) {}

	public void characters(char[] ch, int start, int length) {}

	public void fatalError(SAXParseException exception) {}

	public void processingInstruction(String target, String data) {}

	public void endDocument() {}

	public void endElement(String namespaceURI, String localName, String qName) {}
}
