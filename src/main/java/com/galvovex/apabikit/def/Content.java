/*
 * Holds the text body of an annotation as an XML Content node with no attributes: loading stores
 * the element text, and saving writes it back as text.
 */
package com.galvovex.apabikit.def;

import java.io.IOException;
import java.io.Serializable;

import org.xmlpull.v1.XmlSerializer;

public class Content extends XmlAccessLogicForWithoutSubNodes implements Serializable{

	/**
	 * 序列号
	 */
	private static final long serialVersionUID = -5582260757597345650L;
	private String mContent = "";
	@Override
	public String getType(){
		return "Content";
	}
	@Override
	public void saveAttributes(XmlSerializer serializer)
			throws IllegalArgumentException, IllegalStateException, IOException {		
	}

	@Override
	public void onTextLoaded(String text) {
		mContent = text;

	}

	@Override
	public void onAttributesLoaded(AttributeTempStore attributesTempStore) {
		
	}

	@Override
	public void saveText(XmlSerializer serializer)
			throws IllegalArgumentException, IllegalStateException, IOException {

		// Only onTextLoaded can leave null here, and in that case no text is written.
		if( mContent == null ) {
			return;
		}
		serializer.text(mContent);
		
	}
	
	public void setContent( String content ) {

		// Null is stored as the empty string, so saveText then writes an empty text node rather
		// than skipping it.
		mContent = ( content == null ? "" : content );
	}
	
	public String getContent() {

	    return (mContent == null ? "" : mContent );
	}	
}
