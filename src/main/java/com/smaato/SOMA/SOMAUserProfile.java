package com.smaato.SOMA;

import android.content.Context;

/** The user's age and gender that SOMABanner sends with each ad request (0 and null: not set). */
public class SOMAUserProfile {

	private static int somaAge = 0;
	private static String somaGender = null;

	public SOMAUserProfile(Context context) {
	}

	public static int getSomaAge() {
		return somaAge;
	}

	public static void setSomaAge(int age) {
		somaAge = age;
	}

	public static String getSomaGender() {
		return somaGender;
	}

	public static void setSomaGender(String gender) {
		somaGender = gender;
	}

}
