/*
 * Wraps a single SegmentReference as the RefContent XML element, so a mark's positions sit one
 * level below the mark. Its only child is that segment, its attributes are whatever the segment
 * writes, and copying and toString delegate to it.
 */
package com.galvovex.apabi.domain.readingdata.datadefs;

import com.galvovex.apabi.domain.readingdata.access.AttributeTempStore;
import com.galvovex.apabi.domain.readingdata.access.XmlAccessLogic;
import com.galvovex.apabi.domain.readingdata.access.XmlAccessor;

import java.io.IOException;
import java.io.Serializable;

import org.xmlpull.v1.XmlSerializer;

public class RefContent extends XmlAccessLogic implements Serializable
{
	private static final long serialVersionUID = -8222665053498298882L;
	public SegmentReference segRef = new SegmentReference();
	
	//do nothing
	public RefContent()
	{
	}
	
	@Override
	public String toString()
	{
		return segRef.toString();
	}

	@Override
	public XmlAccessor getSubNodeAccessor(int index) {
		// The index is ignored because there is exactly one child.
		return segRef;
	}

	@Override
	public int getSubNodeCount() {
		return 1;
	}

	@Override
	public String getType() {
		return "RefContent";
	}

	@Override
	public void onTextLoaded(String text) {
		
	}

	@Override
	public void onAttributesLoaded(AttributeTempStore attributesTempStore)
	{

	}

	@Override
	public void saveAttributes(XmlSerializer serializer) throws IllegalArgumentException, IllegalStateException, IOException
	{
		segRef.saveAttributes(serializer);
	}

	@Override
	public void saveText(XmlSerializer serializer) throws IllegalArgumentException, IllegalStateException, IOException {
		
	}

	public void copyTo(RefContent dst) {
		// Copies the positions into dst's existing segment rather than replacing it, so dst must
		// already hold a segment.
		segRef.copyTo(dst.segRef);
	}
}
