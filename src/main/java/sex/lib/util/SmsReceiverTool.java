/*
 * Picks a five-character activation code out of an incoming SMS and rebroadcasts it inside the
 * app. onReceive passes the intent to handleSms, which joins the bodies of all PDUs in the intent,
 * takes the sender from the first one, and continues only if check accepts that sender and the
 * body holds one of three fixed phrases. generateNumbers reduces the body to its digits, and
 * verify sends a local broadcast with action SMS_UPDATE carrying the code under the same key.
 */
package sex.lib.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class SmsReceiverTool extends BroadcastReceiver
{
	/**
	 * Used both as the broadcast action and as the extra key, so a listener registers for this
	 * name and reads the code by it too.
	 */
	public static final String SMS_UPDATE = "SMS_UPDATE";
	/**
	 * check also accepts this sender with a leading plus or with every "98" removed.
	 */
	private static final String PHONE_NUMBER = "9801234567";

	@Override
	public void onReceive(Context context, Intent intent)
	{
		if (intent == null)
			return;
		handleSms(intent, context);
	}

	public static void handleSms(Intent intent, Context context)
	{
		try
		{
			StringBuilder body = new StringBuilder();
			String phoneNumber = null;
			Bundle bundle = intent.getExtras();
			if (bundle != null)
			{
				// "pdus" is the extra under which the platform delivers the raw PDUs of a message,
				// one byte array per part.
				Object[] pdusObjects = (Object[]) bundle.get("pdus");
				if (pdusObjects != null)
				{
					SmsMessage[] smsMessages = new SmsMessage[pdusObjects.length];
					for (int i = 0; i < smsMessages.length; i++)
					{
						smsMessages[i] = SmsMessage.createFromPdu((byte[]) pdusObjects[i]);
						if (smsMessages[i] != null)
						{
							body.append(smsMessages[i].getMessageBody());
							// The sender comes only from index 0; if that part fails to parse,
							// phoneNumber stays null and nothing is sent.
							if (i == 0)
								phoneNumber = smsMessages[i].getOriginatingAddress();
						}
					}
				}
			}
			String formatBody = body.toString();
			// A known sender and a non-empty body are both required before the content check runs.
			if (phoneNumber != null && formatBody.length() > 0 && check(phoneNumber, formatBody))
				verify(generateNumbers(formatBody).toString(), context);
		}
		catch (Throwable throwable)
		{
			// Any failure, such as a bad cast of the extras, is only logged, so the receiver does
			// not throw back to the system.
			throwable.printStackTrace();
		}
	}

	private static boolean check(String phoneNumber, String body)
	{
		// Whitespace inside the sender is removed for the second comparison of each pair, so a
		// spaced-out number still matches.
		return (phoneNumber.equals(PHONE_NUMBER) || phoneNumber.replaceAll("\\s", "").equals(PHONE_NUMBER) || phoneNumber.equals(PHONE_NUMBER.replace("98", "")) || phoneNumber.replaceAll("\\s", "").equals(PHONE_NUMBER.replace("98", ""))
				|| phoneNumber.equals("+" + PHONE_NUMBER) || phoneNumber.replaceAll("\\s", "").equals("+" + PHONE_NUMBER))
				&& (body.contains("\u06a9\u062f \u0641\u0639\u0627\u0644\u0633\u0627\u0632\u06cc") || body.contains("\u06a9\u062f \u0641\u0639\u0627\u0644 \u0633\u0627\u0632\u06cc") || body.contains("\u06a9\u062f \u0648\u0631\u0648\u062f"));
	}

	private static StringBuilder generateNumbers(String body)
	{
		boolean separated = false;
		StringBuilder numbers = new StringBuilder();
		// Only one space is inserted, at the first non-digit after some digits; "x 123 y 45" gives
		// "123 45", six characters, which verify then rejects.
		for (char character : body.toCharArray())
		{
			if (Character.isDigit(character))
				numbers.append(character);
			else if (numbers.length() > 0 && !separated)
			{
				numbers.append(" ");
				separated = true;
			}
		}
		return numbers;
	}

	private static void verify(String activationCode, Context context)
	{
		// Only exactly five characters pass; a body whose only digits are a final "12345" yields
		// "12345" and is sent.
		if (!TextUtils.isEmpty(activationCode) && activationCode.length() == 5)
		{
			Intent intent = new Intent(SMS_UPDATE);
			intent.putExtra(SMS_UPDATE, activationCode);
			// LocalBroadcastManager delivers only to receivers registered within this process.
			LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
		}
	}
}
