/*
 * Keeps at most one directory-watcher thread in a static field. startWatcher creates, names and
 * starts it only when the field is empty, so later calls are ignored until endWatcher stops the
 * thread and clears the field.
 */
package com.cymelia.importazioni.Vecturis;

import com.cymelia.editor.TrenoBase;

import java.nio.file.Path;

public class VecturisWatchDir {
	private static VecturisWatchDirThread vecturisWatchDirThread;
	
	private VecturisWatchDir() {
	}
	
	public static boolean inizializzato(){
		return vecturisWatchDirThread!=null;
	}
	
	public static void startWatcher(TrenoBase trenoBase, int idTipoCodice, Path directory){
        if(vecturisWatchDirThread==null){
        	vecturisWatchDirThread = new VecturisWatchDirThread(trenoBase, idTipoCodice, directory);
        	vecturisWatchDirThread.setName("vecturisWatchDirThread");
        	vecturisWatchDirThread.start();
        }
	}

	public static void endWatcher(){
		if(vecturisWatchDirThread!=null){
			vecturisWatchDirThread.termina();
		}
		// Cleared even when no thread was running, so inizializzato reports false afterwards in
		// every case.
		vecturisWatchDirThread = null;
	}
	
}
