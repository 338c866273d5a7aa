/*
 * A FloatPoint that can be Java-serialized, with a factory that parses a string through Converter.
 */
package com.galvovex.apabi.domain.readingdata.basics;

import com.galvovex.apabi.domain.FloatPoint;
import com.galvovex.apabi.domain.readingdata.spec.Converter;

import java.io.Serializable;

public class Position extends FloatPoint implements Serializable{
	private static final long serialVersionUID = 2759347303335698885L;

	public Position() {
	}

	public Position(float x, float y) {
		super(x,y);
	}
	
	public static Position convert2Position(String string) {
		return Converter.stringToPosition(string);
	}
	
	
}
