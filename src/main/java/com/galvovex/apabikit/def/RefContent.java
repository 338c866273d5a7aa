/*
 * Wraps a SegmentReference as the "RefContent" XML node. segRef is its only child node, and its
 * attributes are also written onto this element by saveAttributes.
 */
package com.galvovex.apabikit.def;

import java.io.IOException;
import java.io.Serializable;

import org.xmlpull.v1.XmlSerializer;

public class RefContent extends XmlAccessLogic implements Serializable {
	
	private static final long serialVersionUID = -8222665053498298882L;

	public SegmentReference segRef = new SegmentReference();

	@Override
	public String toString() {
		return segRef.toString();
	}
	@Override
	public XmlAccessor getSubNodeAccessor(int index) {
		// Returns segRef for any index.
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
	public void onAttributesLoaded(AttributeTempStore attributesTempStore) {
	}
	@Override
	public void onTextLoaded(String text) {
	}
	@Override
	public void saveAttributes(XmlSerializer serializer)
			throws IllegalArgumentException, IllegalStateException, IOException {
		// The segment's attributes are emitted on the RefContent element itself, which has none of
		// its own.
		segRef.saveAttributes(serializer);
	}
	@Override
	public void saveText(XmlSerializer serializer)
			throws IllegalArgumentException, IllegalStateException, IOException {
	}
	
	public void copyTo(RefContent dest) {
		// Copies into dest's existing segRef instead of replacing its reference.
		segRef.copyTo(dest.segRef);
	}
}
