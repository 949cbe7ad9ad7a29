/*
 * Builds Gson instances that write Date and Timestamp fields in one date-time pattern and read
 * them by trying three patterns in turn. It also offers static helpers that parse and format dates
 * with SimpleDateFormat. getInstance creates one Gson with the day-first default patterns on first
 * use and reuses it afterwards, while createGson builds a fresh instance for other patterns. Each
 * parse or format call makes its own SimpleDateFormat, so the helpers share no formatter state.
 */
package com.selnolia.core.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;

public class GsonFactory {
	
	/**
	 * XXX writes the zone offset with a colon, such as -03:00.
	 */
	public static final String DATE_UTC_FORMAT = "yyyy-MM-dd'T'HH:mm:ssXXX";
	public static final String DATE_STANDARD_FORMAT = "dd/MM/yyyy";
	public static final String DATE_STANDARD_TIME_FORMAT = "dd/MM/yyyy HH:mm:ss";
	public static final String TIME_STANDARD_FORMAT = "HH:mm:ss";
	public static final String FULL_DATE_FORMAT = "EEEE, dd 'de' MMMM 'de' yyyy";

	private static class DateParser implements JsonDeserializer<Date>, JsonSerializer<Date> {
		private String dateTimeFormat;
		private String dateFormat;
		private String timeFormat;
		
		public DateParser(String dateTimeFormat, String dateFormat, String timeFormat) {
			this.dateTimeFormat = dateTimeFormat;
			this.dateFormat = dateFormat;
			this.timeFormat = timeFormat;
		}

		@Override
		public Date deserialize(JsonElement jsonElement, Type typeOF, JsonDeserializationContext context) throws JsonParseException {
			// Date-time is tried first, then date only, then time only. A day/month/year value
			// fails the first pattern and matches the second. A bare time fails both date patterns
			// and yields that time on the epoch day. If nothing matches, null is returned.
			Date date = parseString(jsonElement.getAsString(), dateTimeFormat);
			if (date == null)
				date = parseString(jsonElement.getAsString(), dateFormat);
			if (date == null)
				date = parseString(jsonElement.getAsString(), timeFormat);
			return date;
		}
		@Override
		public JsonElement serialize(Date date, Type type, JsonSerializationContext context) {
			// Only the date-time pattern is used for writing, so a date read with the date-only
			// pattern is written back with time 00:00:00.
			return new JsonPrimitive(toStringDate(date, dateTimeFormat));
		}
	}

	private static class TimestampParser implements JsonDeserializer<Timestamp>, JsonSerializer<Timestamp> {
		private String dateTimeFormat;
		private String dateFormat;
		private String timeFormat;
		
		public TimestampParser(String dateTimeFormat, String dateFormat, String timeFormat) {
			this.dateTimeFormat = dateTimeFormat;
			this.dateFormat = dateFormat;
			this.timeFormat = timeFormat;
		}

		@Override
		public Timestamp deserialize(JsonElement jsonElement, Type typeOF, JsonDeserializationContext context) throws JsonParseException {
			Date date = parseString(jsonElement.getAsString(), dateTimeFormat);
			if (date == null)
				date = parseString(jsonElement.getAsString(), dateFormat);
			if (date == null)
				date = parseString(jsonElement.getAsString(), timeFormat);
			// This null check keeps date.getTime() from running when no pattern matched.
			if (date == null)
				return null;
			return new Timestamp(date.getTime());
		}
		@Override
		public JsonElement serialize(Timestamp date, Type type, JsonSerializationContext context) {
			// The default date-time pattern stops at seconds, so milliseconds and nanoseconds are
			// not written.
			return new JsonPrimitive(toStringDate(date, dateTimeFormat));
		}
	}
	
	private static Gson gson = null;
	
	public static Gson getInstance() {
		if (gson == null)
			gson = createGson();
		return gson;
	}
	
	public static Date parseString(String string, String format) {
		try {
			// Any exception, such as ParseException, becomes null, and callers use that null to
			// try the next pattern.
			return new SimpleDateFormat(format).parse(string);
		} catch (Exception e) {
			return null;
		}
	}
	
	public static String toStringDate(Date date) {
		return toStringDate(date, DATE_STANDARD_FORMAT);
	}
	
	public static String toStringDate(Date date, String format) {
		SimpleDateFormat formater = new SimpleDateFormat(format);
		return formater.format(date);
	}
	
	public static Gson createGson() {
		return createGson(DATE_STANDARD_TIME_FORMAT, DATE_STANDARD_FORMAT, TIME_STANDARD_FORMAT);
	}
	
	public static Gson createGson(String dateTimeFormat, String dateFormat, String timeFormat) {
		// Gson's registerTypeAdapter matches exact types, so the Date adapter alone would not
		// cover Timestamp and each type needs its own registration.
		GsonBuilder builder = new GsonBuilder()
		.registerTypeAdapter(Date.class, new DateParser(dateTimeFormat, dateFormat, timeFormat))
		.registerTypeAdapter(Timestamp.class, new TimestampParser(dateTimeFormat, dateFormat, timeFormat));
		return builder.create();
	}
}
