package com.galvovex.apabikit.def;

import com.galvovex.apabi.reader.view.DividePageTask;

/**
 * The pagination updater of the reader, plus the start and cancel notices of the kit.
 */
public interface DividePageUpdater extends DividePageTask.DividePageUpdater {
	public void onDivideStart();

	public void onCancle();
}
