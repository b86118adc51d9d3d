package com.ixlaren.thanima.serverUtils;

import android.content.Context;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class Constants {

    private static final String SERVER_URL_PROPERTY = "thanima.server.url";
    private static final String DEFAULT_SERVER_URL = "https://www.backend.example/";

    // Base address of the REST server, ending in "/": Retrofit's base URL and the Volley calls' prefix.
    public static String getServerUrl() {
        return System.getProperty(SERVER_URL_PROPERTY, DEFAULT_SERVER_URL);
    }

    // Money values: two decimals, e.g. 280.5 -> 280.50.
    public static BigDecimal roundAmount(BigDecimal value) {
        return value.setScale(2, RoundingMode.HALF_UP);
    }

    // Counts and quantities: a whole number with scale 0, so a zero count equals BigDecimal.ZERO.
    public static BigDecimal roundNumber(BigDecimal value) {
        return value.setScale(0, RoundingMode.HALF_UP);
    }

    public static BigDecimal roundStrAmount(String value) {
        return roundAmount(new BigDecimal(value.trim()));
    }

    public static BigDecimal roundStrNumber(String value) {
        return roundNumber(new BigDecimal(value.trim()));
    }

    // Maps the user type word to the code the server takes; anything else gives "".
    public static String getUserTypeValue(String userType) {
        if ("Customer".equals(userType)) {
            return "C";
        } else if ("Seller".equals(userType)) {
            return "S";
        }
        return "";
    }

    public static int convertDpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
