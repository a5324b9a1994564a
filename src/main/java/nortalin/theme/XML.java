package nortalin.theme;

import nortalin.TEA2M;
import nortalin.fs.FSWork;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.io.file.FileConnection;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import other.Config;

/**
 * Holds the theme in the static table entries, keyed "element attribute" (e.g. "Desktop Color"),
 * and reads and writes Theme.xml inside path.
 */
public class XML
{
	public static String path;
	public static String thmver = "4.7";
	public static Hashtable entries = new Hashtable();

	public static final String ROOT_ELEMENT = "Sony_Ericsson_theme";
	
	//---------------------------------------

	/*
	 * Проверка директории
	 */
	public static void prepare(String work_dir)
	{
		path = work_dir;
		// Entries of the theme opened before are dropped with its files.
		entries.clear();
		// File names are appended straight to path, so it must end with "/".
		if (!path.endsWith("/")) path += "/"; //добавляем / в конец пути если её там нет

		try
		{
			// An existing directory is always erased, so prepare discards any earlier theme files
			// there; errors are ignored.
			if( !FSWork.exists(path) ) FSWork.mkdir(path);
			else
				FSWork.erase(path); //удаляем все старые файлы в папке полюбому
		}
		catch (Exception e) {}
	}
	
	public void parseXML()
	{
		DataInputStream ins;
		byte[] data;
		FileConnection fc;

		// path is set only by prepare, so prepare must run first.
		final String fileName = path + "Theme.xml";

		try
		{
			fc = FSWork.getFC(fileName);
			ins = fc.openDataInputStream();
			data = new byte[(int) fc.fileSize()];
			ins.readFully(data);
			ins.close();
			fc.close();
			
			if (Config.useIntXML)
			{
				// читаем файл построчно. Сами делим строку на данные для хэштаблицы.

				String fileToStr = new String(data);
				char ch;

				StringBuffer strBuf = new StringBuffer();
				for (int i = 0; i < fileToStr.length(); i++)
				{
					// Dropping '\r' makes CRLF files split the same way as LF files.
					if ( (ch = fileToStr.charAt(i)) == '\r') continue;

					// A line is handled only when its '\n' arrives; text after the last newline
					// stays in the buffer.
					if (ch == '\n')
					{
						String part = strBuf.toString();
						String key = "";
						String value = "";

						try
						{
							part = part.trim(); // удаляем пробелы
							
							// Lines shorter than two characters throw here; the catch leaves key
							// empty, so the line is skipped.
							if (part.charAt(1) == '?') //<?xml version="1.0"?>
							{
								// это не нужно)
							}
							else
							{
								// The key is the text between '<' and the first '=', e.g. <Desktop
								// Color="0x00FF00"/> gives "Desktop Color", and the value gives
								// "0x00FF00".
								key = part.substring(part.indexOf('<') + 1, part
										.indexOf('='));

								// Style entries carry both Source and Type attributes, so only the
								// Source value is taken.
								if (key.indexOf("style") == -1) // если это не файлы, а цвета
								{
									value = part.substring(part.indexOf('"') + 1, part
											.lastIndexOf('"', part.length() - 2));
								}
								else // <sms_style Source="f_sms_style.dat" Type="File"/>
								{
									// 8 is the length of Source=".
									final int start_idx = part.indexOf("Source=\"");
									// если атрибут найден
									if (start_idx != -1) value = part.substring(
											start_idx + 8,
											part.indexOf("\"", start_idx + 9));
								}
							}			
						}
						catch (Exception e) {}
						
						// Lines that yield an empty key or value do not reach entries.
						if (!key.equals("") && !value.equals(""))
						{
							if (key.equals(ROOT_ELEMENT + " version")) thmver = value; 
							else entries.put(key, value);
						}
						strBuf.setLength(0);
					}
					else strBuf.append(ch);
				}
			}
			else
			{
				// The SAX path fills entries through SAXHandler instead.
				ByteArrayInputStream istream = new ByteArrayInputStream(data);
	
				SAXParserFactory factory = SAXParserFactory.newInstance();
				SAXParser parser = factory.newSAXParser();
				parser.parse(istream, new SAXHandler(this));
			}
		    
			TEA2M.prt("Версия темы: " + thmver);
		}
		catch (Exception ioe)
		{
			// Any failure, including a missing file, is only printed; entries parsed before it
			// stay in entries.
			TEA2M.prt("IO error: " + ioe.toString());
		}
	}
	
	//------------------------------------------
	// геттер-сеттер
	//------------------------------------------
	
	public static final String get(String referenceName, int type)
	{
		// Type 1 looks up name + " Color", type 2 name + "_image Source", any other type the name
		// unchanged; absent keys give "", never null.
		switch(type)
		{
			case 1: referenceName += " Color"; break;
			case 2: referenceName += "_image Source"; break;
		}
		if ( entries.containsKey(referenceName) ) return (String) entries.get(referenceName);
		else return "";
	}

	public static final void set(String referenceName, String value, int type)
	{
		switch(type)
		{
			case 1: referenceName += " Color"; break;
			case 2: referenceName += "_image Source"; break;
		}

		// An empty value removes the key, so it is left out of the next assemble.
		if ( value.equals("") ) entries.remove(referenceName);
		else entries.put(referenceName, value);
	}
	
	//-----------------------------------------------
	// всё для создания файла
	//-----------------------------------------------

	public static void assemble()
	{
		String[] ss;
		StringBuffer out = new StringBuffer();

		out.append("<?xml version=\"1.0\"?>\n");
		out.append("<!--Created with nortaLin ThemeEditorA2 v."+ TEA2M.appVer +"-->\n");
		out.append("<"+ ROOT_ELEMENT +" version=\"" + thmver + "\">\n");

		// Entries are written in ascending key order; each key "element attribute" rebuilds a tag
		// such as <Desktop Color="..."/>.
		ss = sort();
		for (int i=0; i<ss.length; i++)
		{
			out.append("  <"+ ss[i] +"=\"" 
					+ entries.get(ss[i]) + ((ss[i].indexOf("style") != -1 ) ? "\" Type=\"File\"/>\n" : "\"/>\n"));
		}
		
		out.append("</"+ ROOT_ELEMENT +">");

		FileConnection fc;
		OutputStream ous;

		try
		{
			fc = FSWork.getFC(path + "Theme.xml");
			// Truncating first keeps a longer old file from leaving trailing bytes after the new
			// text.
			if(fc.exists()) fc.truncate(0);
			else fc.create();

			ous = fc.openOutputStream();
			ous.write( out.toString().getBytes());
			ous.close();
			fc.close();
		}
		catch (IOException ex)
		{
			TEA2M.prt( ex.getClass().getName() );
		}
	}
	
	/**
	 * Exchange sort by String.compareTo, so uppercase letters sort before lowercase; O(n²) in the
	 * number of entries.
	 */
	public static String[] sort()
	{
		String q;
		Enumeration e = entries.keys();
		String[] sort = new String[entries.size()];
		int c = 0;

	    while( e.hasMoreElements() )
	    {
	        sort[c] = (String) e.nextElement();
 	        c++;
	    }

	    // сортировка элементов в массиве
		for (int i=0; i<sort.length; i++)
		{
			for (int x=i+1; x<sort.length; x++)
			{
				if( sort[i].compareTo(sort[x]) > 0 )
				{
					q = sort[i];
					sort[i] = sort[x];
					sort[x] = q;
				}
			}
		}
		return sort;
	}
}
