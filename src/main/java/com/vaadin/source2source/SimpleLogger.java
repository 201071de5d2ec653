package com.vaadin.source2source;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

/**
 * Every write is flushed at once. The log methods never throw: any failure, including a writer
 * left null by a failed constructor, is printed to stderr.
 */
public class SimpleLogger {
	private final String dateSpacer= "    ";
	
	//Placeholder variable for the file writer
	Writer logWriter = null;
	
	private boolean withDate;
	
	//Constructor
	public SimpleLogger(String filePath, boolean withDate) { 
		this.withDate = withDate;
		try {		
			File logFile = new File(filePath);	      
			
			// overwrites the log if it exists already
			logWriter = new BufferedWriter(new FileWriter(logFile));
			logWriter.flush();
			
		} catch(Exception e) { 
			// to stderr
			e.printStackTrace(); 
		}
	}

	private String getDateTime() {
		if (withDate) {
			String datetime = LocalDateTime.now().format(DateTimeFormatter.ofPattern("MM/dd/yyyy HH:mm:ss" ));
			return datetime + dateSpacer;
		}
		return "";
	}
	
	//Log information message	
	public void log(String s) {
		try
		{
			logWriter.write(getDateTime()+ s  + "\n");
			logWriter.flush();
			
		} catch(Exception e) { e.printStackTrace(); }
	}

	//Log error message	
	public void error(String s, Throwable t) {
		try
		{
			logWriter.write("ERROR "+getDateTime() + s+"\n");
			// The stack trace goes into the same file under the ERROR line. The flush that follows
			// pushes both to disk.
			t.printStackTrace(new PrintWriter(logWriter));
			logWriter.flush();
			
		} catch(Exception e) { e.printStackTrace(); }	
	}
	
	//Log warning message	
	public void warning(String s) {
		try
		{
			logWriter.write("WARNING "+getDateTime() + s + "\n");
			logWriter.flush();
			
		} catch(Exception e) { e.printStackTrace(); }	
	}
	
	//Close file writer
	public void close() {
		try {
			logWriter.close();
		} catch (Exception e) {
			e.printStackTrace();
		}	
    }
	
	// helper function to readably print how long something took
	// to run
		public static String howLong(long starttime) {
			
			// For example, 999 ms gives "999ms" and 1234 ms gives "1s 234ms".
			long durationInMs=System.currentTimeMillis()-starttime;
			
			if(durationInMs<1000) { 
				return durationInMs+"ms";
			} else {
				
				long seconds=durationInMs/1000;
				long ms=durationInMs%1000;
				
				return seconds+"s "+ms+"ms";
			}
		}
		
		// helper function to return the string stack trace from a throwable...
		// useful if you don't want to lose the stack trace if you're tossing 
		// back error message from a Java exception catch(Exception e) { } block
		public static String getStackTrace(final Throwable throwable) {
		    final StringWriter sw = new StringWriter();
		    // Auto-flush makes sure the whole trace is in the buffer before it is read.
		    final PrintWriter pw = new PrintWriter(sw, true);
		    throwable.printStackTrace(pw);
		    return sw.getBuffer().toString();
		}
}
