/*
 * A PrintStream wrapper with one shared instance, created lazily over System.err unless install
 * replaced it first, and a global integer level set through setLevel.
 */
package app.util;

import java.io.PrintStream;

public class LogStream extends PrintStream {
	
	public static int level = 1;
	
    private static LogStream instance;
    
    public static LogStream getInstance() {
    	if (instance == null) {
    		install(System.err);
    	}
        return instance;
    }

    public LogStream(PrintStream out) {
        super(out);
    }

    public static void install(PrintStream out) {
    	instance = new LogStream(out);
    }
    
    public static void setLevel(int level) {
    	LogStream.level = level;
    }
}
