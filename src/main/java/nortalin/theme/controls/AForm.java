/*
 * Builds one Form of theme controls from text lines and shows it on the shared Display. Each line
 * becomes a ColorControl or an ImageControl, kept in cCtls or iCtls.
 */
package nortalin.theme.controls;

import nortalin.TEA2M;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

public class AForm
{
	public static Display disp;
	public Form f;

	public Vector cCtls = new Vector();	// список color-"компонентов"
	public Vector iCtls = new Vector();	// image-"компонентов"

	//---------------------------------------

	public AForm(String title, Vector lines)
	{
		f = new Form(title);
		f.addCommand( Manager.cBack );
		f.setCommandListener(Manager.instance);

		// This is set before the loop because each control appends itself to the static form it
		// reads when it is constructed.
		ColorControl.dForm = f;
		ImageControl.dForm = f;

		Enumeration e = lines.elements();
		String control;
		while (e.hasMoreElements())
		{
			control = ((String) e.nextElement()).trim();
			// A line "c,Background,Desktop" gives caption "Background" and key "Desktop", and its
			// first letter picks the control type.
			String caption = control.substring(control.indexOf(',') + 1, control.lastIndexOf(','));
			String key = control.substring(control.lastIndexOf(',') + 1);

			if( control.startsWith("c") ) cCtls.addElement( new ColorControl(caption, key) );
			else
				if( control.startsWith("i") ) iCtls.addElement( new ImageControl(caption, key) );
				else TEA2M.prt("(!)\""+ control +"\" не распознан"); 
		}
	}

	public void show()
	{
		disp.setCurrent( f );
	}
}
