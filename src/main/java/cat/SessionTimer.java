/*
 * Counts a session down once per timer run and shows the remaining time in shared CAT fields. The
 * count starts at 898, so the first text is "14:58". Above one minute the text is black, and in
 * the last minute it is red. At zero it shows an expiry message, and thirty runs later it clears
 * the display. The auth-state field is reset at both points.
 */
package cat;

import java.awt.Color;
import java.util.Timer;
import java.util.TimerTask;

public class SessionTimer extends TimerTask {

    public int count = 898;
    public Timer internal_timer;

	public SessionTimer(){
	}

	public void run(){

		// More than one minute left
		if (count > 60){
			CAT.jtxtSessionTime.setForeground(Color.BLACK);
            CAT.jtxtSessionTime.setText(formatSeconds(count));

		}else if (count <= 60 && count > 0){
			CAT.jtxtSessionTime.setForeground(Color.RED);
			CAT.jtxtSessionTime.setText(formatSeconds(count));
		}

		// Counting stops below -30, so the zero and -30 branches each fire on only one run. After
		// the -30 run the count rests at -31 and the display is no longer touched.
		if (count >= -30){
			count--;
		}

		// Session expired
		if (count == 0){
			CAT.jtxtSessionTime.setForeground(Color.RED);
			CAT.jtxtSessionTime.setText("Session expired");
			CAT.jTxtAuthState.setText("00000000");
		}

		// Clear Session information
		if(count == -30){
			CAT.jtxtSessionTime.setForeground(Color.BLACK);
			CAT.jtxtSessionTime.setText("Session: ---");
			CAT.jTxtAuthState.setText("00000000");
		}
	}

    /**
     * Example: 898 seconds gives 14 minutes and 58 seconds. Single digits get a leading zero, so
     * 65 gives "01:05".
     */
    private String formatSeconds(int secondsCount) {
        int minutes = secondsCount / 60;
        int seconds = secondsCount - (minutes * 60);
        String minutesStr = Integer.toString(minutes);
        if (minutesStr.length() == 1) {
            minutesStr = "0" + minutesStr;
        }
        String secondsStr = Integer.toString(seconds);
        if (secondsStr.length() == 1) {
            secondsStr = "0" + secondsStr;
        }
        return "Session ends in " + minutesStr + ":" + secondsStr;
    }
}
