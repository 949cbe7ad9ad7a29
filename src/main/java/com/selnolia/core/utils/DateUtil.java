package com.selnolia.core.utils;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateUtil {
	/**
	 * Retorna o datetime basedo no timezone UTC
	 * @return
	 */
	public static Date getUTCTime() {
		// Timezone local
		TimeZone tzone = TimeZone.getDefault();
		// Obtem a diferenca local
		int difTZ = tzone.getOffset(System.currentTimeMillis());
		// Seta o calendario
		Calendar ca = Calendar.getInstance();
		// Adiciona o horario
		ca.add(Calendar.MILLISECOND, (difTZ * -1));

		return ca.getTime();
	}
}
