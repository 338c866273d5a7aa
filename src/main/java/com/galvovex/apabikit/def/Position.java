/*
 * A Serializable FloatPoint used for note anchors, with a static helper that parses through
 * Converter.stringToPosition.
 */
package com.galvovex.apabikit.def;

import java.io.Serializable;

public class Position extends FloatPoint implements Serializable {

	private static final long serialVersionUID = 2759347303335698885L;
	public Position() {
		
	}
	public Position(float x, float y) {
		super(x,y);
	}

    public static Position convert2Position(String strPos) {
        return Converter.stringToPosition(strPos);
    }
}
