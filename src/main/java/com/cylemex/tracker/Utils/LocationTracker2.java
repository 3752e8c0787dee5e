/*
 * Formats phone numbers for display and answers location requests. sendLocation reads a fix
 * through a shared LocationTracker, sends it to the requester through NotificationSender and
 * stores it in ContactsDatabase. It also keeps a per-requester timer that calls it again every
 * half second until a fix goes out or the retries run out. When no location can be read, a
 * LocationRequester is started and calls sendLocation back once location is ready.
 * showRequestDialog asks the user to accept or decline a request, records the choice on the stored
 * notification, and then either calls sendLocation or sends a decline event; it builds its dialog
 * on the static activity, which must be set first.
 */
package com.cylemex.tracker.Utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.cylemex.tracker.Model.AppSettings;
import com.cylemex.tracker.Model.ContactAddress;
import com.cylemex.tracker.R;
import com.cylemex.tracker.database.ContactsDatabase;
import com.cylemex.tracker.hbb20.CountryCodePicker;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationTracker2
{
	private final Context context;
	private final PhoneNumberUtil phoneNumberUtil;
	private final CountryCodePicker countryCodePicker;
	/**
	 * One retry timer per requester, so a request that comes while an earlier one still waits for
	 * a fix gets its own retries and its own answer.
	 */
	private static final Map<String, Timer> timers = Collections.synchronizedMap(new HashMap<String, Timer>());
	/**
	 * Created on the first sendLocation call from that call's context and reused by every later
	 * call; it is only touched inside the class-synchronized sendLocation.
	 */
	private static LocationTracker locationProvider;
	/**
	 * Set from outside this class; showRequestDialog builds its dialog on it, and sendLocation
	 * prefers it for LocationRequester while it is not finishing.
	 */
	public static Activity activity=null;

	public LocationTracker2(Context context)
	{
		this.context = context;
		phoneNumberUtil = PhoneNumberUtil.getInstance();
		countryCodePicker = new CountryCodePicker(context);
	}

	/**
	 * Formats a phone number in international format, using the given
	 * country calling code or, if none is given, the default country.
	 *
	 * @return the formatted number, or the input if it cannot be parsed
	 */
	public String formatPhoneNumber(String pNumber,String ccCode)
	{
		try
		{
			String countryNameCode;
			// ccCode holds calling-code digits, e.g. "44"; the picker turns it into the matching
			// region name code, which libphonenumber's parse needs for numbers written without a
			// leading '+'. A ccCode that is not an integer throws NumberFormatException, the outer
			// catch swallows it, and the input comes back unchanged.
			if (ccCode != null && !ccCode.equalsIgnoreCase(""))
			{
				countryCodePicker.setCountryForPhoneCode(Integer.parseInt(ccCode));
				countryNameCode = countryCodePicker.getSelectedCountryNameCode();
			}
			else
			{
				countryNameCode = countryCodePicker.getDefaultCountryNameCode();
			}

			Phonenumber.PhoneNumber phoneNumberProto;

			try
			{
				phoneNumberProto = phoneNumberUtil.parse(pNumber, countryNameCode);
			} catch (NumberParseException e)
			{
				e.printStackTrace();
				return pNumber;
			}

			// INTERNATIONAL format writes '+', the calling code and the national number split into
			// groups.
			pNumber = phoneNumberUtil.format(phoneNumberProto, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
		} catch (Exception e)
		{
		}
		return pNumber;
	}

	/**
	 * Synchronized on the class, so timer-thread retries, LocationRequester callbacks and dialog
	 * taps run this one at a time and share timers and locationProvider without overlap.
	 * oneSignalId names the requester and keys its retry timer.
	 */
	public static synchronized void sendLocation(final  Context context, final String oneSignalId)
	{
		if(locationProvider==null)
			locationProvider = new LocationTracker(context);
		if (locationProvider.canGetLocation()) {
			Location location = locationProvider.getLocation();

			// Retries every 500 ms, at most 100 times, until a location is available; the first retry
			// comes after this call, which cancels the timer once it has sent a fix
			if(!timers.containsKey(oneSignalId))
			{
				// Retry calls made from inside this requester's timer find it and start no second
				// timer. Calls 1 to 99 retry, and call 100 cancels, about 50 seconds after start.
				final Timer timer=new Timer();
				timers.put(oneSignalId, timer);
				timer.schedule(new TimerTask() {
					int retryCount=0;
					@Override
					public void run() {
						retryCount++;
						if(retryCount<100)
							sendLocation(context,oneSignalId);
						else{
							try
							{
								 // A task may cancel its own timer, which stops later runs;
								 // removing the map entry lets a later request with the same id
								 // start a fresh timer.
								 timer.cancel();
								 timers.remove(oneSignalId);
							}
							catch(
							Exception e)
							{
								e.printStackTrace();
							}
						}
					}
				},500,500);
			}

			// A null fix leaves the timer running, so the next tick tries again.
			if(location!=null)
			{
				Log.d("__Location","Latitude::"+location.getLatitude()+":::Longitude:::"+location.getLongitude());
				new NotificationSender().execute(EventTypes.locationRequestResponseEvent,"accept",oneSignalId,String.valueOf(location.getLatitude()),String.valueOf(location.getLongitude()));
				ContactAddress contactAddress = new ContactAddress();
				contactAddress.setName(String.valueOf(location.getLatitude()));
				contactAddress.setNumber(String.valueOf(location.getLongitude()));
				// The row reuses contact fields: latitude in name, longitude in number, and the
				// send time in epoch milliseconds in email.
				contactAddress.setEmail(String.valueOf(System.currentTimeMillis()));
				ContactsDatabase.getInstance(context).insertLocation(contactAddress);
				// When a fix is ready on the very first call, the timer created just above is
				// cancelled before its first tick at 500 ms.
				try
				{
					// Stops this requester's retries once a fix has been sent.
					timers.remove(oneSignalId).cancel();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			else
			{
				Log.d("__Location","Location is NULL");
			}
		}
		else
		{
			Log.d("__Location","Can not get location");
			LocationRequester locationRequester;
			// A live activity is used when there is one; otherwise the context passed in.
			if(activity!=null && !activity.isFinishing()) {
				locationRequester = new LocationRequester(activity);
				locationRequester.requestLocation();
			}
			else{
				locationRequester = new LocationRequester(context);
				locationRequester.requestLocation();
			}
			// The callback runs sendLocation again for the same requester, which takes the branch
			// above if location can now be read.
			locationRequester.setListener(new LocationRequester.LocationReadyListener() {
				@Override
				public void onLocationReady() {
					sendLocation(context, oneSignalId);
				}
			});
		}
	}

	/**
	 * json must hold "message", "name" and "oneSignalId"; id is the stored notification's id.
	 * Every "{}" in the message is replaced by the name before it is shown.
	 */
	public static void showRequestDialog(final JSONObject json, final String id)
	{
		final Dialog dialog=new Dialog(activity);
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.location_permission);
		// Not cancelable, so only the two buttons close it.
		dialog.setCancelable(false);

		TextView txtWaiting=(TextView)dialog.findViewById(R.id.txtWaiting);
		TextView txtMessage=(TextView)dialog.findViewById(R.id.txtMessage);
		final Button btnAccept=(Button)dialog.findViewById(R.id.btnAccept);
		final Button btnDecline=(Button)dialog.findViewById(R.id.btnDecline);

		try
		{
			txtMessage.setText(json.getString("message").replace("{}",json.getString("name")));
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		final ContactsDatabase database=ContactsDatabase.getInstance(activity);
		final AppSettings settings=database.getNotificationByNotiId(id);

		btnAccept.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try
				{
					dialog.dismiss();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				try
				{
					sendLocation(PreferenceManager.appContext,json.getString("oneSignalId"));
					// Version 1 marks the notification accepted and 3 declined; the stored text
					// keeps its "{}" placeholder.
					settings.setVersion(1);
					settings.setUserName("You accepted {} request to track your location.");
					database.updateNotification(settings);
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
		});

		btnDecline.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try
				{
					dialog.dismiss();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				settings.setVersion(3);
				settings.setUserName("You declined {} request to track your location.");
				database.updateNotification(settings);
				try
				{
					// A decline sends only the event, the answer and the requester id, with no
					// coordinates.
					new NotificationSender().execute(EventTypes.locationRequestResponseEvent, "decline", json.getString("oneSignalId"));
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
		});

		try
		{
			dialog.show();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
