/*
 * Holds plain text for a Content XML element that has no attributes or children: loading stores
 * the element text, and saving writes it back as the element's text. The setter and getter both
 * map null to an empty string.
 */
package com.galvovex.apabi.domain.readingdata.datadefs;

import com.galvovex.apabi.domain.readingdata.access.AttributeTempStore;
import com.galvovex.apabi.domain.readingdata.access.XmlAccessLogicForWithoutSubNodes;

import java.io.IOException;
import java.io.Serializable;

import org.xmlpull.v1.XmlSerializer;

public class Content extends XmlAccessLogicForWithoutSubNodes implements Serializable {
    private static final long serialVersionUID = -5582260757597345650L;
    private String mContent = "";
    
    public Content(){}
    @Override
    public String getType() {
        return "Content";
    }


    @Override
    public void saveAttributes(XmlSerializer serializer) throws IllegalArgumentException, IllegalStateException, IOException
    {
    }

    @Override
    public void onTextLoaded(String text) {
        mContent = text;
    }

    @Override
    public void onAttributesLoaded(AttributeTempStore attributesTempStore) {
        
    }
	@Override
	public void saveText(XmlSerializer serializer) throws IllegalArgumentException, IllegalStateException, IOException
	{
		// Guards against a null that setContent cannot produce but onTextLoaded could pass
		// through.
		if(mContent == null)
			return;
		serializer.text(mContent);
	}
	
	public void setContent(String content)
	{
		mContent = (content == null ? "" : content);
	}
	
	public String getContent()
	{
		return (mContent == null? "" : mContent);
	}
}
