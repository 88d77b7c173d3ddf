/*
 * Reads a licenses XML resource into a list of License entries. Parse walks pull-parser events:
 * each licenses or license start tag captures the name and type attributes, text events keep the
 * latest text, and each end tag turns the current values into a License of file or library type.
 * Any other tag name, a missing value or an unknown type aborts with XmlPullParserException, and
 * the parser is closed only when the document end is reached.
 */
package com.talderex.daily.support.license;

import android.content.res.XmlResourceParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ParseLicenseXml {


	private static final String TAG_ROOT				= "licenses";
	private static final String TAG_CHILD				= "license";

	private static final String ATTR_NAME				= "name";
	private static final String ATTR_TYPE				= "type";

	private static final String VALUE_FILE				= "file";
	private static final String VALUE_LIBRARY			= "library";

	public static List<License> Parse(XmlResourceParser parser)
			throws XmlPullParserException, IOException {
		
		String nameValue = null;
		String typeValue = null;
		String textValue = null;
		List<License> licenses = new ArrayList<License> ();

				int eventType = parser.getEventType();
				
		while (eventType != XmlPullParser.END_DOCUMENT){
				
			if ( eventType == XmlPullParser.START_TAG ) {

				// The root's attributes are read too, and each license start tag then overwrites
				// them.
				if ( parser.getName().equals( TAG_ROOT ) || parser.getName().equals( TAG_CHILD ) ) {
					nameValue = parser.getAttributeValue(null, ATTR_NAME);
					typeValue = parser.getAttributeValue(null, ATTR_TYPE);
							
				} else {	
					throw new XmlPullParserException ( "Error in xml: tag isn't '" + ""
										+ TAG_ROOT + "' or '" + TAG_CHILD + "' " + "at line:" + parser.getLineNumber() );
				}
			
			} else if ( eventType == XmlPullParser.TEXT ){
					
				// textValue keeps only the most recent TEXT event and is never reset between
				// entries.
				textValue = parser.getText();
					
			} else if ( eventType == XmlPullParser.END_TAG ){
						
					// Name and type are re-read at each start tag, but text carries over, so a
					// license with no text of its own reuses the previous license's text. The
					// root's end tag also lands here and adds nothing when all three values are
					// set.
					if ( nameValue == null  || typeValue == null || textValue == null || parser.getName().equals( TAG_ROOT )  ) {
								
						if ( nameValue == null ) {
									
							throw new XmlPullParserException ( "Error in xml: doesn't contain a 'name' at line:" 
														+ parser.getLineNumber() );
						} else if ( typeValue == null ) {
									
							throw new XmlPullParserException ( "Error in xml: doesn't contain a 'type' at line:" 
														+ parser.getLineNumber() );
						} else if ( textValue == null ){
							
							throw new XmlPullParserException ( "Error in xml: doesn't contain a 'license text' at line:" 
														+ parser.getLineNumber() );
						}
					} else if ( typeValue.equals( VALUE_FILE ) ) {		//Types: (0)file and (1)lib
									
						licenses.add( new License ( nameValue, 
															License.TYPE_FILE, 
															textValue ) );

						System.out.println( nameValue );
								
					} else if ( typeValue.equals( VALUE_LIBRARY ) ) {
									
						// For example, a license tag with name "x", type "library" and body "text"
						// becomes License("x", TYPE_LIBRARY, "text").
						licenses.add( new License ( nameValue, 
															License.TYPE_LIBRARY, 
															textValue ) );
								
						System.out.println( nameValue );
								
					} else {
								
						throw new XmlPullParserException ( "Error in xml: 'type' isn't valid at line:" 
														+ parser.getLineNumber() );
						
					} 
			}
										
			eventType = parser.next();

		}
	
		// Reached only after END_DOCUMENT; any exception thrown above skips this close.
		parser.close();

		return licenses;
	}
}
