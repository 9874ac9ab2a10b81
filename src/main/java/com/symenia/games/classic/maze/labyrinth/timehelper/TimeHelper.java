/*
 * Turns a millisecond duration into whole seconds, written into one reused StringBuilder, and
 * returns the fixed zero text for zero or negative input. Each call clears and returns that same
 * builder, so one call's result is overwritten by the next.
 */
package com.symenia.games.classic.maze.labyrinth.timehelper;

public class TimeHelper {
	final String zeroTimeText = "00:00";
	
	StringBuilder timeBuilder;
	
	public TimeHelper(){
		timeBuilder = new StringBuilder(20);
	}

	private void append(StringBuilder dest, String type, int places, long t, boolean leadingZeros) {
		dest.append(type);

		if (places > 1) {
			long v = t;
			
			int p = places - 1;

			// Counts the digits of t to get p, the number of zeros that would pad t to the width
			// given by places. For example, places 3 and t 7 give p 2, which would print "007".
			while (v > 9 && p > 0) {
				p--;
				v /= 10;
			}

			if (leadingZeros) {
				for (int k = 0; k < p; k++)
					dest.append('0');
			}
		}

		dest.append(t);
	}
	
	public StringBuilder formatTime(long timeInMillis) {
		timeBuilder.setLength(0);

		if (timeInMillis <= 0) {
			timeBuilder.append(zeroTimeText);
		} else {
			append(timeBuilder, "", 3, timeInMillis / 1000, false);
		}

		return timeBuilder;
	}

	public StringBuilder formatTime(long timeInMillis, String text) {
		timeBuilder.setLength(0);

		if (timeInMillis <= 0) {
			timeBuilder.append(zeroTimeText);
		} else {
			timeBuilder.append(text);
			append(timeBuilder, "", 3, timeInMillis / 1000, false);
		}

		return timeBuilder;
	}
}
