/*
 * Polls the host clock and the device clock in a loop on its own thread, which the constructor
 * starts, and publishes formatted date and time strings in static fields that the getters return.
 * Each pass formats the host date (LONG) and time (MEDIUM) and fetches the device time string via
 * CSJApi.CSGetTime. It then parses and formats that string the same way and repaints the four
 * given components so they redraw from the getters.
 */
package cat;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JComponent;

public class DateTimeThread extends Thread {
	
	private static String				strSysDate = "not available";
	private static String				strSysTime = "not available";
	private static String				strCSDate = "not available";
	private static String				strCSTime = "not available";
	
	Calendar				cal;
	DateFormat				df;
	SimpleDateFormat 		df_date_time;
	Date					cs_date;
	
	
    private JComponent compSysDate;
    private JComponent compSysTime;
    private JComponent compCSDate;
    private JComponent compCSTime;
	
	// Construktor
	// -----------------
	public DateTimeThread(JComponent compSysDate,JComponent compSysTime,JComponent compCSDate,JComponent compCSTime)
	{
		this.compSysDate = compSysDate;
		this.compSysTime = compSysTime;
		this.compCSDate = compCSDate;
		this.compCSTime = compCSTime;
		
        // Starts polling as soon as the object exists, so the four components must already be
        // non-null.
        start();
	}

	// run
	// ---------
	public void run()
	{
		// run while the global clock flag is set
        while(Global.b_ClockActive ) 
        {
        	//request system date
	   		df = DateFormat.getDateInstance(DateFormat.LONG);
	   		cal = Calendar.getInstance();
	   		strSysDate = df.format(cal.getTime());
	   		
	   		//request system time
	   		df = DateFormat.getTimeInstance(DateFormat.MEDIUM);
	   		cal = Calendar.getInstance();
	   		strSysTime = df.format(cal.getTime());
	   		
	   		//request CryptoServer time
	   		strCSDate = CSJApi.CSGetTime();
	   		// Any reply containing "Error" resets both device strings to "not available".
	   		if (strCSDate.indexOf("Error") != -1){
	   		      strCSDate = "not available";
	   		      strCSTime = "not available";
	   		}else{
		   		//build date + time from the CryptoServer time string (characters 6-15 and 24-31)
		   		df_date_time = new SimpleDateFormat("dd.MM.yyyyHH:mm:ss");	   		
		   		try {
		   			// Joins the 10 characters at index 6 to 15, matching dd.MM.yyyy, with the 8 at
		   			// index 24 to 31, matching HH:mm:ss. A parse failure ends the thread.
		   			cs_date = df_date_time.parse(strCSDate.substring(6, 16) + strCSDate.substring(24, 32));
				} catch (ParseException e1) {
					e1.printStackTrace();
					return;
				}
		   		//format CryptoServer date
		   		df = DateFormat.getDateInstance(DateFormat.LONG);
		   		strCSDate = df.format(cs_date);
		   		if(strCSDate == null)
		   			strCSDate = "not available";
		   		
		   		//format CryptoServer time
		   		df = DateFormat.getTimeInstance(DateFormat.MEDIUM);
		   		strCSTime = df.format(cs_date);
		   		if(strCSTime == null)
		   			strCSTime = "not available";
	   		}
	   		
	   		//update text fields
	   		compSysDate.repaint();
	   		compSysTime.repaint();
	   		compCSDate.repaint();
	   		compCSTime.repaint();
	   		
	   		//sleep 10 milliseconds
	   		try{
	   			// Loops again after 10 ms; an interrupt ends the thread.
	   			DateTimeThread.sleep(10);
	   		}catch(java.lang.InterruptedException e){
	   			return;
	   		}
        }
    }

	public static String getSysDate(){
		return strSysDate;
	}
	public static String getSysTime(){
		return strSysTime;
	}
	public static String getCSDate(){
		return strCSDate;
	}
	public static String getCSTime(){
		return strCSTime;
	}
	
}
